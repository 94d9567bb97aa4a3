/*
 * Shows the progress of one delivery order and lets the user pay for it by card, cancel it or open
 * its details. initUI works out which order to show from the intent extras, fills the summary
 * fields and wires the buttons. onResume then reads the paid flag, payment method and state to set
 * the buttons and, through setState, the three-step indicator. Payment runs through onPay, which
 * starts PaymentActivity with request code 65535, and onActivityResult hands that result to Payu
 * before onResume refreshes the screen. Push events for this order show a dialog whose button
 * recreates the activity.
 */
package com.zalmevik.consabor.ui.activity.domicilio;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.mobile.android.sdk.activity.PaymentActivity;
import com.evlanix.mobile.android.sdk.model.Payment;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.database.data.DataPedido;
import com.zalmevik.consabor.notification.Event;
import com.zalmevik.consabor.payu.MetodoPago;
import com.zalmevik.consabor.payu.Payu;
import com.zalmevik.consabor.ui.controller.ActivityController;

import java.text.NumberFormat;
import java.util.Locale;

public class DomicilioProgressActivity extends ActivityController {

    private static final String TAG = DomicilioProgressActivity.class.getName();

    /**
     * Step icons for sent, in preparation and finished-or-rejected; one_, two_ and three_ are the
     * matching labels, and setState leaves only one of them visible.
     */
    private ImageView _one, _two, _three;
    private TextView one_, two_, three_, cantidad, id_pedido, nombre, mesa, total;
    private ImageView logo;
    private Button cancelar, pay, detalle;

