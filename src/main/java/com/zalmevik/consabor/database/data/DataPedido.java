/*
 * Reads and writes the local SQLite order table: its schema, status and payment lookups, field
 * updates, order creation and the JSON body sent for an order. Orders carry two keys, the local
 * autoincrement _id and the remote id, and each method filters by one of them, so callers must
 * pass the matching one. Creation runs createOrder, then getPlazaID, sePuedePedir,
 * validarDatosDelPedidos, and finally either crear (INSERT then getPedidoId) or an existing order
 * found by getPedidoId; results and errors go back through PedidoListener. pullOrder copies a
 * downloaded order's dishes into plato_pedido and fetches unknown dishes over Volley. getData
 * assembles the payload per order type, and getAdicionales reshapes each dish's stored extras.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.ModoPedido;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.database.model.ModelPedido;
import com.zalmevik.consabor.database.model.ModelPedidoPlato;
import com.zalmevik.consabor.database.model.ModelPlato;
import com.zalmevik.consabor.database.model.X_Pedidos_Activos;
import com.zalmevik.consabor.database.table.Pedido;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.payu.EstadoPago;
import com.zalmevik.consabor.payu.MetodoPago;
import com.zalmevik.consabor.utils.interfaces.PedidoListener;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.tools.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and goes through the inherited Database helpers (rawQuery, query, update,
 * execSQL, toClazz, toClazzList, toContentValues), so no instance is needed and the only field is
 * the log tag. Methods that return a Cursor leave closing it to the caller; the others close their
 * cursors before returning.
 */
public class DataPedido extends Database implements Pedido {

    private static final String TAG = DataPedido.class.getName();

    /**
     * _id is the local key used by most updates; id is the remote key and stays NULL until
     * update() writes it. A fresh row starts in EstadoPedido.LOCAL with tipo UNKNOWN, metodo_pago
     * set to the CARD code and estado_pago UNKNOWN, so isPaid reports a new row as unpaid.
     * fecha_pedido takes the device's local time at insert. mesa and codigo_hotel default to -1,
     * and centro_comercial_id defaults to 0.
     */
    public static final String SQL_CREATE_TABLE_PEDIDO = "CREATE TABLE pedido (" +

            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id INTEGER UNIQUE, " +
            "channel TEXT, " +

            "fecha_pedido DATETIME DEFAULT (datetime('now','localtime')), " +
            "restaurante_id TEXT NOT NULL, " +
            "centro_comercial_id INTEGER DEFAULT '0', " +

            "estado TEXT DEFAULT '" + EstadoPedido.LOCAL + "', " +
            "tipo TEXT DEFAULT '" + TipoPedido.UNKNOWN + "', " +

            "observacion_descuento TEXT DEFAULT '', " +

            // Común
            "mesa INTEGER DEFAULT '-1', " +
            "codigo_hotel INTEGER DEFAULT '-1', " +
            "ubicacion TEXT DEFAULT 'N/A', " +
            "nombre_contacto TEXT DEFAULT '', " +
            "cedula_contacto TEXT DEFAULT '', " +
            "telefono TEXT DEFAULT '', " +

            // Domicilio
            "direccion TEXT DEFAULT '', " +
            "referencia TEXT DEFAULT '', " +
            "barrio TEXT DEFAULT '', " +

            "cuanto_paga INTEGER DEFAULT '0', " +
            "metodo_pago INTEGER DEFAULT '" + MetodoPago.CARD.getCode() + "', " +
            "modo_pedido INTEGER DEFAULT '" + ModoPedido.NORMAL.getCode() + "', " +
            "estado_pago TEXT DEFAULT '" + EstadoPago.UNKNOWN + "', " +

            "observacion TEXT DEFAULT '', " +

            "UNIQUE (id)" +
            ")";

    /**
     * Lists channel and tipo for every order in ENVIADO or CONFIRMADO state. A channel is the text
     * update() builds, such as pedido_57 or domicilio_57.
     */
    public static Cursor getAllChannels(@NonNull Context context) {
        String query = "SELECT channel, tipo FROM pedido WHERE estado in ('" + EstadoPedido.ENVIADO + "', '" + EstadoPedido.CONFIRMADO + "')";
        return rawQuery(context, query);
    }

    /**
     * The channel goes through sqlEscapeString. String.valueOf turns a null argument into the text
     * null, so a null channel matches only rows whose channel is literally that word.
     */
    public static Cursor getChannel(@NonNull Context context, String channel) {
        String query = "SELECT  channel, tipo FROM pedido WHERE channel = " + DatabaseUtils.sqlEscapeString(String.valueOf(channel));
        return rawQuery(context, query);
    }

    /**
     * Looks up by remote id and joins the restaurant. For an INTERNO order at a restaurant named
     * Sol, the result is the word pedido, a space, the stored tipo, then en "Sol" with a trailing
     * space. Other types get no leading word. The result is null when the order or its restaurant
     * row is missing.
     */
    @Nullable
    public static String getDescription(@NonNull Context context, int id) {
        String query = "SELECT ( CASE WHEN P.tipo = '" + TipoPedido.INTERNO + "' THEN 'pedido ' ELSE '' END ) || P.tipo || ' en \"'|| R.nombre|| '\" ' AS descripcion" +
                       " FROM pedido P, restaurante R" +
                       " WHERE P.id = " + id + " AND P.restaurante_id == R.id;";

        Cursor _cursor = rawQuery(context, query);
        String descripcion = null;
        try {
            if(_cursor.moveToFirst())
                descripcion = _cursor.getString(0);
        } finally {
            _cursor.close();
        }
        return descripcion;
    }

