/*
 * Maps data classes to SQLite tables by reflection. getFields supplies the public non-static
 * fields, and getColumnName and getColumnType give each one's column name and SQL type.
 * toContentValues keys its values by the same names, so CursorReader reads a stored row back into
 * the same fields. Each createTable variant narrows the field list, either by excepted Java field
 * names or by a ColumnSelector on column names. Both then hand the list to one shared builder that
 * writes the CREATE statement.
 */
package com.nhn.android.apptoolkit.databinder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nhn.android.apptoolkit.databinder.DataPolicy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps the public instance fields of a data class to a table: one column per field (named by
 * @TableElement when it gives a name), typed from the field type. A constraint such as "code
 * PRIMARY KEY" is added to the definition of the column it names.
 */
public class DbTable {

	public static boolean isTableExist(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		try {
			// The table name is bound as a parameter and counted in sqlite_master. Any query
			// failure reports false rather than throwing, and the cursor is closed in every case.
			cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static void dropTable(SQLiteDatabase db, String tableName) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	public static boolean createTable(SQLiteDatabase db, String tableName, Class<?> cls, DataPolicy policy) {
		// Exceptions match Java field names, not the @TableElement column names that the selector
		// variant checks.
		List<String> except = (policy.mExceptField == null) ? new ArrayList<String>() : Arrays.asList(policy.mExceptField);
		List<Field> fields = new ArrayList<Field>();
		for (Field field : getFields(cls)) {
			if (!except.contains(field.getName())) {
				fields.add(field);
			}
		}
		return createTable(db, tableName, fields, policy.mConstraint);
	}

	public static boolean createTable(SQLiteDatabase db, String tableName, Class<?> cls, String constraint, ColumnSelector selector) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : getFields(cls)) {
			if (selector == null || selector.isSelected(getColumnName(field))) {
				fields.add(field);
			}
		}
		return createTable(db, tableName, fields, constraint);
	}

	static boolean createTable(SQLiteDatabase db, String tableName, List<Field> fields, String constraint) {
		String constrained = null;
		String rule = null;
		// The constraint splits at its first whitespace into a column name and a rule, so "code
		// PRIMARY KEY" gives "code" and "PRIMARY KEY". A one-word constraint, or one naming no
		// column, adds nothing.
		if (constraint != null && constraint.trim().length() > 0) {
			String[] parts = constraint.trim().split("\\s+", 2);
			constrained = parts[0];
			rule = (parts.length > 1) ? parts[1] : null;
		}
		// With fields code (int) and name (String) this builds CREATE TABLE IF NOT EXISTS t (code
		// INTEGER PRIMARY KEY,name TEXT). An existing table is left as it is and still returns
		// true.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			String name = getColumnName(fields.get(i));
			if (i > 0) {
				sql.append(',');
			}
			sql.append(name).append(' ').append(getColumnType(fields.get(i)));
			if (rule != null && name.equals(constrained)) {
				sql.append(' ').append(rule);
			}
		}
		sql.append(')');
		try {
			db.execSQL(sql.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Names of the table fields of a class, without the excepted ones.
	 */
	public static String[] getNameArray(Class<?> cls, String[] exceptFields) {
		// Exceptions again compare field names, while the returned names are column names.
		List<String> except = (exceptFields == null) ? new ArrayList<String>() : Arrays.asList(exceptFields);
		List<String> names = new ArrayList<String>();
		for (Field field : getFields(cls)) {
			if (!except.contains(field.getName())) {
				names.add(getColumnName(field));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public static ContentValues toContentValues(Object data, String[] columns) {
		return toContentValues(data, columns, false);
	}

	/**
	 * Values of the named columns (all table fields when columns is null). With skipNull, fields
	 * holding null are left out instead of being stored as NULL.
	 */
	public static ContentValues toContentValues(Object data, String[] columns, boolean skipNull) {
		ContentValues values = new ContentValues();
		List<String> selected = (columns == null) ? null : Arrays.asList(columns);
		for (Field field : getFields(data.getClass())) {
			String name = getColumnName(field);
			if (selected != null && !selected.contains(name)) {
				continue;
			}
			Object value;
			try {
				value = field.get(data);
			} catch (IllegalAccessException e) {
				continue;
			}
			if (value == null) {
				if (!skipNull) {
					values.putNull(name);
				}
			} else if (value instanceof Boolean) {
				// Booleans are stored as 1 or 0, which CursorReader reads back as true when
				// non-zero. Short widens to int and Float to double.
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Integer || value instanceof Short) {
				values.put(name, ((Number) value).intValue());
			} else if (value instanceof Long) {
				values.put(name, (Long) value);
			} else if (value instanceof Float || value instanceof Double) {
				values.put(name, ((Number) value).doubleValue());
			} else if (value instanceof byte[]) {
				values.put(name, (byte[]) value);
			} else {
				// Any other type is stored as its toString text.
				values.put(name, value.toString());
			}
		}
		return values;
	}

	static List<Field> getFields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		// getFields returns public fields, inherited ones included; statics are skipped so
		// constants never become columns.
		for (Field field : cls.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		return fields;
	}

	static String getColumnName(Field field) {
		TableElement element = field.getAnnotation(TableElement.class);
		// An annotation with an empty name falls back to the field name.
		return (element != null && element.name().length() > 0) ? element.name() : field.getName();
	}

	static String getColumnType(Field field) {
		TableElement element = field.getAnnotation(TableElement.class);
		// An annotation type is used as given. Otherwise integers and booleans map to INTEGER,
		// floating types to REAL, byte[] to BLOB, and anything unlisted to TEXT.
		if (element != null && element.type().length() > 0) {
			return element.type();
		}
		Class<?> type = field.getType();
		if (type == int.class || type == long.class || type == boolean.class || type == short.class
				|| type == Integer.class || type == Long.class || type == Boolean.class) {
			return "INTEGER";
		} else if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
			return "REAL";
		} else if (type == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}
}
