package com.nhn.android.apptoolkit.databinder.db;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Fills data objects from the rows of a cursor, field by field through the column of the same
 * name (see DbTable). Columns the class lacks, and fields the cursor lacks, are skipped.
 */
public class CursorReader {

	/**
	 * Reads every row from the current position to the end into new objects of cls.
	 */
	public static <T> void getTable(Cursor cursor, ColumnSelector selector, Class<T> cls, List<T> result) throws Exception {
		while (!cursor.isAfterLast()) {
			T item = cls.getDeclaredConstructor().newInstance();
			setData(item, cursor, selector);
			result.add(item);
			cursor.moveToNext();
		}
	}

	public static void setData(Object data, Cursor cursor) {
		setData(data, cursor, null);
	}

	static void setData(Object data, Cursor cursor, ColumnSelector selector) {
		for (Field field : DbTable.getFields(data.getClass())) {
			String name = DbTable.getColumnName(field);
			int index = cursor.getColumnIndex(name);
			if (index < 0 || (selector != null && !selector.isSelected(name))) {
				continue;
			}
			try {
				Class<?> type = field.getType();
				if (cursor.isNull(index)) {
					if (!type.isPrimitive()) {
						field.set(data, null);
					}
				} else if (type == String.class) {
					field.set(data, cursor.getString(index));
				} else if (type == int.class || type == Integer.class) {
					field.set(data, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(data, cursor.getLong(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(data, cursor.getInt(index) != 0);
				} else if (type == short.class || type == Short.class) {
					field.set(data, cursor.getShort(index));
				} else if (type == float.class || type == Float.class) {
					field.set(data, cursor.getFloat(index));
				} else if (type == double.class || type == Double.class) {
					field.set(data, cursor.getDouble(index));
				} else if (type == byte[].class) {
					field.set(data, cursor.getBlob(index));
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
