/*
 * Shows one hotel order: its dishes, subtotal, discount, total and payment state, plus one button
 * that cancels a sent order or starts payment for a confirmed one. onCreate binds the views and
 * calls init, which gets the order's shared PedidoHelper from the intent extras and fills the list
 * and amounts; onNewIntent repeats init for a new order. Both onResume and onEvent fetch the
 * helper again by pedidoId, so that field ties every entry point to the same order. Payment runs
 * through Payu and the SDK's PaymentActivity, whose result comes back in onActivityResult.
 * Cancelling posts to the server, and push events for this order show a dialog that reloads or
 * leaves the screen.
 */
package com.zalmevik.consabor.ui.activity.hotel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evlanix.mobile.android.sdk.activity.PaymentActivity;
import com.evlanix.mobile.android.sdk.model.Payment;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.database.data.DataPedido;
import com.zalmevik.consabor.database.model.ModelAdicional;
import com.zalmevik.consabor.database.model.ModelOpcion;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.notification.Event;
import com.zalmevik.consabor.payu.Payu;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidosActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.interfaces.Responser;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class HotelDetalleActivity extends ActivityController {
    private static final String TAG = HotelDetalleActivity.class.getName();
    private PedidoHelper mPedidoHelper;
    /**
     * Stays -1 until init runs with extras; init replaces it with the helper's own local id, which
     * onResume and onEvent use to find the same order again.
     */
    private int pedidoId = -1;
    private RecyclerView recyclerView;

    private TextView productos;
    private Button action;//pagar - cancelar
    private TextView subtotal;
    private TextView descuento;
    private TextView descuentoLabel;
    private TextView total;
    private TextView state;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_hotel_detalle);
        super.onCreate(savedInstanceState);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.detalle_del_pedido);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.productos = findViewById(R.id.pedido_productos_label);
        this.action = findViewById(R.id.pedido_action);
        this.subtotal = findViewById(R.id.pedido_subtotal);
        this.descuento = findViewById(R.id.pedido_descuento);
        this.descuentoLabel = findViewById(R.id.pedido_descuento_label);
        this.total = findViewById(R.id.pedido_total);
        this.state = findViewById(R.id.state_pay);
        this.recyclerView = findViewById(R.id.contenedor);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        init(getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after `init` on first start, so this enabled flag replaces the one set by the
        // state switch in `init`. The payment label is refreshed on every resume, including after
        // returning from the payment screen. The shared helper is pointed back at this screen's
        // order first.
        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(this.pedidoId));
        this.state.setText(mPedidoHelper.statePay());
        this.action.setEnabled(!mPedidoHelper.isPaid());
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        init(intent.getExtras());
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedidos, menu);
        mMenuShop = menu.findItem(R.id.menu_shop);
        mMenuInterno = menu.findItem(R.id.menu_interno);

        // Both casts need the menu resource to give these items layer drawables as icons; any
        // other drawable type throws ClassCastException here.
        mLayerDrawableShop = (LayerDrawable) mMenuShop.getIcon();
        mLayerDrawableInternal = (LayerDrawable) mMenuInterno.getIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean handle = false;
        switch (item.getItemId()) {
            // Opens the restaurant screen for this order's restaurant, passing its id as
            // "restaurante_id"; every other item is left to the parent controller.
            case R.id.menu_add:
                handle = true;
                Intent intent = new Intent(this, RestauranteActivity.class);
                intent.putExtra("restaurante_id", mPedidoHelper.getRestauranteID());
                startActivity(intent);
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void updateBadge() {

    }

    @Override
    public void onEvent(int id,
                        @NonNull com.zalmevik.consabor.notification.Event action,
                        String title, String msg, Bitmap image) {
        // Another order's event keeps its notification and leaves this screen alone. This order's
        // notification is cleared before the dialog, so it does not stay in the tray after being
        // shown here.
        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(this.pedidoId));
        // The check is against the server-side id, not the local pedidoId, because event ids are
        // compared with getPedidoIdRemoto. For a matching order the notification is cleared even
        // when the action falls to the default branch and is passed to the parent.
        if (id != mPedidoHelper.getPedidoIdRemoto()) return;
        cancelNotification(id);
        switch (action) {
            case HOTEL_CONFIRMADO:
            case HOTEL_ACTUALIZADO:
                // recreate rebuilds the activity, so onCreate runs init again from the current
                // intent and the list, amounts and button show the updated order.
                onCreateDialog(title, msg, image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        recreate();
                    }
                });
                break;
            case HOTEL_CERRADO:
            case HOTEL_CANCELADO:
            case HOTEL_RECHAZADO:
                onCreateDialog(title, msg, image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A closed, cancelled or rejected order can no longer be acted on, so
                        // the screen is left.
                        onBackPressed();
                    }
                });
                break;
            default:
                super.onEvent(id, action, title, msg, image);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the same request code that onPay passes when it starts PaymentActivity; the
        // SDK's result code and data are handed unchanged to the Payu instance for the session.
        if (requestCode == 65535) {
            final Payu payu = Payu.getInstance(mSession);
            payu.resultPay(resultCode, data);
        }
    }

    //---------------------------------------------------------------------------------------------
    private void init(@Nullable Bundle bundle) {
        Log.d(TAG, "init() called with: bundle = [" + bundle + "]");
        if (bundle != null) {
            // A local id wins over a remote one when both are present; a remote id is first turned
            // into a local id through DataPedido.
            if (bundle.containsKey("pedido_id"))
                this.pedidoId = bundle.getInt("pedido_id");
            else if (bundle.containsKey("pedido_id_remoto")) {
                int id_remoto = bundle.getInt("pedido_id_remoto");
                this.pedidoId = DataPedido.getIdByRemote(this, id_remoto);
            }
            // When the resolved id is 0, the helper is looked up by order type HOTEL instead of by
            // id. Either way, pedidoId is then overwritten with the helper's id, so a remote-id or
            // type lookup still leaves a local id for onResume.
            if (this.pedidoId == 0)
                mPedidoHelper = PedidoHelper.getInstance(TipoPedido.HOTEL);
            else
                mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(this.pedidoId));
            this.pedidoId = mPedidoHelper.getPedidoId();

            // The adapter reads the dish list once in its constructor, so a new adapter is built
            // on each init to pick up the current order.
            final PlatosAdapter adapter = new PlatosAdapter();
            recyclerView.setAdapter(adapter);

            // Only the minimum fraction digits are lowered, so whole amounts print with no decimal
            // part, while an amount with cents keeps up to the locale's maximum number of
            // decimals.
            final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            numberFormat.setMinimumFractionDigits(0);
            subtotal.setText(numberFormat.format(mPedidoHelper.getSubTotal()));
            descuento.setText(numberFormat.format(mPedidoHelper.getDescuento()));
            total.setText(numberFormat.format(mPedidoHelper.getTotal()));
            // A discount of exactly zero hides both the amount and its label, so no empty discount
            // row is shown.
            if (mPedidoHelper.getDescuento() == 0) {
                descuento.setVisibility(View.GONE);
                descuentoLabel.setVisibility(View.GONE);
            } else {
                descuento.setVisibility(View.VISIBLE);
                descuentoLabel.setVisibility(View.VISIBLE);
            }

            // The label is fixed here from the state at init time; any state other than ENVIADO or
            // CONFIRMADO keeps the button's previous text.
            switch (mPedidoHelper.getEstado()) {
                case ENVIADO:
                    this.action.setText(R.string.cancelar);
                    break;
                case CONFIRMADO:
                    this.action.setText(R.string.pagar);
                    break;
                default:
                    this.action.setEnabled(false);
                    break;
            }
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the rows
            // around it do not move once the order is paid.
            if (mPedidoHelper.isPaid())
                this.action.setVisibility(View.INVISIBLE);
            this.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read again at click time, not taken from init, so the button
                    // acts on the order's current state. After a successful cancel the state is
                    // CANCELADO, and a further click only disables the button.
                    switch (mPedidoHelper.getEstado()) {
                        case ENVIADO:
                            onCancel();
                            break;
                        case CONFIRMADO:
                            final String email = mSession.getString("email");
                            // The address is lowercased before validation because the domain part
                            // of the pattern accepts no uppercase letters.
                            onPay(email.toLowerCase());
                            break;
                        default:
                            action.setEnabled(false);
                            break;
                    }
                }
            });
        }
    }//fin metodo init

    //---------------------------------------------------------------------------------------------
    private void onPay(@Nullable String email) {
        Log.i(TAG, "onPay() called with: email = [" + email + "]");
        // A null, empty or malformed address opens a dialog instead of paying. Continue calls
        // onPay again with the trimmed, lowercased text, so the dialog returns until the user
        // enters a valid address or presses Cancelar.
        if (email == null || email.isEmpty() || !isEmailValid(email)) {
            final EditText textMail = new EditText(this);
            textMail.setHint("mail@domain.com");
            new AlertDialog.Builder(this)
                    .setTitle("Digite su correo electronico")
                    .setView(textMail)
                    .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog , int whichButton) {
                            String correo = textMail.getText().toString().trim();
                            onPay(correo.toLowerCase());
                        }
                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // The session's Payu instance is set up with the address before startPay builds the
            // payment from this order; a null result means no payment could be started, and the
            // user gets a message instead of the payment screen.
            final Payu payu = Payu.getInstance(mSession);
            payu.init(email);
            Payment objPayment = payu.startPay(mPedidoHelper);
            if (objPayment == null)
                onCreateDialog("Pagos no disponible", "Verifique que no tenga un pago en curso, intente mas tarde.");
            else {
                //Inicializamos la actividad de pagos
                Intent intent = new Intent(this, PaymentActivity.class);
                // These extras use the keys the payment SDK reads: the payment data, the icon for
                // its action bar and a flag that turns on its response page.
                intent.putExtra("com.evlanix.mobile.android.sdk.EXTRA_PAYMENT_INFO", objPayment);
                intent.putExtra("MERCHANT_ACTIONBAR_ICON", R.drawable.logo);
                intent.putExtra("MERCHANT_RESPONSE_PAGE_ENABLE", true);
                startActivityForResult(intent, 65535, null);
            }
        }
    }//fin metodo

    private boolean isEmailValid(@NonNull String email) {
        return email.trim().matches("[a-zA-Z0-9._%+-]+@[a-z0-9-]+(\\.[a-z0-9-]+)+");
    }

    //---------------------------------------------------------------------------------------------
    private void onCancel() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Desea cancelar el pedido?");
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress indicator is shown before the request and is dismissed in both the
                // success and error callbacks of onCancelServer.
                onProgress.show();
                onCancelServer();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Any alert already shown is dismissed before the new one replaces the shared onAlert
        // field, so only one alert stays open.
        if (onAlert != null)
            onAlert.dismiss();
        onAlert = builder.create();
        onAlert.show();
    }//fin metodo

    private void onCancelServer() {
        final Map<String, String> params = new HashMap<>();
        // The server is sent the remote order id, not the local pedidoId.
        params.put("id", String.valueOf(mPedidoHelper.getPedidoIdRemoto()));

        final Responser<Map> listener = new Responser<Map>() {
            @Override
            public void onSuccess(Map response) {
                // The local state changes only after the server confirms. The orders list is
                // started and this screen is then closed with onBackPressed, so the user ends up
                // on the list.
                mPedidoHelper.setEstado(EstadoPedido.CANCELADO);
                onProgress.dismiss();
                Toast.makeText(HotelDetalleActivity.this, "Pedido cancelado", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(HotelDetalleActivity.this, PedidosActivity.class));
                onBackPressed();
            }

            @Override
            public void onError(int code, String error, String message) {
                // On failure the order state is left as it was, so the cancel button still works
                // and the request can be retried.
                onProgress.dismiss();
                Toast.makeText(HotelDetalleActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        // 1 = POST
        final GsonRequest<Map> gsonRequest = new GsonRequest<>(1,
                API.postPedidosCancelar(), Map.class, listener, this, params);
        // Caching is turned off so that a cancellation response is never stored and served again
        // for a later request.
        gsonRequest.setShouldCache(false);
        mRequestQueue.addToRequestQueue(gsonRequest);
    }//fin metodo onCancelServer

    //---------------------------------------------------------------------------------------------
    private class PlatosAdapter extends RecyclerView.Adapter {
        /**
         * Filled once from the helper in the constructor; a JSONException there is only printed,
         * and the list is left unset.
         */
        List<PedidoHelper.PlatosHelper> mPlatos;

        PlatosAdapter() {
            try {
                mPlatos = mPedidoHelper.getAllPlatos();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_plato_pedido, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ViewHolder) {
                final PedidoHelper.PlatosHelper plato = mPlatos.get(position);
                final ViewHolder holder = (ViewHolder) viewHolder;
                holder.onBindView(plato);
            }
        }

        @Override
        public int getItemCount() {
            return mPlatos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View card;
            TextView categoria;
            TextView platoo;
            TextView cantidad;
            TextView precio;
            ImageView network;
            LinearLayout layout;
            ImageButton edit;
            ImageButton delete;
            /**
             * Number of children that the card layout gets from XML; rows added while binding sit
             * after this index.
             */
            int baseChildCount;

            public ViewHolder(@NonNull View view) {
                super(view);
                card = view;
                this.categoria = view.findViewById(R.id.card_pedido_categoria);
                this.platoo = view.findViewById(R.id.card_pedido_plato);
                this.cantidad = view.findViewById(R.id.card_pedido_cantidad);
                this.precio = view.findViewById(R.id.card_pedido_total);
                this.network = view.findViewById(R.id.card_pedido_restaurante_logo);
                this.layout = view.findViewById(R.id.linear_data);
                baseChildCount = layout.getChildCount();
                this.edit = view.findViewById(R.id.edit);
                this.delete = view.findViewById(R.id.delete);
            }

            void onBindView(@NonNull final PedidoHelper.PlatosHelper plato) {
                // Holders are recycled, so rows added by an earlier bind are removed first. For
                // example, with 3 children from XML, a bind that added an observation and two
                // extras leaves 6; this call removes the 3 views from index 3 onward.
                layout.removeViews(baseChildCount, layout.getChildCount() - baseChildCount);
                setImageUrl(network, plato.getImagenUrl(), true);
                this.categoria.setText(plato.getCategoria());
                this.platoo.setText(plato.getNombre());
                this.cantidad.setText(String.valueOf(plato.getCantidad()));
                this.precio.setText(onNumberFormat.format(plato.getTotal()));
                // An observation row is added only when the text is not empty.
                if (!plato.getObservacion().equals("")) {
                    TextView observacion = new TextView(HotelDetalleActivity.this);
                    observacion.setText(plato.getObservacion());
                    layout.addView(observacion);
                }

                final String adicionales = plato.getAdicionales();
                Gson gson = new Gson();
                // The dish's extras are stored as a JSON array and parsed into ModelAdicional
                // objects; an extra with no options gets no row.
                final ModelAdicional[] adicionals = gson.fromJson(adicionales, ModelAdicional[].class);
                for (ModelAdicional adicional : adicionals) {
                    if (!adicional.getOpciones().isEmpty()) {
                        TextView textView = new TextView(HotelDetalleActivity.this);
                        textView.setText(Html.fromHtml(getString(R.string.plato_adicional_con_opciones,
                                adicional.getNombre(), getTextOpcion(adicional))));
                        layout.addView(textView);
                    }
                }
            }//fin metodo onBindView

            private String getTextOpcion(@NonNull ModelAdicional adicional) {
                // Builds HTML for the string resource: a leading line break, then one line per
                // option. For options A at price p and B at price q the text is "<br>A (+ p).<br>B
                // (+ q).<br>", with each price passed through the shared number format.
                String aux = "<br>";
                for (ModelOpcion opcion : adicional.getOpciones())
                    aux += String.format("%s (+ %s).<br>", opcion.getNombre(), onNumberFormat.format(opcion.getPrecio()));
                return aux;
            }
        }//fin clase viewHolder
    }//fin clase
}//fin actividad
