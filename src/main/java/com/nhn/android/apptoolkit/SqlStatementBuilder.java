package com.nhn.android.apptoolkit;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Compiles an insert over all columns of a schema: "<command> INTO table (a,b) VALUES (?,?)", so
 * the values bind by column position starting at 1.
 */
public class SqlStatementBuilder {

    public static SQLiteStatement compile(SQLiteDatabase db, String command, DbTableSchema schema) {
        StringBuilder columns = new StringBuilder();
        StringBuilder args = new StringBuilder();
        for (int i = 0; i < schema.size(); i++) {
            if (i > 0) {
                columns.append(',');
                args.append(',');
            }
            columns.append(schema.mColumnName[i]);
            args.append('?');
        }
        return db.compileStatement(command + " INTO " + schema.mTableName + " (" + columns + ") VALUES (" + args + ")");
    }
}
