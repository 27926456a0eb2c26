/*
 * Maps names onto fields tagged with JSonElement, collected from the concrete class and each
 * superclass below JSonMapObject, then fills those fields from a DbRow by name. The superclass
 * constructor already dispatches to the create override, and each constructor here calls it again,
 * which rebuilds the same map entries. setDbRowData uses that metadata and then clears it.
 */
package com.nhn.android.baseapi.annotation;

import com.nhn.android.apptoolkit.DbRow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class JSonMapObject extends DataMapObject {

	public JSonMapObject() {
		create(this);
	}

	public JSonMapObject(int unused) {
		create(this);
	}

	/** JSonMapObject 까지 상위 클래스의 선언 필드를 모두 수집 */
	private void extractFields(List<Field> fieldList, Class<? extends Object> classs) {
		// Recursion stops on reaching JSonMapObject, so fields declared in JSonMapObject and
		// DataMapObject are never scanned.
		if (classs != JSonMapObject.class) {
			Field[] fields = classs.getDeclaredFields();

			for (Field field : fields) {
				fieldList.add(field);

			}
			Class<? extends Object> parentClass = classs.getSuperclass();
			extractFields(fieldList, parentClass);
		}
	}

	@Override
	public void create(Object classDef) {

		if (classDef instanceof JSonMapObject) {
			List<Field> fieldArray = new ArrayList<Field>();
			extractFields(fieldArray, classDef.getClass());

			// mNames is sized for every collected field, but only annotated fields fill slots,
			// from index 0 upward, so trailing slots stay null; e.g. 3 fields with 2 annotated
			// give [a, b, null].
			mNames = new String[fieldArray.size()];

			int index = 0;

			for (Field field : fieldArray) {

				JSonElement element = field.getAnnotation(JSonElement.class);

				if (element == null) {
					continue;
				}

				if (element.name().length() > 0) {
					mNames[index++] = element.name();
					mFieldMap.put(element.name(), field);
				} else {
					mNames[index++] = field.getName();
					mFieldMap.put(field.getName(), field);
				}

			}
		}
	}

	/**
	 * Copies each named row value into its field through set, then clears mFieldMap and mNames,
	 * after which name lookup finds no fields until create runs again.
	 */
	public void setDbRowData(DbRow row) {
		for (int i = 0; i < mNames.length; i++) {
			set(mNames[i], row.getValue(mNames[i]));
		}
		clearMetaData();
	}
}
