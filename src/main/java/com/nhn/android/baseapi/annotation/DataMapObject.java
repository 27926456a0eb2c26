package com.nhn.android.baseapi.annotation;

import android.database.Cursor;

import com.nhn.android.log.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * <pre>
 * 연결 자료구조 Data 맵 핑 
 * 
 * Generic Object 구조
 * - CSV , COLUMN_NAME
 * - XML , qname
 * - Json , Json token
 * 
 * </pre>
 */
 
@SuppressWarnings("unchecked")
public class DataMapObject {

	/**
	 * Mapping name to field, filled by onField during create; set, setData, setInteger and
	 * setString look fields up here.
	 */
	protected Map<String, Field> mFieldMap;
	/**
	 * Each value is the Map or Vector that was put into a DataArrayElement field, keyed by the
	 * names listed on that field.
	 */
	protected Map<String, Object> mArrayFieldMap;
	/**
	 * Indexed by declared field position, so slots for fields without DataElement stay null.
	 */
	public String[] mNames = null;

	/** Instantiates a new data map object. */
	public DataMapObject() {
		mFieldMap = new HashMap<String, Field>();
		mArrayFieldMap = new HashMap<String, Object>();

		// Runs before any subclass field initializers, and scans only fields declared on the
		// runtime class, not on its superclasses.
		create(this);
	}

	/**
	 * The int argument is ignored; setup matches the no-argument constructor.
	 */
	public DataMapObject(int unused) {
		mFieldMap = new HashMap<String, Field>();
		mArrayFieldMap = new HashMap<String, Object>();

		create(this);
	}

	/** Gets the column name set. */
	public static Set<String> createColumnNameSet(String[] columnNames) {

		// Duplicate column names collapse into one entry.
		Set<String> nameSet = new HashSet<String>(columnNames.length);

		for (String name : columnNames) {
			nameSet.add(name);
		}

		return nameSet;
	}

	/**
	 * <pre>
	 * DataMapObject 에서 Cursor 기반으로 객체 생성
	 * </pre>
	 * 
	 * @param scanCursor
	 *            the scan cursor
	 * @param columnNameSet
	 *            the column name set
	 * @return the vector
	 */
	public static <T extends DataMapObject> Vector<T> createList(Cursor scanCursor,
			Set<String> columnNameSet) {
		Vector<T> dataVector = new Vector<T>(scanCursor.getCount());

		// Reads from the cursor's current position, so only rows after it are visited.
		while (scanCursor.moveToNext()) {
			DataMapObject data = new DataMapObject();
			data.setCursor(scanCursor, columnNameSet);
			dataVector.add((T) data);
		}

		return dataVector;
	}

	/**
	 * Only the name-to-field mapping and names are dropped; mArrayFieldMap is kept.
	 */
	public void clearMetaData() {
		mFieldMap.clear();
		mNames = null;
	}

	/** DataMapObject 생성 과정 */
	public void create(Object classDef) {
		
		//DataMapObject 객체 검증
		if (classDef instanceof DataMapObject) {

			//Anatotation 검증
			Field[] fieldArray = classDef.getClass().getDeclaredFields();
			// Length equals all declared fields, not just annotated ones.
			mNames = new String[fieldArray.length];

			int index = 0;

			for (Field f : fieldArray) {
				onField(f, mNames, index);
				index++;
			}
		}
	}

