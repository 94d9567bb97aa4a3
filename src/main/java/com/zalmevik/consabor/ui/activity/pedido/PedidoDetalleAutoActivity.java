/*
 * Shows one order's detail: its dishes, its subtotal, discount and total, and a single button that
 * cancels a sent order or pays a confirmed one. init resolves the order id from the extras, binds
 * a PedidoHelper and fills every view; it runs again from onNewIntent. The helper is shared, so
 * onResume, onEvent and the button click fetch it again by pedidoId before using it. Paying goes
 * through onPay, which asks for an email until one passes isEmailValid, then starts
 * PaymentActivity with request code 65535; onActivityResult hands that result to Payu. Cancelling
 * asks for confirmation and then posts to the server.
 */
package com.zalmevik.consabor.ui.activity.pedido;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.interfaces.Responser;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class PedidoDetalleAutoActivity extends ActivityController {

    private static final String TAG = PedidoDetalleAutoActivity.class.getName();
    private PedidoHelper mPedidoHelper;
    /**
     * Local id of the shown order; stays -1 until init runs, and keeps its previous value when the
     * extras carry neither id key.
     */
    private int pedidoId = -1;

    private RecyclerView recyclerView;

    private TextView productos;
    private TextView subtotal;
    private TextView descuento;
    private TextView total;
    private TextView descuentoLabel;
    private Button action;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pedido_detalle_auto);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.detalle_del_pedido);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productos = findViewById(R.id.pedido_productos_label);
        subtotal = findViewById(R.id.pedido_subtotal);
        descuento = findViewById(R.id.pedido_descuento);
        descuentoLabel = findViewById(R.id.pedido_descuento_label);
        total = findViewById(R.id.pedido_total);
        action = findViewById(R.id.pedido_action);


        recyclerView = findViewById(R.id.contenedor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Runs last because init writes into the views and the RecyclerView found above.
        init(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets a new order id here. Without this call the screen would keep
        // showing the previous order; setIntent keeps it for a later recreate.
        setIntent(intent);
        init(intent.getExtras());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Other screens (the menu's badge) move the shared helper, so it is pointed back at this
        // screen's order.
        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {

        getMenuInflater().inflate(R.menu.menu_pedidos, menu);

        // super is not called here, so this method fills the base class's shop and internal menu
        // fields and their layered icons itself.
        mMenuShop = menu.findItem(R.id.menu_shop);
        mMenuInterno = menu.findItem(R.id.menu_interno);
        mLayerDrawableShop = (LayerDrawable) mMenuShop.getIcon();
        mLayerDrawableInternal = (LayerDrawable) mMenuInterno.getIcon();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {

            case R.id.menu_add:
                Intent intent = new Intent(this, RestauranteActivity.class);
                // Opens the restaurant screen for this order's restaurant, so more dishes can be
                // picked from it.
                intent.putExtra("restaurante_id", mPedidoHelper.getRestauranteID());
                startActivity(intent);
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Left empty, so the base class's badge update does nothing on this screen.
     */
    @Override
    public void updateBadge() {
    }

    @Override
    public void onEvent(int id, @NonNull Event event, String title, String msg, Bitmap image) {
        // Another order's event keeps its notification and leaves this screen alone. This order's
        // notification is dropped first, so the event is only surfaced through this dialog.
        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
        if (id != mPedidoHelper.getPedidoIdRemoto()) return;
        cancelNotification(id);
        switch (event) {
            // Confirmed or updated: recreate re-runs onCreate, and so init, with the kept intent,
            // which reloads totals, dishes and button state.
            case PEDIDO_CONFIRMADO:
            case PEDIDO_ACTUALIZADO:
                onCreateDialog(title, msg, image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        recreate();
                    }
                });
                break;
            // Closed or rejected: the screen is left once the dialog is acknowledged.
            case PEDIDO_CERRADO:
            case PEDIDO_RECHAZADO:
                onCreateDialog(title, msg, image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
                break;
            default:
                // Any other event type gets the base class's handling, even for this order.
                super.onEvent(id, event, title, msg, image);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 65535) {
            // 65535 is the request code onPay passes to startActivityForResult; the result goes to
            // the session-bound Payu instance.
            Payu payu = Payu.getInstance(mSession);
            payu.resultPay(resultCode, data);
        }
    }

    /**
     * Resolves the order from the extras, then fills the dish list, the totals and the action
     * button. A null bundle leaves the screen untouched.
     */
    private void init(@Nullable Bundle intent) {
        Log.d(TAG, "init() called with: bundle = [" + intent + "]");

        if (intent != null) {

            // The local id wins when both keys are present; a remote id is first mapped to its
            // local id through DataPedido.
            if (intent.containsKey("pedido_id")) {
                pedidoId = intent.getInt("pedido_id");
            } else if (intent.containsKey("pedido_id_remoto")) {
                int id = intent.getInt("pedido_id_remoto");
                pedidoId = DataPedido.getIdByRemote(this, id);
            }

            // Id 0 selects the helper for the internal order type instead of a specific stored
            // order.
            if (pedidoId == 0) {
                mPedidoHelper = PedidoHelper.getInstance(TipoPedido.INTERNO);
            } else {
                mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
            }
            // Read back from the helper so later getInstance(pedidoId) calls reach this same
            // order, even when it was resolved through the internal type.
            pedidoId = mPedidoHelper.getPedidoId();



            // The adapter reads the dish list once, at construction, so a fresh adapter is built
            // on every init.
            PlatosAdapter adapter = new PlatosAdapter();

            recyclerView.setAdapter(adapter);

            NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(Locale.getDefault());
            // With minimum fraction digits at 0, a total of 12500.0 prints without a decimal part,
            // while 12500.5 still keeps its fraction up to the currency's default maximum.
            currencyInstance.setMinimumFractionDigits(0);
            subtotal.setText(currencyInstance.format(mPedidoHelper.getSubTotal()));
            descuento.setText(currencyInstance.format(mPedidoHelper.getDescuento()));
            total.setText(currencyInstance.format(mPedidoHelper.getTotal()));

            // The discount row is hidden only when the discount is exactly zero.
            if (mPedidoHelper.getDescuento() == 0) {
                descuento.setVisibility(View.GONE);
                descuentoLabel.setVisibility(View.GONE);
            } else {
                descuento.setVisibility(View.VISIBLE);
                descuentoLabel.setVisibility(View.VISIBLE);
            }

            // As on the dine-in detail: a sent order can be cancelled, a confirmed one paid, and
            // the state is read again when the button is tapped.
            EstadoPedido estado = mPedidoHelper.getEstado();
            // Any state other than ENVIADO gets the pay label. Enabling needs an unpaid order in
            // ENVIADO or CONFIRMADO, so a cancelled order shows a disabled pay button.
            action.setText(estado.equals(EstadoPedido.ENVIADO) ? R.string.cancelar : R.string.pagar);
            action.setEnabled(!mPedidoHelper.isPaid() && (estado.equals(EstadoPedido.ENVIADO) || estado.equals(EstadoPedido.CONFIRMADO)));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared helper may have moved or the state changed since binding, so both
                    // are fetched again on tap.
                    mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
                    EstadoPedido estado = mPedidoHelper.getEstado();
                    if (estado.equals(EstadoPedido.ENVIADO)) onCancel();
                    else if (estado.equals(EstadoPedido.CONFIRMADO)) onPay(mSession.getString("email").toLowerCase());
                }
            });
        }
    }

    /**
     * The incoming view is replaced by the dialog view that onCreateDialogRes returns. Tapping its
     * action button sends the string chosen in the spinner.
     */
    public void callWaiter(View view) {
        view = onCreateDialogRes(R.layout.dialog_llamado);
        final Spinner respuesta = view.findViewById(R.id.respuesta);
        view.findViewById(R.id.accion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String opcion = (String) respuesta.getSelectedItem();
                sendLlamado(opcion);
            }
        });

    }

    /**
     * Posts the order's remote id and the chosen option. Either outcome dismisses the progress
     * indicator and the alert, then shows a toast.
     */
    private void sendLlamado(String opcion) {
        onProgress.show();

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(mPedidoHelper.getPedidoIdRemoto()));
        params.put("opcion", opcion);

        Responser<Map> listener = new Responser<Map>() {
            public void onSuccess(Map response) {
                onProgress.dismiss();
                onAlert.dismiss();

                Toast.makeText(PedidoDetalleAutoActivity.this, "Llamado enviado al mesero", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message, String error) {
                onProgress.dismiss();
                onAlert.dismiss();
                Toast.makeText(PedidoDetalleAutoActivity.this, message, Toast.LENGTH_SHORT).show();
                // The server's message is shown to the user; the code and raw error only reach the
                // log.
                Log.d("onError", "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + error + "]");
            }
        };

        // 1 = POST
        GsonRequest<Map> gsonRequest = new GsonRequest<>(Request.Method.POST, API.postPedidosLlamarMesero(), Map.class, listener, this, params);
        mRequestQueue.addToRequestQueue(gsonRequest);
    }

    /**
     * Calls itself again with the text typed into the prompt, so the prompt keeps returning until
     * an address passes isEmailValid or the user cancels.
     */
    private void onPay(@Nullable String mail) {
        Log.i(TAG, "onPay() called with: email = [" + mail + "]");

        // Null and empty are tested first so isEmailValid never receives null.
        if (mail == null || mail.isEmpty() || !isEmailValid(mail)) {
            final EditText textMail = new EditText(this);
            textMail.setHint("mail@domain.com");
            new AlertDialog.Builder(this)
                    .setTitle("Digite su correo electronico")
                    .setView(textMail)
                    .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String email = textMail.getText().toString().trim();
                            onPay(email.toLowerCase());
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            Payu payu = Payu.getInstance(mSession);
            // Payu is initialised with the address before startPay builds the payment from this
            // order.
            payu.init(mail);

            Payment payment = payu.startPay(mPedidoHelper);

            // A null payment from Payu is reported as payments being unavailable, possibly because
            // another payment is still in progress.
            if (payment == null) {
                onCreateDialog("Pagos no disponible", "Verifique que no tenga un pago en curso, intente mas tarde.");
            } else {

                Intent intent = new Intent(this, PaymentActivity.class);
                // The payment, the logo and a flag enabling the response page are passed to the
                // payment SDK's activity as extras.
                intent.putExtra("com.evlanix.mobile.android.sdk.EXTRA_PAYMENT_INFO", payment);
                intent.putExtra("MERCHANT_ACTIONBAR_ICON", R.drawable.logo);
                intent.putExtra("MERCHANT_RESPONSE_PAGE_ENABLE", true);

                // The same request code is tested in onActivityResult.
                startActivityForResult(intent, 65535, null);


            }
        }
    }

    private boolean isEmailValid(@NonNull String mail) {
        return mail.trim().matches("[a-zA-Z0-9._%+-]+@[a-z0-9-]+(\\.[a-z0-9-]+)+");
    }


    /**
     * Asks for confirmation; only OK shows the progress indicator and sends the cancel request,
     * whose callbacks dismiss it.
     */
    private void onCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PedidoDetalleAutoActivity.this);
        builder.setMessage("Desea cancelar el pedido?");
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                onProgress.show();
                onCancelServer();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Any earlier alert is dismissed before onAlert is replaced, so only one is open at a
        // time.
        if (onAlert != null) onAlert.dismiss();
        onAlert = builder.create();
        onAlert.show();
    }

    /**
     * Posts the remote id to the cancel endpoint. The local state changes only after the server
     * accepts.
     */
    private void onCancelServer() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(mPedidoHelper.getPedidoIdRemoto()));

        Responser<Map> listener = new Responser<Map>() {

            public void onSuccess(Map response) {
                mPedidoHelper.setEstado(EstadoPedido.CANCELADO);
                onProgress.dismiss();

                Toast.makeText(PedidoDetalleAutoActivity.this, "Pedido cancelado", Toast.LENGTH_SHORT).show();
                // Opens the order list, then leaves this screen.
                startActivity(new Intent(PedidoDetalleAutoActivity.this, PedidosActivity.class));
                onBackPressed();
            }

            public void onError(int code, String message, String error) {
                onProgress.dismiss();
                // On failure the order keeps its state and the screen stays open.
                Toast.makeText(PedidoDetalleAutoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        };


        // 1 = POST
        GsonRequest<Map> gsonRequest = new GsonRequest<>(Request.Method.POST, API.postPedidosCancelar(), Map.class,
                listener, this, params);
        // Caching is disabled so Volley does not store this request's response.
        gsonRequest.setShouldCache(false);
        mRequestQueue.addToRequestQueue(gsonRequest);
    }


    /**
     * Raw-typed adapter over the order's dishes. If the helper throws JSONException while reading
     * them, the list is empty and nothing is shown.
     */
    private class PlatosAdapter extends RecyclerView.Adapter {

        List<PedidoHelper.PlatosHelper> mPlatos;

        PlatosAdapter() {

            try {
                mPlatos = mPedidoHelper.getAllPlatos();
            } catch (JSONException e) {
                e.printStackTrace();
                mPlatos = new ArrayList<>();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_plato_pedido, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Needed because the adapter is raw-typed; any other holder type is left unbound.
            if (viewHolder instanceof ViewHolder) {
                PedidoHelper.PlatosHelper plato = mPlatos.get(position);
                ViewHolder holder = ((ViewHolder)viewHolder);
                holder.onBindView(plato);
            }
        }

        @Override
        public int getItemCount() {
            return mPlatos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View card;
            TextView categoria, platoo;
            TextView cantidad, precio;
            ImageView network;
            LinearLayout layout;
            ImageButton edit, delete;
            /**
             * Child count of linear_data straight after inflation. Observations and additions are
             * appended after these children.
             */
            int baseChildCount;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                card = itemView;
                categoria = itemView.findViewById(R.id.card_pedido_categoria);
                platoo = itemView.findViewById(R.id.card_pedido_plato);
                cantidad = itemView.findViewById(R.id.card_pedido_cantidad);
                precio = itemView.findViewById(R.id.card_pedido_total);
                network = itemView.findViewById(R.id.card_pedido_restaurante_logo);
                layout = itemView.findViewById(R.id.linear_data);
                baseChildCount = layout.getChildCount();
                edit = itemView.findViewById(R.id.edit);
                delete = itemView.findViewById(R.id.delete);
            }

            void onBindView(@NonNull PedidoHelper.PlatosHelper plato) {
                setImageUrl(network, plato.getImagenUrl(), true);
                categoria.setText(plato.getCategoria());
                platoo.setText(plato.getNombre());
                cantidad.setText(String.valueOf(plato.getCantidad()));
                precio.setText(onNumberFormat.format(plato.getTotal()));

                // Clears the rows a previous bind added. With 3 base children and 2 added rows,
                // count 5 gives removeViews(3, 2). Without it, recycled cards would pile up old
                // rows.
                layout.removeViews(baseChildCount, layout.getChildCount() - baseChildCount);

                // An observation row is added only when the text is not empty.
                if (!plato.getObservacion().equals("")){
                    TextView observacion = new TextView(PedidoDetalleAutoActivity.this);
                    observacion.setText(plato.getObservacion());
                    layout.addView(observacion);
                }

                String adicionales = plato.getAdicionales();
                Gson gson = new Gson();
                // The additions are stored as a JSON array and parsed into ModelAdicional objects
                // on every bind.
                ModelAdicional[] adicionals = gson.fromJson(adicionales, ModelAdicional[].class);

                for (ModelAdicional adicional : adicionals){
                    // Additions with no options chosen get no row.
                    if (!adicional.getOpciones().isEmpty()){
                        TextView textView = new TextView(PedidoDetalleAutoActivity.this);

                        String text = PedidoDetalleAutoActivity.this.getString(R.string.plato_adicional_con_opciones,
                                adicional.getNombre(), getTextOpcion(adicional));
                        // Html.fromHtml is needed because the option text uses <br> tags for its
                        // line breaks.
                        textView.setText(Html.fromHtml(text));

                        layout.addView(textView);
                    }
                }
            }

            /**
             * Starts with a break and adds one "name (+ price)." line per option, each followed by
             * <br>. Two options give "<br>A (+ p1).<br>B (+ p2).<br>", with each price formatted
             * by onNumberFormat.
             */
            private String getTextOpcion(@NonNull ModelAdicional adicional) {
                String aux = "<br>";
                for (ModelOpcion opcion : adicional.getOpciones()) {
                    aux += String.format("%s (+ %s).<br>", opcion.getNombre(), onNumberFormat.format(opcion.getPrecio()));
                }
                return aux;
            }
        }
    }
}
