/*
 * Shows the shopping cart: one card per plate from the order helper, with quantity buttons, a
 * delete action and the plate's chosen extras, plus the order totals. Every change goes to
 * mPedidoHelper first, then updateData redraws the plate count, subtotal, discount and total from
 * it. viewToggle switches between the order view and the empty view by plate count. The confirm
 * button asks for login when the session token is empty; otherwise it opens the next screen for
 * the order's type and mode. Dialogs share the onAlert field, so a new one first dismisses any
 * still shown.
 */
package com.zalmevik.consabor.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.ModoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.model.ModelAdicional;
import com.zalmevik.consabor.database.model.ModelOpcion;
import com.zalmevik.consabor.ui.activity.domicilio.DatosEnvioActivity;
import com.zalmevik.consabor.ui.activity.hotel.HotelActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidoInternoActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;

import org.json.JSONException;

public class CarritoActivity extends ActivityController {
    String TAG = CarritoActivity.class.getSimpleName();
    private LinearLayout layout;
    private PedidoHelper mPedidoHelper;

    private TextView mPlatos, mPedidos, mDescuentos, mTotal;

    private ViewSwitcher viewSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_carrito);

        super.onCreate(savedInstanceState);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.carrito_title);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layout = (LinearLayout) findViewById(R.id.layout_platos);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        mPlatos = (TextView) findViewById(R.id.numero_platos);
        mPedidos = (TextView) findViewById(R.id.restaurante);
        mDescuentos = (TextView) findViewById(R.id.descuento);
        mTotal = (TextView) findViewById(R.id.total);

        // Every count, total and plate shown on this screen is read from this helper.
        mPedidoHelper = PedidoHelper.getInstance(true);

        // Runs once the views and the helper are set, so the screen opens on the empty view when
        // there are no plates.
        viewToggle();
        updateData();

        // getAllPlatos can throw JSONException; the stack trace is printed, and the cards added
        // before the failure stay in the layout.
        try {
            for (PedidoHelper.PlatosHelper plato : mPedidoHelper.getAllPlatos()) {
                layout.addView(onLoadCard(plato));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token opens the login dialog instead of any order screen.
                if (mSession.getToken().equals("")) {
                    onCreateDialogLogin(getString(R.string.carrito_title_dialog));
                } else {
                    // The order type picks the next screen: hotel orders open HotelActivity, home
                    // delivery first shows the delivery-cost warning, and in-house orders open
                    // PedidoInternoActivity, with an extra added in self-service mode.
                    switch (mPedidoHelper.getTipo()) {
                        case HOTEL:
                            startActivity(new Intent(CarritoActivity.this, HotelActivity.class));
                            break;
                        case DOMICILIO:
                            toDomicilio();
                            break;
                        case INTERNO:
                            ModoPedido modo = mPedidoHelper.getModo();
                            Intent intent = new Intent(CarritoActivity.this, PedidoInternoActivity.class);
                            switch (modo) {
                                case NORMAL:
                                    startActivity(intent);
                                    break;
                                case AUTO_SERVICIO:
                                    Toast.makeText(CarritoActivity.this, "Auto Servicio", Toast.LENGTH_SHORT).show();
                                    // PedidoInternoActivity gets the same intent in both modes;
                                    // this extra is the only difference.
                                    intent.putExtra("auto", "servicio");
                                    startActivity(intent);
                                    break;
                            }
                            break;
                        case TAKEOUT:
                            Toast.makeText(CarritoActivity.this, "", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        boolean b = super.onCreateOptionsMenu(menu);
        // Hides the shop and in-house items of the menu built by the base class; the base call's
        // result is returned unchanged.
        mMenuShop.setVisible(false);
        mMenuInterno.setVisible(false);
        return b;
    }

    /**
     * Does nothing on this screen, although the delete handler still calls it after removing a
     * plate.
     */
    @Override
    public void updateBadge() {

    }

    /**
     * Redraws the summary from the helper, so it has to run after each change to plates or
     * quantities.
     */
    private void updateData() {
        mPlatos.setText(getString(R.string.carrito_pedido_size, mPedidoHelper.getPlatosSize()));
        mPedidos.setText(onNumberFormat.format(mPedidoHelper.getSubTotal()));
        mTotal.setText(onNumberFormat.format(mPedidoHelper.getTotal()));

        int descuento = mPedidoHelper.getDescuento();

        // A zero discount hides both the label and the value; for example, getDescuento() of 0
        // leaves only subtotal and total visible. The text is set either way.
        findViewById(R.id.descuento_label).setVisibility(descuento == 0 ? View.GONE : View.VISIBLE);
        mDescuentos.setVisibility(descuento == 0 ? View.GONE : View.VISIBLE);
        mDescuentos.setText(onNumberFormat.format(descuento));
    }

    /**
     * Warns that the delivery cost is not part of the total. Only Continuar goes on to the
     * delivery data screen; cancel just closes the dialog.
     */
    private void toDomicilio() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Advertencia!");
        builder.setIcon(R.drawable.info);
        builder.setMessage("El costo del domicilio no esta incluido en el total del pedido");
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(CarritoActivity.this, DatosEnvioActivity.class));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Dismissing the previous dialog before replacing onAlert keeps at most one dialog from
        // this field on screen.
        if (onAlert != null) {
            onAlert.dismiss();
        }
        onAlert = builder.create();
        onAlert.show();
    }

    /**
     * The ViewSwitcher flips with showNext, so each branch checks the current child first; without
     * that check a second call would switch back to the wrong view. For example, deleting the last
     * plate gives size 0 while vista_pedido is shown, so it flips to vacio; a later call with size
     * 0 does nothing.
     */
    private void viewToggle() {
        if (mPedidoHelper.getPlatosSize() > 0) {
            if (viewSwitcher.getCurrentView().getId() != R.id.vista_pedido) {
                viewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getBaseContext(), true));
                viewSwitcher.showNext();
            }
        } else {
            if (viewSwitcher.getCurrentView().getId() != R.id.vacio) {
                viewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getBaseContext(), true));
                viewSwitcher.showNext();
            }
        }
    }

    /**
     * Builds one cart card for a plate and wires its buttons to that same plate and to this card's
     * quantity and price views.
     */
    private View onLoadCard(@NonNull final PedidoHelper.PlatosHelper _plato) {
        // Inflated against layout to get its layout parameters but not attached; the caller adds
        // it.
        final View view = LayoutInflater.from(this).inflate(R.layout.card_carrito, layout, false);

        final TextView cantidad = (TextView) view.findViewById(R.id.cantidad);
        final TextView precio = (TextView) view.findViewById(R.id.precio);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.listView);
        TextView descuento = (TextView) view.findViewById(R.id.descuento);

        ((TextView) view.findViewById(R.id.categoria)).setText(_plato.getCategoria());
        ((TextView) view.findViewById(R.id.plato)).setText(_plato.getNombre());
        // An empty observation hides its label and text as INVISIBLE, so the card keeps their
        // space.
        if (_plato.getObservacion().equals("")) {
            view.findViewById(R.id.observacion_label).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.observacion).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.observacion)).setText(_plato.getObservacion());
        }

        // The per-plate discount line shows only for a discount above zero.
        descuento.setVisibility(_plato.getDescuento() > 0 ? View.VISIBLE : View.GONE);
        descuento.setText(getString(R.string.carrito_descuento, _plato.getDescuento()));

        setImageUrl((ImageView) view.findViewById(R.id.image), _plato.getImagenUrl(), true);

        cantidad.setText(String.valueOf(_plato.getCantidad()));
        precio.setText(onNumberFormat.format(_plato.getTotal()));

        // The extras are a JSON array stored on the plate, parsed with Gson into ModelAdicional
        // objects; an extra with no chosen options gets no row.
        if (_plato.getAdicionales() != null) {
            Gson gson = new Gson();
            ModelAdicional[] adicionales = gson.fromJson(_plato.getAdicionales(), ModelAdicional[].class);
            for (ModelAdicional adicional : adicionales) {
                if (!adicional.getOpciones().isEmpty())
                    linearLayout.addView(onLoadAdicionales(adicional));
            }
        }

        // Both buttons pass the same views and plate into count, which bounds the quantity and
        // updates the helper.
        view.findViewById(R.id.menos_cantidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count(false, cantidad, precio, _plato);
            }
        });

        view.findViewById(R.id.mas_cantidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count(true, cantidad, precio, _plato);
            }
        });

        // Deleting asks for confirmation, with the plate's name as the message.
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CarritoActivity.this);
                builder.setTitle("Eliminar plato del carrito?");
                builder.setMessage(_plato.getNombre());
                builder.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        // After removal from the helper the summary is redrawn and the card is
                        // hidden with GONE rather than removed from layout; viewToggle then shows
                        // the empty view if this was the last plate.
                        mPedidoHelper.removePlato(_plato.getId());
                        mPlatos.setText(getString(R.string.carrito_pedido_size, mPedidoHelper.getPlatosSize()));
                        updateData();
                        view.setVisibility(View.GONE);
                        updateBadge();
                        viewToggle();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (onAlert != null) {
                    onAlert.dismiss();
                }
                onAlert = builder.create();
                onAlert.show();
            }
        });
        return view;
    }

    /**
     * Reads the current quantity from the shown text, not from the plate, and keeps it between 1
     * and 9: a press that would leave that range returns with no change. For example, 9 with add
     * stays 9, and 3 with subtract becomes 2.
     */
    private void count(boolean add, @NonNull TextView conta, @NonNull TextView precio, @NonNull PedidoHelper.PlatosHelper plato) {

        int count = Integer.parseInt(conta.getText().toString());
        if (add) {
            if (count >= 9)
                return;
            count++;
        } else {
            if (count <= 1)
                return;
            count--;
        }
        // The plate gets the new quantity before the helper is asked to save it; the screen's
        // quantity, price and summary change only when updateCantidad returns true.
        plato.setCantidad(count);

        if (mPedidoHelper.updateCantidad(plato)) {
            conta.setText(String.valueOf(count));
            precio.setText(onNumberFormat.format(mPedidoHelper.getTotalPlato(plato)));
            updateData();
        }
    }


    /**
     * Builds one row for an extra: its name, then its option names joined by a comma and a space
     * and ended with a period. For example, options A and B give "A, B.".
     */
    private View onLoadAdicionales(@NonNull ModelAdicional adicionalModel) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_adicional, layout, false);
        TextView adicional = (TextView) view.findViewById(R.id.adicional);
        adicional.setText(adicionalModel.getNombre());
        TextView opciones = (TextView) view.findViewById(R.id.opciones);
        String aux = "";
        for (ModelOpcion opcion : adicionalModel.getOpciones()) {
            // The empty accumulator marks the first option, which gets no leading separator.
            if (aux.equals("")) {
                aux += opcion.getNombre();
            } else {
                aux += ", " + opcion.getNombre();
            }
        }
        aux += ".";
        opciones.setText(aux);
        return view;
    }
}
