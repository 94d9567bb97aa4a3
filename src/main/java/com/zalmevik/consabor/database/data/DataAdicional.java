/*
 * Keeps the adicional table in step with ModelAdicional objects. insertAll walks a list and insert
 * upserts each one: isContainId decides between inserting a new row and updating the stored one.
 * After either branch, the model's opciones are passed to DataOpcion.insertAll under the same
 * adicional id. findAll returns every column, newest id first.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.model.ModelAdicional;
import com.zalmevik.consabor.database.model.ModelOpcion;
import com.zalmevik.consabor.database.table.Adicional;

import java.util.List;

public class DataAdicional extends Database implements Adicional {

    private static final String TAG = DataAdicional.class.getName();

    /**
     * True only when the id lookup gives a non-null cursor with at least one row. The cursor is
     * closed here, so callers get just the flag.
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
        return query(context, "adicional", columns, whereClause, whereArgs);
    }

    public static Cursor findAll(@NonNull Context context) {
        return rawQuery(context, "SELECT * FROM adicional ORDER BY id DESC");
    }

    /**
     * id is dropped so that the where clause picks the row instead of the id being rewritten.
     * opciones and is_cheked are dropped because the table has no such columns.
     */
    private static boolean update(Context context, @NonNull ModelAdicional data) {
        ContentValues values = data.toContentValues();
        values.remove("id");
        values.remove("opciones");
        values.remove("is_cheked");
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(data.getId())};
        return update(context, "adicional", values, whereClause, whereArgs);
    }

    /**
     * The opciones step runs after both the insert and the update branch, so child rows are
     * offered again on every save. An empty list skips the call.
     */
    private static void insert(@NonNull Context context, @NonNull ModelAdicional data) {
        if (!isContainId(context, data.getId())) {
            ContentValues values = data.toContentValues();
            values.remove("opciones");
            values.remove("is_cheked");
            insert(context, "adicional", values);
        } else {
            update(context, data);
        }

        List<ModelOpcion> opciones = data.getOpciones();
        if (!opciones.isEmpty())
            DataOpcion.insertAll(context, data.getId(), opciones);
    }

    public static void insertAll(@NonNull Context context, @NonNull List<ModelAdicional> list) {
        for (ModelAdicional adicional : list)
            insert(context, adicional);
    }

    /**
     * Schema run at database creation; the columns here are the only keys insert and update may
     * leave in the values.
     */
    static public final String SQL_CREATE_TABLE_ADICIONAL =
            "CREATE TABLE adicional (" +
                    "id INTEGER PRIMARY KEY, " +
                    "nombre TEXT NOT NULL, " +
                    "tipo TEXT, " +
                    "UNIQUE (id))";
}
