/*
 * Static gateway that sends every read and write to one lazily created DatabaseHelper shared by
 * the process. Each method is static synchronized on the Database class and returns either an open
 * Cursor for the caller to close or a boolean that is true only when SQLite reports a new row or
 * at least one affected row.
 */
package com.zalmevik.consabor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.support.annotation.NonNull;

public class Database extends ContentData {

    /**
     * Built by the first caller; Contexts passed on later calls are ignored.
     */
    private static DatabaseHelper instance;

    public Database() {

    }

    private synchronized static DatabaseHelper getDatabaseInstance(Context context) {

        if(instance == null) instance = new DatabaseHelper(context);

        return instance;

    }

    /**
     * Uses DISTINCT, so duplicate rows collapse; the orderBy overload below does not.
     */
    protected synchronized static Cursor query(@NonNull Context context, String table, String[] columns, String selection, String[] selectionArgs) {

        DatabaseHelper databaseHelper = getDatabaseInstance(context);

        return databaseHelper.query(true, table, columns, selection, selectionArgs, null, null, null, null);

    }

    protected synchronized static Cursor query(@NonNull Context context, String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {

        return getDatabaseInstance(context).query(false, table, columns, selection, selectionArgs, null, null, orderBy, null);

    }

    /**
     * Newlines become spaces before running; nothing is bound, so any values must be inside the
     * text.
     */
    protected synchronized static Cursor rawQuery(@NonNull Context context, @NonNull String sql) {

        sql = sql.replace("\n", " ");

        DatabaseHelper databaseHelper = getDatabaseInstance(context);

        return databaseHelper.rawQuery(sql);

    }

    protected synchronized static void execSQL(@NonNull Context context, @NonNull String sql) throws SQLException {

        DatabaseHelper databaseHelper = getDatabaseInstance(context);

        databaseHelper.execSQL(sql);

    }

    protected synchronized static boolean insert(Context context, String table, ContentValues contentValues) {

        DatabaseHelper databaseHelper = getDatabaseInstance(context);

        return databaseHelper.insert(table, null, contentValues);

    }

    protected synchronized static boolean update(Context context, String table, ContentValues contentValues, String whereClause, String[] whereArgs) {

        DatabaseHelper databaseHelper = getDatabaseInstance(context);

        return databaseHelper.update(table, contentValues, whereClause, whereArgs);

    }

    protected synchronized static boolean delete(Context context, String table, String whereClause, String[] whereArgs) {

        return getDatabaseInstance(context).delete(table, whereClause, whereArgs);

    }

    /**
     * Binds no arguments, so whereClause must hold no ? placeholders; a null whereClause deletes
     * every row.
     */
    protected synchronized static boolean delete(Context context, String table, String whereClause) {

        DatabaseHelper databaseHelper = getDatabaseInstance(context);

        return databaseHelper.delete(table, whereClause, null);

    }

}
