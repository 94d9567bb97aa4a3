/*
 * Shows a pull-to-refresh list of coupons loaded from the server ten at a time, and opens a
 * coupon's detail screen from its card. When the list is empty, onResume calls onRefresh, which
 * resets paging and requests page 1. Results come back through the ResponserPager callbacks:
 * onPages stores the page count, and onSuccess appends the page and switches between the list and
 * an empty-state view. After the first success, an endless-scroll listener asks for further pages.
 * While a page loads, a null entry sits at the end of the list, and the adapter draws it as a
 * progress row. mCuponesList is shared by the fragment and its inner adapter.
 */
package com.zalmevik.consabor.ui.fragment.cupon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonPageRequest;
import com.zalmevik.consabor.ui.ProgressViewHolder;
import com.zalmevik.consabor.ui.activity.cupon.CuponDetalleActivity;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.interfaces.ResponserPager;
import com.zalmevik.consabor.utils.model.CuponModel;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.EndlessRecyclerOnScrollListener;
import com.zalmevik.consabor.utils.tools.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CuponesFragment
        extends FragmentController
        implements ResponserPager<CuponModel[]> {
    private static final String TAG = CuponesFragment.class.getName();
    /**
     * Static, so every instance of this fragment shares it. It holds the total page count given to
     * onPages and is reset to 0 on refresh, so onLoadMore requests nothing until a new count
     * arrives.
     */
    private static int mPages = 0;
    /**
     * getItemViewType maps non-null list entries to VIEW_ITEM and null entries to VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private RecyclerView recyclerView;
    private CuponesAdapter mAdapter;
    /**
     * Stays true until the first successful response, so the scroll listener is not attached
     * before page 1 has filled the list.
     */
    private boolean isFirst = true;
    @NonNull
    private List<CuponModel> mCuponesList = new ArrayList<>();
    @Nullable
    private EndlessRecyclerOnScrollListener onScrollListener;
    private ViewSwitcher mViewSwitcher;
    private ViewGroup mContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        super.onCreateView(view);
        recyclerView = view.findViewById(R.id.contenedor);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mViewSwitcher = view.findViewById(R.id.view_switcher);
        mContainer = container;
        mAdapter = new CuponesAdapter();

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);
        onScrollListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int next_page) {
                // Pages past the reported count are ignored. For example, with mPages 3,
                // onLoadMore(4) does nothing.
                if (next_page <= mPages) {
                    // A null entry is shown as the loading row
                    if (mCuponesList.get(mCuponesList.size() - 1) != null) {
                        // The null check keeps repeated onLoadMore calls from stacking several
                        // loading rows at the end.
                        mCuponesList.add(null);
                    }
                    onLoadData(next_page);
                }
            }
        };
        // This uses the system display density, so 72 dp becomes 144 px at density 2 and leaves
        // that space below the last item.
        float dpToPxl = Resources.getSystem().getDisplayMetrics().density;
        recyclerView.setPadding(0, 0, 0, (int) (72 * dpToPxl));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing only when the list is empty keeps already loaded pages when the user comes
        // back to the fragment.
        if (mCuponesList.isEmpty()) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        mCuponesList.clear();
        mCuponesList = new ArrayList<>();
        if (mAdapter != null) {
            // The adapter is told at once, so it never reads positions from the discarded list.
            mAdapter.notifyDataSetChanged();
        }
        mSwipe.setRefreshing(true);
        // Until onPages reports again, mPages stays 0 and onLoadMore refuses every page.
        mPages = 0;
        isFirst = true;
        onLoadData(1);
    }

    @Override
    public void onSuccess(CuponModel[] response) {
        if (isFirst) {
            isFirst = false;
            // The listener is attached once, on the first success after creation.
            recyclerView.setOnScrollListener(onScrollListener);
        }

        // Every null loading row is removed before the new page is appended, so a null can only be
        // the last entry while a request is pending.
        mCuponesList.removeAll(Collections.singleton(null));
        Collections.addAll(mCuponesList, response);

        // The ViewSwitcher holds the list and an empty-state view. With no coupons, the list is
        // swapped out, and the next view is filled with the empty image and text first if it is
        // the swipe layout.
        if (mCuponesList.isEmpty()) {
            if (mViewSwitcher.getCurrentView().getId() == R.id.contenedor) {
                if (mViewSwitcher.getNextView().getId() == R.id.swipe_refresh_layout) {
                    View view = mViewSwitcher.getNextView();
                    ((ImageView) view.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_hay_cupones);
                    ((TextView) view.findViewById(R.id.empty_text)).setText("No hay CUPONES");
                }
                mViewSwitcher.showNext();
                mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            }
        } else {
            // When coupons exist but the empty view is showing, the switcher flips back to the
            // list.
            if (mViewSwitcher.getCurrentView().getId() != R.id.contenedor) {
                mViewSwitcher.showNext();
                mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mSwipe.setRefreshing(false);
    }

    @Override
    public void onError(int code, String message, String error) {
        Logger.e(TAG, "onError(): \n" +
                "code = [" + code + "], \n" +
                "message = [" + message + "], \n" +
                "error = [" + error + "]");
        // Any code other than 20 shows the message in a dialog; code 20 is only logged. In both
        // cases a visible list is swapped for the other view.
        if (code != 20) {
            mActivity.onCreateDialog(message);
        }
        if (mViewSwitcher.getCurrentView().getId() == R.id.contenedor) {
            mViewSwitcher.showNext();
            mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
        }
        mSwipe.setRefreshing(false);
    }

    @Override
    public void onPages(int pages) {
        mPages = pages;
    }

    private void onLoadData(int page) {

        // For example, page 2 gives the coupons URL followed by "?page=2&size=10". The page size
        // is fixed at 10.
        String url = String.format(Locale.getDefault(), "%s?page=%d&size=%d", API.getCupones(), page, 10);
        GsonPageRequest<CuponModel[]> pageRequest = new GsonPageRequest<>(url, CuponModel[].class, this, getActivity());
        mActivity.mRequestQueue.addToRequestQueue(pageRequest);
    }

    private class CuponesAdapter extends RecyclerView.Adapter {

        /**
         * Both heights are computed once per adapter from the screen width through
         * Constant.getHeight. The card adds 59 dp to the photo, which is 177 px at density 3.
         */
        final int HEIGHT_PHOTO = Constant.getHeight(getResources().getDisplayMetrics().widthPixels, 12, 5);
        final int HEIGHT_CARD = HEIGHT_PHOTO + (int) (59 * getResources().getDisplayMetrics().density);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Non-null entries get a coupon card; null entries get the progress layout.
            if (viewType == VIEW_ITEM) {
                holder = new CuponesAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cupon, parent, false));
            } else {
                holder = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_load, parent, false));
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return mCuponesList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder view, int position) {
            // Holders are told apart by class, and the progress row only has its bar set to
            // indeterminate.
            if (view instanceof CuponesAdapter.ViewHolder) {
                CuponesAdapter.ViewHolder holder = (CuponesAdapter.ViewHolder) view;
                holder.onBind(mCuponesList.get(position));
            } else {
                ((ProgressViewHolder) view).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            return mCuponesList.size();
        }

        class ViewHolder
                extends RecyclerView.ViewHolder {

            ImageView mImage;
            ImageView mLogo;
            TextView mPrecio;
            TextView mDescripcion;
            Button mAction;
            TextView mStock;
            TextView mAnterior;

            public ViewHolder(@NonNull View view) {
                super(view);

                mImage      = view.findViewById(R.id.card_cupon_image);
                mLogo       = view.findViewById(R.id.card_cupon_logo);
                mPrecio     = view.findViewById(R.id.card_cupon_precio);
                mDescripcion= view.findViewById(R.id.card_cupon_descripcion);
                mAction     = view.findViewById(R.id.card_cupon_action);
                mStock      = view.findViewById(R.id.card_cupon_stcok);
                mAnterior   = view.findViewById(R.id.card_cupon_precio_anterior);

                // The photo and card heights are fixed when the holder is built, so recycled cards
                // keep the same size whatever image loads.
                ViewGroup.LayoutParams paramsImage= mImage.getLayoutParams();
                paramsImage.height = HEIGHT_PHOTO;
                mImage.setLayoutParams(paramsImage);

                ViewGroup.LayoutParams paramsCard = view.getLayoutParams();
                paramsCard.height = HEIGHT_CARD;
                view.setLayoutParams(paramsCard);
            }

            public void onBind(@NonNull final CuponModel cupon) {

                setImageUrl(mImage, cupon.getFoto(), false);
                setImageUrl(mLogo, cupon.getRestaurante().getLogo(), true);
                mDescripcion.setText(cupon.getTitulo());
                mPrecio.setText(mNumberFormat.format(cupon.getAhora()));
                mAnterior.setText(mNumberFormat.format(cupon.getAntes()));
                // OR-ing the flag keeps the existing paint flags, and setting it again on rebind
                // changes nothing.
                mAnterior.setPaintFlags(mAnterior.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // Zero stock uses its own string. Otherwise the plural resource receives the count
                // both as quantity and as format argument, so 3 picks the form for 3 and prints
                // "3".
                if(cupon.getDisponibles()== 0) {
                    mStock.setText(getResources().getString(R.string.cupon_zero));
                } else {
                    mStock.setText(getResources().getQuantityString(R.plurals.cupones_disponibles, cupon.getDisponibles(), cupon.getDisponibles()));
                }

                // The card's button opens the coupon's detail, which reads it from this extra as JSON.
                mAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is replaced on every bind and captures the bound coupon, so
                        // a recycled card opens the coupon it currently shows.
                        startActivity(new Intent(getActivity(), CuponDetalleActivity.class).putExtra("CuponModel", new Gson().toJson(cupon)));
                    }
                });
            }

        }
    }
}
