/*
 * Loads one restaurant's coupons from the server and shows them as fixed-height cards, flipping a
 * ViewSwitcher between the list and an empty view. onResume calls onRefresh when the list is
 * empty. onRefresh empties the list and queues a GsonRequest with the fragment itself as the
 * Responser, so the parsed array comes back to onSuccess or onError. Both callbacks and the
 * adapter share mCuponesDelRestauranteList, and every path except the retry in onError ends by
 * stopping the swipe spinner. A card's button opens the coupon detail screen with the coupon
 * serialized as JSON.
 */
package com.zalmevik.consabor.ui.fragment.restaurante.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.ProgressViewHolder;
import com.zalmevik.consabor.ui.activity.cupon.CuponDetalleActivity;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.model.CuponModel;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the coupons of one restaurant and switches between the list and an empty view. The lint
 * check is suppressed because the restaurant arrives through a constructor argument, which also
 * puts it in the arguments for a rebuilt fragment; onRefresh and onError call restaurante.getId().
 */
@SuppressLint("ValidFragment")
public class CuponesRestauranteFragment extends FragmentController implements Responser<CuponModel[]> {

    /**
     * Tag passed to Logger.e when a request fails.
     */
    private static final String TAG = CuponesRestauranteFragment.class.getName();
    private ViewGroup mContainer;
    private ViewSwitcher mViewSwitcher;

    /**
     * The one list the adapter reads on every call. onRefresh replaces it and onSuccess appends to
     * it, so the adapter always reaches it through the field, never through a copy.
     */
    @NonNull
    private List<CuponModel> mCuponesDelRestauranteList = new ArrayList<>();
    private CuponesRestauranteAdapter mAdapter;
    private ModelRestaurante restaurante;
    private boolean time = true;

    public CuponesRestauranteFragment() {
    }

