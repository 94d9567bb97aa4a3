/*
 * Shows one delivery order's detail: its dishes with their notes and chosen options, the subtotal,
 * discount and total, a payment-state line and one action button that either cancels or pays. init
 * works out which order to show from the launch extras, stores the resolved id and sets the button
 * label, which the click listener and onResume later read back as state. onResume fetches the
 * shared PedidoHelper again for the stored id and disables paying once the order is paid. onPay
 * gets a valid email, builds a Payment through the Payu singleton and launches PaymentActivity;
 * the result comes back through onActivityResult to the same singleton.
 */
package com.zalmevik.consabor.ui.activity.domicilio;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zalmevik.consabor.payu.MetodoPago;
import com.zalmevik.consabor.payu.Payu;
import com.zalmevik.consabor.ui.controller.ActivityController;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class DomicilioDetalleActivity extends ActivityController {
    private static final String TAG = DomicilioDetalleActivity.class.getName();
    /**
     * The order being shown. init and each onResume reassign it, and the adapter's constructor
     * reads it, so the adapter must be built after it is set.
     */
    private PedidoHelper mPedidoHelper;
    private RecyclerView recyclerView;
    private TextView productos;
    private Button action;
    private TextView subtotal;
    private TextView descuento;
    private TextView descuentoLabel;
    private TextView total;
    private TextView state;

    /**
     * Local id of the displayed order. It is 0 until init resolves one, and after a bundle is
     * handled it holds the helper's own id, so onResume reopens the same order even when the
     * extras named a remote id or none.
     */
    private int domicilioId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_domicilio_detalle);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.detalle_del_domicilio);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        productos = (TextView) findViewById(R.id.pedido_productos_label);
        action = (Button) findViewById(R.id.pedido_action);
        subtotal = (TextView) findViewById(R.id.pedido_subtotal);
        descuento = (TextView) findViewById(R.id.pedido_descuento);
        descuentoLabel = (TextView) findViewById(R.id.pedido_descuento_label);
        total = (TextView) findViewById(R.id.pedido_total);
        state = (TextView) findViewById(R.id.state_pay);
        recyclerView = (RecyclerView) findViewById(R.id.contenedor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The button's label doubles as its mode: init writes "CANCELAR" or "PAGAR", and onResume
        // may write "PAGAR" on a disabled button, so changing these strings means changing all
        // three places.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.getText().toString().equals("PAGAR")) {
                    // The session email is lowercased here; onPay checks it again and asks for one
                    // when it fails.
                    onPay(mSession.getString("email").toLowerCase());
                } else {
                    onCancel();
                }
            }
        });

        // The launching intent's extras decide which order is shown; with no extras nothing is
        // filled in and the list stays without an adapter.
        init(getIntent().getExtras());


    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the order is paid, the button is disabled and relabelled "PAGAR", so taps can no
        // longer reach either action; the cancel that init offers a sent non-card order stays, as
        // on the progress screen. The shared helper is pointed back at this screen's order first.
        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(domicilioId));
        state.setText(mPedidoHelper.statePay());
        // Example: a paid card order that init labelled "PAGAR" gets locked true and a disabled
        // button; a paid cash order still labelled "CANCELAR" stays enabled.
        boolean locked = mPedidoHelper.isPaid() && !action.getText().toString().equals("CANCELAR");
        action.setEnabled(!locked);
        if (locked) {
            action.setText("PAGAR");
        }
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent on this reused instance would keep returning the first
        // intent rather than the one now shown.
        setIntent(intent);
        init(intent.getExtras());
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_domicilios, menu);
        return true;
    }

    @Override
    public void updateBadge() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the PaymentActivity started in onPay
        if (requestCode == 65535) {
            Payu payu = Payu.getInstance(mSession);
            payu.resultPay(resultCode, data);
        }
    }

    private void init(@Nullable Bundle bundle) {
        Log.d(TAG, "init() called with: bundle = [" + bundle + "]");
        if (bundle != null) {
            // A local id wins when both keys are present. With neither key, domicilioId keeps its
            // value from an earlier init, so a new intent without ids shows the previous order
            // again.
            if (bundle.containsKey("domicilio_id")) {
                domicilioId = bundle.getInt("domicilio_id");
            } else if (bundle.containsKey("domicilio_id_remoto")) {
                int id = bundle.getInt("domicilio_id_remoto");
                domicilioId = DataPedido.getIdByRemote(this, id);
            }
            // 0 means no specific order was resolved, so the helper is asked for its delivery-type
            // order instead of one by id.
            if (domicilioId == 0) {
                mPedidoHelper = PedidoHelper.getInstance(TipoPedido.DOMICILIO);
            } else {
                mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(domicilioId));
            }
            // Read back from the helper so the field holds a real id even when the type-based
            // lookup picked the order.
            domicilioId = mPedidoHelper.getPedidoId();
            EstadoPedido estado = mPedidoHelper.getEstado();
            MetodoPago metodoPago = mPedidoHelper.getMetodoPago();

            // Cancel is offered only for orders in ENVIADO or LOCAL state that are not paid by
            // card. An ENVIADO cash order gets "CANCELAR" on button_main; a card order, or any
            // other state, gets a green "PAGAR".
            boolean isCancelable = (estado.equals(EstadoPedido.ENVIADO) || estado.equals(EstadoPedido.LOCAL)) && !metodoPago.equals(MetodoPago.CARD);
            action.setText((isCancelable ? "CANCELAR" : "PAGAR"));
            action.setBackgroundResource(isCancelable ? R.drawable.button_main : R.drawable.button_green);

            // Uses the device locale's currency format with the minimum fraction digits at 0, so a
            // whole amount such as 1500 prints without a decimal part.
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            numberFormat.setMinimumFractionDigits(0);
            subtotal.setText(numberFormat.format(mPedidoHelper.getSubTotal()));
            descuento.setText(numberFormat.format(mPedidoHelper.getDescuento()));
            total.setText(numberFormat.format(mPedidoHelper.getTotal()));
            // A zero discount hides both the amount and its label. Because the views are reused
            // across onNewIntent, the else branch must make them visible again.
            if (mPedidoHelper.getDescuento() == 0) {
                descuento.setVisibility(View.GONE);
                descuentoLabel.setVisibility(View.GONE);
            } else {
                descuento.setVisibility(View.VISIBLE);
                descuentoLabel.setVisibility(View.VISIBLE);
            }
            // A new adapter reads the dishes from the helper just assigned; passing true to
            // swapAdapter removes and recycles the old adapter's views.
            PlatosAdapter adapter = new PlatosAdapter();
            recyclerView.swapAdapter(adapter, true);
        }
    }

    /**
     * Loads the dish list once, in its constructor, so it reflects the helper at that moment; init
     * builds a new adapter to refresh it.
     */
    private class PlatosAdapter extends RecyclerView.Adapter {
        List<PedidoHelper.PlatosHelper> mDataSet;

        PlatosAdapter() {
            Log.d(TAG, "PlatosAdapter() called");
            try {
                mDataSet = mPedidoHelper.getAllPlatos();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_plato_domicilio, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Only holders of this adapter's ViewHolder type are bound; any other holder is left
            // as it is.
            if (viewHolder instanceof ViewHolder) {
                PedidoHelper.PlatosHelper plato = mDataSet.get(position);
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.onBindView(plato);
            }
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View card;
            TextView categoria;
            TextView platoo;
            TextView cantidad;
            TextView precio;
            ImageView network;
            LinearLayout layout;
            /**
             * Child count of the card layout as inflated. Views past this index are added on each
             * bind and removed before the next one.
             */
            int baseChildCount;

            public ViewHolder(@NonNull View view) {
                super(view);
                card = view;
                categoria = (TextView) view.findViewById(R.id.card_pedido_categoria);
                platoo = (TextView) view.findViewById(R.id.card_pedido_plato);
                cantidad = (TextView) view.findViewById(R.id.card_pedido_cantidad);
                precio = (TextView) view.findViewById(R.id.card_pedido_total);
                network = (ImageView) view.findViewById(R.id.card_pedido_restaurante_logo);
                layout = (LinearLayout) view.findViewById(R.id.linear_data);
                baseChildCount = layout.getChildCount();
            }

            void onBindView(@NonNull PedidoHelper.PlatosHelper plato) {
                setImageUrl(network, plato.getImagenUrl(), true);
                categoria.setText(plato.getCategoria());
                platoo.setText(plato.getNombre());
                cantidad.setText(String.valueOf(plato.getCantidad()));
                precio.setText(onNumberFormat.format(plato.getTotal()));
                // A recycled card still carries the note and option lines of its previous dish;
                // cutting from baseChildCount onward leaves only the inflated views. For example,
                // with 4 base children and 2 added lines this calls removeViews(4, 2).
                layout.removeViews(baseChildCount, layout.getChildCount() - baseChildCount);
                // An empty note adds no line.
                if (!plato.getObservacion().equals("")) {
                    TextView observacion = new TextView(DomicilioDetalleActivity.this);
                    observacion.setText(plato.getObservacion());
                    layout.addView(observacion);
                }

                String adicionales = plato.getAdicionales();
                Gson gson = new Gson();
                // The dish keeps its extras as a JSON array string, which is parsed into
                // ModelAdicional objects on every bind.
                ModelAdicional[] adicionals = gson.fromJson(adicionales, ModelAdicional[].class);

                for (ModelAdicional adicional : adicionals) {
                    // Extras with no chosen options get no line.
                    if (!adicional.getOpciones().isEmpty()) {
                        TextView textView = new TextView(DomicilioDetalleActivity.this);
                        // Html.fromHtml turns the <br> tags from getTextOpcion into line breaks
                        // inside the formatted string resource.
                        textView.setText(Html.fromHtml(getString(R.string.plato_adicional_con_opciones, adicional.getNombre(), getTextOpcion(adicional))));
                        layout.addView(textView);
                    }
                }
            }

            /**
             * Builds an HTML fragment that starts with a line break and then adds one line per
             * option, in the form "name (+ price).<br>", with the price formatted by
             * onNumberFormat.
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

    /**
     * Asks for confirmation. On OK it shows the inherited progress dialog and calls the helper's
     * cancelOrder with this activity.
     */
    private void onCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Desea cancelar el domicilio?");
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
                onProgress.show();
                mPedidoHelper.cancelOrder(DomicilioDetalleActivity.this);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Any alert already held in onAlert is dismissed first, so at most one dialog stored in
        // that field is on screen.
        if (onAlert != null) {
            onAlert.dismiss();
        }
        onAlert = builder.create();
        onAlert.show();
    }

    /**
     * Calls itself: a missing or invalid email opens an input dialog whose Continue button calls
     * onPay again with the trimmed, lowercased text, and this repeats until the email is valid or
     * the user picks Cancel.
     */
    private void onPay(@Nullable String email) {
        Log.i(TAG, "onPay() called with: email = [" + email + "]");
        if (email != null && !email.isEmpty() && isEmailValid(email)) {

            Payu payu = Payu.getInstance(mSession);
            payu.init(email);

            // A null Payment is treated as payments being unavailable, and the message asks the
            // user to check for a payment already in progress.
            Payment payment = payu.startPay(mPedidoHelper);
            if (payment == null) {
                onCreateDialog("Pagos no disponible", "Verifique que no tenga un pago en curso, intente mas tarde.");
            } else {
                Intent intent = new Intent(this, PaymentActivity.class);
                // The payment goes under the SDK's extra key; the next two extras set the merchant
                // action-bar icon and the response-page flag.
                intent.putExtra("com.evlanix.mobile.android.sdk.EXTRA_PAYMENT_INFO", payment);
                intent.putExtra("MERCHANT_ACTIONBAR_ICON", R.drawable.logo);
                intent.putExtra("MERCHANT_RESPONSE_PAGE_ENABLE", true);
                // onActivityResult checks for this same request code; the null options bundle adds
                // no launch options.
                startActivityForResult(intent, 65535, null);
            }
        } else {
            final EditText textMail = new EditText(this);
            textMail.setHint("mail@domain.com");
            new AlertDialog.Builder(this)
                    .setTitle("Digite su correo electronico")
                    .setView(textMail)
                    .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String correo = textMail.getText().toString().trim();
                            onPay(correo.toLowerCase());
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private boolean isEmailValid(@NonNull String email) {
        return email.trim().matches("[a-zA-Z0-9._%+-]+@[a-z0-9-]+(\\.[a-z0-9-]+)+");
    }
}
