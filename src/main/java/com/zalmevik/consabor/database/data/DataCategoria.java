/*
 * Keeps the categoria table in step with ModelCategoria objects. insertAll walks a list and insert
 * upserts each one: isContainId asks the column-limited findById whether the id exists, then the
 * row is inserted or updated. The public findById reads a full row back into a model through
 * toClazz. findAll lists only ids, highest first, so callers fetch details per id.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.model.ModelCategoria;
import com.zalmevik.consabor.database.table.Categoria;

import java.util.List;

import org.json.JSONException;

public class DataCategoria extends Database implements Categoria {

    /**
     * Asks for just the id column, since only the row count matters; the cursor is closed before
     * returning.
     */
    private static boolean isContainId(@NonNull Context context, int id) {
        Cursor cursor = findById(context, id, new String[]{"id"});
        boolean isContain = cursor != null && cursor.getCount() > 0;
        if (cursor != null)
            cursor.close();
        return isContain;
    }

    /**
     * Selects every column of the matching row and maps the cursor to a model with toClazz. The
     * annotation allows null, for example when no row has that id.
     */
    @Nullable
    public static ModelCategoria findById(@NonNull Context context, int id) throws JSONException {
        String nQuery = "SELECT * FROM categoria WHERE id = '" + id + "'";
        Cursor cursor = rawQuery(context, nQuery);
        return toClazz(cursor, ModelCategoria.class);
    }

    /**
     * Private overload that returns a raw cursor with the caller's chosen columns, binding the id
     * as an argument.
     */
    private static Cursor findById(@NonNull Context context, int id, String[] columns) {
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(id)};
        return query(context, "categoria", columns, whereClause, whereArgs);
    }

    public static Cursor findAll(@NonNull Context context) {
        return rawQuery(context, "SELECT id FROM categoria ORDER BY id DESC");
    }

    /**
     * id is removed so that the where clause selects the row; is_cheked is removed because the
     * table has no such column.
     */
    private static void update(Context context, @NonNull ModelCategoria data) {
        ContentValues values = data.toContentValues();
        values.remove("id");
        values.remove("is_cheked");
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(data.getId())};
        update(context, "categoria", values, whereClause, whereArgs);
    }

    /**
     * A new row keeps its id from the model; an existing row only has its other fields refreshed.
     */
    private static void insert(@NonNull Context context, @NonNull ModelCategoria data) {
        if (!isContainId(context, data.getId())) {
            ContentValues values = data.toContentValues();
            values.remove("is_cheked");
            insert(context, "categoria", values);
        } else {
            update(context, data);
        }
    }

    public static void insertAll(@NonNull Context context, @NonNull List<ModelCategoria> list) {
        for (ModelCategoria categoria : list)
            insert(context, categoria);
    }

    static public final String SQL_CREATE_TABLE_CATEGORIA =
            "CREATE TABLE categoria (" +
                    "id INTEGER PRIMARY KEY, " +
                    "nombre TEXT NOT NULL, " +
                    "nombre_icono TEXT, " +
                    "review TEXT, " +
                    "UNIQUE (id))";
}
