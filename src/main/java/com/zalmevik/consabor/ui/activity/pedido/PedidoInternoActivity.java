/*
 * Confirmation screen for the current cart order, showing the restaurant logo, the user's name,
 * the dish count and the total, plus a table field. The button stores the table number in the
 * shared PedidoHelper and calls sendOrder. An empty field is stored as 0. When the intent has an
 * "auto" extra, the field is hidden and preset to -2, which the button then stores.
 */
package com.zalmevik.consabor.ui.activity.pedido;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.ui.controller.ActivityController;

import org.json.JSONException;

public class PedidoInternoActivity extends ActivityController {

    private static final String TAG = PedidoInternoActivity.class.getName();
    private PedidoHelper mPedidoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pedido_interno);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setTitle(getString(R.string.back));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText mesa = findViewById(R.id.lugar);
        ImageView logo = findViewById(R.id.logo);
        TextView nombre = findViewById(R.id.nombre);
        TextView cantidad = findViewById(R.id.cantidad);
        TextView total = findViewById(R.id.total);
        final TextView message = findViewById(R.id.message);
        Button action = findViewById(R.id.action);

        // The default instance is the current cart order, the same one the button later sends.
        mPedidoHelper = PedidoHelper.getInstance();
        String restauranteID = mPedidoHelper.getRestauranteID();
        // Logo, name, count and message are set only when the order has a restaurant id; a
        // JSONException while loading the restaurant leaves them unset.
        if (restauranteID != null) {
            try {
                ModelRestaurante restaurante = DataRestaurante.findById(this, restauranteID);

                setImageUrl(logo, restaurante.getLogo(), true);
                // The name label shows the signed-in user's name from the session, not the
                // restaurant's name.
                nombre.setText(mSession.getString("name"));
                cantidad.setText(getString(R.string.carrito_pedido_size, mPedidoHelper.getPlatosSize()));
                message.setText(R.string.no_title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The total is written even when no restaurant id is set.
        total.setText(onNumberFormat.format(mPedidoHelper.getTotal()));

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lugar = mesa.getText().toString().trim();
                mPedidoHelper.setMesa(Integer.parseInt( (lugar.equals("")) ? "0" : lugar ));
                mPedidoHelper.sendOrder(PedidoInternoActivity.this);
            }
        });

        String auto = getIntent().getStringExtra("auto");


        // Any non-null "auto" value counts. The preset "-2" is read when the button is tapped, so
        // the hidden field still supplies the table value.
        if (auto != null) {
            mesa.setVisibility(View.GONE);
            mesa.setText("-2");
            findViewById(R.id.lugar_label).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // super builds the menu and fills the base fields, which are then hidden, leaving this
        // screen without the cart menu items.
        boolean b = super.onCreateOptionsMenu(menu);
        mMenuShop.setVisible(false);
        mMenuInterno.setVisible(false);
        mMenuDomicilio.setVisible(false);
        return b;
    }

    /**
     * Left empty, so the base class's badge update does nothing on this screen.
     */
    @Override
    public void updateBadge() {
    }

}
