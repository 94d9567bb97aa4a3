/*
 * Shows a list of plazas as image cards, loaded from the plazas endpoint and read back through the
 * shared Cache. The arguments choose a Modo: DOMICILIO mode requires delivery coordinates and uses
 * them in both the request and the cache key, while other modes may add a recent last known
 * location to the request only. onRefreshData either reuses a valid cache entry or records a new
 * entry and queues a GsonRequest whose callbacks store the result. In every case
 * PlazasAdapter.updateCursor then re-queries the cache and switches between the list and an empty
 * view. Each card loads its own image and favorite flag from DataPlaza by id, and tapping the
 * image opens PlazaActivity with the fragment's arguments plus plaza_id.
 */
package com.zalmevik.consabor.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.cache.Cache;
import com.zalmevik.consabor.database.data.DataPlaza;
import com.zalmevik.consabor.database.model.ModelPlaza;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.ProgressViewHolder;
import com.zalmevik.consabor.ui.activity.PlazaActivity;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.enumeracion.Modo;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.tools.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PlazasFragment extends FragmentController {
    private static final String TAG = PlazasFragment.class.getName();

    private PlazasAdapter mAdapter;
    private ViewSwitcher mViewSwitcher;
    private Modo mModo = Modo.DEFAULT;
    /**
     * Replaced by the fragment arguments when present, and passed on unchanged to PlazaActivity
     * from every card.
     */
    private Bundle mBundle = new Bundle();
    private final Cache cache = Cache.getInstance();
    /**
     * Set only in DOMICILIO mode; they stay null otherwise, which is also the cache key used for
     * the other modes.
     */
    private Double latitude, longitude;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        super.onCreateView(view);

        // Without arguments the empty bundle keeps mModo at DEFAULT.
        if (getArguments() != null) {
            mBundle = getArguments();
        }
        if (mBundle.containsKey("modo")) {
            String modo = mBundle.getString("modo");
            mModo = Modo.fromString(modo);
            // A value Modo cannot recognise stops creation here, while a missing "modo" key is
            // allowed.
            if (mModo.equals(Modo.UNKNOWN)) {
                throw new IllegalArgumentException("Parametros mModo no valido");
            }
        }

        if (mModo.equals(Modo.DOMICILIO)) {
            // DOMICILIO needs both coordinates, because the request and the cache key are built
            // from them.
            if (mBundle.containsKey("latitude") && mBundle.containsKey("longitude")) {
                latitude = mBundle.getDouble("latitude");
                longitude = mBundle.getDouble("longitude");
            } else {
                throw new NullPointerException("'latitude' AND 'longitude' is NULL in mode Domicilio");
            }
        }

        RecyclerView recyclerView = view.findViewById(R.id.contenedor);
        mViewSwitcher = view.findViewById(R.id.view_switcher);

        // The adapter reads latitude and longitude in its constructor, so it must be built after
        // they are set above.
        mAdapter = new PlazasAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        // Runs after the adapter exists, since a cache hit or a response calls
        // mAdapter.updateCursor.
        onRefreshData();

        return view;
    }

    @Override
    public void onRefresh() {
        onRefreshData();
        // The spinner stops right after the request is queued, not when the response arrives.
        mSwipe.setRefreshing(false);
    }

    /**
     * Loads plazas either from a valid cache entry or from the server, then refreshes the adapter.
     */
    private void onRefreshData() {
        String params = "";
        Double _latitude = null;
        Double _longitude = null;
        if (mModo.equals(Modo.DOMICILIO)) {
            _latitude = latitude;
            _longitude = longitude;
            // For example, latitude 10.98 and longitude -74.8 give the query
            // "?latitude=10.98&longitude=-74.8".
            params = params + "?" + "latitude" + "=" + latitude;
            params = params + "&" + "longitude" + "=" + longitude;
        } else if (Constant.getLocation() != null) {
            // The last known location is only used while it is less than an hour old
            final long _time = Constant.getLocation().getTime() + 3600000L;
            // A location taken at 10:00 gives 11:00 here and is used only if the current time is
            // before that.
            final Date _date = new Date(_time);
            final Date date = new Date();
            if (_date.after(date)) {
                // The location only shapes the request; the cache key below keeps null coordinates
                // in this branch.
                params = params + "?" + "latitude" + "=" + Constant.getLocation().getLatitude();
                params = params + "&" + "longitude" + "=" + Constant.getLocation().getLongitude();
            }
        }

        final String url = String.format("%s%s", API.getPlazas(), params);
        // Final copies so the anonymous callbacks record the same cache key that was checked and
        // created below.
        final Double final_longitude = _longitude;
        final Double final_latitude = _latitude;
        Responser<ModelPlaza[]> responser = new Responser<ModelPlaza[]>() {
            @Override
            public void onSuccess(ModelPlaza[] response) {
                // A response can arrive after the view is gone, and then nothing is stored or
                // drawn.
                if (getContext() == null || getView() == null) {
                    return;
                }
                List<ModelPlaza> list = new ArrayList<>();
                Collections.addAll(list, response);
                DataPlaza.insertAll(getContext(), list);
                // The list is written to DataPlaza and to the cache, and updateCursor then reads
                // it back from the cache.
                cache.updateData(API.getPlazas(), mModo.getName(), null, final_latitude, final_longitude, list, null);

                mAdapter.updateCursor();
            }

            @Override
            public void onError(int code, @NonNull String message, String error) {
                // The failure is recorded in the cache before the view check, so it is kept even
                // when the fragment is gone.
                cache.updateEntry(API.getPlazas(), mModo.getName(), null, final_latitude, final_longitude, code, message);
                Log.d(TAG, "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + error + "]");
                if (getView() == null) {
                    return;
                }
                mAdapter.updateCursor();
            }
        };

        // A valid entry for this endpoint, mode and coordinates skips the network, so pulling to
        // refresh may just re-read the cache.
        if (cache.isValidCache(API.getPlazas(), mModo.getName(), null, _latitude, _longitude)) {
            mAdapter.updateCursor();
        } else {
            // The entry is created before the request is queued, and the callbacks later fill it
            // in or mark it failed.
            cache.createEntry(API.getPlazas(), mModo.getName(), null, _latitude, _longitude, mModo.equals(Modo.DOMICILIO) ? 4 : 1);
            GsonRequest<ModelPlaza[]> gsonRequest = new GsonRequest<>(url, ModelPlaza[].class, responser, getContext());
            mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter owns its cursor, so it is closed and cleared here to release it once the
        // views are gone.
        if (mAdapter != null && mAdapter.cursor != null) {
            mAdapter.cursor.close();
            mAdapter.cursor = null;
        }
        super.onDestroyView();
    }

    /**
     * Binds rows of a cache cursor that holds plaza ids; each card queries DataPlaza for its own
     * image and favorite flag.
     */
    private class PlazasAdapter extends RecyclerView.Adapter {
        /**
         * Computed once from the screen width, so every card image has the same height.
         */
        final int HEIGHT_PHOTO;
        @Nullable
        public Cursor cursor;

        PlazasAdapter() {

            // 16 dp in pixels, for example 32 px on a screen with density 2.0, taken off the width
            // before the height is computed.
            int padding = (int) (16.0F * getResources().getDisplayMetrics().density);
            HEIGHT_PHOTO = Constant.getHeight(getResources().getDisplayMetrics().widthPixels - padding, 12, 5);
            if (mModo.equals(Modo.DOMICILIO)) {
                // Uses the same key as onRefreshData so rows already cached appear before any
                // network response.
                cursor = cache.selectData(API.getPlazas(), mModo.getName(), latitude, longitude);
            } else {
                cursor = cache.selectData(API.getPlazas(), mModo.getName(), null, null);
            }
        }

        /**
         * Re-reads the cache for the current key, redraws the list and picks the list or the empty
         * view by whether any row exists.
         */
        void updateCursor() {
            if (cursor != null) {
                // The old cursor is closed before it is replaced, so each refresh keeps only one
                // cursor open.
                cursor.close();
            }

            if (mModo.equals(Modo.DOMICILIO)) {
                cursor = cache.selectData(API.getPlazas(), mModo.getName(), latitude, longitude);
            } else {
                cursor = cache.selectData(API.getPlazas(), mModo.getName(), null, null);
            }

            notifyDataSetChanged();

            // moveToFirst is true only when at least one row exists, which decides between the
            // list and the empty view.
            if (cursor != null && cursor.moveToFirst()) {
                // The switcher holds two views, so showNext flips between them and is only called
                // when the wrong one is showing.
                if (mViewSwitcher.getCurrentView().getId() != R.id.contenedor) {
                    mViewSwitcher.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
                    mViewSwitcher.showNext();
                    mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
                }
            } else {
                if (mViewSwitcher.getCurrentView().getId() == R.id.contenedor) {
                    // The empty image and text are set just before switching, and only when the
                    // next view is the refresh layout.
                    if (mViewSwitcher.getNextView().getId() == R.id.swipe_refresh_layout) {
                        View view = mViewSwitcher.getNextView();
                        ((ImageView) view.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_hay_plazas);
                        ((TextView) view.findViewById(R.id.empty_text)).setText("No hay plazas");
                    }
                    mViewSwitcher.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
                    mViewSwitcher.showNext();
                    mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
                }
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_plazas, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ViewHolder) {
                final ViewHolder holder = (ViewHolder) viewHolder;
                // The list cursor supplies only the id in column 0, and the card reads the rest
                // itself in onBind.
                cursor.moveToPosition(position);
                final int id = cursor.getInt(0);
                holder.onBind(id);
            } else {
                ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // A null cursor gives an empty list rather than an error.
            return cursor == null ? 0 : cursor.getCount();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mCardPlazasImagen;
            ImageButton mCardPlazasLike;

            public ViewHolder(@NonNull View view) {
                super(view);

                mCardPlazasImagen = view.findViewById(R.id.card_imagen);
                mCardPlazasLike = view.findViewById(R.id.card_like);
                ViewGroup.LayoutParams params_image = mCardPlazasImagen.getLayoutParams();
                // Fixes the image height before any image loads, so cards keep their size while
                // images arrive.
                params_image.height = HEIGHT_PHOTO;
                mCardPlazasImagen.setLayoutParams(params_image);
            }

            /**
             * Queries the plaza by id for each bind, then sets the image, the favorite icon and
             * both tap handlers.
             */
            public void onBind(final int id) {
                // The requested column order (id, url, favorito) fixes the indexes read below.
                // favorito is stored as the text "true" or "false".
                Cursor cursor = DataPlaza.findById(getContext(), id, new String[]{"id", "url_card_portada", "favorito"});
                cursor.moveToFirst();
                final int _id = cursor.getInt(0);
                final String _url = cursor.getString(1);
                final boolean _favorite = Boolean.parseBoolean(cursor.getString(2));
                cursor.close();

                mCardPlazasLike.setImageResource(_favorite ? R.drawable.favorite : R.drawable.unfavorite);
                setImageUrl(mCardPlazasImagen, _url, false);
                mCardPlazasLike.setOnClickListener(new View.OnClickListener() {
                    // Each listener keeps its own copy of the flag, starting from the value read
                    // at bind time and flipped on each tap.
                    private boolean favorito = _favorite;

                    @Override
                    public void onClick(View v) {
                        // The icon flips from the value of the last tap, read at bind time first.
                        // togglePlazaFavorito handles the stored state.
                        favorito = !favorito;
                        if (!favorito) {
                            mCardPlazasLike.setImageResource(R.drawable.unfavorite);
                        } else {
                            mCardPlazasLike.setImageResource(R.drawable.favorite);
                        }
                        togglePlazaFavorito(_id);
                    }
                });

                mCardPlazasImagen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        final Intent intent = new Intent(v.getContext(), PlazaActivity.class);
                        // The fragment's arguments go along, so PlazaActivity gets the same mode
                        // and, in DOMICILIO, the coordinates.
                        intent.putExtras(mBundle);
                        intent.putExtra("plaza_id", _id);
                        v.getContext().startActivity(intent);
                    }
                });
            }
        }
    }


}
