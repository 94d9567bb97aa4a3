/*
 * Stores ModelOpcion rows, each tied to an adicional through adicional_id. DataAdicional calls
 * insertAll with the parent id; insertAll stamps that id on each option that is not yet stored and
 * inserts it. Options whose id is already present are skipped entirely, so their stored values are
 * not refreshed by insertAll.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.model.ModelOpcion;
import com.zalmevik.consabor.database.table.Opcion;

import java.util.List;

public class DataOpcion extends Database implements Opcion {

    private static final String TAG = DataOpcion.class.getName();

    /**
     * Flag from the id-only cursor, which is closed before returning.
     */
    private static boolean isContainId(@NonNull Context context, int id) {
        boolean isContain;
        Cursor cursor = findById(context, id);
        isContain = (cursor != null && cursor.getCount() > 0);
        if (cursor != null)
            cursor.close();
        return isContain;
    }

    private static Cursor findById(@NonNull Context context, int id) {
        String[] columns = {"id"};
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(id)};
        return query(context, "opcion", columns, whereClause, whereArgs);
    }

    public static Cursor findAll(@NonNull Context context) {
        return rawQuery(context, "SELECT * FROM opcion ORDER BY id DESC");
    }

    /**
     * id is removed so that the where clause selects the row; is_cheked is removed because the
     * table has no such column.
     */
    private static boolean update(Context context, @NonNull ModelOpcion data) {
        ContentValues values = data.toContentValues();
        values.remove("id");
        values.remove("is_cheked");
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(data.getId())};
        return update(context, "opcion", values, whereClause, whereArgs);
    }

    /**
     * Upsert keyed by id; the update branch is only reached when the row already exists.
     */
    private static void insert(@NonNull Context context, @NonNull ModelOpcion data) {
        if (!isContainId(context, data.getId())) {
            ContentValues values = data.toContentValues();
            values.remove("is_cheked");
            insert(context, "opcion", values);
        } else {
            update(context, data);
        }
    }

    /**
     * The parent id is set on the model before insert, so the stored row links to the given
     * adicional. For example, options 5 and 6 with 5 already stored: only 6 is written, with
     * adicional_id set.
     */
    public static void insertAll(@NonNull Context context, int adicional_id, @NonNull List<ModelOpcion> list) {
        for (ModelOpcion opcion : list) {
            if (!isContainId(context, opcion.getId())) {
                opcion.setAdicionalId(adicional_id);
                insert(context, opcion);
            }
        }
    }

    /**
     * precio and adicional_id default to 0 when the values omit them.
     */
    static public final String SQL_CREATE_TABLE_OPCION =
            "CREATE TABLE opcion (" +
                    "id INTEGER PRIMARY KEY, " +
                    "nombre TEXT NOT NULL, " +
                    "precio INTEGER default 0, " +
                    "adicional_id INTEGER default 0, " +
                    "UNIQUE (id))";
}