    /**
     * Builds the payment reference from restaurante_id, an underscore and the remote id. It adds a
     * suffix of the pay row count plus one when the order already has pay rows. For example,
     * restaurant 12 and order 40 give 12_40 with no pay rows and 12_40-3 with two. The WHERE
     * clause returns no row when estado_pago is APPROVED or PENDING, so the method returns null
     * then, and also when the row is missing.
     */
    @Nullable
    public static String getReferencia(@NonNull Context context, int id) {
        String query = "SELECT restaurante_id || '_' || " + id + " || ( SELECT CASE WHEN COUNT( * ) > 0 THEN '-' || ( COUNT( * ) +1 ) ELSE '' END FROM pay PA WHERE PA.pedido_id = " + id + " ) AS referencia" +
                       " FROM pedido PE" +
                       " WHERE id = " + id +  " AND estado_pago NOT IN ('" + EstadoPago.APPROVED + "', '" + EstadoPago.PENDING + "');";

        Cursor _cursor = rawQuery(context, query);
        String referencia = null;
        try {
            if(_cursor.moveToFirst())
                referencia = _cursor.getString(0);
        } finally {
            _cursor.close();
        }
        // An empty reference is treated the same as no reference, so callers only need to test for
        // null.
        if(referencia == null || referencia.isEmpty())
            referencia = null;
        return referencia;
    }

    /**
     * An order counts as paid when its method is anything but card, or when a card payment is
     * PENDING or APPROVED. SQL yields the text true or false, which Boolean.valueOf parses. With
     * no row for this remote id, the result stays false.
     */
    public static Boolean isPaid(@NonNull Context context, int id){
        String query =
                "SELECT (CASE WHEN metodo_pago <> " + MetodoPago.CARD.getCode() + " OR estado_pago IN ('" + EstadoPago.PENDING + "', '" + EstadoPago.APPROVED + "') THEN 'true' ELSE 'false' END) AS pagado" +
                " FROM pedido" +
                " WHERE id = " + id + ";";
        Cursor _cursor = rawQuery(context, query);
        Boolean isPay = false;
        try {
            if(_cursor.moveToFirst())
                isPay = Boolean.valueOf(_cursor.getString(0));
        } finally {
            _cursor.close();
        }
        return isPay;
    }

    /**
     * Filters by remote id. When the row is missing, metodo stays 0 and the result is whatever
     * MetodoPago.fromCode(0) maps to.
     */
    @NonNull
    public static MetodoPago getMetodoPago(@NonNull Context context, int id){
        String query = "SELECT metodo_pago" +
                       " FROM pedido" +
                       " WHERE id = " + id + ";";
        Cursor _cursor = rawQuery(context, query);
        int metodo = 0;
        try {
            if (_cursor.moveToFirst())
                metodo = _cursor.getInt(0);
        } finally {
            _cursor.close();
        }
        return MetodoPago.fromCode(metodo);
    }


    /**
     * Returns a local _id only when exactly one active order of the given tipo exists. The count
     * query runs first, so zero or several matches return null instead of an arbitrary row. Both
     * cursors are closed on the match path; only the count cursor is opened on the other path.
     */
    public static Integer getIdByType(@NonNull Context context, @NonNull TipoPedido tipo) {
        String _count = "SELECT COUNT(*) FROM pedido" +
                " WHERE estado IN ( " + EstadoPedido.Activo() + " )" +
                " AND tipo = '" + tipo.getName() + "'";
        Cursor _cursor = rawQuery(context, _count);
        Integer integer = null;
        if (_cursor.moveToFirst() && _cursor.getInt(0) == 1) {
            String _id = "SELECT _id FROM pedido" +
                    " WHERE estado IN ( " + EstadoPedido.Activo() + " )" +
                    " AND tipo = '" + tipo.getName() + "'";
            Cursor _cursor_id = rawQuery(context, _id);
            if (_cursor_id.moveToFirst())
                integer = _cursor_id.getInt(0);
            _cursor.close();
            _cursor_id.close();
        } else {
            _cursor.close();
        }
        return integer;
    }

    /**
     * Matches the remote id as an escaped string literal and maps the first row onto ModelPedido
     * through toClazz, which may throw JSONException.
     */
    @Nullable
    public static ModelPedido findById(@NonNull Context context, @NonNull String id) throws JSONException {
        String query = "SELECT * FROM pedido WHERE id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        Cursor cursor = rawQuery(context, query);

        return toClazz(cursor, ModelPedido.class);
    }

