/*
 * Shows order history as a paged list, with a detail dialog for one order on request. onResume
 * resets the shared list to a single null entry, which the adapter draws as a progress row, and
 * asks for page 1. Each page reply in onSuccess strips null entries, appends the orders and swaps
 * between the list and an empty-state view. A scroll listener, attached after the first reply,
 * asks for further pages up to the count stored by onPages. Tapping a card's action calls
 * onLoadPlato, which fetches the order's dishes through onLoadDetails and onSetPlato when they are
 * not loaded yet, then builds the dialog.
 */
package com.zalmevik.consabor.ui.fragment.perfil;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonPageRequest;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.ProgressViewHolder;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.ui.widget.ImageCircle;
import com.zalmevik.consabor.utils.enumeracion.NotificationState;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.interfaces.ResponserPager;
import com.zalmevik.consabor.utils.model.AdicionalHistorialModel;
import com.zalmevik.consabor.utils.model.PedidoHistorialModel;
import com.zalmevik.consabor.utils.model.PlatoHistorialModel;
import com.zalmevik.consabor.utils.model.RestauranteModel;
import com.zalmevik.consabor.utils.tools.EndlessRecyclerOnScrollListener;
import com.zalmevik.consabor.utils.tools.Logger;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MisPedidosFragment extends FragmentController implements ResponserPager<PedidoHistorialModel[]> {

    /**
     * Total page count from the last onPages call. Being static, it is shared by every instance of
     * this fragment and reset to 0 on each onResume, so no further page loads until onPages sets
     * it again.
     */
    private static int mPages = 0;
    /**
     * Replaced on each onCreateView, so it always points at the adapter of the most recently
     * created view.
     */
    private RestaurantsAdapter mAdapter;

    /**
     * View type for a non-null list entry; null entries get type 0 from getItemViewType and show a
     * progress row.
     */
    private final int VIEW_ITEM = 1;
    /**
     * Log tag used by both error handlers.
     */
    private String TAG = MisPedidosFragment.class.getCanonicalName();
    private RecyclerView recyclerView;
    @NonNull
    private List<PedidoHistorialModel> mPedidoHistorialList = new ArrayList<>();
    @Nullable
    private EndlessRecyclerOnScrollListener onScrollListener;
    /**
     * True until the first page reply of the current resume; it gates attaching the scroll
     * listener and showing error dialogs.
     */
    private boolean isFirst = true;
    /**
     * Switches between the list container and the empty-state view; onSuccess checks the current
     * child's id before each showNext so that repeated replies do not flip it back.
     */
    private ViewSwitcher mViewSwitcher;

    public MisPedidosFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        super.onCreateView(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.contenedor);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mAdapter = new RestaurantsAdapter();
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    /**
     * Builds the load-more listener. For next_page 2 with mPages 3, it appends a null entry so a
     * progress row shows at the bottom, then requests page 2. The null is skipped if the last
     * entry is already null from an earlier call. Once next_page exceeds mPages, nothing happens.
     */
    private EndlessRecyclerOnScrollListener newScrollListener(LinearLayoutManager manager) {
        return new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int next_page) {
                if (next_page <= mPages) {
                    // The null check keeps repeated scroll events from stacking several progress
                    // rows while a page is still loading.
                    if (mPedidoHistorialList.get(mPedidoHistorialList.size() - 1) != null) {
                        mPedidoHistorialList.add(null);
                        mAdapter.notifyDataSetChanged();
                    }
                    onLoadData(next_page);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts with an empty list, one progress row and page 1, so returning to
        // the screen reloads the history instead of keeping earlier pages.
        mPedidoHistorialList.clear();
        mPedidoHistorialList.add(null);
        mPages = 0;
        isFirst = true;
        // The listener is built here but attached in onSuccess, so scrolling cannot ask for page 2
        // before page 1 has arrived.
        onScrollListener = newScrollListener((LinearLayoutManager) recyclerView.getLayoutManager());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        onLoadData(1);
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh only stops the spinner; the data reloads on the next onResume.
        mSwipe.setRefreshing(false);
    }

    @Override
    public void onSuccess(PedidoHistorialModel[] response) {
        if (isFirst) {
            isFirst = false;
            // setOnScrollListener replaces any listener set before, so the one from a previous
            // resume is dropped rather than kept alongside.
            recyclerView.setOnScrollListener(onScrollListener);
        }

        // Drops every null placeholder, whether from onResume or onLoadMore, so the progress row
        // disappears before the new orders are appended. For example, ten orders plus a trailing
        // null, followed by a reply of ten, become twenty orders.
        mPedidoHistorialList.removeAll(Collections.singleton((PedidoHistorialModel) null));

        Collections.addAll(mPedidoHistorialList, response);
        // Empty only when no page so far has yielded any order.
        if (mPedidoHistorialList.isEmpty()) {
            // Switching happens only while the list is showing, so a second empty reply does not
            // toggle back. The empty image and text are filled in only when the next child is
            // swipe_refresh_layout.
            if(mViewSwitcher.getCurrentView().getId() == R.id.contenedor) {
                if (mViewSwitcher.getNextView().getId() == R.id.swipe_refresh_layout) {
                    View view = mViewSwitcher.getNextView();
                    ((ImageView) view.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_hay_pedidos);
                    ((TextView) view.findViewById(R.id.empty_text)).setText("No tienes pedidos");
                }
                mViewSwitcher.showNext();
                mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            }
        } else {
            // A non-empty reply while the empty view is showing swaps back to the list.
            if (mViewSwitcher.getCurrentView().getId() != R.id.contenedor) {
                mViewSwitcher.showNext();
                mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(int code, String message, String error) {
        Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
        // Failures on the first page reach the user, except those with code 20; failures on later
        // pages are only logged.
        if (isFirst && code != 20) {
            mActivity.onCreateDialog(message);
        }
    }

    @Override
    public void onPages(int pages) {
        // Stores the total page count that onLoadMore compares next_page against.
        mPages = pages;
    }

    private void onLoadData(int page) {
        // Requests pages of 10 orders; page 2 gives the history URL followed by ?page=2&size=10.
        String url = String.format(Locale.getDefault(), "%s?page=%d&size=%d", API.getPedidosHistorial(), page, 10);
        // Passes this fragment as the ResponserPager that receives both the page's orders and the
        // page count.
        GsonPageRequest pageRequest = new GsonPageRequest<>(url, PedidoHistorialModel[].class, this, getActivity());
        mActivity.mRequestQueue.addToRequestQueue(pageRequest);
    }

    /**
     * Fetches one order by id with the request cache turned off and hands it to onSetPlato.
     */
    private void onLoadDetails(final int id) {
        Responser<PedidoHistorialModel> listener = new Responser<PedidoHistorialModel>() {
            @Override
            public void onSuccess(@NonNull PedidoHistorialModel response) {
                onSetPlato(response);
            }

            @Override
            public void onError(int code, String message, String error) {
                Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
                // On code 20, the same request is queued again with this listener, so every code
                // 20 reply triggers another attempt; other codes show the message in a dialog.
                if (code == 20) {
                    GsonRequest gsonRequest = new GsonRequest<>(API.getPedido(id), PedidoHistorialModel.class, this, getActivity());
                    gsonRequest.setShouldCache(false);
                    mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
                } else {
                    mActivity.onCreateDialog(message);
                }
            }
        };
        GsonRequest gsonRequest = new GsonRequest<>(API.getPedido(id), PedidoHistorialModel.class, listener, getActivity());
        gsonRequest.setShouldCache(false);
        mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
    }

    /**
     * Copies the fetched dishes onto the matching entry already in the list, matched by id, and
     * redraws its row. If the fetched order has no dishes, it just closes the progress dialog.
     * Otherwise it calls onLoadPlato, which now finds dishes and opens the detail dialog instead
     * of fetching again.
     */
    private void onSetPlato(@NonNull PedidoHistorialModel json) {
        PedidoHistorialModel ph = null;
        for (PedidoHistorialModel pedido : mPedidoHistorialList) {
            if (pedido.getId() == json.getId()) {
                ph = pedido;
                break;
            }
        }
        if (ph != null) {
            ph.setPlatos(json.getPlatos());
            int index = 0;
            for (PedidoHistorialModel pedido : mPedidoHistorialList) {
                if (pedido.getId() == json.getId()) {
                    // The entry is removed and the same object reinserted at the same position, so
                    // the list order is unchanged; for example, a match at index 3 ends with
                    // notifyItemChanged(3).
                    mPedidoHistorialList.remove(pedido);
                    mPedidoHistorialList.add(index, ph);
                    mAdapter.notifyItemChanged(index);
                    break;
                }
                index = index + 1;
            }
            if (json.getPlatos().isEmpty()) {
                if (mActivity.onProgress != null && mActivity.onProgress.isShowing()) {
                    mActivity.onProgress.dismiss();
                }
            } else {
                onLoadPlato(ph);
            }
        }
    }

    /**
     * Called from a card's action button and again from onSetPlato. If the dishes are not loaded
     * yet, it fetches them and shows the progress dialog; once they are loaded, it builds the
     * detail dialog.
     */
    private void onLoadPlato(@NonNull final PedidoHistorialModel pedido) {
        if (pedido.getPlatos().isEmpty()) {
            onLoadDetails(pedido.getId());
            mActivity.onProgress.show();
        } else {

            // Closes any open alert and the progress dialog before onCreateDialogRes shows the
            // detail layout.
            if (mActivity.onAlert != null && mActivity.onAlert.isShowing()) {
                mActivity.onAlert.dismiss();
            }
            if (mActivity.onProgress != null && mActivity.onProgress.isShowing()) {
                mActivity.onProgress.dismiss();
            }

            View view = mActivity.onCreateDialogRes(R.layout.dialog_pedido_detalle);
            TextView productos = (TextView) view.findViewById(R.id.pedido_productos_label);
            TextView subtotal = (TextView) view.findViewById(R.id.pedido_subtotal);
            TextView descuento = (TextView) view.findViewById(R.id.pedido_descuento);
            TextView descuentoLabel = (TextView) view.findViewById(R.id.pedido_descuento_label);
            TextView total = (TextView) view.findViewById(R.id.pedido_total);
            Button ok = (Button) view.findViewById(R.id.pedido_action);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onAlert.dismiss();
                }
            });


            productos.setText(String.format(getString(R.string.pedido_label_productos), pedido.getProductos()));
            // Currency format for the default locale, with the minimum fraction digits set to 0 so
            // whole amounts print without decimals while the locale's maximum still applies. In a
            // US locale, 12000.0 prints as $12,000 and 12.5 as $12.5.
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            numberFormat.setMinimumFractionDigits(0);
            subtotal.setText(numberFormat.format(pedido.getSubTotal()));
            descuento.setText(numberFormat.format(pedido.getDescuento()));
            total.setText(numberFormat.format(pedido.getTotal()));

            // A zero discount hides both the amount and its label.
            if (pedido.getDescuento() == 0) {
                descuento.setVisibility(View.GONE);
                descuentoLabel.setVisibility(View.GONE);
            } else {
                descuento.setVisibility(View.VISIBLE);
                descuentoLabel.setVisibility(View.VISIBLE);
            }

            LinearLayout linear_data = (LinearLayout) view.findViewById(R.id.linear_data);
            // One card per dish is inflated into linear_data, showing its image, category, name,
            // quantity and line total.
            for (PlatoHistorialModel plato : pedido.getPlatos()) {
                View card = mActivity.mLayoutInflater.inflate(R.layout.card_pedido_historial, linear_data, false);
                TextView categoria = (TextView) card.findViewById(R.id.card_pedido_categoria);
                TextView platoo = (TextView) card.findViewById(R.id.card_pedido_plato);
                TextView cantidad = (TextView) card.findViewById(R.id.card_pedido_cantidad);
                TextView precio = (TextView) card.findViewById(R.id.card_pedido_total);
                ImageView network = (ImageView) card.findViewById(R.id.card_pedido_restaurante_logo);

                setImageUrl(network, plato.getSrc(), true);
                categoria.setText(plato.getCategoria());
                platoo.setText(plato.getNombre());
                cantidad.setText(String.valueOf(plato.getCantidad()));
                precio.setText(numberFormat.format(plato.getTotal()));

                LinearLayout layout = (LinearLayout) card.findViewById(R.id.linear_data);
                // Each extra on the dish adds a TextView whose text comes from the
                // plato_adicional_con_opciones string, rendered as HTML through Html.fromHtml.
                for (AdicionalHistorialModel historial : plato.getAdicionales()) {
                    TextView textView = new TextView(mActivity);
                    textView.setText(Html.fromHtml(getString(R.string.plato_adicional_con_opciones, historial.getAdcional(), historial.getOpcion())));
                    layout.addView(textView);
                }

                linear_data.addView(card);
            }
        }
    }

    /**
     * Adapter over mPedidoHistorialList. Non-null entries use card_profile_pedidos through
     * ViewHolder; null entries use progress_load through ProgressViewHolder.
     */
    public class RestaurantsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == VIEW_ITEM) {
                holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_profile_pedidos, parent, false));
            } else {
                holder = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_load, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ViewHolder) {
                final ViewHolder holder = (ViewHolder) viewHolder;
                final PedidoHistorialModel pedido = mPedidoHistorialList.get(position);
                holder.onBind(pedido);
            } else {
                ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int VIEW_PROG = 0;
            return mPedidoHistorialList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public int getItemCount() {
            return mPedidoHistorialList.size();
        }

        /**
         * Holds the views of one order card; onBind refills them each time a recycled holder is
         * given another order.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageCircle mRestauranteLogo;
            Button mAction;
            TextView mNombre, mDireccion, mDireccionLabel, mFecha, mProductos, mPrecio, mEstado;
            RelativeLayout mLayoutEstado;

            public ViewHolder(@NonNull View v) {
                super(v);
                mRestauranteLogo = (ImageCircle) v.findViewById(R.id.card_pedido_restaurante_logo);
                mAction = (Button) v.findViewById(R.id.card_action);
                mNombre = (TextView) v.findViewById(R.id.card_pedido_nombre);
                mDireccion = (TextView) v.findViewById(R.id.card_pedido_direccion);
                mDireccionLabel = (TextView) v.findViewById(R.id.card_pedido_direccion_label);
                mFecha = (TextView) v.findViewById(R.id.card_pedido_fecha);
                mProductos = (TextView) v.findViewById(R.id.card_pedido_productos);
                mPrecio = (TextView) v.findViewById(R.id.card_pedido_total_label);
                mEstado = (TextView) v.findViewById(R.id.card_pedido_estado);
                mLayoutEstado = (RelativeLayout) v.findViewById(R.id.layout_estado);
            }

            @SuppressWarnings("deprecation")
            void onBind(@NonNull final PedidoHistorialModel pedido) {
                // The numeric state is used as an index into NotificationState.values(), so it
                // must match the enum's declaration order. Each handled state sets the status text
                // and uses one color for both the status strip and the logo border.
                NotificationState estados = NotificationState.values()[pedido.getEstado()];
                switch (estados) {
                    case ENVIADO:
                        mEstado.setText(getString(R.string.pedido_label_pendiente));
                        mLayoutEstado.setBackgroundColor(mActivity.getResources().getColor(R.color.colorSecondary));
                        mRestauranteLogo.setBorderColorResource(R.color.colorSecondary);
                        break;
                    case ACEPTADO:
                        mEstado.setText(getString(R.string.pedido_label_aceptado));
                        mLayoutEstado.setBackgroundColor(mActivity.getResources().getColor(R.color.colorGreen));
                        mRestauranteLogo.setBorderColorResource(R.color.colorGreen);
                        break;
                    case RECHAZADO:
                        mEstado.setText(getString(R.string.pedido_label_rechazado));
                        mLayoutEstado.setBackgroundColor(mActivity.getResources().getColor(R.color.colorRed));
                        mRestauranteLogo.setBorderColorResource(R.color.colorRed);
                        break;
                    case CANCELADO:
                        mEstado.setText(getString(R.string.pedido_label_cancelado));
                        mLayoutEstado.setBackgroundColor(mActivity.getResources().getColor(R.color.colorYellow));
                        mRestauranteLogo.setBorderColorResource(R.color.colorYellow);
                        break;
                }

                // Without a restaurant, the logo and its click listener are cleared, so a recycled
                // holder does not keep another order's logo or open that order's restaurant.
                if (pedido.getRestaurante() != null) {
                    setImageUrl(mRestauranteLogo, pedido.getRestaurante().getLogo());
                } else {
                    mRestauranteLogo.setImageDrawable(null);
                    mRestauranteLogo.setOnClickListener(null);
                }

                if (pedido.getRestaurante() != null) {
                    // Opens RestauranteActivity with only the restaurant's id, in the
                    // restaurante_id extra.
                    mRestauranteLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            Intent intent = new Intent(v.getContext(), RestauranteActivity.class);
                            Gson gson = new Gson();
                            RestauranteModel restaurante = pedido.getRestaurante();
                            intent.putExtra("restaurante_id", restaurante.getId());
                            v.getContext().startActivity(intent);
                        }
                    });
                }

                // The delivery address and its label show only when the type string is exactly
                // Domicilio.
                if (pedido.getTipo().equals("Domicilio")) {
                    mDireccion.setText(pedido.getDireccion());
                    mDireccionLabel.setVisibility(View.VISIBLE);
                    mDireccion.setVisibility(View.VISIBLE);
                } else {
                    mDireccionLabel.setVisibility(View.GONE);
                    mDireccion.setVisibility(View.GONE);
                }

                // getFecha is read as epoch milliseconds through the java.sql.Date constructor and
                // formatted with mFormatDate.
                mFecha.setText(mFormatDate.format(new Date(pedido.getFecha())));
                mNombre.setText(pedido.getContacto());
                mProductos.setText(String.format(getString(R.string.pedido_label_productos), pedido.getProductos()));
                mPrecio.setText(mNumberFormat.format(pedido.getTotal()));

                // The action button opens the order's detail through onLoadPlato, which fetches
                // the dishes first when they are not loaded yet.
                mAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoadPlato(pedido);
                    }
                });
            }
        }
    }
}
