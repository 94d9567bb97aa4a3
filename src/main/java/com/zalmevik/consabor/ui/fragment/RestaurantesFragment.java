/*
 * Shows the restaurants stored in the local database through a Cursor, while refreshing that
 * database page by page from the server. onCreateView creates the adapter, which opens its cursor
 * at once, and requests page 1. Each successful page is inserted with DataRestaurante.insertAll,
 * the next page is requested while mPages says more remain, and the adapter re-queries its cursor
 * and flips the ViewSwitcher between the list and the empty view. Rows read only the id from the
 * cursor and load the full model by id at bind time. The cursor is closed before each re-query and
 * in onDestroyView.
 */
package com.zalmevik.consabor.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonPageRequest;
import com.zalmevik.consabor.ui.ProgressViewHolder;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.interfaces.ResponserPager;
import com.zalmevik.consabor.utils.tools.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class RestaurantesFragment extends FragmentController {
    private static final String TAG = RestaurantesFragment.class.getName();

    /**
     * Static, so the page count is shared by all instances of this fragment; it holds the value
     * from the latest onPages callback.
     */
    private static int mPages = 0;
    private RecyclerView recyclerView;
    private ViewSwitcher mViewSwitcher;

    /**
     * Static, so it refers to the adapter of the most recently created view; onRefresh and every
     * page callback update that one.
     */
    private static RestaurantsAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        super.onCreateView(view);

        recyclerView = view.findViewById(R.id.contenedor);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mViewSwitcher = view.findViewById(R.id.view_switcher);

        mAdapter = new RestaurantsAdapter();
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);
        // Leaves 72dp of space below the last card, converted with the system density; for
        // example, density 3.0 gives 216 px.
        recyclerView.setPadding(0,0,0, (int)(72 * Resources.getSystem().getDisplayMetrics().density));

        // The list already shows whatever rows the database held; this starts refreshing it from
        // the server.
        onRefreshData(1);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closes the adapter's current cursor when the view goes away; updateCursor closes the
        // earlier ones.
        if (recyclerView != null && recyclerView.getAdapter() instanceof RestaurantsAdapter) {
            ((RestaurantsAdapter) recyclerView.getAdapter()).cursor.close();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // A swipe re-reads the database only; no network request is made.
        mAdapter.updateCursor();
        mSwipe.setRefreshing(false);
    }
    private void onRefreshData(final int page){
        final ResponserPager<ModelRestaurante[]> responser = new ResponserPager<ModelRestaurante[]>() {
            @Override
            public void onPages(int pages) {
                mPages = pages;
            }

            @Override
            public void onSuccess(ModelRestaurante[] response) {
                List<ModelRestaurante> list = new ArrayList<>();
                Collections.addAll(list, response);
                // The response is stored rather than shown directly; the list reflects it only
                // after updateCursor re-queries.
                DataRestaurante.insertAll(getContext(), list);
                // Pages chain one at a time: with mPages = 2, page 1 requests page 2, and page 2
                // stops because 2 >= 3 is false.
                if (mPages >= page + 1) {
                    onRefreshData(page + 1);
                }

                if (mAdapter != null){
                    mAdapter.updateCursor();
                }

                // Dismissed after every successful page, not only the last.
                mProgress.dismiss();
            }

            @Override
            public void onError(int code, String message, String error) {
                // Errors are only logged: no further pages are chained and the displayed list
                // stays as it was.
                Log.d(TAG, "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + error + "]");
            }
        };
        GsonPageRequest<ModelRestaurante[]> request = new GsonPageRequest<>(API.getRestaurantes() + "?page=" + page,
                ModelRestaurante[].class, responser, getContext());
        mActivity.mRequestQueue.addToRequestQueue(request);
    }

    private class RestaurantsAdapter extends RecyclerView.Adapter{

        /**
         * Open cursor over the stored restaurants; getItemCount and onBindViewHolder both read it,
         * so it must stay open while the list is shown.
         */
        Cursor cursor;

        /**
         * Photo height from the full screen width, passed to Constant.getHeight with 12 and 5.
         */
        final int HEIGHT_PHOTO = Constant.getHeight(getResources().getDisplayMetrics().widthPixels, 12, 5);

        RestaurantsAdapter() {
            super();
            cursor = DataRestaurante.findAll(getContext());
        }

        /**
         * Closes the old cursor before replacing it, then notifies the list. moveToFirst is true
         * only when at least one row exists, and that decides whether the list or the empty view
         * should be showing; the switcher is flipped only when the current view differs.
         */
        void updateCursor(){
            cursor.close();
            cursor = DataRestaurante.findAll(getContext());
            notifyDataSetChanged();
            if (cursor.moveToFirst()) {
                if (mViewSwitcher.getCurrentView().getId() != R.id.contenedor){
                    mViewSwitcher.showNext();
                    mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
                }
            } else {
                if (mViewSwitcher.getCurrentView().getId() == R.id.contenedor) {
                    mViewSwitcher.showNext();
                    mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_portada_movil, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewHolder;
                // Only column 0 is read from the cursor, as the restaurant id; the full model is
                // loaded per bind. If findById throws JSONException, the trace is printed and the
                // holder keeps what it last showed.
                cursor.moveToPosition(position);
                String id = cursor.getString(0);
                try {
                    ModelRestaurante restaurante = DataRestaurante.findById(getContext(), id);
                    holder.onBind(restaurante);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ProgressViewHolder holder = (ProgressViewHolder) viewHolder;
                holder.progressBar.setIndeterminate(true);

            }
        }

        @Override
        public int getItemCount() {
            // Counts rows in the current cursor, so after updateCursor it reflects the new query.
            return cursor.getCount();
        }
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Only restaurant cards clear their image; other holders need nothing.
            if (holder instanceof ViewHolder){
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.onRecycled();
            }

        }

        class ViewHolder extends RecyclerView.ViewHolder{

            ImageView mCardIsOpened, mCardRestauranteImagen;
            ImageButton mCardRestauranteLike;

            public ViewHolder(@NonNull View view) {
                super(view);
                mCardIsOpened = view.findViewById(R.id.card_is_opened);
                mCardRestauranteImagen = view.findViewById(R.id.card_imagen);
                mCardRestauranteLike = view.findViewById(R.id.card_like);

                ViewGroup.LayoutParams paramsImage = mCardRestauranteImagen.getLayoutParams();
                paramsImage.height = HEIGHT_PHOTO;
                mCardRestauranteImagen.setLayoutParams(paramsImage);
            }

            void onBind(@NonNull final ModelRestaurante restaurante) {

                // The image view is required because its listener and height setup depend on it.
                if (mCardRestauranteImagen == null) {
                    throw new NullPointerException("La imagen del restaurante es null");
                }

                setImageUrl(mCardRestauranteImagen , restaurante.getCardPortada(), false);
                mCardIsOpened.setImageResource(restaurante.getAbierto() ? R.drawable.open : R.drawable.closed);
                mCardRestauranteLike.setImageResource(restaurante.getFavorito() ? R.drawable.favorite : R.drawable.unfavorite);
                // A one-element array lets the anonymous listener change the captured flag; each
                // bind resets it from the model.
                final boolean[] favorito = {restaurante.getFavorito()};
                mCardRestauranteLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon flips based on the favorite state tracked since bind. The
                        // captured model itself is not changed here.
                        favorito[0] = !favorito[0];
                        if (!favorito[0]){
                            mCardRestauranteLike.setImageResource(R.drawable.unfavorite);
                        } else {
                            mCardRestauranteLike.setImageResource(R.drawable.favorite);
                        }
                        // The restaurant id is passed on so the change is handled beyond this
                        // icon.
                        toggleRestauranteFavorito(restaurante.getId());
                    }
                });

                View.OnClickListener mListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restaurants with sedes go to the activity's setSede with an empty
                        // Bundle; the others start RestauranteActivity with the id as
                        // "restaurante_id".
                        if (restaurante.getSedes()) {
                            mActivity.setSede(restaurante.getId(), new Bundle());
                        } else {
                            Intent intent = new Intent(getActivity(), RestauranteActivity.class);
                            intent.putExtra("restaurante_id", restaurante.getId());
                            mActivity.startActivity(intent);
                        }
                    }
                };

                // Only the photo opens the restaurant; the favorite button has its own listener.
                mCardRestauranteImagen.setOnClickListener(mListener);

            }

            void onRecycled(){
                /*
                    Clears out any previous images in the image view when this ViewHolder gets
                    recycled, so images do not appear twice when scrolling.
                */
                //noinspection deprecation
                Glide.clear(mCardRestauranteImagen);
            }

        }
    }
}