    /**
     * This overload filters by the local _id rather than the remote id, and returns only the
     * requested columns. The caller closes the cursor.
     */
    public static Cursor findById(@NonNull Context context, int id, String[] columns) {
        return query(context, "pedido", columns, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Joins every order with its restaurant and returns the first row's name. Neither order nor
     * state is filtered, so with several orders the result is the first row SQLite returns. The
     * result is null when there are no orders.
     */
    @Nullable
    public static String getRestaurantName(@NonNull Context context) {
        String query = "SELECT R.nombre FROM pedido P, restaurante R WHERE P.restaurante_id = R.id;";
        Cursor cursor = rawQuery(context, query);
        String res = null;
        if (cursor.moveToFirst())
            res = cursor.getString(0);
        cursor.close();
        return res;
    }

    /**
     * onlySended narrows the states from the full EstadoPedido.Activo() list to ENVIADO and
     * CONFIRMADO. onlyInternal further limits tipo to INTERNO or HOTEL. For example, (true, false)
     * returns sent and confirmed orders of any type.
     */
    public static Cursor findAllActive(@NonNull Context context, boolean onlySended, boolean onlyInternal) {
        String query =
                "SELECT _id, id FROM pedido" +
                        " WHERE estado IN ( " + (onlySended ? "'" + EstadoPedido.ENVIADO + "', '" + EstadoPedido.CONFIRMADO + "'" : EstadoPedido.Activo()) + " ) " +
                        (onlyInternal ? ("AND tipo IN ('" + TipoPedido.INTERNO.getName() + "', '" + TipoPedido.HOTEL.getName() + "')") : "");
        return rawQuery(context, query);
    }

    /**
     * Takes a local _id and returns a row only while that order is active. The result has two
     * columns named id (the order's remote id and the restaurant id), so callers must read by
     * index, not by name.
     */
    public static Cursor findByPedidoId(@NonNull Context context, int pedido_id) {
        String query =
                "SELECT P.id, P.mesa, P.estado, R.id, R.url_logo FROM pedido P, restaurante R" +
                        " WHERE P.estado IN (" + EstadoPedido.Activo() + ")" +
                        " AND R.id = P.restaurante_id" +
                        " AND P._id = '" + pedido_id + "';";
        return rawQuery(context, query);
    }

    /**
     * Assigning a table also switches the order to INTERNO, so a table can't be set without
     * changing the order type.
     */
    public static void updateMesa(Context context, int pedido_id, int mesa) {
        ContentValues values = new ContentValues();
        values.put("mesa", mesa);
        values.put("tipo", TipoPedido.INTERNO.getName());

        update(context, "pedido", values, "_id = ? ", new String[]{String.valueOf(pedido_id)});
    }

    public static void updateUbicacion(Context context, int pedido_id, String lugar) {
        ContentValues values = new ContentValues();
        values.put("ubicacion", lugar);

        update(context, "pedido", values, "_id = ? ", new String[]{String.valueOf(pedido_id)});
    }

    /**
     * Unlike the neighbouring setters, this one matches the remote id column, even though the
     * parameter is named pedido_id.
     */
    public static void updateStatusPay(Context context, int pedido_id, String estado) {
        ContentValues values = new ContentValues();
        values.put("estado_pago", estado);

        update(context, "pedido", values, "id = ? ", new String[]{String.valueOf(pedido_id)});
    }

    /**
     * The JSON keys become columns through toContentValues. tipo is put afterwards, so a tipo key
     * inside data is overridden with DOMICILIO.
     */
    public static void updateDataDomicilio(Context context, int pedido_id, @NonNull JSONObject data) throws JSONException, IllegalAccessException {
        ContentValues values = toContentValues(data);
        values.put("tipo", TipoPedido.DOMICILIO.getName());

        update(context, "pedido", values, "_id = ? ", new String[]{String.valueOf(pedido_id)});
    }

    /**
     * Returns the contact name, address, state and restaurant logo for a local _id, with no filter
     * on state.
     */
    public static Cursor getDataDomicilio(@NonNull Context context, int pedido_id) {
        String query = "SELECT P.nombre_contacto, P.direccion, P.estado, R.url_logo" +
                " FROM pedido P, restaurante R" +
                " WHERE P.restaurante_id = R.id AND P._id = '" + pedido_id + "'";

        return rawQuery(context, query);
    }

    /**
     * Returns null when no row has this local _id.
     */
    @Nullable
    public static String getCedula(@NonNull Context context, int pedido_id) {
        String query = "SELECT cedula_contacto FROM pedido WHERE _id = '" + pedido_id + "'";
        Cursor cursor = rawQuery(context, query);

        String cedula = null;
        if (cursor.moveToFirst()) {
            cedula = cursor.getString(0);
        }
        cursor.close();

        return cedula;
    }

    /**
     * Copies the server's view of the order onto the local row (pedido_id is the local _id):
     * remote id, channel, estado and discount note. The channel uses pedido as prefix for the
     * interno type, so tipo interno with id 57 gives pedido_57, and tipo domicilio gives
     * domicilio_57. Each dish is then updated separately; a failed dish is only logged, and the
     * order row stays updated.
     */
    public static void update(Context context, int pedido_id, @NonNull ModelPedido pedido) {
        ContentValues _values = new ContentValues();
        _values.put("id", pedido.getId());
        _values.put("channel", (pedido.getTipo().equals("interno")?"pedido" : pedido.getTipo()) + "_" + pedido.getId());
        _values.put("estado", pedido.getEstado());

        _values.put("observacion_descuento", pedido.getObservacionDescuento());
        update(context, "pedido", _values, "_id = ? ", new String[]{String.valueOf(pedido_id)});

        for(ModelPedidoPlato plato : pedido.getPlatos())
            if(!DataPlatoPedido.update(context, pedido_id, plato))
                Log.e(TAG, "update() error al actualizar: pedido_id = [" + pedido_id + "], plato = [" + plato + "]");
    }

    /**
     * Snapshots the ids from DataPlatoPedido.findAllId, which are compared with
     * plato.getPlatoID(). Each incoming dish that inserts successfully removes one matching id,
     * and the ids left over are removed locally afterwards. For example, local [3, 5] against
     * incoming 3 and 8 keeps 3, inserts 8, and removes 5. A missing dish is only queued for
     * download, so the plato_pedido insert runs before that dish arrives.
     */
    public static void pullOrder(@NonNull Context context, @NonNull ModelPedido pedido) {

        List<Integer> _ids = DataPlatoPedido.findAllId(context, pedido.getIdLocal());

        for(ModelPedidoPlato plato : pedido.getPlatos()){

            // Primero asegurando que el plato exista en local
            if(!DataPlato.isContainId(context, plato.getPlatoID()))
                pullPlatoById(context, plato.getPlatoID());

            // Ahora si insertamos el plato_pedido en local
            if(DataPlatoPedido.insert(context, pedido.getIdLocal(), plato)){
                // Si la sync de plato_pedido fue satisfactoria, quitamos el ID del array de control de integridad
                for(Integer id : _ids)
                    if(id == plato.getPlatoID()) {
                        // id is an Integer, so this calls List.remove(Object) and removes the
                        // value, not the element at that index. The break ends the for-each right
                        // after changing the list, so it doesn't keep iterating over a list that
                        // was just modified, and only one copy is removed per incoming dish.
                        _ids.remove(id);
                        break;
                    }
            }
        }

        if(!_ids.isEmpty())
            for(Integer id : _ids)
                DataPlatoPedido.remove(context, pedido.getIdLocal(), id);

    }

    /**
     * Queues an asynchronous Volley request and returns at once. On success the dish is stored in
     * the local dish table; on error it is only logged, so the dish stays missing until a later
     * pull.
     */
    private static void pullPlatoById(@NonNull final Context context,  int plato_id){
        Responser<ModelPlato> responser = new Responser<ModelPlato>() {
            @Override
            public void onSuccess(@NonNull ModelPlato response) {
                DataPlato.insert(context, response);
            }

            @Override
            public void onError(int code, String message, String error) {
                Log.e(TAG, "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + error + "]");
            }
        };

        GsonRequest<ModelPlato> gsonRequest = new GsonRequest<>(
                API.getPlato(plato_id),
                ModelPlato.class,
                responser, context
        );
        VolleyUtils.getInstance().addToRequestQueue(gsonRequest);
    }

    /**
     * Maps a remote id to the local _id. It returns -1 when no row has that remote id and -2 when
     * the stored value reads as 0.
     */
    public static int getIdByRemote(@NonNull Context context, int id_remoto) {
        String query = "SELECT _id FROM pedido WHERE id = " + id_remoto;
        Cursor cursor = rawQuery(context, query);
        int id = -1;
        try {
            if(cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        // getInt devuelve 0 (cero) cuando el valor en sqlite es NULL
        if(id == 0)
            id = -2;
        return id;
    }

    /**
     * The modo key is optional. When it is absent, the order is created with tipo UNKNOWN; when it
     * is present but unrecognised, creation stops with an error. restaurante_id is required and
     * must be non-null.
     */
    public static void createOrder(@NonNull Context context, @NonNull Bundle bundle, @NonNull PedidoListener listener) {

        TipoPedido tipoPedido = TipoPedido.UNKNOWN;
        if(bundle.containsKey("modo")) {
            tipoPedido = TipoPedido.fromString(bundle.getString("modo"));
            if(tipoPedido.equals(TipoPedido.UNKNOWN)) {
                listener.onError("Tipo de pedido " + bundle.getString("modo") + " no soportado");
                return;
            }
        }

        if(bundle.containsKey("restaurante_id")) {
            String _restaurante_id = bundle.getString("restaurante_id");
            if(_restaurante_id == null) {
                listener.onError("restaurante_id is NULL");
            } else {
                int _plaza_id = getPlazaID(context, _restaurante_id);
                // getPlazaID returns -1 only when the restaurant row is missing, so this error
                // means an unknown restaurant.
                if(_plaza_id == -1)
                    listener.onError("plaza_id is NULL");
                else
                if(sePuedePedir(context, _restaurante_id , listener))
                    validarDatosDelPedidos(context, _restaurante_id, _plaza_id, tipoPedido, bundle, listener);
                else
                    Log.e(TAG, "createOrder() Nose puede prosegir con la creacion del pedido");
            }
        } else {
            listener.onError("restaurante_id no encontrado en el Bundle");
        }

    }

    /*
    * Un usuario solo puede tener un pedido activo en el restaurante
    * */
    private static boolean sePuedePedir(@NonNull Context context, String restaurante_id, @NonNull PedidoListener listener){
        // Counts this restaurant's orders in ENVIADO or CONFIRMADO. Any such order blocks a new
        // one. Because the filter is on RE.id, rows without a matching restaurant drop out, even
        // though the join is a LEFT JOIN.
        String query =
                "SELECT COUNT(*)" +
                        " FROM pedido PE" +
                        " LEFT JOIN restaurante RE ON PE.restaurante_id = RE.id" +
                        " WHERE PE.estado IN ( '" + EstadoPedido.ENVIADO + "', '" + EstadoPedido.CONFIRMADO + "' )" +
                        " AND RE.id = " + DatabaseUtils.sqlEscapeString(String.valueOf(restaurante_id)) + ";";

        Cursor cursor = rawQuery(context, query);
        try {
            if(cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if(count > 0){ // Error
                    listener.onError("Debe finalizar el pedido actual para crear otro");
                } else
                    return true;
            } else
                listener.onError("Debe finalizar el pedido actual para crear otro");
        } finally {
            cursor.close();
        }
        return false;
    }

    private static void validarDatosDelPedidos(@NonNull Context context, String restaurante_id, int plaza_id, @NonNull TipoPedido tipo, @NonNull Bundle bundle, @NonNull PedidoListener listener){

        // Counts, in one row, the active orders that share this plaza and tipo (si) and all active
        // orders. COUNT always yields a row, so the else branch with error 1 handles only a cursor
        // that fails to move.
        String query =
                "SELECT " +
                        "( SELECT COUNT(*) FROM pedido WHERE " +
                        "estado IN (" + EstadoPedido.Activo() + ") AND " +
                        "centro_comercial_id = '" + plaza_id + "' AND " +
                        "tipo =  '" + tipo + "') AS si, " +
                        "COUNT(*) AS no FROM pedido WHERE estado IN (" + EstadoPedido.Activo() + ");";

        Cursor cursor = rawQuery(context, query);
        try {
            if(cursor.moveToFirst()){
                // NO is the number of active orders outside that plaza-and-tipo group. For
                // example, 3 active orders with 2 matching give SI 2 and NO 1, which is rejected
                // through errorOtroPedidoActivo. 0 and 0 go straight to crear. SI above 0 with NO
                // at 0 first tries to reuse a matching order.
                int SI = cursor.getInt(0);
                int NO = cursor.getInt(1) - SI;
                if(SI == 0 && NO == 0){        // Todo ok puedo crear pedido
                    crear(context, restaurante_id, plaza_id, tipo, bundle, listener);
                } else if(SI > 0 && NO == 0){ // Debe estar en el mismo centro comercial, o verificación para actualizar los datos
                    boolean isPedido = getPedidoId(context, restaurante_id, plaza_id, listener);

                    // When an order already exists, getPedidoId has already passed it to the
                    // listener, in a plaza or not.
                    if(!isPedido) // Antiguo o diferente centro comercial, o sede sin centro comercial
                        crear(context, restaurante_id, plaza_id, tipo, bundle, listener);
                } else if(NO > 0){         // Otro pedido activo en otro Centro Comercial
                    listener.onError(errorOtroPedidoActivo(context));
                } else                    // Error
                    listener.onError("No se pudo crear el pedido, contacta al desarrollador - 3");
            } else {
                listener.onError("No se pudo crear el pedido, contacta al desarrollador - 1");
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * Builds a message from the first active order: its tipo and the plaza name, or the restaurant
     * name when there is no matching plaza row. When nothing is active, it returns a fixed
     * fallback text.
     */
    @Nullable
    private static String errorOtroPedidoActivo(@NonNull Context context) {
        String _query =
                "SELECT DISTINCT (" +
                "'Tienes un \"pedido '|| PE.tipo ||'\" activo en \"'|| IFNULL(PL.nombre, RE.nombre)||'\"')" +
                " AS nombre" +
                " FROM pedido PE" +
                " LEFT JOIN restaurante RE ON PE.restaurante_id = RE.id" +
                " LEFT JOIN plaza PL ON PE.centro_comercial_id = PL.id" +
                " WHERE PE.estado IN ( " + EstadoPedido.Activo() + " );";
        Cursor _cursor = rawQuery(context, _query);
        String error;
        try {
            if(_cursor.moveToFirst())
                error = _cursor.getString(0);
            else
                error = "Ocurrio un error inesperado! - 1";
        } finally {
            _cursor.close();
        }
        return  error;
    }

    /**
     * Builds the INSERT column and value lists together and in the same order, so every appended
     * column needs its value appended at the same point. restaurante_id and all text from the
     * session or Bundle are escaped, and plaza_id and tipo are quoted as they are. If a session or
     * Bundle value is null, String.valueOf turns it into the text null before escaping. Types with
     * no branch, such as UNKNOWN, insert only the three base columns and leave the rest at the
     * schema defaults.
     */
    private static void crear(@NonNull Context context, String restaurante_id, int plaza_id, @NonNull TipoPedido tipo, @NonNull Bundle bundle, @NonNull PedidoListener listener){
        SessionManager session = SessionManager.getInstance(context);
        String columns = "restaurante_id, centro_comercial_id, tipo";
        String values = DatabaseUtils.sqlEscapeString(String.valueOf(restaurante_id)) + ", '" + plaza_id + "', '" + tipo + "'";

        if(tipo.equals(TipoPedido.INTERNO)){

            String _name = session.getString("name");
            columns += ", nombre_contacto";
            values +=  ", " + DatabaseUtils.sqlEscapeString(String.valueOf(_name));

            // Copies the restaurant's modo_pedido onto the new INTERNO order. If the restaurant
            // row is missing, the column keeps its NORMAL default.
            Cursor cursor = DataRestaurante.findById(context, restaurante_id, new String[]{"modo_pedido"});
            if(cursor.moveToFirst()) {
                int modo = cursor.getInt(0);
                columns += ", modo_pedido";
                values +=  ", '" + modo + "'";
            }
            cursor.close();

        } else if(tipo.equals(TipoPedido.DOMICILIO)){
            SessionManager _session = SessionManager.getInstance(context.getApplicationContext());
            String name = _session.getString("name");
            String phone = _session.getString("phone");

            columns += ", nombre_contacto, telefono";
            values += ", " + DatabaseUtils.sqlEscapeString(String.valueOf(name)) + ", " + DatabaseUtils.sqlEscapeString(String.valueOf(phone));

            // Address, reference and neighbourhood are each optional Bundle keys; any that are
            // absent stay as empty strings from the schema defaults.
            if(bundle.containsKey("address")) {
                columns += ", direccion";
                values += ", " + DatabaseUtils.sqlEscapeString(String.valueOf(bundle.getString("address")));
            }

            if(bundle.containsKey("reference")) {
                columns += ", referencia";
                values += ", " + DatabaseUtils.sqlEscapeString(String.valueOf(bundle.getString("reference")));
            }


            if(bundle.containsKey("barrio")) {
                columns += ", barrio";
                values += ", " + DatabaseUtils.sqlEscapeString(String.valueOf(bundle.getString("barrio")));
            }

        } else if(tipo.equals(TipoPedido.HOTEL)){
            String nombre = session.getString("hotel_nombre");
            columns += ", nombre_contacto";
            values +=  ", " + DatabaseUtils.sqlEscapeString(String.valueOf(nombre));

            String cedula = session.getString("hotel_cedula");
            columns += ", cedula_contacto";
            values +=  ", " + DatabaseUtils.sqlEscapeString(String.valueOf(cedula));

            // codigo_hotel is declared INTEGER but is inserted as an escaped string literal;
            // SQLite's column affinity decides how it is stored.
            String codigo = session.getString("hotel_codigo");
            columns += ", codigo_hotel";
            values += ", " + DatabaseUtils.sqlEscapeString(String.valueOf(codigo));
        }

        String query = "INSERT INTO pedido(" + columns + ") VALUES (" + values + ");";

        execSQL(context, query);
        // Reading back through getPedidoId is how the new row's _id and type reach
        // listener.onSuccess. The new row is active (LOCAL) and belongs to this restaurant, so it
        // is found through one of the restaurant-matching branches.
        getPedidoId(context, restaurante_id, plaza_id, listener);
    }

    /*
    * Return [true: id existe], [false: debe crearse]
    * */
    private static boolean getPedidoId(@NonNull Context context, String restaurante_id, int plaza_id, @NonNull PedidoListener listener) {
        // Lists every active order with its restaurant, its plaza and its dish count. IFNULL turns
        // a missing plaza into -1, so a restaurant with plaza_id 0 and no plaza row still matches
        // through the other-plaza branch by restaurant. toClazzList throws JSONException, which
        // the catch below turns into false.
        String query =
                "SELECT IFNULL(PE._id, '-1')  AS id, " +
                        "PE.estado AS estado, " +
                        "PE.tipo AS tipo, " +
                        "RE.id AS restaurante_id, " +
                        "RE.nombre AS restaurante_nombre, " +
                        "IFNULL(PL.id, '-1') AS plaza_id, " +
                        "PL.nombre AS plaza_nombre, " +
                        "IFNULL((SELECT COUNT(*) FROM plato_pedido PP WHERE PE._id = PP.pedido_id), -1) AS pedido_size" +
                        " FROM pedido PE" +
                        " LEFT JOIN restaurante RE ON PE.restaurante_id = RE.id" +
                        " LEFT JOIN plaza PL ON PE.centro_comercial_id = PL.id" +
                        " WHERE PE.estado IN ( " + EstadoPedido.Activo() + " );";
        Cursor cursor = rawQuery(context, query);
        try {
            List<X_Pedidos_Activos> list = new ArrayList<>();
            X_Pedidos_Activos[] array = toClazzList(cursor, X_Pedidos_Activos[].class);
            Collections.addAll(list, array);

            if(list.isEmpty()) return false;

            // Rows are handled in query order. Empty LOCAL orders of other restaurants are
            // soft-deleted as the loop passes them. The first order of this restaurant, in any
            // plaza, is reported through onSuccess and ends the loop. For example, with plaza 4
            // and restaurant R1, an empty LOCAL order of R2 is marked ELIMINADO, and a later
            // ENVIADO order of R1 is returned.
            for(X_Pedidos_Activos pedido : list){
                // Pedidos locales vacíos de otro restaurante se descartan
                if(pedido.getEstadoPedido().equals(EstadoPedido.LOCAL) && pedido.getPedidoSize() <= 0 && !pedido.getRestauranteId().equals(restaurante_id)) {
                    deleteById(context, pedido.getId());
                } else if(pedido.getPlazaId() == plaza_id) {
                    if (pedido.getRestauranteId().equals(restaurante_id)) { // Existe un pedido activo
                        listener.onSuccess(pedido.getId(), pedido.getTipoPedido());
                        return true;
                    } else if(pedido.getEstadoPedido().equals(EstadoPedido.LOCAL) && pedido.getPedidoSize() <= 0){
                        deleteById(context, pedido.getId());
                    }
                } else { // Existe pero en otra plaza
                    if (pedido.getRestauranteId().equals(restaurante_id)) { // Existe un pedido activo
                        listener.onSuccess(pedido.getId(), pedido.getTipoPedido());
                        return true;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Deletion is soft: the row stays and only estado becomes ELIMINADO, so the order drops out of
     * every query that filters on active states.
     */
    private static void deleteById(Context context, int _id) {
        ContentValues values = new ContentValues();
        values.put("estado", EstadoPedido.ELIMINADO.getName());

        update(context, "pedido", values, "_id = ? ", new String[]{String.valueOf(_id)});
    }

    @Nullable
    public static Integer getCurrentId(@NonNull Context context){
        String query = "SELECT _id FROM pedido WHERE estado = '" + EstadoPedido.LOCAL.getName() + "'";
        Cursor cursor = rawQuery(context, query);
        Integer _id = null;
        try {
           if (cursor.moveToFirst())
                _id = cursor.getInt(0);
        } finally {
            cursor.close();
        }
        return _id;
    }

    /**
     * Returns the remote id for a local _id, or 0 when the row is missing.
     */
    public static int getCurrentIdRemoto(@NonNull Context context, int pedido_id) {
        String query = "SELECT id FROM pedido WHERE _id = '" + pedido_id + "' ";
        Cursor _cursor = rawQuery(context, query);
        int aux = 0;
        if (_cursor.moveToFirst())
            aux = _cursor.getInt(0);
        _cursor.close();
        return aux;
    }

    /**
     * -1 means there is no restaurant row with this id, which createOrder reports as a missing
     * plaza.
     */
    private static int getPlazaID(@NonNull Context context, @NonNull String restaurante_id){
        String query = "SELECT centro_comercial_id FROM restaurante WHERE id = " + DatabaseUtils.sqlEscapeString(String.valueOf(restaurante_id));
        Cursor cursor_plaza = rawQuery(context, query);

        int plaza_id = -1;
        if(cursor_plaza.moveToFirst())
            plaza_id = cursor_plaza.getInt(0);
        cursor_plaza.close();

        return plaza_id;
    }



    /**
     * Each branch closes the cursor before converting the string. A missing row maps to
     * TipoPedido.UNKNOWN.
     */
    public static TipoPedido getTipoById(@NonNull Context context, int pedido_id) {
        String query = "SELECT tipo FROM pedido WHERE _id = '" + pedido_id + "'";
        Cursor _cursor = rawQuery(context, query);
        TipoPedido pedido;
        if (_cursor.moveToFirst()) {
            String string = _cursor.getString(0);
            _cursor.close();
            pedido =  TipoPedido.fromString(string);
        } else {
            _cursor.close();
            pedido = TipoPedido.UNKNOWN;
        }
        return pedido;
    }

    /**
     * A missing row maps to ModoPedido.NORMAL, the same value as the column default.
     */
    public static ModoPedido getModoById(@NonNull Context context, int pedido_id) {
        String query = "SELECT modo_pedido FROM pedido WHERE _id = '" + pedido_id + "'";
        Cursor _cursor = rawQuery(context, query);
        ModoPedido pedido;
        if (_cursor.moveToFirst()) {
            int modo = _cursor.getInt(0);
            _cursor.close();
            pedido =  ModoPedido.fromCode(modo);
        } else {
            _cursor.close();
            pedido = ModoPedido.NORMAL;
        }
        return pedido;
    }

    public static void setTipoById(Context context, int pedido_id, @NonNull TipoPedido tipo) {
        ContentValues _values = new ContentValues();
        _values.put("tipo", tipo.getName());
        update(context, "pedido", _values, "_id = ? ", new String[]{String.valueOf(pedido_id)});
    }

    /**
     * A missing row maps to EstadoPedido.UNKNOWN.
     */
    public static EstadoPedido getEstadoById(@NonNull Context context, int pedido_id) {
        String query = "SELECT estado FROM pedido WHERE _id = '" + pedido_id + "'";
        Cursor _cursor = rawQuery(context, query);
        EstadoPedido pedido;
        if (_cursor.moveToFirst()) {
            String string = _cursor.getString(0);
            _cursor.close();
            pedido =  EstadoPedido.fromString(string);
        } else {
            _cursor.close();
            pedido = EstadoPedido.UNKNOWN;
        }
        return pedido;
    }

    public static void setEstadoById(Context context, int pedido_id, @NonNull EstadoPedido estado) {
        ContentValues _values = new ContentValues();
        _values.put("estado", estado.getName());
        update(context, "pedido", _values, "_id = ? ", new String[]{String.valueOf(pedido_id)});
    }

    /**
     * The remote-id twin of setEstadoById, for callers that only know the server's id.
     */
    public static void setEstadoByIdRemoto(Context context, int pedido_id_remoto, @NonNull EstadoPedido estado) {
        ContentValues _values = new ContentValues();
        _values.put("estado", estado.getName());
        update(context, "pedido", _values, "id = ? ", new String[]{String.valueOf(pedido_id_remoto)});
    }

    /**
     * Sums the stored dish totals. With no dishes, SUM is NULL and the value read here is 0.
     */
    public static int getSubTotal(@NonNull Context context, int pedido_id) {
        String query = "SELECT SUM(total) FROM plato_pedido WHERE pedido_id = '" + pedido_id + "'";
        Cursor cursor = rawQuery(context, query);

        int subtotal = 0;
        if (cursor.moveToFirst())
            subtotal = cursor.getInt(0);

        cursor.close();

        return subtotal;
    }

    /**
     * Each dish contributes total times its percentage over one hundred. getInt drops the fraction
     * of the summed real, and the result is negated so callers can add it to the subtotal. For
     * example, 10000 at 15% plus 5000 at 0% gives -1500, and 333 at 10% gives -33.
     */
    public static int getDescuentos(@NonNull Context context, int pedido_id) {
        String query = "SELECT SUM( total * (porcentaje_descuento * 0.01) ) FROM plato_pedido" +
                " WHERE pedido_id = '" + pedido_id + "'";
        Cursor cursor = rawQuery(context, query);

        int descuento = 0;
        if (cursor.moveToFirst())
            descuento = cursor.getInt(0);

        cursor.close();

        return descuento * -1;
    }

    /**
     * Counts sent or confirmed orders of the given tipo. It returns -1 only when the cursor yields
     * no row.
     */
    public static int getPedidoSizeByType(@NonNull Context context, String tipo) {
        String query = "SELECT COUNT(*) FROM pedido" +
                " WHERE estado IN  ( '" + EstadoPedido.ENVIADO + "', '" + EstadoPedido.CONFIRMADO + "' )" +
                " AND tipo = " + DatabaseUtils.sqlEscapeString(String.valueOf(tipo));

        Cursor cursor = rawQuery(context, query);
        int count = -1;
        if (cursor.moveToFirst())
            count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Reads every delivery column as a string, cuanto_paga included. When no row has this _id, it
     * returns an empty object rather than null.
     */
    @NonNull
    public static JSONObject getDatosEnvioDomicilio(@NonNull Context context, int pedido_id) throws JSONException {
        JSONObject _data = new JSONObject();

        String query = "SELECT restaurante_id, nombre_contacto, cedula_contacto, telefono, direccion, referencia, barrio, cuanto_paga, observacion" +
                " FROM pedido" +
                " WHERE _id = '" + pedido_id + "'";
        Cursor cursor_domicilio = rawQuery(context, query);
        if(cursor_domicilio.moveToFirst()){
            _data.put("restaurante_id", cursor_domicilio.getString(0));
            _data.put("nombre_contacto", cursor_domicilio.getString(1));
            _data.put("cedula_contacto", cursor_domicilio.getString(2));
            _data.put("telefono", cursor_domicilio.getString(3));
            _data.put("direccion", cursor_domicilio.getString(4));
            _data.put("referencia", cursor_domicilio.getString(5));
            _data.put("barrio", cursor_domicilio.getString(6));
            _data.put("cuanto_paga", cursor_domicilio.getString(7));
            _data.put("observacion", cursor_domicilio.getString(8));
            cursor_domicilio.close();
        }
        cursor_domicilio.close();

        return _data;
    }

    /**
     * Always writes tipo and metodo_pago, then the fields for that type. INTERNO adds
     * restaurante_id, plus mesa only in NORMAL mode. DOMICILIO adds every contact and address
     * column. HOTEL adds codigo_hotel, restaurante_id and ubicacion. Other types add nothing more.
     * The productos array is added for every type, and is still added when the order row is
     * missing.
     */
    public static String getData(@NonNull Context context, int pedido_id) throws JSONException {
        JSONObject data = new JSONObject();

        // Obtenemos el tipo pedido ( domicilio, interno, etc)
        String tipo = "SELECT tipo, metodo_pago, codigo_hotel FROM pedido" +
                " WHERE _id = '" + pedido_id + "'";
        Cursor cursor_tipo = rawQuery(context, tipo);
        if(cursor_tipo.moveToFirst()){
            TipoPedido _tipo = TipoPedido.fromString(cursor_tipo.getString(0));
            data.put("tipo", _tipo.getName());
            data.put("metodo_pago", cursor_tipo.getInt(1));

            switch (_tipo) {
                case INTERNO:
                    // * Columna 0 === restaurante_id;
                    // * Columna 1 === mesa;
                    // * Columna 2 === modo_pedido;
                    String pedido = "SELECT restaurante_id, mesa, modo_pedido" +
                            " FROM pedido" +
                            " WHERE _id = '" + pedido_id + "'";
                    Cursor cursor_pedido = rawQuery(context, pedido);
                    if(cursor_pedido.moveToFirst()){
                        data.put("restaurante_id", cursor_pedido.getString(0));

                        int modo = cursor_pedido.getInt(2);
                        ModoPedido modoPedido = ModoPedido.fromCode(modo);
                        if(modoPedido.equals(ModoPedido.NORMAL))
                            data.put("mesa", cursor_pedido.getInt(1));

                        cursor_pedido.close();
                    }
                    cursor_pedido.close();
                    break;
                case DOMICILIO:
                    String domicilio = "SELECT restaurante_id, nombre_contacto, cedula_contacto, telefono, direccion, referencia, barrio, cuanto_paga, observacion" +
                            " FROM pedido" +
                            " WHERE _id = '" + pedido_id + "'";
                    Cursor cursor_domicilio = rawQuery(context, domicilio);
                    if(cursor_domicilio.moveToFirst()){
                        data.put("restaurante_id", cursor_domicilio.getString(0));
                        data.put("nombre_contacto", cursor_domicilio.getString(1));
                        data.put("cedula_contacto", cursor_domicilio.getString(2));
                        data.put("telefono", cursor_domicilio.getString(3));
                        data.put("direccion", cursor_domicilio.getString(4));
                        data.put("referencia", cursor_domicilio.getString(5));
                        data.put("barrio", cursor_domicilio.getString(6));
                        data.put("cuanto_paga", cursor_domicilio.getString(7));
                        data.put("observacion", cursor_domicilio.getString(8));
                        cursor_domicilio.close();
                    }
                    cursor_domicilio.close();
                    break;
                case HOTEL:
                    // codigo_hotel comes from cursor_tipo's third column, so this read must happen
                    // before cursor_tipo is closed after the switch.
                    data.put("codigo_hotel", cursor_tipo.getInt(2));

                    String _pedido = "SELECT restaurante_id, ubicacion" +
                            " FROM pedido" +
                            " WHERE _id = '" + pedido_id + "'";
                    Cursor _cursor_pedido = rawQuery(context, _pedido);
                    if(_cursor_pedido.moveToFirst()) {
                        data.put("restaurante_id", _cursor_pedido.getString(0));
                        data.put("ubicacion", _cursor_pedido.getString(1));
                        _cursor_pedido.close();
                    }
                    _cursor_pedido.close();
                    break;
                default:
                    break;
            }
        }
        cursor_tipo.close();

        // Each plato_pedido row becomes one product with its dish id, quantity, note and extras;
        // the adicionales column holds JSON array text.
        String platos = "SELECT plato_id, cantidad, observacion, adicionales" +
                " FROM plato_pedido" +
                " WHERE pedido_id = '" + pedido_id +"'";
        Cursor cursor_platos = rawQuery(context, platos);
        JSONArray _platos = new JSONArray();
        try {
            // The catch sits outside the loop, so malformed adicionales JSON ends the loop and the
            // exception is passed on to the caller, so no partial order is built.
            while (cursor_platos.moveToNext()) {
                JSONObject _plato = new JSONObject();
                _plato.put("id", cursor_platos.getInt(0));
                _plato.put("cantidad", cursor_platos.getInt(1));
                _plato.put("observacion", cursor_platos.getString(2));

                String _adicionales = cursor_platos.getString(3);
                JSONArray adicionales = new JSONArray(_adicionales);
                adicionales = getAdicionales(adicionales);
                _plato.put("adicionales", adicionales);
                _platos.put(_plato);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } finally {
            cursor_platos.close();
        }

        data.put("productos", _platos);
        return data.toString();
    }

    /*
    * Convierte los adicionales guardados al formato de envío:
    * los de tipo "SIMPLE" llevan la opción elegida en "opcion",
    * los demás llevan los ids elegidos en "opciones".
    * */
    @NonNull
    private static JSONArray getAdicionales(@NonNull JSONArray adicionales) throws JSONException {
        // Each stored extra must have id, tipo and an opciones array of objects with an id, or
        // getInt and getJSONArray throw. A SIMPLE extra keeps only its first option and throws if
        // opciones is empty, so {id 7, SIMPLE, opciones [{id 21}]} becomes {id 7, tipo SIMPLE,
        // opcion 21, opciones []}. Any other type, for example with options 1 and 2, gives opcion
        // 0 and opciones [1, 2].
        JSONArray _adicionales = new JSONArray();
        for(int i =0; i < adicionales.length(); i++) {
            JSONObject adicional = adicionales.getJSONObject(i);
            JSONObject _adicional = new JSONObject();

            String tipo = adicional.getString("tipo");
            _adicional.put("id", adicional.getInt("id"));
            _adicional.put("tipo", tipo);

            JSONArray opciones = adicional.getJSONArray("opciones");
            if(tipo.equals("SIMPLE")) {
                _adicional.put("opcion", opciones.getJSONObject(0).getInt("id"));
                _adicional.put("opciones", new JSONArray());
            } else {
                _adicional.put("opcion", 0);
                JSONArray _opciones = new JSONArray();
                for(int j = 0; j < opciones.length(); j++)
                    _opciones.put(opciones.getJSONObject(j).getInt("id"));
                _adicional.put("opciones", _opciones);
            }
            _adicionales.put(_adicional);
        }

        return _adicionales;
    }

}
