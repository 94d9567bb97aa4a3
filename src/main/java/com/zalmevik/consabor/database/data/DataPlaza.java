/*
 * Keeps a local SQLite table of plazas: it holds the table's CREATE statement, looks rows up by
 * id, lists ids in stored order, upserts lists and toggles a favorite flag. insertAll numbers each
 * plaza by its list position and passes it to insert. insert asks isContainId whether the id
 * exists, then either inserts a new row with that position or hands the model to update.
 * toggleFavorite also checks existence first, reads the stored favorito text and writes back its
 * negation. Flags are kept as the text 'true' or 'false', not as integers.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.model.ModelPlaza;
import com.zalmevik.consabor.database.table.Plaza;

import java.util.List;

import org.json.JSONException;

public class DataPlaza extends Database implements Plaza {

    //region Querys
    public static final String SQL_CREATE_TABLE_PLAZA =
            "CREATE TABLE plaza (id INTEGER PRIMARY KEY, "
                    + "nombre TEXT NOT NULL, "
                    + "url_logo TEXT, "
                    + "url_portada TEXT, "
                    + "url_card_portada TEXT, "
                    + "favorito TEXT DEFAULT 'false', "
                    + "abierto TEXT DEFAULT 'false', "
                    + "orden INTEGER DEFAULT '0', "
                    + "UNIQUE (id))";
    //endregion

    //region Select
    @Nullable
    public static ModelPlaza findById(@NonNull Context context, int id) throws JSONException {
        // Selects every column so toClazz can fill all ModelPlaza fields; the result may be null,
        // as the annotation says.
        final String query = "SELECT * FROM plaza WHERE id = '" + id + "'";
        Cursor cursor = rawQuery(context, query);
        return toClazz(cursor, ModelPlaza.class);
    }

    /**
     * The caller owns the returned cursor and must close it, as isContainId and toggleFavorite do.
     */
    public static Cursor findById(@NonNull Context context, String id, String[] projection) {
        return query(context, "plaza", projection, "id = ?", new String[] { id });
    }

    public static Cursor findById(@NonNull Context context, int id, String[] projection) {
        return query(context, "plaza", projection, "id = ?", new String[] { String.valueOf(id) });
    }

    public static Cursor findAll(@NonNull Context context) {
        // Returns only ids, in the order of the orden values written by the last insertAll.
        final String query = "SELECT id FROM plaza ORDER BY orden ASC";
        return rawQuery(context, query);
    }
    //endregion

    //region Insert
    private static void insert(@NonNull Context context, @NonNull ModelPlaza data, int orden) {
        // New rows get orden put into their values; the update branch does not add orden.
        if (!isContainId(context, data.getId())) {
            ContentValues values = data.toContentValues();
            values.put("orden", orden);

            insert(context, "plaza", values);
        } else {
            update(context, data);
        }
    }

    public static void insertAll(@NonNull Context context, @NonNull List<ModelPlaza> plazas) {
        // orden starts at 0 and is pre-incremented, so for a list [A, B, C] the positions stored
        // are 1, 2, 3.
        int orden = 0;
        for (ModelPlaza plaza : plazas) {
            insert(context, plaza, ++orden);
        }
    }
    //endregion

    //region Update
    private static boolean update(Context context, @NonNull ModelPlaza data) {
        ContentValues values = data.toContentValues();
        // id is dropped from the values because it only selects the row in the where clause.
        values.remove("id");

        return update(context, "plaza", values, "id = ?", new String[] { String.valueOf(data.getId()) });
    }
    //endregion

    //region Queries
    public static void toggleFavorite(@NonNull Context context, int id) {
        if (isContainId(context, id)) {
            Cursor cursor = findById(context, id, new String[] { "favorito" });
            if (cursor.moveToFirst()) {
                // A stored 'false' parses to false and becomes "true". Any text other than a
                // case-insensitive "true", null included, parses to false, so it too becomes
                // "true".
                Boolean value = !Boolean.parseBoolean(cursor.getString(0));

                ContentValues values = new ContentValues();
                values.put("favorito", value.toString());

                update(context, "plaza", values, "id = ?", new String[] { String.valueOf(id) });
            }
            cursor.close();
        }
    }
    //endregion

    //region Conditions
    private static boolean isContainId(@NonNull Context context, int id) {
        // Only the id column is projected because only the row count matters.
        Cursor cursor = findById(context, id, new String[] { "id" });
        boolean isAvailable = (cursor != null && cursor.getCount() > 0);

        if (cursor != null) {
            cursor.close();
        }
        return isAvailable;
    }
    //endregion

}
