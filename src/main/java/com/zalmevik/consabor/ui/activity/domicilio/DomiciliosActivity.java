/*
 * Shows a summary of one delivery order (name, address, state, logo and total) and lets the user
 * open its details or cancel it while it is still only sent. onCreate picks the order from the
 * pedido_id extra or, failing that, by order type, and reads its fields from the cursor returned
 * by getDataDomicilio. A message in the msg extra is shown below the summary. onEvent stores each
 * incoming message there before its dialog recreates the activity, so the rebuilt screen displays
 * it.
 */
package com.zalmevik.consabor.ui.activity.domicilio;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.notification.Event;
import com.zalmevik.consabor.ui.controller.ActivityController;

@Deprecated
public class DomiciliosActivity extends ActivityController {

    private ImageView mLogo;
    private TextView mNombre, mDireccion, mTotal, mEstado, mMensaje;

    private PedidoHelper mPedidoHelper;
    /**
     * Stays -1 until an id is read from the extras; any value of 0 or less selects the order by
     * type.
     */
    private int pedidoId = -1;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        setContentView(R.layout.activity_domicilios);

        super.onCreate(savedInstanceState);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.back);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mLogo = (ImageView) findViewById(R.id.logo);
        mNombre = (TextView) findViewById(R.id.nombre);
        mDireccion = (TextView) findViewById(R.id.cupo);
        mTotal = (TextView) findViewById(R.id.fecha);
        mEstado = (TextView) findViewById(R.id.estado);
        mMensaje = (TextView) findViewById(R.id.mensaje);

        if (getIntent() != null && getIntent().getExtras() != null) {

            if (getIntent().getExtras().containsKey("pedido_id")) {
                pedidoId = getIntent().getExtras().getInt("pedido_id");
            }

            if (getIntent().getExtras().containsKey("msg")) {
                mMensaje.setText(getIntent().getExtras().getString("msg"));
            }
        }

        if (pedidoId <= 0) {

            mPedidoHelper = PedidoHelper.getInstance(TipoPedido.DOMICILIO);

        } else {

            mPedidoHelper = PedidoHelper.getInstance(Integer.valueOf(pedidoId));
        }

        // Columns are read by position: 0 name, 1 address, 2 state text, 3 logo URL. An empty
        // cursor leaves the fields and the cancel button as the layout defines them.
        final Cursor cursor = mPedidoHelper.getDataDomicilio();

        if (cursor.moveToFirst()) {

            mNombre.setText(cursor.getString(0));
            mDireccion.setText(cursor.getString(1));

            final EstadoPedido state = EstadoPedido.fromString(cursor.getString(2));

            mEstado.setText(state.getTitle().toUpperCase());

            // Cancelling is offered only while the order is still ENVIADO.
            findViewById(R.id.cancel).setVisibility(state.equals(EstadoPedido.ENVIADO) ? View.VISIBLE : View.GONE);

            setImageUrl(mLogo, cursor.getString(3), true);

            mTotal.setText(onNumberFormat.format(mPedidoHelper.getTotal()));
        }

        // The cursor is closed whether or not a row was found.
        cursor.close();
    }

    @Override
    public void onEvent (int newId, @NonNull Event event, String title, String msg, @Nullable Bitmap bitmap) {

        // The message is saved in this activity's intent, so recreate() rebuilds the screen with
        // it and onCreate shows it in mMensaje.
        getIntent().putExtra("msg", msg);

        // Unlike the progress screen, this reacts to every listed delivery event without checking
        // newId against the shown order, and it also handles DOMICILIO_ACTUALIZADO.
        switch (event) {

            case DOMICILIO_CONFIRMADO:
            case DOMICILIO_ACTUALIZADO:
            case DOMICILIO_DESPACHADO:
            case DOMICILIO_RECHAZADO:

                onCreateDialog(title, msg, bitmap, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick (@NonNull DialogInterface dialog, int which) {

                        dialog.dismiss();
                        recreate();
                    }
                });

                // The notification is cleared right away, before the user answers the dialog.
                cancelNotification(newId);
                break;

            default:
                super.onEvent(newId, event, title, msg, bitmap);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu (@NonNull Menu menu) {

        // The base class fills the menu fields first; this screen then hides all three items.
        final boolean created = super.onCreateOptionsMenu(menu);

        mMenuShop.setVisible(false);
        mMenuInterno.setVisible(false);
        mMenuDomicilio.setVisible(false);

        return created;
    }

    @Override
    public void updateBadge () {

    }

    /**
     * The View parameter matches the signature Android needs for a click handler named in a
     * layout; the id passed is the one the helper resolved, also when the order was chosen by
     * type.
     */
    public void onDetalle (View view) {

        final Intent intent = new Intent(this, DomicilioDetalleActivity.class);
        intent.putExtra("domicilio_id", mPedidoHelper.getPedidoId());

        startActivity(intent);
    }

    /**
     * Asks for confirmation, then shows progress and calls cancelOrder on the helper chosen in
     * onCreate; any earlier alert is dismissed first.
     */
    public void onCancel (View view) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Desea cancelar el domicilio?");

        builder.setPositiveButton(this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick (@NonNull DialogInterface dialog, int which) {

                dialog.dismiss();
                onProgress.show();
                mPedidoHelper.cancelOrder(DomiciliosActivity.this);
            }
        });

        builder.setNegativeButton(this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick (@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (onAlert != null) {
            onAlert.dismiss();
        }

        onAlert = builder.create();
        onAlert.show();
    }
}
