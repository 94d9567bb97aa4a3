/*
 * Keeps the plato table in step with ModelPlato objects and serves the reads that screens need.
 * insertAll walks a list and insert upserts each plato, then passes its adicionales to
 * DataAdicional.insertAll, which in turn stores their opciones. Lookups return id-only cursors by
 * categoria or promotion, or a joined row with the restaurant name. toggleFavorite flips the text
 * flag is_favorito, and getUrl builds a product link from plato, menu and restaurante.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.model.ModelAdicional;
import com.zalmevik.consabor.database.model.ModelPlato;
import com.zalmevik.consabor.database.table.Plato;

import java.util.List;

import org.json.JSONException;

public class DataPlato extends Database implements Plato {

    /**
     * Public existence check on the id-only cursor; the cursor is closed before the flag is
     * returned.
     */
    public static boolean isContainId(@NonNull Context context, int id) {
        boolean isContain;
        Cursor cursor = findById(context, id, new String[]{"id"});
        isContain = cursor != null && cursor.getCount() > 0;
        if (cursor != null)
            cursor.close();
        return isContain;
    }


    /**
     * Returns only ids; callers load each plato separately.
     */
    public static Cursor findByCategoriaId(@NonNull Context context, int categoria_id) {
        String sql = "SELECT id FROM plato WHERE categoria_id = '" + categoria_id + "' ";
        return rawQuery(context, sql);
    }


    /**
     * Boolean flags are stored as the text 'true' or 'false', so the match is on the string
     * 'true'.
     */
    public static Cursor findByPromocion(@NonNull Context context) {
        String sql = "SELECT id FROM plato WHERE is_promocion = 'true';";
        return rawQuery(context, sql);
    }

    /**
     * Implicit join: plato.categoria_id points at menu.id, and menu.restaurante_id points at
     * restaurante.id. The last column is the restaurant name, and no row comes back if any link is
     * missing.
     */
    public static Cursor findByIdToPromo(@NonNull Context context, int id) {
        String sql = "SELECT P.id, P.nombre, P.imagen_url, P.precio, P.porcentaje_descuento, R.nombre FROM plato P, menu M, restaurante R WHERE P.id = '" + id + "' AND P.categoria_id = M.id AND M.restaurante_id = R.id;";
        return rawQuery(context, sql);
    }


    private static Cursor findById(@NonNull Context context, int id, String[] columns) {
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(id)};
        return query(context, "plato", columns, whereClause, whereArgs);
    }

    /**
     * Maps the full row to a model through toClazz; nullable, as for an id with no row.
     */
    @Nullable
    public static ModelPlato findById(@NonNull Context context, int id) throws JSONException {
        String nQuery = "SELECT * FROM plato WHERE id = '" + id + "'";
        Cursor cursor = rawQuery(context, nQuery);
        return toClazz(cursor, ModelPlato.class);
    }

    public static Cursor findAll(@NonNull Context context) {
        return rawQuery(context, "SELECT * FROM plato ORDER BY id DESC");
    }

    /**
     * Besides id and the keys the table lacks, categoria_id is removed too, so an update keeps the
     * plato's stored categoria and only insert sets it.
     */
    private static boolean update(Context context, @NonNull ModelPlato data) {
        ContentValues values = data.toContentValues();
        values.remove("id");
        values.remove("cantidad");
        values.remove("observacion");
        values.remove("adicionales");
        values.remove("is_cheked");
        values.remove("categoria_id");
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(data.getId())};
        return update(context, "plato", values, whereClause, whereArgs);
    }

    /**
     * Adicionales are offered after both branches, and an empty list skips the call. The chain
     * continues down to DataOpcion.
     */
    public static void insert(@NonNull Context context, @NonNull ModelPlato data) {
        if (!isContainId(context, data.getId())) {
            ContentValues values = data.toContentValues();
            values.remove("cantidad");
            values.remove("observacion");
            values.remove("adicionales");
            values.remove("is_cheked");
            insert(context, "plato", values);
        } else {
            update(context, data);
        }

        List<ModelAdicional> adicionales = data.getAdicionales();
        if (!adicionales.isEmpty())
            DataAdicional.insertAll(context, adicionales);
    }

    public static void insertAll(@NonNull Context context, @NonNull List<ModelPlato> list) {
        for (ModelPlato plato : list)
            insert(context, plato);
    }

    /**
     * Does nothing for an unknown id. Boolean.parseBoolean reads anything other than "true" (case
     * ignored), including null, as false, so a null or "false" value becomes "true" and "true"
     * becomes "false".
     */
    public static void toggleFavorite(@NonNull Context context, int plato_id) {
        if (isContainId(context, plato_id)) {
            Cursor cursor = findById(context, plato_id, new String[]{"is_favorito"});
            if (cursor.moveToFirst()) {
                Boolean isFavorito = Boolean.parseBoolean(cursor.getString(0));
                isFavorito = !isFavorito;
                ContentValues valuesFavorito = new ContentValues();
                valuesFavorito.put("is_favorito", isFavorito.toString());
                update(context, "plato", valuesFavorito, "id = ?", new String[]{String.valueOf(plato_id)});
            }
            cursor.close();
        }
    }

    @Nullable
    public static String getUrl(@NonNull Context context) {
        // Concatenates restaurante id and plato id into one text value through the same
        // plato-menu-restaurante links used by findByIdToPromo.
        String sql = "SELECT (\n" +
                "'http://www.foodsite.example/restaurantes/' || RE.id ||  '?id_=' || PL.id ||  '&tipo=producto'\n" +
                ") AS url\n" +
                "FROM restaurante AS RE, menu AS ME, plato AS PL\n" +
                "WHERE PL.id =  '2021'\n" +
                "AND PL.categoria_id = ME.id\n" +
                "AND ME.restaurante_id = RE.id;";
        // Only the first row is read; the cursor is closed in finally even if reading fails.
        Cursor cursor = rawQuery(context, sql);
        boolean isFirst = false;
        String url = null;
        try {
            isFirst = cursor.moveToFirst();
            if (isFirst)
                url = cursor.getString(0);
        } finally {
            cursor.close();
        }

        // An empty string is turned into null, so callers see null both for no row and for an
        // empty value.
        if (url != null && url.isEmpty())
            url = null;

        return url;
    }

    /**
     * Text columns hold the boolean flags with default 'false'; the money fields are integers.
     */
    public static final String SQL_CREATE_TABLE_PLATO =
            "CREATE TABLE plato (" +
                    "id INTEGER PRIMARY KEY, " +
                    "nombre TEXT NOT NULL, " +
                    "descripcion TEXT, " +
                    "imagen_url TEXT, " +
                    "precio INTEGER DEFAULT 0, " +
                    "precio_default INTEGER DEFAULT 0, " +
                    "porcentaje_descuento INTEGER DEFAULT 0, " +
                    "is_promocion TEXT DEFAULT 'false', " +
                    "is_favorito TEXT DEFAULT 'false', " +
                    "habilitado TEXT DEFAULT 'false', " +
                    "tiene_adicionales TEXT DEFAULT 'false', " +
                    "categoria_id INTEGER DEFAULT 0, " +
                    "UNIQUE (id))";

}