	/**
	 * 쉼표로 나열된 이름마다 같은 Map 데이터 매핑
	 * @param f
	 * @return DataArrayElement 가 있으면 true
	 */
	protected boolean createArrayMap(Field f) {

		DataArrayElement arrayElement = f.getAnnotation(DataArrayElement.class);

		if (arrayElement != null) {
			String elementName = arrayElement.names();
			if (elementName.length() > 0) {
				// Names are not trimmed: "a, b" yields the keys "a" and " b".
				String[] targetSet = elementName.split(",");
				HashMap<String, Object> targetMap = null;

				// Only a field declared exactly as java.util.Map gets a new HashMap; for any other
				// type every name maps to null.
				if (f.getType().getName().equals("java.util.Map")) {
					targetMap = new HashMap<String, Object>();
					f.setAccessible(true);
					try {
						f.set(this, targetMap);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}

				for (String arrayName : targetSet) {
					mArrayFieldMap.put(arrayName, targetMap);
				}
			}
			// True whenever the annotation is present, even when names is empty.
			return true;
		}

		return false;
	}

	/**
	 * <element,list> 단위 Vector 생성
	 * 
	 * @param f
	 *            the field
	 * @return DataArrayElement 가 있으면 true
	 */
	protected boolean createVectorElement(Field f) {
		DataArrayElement arrayElement = f.getAnnotation(DataArrayElement.class);

		if (arrayElement != null) {
			String elementName = arrayElement.names();
			if (elementName.length() > 0) {
				if (f.getType().getName().equals("java.util.Vector")) {
					Vector<Object> list = new Vector<Object>();
					f.setAccessible(true);
					try {
						f.set(this, list);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					// Keyed by the whole names string, which is not split on commas as in
					// createArrayMap.
					mArrayFieldMap.put(elementName, list);
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Anatotation , Data name 단위 생성
	 * 
	 * @param field
	 * @param dataNames
	 * @param index
	 * @return DataElement 가 있으면 true
	 */
	protected boolean onField(Field field, String[] dataNames, int index) {
		DataElement dataElement = field.getAnnotation(DataElement.class);

		if (dataElement == null) {
			return false;
		}

		// An empty name falls back to the field name; a repeated name replaces the earlier field
		// in mFieldMap.
		if (dataElement.name().length() > 0) {
			mNames[index] = dataElement.name();
			mFieldMap.put(dataElement.name(), field);
		} else {
			mNames[index] = field.getName();
			mFieldMap.put(field.getName(), field);
		}
		return true;

	}

	public void printError(String name) {
		Logger.e("DataMapObject", String.format("name : %s Invalid ", name));
	}

	/**
	 * <pre>
	 * set key, value
	 * </pre>
	 * 
	 * @param name
	 *            the fields name
	 * @param value
	 *            the fields value
	 */
	public void set(String name, Object value) {
		// An unmapped name yields null here and throws NullPointerException; only reflection
		// errors are logged.
		Field f = mFieldMap.get(name);
		try {
			f.setAccessible(true);
			f.set(this, value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			printError(name);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			printError(name);
		}
	}

	/**
	 * array 형태 (<array:key, value>)
	 * 
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 */
	public void setArrayToMap(String name, Object value) {
		// The value is stored under the same name that selected the map; any failure is printed
		// and skipped.
		Map<String, Object> targetMap = (Map<String, Object>) mArrayFieldMap.get(name);
		try {
			targetMap.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * COLUMN_NAME 기반으로(전체 필드) key,value 설정
	 * 
	 * @param cursor
	 *            the cursor
	 */
	public void setCursor(Cursor cursor) {
		// Every column is read as a string and must have a mapped field.
		String columnNames[] = cursor.getColumnNames();

		for (int i = 0; i < columnNames.length; i++) {
			String value = cursor.getString(i);
			set(columnNames[i], value);
		}
	}

	/**
	 * COLUMN_NAME 기반으로 key, value 설정
	 * 
	 * @param cursor
	 *            the cursor
	 */
	public void setCursor(Cursor cursor, Set<String> columnNameSet) {

		String columnNames[] = cursor.getColumnNames();

		for (int i = 0; i < columnNames.length; i++) {
			String value = cursor.getString(i);
			// A null set means every column is applied.
			if (columnNameSet != null) {
				if (columnNameSet.contains(columnNames[i])) {
					set(columnNames[i], value);
				}
			} else {
				set(columnNames[i], value);
			}
		}
	}

	/**
	 * <pre>
	 * set string type value
	 * </pre>
	 * 
	 * @param name
	 *            the key
	 * @param value
	 *            the value
	 */
	public void setData(String name, String value) {
		Field f = mFieldMap.get(name);
		try {

			f.setAccessible(true);
			f.set(this, value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			printError(name);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			printError(name);

		}
	}

	/**
	 * The int is boxed; Field.set unboxes it for int fields, while other field types log an error.
	 */
	public void setInteger(String name, int value) {
		Field f = mFieldMap.get(name);
		try {

			f.setAccessible(true);
			f.set(this, value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			printError(name);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			printError(name);

		}
	}

	/**
	 * <pre>
	 * set string type value
	 * </pre>
	 * 
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 */
	public void setString(String name, String value) {
		Field f = mFieldMap.get(name);
		try {

			f.setAccessible(true);
			f.set(this, value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			printError(name);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			printError(name);
		}

	}

}