    public CuponesRestauranteFragment(final ModelRestaurante restaurante) {
        this.restaurante = restaurante;
        // Also kept in the arguments, which a fragment rebuilt after a rotation gets back.
        Bundle arguments = new Bundle();
        arguments.putSerializable("restaurante", restaurante);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // restaurante is null when the system rebuilt the fragment through the no-argument
        // constructor, so it is read back from the arguments before any request uses its id.
        if (restaurante == null) restaurante = (ModelRestaurante) getArguments().getSerializable("restaurante");
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        super.onCreateView(view);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.contenedor);
        mContainer = container;
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);

        mAdapter = new CuponesRestauranteAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        // Leaves 72 dp of space below the last card, converted with the system display density: at
        // density 3.0 that is 216 px.
        recyclerView.setPadding(0, 0, 0, (int) (72 *
                Resources.getSystem().getDisplayMetrics().density));

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is held, so returning to the tab keeps earlier cards; after an
        // empty response, every resume fetches again.
        if (mCuponesDelRestauranteList.isEmpty()) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {

        // The list is emptied and the adapter told before the request goes out, so old cards
        // disappear while loading and new results are not added after stale ones.
        mCuponesDelRestauranteList.clear();
        mCuponesDelRestauranteList = new ArrayList<>();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

        // The request URL is built from the restaurant id, and this fragment receives the outcome
        // in onSuccess or onError.
        GsonRequest gsonRequest = new GsonRequest<>(API.getRestaurantesCupones(restaurante.getId()), CuponModel[].class, this, getActivity());
        mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
    }

    @Override
    public void onSuccess(CuponModel[] response) {
        for (final CuponModel cupon : mCuponesDelRestauranteList) {
            if (cupon == null) mCuponesDelRestauranteList.remove(null);
        }

        // The server's coupons are appended in the order received, after any null entries are
        // dropped from the list.
        Collections.addAll(mCuponesDelRestauranteList, response);
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

        // For an empty result, the switcher flips away only if it is currently showing the list,
        // so a second empty result does not flip it back.
        if (mCuponesDelRestauranteList.isEmpty()) {
            if (mViewSwitcher.getCurrentView().getId() == R.id.contenedor) {

                // The image and text are set only when the next child is the swipe_refresh_layout,
                // and they are set before it is shown.
                if (mViewSwitcher.getNextView().getId() == R.id.swipe_refresh_layout) {
                    View view = mViewSwitcher.getNextView();
                    ((ImageView) view.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_hay_cupones);
                    ((TextView) view.findViewById(R.id.empty_text)).setText("No hay CUPONES");
                }

                // The switcher holds two children, so showNext toggles between list and empty
                // view; the new view slides in from the left.
                mViewSwitcher.showNext();
                mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            }
        } else {
            // A non-empty result while the empty view shows flips back to the list.
            if (mViewSwitcher.getCurrentView().getId() != R.id.contenedor) {
                mViewSwitcher.showNext();
                mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            }
        }

        // Stops the pull-to-refresh spinner that the base controller holds.
        mSwipe.setRefreshing(false);
    }

    @Override
    public void onError(int code, String message, String error) {
        Logger.e(TAG, "onError(): \n" +
                "code = [" + code + "], \n" +
                "message = [" + message + "], \n" +
                "error = [" + error + "]");

        // With code 20, the error text appears in a toast and the same coupon request is sent
        // again; the list and the spinner are left as they are.
        if (code == 20) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

            GsonRequest gsonRequest = new GsonRequest<>(API.getRestaurantesCupones(restaurante.getId()), CuponModel[].class, this, getActivity());
            mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
        } else {

            // Any other code shows the message in a dialog and turns to the empty view if nothing
            // has loaded; this path does not set that view's image or text.
            mActivity.onCreateDialog(message);
            if (mCuponesDelRestauranteList.isEmpty() && mViewSwitcher.getCurrentView().getId() == R.id.contenedor) {
                mViewSwitcher.showNext();
                mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            }

            mSwipe.setRefreshing(false);
        }
    }

    private class CuponesRestauranteAdapter extends RecyclerView.Adapter {


        /**
         * Pixel heights computed once per adapter and applied to every card in its ViewHolder
         * constructor.
         */
        final int HEIGHT_PHOTO;
        final int HEIGHT_CARD;

        CuponesRestauranteAdapter() {
            // GET padding en pixels (16 dp)
            int padding = (int) (16 * getResources().getDisplayMetrics().density);

            // Screen width minus 16 dp goes to Constant.getHeight with 12 and 5: at density 2.0 on
            // a 1080 px screen, 1048 is passed.
            HEIGHT_PHOTO = Constant.getHeight((getResources()
                    .getDisplayMetrics().widthPixels - padding), 12, 5);

            // Card height is 59 dp above the photo height; at density 2.0 that adds 118 px.
            HEIGHT_CARD = (int) (59 * getResources().getDisplayMetrics().density) + HEIGHT_PHOTO;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cupon, parent, false));
            } else {
                holder = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_load, parent, false));
            }
            return holder;
        }


        @Override
        public int getItemViewType(int position) {
            // A null entry gets view type 0 and a progress row; a coupon gets type 1 and a card.
            return mCuponesDelRestauranteList.get(position) != null ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ViewHolder) {
                final ViewHolder holder = (ViewHolder) viewHolder;
                holder.onBind(mCuponesDelRestauranteList.get(position));
            } else {
                ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the shared field, so it follows every replacement of
            // the list.
            return mCuponesDelRestauranteList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mImage,
                    mLogo;
            TextView mPrecio,
                    mDescripcion;
            Button mAction;
            TextView mStock;
            TextView mAnterior;

            public ViewHolder(@NonNull View view) {
                super(view);
                mImage = view.findViewById(R.id.card_cupon_image);
                mLogo = view.findViewById(R.id.card_cupon_logo);
                mPrecio = view.findViewById(R.id.card_cupon_precio);
                mDescripcion = view.findViewById(R.id.card_cupon_descripcion);
                mAction = view.findViewById(R.id.card_cupon_action);
                mStock = view.findViewById(R.id.card_cupon_stcok);
                mAnterior = view.findViewById(R.id.card_cupon_precio_anterior);

                // The logo is hidden with INVISIBLE, not GONE, so it still takes its space in the
                // layout.
                mLogo.setVisibility(View.INVISIBLE);

                {
                    // The photo and the whole card are forced to fixed heights, so every card has
                    // the same size whatever image loads.
                    ViewGroup.LayoutParams params = mImage.getLayoutParams();
                    params.height = HEIGHT_PHOTO;
                    mImage.setLayoutParams(params);

                    params = view.getLayoutParams();
                    params.height = HEIGHT_CARD;
                    view.setLayoutParams(params);
                }
            }

            public void onBind(@NonNull final CuponModel cupon) {
                // SET imagen destacada del cupon
                setImageUrl(mImage, cupon.getFoto(), false);
                mDescripcion.setText(cupon.getTitulo());
                // Prices are formatted with the base controller's mNumberFormat; the old price
                // gets the strike-through flag added to its existing paint flags.
                mPrecio.setText(mNumberFormat.format(cupon.getAhora()));
                mAnterior.setText(mNumberFormat.format(cupon.getAntes()));
                mAnterior.setPaintFlags(mAnterior.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // Zero stock uses its own string; any other count picks a plural form, with the
                // count also used as the format argument, so 3 selects the plural for 3 and shows
                // 3.
                if (cupon.getDisponibles() == 0) {
                    mStock.setText(getResources().getString(R.string.cupon_zero));
                } else {
                    mStock.setText(getResources().getQuantityString(R.plurals.cupones_disponibles, cupon.getDisponibles(), cupon.getDisponibles()));
                }

                // The card's button opens the coupon's detail, which reads it from this extra as JSON.
                mAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole coupon is turned into JSON on each click and passed under the
                        // key the detail activity reads.
                        startActivity(new Intent(getActivity(), CuponDetalleActivity.class).putExtra("CuponModel", new Gson().toJson(cupon)));
                    }
                });
            }
        }
    }
}
