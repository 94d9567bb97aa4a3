/*
 * Stores delivery addresses received as JSON in the direccion table, keyed by a text id. insert
 * converts the JSON through ContentData and adds the row only when that id is absent; an existing
 * id is left unchanged. findAll lists addresses newest id first, and remove deletes one by id.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.annotation.NonNull;

import com.zalmevik.consabor.database.ContentData;
import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.table.Direccion;

import org.json.JSONObject;

public class DataDireccion extends Database implements Direccion {

    /**
     * Empty or null result means absent; the cursor is always closed here.
     */
    private static boolean isContainId(@NonNull Context context, String id) {
        Cursor cursor = findById(context, id);
        boolean isContain = cursor != null && cursor.getCount() > 0;
        if (cursor != null)
            cursor.close();
        return isContain;
    }

    private static Cursor findById(@NonNull Context context, String id) {
        // The id is a text key, so it is quoted with sqlEscapeString before being joined into the
        // query.
        String sql = "SELECT * FROM direccion WHERE id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        return rawQuery(context, sql);
    }

    public static Cursor findAll(@NonNull Context context) {
        // latitude and longitude are stored as text; REPLACE turns a decimal comma into a point,
        // so "4,65" is returned as "4.65".
        String sql = "SELECT "
                + "id, "
                + "nombre, "
                + "direccion, "
                + "barrio, "
                + "referencia, "
                + "REPLACE(latitude,',','.'), "
                + "REPLACE(longitude,',','.') "
                + "FROM direccion ORDER BY id DESC";
        return rawQuery(context, sql);
    }

    /**
     * No update branch: when values.getAsString("id") is already stored, the call does nothing.
     */
    public static void insert(@NonNull Context context, JSONObject jsonObject) {
        ContentValues values = ContentData.toContentValues(jsonObject);
        if (!isContainId(context, values.getAsString("id")))
            insert(context, "direccion", values);
    }

    public static void remove(Context context, String id) {
        String whereClause = "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        delete(context, "direccion", whereClause);
    }

    static public final String SQL_CREATE_TABLE_DIRECCION =
            "CREATE TABLE direccion (" +
                    "id TEXT NOT NULL PRIMARY KEY, " +
                    "nombre TEXT, " +
                    "direccion TEXT NOT NULL, " +
                    "barrio TEXT, " +
                    "ciudad TEXT, " +
                    "referencia TEXT, " +
                    "latitude TEXT, " +
                    "longitude TEXT, " +
                    "UNIQUE (id))";
}
