/*
 * Shows one order's progress as three slots (pending, in preparation, and finished or rejected),
 * each with an icon and a label. Beside them it shows the order's number, item count, contact
 * name, table, total and restaurant logo. initUI works out which order to show from the intent
 * extras, stores it in pedidoId, and fills the fixed fields and the button listeners. onResume
 * then reads the order's current EstadoPedido and lights the matching slot through setState. The
 * PedidoHelper is fetched again by pedidoId in onResume, onEvent and the cancel action rather than
 * kept from initUI, and push events for this order show a dialog that rebuilds the screen.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.database.data.DataPedido;
import com.zalmevik.consabor.notification.Event;
import com.zalmevik.consabor.payu.MetodoPago;
import com.zalmevik.consabor.ui.controller.ActivityController;

import java.text.NumberFormat;
import java.util.Locale;

public class PedidoProgressActivity extends ActivityController {

    private final static String TAG = PedidoProgressActivity.class.getName();
    /**
     * Labels under the three progress slots. setState makes exactly one of them VISIBLE and the
     * other two INVISIBLE, and only the visible one gets new text.
     */
    private TextView one_;
    private TextView two_;
    private TextView three_;
    /**
     * Icons for the same three slots. Each state switches one icon to its _on drawable and the
     * others to _off, and the third slot uses a rejected drawable for CANCELADO and RECHAZADO.
     */
    private ImageView _one;
    private ImageView _two;
    private ImageView _three;
    private TextView cantidad;
    private TextView id_pedido;
    private TextView nombre;
    private TextView mesa;
    private TextView total;

    private ImageView logo;

    private Button cancelar;
    private Button pay;
    private Button detalle;

    private PedidoHelper mPedidoHelper;
    /**
     * Local id of the order on screen. It starts at 0, is set by initUI from the extras and then
     * overwritten with the helper's own id. onResume, onEvent, the cancel action and the detail
     * intents use it to reach the order.
     */
    private int pedidoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when the inherited
        // setup runs.
        setContentView(R.layout.activity_pedido_progress);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.estado_del_pedido);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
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
        mesa = (TextView) findViewById(R.id.mesa);
        total = (TextView) findViewById(R.id.total);

        logo = (ImageView) findViewById(R.id.logo);

        cancelar = (Button) findViewById(R.id.cancelar);
        pay = (Button) findViewById(R.id.pay);
        detalle = (Button) findViewById(R.id.detalle);

        // The pay button is hidden on every creation, and nothing in this class makes it visible
        // again.
        pay.setVisibility(View.GONE);

        // With no extras, initUI does nothing and pedidoId stays 0.
        initUI(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras are read directly. setIntent keeps getIntent() pointing at the
        // current order, so a later recreate reloads it.
        setIntent(intent);
        initUI(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after both onCreate and onNewIntent, so the progress slots are refreshed every time
        // the screen returns. The shared helper is pointed back at this screen's order first.
        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
        EstadoPedido estado = mPedidoHelper.getEstado();
        setState(estado);
        // Cancelling is offered only while the order is ENVIADO. INVISIBLE keeps the button's
        // space in the layout.
        cancelar.setVisibility(!estado.equals(EstadoPedido.ENVIADO) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void updateBadge() { /* Nothing */ }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Unlike PedidosActivity, this inflates the menu without calling super and stores the shop
        // and internal items in the inherited fields. Both icons must be LayerDrawable layer
        // lists, or the casts throw ClassCastException.
        getMenuInflater().inflate(R.menu.menu_pedidos, menu);
        mMenuShop = menu.findItem(R.id.menu_shop);
        mMenuInterno = menu.findItem(R.id.menu_interno);
        mLayerDrawableShop  = (LayerDrawable) mMenuShop.getIcon();
        mLayerDrawableInternal  = (LayerDrawable) mMenuInterno.getIcon();
        return true;

    }

    @Override
    public void onEvent(int id, @NonNull Event event, String title, String msg, Bitmap bitmap) {
        // Another order's event keeps its notification and leaves this screen alone.
        mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
        // The id compared is the helper's remote order id, not the local pedidoId, so events must
        // carry the remote id to reach this screen.
        if (id != mPedidoHelper.getPedidoIdRemoto()) return;
        // The matching order's notification is cleared before the switch, so events passed on to
        // super have already lost it.
        cancelNotification(id);
        switch (event) {
            case PEDIDO_CONFIRMADO:
            case PEDIDO_ACTUALIZADO:
            case PEDIDO_CERRADO:
            case PEDIDO_RECHAZADO:
                onCreateDialog(title, msg, bitmap, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // recreate runs onCreate and onResume again, so the details and the
                        // progress slots both show the order's new state.
                        recreate();
                    }
                });
                break;
            default:
                super.onEvent(id, event, title, msg, bitmap);
                break;
        }
    }

    private void initUI(@Nullable Bundle bundle) {
        if(bundle != null){
            // pedido_id takes precedence, and the remote id is read only when the local key is
            // absent. If neither key is present, pedidoId keeps its previous value, which after
            // onNewIntent is the order shown before.
            if(bundle.containsKey("pedido_id")){
                pedidoId = bundle.getInt("pedido_id");
            }else if(bundle.containsKey("pedido_id_remoto")){
                // Resolve the local id from the remote one
                int id = bundle.getInt("pedido_id_remoto");
                pedidoId = DataPedido.getIdByRemote(this, id);
            }
            // A pedidoId of 0, whether never set or resolved to 0 from the remote id, falls back
            // to the helper chosen by TipoPedido.INTERNO instead of a specific order.
            if(pedidoId == 0) {
                mPedidoHelper = PedidoHelper.getInstance(TipoPedido.INTERNO);
            }else{
                mPedidoHelper = PedidoHelper.getInstance(pedidoId);
            }

            // With no order to show, the activity finishes instead of filling the views.
            if(mPedidoHelper.isPedidoNull()){
                finish();
            }else{
                // After the INTERNO fallback, this gives pedidoId the id of the order the helper
                // found, so later lookups by pedidoId reach that same order.
                pedidoId = mPedidoHelper.getPedidoId();
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                // Only the minimum is lowered; the maximum stays at the currency's default. For
                // example, 12500.0 prints as $12,500 rather than $12,500.00 in a US locale, while
                // a value with cents still shows them.
                format.setMinimumFractionDigits(0);

                id_pedido.setText(String.valueOf(mPedidoHelper.getPedidoIdRemoto()));
                cantidad.setText(getString(R.string.cantidad_items, mPedidoHelper.getPlatosSize()));
                nombre.setText(mPedidoHelper.getNombreContacto());
                mesa.setText(String.valueOf(mPedidoHelper.getMesa()));
                total.setText(format.format(mPedidoHelper.getTotal()));
                setImageUrl(logo, mPedidoHelper.getUrlLogo(), true);

                cancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Any dialog already held in onAlert is dismissed before the new one is
                        // stored, so at most one alert from this field is open at a time.
                        AlertDialog.Builder builder = new AlertDialog.Builder(PedidoProgressActivity.this);
                        builder.setMessage("Desea cancelar el pedido?");
                        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                onProgress.show();
                                // The helper is fetched again by pedidoId after the progress
                                // indicator is shown. This activity is passed to cancelOrder.
                                mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
                                mPedidoHelper.cancelOrder(PedidoProgressActivity.this);
                            }
                        });
                        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        if (onAlert != null) {
                            onAlert.dismiss();
                        }
                        onAlert = builder.create();
                        onAlert.show();
                    }
                });

                detalle.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Reads mPedidoHelper as it is at click time. NORMAL opens
                        // PedidoDetalleActivity and AUTO_SERVICIO opens PedidoDetalleAutoActivity,
                        // both with the local pedido_id, and any other mode does nothing.
                        switch (mPedidoHelper.getModo()){
                            case NORMAL:
                                Intent intent = new Intent(PedidoProgressActivity.this, PedidoDetalleActivity.class);
                                intent.putExtra("pedido_id", pedidoId);
                                startActivity(intent);
                                break;
                            case AUTO_SERVICIO:
                                Intent _intent = new Intent(PedidoProgressActivity.this, PedidoDetalleAutoActivity.class);
                                _intent.putExtra("pedido_id", pedidoId);
                                startActivity(_intent);
                                break;
                        }
                    }
                });

                // A table value of -2 (self-service) hides the table's label, icon and number. They
                // are never made visible again, even if a later intent brings another order.
                if(mPedidoHelper.getMesa() == -2){
                    findViewById(R.id.xxx).setVisibility(View.GONE);
                    findViewById(R.id.imageView11).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps an order state to one lit slot. ENVIADO lights the first and CONFIRMADO the second;
     * ENTREGADO lights the third with the finished icon, and CANCELADO or RECHAZADO light the
     * third with the rejected icon. A value not listed leaves every view as it was.
     */
    private void setState(@NonNull EstadoPedido state){
        Log.d(TAG, "setState() called with: state = [" + state + "]");
        switch (state){
            case ENVIADO:
                // For card payments, an unpaid order reads POR PAGAR instead of the state title,
                // and a paid one shows the title. Other payment methods always show the title.
                if (mPedidoHelper.getMetodoPago().equals(MetodoPago.CARD)){
                    one_.setText(!mPedidoHelper.isPaid() ? "POR PAGAR" : state.getTitle());
                }else{
                    one_.setText(state.getTitle());
                }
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
            case CANCELADO:
            case RECHAZADO:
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
