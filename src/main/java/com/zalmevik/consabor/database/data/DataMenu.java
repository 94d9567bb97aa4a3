/*
 * Keeps the menu table in step with ModelMenu objects, each tied to a restaurante by a text
 * restaurante_id. insertAll walks a list and insert upserts each one, using isContainId to choose
 * between insert and update. Lookups by restaurant return only ids; the public findById maps one
 * full row to a model with toClazz.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.model.ModelMenu;
import com.zalmevik.consabor.database.table.Menu;

import java.util.List;

import org.json.JSONException;

public class DataMenu extends Database implements Menu {

    /**
     * Checks existence through the id-only cursor overload and closes it before returning the
     * flag.
     */
    private static boolean isContainId(@NonNull Context context, int id) {
        Cursor cursor = findById(context, id, new String[]{"id"});
        boolean isContain = cursor != null && cursor.getCount() > 0;
        if (cursor != null)
            cursor.close();
        return isContain;
    }

    /**
     * Same filter as findAllId but without ordering. The restaurant id is quoted with
     * sqlEscapeString because it is text in the schema.
     */
    public static Cursor findByRestauranteId(@NonNull Context context, String restaurante_id) {
        String sql = "SELECT id FROM menu WHERE restaurante_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(restaurante_id)) + " ";
        return rawQuery(context, sql);
    }

    /**
     * Private overload returning a cursor with the requested columns, with the id bound as an
     * argument.
     */
    private static Cursor findById(@NonNull Context context, int id, String[] columns) {
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(id)};
        return query(context, "menu", columns, whereClause, whereArgs);
    }

    /**
     * Reads every column of the row and maps it through toClazz; nullable, as for an id with no
     * row.
     */
    @Nullable
    public static ModelMenu findById(@NonNull Context context, int id) throws JSONException {
        String nQuery = "SELECT * FROM menu WHERE id = '" + id + "'";
        Cursor cursor = rawQuery(context, nQuery);
        return toClazz(cursor, ModelMenu.class);
    }

    /**
     * Ids for one restaurant, highest first; callers fetch each menu by id afterwards.
     */
    public static Cursor findAllId(@NonNull Context context, String restaurante_id) {
        String sql = "SELECT id FROM menu where restaurante_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(restaurante_id)) + " ORDER BY id DESC";
        return rawQuery(context, sql);
    }

    /**
     * id is removed so that the row is chosen by the where clause; platos is removed because the
     * table has no such column.
     */
    private static boolean update(Context context, @NonNull ModelMenu data) {
        ContentValues values = data.toContentValues();
        values.remove("id");
        values.remove("platos");
        Log.d("updateMesa", "updateMesa() called with: values = [" + values + "]");
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(data.getId())};
        return update(context, "menu", values, whereClause, whereArgs);
    }

    /**
     * Only the menu row is written here; the model's platos are stripped on both branches and not
     * stored by this class.
     */
    private static void insert(@NonNull Context context, @NonNull ModelMenu data) {
        if (!isContainId(context, data.getId())) {
            ContentValues values = data.toContentValues();
            values.remove("platos");
            insert(context, "menu", values);
        } else {
            update(context, data);
        }
    }

    public static void insertAll(@NonNull Context context, @NonNull List<ModelMenu> list) {
        for (ModelMenu menu : list)
            insert(context, menu);
    }

    /**
     * restaurante_id is TEXT NOT NULL, so every menu row must carry a restaurant id.
     */
    static public final String SQL_CREATE_TABLE_MENU =
            "CREATE TABLE menu (" +
                    "id INTEGER PRIMARY KEY, " +
                    "nombre TEXT NOT NULL, " +
                    "nombre_icono TEXT, " +
                    "restaurante_id TEXT NOT NULL, " +
                    "UNIQUE (id))";
}
