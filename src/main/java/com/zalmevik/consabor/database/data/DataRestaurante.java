/*
 * Keeps a local SQLite table of restaurants keyed by a text id and linked to a plaza through
 * centro_comercial_id. Lookups return either a model built by toClazz or a cursor of ids.
 * findByPlazaId filters a plaza's restaurants by an ordering mode. insert upserts: it checks
 * isContainId, then inserts the full values or calls update. The three-argument insertAll stamps
 * the plaza id on each model before the upsert. update never writes the id or the plaza link, so
 * an existing row keeps the plaza it was first inserted with. toggleFavorite flips the text flag
 * favorito.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.ModoPedido;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.database.table.Restaurante;
import com.zalmevik.consabor.utils.enumeracion.Modo;

import java.util.List;

import org.json.JSONException;

public class DataRestaurante extends Database implements Restaurante {
    private static final String TAG = DataRestaurante.class.getName();

    //region Querys
    public static final String SQL_CREATE_TABLE_RESTAURANTE =
            "CREATE TABLE restaurante (id TEXT PRIMARY KEY, "
                    + "nombre TEXT NOT NULL, "
                    + "url_logo TEXT, "
                    + "url_portada TEXT, "
                    + "url_card_portada TEXT, "
                    + "favorito TEXT DEFAULT 'false', "
                    + "abierto TEXT DEFAULT 'false', "
                    + "tiene_sedes TEXT DEFAULT 'false', "
                    + "tiene_menu TEXT DEFAULT 'false', "
                    + "tiene_recomendados TEXT DEFAULT 'false', "
                    + "tiene_cupones TEXT DEFAULT 'false', "
                    + "tiene_eventos TEXT DEFAULT 'false', "
                    + "acepta_domicilios TEXT DEFAULT 'false', "
                    + "acepta_pedidos TEXT DEFAULT 'false', "
                    + "acepta_reservas TEXT DEFAULT 'false', "
                    + "centro_comercial_id INTEGER DEFAULT 0, "
                    + "modo_pedido INTEGER DEFAULT '" + ModoPedido.NORMAL.getCode() + "', "
                    + "UNIQUE (id))";
    //endregion

    //region Select
    @Nullable
    public static ModelRestaurante findById(@NonNull Context context, @NonNull String id)
            throws JSONException {
        // Binds the id as an argument and selects all columns so toClazz can fill every
        // ModelRestaurante field.
        Cursor cursor = query(context, "restaurante", null, "id = ?", new String[] { id });
        return toClazz(cursor, ModelRestaurante.class);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor findById(@NonNull Context context, String id, String[] projection) {
        return query(context, "restaurante", projection, "id = ?", new String[] { id });
    }

    /**
     * DEFAULT returns all of a plaza's restaurants by id descending. INTERNO, DOMICILIO and
     * RESERVA add a flag filter with no ordering, and any other Modo returns null, so callers must
     * handle null. For example, plaza 3 with DOMICILIO gives "SELECT id FROM restaurante WHERE
     * centro_comercial_id = '3' AND acepta_domicilios = 'true'".
     */
    public static Cursor findByPlazaId(@NonNull Context context, int id, @NonNull Modo modo) {
        String query = "SELECT id FROM restaurante"
                + " WHERE centro_comercial_id = '" + id + "'";
        switch (modo) {
            case DEFAULT:
                query = query + " ORDER BY id DESC";
                break;
            case INTERNO:
                query = query + " AND acepta_pedidos = 'true'";
                break;
            case DOMICILIO:
                query = query + " AND acepta_domicilios = 'true'";
                break;
            case RESERVA:
                query = query + " AND acepta_reservas = 'true'";
                break;
            default:
                return null;
        }

        return rawQuery(context, query);
    }

    public static Cursor findAll(@NonNull Context context) {
        String query = "SELECT id FROM restaurante";
        // modo is fixed to DEFAULT, so only the first case runs and every restaurant is listed.
        // Descending order on the text puts 'true' before 'false', so open restaurants come first.
        final Modo modo = Modo.DEFAULT;
        switch (modo) {
            case DEFAULT:
                query = query + " ORDER BY abierto DESC";
                break;
            case INTERNO:
                query = query + " WHERE acepta_pedidos = 'true'"
                        + " ORDER BY abierto DESC";
                break;
            case DOMICILIO:
                query = query + " WHERE acepta_domicilios = 'true'"
                        + " ORDER BY abierto DESC";
                break;
            case RESERVA:
                query = query + " WHERE acepta_reservas = 'true'"
                        + " ORDER BY abierto DESC";
                break;
            default:
                query = query + " ORDER BY abierto DESC";
                break;
        }

        return rawQuery(context, query);
    }
    //endregion

    //region Update
    private static boolean update(Context context, @NonNull ModelRestaurante data) {
        ContentValues values = data.toContentValues();
        // Besides the key, centro_comercial_id is removed, so an upsert of a known restaurant
        // keeps its stored plaza link even when insertAll set a new plaza id.
        values.remove("id");
        values.remove("centro_comercial_id");

        return update(context, "restaurante", values, "id = ?", new String[] { String.valueOf(data.getId()) });
    }
    //endregion

    //region Insert
    public static void insert(@NonNull Context context, @NonNull ModelRestaurante data) {
        // An upsert with no position column, unlike the plaza table.
        if (!isContainId(context, data.getId())) {
            ContentValues values = data.toContentValues();

            insert(context, "restaurante", values);
        } else {
            update(context, data);
        }
    }

    public static void insertAll(@NonNull Context context, @NonNull List<ModelRestaurante> restaurantes) {
        // Upserts each restaurant in list order; each one costs an existence query plus an insert
        // or an update.
        for (ModelRestaurante restaurante : restaurantes) {
            insert(context, restaurante);
        }
    }

    public static void insertAll(@NonNull Context context,
                                 @NonNull List<ModelRestaurante> restaurantes, int plaza_id) {
        for (ModelRestaurante restaurante : restaurantes) {
            // Changes the caller's model objects, and the plaza id only reaches new rows because
            // update strips that column.
            restaurante.setPlazaId(plaza_id);
            insert(context, restaurante);
        }
    }
    //endregion

    //region Queries
    public static void toggleFavorite(@NonNull Context context, String id) {
        if (isContainId(context, id)) {
            Cursor cursor = findById(context, id, new String[] { "favorito" });
            if (cursor.moveToFirst()) {
                // Same rule as for plazas: anything other than a stored "true" turns into "true".
                Boolean value = !Boolean.parseBoolean(cursor.getString(0));

                ContentValues values = new ContentValues();
                values.put("favorito", value.toString());

                update(context, "restaurante", values, "id = ?", new String[] { id });
            }
            cursor.close();
        }
    }
    //endregion

    //region Conditions
    private static boolean isContainId(@NonNull Context context, String id) {
        // Projects only the id column, since only the row count is used.
        Cursor cursor = findById(context, id, new String[] { "id" });
        boolean isAvailable = (cursor != null && cursor.getCount() > 0);

        if (cursor != null) {
            cursor.close();
        }
        return isAvailable;
    }
    //endregion
}
