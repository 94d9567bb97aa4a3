/*
 * Keeps one current order behind a process-wide singleton that holds a static Context and a
 * nullable local order id. The getInstance overloads reset or reload that id. Most accessors read
 * or write the local database through DataPedido and DataPlatoPedido, keyed by that id, and throw
 * NullPointerException when no id is set. sendOrder and cancelOrder post to the server through
 * Volley, then update the local row, show toasts or broadcast, and navigate. The inner
 * EventNotification turns push events into local state changes or a detail fetch.
 * getInstance(Context) must run before any other overload.
 */
package com.zalmevik.consabor.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.data.DataPedido;
import com.zalmevik.consabor.database.data.DataPlatoPedido;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelPedido;
import com.zalmevik.consabor.database.model.ModelPedidoPlato;
import com.zalmevik.consabor.database.model.ModelPlato;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.notification.Event;
import com.zalmevik.consabor.notification.Type;
import com.zalmevik.consabor.payu.MetodoPago;
import com.zalmevik.consabor.payu.ModelPay;
import com.zalmevik.consabor.payu.Payu;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.activity.domicilio.DatosEnvioActivity;
import com.zalmevik.consabor.ui.activity.domicilio.DomicilioProgressActivity;
import com.zalmevik.consabor.ui.activity.hotel.HotelActivity;
import com.zalmevik.consabor.ui.activity.hotel.HotelProgressActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidoInternoActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidosActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.interfaces.PedidoListener;
import com.zalmevik.consabor.utils.interfaces.Responser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PedidoHelper {
    private static final String TAG = PedidoHelper.class.getName();

    /**
     * Shared by every instance and callback, including the network callbacks that run after an
     * activity has gone.
     */
    private static Context mContext;
    private static PedidoHelper Instance = null;

    /**
     * Local row id of the order being worked on; null means no order is selected.
     */
    private Integer pedidoId = null;

    /**
     * Besides storing the Context, construction walks the active orders and replays
     * PEDIDO_ACTUALIZADO for each one. Column 1 is taken as the remote id, and only positive
     * values trigger a server pull.
     */
    private PedidoHelper(final Context mContext) {
        PedidoHelper.mContext = mContext;
        setPedidoId(null);

        // Enviar las notificaciones de los pedidos activos
        Cursor cursor = DataPedido.findAllActive(mContext, true, false);
        while (cursor.moveToNext()) {
            int remoteId = cursor.getInt(1);

            if (remoteId > 0) {
                new EventNotification(remoteId, Event.PEDIDO_ACTUALIZADO);
            }
        }
        cursor.close();
    }

    /**
     * Only the first call creates the instance; later calls keep the original Context and the
     * current id.
     */
    public static void getInstance(Context mContext) {
        if (PedidoHelper.Instance == null)
            PedidoHelper.Instance = new PedidoHelper(mContext);
    }

    @Deprecated
    public synchronized static PedidoHelper getInstance() {
        return getInstance(false);
    }

    /**
     * With refresh true, the id is reloaded from DataPedido.getCurrentId; with false, whatever id
     * was last set stays. Throws if getInstance(Context) has not run yet.
     */
    public synchronized static PedidoHelper getInstance(boolean refresh) {
        if (PedidoHelper.Instance == null)
            throw new NullPointerException("PedidoHelper no esta inicializado!");

        if (refresh) {
            PedidoHelper.Instance.setPedidoId(DataPedido.getCurrentId(mContext));
        }

        return PedidoHelper.Instance;
    }

    /**
     * Rewrites the id on the single shared instance, so every holder of the helper now sees
     * pedidoId. Null is accepted and makes isPedidoNull true.
     */
    public synchronized static PedidoHelper getInstance(Integer pedidoId) {
        PedidoHelper instance = PedidoHelper.getInstance(false);

        instance.setPedidoId(pedidoId);

        return instance;
    }

    /**
     * Selects the order whose id DataPedido.getIdByType returns for tipo, possibly null.
     */
    public synchronized static PedidoHelper getInstance(@NonNull final TipoPedido tipo) {
        Integer pedidoId = DataPedido.getIdByType(PedidoHelper.mContext, tipo);
        return PedidoHelper.getInstance(pedidoId);
    }

    /**
     * Returns Payu's response text for the remote order, or an empty string when Payu returns
     * nothing or reports "Unknown". Throws through getPedidoIdRemoto when no order is selected.
     */
    public String statePay() {
        ModelPay modelPay;
        Payu payUService = Payu.getInstance();
        modelPay = payUService.statePay(getPedidoIdRemoto());

        String message = "";
        if (modelPay != null && !modelPay.getResponse().equals("Unknown")) {
            message += modelPay.getResponse();
        }

        return message;
    }

    /**
     * Keyed by getIdRemoto, which reads the row's id column, not by getPedidoIdRemoto.
     */
    public boolean isPaid() {
        return DataPedido.isPaid(mContext, getIdRemoto());
    }

    @NonNull
    public MetodoPago getMetodoPago() {
        return DataPedido.getMetodoPago(mContext, getIdRemoto());
    }

    /**
     * Setea el ID del registro que esta en base de datos
     *
     * @param pedidoId ID del registro
     */
    private void setPedidoId(Integer pedidoId) {
        Log.w(TAG, "setPedidoId() called with: pedidoId = [" + pedidoId + "]");
        this.pedidoId = pedidoId;
    }

    /**
     * Obtener el ID local del pedido, para trabajar localmente
     *
     * @return Devuelve el ID del pedido
     */
    public Integer getPedidoId() {
        // Nearly every accessor goes through here, so calling them with no order selected throws.
        if (isPedidoNull()) throw new NullPointerException();
        return pedidoId;
    }

    public boolean isPedidoNull() {
        return pedidoId == null;
    }

    /**
     * Obtiene el ID remoto del pedido
     */
    public int getPedidoIdRemoto() {
        // Resolves the remote id through DataPedido.getCurrentIdRemoto, a different path from the
        // private getIdRemoto.
        return DataPedido.getCurrentIdRemoto(mContext, getPedidoId());
    }

    public int getPedidoSizeByType(String type) {
        return DataPedido.getPedidoSizeByType(mContext, type);
    }

    public EstadoPedido getEstado() {
        return DataPedido.getEstadoById(mContext, getPedidoId());
    }

    public void setEstado(@NonNull EstadoPedido estado) {
        DataPedido.setEstadoById(mContext, getPedidoId(), estado);
    }

    /**
     * One of only two accessors that tolerate a null id: it returns UNKNOWN instead of throwing.
     */
    public TipoPedido getTipo() {
        // Verificar el tipo del pedido
        return isPedidoNull() ? TipoPedido.UNKNOWN : DataPedido.getTipoById(mContext, getPedidoId());
    }

    public ModoPedido getModo() {
        // Like getTipo, a null id gives NORMAL instead of an exception.
        return isPedidoNull() ? ModoPedido.NORMAL : DataPedido.getModoById(mContext, getPedidoId());
    }

    public void setTipo(@NonNull TipoPedido tipo) {
        DataPedido.setTipoById(mContext, getPedidoId(), tipo);
    }

    /**
     * Wraps the caller's listener so the new local id becomes current before the caller is told of
     * success. On error, the current id is left as it was.
     */
    public void createOrder(@NonNull Bundle bundle, @NonNull PedidoListener listener) {
        Log.d(TAG, "createOrder() called with: bundle = [" + bundle + "], listener = [" + listener + "]");
        DataPedido.createOrder(mContext, bundle, new PedidoListener() {
            @Override
            public void onSuccess(int id, TipoPedido tipo) {
                Log.e(TAG, "*;*;*;*;*; onSuccess() called with: id = [" + id + "], tipo = [" + tipo + "]");
                setPedidoId(id);
                listener.onSuccess(id, tipo);
            }

            @Override
            public void onError(String msg) {
                Log.e(TAG, "*;*;*;*;*; onError() called with: msg = [" + msg + "]");
                listener.onError(msg);
            }
        });
    }

    public void addPlato(@NonNull ModelPlato plato) {
        // The line is built for the current id, and the same id is passed again to the insert.
        ModelPedidoPlato pedidoPlato = plato.toPlatoPedido(getPedidoId());
        DataPlatoPedido.insert(mContext, getPedidoId(), pedidoPlato);
    }

    public int getPlatosSize() {
        return DataPlatoPedido.getPlatosSize(mContext, getPedidoId());
    }

    public void removePlato(int platoId) {
        DataPlatoPedido.remove(mContext, getPedidoId(), platoId);
    }

    @NonNull
    public List<PlatosHelper> getAllPlatos() throws JSONException {
        return DataPlatoPedido.findAllByPedido(mContext, getPedidoId());
    }

    public void setMesa(int mesa) {
        DataPedido.updateMesa(mContext, getPedidoId(), mesa);
    }

    public int getMesa() {
        final Cursor cursor = DataPedido.findById(mContext, getPedidoId(), new String[]{"mesa"});
        // -1 signals that no row exists for the current id; getLugar, getDireccion and
        // getNombreContacto use "", "N/A" and "" the same way. Each closes its cursor before
        // returning.
        final int mesa = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return mesa;
    }

    public void setLugar(String ubicacion) {
        DataPedido.updateUbicacion(mContext, getPedidoId(), ubicacion);
    }

    @NonNull
    public String getLugar() {
        final Cursor cursor = DataPedido.findById(mContext, getPedidoId(), new String[]{"ubicacion"});
        final String ubicacion = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return ubicacion;
    }

    public String getDireccion() {
        final Cursor cursor = DataPedido.findById(mContext, getPedidoId(), new String[]{"direccion"});
        final String direccion = cursor.moveToFirst() ? cursor.getString(0) : "N/A";
        cursor.close();
        return direccion;
    }

    public String getNombreContacto() {
        final Cursor cursor = DataPedido.findById(mContext, getPedidoId(), new String[]{"nombre_contacto"});
        final String nombre = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return nombre;
    }

    @Nullable
    public String getUrlLogo() {
        // Two lookups: the order row gives the restaurant id, then the restaurant row gives
        // url_logo. Returns null when the restaurant row is not found.
        final String restauranteId = getRestauranteID();

        final Cursor cursor = DataRestaurante.findById(mContext, restauranteId, new String[]{"url_logo"});
        final String urlLogo = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return urlLogo;
    }

    @Nullable
    public String getRestauranteID() {
        final Cursor cursor = DataPedido.findById(mContext, getPedidoId(), new String[]{"restaurante_id"});
        String restID = null;
        if (cursor.moveToFirst()) {
            restID = cursor.getString(0);
        }
        cursor.close();
        return restID;
    }

    @Nullable
    public String getRestauranteName() {
        // Only the Context is passed, so the name does not depend on the selected order id.
        return DataPedido.getRestaurantName(mContext);
    }

    @Nullable
    public String getDescripcionPedido() {
        return DataPedido.getDescription(mContext, getIdRemoto());
    }

    @Nullable
    public String getReferenciaPago() {
        return DataPedido.getReferencia(mContext, getIdRemoto());
    }

    /**
     * Reads the server id stored in the local row's id column, or -1 when the row is missing.
     * isPaid, getMetodoPago, getDescripcionPedido, getReferenciaPago and cancelOrder all use it.
     */
    private int getIdRemoto() {
        final Cursor cursor = DataPedido.findById(mContext, getPedidoId(), new String[]{"id"});

        int id = -1;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    public int getSubTotal() {
        return DataPedido.getSubTotal(mContext, getPedidoId());
    }

    public int getDescuento() {
        return DataPedido.getDescuentos(mContext, getPedidoId());
    }

    public int getTotal() {
        // The discount value is added, not subtracted: a subtotal of 20000 with a discount value
        // of -2000 gives 18000, but with 2000 it gives 22000.
        return getSubTotal() + getDescuento();
    }

    public boolean updateCantidad(@NonNull PlatosHelper plato) {
        return DataPlatoPedido.updateCantidad(mContext, getPedidoId(), plato.getId(), plato.getCantidad());
    }

    public int getTotalPlato(@NonNull PlatosHelper plato) {
        return DataPlatoPedido.getTotalPlato(mContext, getPedidoId(), plato.getId());
    }

    public Cursor findAllActive() {
        return DataPedido.findAllActive(mContext, true, true);
    }

    public Cursor findByPedidoId(int pedido_id) {
        return DataPedido.findByPedidoId(mContext, pedido_id);
    }

    public int getTotalPedidoById(int pedido_id) {
        // Same formula as getTotal, but for any local id, without touching the selected order.
        return DataPedido.getSubTotal(mContext, pedido_id) + DataPedido.getDescuentos(mContext, pedido_id);
    }

    public void updateDataDomicilio(@NonNull JSONObject jsonObject) throws JSONException, IllegalAccessException {
        Log.d(TAG, "updateDataDomicilio() called with: data = [" + jsonObject + "]");
        DataPedido.updateDataDomicilio(mContext, getPedidoId(), jsonObject);
    }

    public Cursor getDataDomicilio() {
        return DataPedido.getDataDomicilio(mContext, getPedidoId());
    }

    @Nullable
    public String getCedula() {
        return DataPedido.getCedula(mContext, getPedidoId());
    }

    @NonNull
    public JSONObject getDatosEnvioDomicilio() throws JSONException {
        return DataPedido.getDatosEnvioDomicilio(mContext, getPedidoId());
    }

    /**
     * Shows progress, then posts the current order. The body is built only when Volley asks for it
     * in getBody. On success, the local row is marked ENVIADO and typed by the calling activity's
     * class before the progress dialog closes and the activity finishes. Callbacks read
     * getPedidoId when they run, so the shared id must still point at this order.
     */
    public <T extends ActivityController> void sendOrder(@NonNull final T activity) {
        activity.onProgress.show();

        Responser<ModelPedido> responser = new Responser<ModelPedido>() {
            @Override
            public void onSuccess(@NonNull ModelPedido response) {
                Intent broadcastIntent = new Intent("com.zalmevik.consabor.NewChannel");
                Intent startActivity = null;
                String channel = null;

                // El pedido fue enviado
                response.setEstado(EstadoPedido.ENVIADO.getName());

                // For an activity of any other class, tipo and channel stay unset, so nothing is
                // broadcast and no next screen starts; the row is still updated and the activity
                // still finishes.
                if (activity instanceof PedidoInternoActivity) {

                    startActivity = new Intent(activity, PedidosActivity.class);

                    // Establecer el tipo del pedido
                    response.setTipo(TipoPedido.INTERNO.getName());

                    // The channel uses the server id from the response; a remote id of 57 gives
                    // "pedido_57".
                    channel = String.format(Locale.getDefault(), "pedido_%d", response.getId());
                    broadcastIntent.putExtra("Type", Type.PEDIDO);

                } else if (activity instanceof DatosEnvioActivity) {

                    // Establecer el tipo del pedido
                    response.setTipo(TipoPedido.DOMICILIO.getName());

                    channel = String.format(Locale.getDefault(), "domicilio_%d", response.getId());
                    broadcastIntent.putExtra("Type", Type.DOMICILIO);

                    startActivity = new Intent(activity, DomicilioProgressActivity.class);
                    // Unlike the channel, the progress screen receives the local id.
                    startActivity.putExtra("domicilio_id", (int) getPedidoId());

                } else if (activity instanceof HotelActivity) {
                    startActivity = new Intent(activity, HotelProgressActivity.class);

                    // Establecer el tipo del pedido
                    response.setTipo(TipoPedido.HOTEL.getName());

                    channel = String.format(Locale.getDefault(), "hotel_%d", response.getId());
                    broadcastIntent.putExtra("Type", Type.HOTEL);
                }

                // cambiar el estado del pedido y colocar el id remoto
                DataPedido.update(mContext, getPedidoId(), response);

                activity.onProgress.dismiss();

                if (channel != null) {
                    broadcastIntent.putExtra("Channel", channel);
                    mContext.sendBroadcast(broadcastIntent);
                }

                if (startActivity != null) activity.startActivity(startActivity);
                activity.finish();
            }

            @Override
            public void onError(int code, String msgTitle, String msgError) {
                activity.onCreateDialog(msgTitle);
                activity.onProgress.dismiss();
            }
        };

        // The params map is empty because the JSON body replaces form parameters.
        GsonRequest<ModelPedido> gsonRequest = new GsonRequest<ModelPedido>(Request.Method.POST, API.postPedidosCreate(), ModelPedido.class, responser, activity, new HashMap<String, String>()) {

            @NonNull
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Encoding failures are rethrown as RuntimeException and JSON failures as
                // IllegalArgumentException; neither reaches the Responser.
                try {
                    String data = DataPedido.getData(mContext, getPedidoId());
                    return data.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Error al obtener los datos", e);
                }
            }
        };

        // Turns off caching so a retried post is always sent to the server.
        gsonRequest.setShouldCache(false);
        activity.mRequestQueue.addToRequestQueue(gsonRequest);
    }

    /**
     * Posts the server id from getIdRemoto as the "id" parameter. On success, the local row is
     * marked CANCELADO, a toast names the order type, the badge is refreshed and MainActivity is
     * brought to the top with CLEAR_TOP.
     */
    public <T extends ActivityController> void cancelOrder(@NonNull final T activity) {
        activity.onProgress.show();

        Map<String, String> postParams = new HashMap<>();
        postParams.put("id", String.valueOf(getIdRemoto()));

        Responser<Map> listener = new Responser<Map>() {
            @Override
            public void onSuccess(Map response) {
                activity.onProgress.dismiss();
                DataPedido.setEstadoById(mContext, getPedidoId(), EstadoPedido.CANCELADO);

                // The type is read after the state update, still keyed by the current local id.
                switch (getTipo()) {
                    case INTERNO: {
                        Toast.makeText(activity, "Pedido cancelado", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case DOMICILIO: {
                        Toast.makeText(activity, "Domicilio cancelado", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case TAKEOUT: {
                        Toast.makeText(activity, "Takeout cancelado", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        Toast.makeText(activity, "Orden cancelada", Toast.LENGTH_SHORT).show();
                    }
                }

                activity.updateBadge();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }

            @Override
            public void onError(int code, String msgTitle, String msgError) {
                activity.onProgress.dismiss();

                // Error code 26 is handled like a success, and this branch also finishes the
                // activity. Any other code leaves the local state unchanged and only shows
                // msgTitle.
                if (code == 26) {
                    DataPedido.setEstadoById(mContext, getPedidoId(), EstadoPedido.CANCELADO);

                    Toast.makeText(activity, "Orden cancelada", Toast.LENGTH_SHORT).show();

                    activity.updateBadge();
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Toast.makeText(mContext, msgTitle, Toast.LENGTH_SHORT).show();
                }
            }
        };

        GsonRequest<Map> gsonRequest = new GsonRequest<>(Request.Method.POST, API.postPedidosCancelar(), Map.class, listener, activity, postParams);

        gsonRequest.setShouldCache(false);
        activity.mRequestQueue.addToRequestQueue(gsonRequest);
    }

    /**
     * All the work happens in the EventNotification constructor; the object itself is discarded.
     */
    public void toEventNotification(int pedido_id, @NonNull Event type) {
        new EventNotification(pedido_id, type);
    }

    /**
     * Inner class holding the server id of an order. Its constructor runs the action for the event
     * at once: confirmed, closed, dispatched and rejected events set the local state by remote id,
     * and updated events fetch the full order. Any other event does nothing.
     */
    private class EventNotification {

        final String TAG = EventNotification.class.getName();
        int pedidoId;

        EventNotification(int pedido_id, @NonNull Event type) {
            this.pedidoId = pedido_id;

            switch (type) {
                case PEDIDO_CONFIRMADO:
                case DOMICILIO_CONFIRMADO:
                case HOTEL_CONFIRMADO:
                    setEstadoByIdRemoto(EstadoPedido.CONFIRMADO);
                    break;
                case DOMICILIO_ACTUALIZADO:
                case HOTEL_ACTUALIZADO:
                case PEDIDO_ACTUALIZADO:
                    pullOrder();
                    break;
                case PEDIDO_CERRADO:
                case DOMICILIO_DESPACHADO:
                case HOTEL_CERRADO:
                    setEstadoByIdRemoto(EstadoPedido.ENTREGADO);
                    break;
                case PEDIDO_RECHAZADO:
                case DOMICILIO_RECHAZADO:
                case HOTEL_RECHAZADO:
                    setEstadoByIdRemoto(EstadoPedido.RECHAZADO);
                    break;
            }
        }

        /**
         * Matches the row by its server id, not by the helper's current local id.
         */
        void setEstadoByIdRemoto(@NonNull EstadoPedido estado) {
            DataPedido.setEstadoByIdRemoto(mContext, pedidoId, estado);
        }

        /**
         * Fetches the order detail by server id through the global Volley queue, using the static
         * Context because no activity may exist. On success it maps the server id to the local id
         * and stores the server's copy.
         */
        void pullOrder() {
            Log.i(TAG, "pullOrder() called");
            Responser<ModelPedido> responser = new Responser<ModelPedido>() {
                @Override
                public void onSuccess(@NonNull ModelPedido response) {
                    Log.d(TAG, "onSuccess() called with: response = [" + response + "]");

                    // Obtener el ID local a partir del ID del servidor
                    int id = DataPedido.getIdByRemote(mContext, pedidoId);
                    // The local id must be set before DataPedido.pullOrder so the server data
                    // lands on the right row.
                    response.setIdLocal(id);

                    // Insertar el pedido enviado por el servidor
                    DataPedido.pullOrder(mContext, response);
                }

                @Override
                public void onError(int code, String msgTitle, String msgError) {
                    Log.e(TAG, "onError() called with: code = [" + code + "], message = [" + msgTitle + "], error = [" + msgError + "]");
                    Toast.makeText(mContext, msgTitle, Toast.LENGTH_SHORT).show();
                }
            };

            GsonRequest<ModelPedido> gsonRequest = new GsonRequest<>(API.getPedidosDetalle(pedidoId), ModelPedido.class, responser, mContext);
            VolleyUtils.getInstance().addToRequestQueue(gsonRequest);
        }

    }

    /**
     * One order line as read from the database, with each field mapped to a JSON key through
     * SerializedName. As a non-static inner class, every instance holds a reference to the helper.
     */
    public class PlatosHelper extends ContentData {

        @SerializedName("plato_id")
        private int id;
        @SerializedName("cantidad")
        private int cantidad;
        @SerializedName("categoria")
        private String categoria;
        @SerializedName("nombre")
        private String nombre;
        @SerializedName("descripcion")
        private String descripcion;
        @SerializedName("total")
        private int total;
        @SerializedName("adicionales")
        private String adicionales;
        @SerializedName("observacion")
        private String observacion;
        @SerializedName("porcentaje_descuento")
        private int descuento;
        @SerializedName("imagen_url")
        private String imagen_url;

        public int getId() {
            return this.id;
        }

        public int getCantidad() {
            return this.cantidad;
        }

        /**
         * Changes only this object; PedidoHelper.updateCantidad is what stores the new quantity.
         */
        public void setCantidad(int cantidad) {
            this.cantidad = cantidad;
        }

        public String getObservacion() {
            return this.observacion;
        }

        public String getAdicionales() {
            return this.adicionales;
        }

        @NonNull
        public String getCategoria() {
            // Null is turned into an empty string so callers can compare or group categories
            // without null checks.
            return this.categoria == null ? "" : this.categoria;
        }

        public String getNombre() {
            return this.nombre;
        }

        public String getDescripcion() {
            return this.descripcion;
        }

        public int getDescuento() {
            return this.descuento;
        }

        public String getImagenUrl() {
            return this.imagen_url;
        }

        public int getTotal() {
            return this.total;
        }

    }

}