    /**
     * Reassigned from PedidoHelper.getInstance(pedidoId) before most uses instead of being kept
     * from initUI.
     */
    private PedidoHelper mPedidoHelper;
    /**
     * Local order id; 0 means none was given, and after initUI it holds the id of the order
     * actually shown.
     */
    private int pedidoId;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the views already exist when the base
        // onCreate runs.
        setContentView(R.layout.activity_domicilio_progress);

        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.estado_del_pedido);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        _one = (ImageView) findViewById(R.id.one);
        _two = (ImageView) findViewById(R.id.two);
        _three = (ImageView) findViewById(R.id.three);

        one_ = (TextView) findViewById(R.id.one_label);
        two_ = (TextView) findViewById(R.id.two_label);
        three_ = (TextView) findViewById(R.id.three_label);

        cantidad = (TextView) findViewById(R.id.cantidad);
        id_pedido = (TextView) findViewById(R.id.pedido_id);
        nombre = (TextView) findViewById(R.id.nombre);
        mesa = (TextView) findViewById(R.id.lugar);
        total = (TextView) findViewById(R.id.total);

        logo = (ImageView) findViewById(R.id.logo);

        cancelar = (Button) findViewById(R.id.cancelar);
        pay = (Button) findViewById(R.id.pay);
        detalle = (Button) findViewById(R.id.detalle);

        // The views must be bound above, since initUI writes to them and may finish() the activity
        // when no order is found.
        initUI(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent (@NonNull Intent intent) {

        super.onNewIntent(intent);

        // Reloads the order from the new extras when an existing instance is brought back.
        // setIntent keeps getIntent() on this order for a later recreate.
        setIntent(intent);
        initUI(intent.getExtras());
    }

    @Override
    public void updateBadge () {

    }

    @Override
    protected void onResume () {

        super.onResume();

        // This runs after onActivityResult, so a PayU result is already handled when the paid flag
        // is read here. The shared helper is pointed back at this screen's order first.
        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
        final boolean isPaid = mPedidoHelper.isPaid();

        // Once the order is paid, the pay button is hidden and disabled, so a second payment
        // cannot be started from here.
        pay.setEnabled(!isPaid);
        pay.setVisibility(isPaid ? View.GONE : View.VISIBLE);

        final MetodoPago pago = mPedidoHelper.getMetodoPago();

        // Only a card order hides cancelling after payment; for any other method, cancel stays
        // available whatever the paid flag says.
        if (pago.equals(MetodoPago.CARD)) {

            cancelar.setEnabled(!isPaid);
            cancelar.setVisibility(isPaid ? View.GONE : View.VISIBLE);

        } else {

            cancelar.setEnabled(true);
            cancelar.setVisibility(View.VISIBLE);
        }

        setState(mPedidoHelper.getEstado());
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Result of the PayU payment screen started in onPay()
        if (requestCode == 65535) {

            final Payu payu = Payu.getInstance(mSession);
            payu.resultPay(resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu (@NonNull Menu menu) {

        // Inflates the orders menu without calling the base version and stores the shop and
        // internal items in the base class fields. The casts need both icons to be LayerDrawable,
        // otherwise a ClassCastException is thrown.
        getMenuInflater().inflate(R.menu.menu_pedidos, menu);
        mMenuShop = menu.findItem(R.id.menu_shop);
        mMenuInterno = menu.findItem(R.id.menu_interno);
        mLayerDrawableShop = (LayerDrawable) mMenuShop.getIcon();
        mLayerDrawableInternal = (LayerDrawable) mMenuInterno.getIcon();

        return true;
    }

    @Override
    public void onEvent (int newId, @NonNull Event event, String title, String msg, Bitmap bitmap) {

        // Another order's event keeps its notification and leaves this screen alone.
        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
        if (newId != mPedidoHelper.getPedidoIdRemoto()) return;
        // Only this order's notification is cleared, before the event is handled.
        cancelNotification(newId);

        switch (event) {

            // These are status changes of this order; any other event, including other delivery
            // events, goes to the base handler.
            case DOMICILIO_CONFIRMADO:
            case DOMICILIO_RECHAZADO:
            case DOMICILIO_DESPACHADO:

                onCreateDialog(title, msg, bitmap, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick (DialogInterface dialog, int which) {

                        // recreate() rebuilds the screen from the current intent and reads the order
                        // state again.
                        recreate();
                    }
                });

                break;

            default:
                super.onEvent(newId, event, title, msg, bitmap);
                break;
        }
    }

    private void initUI (@Nullable Bundle bundle) {

        Log.e(TAG, "initUI() called with: bundle = [" + bundle + "]");

        // A bundle with neither key leaves pedidoId unchanged: 0 on first creation, the previous
        // order when reached from onNewIntent.
        if (bundle == null) {

            pedidoId = 0;

        } else if (bundle.containsKey("domicilio_id")) {

            pedidoId = bundle.getInt("domicilio_id");

        } else if (bundle.containsKey("domicilio_id_remoto")) {

            final int remoteId = bundle.getInt("domicilio_id_remoto");
            pedidoId = DataPedido.getIdByRemote(this, remoteId);
        }

        // With no id, including a getIdByRemote result of 0, the helper is chosen by order type
        // DOMICILIO instead.
        if (pedidoId == 0) {

            mPedidoHelper = PedidoHelper.getInstance(TipoPedido.DOMICILIO);

        } else {

            mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
        }

        // There is nothing to show, so the activity closes before any field or listener is set.
        if (mPedidoHelper.isPedidoNull()) {
            finish();
            return;
        }
        // The helper's own id replaces pedidoId, so later lookups use the order actually shown,
        // even when it came from the type lookup.
        pedidoId = mPedidoHelper.getPedidoId();

        // Currency in the device locale with no forced decimals: a whole total prints without a
        // fractional part, while a fractional one keeps up to the currency's usual digits.
        final NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setMinimumFractionDigits(0);

        id_pedido.setText(String.valueOf(mPedidoHelper.getPedidoIdRemoto()));
        cantidad.setText(getString(R.string.cantidad_items, mPedidoHelper.getPlatosSize()));
        nombre.setText(mPedidoHelper.getNombreContacto());
        mesa.setText(String.valueOf(mPedidoHelper.getDireccion()));
        total.setText(format.format(mPedidoHelper.getTotal()));

        setImageUrl(logo, mPedidoHelper.getUrlLogo(), true);

        pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {

                // The session e-mail is lowercased so it can pass isEmailValid, whose domain part
                // accepts only lowercase letters.
                final String eMail = mSession.getString("email");

                onPay(eMail.toLowerCase());
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(DomicilioProgressActivity.this);
                builder.setMessage("Desea cancelar el domicilio?");

                builder.setPositiveButton(DomicilioProgressActivity.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick (@NonNull DialogInterface dialog, int which) {

                        dialog.dismiss();
                        onProgress.show();
                        // The helper is fetched again at click time because onResume, onEvent and
                        // onPay also assign mPedidoHelper.
                        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
                        mPedidoHelper.cancelOrder(DomicilioProgressActivity.this);
                    }
                });

                builder.setNegativeButton(DomicilioProgressActivity.this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick (@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Only one alert is kept in onAlert; an earlier one is dismissed before the new
                // one replaces it.
                if (onAlert != null) {
                    onAlert.dismiss();
                }

                onAlert = builder.create();
                onAlert.show();
            }
        });

        detalle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {

                final Intent detalleIntent = new Intent(DomicilioProgressActivity.this, DomicilioDetalleActivity.class);
                // This is the id resolved in initUI, also when the helper was chosen by type.
                detalleIntent.putExtra("domicilio_id", pedidoId);

                startActivity(detalleIntent);
            }
        });
    }

    /**
     * Starts a card payment for the current order. An e-mail that is null, empty or fails
     * isEmailValid opens a dialog whose input is trimmed, lowercased and passed back into onPay,
     * so the dialog repeats until a valid address is entered or the user cancels.
     */
    private void onPay (@Nullable String eMail) {

        Log.i(TAG, "onPay() called with: email = [" + eMail + "]");

        if (eMail == null || eMail.isEmpty() || !isEmailValid(eMail)) {

            // Ask the user for a valid e-mail and retry
            final EditText textMail = new EditText(this);
            textMail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            textMail.setHint("mail@domain.com");

            new AlertDialog.Builder(this)
                    .setTitle("Digite su correo electronico")
                    .setView(textMail)
                    .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {

                        public void onClick (DialogInterface dialog, int whichButton) {

                            final String correo = textMail.getText().toString().trim();

                            onPay(correo.toLowerCase());
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                        public void onClick (@NonNull DialogInterface dialog, int whichButton) {

                            dialog.dismiss();
                        }
                    }).show();

            return;
        }

        // init must get the e-mail before startPay builds the payment from the order; a null
        // payment means none can start now, and an error dialog is shown instead.
        final Payu payu = Payu.getInstance(mSession);
        payu.init(eMail);
        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
        final Payment payment = payu.startPay(mPedidoHelper);

        if (payment == null) {

            onCreateDialog("Pagos no disponible", "Verifique que no tenga un pago en curso, intente mas tarde.");

        } else {

            final Intent intent = new Intent(this, PaymentActivity.class);
            intent.putExtra("com.evlanix.mobile.android.sdk.EXTRA_PAYMENT_INFO", payment);
            intent.putExtra("MERCHANT_ACTIONBAR_ICON", R.drawable.logo);
            // PaymentActivity reads these extras; its result comes back to onActivityResult under
            // the same request code, 65535.
            intent.putExtra("MERCHANT_RESPONSE_PAGE_ENABLE", true);

            startActivityForResult(intent, 65535, null);
        }
    }

    private boolean isEmailValid (@NonNull String email) {
        return email.trim().matches("[a-zA-Z0-9._%+-]+@[a-z0-9-]+(\\.[a-z0-9-]+)+");
    }

    /**
     * Shows exactly one label and switches on the matching step icon for the given state; a state
     * without a case here leaves the views unchanged.
     */
    private void setState (@NonNull EstadoPedido state) {

        Log.d(TAG, "setState() called with: state = [" + state + "]");

        switch (state) {

            case ENVIADO:

                // For card orders not yet paid, the first step reads "POR PAGAR" instead of the
                // state title; other payment methods and paid orders show the title.
                one_.setText(mPedidoHelper.getMetodoPago().equals(MetodoPago.CARD) ? (!mPedidoHelper.isPaid() ? "POR PAGAR" : state.getTitle()) : state.getTitle());
                one_.setVisibility(View.VISIBLE);
                two_.setVisibility(View.INVISIBLE);
                three_.setVisibility(View.INVISIBLE);

                _one.setImageResource(R.drawable.pedido_pendiente_on);
                _two.setImageResource(R.drawable.pedido_preparacion_off);
                _three.setImageResource(R.drawable.pedido_finalizado_off);

                break;

            case CONFIRMADO:

                two_.setText(state.getTitle());
                one_.setVisibility(View.INVISIBLE);
                two_.setVisibility(View.VISIBLE);
                three_.setVisibility(View.INVISIBLE);

                _one.setImageResource(R.drawable.pedido_pendiente_off);
                _two.setImageResource(R.drawable.pedido_preparacion_on);
                _three.setImageResource(R.drawable.pedido_finalizado_off);

                break;

            case ENTREGADO:

                three_.setText(state.getTitle());
                one_.setVisibility(View.INVISIBLE);
                two_.setVisibility(View.INVISIBLE);
                three_.setVisibility(View.VISIBLE);

                _one.setImageResource(R.drawable.pedido_pendiente_off);
                _two.setImageResource(R.drawable.pedido_preparacion_off);
                _three.setImageResource(R.drawable.pedido_finalizado_on);

                break;

            // Rejected and cancelled both end on the third step, with the rejected icon instead of
            // the finished one.
            case RECHAZADO:
            case CANCELADO:

                three_.setText(state.getTitle());
                one_.setVisibility(View.INVISIBLE);
                two_.setVisibility(View.INVISIBLE);
                three_.setVisibility(View.VISIBLE);

                _one.setImageResource(R.drawable.pedido_pendiente_off);
                _two.setImageResource(R.drawable.pedido_preparacion_off);
                _three.setImageResource(R.drawable.pedido_rechazado_on);

                break;
        }
    }
}
