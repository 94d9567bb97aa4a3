/*
 * Stores order lines in plato_pedido, one row per plato within a pedido, identified by the pair
 * (pedido_id, plato_id) rather than by the autoincrement _id. insert upserts a ModelPedidoPlato
 * under that pair, and insertAll converts ModelPlato objects with toPlatoPedido first. Later calls
 * change quantity, delete a line, or read its total. findAllByPedido joins each line to plato and
 * menu and maps the rows into PedidoHelper.PlatosHelper objects, while getPlatosSize counts a
 * pedido's lines.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.model.ModelPedidoPlato;
import com.zalmevik.consabor.database.model.ModelPlato;
import com.zalmevik.consabor.database.table.PlatoPedido;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class DataPlatoPedido extends Database implements PlatoPedido {

    private static final String TAG = DataPlatoPedido.class.getName();


    /**
     * This lookup and its overload match the autoincrement _id, not the plato id.
     */
    public static Cursor findById(@NonNull Context context, int id) {
        String[] columns = {"_id"};
        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(id)};
        return query(context, "plato_pedido", columns, whereClause, whereArgs);
    }

    public static Cursor findById(@NonNull Context context, int id, String[] columns) {
        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(id)};
        return query(context, "plato_pedido", columns, whereClause, whereArgs);
    }

    @NonNull
    public static List<Integer> findAllId(@NonNull Context context, int id) {
        // Collects the plato ids of one pedido in cursor order; an empty list means the pedido has
        // no lines.
        String sql = "SELECT "
                + "plato_id FROM "
                + "plato_pedido WHERE "
                + "pedido_id = '" + id + "';";

        List<Integer> list = new ArrayList<>();
        Cursor cursor = rawQuery(context, sql);
        try {
            // moveToNext walks from before the first row, so every row is read; finally closes the
            // cursor even on failure.
            while (cursor.moveToNext())
                list.add(cursor.getInt(0));
        } finally {
            cursor.close();
        }
        return list;
    }

    @NonNull
    public static List<PedidoHelper.PlatosHelper> findAllByPedido(@NonNull Context context, int pedido_id) throws JSONException {
        // LEFT JOINs keep each order line even when its plato or menu row is absent; the missing
        // columns come back as null. menu.nombre is aliased to categoria.
        String sql = "SELECT "
                + "PP.plato_id, "
                + "PP.cantidad, "
                + "PP.observacion, "
                + "PP.adicionales, "
                + "PP.total, "
                + "ME.nombre categoria, "
                + "PL.nombre, "
                + "PL.descripcion, "
                + "PL.porcentaje_descuento, "
                + "PL.imagen_url\n"
                + "FROM plato_pedido PP\n"
                + "LEFT JOIN plato PL ON PP.plato_id = PL.id\n"
                + " LEFT JOIN menu ME ON PL.categoria_id = ME.id\n"
                + "WHERE PP.pedido_id = '" + pedido_id + "';";

        Cursor cursor = rawQuery(context, sql);

        List<PedidoHelper.PlatosHelper> list = new ArrayList<>();

        // toClazzList maps all rows to an array, which is then copied into a mutable list.
        PedidoHelper.PlatosHelper[] arrays = toClazzList(cursor, PedidoHelper.PlatosHelper[].class);

        Collections.addAll(list, arrays);

        return list;
    }


    /**
     * The pedido id is written into the model first, so both branches store it. _id is removed so
     * that AUTOINCREMENT assigns it. An existing (pedido_id, plato_id) pair is updated in place,
     * so each plato appears once per pedido.
     */
    public static boolean insert(@NonNull Context context, int pedido_id, @NonNull ModelPedidoPlato data) {
        data.setPedidoID(pedido_id);
        boolean isExecute;
        if (!isContainPlatoPedido(context, pedido_id, data.getPlatoID())) {
            ContentValues values = data.toContentValues();
            values.remove("_id");
            values.remove("id");
            isExecute = insert(context, "plato_pedido", values);
        } else {
            isExecute = update(context, pedido_id, data);
        }

        return isExecute;
    }

    /**
     * Each plato is converted with the same pedido id before the upsert; the individual results
     * are discarded.
     */
    public static void insertAll(@NonNull Context context, int pedido_id, @NonNull List<ModelPlato> list) {
        for (ModelPlato plato : list)
            insert(context, pedido_id, plato.toPlatoPedido(pedido_id));
    }

    /**
     * The key columns are removed so that only the line's data changes, and the row is picked by
     * the pedido and plato pair.
     */
    public static boolean update(Context context, int pedido_id, @NonNull ModelPedidoPlato data) {
        ContentValues values = data.toContentValues();
        values.remove("_id");
        values.remove("id");
        values.remove("pedido_id");
        values.remove("plato_id");
        return update(context, "plato_pedido", values,
                "pedido_id = '" + pedido_id + "' AND plato_id = '" + data.getPlatoID() + "'", null);
    }

    /**
     * Changes cantidad, and total with it: the line's unit total (price plus options) times the
     * new quantity.
     */
    public static boolean updateCantidad(Context context, int pedido_id, int plato_id, int cantidad) {
        // Worked example: stored total 3000 with cantidad 2 gives a unit of 1500, so a new
        // cantidad of 5 stores total 7500. When the line is missing or its stored cantidad is 0,
        // only cantidad is written.
        ContentValues values = new ContentValues();
        values.put("cantidad", cantidad);
        Cursor line = query(context, "plato_pedido", new String[]{"total", "cantidad"}, "pedido_id = ? AND plato_id = ?",
                new String[]{String.valueOf(pedido_id), String.valueOf(plato_id)});
        if (line.moveToFirst() && line.getInt(1) > 0) values.put("total", line.getInt(0) / line.getInt(1) * cantidad);
        line.close();
        return update(context, "plato_pedido", values,
                "pedido_id = '" + pedido_id + "' AND plato_id = '" + plato_id + "'", null);
    }

    /**
     * Deletes the line for this plato in this pedido; other pedidos are untouched.
     */
    public static void remove(Context context, int pedido_id, int plato_id) {
        String whereClause = "pedido_id = '" + pedido_id + "' AND plato_id = '" + plato_id + "'";
        delete(context, "plato_pedido", whereClause);
    }

    /**
     * Returns 0 when the pedido has no line for the plato.
     */
    public static int getTotalPlato(@NonNull Context context, int pedido_id, int plato_id) {
        String sql = "SELECT "
                + "total"
                + " FROM plato_pedido"
                + " WHERE pedido_id = '" + pedido_id + "' "
                + "AND plato_id = '" + plato_id + "'";

        Cursor cursor = rawQuery(context, sql);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    /**
     * A zero pedido or plato id throws NullPointerException before any query. Otherwise the result
     * is true when at least one row matches the pair.
     */
    private static boolean isContainPlatoPedido(@NonNull Context context, int pedido_id, int plato_id) {
        if (pedido_id == 0) throw new NullPointerException();
        if (plato_id == 0) throw new NullPointerException();
        String sql = "SELECT "
                + "_id"
                + " FROM plato_pedido"
                + " WHERE pedido_id = '" + pedido_id + "' "
                + "AND plato_id = '" + plato_id + "'";

        Cursor cursor = rawQuery(context, sql);
        boolean res = cursor.moveToFirst();
        cursor.close();
        return res;
    }

    /**
     * -1 means the pedido id is 0 or negative, so no query is run. A positive id returns the line
     * count, and 0 means no lines.
     */
    public static int getPlatosSize(@NonNull Context context, int pedido_id) {
        int size = -1;
        if (pedido_id == 0) {
            size = -1;
        } else if (pedido_id > 0) {
            String sql = "SELECT "
                    + "COUNT(*)"
                    + " FROM plato_pedido"
                    + " WHERE pedido_id = '" + pedido_id + "'";

            Cursor cursor = rawQuery(context, sql);
            if (cursor.moveToFirst())
                size = cursor.getInt(0);
            cursor.close();
        }
        return size;
    }

    /**
     * Defaults let partial values insert cleanly: cantidad starts at 1, and adicionales is stored
     * as the JSON text '[]'.
     */
    static public final String SQL_CREATE_TABLE_PLATO_PEDIDO =
            "CREATE TABLE plato_pedido (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "pedido_id INTEGER NOT NULL, " +
                    "plato_id INTEGER  NOT NULL, " +
                    "id_registro INTEGER DEFAULT 0, " +
                    "cantidad INTEGER DEFAULT 1, " +
                    "precio INTEGER DEFAULT 0, " +
                    "porcentaje_descuento INTEGER DEFAULT 0, " +
                    "total INTEGER DEFAULT 0, " +
                    "observacion TEXT DEFAULT '', " +
                    "adicionales TEXT DEFAULT '[]', " +
                    "UNIQUE (_id))";

}
