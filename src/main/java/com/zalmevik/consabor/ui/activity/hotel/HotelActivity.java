/*
 * Checkout screen for a hotel order: it reads the current order from the shared PedidoHelper
 * instance and shows the restaurant logo, the user's name, the number of dishes and the total. The
 * action button stores the place chosen in the spinner on the order and asks PedidoHelper to send
 * it. The shop, internal and delivery menu items are hidden, and the badge update does nothing
 * here.
 */
package com.zalmevik.consabor.ui.activity.hotel;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.ui.controller.ActivityController;

import org.json.JSONException;

public class HotelActivity extends ActivityController {

    private static final String TAG = HotelActivity.class.getName();
    /**
     * A shared singleton, so the order shown and sent is the one built on earlier screens.
     */
    private PedidoHelper mPedidoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hotel);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setTitle(getString(R.string.back));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        /**
         * Inicializar vistas
         */
        final Spinner ubicacion;
        ImageView logo;
        TextView nombre, cantidad, total, message;
        Button action;

        ubicacion = (Spinner) findViewById(R.id.lugar);
        logo = (ImageView) findViewById(R.id.logo);
        nombre = (TextView) findViewById(R.id.nombre);
        cantidad = (TextView) findViewById(R.id.cantidad);
        total = (TextView) findViewById(R.id.total);
        message = (TextView) findViewById(R.id.message);
        action = (Button) findViewById(R.id.action);

        mPedidoHelper = PedidoHelper.getInstance();
        String restauranteID = mPedidoHelper.getRestauranteID();

        // With no restaurant id, the logo, name, count and message are left unfilled, but the
        // total below is still shown.
        if (restauranteID != null) {
            try {
                ModelRestaurante modelRestaurante = DataRestaurante.findById(this, restauranteID);
                // A missing restaurant row gives a null url, which is still passed to setImageUrl.
                String url = modelRestaurante != null ? modelRestaurante.getLogo() : null;
                setImageUrl(logo, url, true);
                nombre.setText(mSession.getString("name"));
                cantidad.setText(getString(R.string.carrito_pedido_size, mPedidoHelper.getPlatosSize()));
                message.setText(R.string.no_title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The total is formatted with the number format inherited from ActivityController.
        total.setText(onNumberFormat.format(mPedidoHelper.getTotal()));

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner's selected item is cast to String, so its adapter must hold strings;
                // the place is set before sendOrder so it goes out with the order.
                String lugar = (String) ubicacion.getSelectedItem();
                mPedidoHelper.setLugar(lugar);
                mPedidoHelper.sendOrder(HotelActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // The parent builds the menu first, and the three inherited items are then hidden, keeping
        // its return value.
        boolean result = super.onCreateOptionsMenu(menu);
        mMenuShop.setVisible(false);
        mMenuInterno.setVisible(false);
        mMenuDomicilio.setVisible(false);
        return result;
    }

    /**
     * Left empty, so this screen shows no badge updates.
     */
    @Override
    public void updateBadge() {}
}
