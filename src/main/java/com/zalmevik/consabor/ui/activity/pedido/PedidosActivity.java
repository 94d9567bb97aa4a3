/*
 * Lists active orders in a RecyclerView, one card per order with logo, name, table, total and
 * state, plus buttons for progress and cancelling. The adapter queries all active orders when it
 * is built, and if there is exactly one it opens PedidoProgressActivity for it and finishes this
 * screen. Otherwise onResume sets the header and empty-state views from a fresh query and has the
 * adapter query again. Each card loads its own row by order id when bound. Order events either
 * reload the list or leave the screen.
 */
package com.zalmevik.consabor.ui.activity.pedido;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.notification.Event;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;

public class PedidosActivity extends ActivityController {

    private TextView size;
    private TextView empty;
    private ImageView empty_ico;
    private TextView mensaje;
    private Toolbar toolbar;

    private PedidoAdapter mAdapter;
    private PedidoHelper mPedidoHelper;
    @IdRes
    public int container = R.id.container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pedidos);
        super.onCreate(savedInstanceState);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.back);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        empty = (TextView) findViewById(R.id.empty);
        empty_ico = (ImageView) findViewById(R.id.empty_ico);
        mensaje = (TextView) findViewById(R.id.mensaje);
        size = (TextView) findViewById(R.id.size);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.contenedor);

        mPedidoHelper = PedidoHelper.getInstance(false);
        // mPedidoHelper must already be set here, because the adapter's cursor field calls
        // findAllActive on it during construction.
        mAdapter = new PedidoAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cursor cursor = mPedidoHelper.findAllActive();
        // Inside the first branch moveToFirst is true, so empty and empty_ico always end up GONE.
        // With no rows, the else branch shows them and hides the message.
        if(cursor.moveToFirst()){
            // One row uses the summary title, and more rows use the count string; for example, 3
            // active orders format pedido_resturantes_size with 3. mensaje is shown only when
            // exactly one order is active.
            size.setText(cursor.getCount() <= 1 ? getString(R.string.resumen_del_pedido) : getString(R.string.pedido_resturantes_size, cursor.getCount()));
            mensaje.setVisibility(cursor.getCount() == 1 ? View.VISIBLE : View.GONE);
            empty.setVisibility((!cursor.moveToFirst() ? View.VISIBLE : View.GONE));
            empty_ico.setVisibility((cursor.moveToFirst() ? View.GONE : View.VISIBLE));
        } else {
            size.setText(getString(R.string.resumen_del_pedido));
            mensaje.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            empty_ico.setVisibility(View.VISIBLE);
        }
        // This cursor is closed here, and update runs the adapter's own query, so the header and
        // the list come from separate reads.
        cursor.close();
        mAdapter.update();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // The inherited menu is built first, and then the shop and internal items are hidden on
        // this screen.
        boolean flag = super.onCreateOptionsMenu(menu);
        mMenuShop.setVisible(false);
        mMenuInterno.setVisible(false);
        return flag;
    }

    @Override
    public void updateBadge() { /* Nothing */ }

    @Override
    public void onEvent(int id, @NonNull Event event, String title, String msg, Bitmap bitmap) {
        // No order id is checked, so events for any order act on this screen.
        switch (event) {
            case PEDIDO_CONFIRMADO:
            case PEDIDO_ACTUALIZADO:
                onCreateDialog(title, msg, bitmap, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // recreate builds a new adapter, which queries again and may jump straight
                        // to the progress screen if only one order is left.
                        recreate();
                    }
                });
                break;
            case PEDIDO_CERRADO:
            case PEDIDO_RECHAZADO:
                onCreateDialog(title, msg, bitmap, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A closed or rejected order leaves the list through onBackPressed instead
                        // of reloading it.
                        onBackPressed();
                    }
                });
                break;
            default:
                super.onEvent(id, event, title, msg, bitmap);
                // Returning here skips the cancel below, so events handled by super keep their
                // notification.
                return;
        }
        // Reached only for the four handled events; the screen is rebuilt from the dialog's button.
        cancelNotification(id);
    }

    /**
     * Keeps one cursor over the active orders for positions and item count. Only column 0, the
     * order id, is read from it, and each card fetches its own details.
     */
    private class PedidoAdapter extends RecyclerView.Adapter {

        /**
         * Runs before the constructor body, so the cursor is already open when the single-order
         * check happens.
         */
        Cursor cursor = mPedidoHelper.findAllActive();

        PedidoAdapter() {
            // With a single active order, open its progress screen directly
            if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                int pedido_id = cursor.getInt(0);
                Intent intent = new Intent(PedidosActivity.this, PedidoProgressActivity.class);
                intent.putExtra("pedido_id", pedido_id);
                startActivity(intent);
                // The adapter is built in onCreate, so finishing here closes the list before any
                // card is bound.
                finish();
            }
        }

        /**
         * Closes the old cursor before replacing it, and notifyDataSetChanged then rebinds the
         * visible cards from the new query.
         */
        void update() {
            cursor.close();
            cursor = mPedidoHelper.findAllActive();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_pedido, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ViewHolder) {
                // The adapter position maps straight to the cursor row, and column 0 of that row
                // is the order id handed to the holder.
                cursor.moveToPosition(position);
                int id = cursor.getInt(0);
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.onBindView(id);
            }
        }

        @Override
        public int getItemCount() {
            return cursor.getCount();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView logo;
            TextView nombre;
            TextView mesa;
            TextView total;
            TextView estado;
            Button detalle;
            Button cancelar;

            public ViewHolder(@NonNull View view) {
                super(view);

                logo = (ImageView) view.findViewById(R.id.logo);
                nombre = (TextView) view.findViewById(R.id.nombre);
                mesa = (TextView) view.findViewById(R.id.lugar);
                total = (TextView) view.findViewById(R.id.total);
                estado = (TextView) view.findViewById(R.id.estado);

                detalle = (Button) view.findViewById(R.id.detalle);
                cancelar = (Button) view.findViewById(R.id.cancelar);
            }

            void onBindView(final int pedido_id){
                // A second query by id supplies columns 1 to 4: table, state text, restaurant id
                // and restaurant logo. It is closed at the end of this method.
                Cursor cursor = mPedidoHelper.findByPedidoId(pedido_id);
                // The name comes from the session's name entry, not from the order row, so every
                // card shows the same name.
                nombre.setText(mSession.getString("name"));
                total.setText(onNumberFormat.format(mPedidoHelper.getTotalPedidoById(pedido_id)));

                detalle.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(PedidosActivity.this, PedidoProgressActivity.class);
                        intent.putExtra("pedido_id", pedido_id);
                        startActivity(intent);
                    }
                });
                cancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PedidosActivity.this);
                        builder.setMessage("Desea cancelar el pedido?");
                        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                onProgress.show();

                                // This replaces the activity-wide mPedidoHelper with this order's
                                // instance, and later findAllActive calls in onResume and the
                                // adapter go through that instance.
                                mPedidoHelper = PedidoHelper.getInstance(pedido_id);
                                mPedidoHelper.cancelOrder(PedidosActivity.this);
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

                // Without a row, only the name, the total and the button listeners are set for
                // this card.
                if(cursor.moveToFirst()) {
                    final int _mesa = cursor.getInt(1);
                    final String _estado = cursor.getString(2);
                    final String _restaurante_id = cursor.getString(3);
                    String _restaurante_logo = cursor.getString(4);

                    logo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent intent = new Intent(PedidosActivity.this, RestauranteActivity.class);
                            intent.putExtra("restaurante_id", _restaurante_id);
                            startActivity(intent);
                        }
                    });

                    mesa.setText(String.valueOf(_mesa));
                    setImageUrl(logo, _restaurante_logo, true);
                    estado.setText(_estado);

                    EstadoPedido pedido = EstadoPedido.fromString(_estado);
                    // Cancelling is offered only while the state text parses to ENVIADO, and
                    // INVISIBLE keeps the button's space in the card.
                    cancelar.setVisibility(pedido.equals(EstadoPedido.ENVIADO) ? View.VISIBLE : View.INVISIBLE);
                }
                cursor.close();
            }
        }
    }
}
