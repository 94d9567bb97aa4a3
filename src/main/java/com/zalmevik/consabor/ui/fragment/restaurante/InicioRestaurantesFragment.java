/*
 * Shows a horizontal strip of categories above a vertical list of restaurants, both read back from
 * a shared Cache and local database tables and fetched over the network when the cache entry for
 * the current query is not valid. onCreateView reads the mode from the fragment arguments, plus
 * coordinates in DOMICILIO mode, then starts the category load and the first restaurant page.
 * Network responses are written to DataCategoria/DataRestaurante and recorded in the cache under a
 * key of endpoint, mode name, category id string and coordinates. The adapters then select rows
 * for that key and resolve each id through the database. Restaurant pages chain one after another
 * while the server reports more pages and the selected category is unchanged; tapping a category
 * resets paging and restarts from page 1.
 */
package com.zalmevik.consabor.ui.fragment.restaurante;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.cache.Cache;
import com.zalmevik.consabor.database.data.DataCategoria;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelCategoria;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonPageRequest;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.ProgressViewHolder;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.enumeracion.Modo;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.interfaces.ResponserPager;
import com.zalmevik.consabor.utils.tools.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class InicioRestaurantesFragment extends FragmentController {

    private static final String TAG = InicioRestaurantesFragment.class.getName();
    private CategoriaAdapter mAdapterCategoria;
    private RestauranteAdapter mAdapterRestaurante;
    private RecyclerView mRecyclerCategoria;
    private RecyclerView mRecyclerRestaurante;
    /**
     * Selected category filter, 0 meaning none. Each response callback compares it with the
     * category it was issued for, so responses for a category the user has already left neither
     * update the list nor request further pages.
     */
    private int mCategoriaID = 0;
    /**
     * Query suffix built only when isFirst is true and reused for every later page, so follow-up
     * pages carry the same tipo, category and coordinates; it starts with "&" because it is
     * appended after "?page=..&size=..".
     */
    private String mParams;
    /**
     * Total page count last reported through onPages; reset to 0 whenever the category selection
     * changes.
     */
    private int mPages = 0;
    @Nullable
    private Modo mModo = null;
    private ViewSwitcher mViewSwitcher;
    /**
     * Read only in DOMICILIO mode, where both are required arguments.
     */
    private double latitude;
    private double longitude;

    private final Cache cache = Cache.getInstance();

    /**
     * Backing list for the category strip, filled by updateCategorias in cache row order.
     */
    private List<ModelCategoria> mCategorias = new ArrayList<>();
    /**
     * Replaced by the fragment arguments when present, and forwarded whole as extras when a
     * restaurant card opens RestauranteActivity.
     */
    private Bundle mBundle = new Bundle();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_recycler_view, container, false);
        super.onCreateView(view);

        if (getArguments() != null) {
            mBundle = getArguments();
        }

        if (mBundle.containsKey("modo")) {
            String modo = mBundle.getString("modo");
            mModo = Modo.fromString(modo);

            // A value that resolves to UNKNOWN fails here instead of producing requests with an
            // unusable tipo.
            if (mModo.equals(Modo.UNKNOWN)) {
                throw new IllegalArgumentException("Parametros mModo no valido");
            }
        }

        // Reached when the arguments have no "modo" key at all.
        if (mModo == null) {
            throw new NullPointerException("mModo is NULL");
        }

        if (mModo.equals(Modo.DOMICILIO)) {
            // DOMICILIO needs both coordinates, because they go into both the request URL and the
            // cache key.
            if (mBundle.containsKey("latitude") && mBundle.containsKey("longitude")) {
                latitude = mBundle.getDouble("latitude");
                longitude = mBundle.getDouble("longitude");
                Log.d(TAG, "onCreateView() called with: latitude = [" + latitude + "], longitude = [" + longitude + "]");
            } else {
                throw new NullPointerException("\'latitude\' AND \'longitude\' is NULL in mode Domicilio");
            }
        }

        mRecyclerCategoria = (RecyclerView) view.findViewById(R.id.inicio_filtro);
        mRecyclerRestaurante = (RecyclerView) view.findViewById(R.id.inicio_items);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);

        mAdapterRestaurante = new RestauranteAdapter();
        mAdapterCategoria = new CategoriaAdapter();

        final LinearLayoutManager managerRestaurante = new LinearLayoutManager(getActivity());
        final LinearLayoutManager managerCategoria = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        mRecyclerRestaurante.setLayoutManager(managerRestaurante);
        mRecyclerCategoria.setLayoutManager(managerCategoria);

        mRecyclerRestaurante.setAdapter(mAdapterRestaurante);
        mRecyclerCategoria.setAdapter(mAdapterCategoria);

        // Both loads run on every view creation; each checks cache validity first, so a valid
        // entry is shown without a network request.
        onRefreshCategoria();

        // First page, ten items, no category filter; isFirst builds mParams and consults the
        // cache.
        onRefreshRestaurantes(1, 10, mCategoriaID, true);

        return view;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroyView() {
        // The adapter keeps its cursor open between updates because the list reads from it while
        // binding; it is closed here because the view that reads it is being destroyed.
        if (mAdapterRestaurante != null && mAdapterRestaurante.mCursor != null) {
            mAdapterRestaurante.mCursor.close();
        }
        super.onDestroyView();
    }

    /**
     * Categories use a cache key of the categories endpoint, DEFAULT mode and no category or
     * coordinates. On a valid entry the adapter reads straight from the cache; otherwise an entry
     * is created before the request is queued, so it already exists when the callback updates it.
     */
    private void onRefreshCategoria() {
        final Responser<ModelCategoria[]> responser = new Responser<ModelCategoria[]>() {
            @Override
            public void onSuccess(ModelCategoria[] response) {
                List<ModelCategoria> list = new ArrayList<>();
                Collections.addAll(list, response);

                //noinspection ConstantConditions
                DataCategoria.insertAll(getContext(), list);

                // Records the fetched list so updateCategorias can select it back; the list is
                // then emptied and the adapter notified before updateCategorias re-inserts every
                // category one at a time.
                cache.updateData(API.getCategorias(), Modo.DEFAULT.getName(), null, null, null, list, null);
                mCategorias.clear();
                mCategorias = new ArrayList<>();
                mAdapterCategoria.notifyDataSetChanged();
                mAdapterCategoria.updateCategorias();
            }

            @Override
            public void onError(int code, @NonNull String message, String error) {
                // The failure code and message go into the cache entry, and the strip is still
                // rebuilt from whatever rows the cache returns.
                cache.updateEntry(API.getCategorias(), Modo.DEFAULT.getName(), null, null, null, code, message);
                mAdapterCategoria.updateCategorias();
            }
        };

        if (cache.isValidCache(API.getCategorias(), Modo.DEFAULT.getName(), null, null, null)) {
            mAdapterCategoria.updateCategorias();
        } else {
            cache.createEntry(API.getCategorias(), Modo.DEFAULT.getName(), null, null, null, 4);

            GsonRequest<ModelCategoria[]> gsonRequest = new GsonRequest<>(API.getCategorias(),
                    ModelCategoria[].class, responser, getContext());
            mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
        }
    }

    /**
     * Requests one restaurant page. When isFirst is true it builds the filter suffix and checks
     * the cache; follow-up pages skip the cache check and reuse mParams. For example, page 2 of
     * category 3 in a mode other than DOMICILIO, with no fresh location, requests the restaurants
     * endpoint followed by "?page=2&size=10&tipo=<mode>&categoria_id=3".
     */
    private void onRefreshRestaurantes(int page, int size, int categoria_id, boolean isFirst) {

        String params = "?";
        params += "page=" + page;
        params += "&size=" + size;

        Double _latitude = null, _longitude = null;
        if (isFirst) {
            mParams = "";
            mParams += "&tipo=" + mModo.getName();
            if (categoria_id > 0) mParams += "&categoria_id=" + categoria_id;

            if (mModo.equals(Modo.DOMICILIO)) {
                _latitude = latitude;
                _longitude = longitude;
                mParams += "&latitude=" + latitude;
                mParams += "&longitude=" + longitude;
            } else {
                // Outside DOMICILIO the last known location is attached only while it is under an
                // hour old: fix time plus 3,600,000 ms must lie after now. A fix at 10:00 is used
                // at 10:30 (11:00 is after 10:30) but dropped at 11:05.
                if (Constant.getLocation() != null) {
                    long _time = Constant.getLocation().getTime();
                    long _delta = 60 * 60 * 1000;   // 1hr de tolerancia
                    Date _date = new Date(_time + _delta);
                    Date date = new Date();
                    if (_date.after(date)) {
                        mParams += "&latitude=" + Constant.getLocation().getLatitude();
                        mParams += "&longitude=" + Constant.getLocation().getLongitude();
                        _latitude = Constant.getLocation().getLatitude();
                        _longitude = Constant.getLocation().getLongitude();
                    }
                }
            }

        }
        // mParams is used even when isFirst is false, so page 2 onward repeats the filters chosen
        // for page 1.
        String url = String.format("%s%s%s", API.getRestaurantes(), params, mParams);

        // The cache key: coordinates only in DOMICILIO, as updateCursor reads it back; the request
        // itself still carries any location added above.
        final Double finalLatitude = mModo.equals(Modo.DOMICILIO) ? (Double) latitude : null;
        final Double finalLongitude = mModo.equals(Modo.DOMICILIO) ? (Double) longitude : null;
        final ResponserPager<ModelRestaurante[]> responser = new ResponserPager<ModelRestaurante[]>() {
            @Override
            public void onPages(int pages) {
                // onSuccess compares the page number against whatever value this holds when it
                // runs.
                mPages = pages;
            }

            @Override
            public void onSuccess(@NonNull ModelRestaurante[] response) {

                Log.w(TAG, "onSuccess() called with: response = [" + response.length + "]");

                List<ModelRestaurante> list = new ArrayList<>();
                Collections.addAll(list, response);

                //noinspection ConstantConditions
                DataRestaurante.insertAll(getContext(), list);

                // The page number is stored with the list under the same key that isValidCache and
                // selectRestaurants use, so the cursor can grow page by page.
                cache.updateData(API.getRestaurantes(), mModo.getName(), String.valueOf(categoria_id), finalLatitude, finalLongitude, list, page);
                // Next page only while the category is unchanged and pages remain. With mPages 3:
                // page 1 requests 2, page 2 requests 3, and page 3 stops because 3 >= 4 is false.
                if (mCategoriaID == categoria_id) {
                    mAdapterRestaurante.updateCursor(categoria_id);
                    if (mPages >= (page + 1)) {
                        onRefreshRestaurantes(page + 1, size, categoria_id, false);
                    }
                }
            }

            @Override
            public void onError(int code, @NonNull String message, String error) {
                Log.e(TAG, "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + error + "]");
                // The error is recorded in the cache entry; the list is rebuilt from the rows the
                // cache still has, which shows the empty view when there are none.
                cache.updateEntry(API.getRestaurantes(), mModo.getName(), String.valueOf(categoria_id), finalLatitude, finalLongitude, code, message);
                if (mCategoriaID == categoria_id) {
                    mAdapterRestaurante.updateCursor(categoria_id);
                }
            }
        };

        if (isFirst) {
            // A cache hit shows stored rows and queues no request, so no page chaining happens in
            // that case.
            if (cache.isValidCache(API.getRestaurantes(), mModo.getName(), String.valueOf(categoria_id), finalLatitude, finalLongitude)) {
                mAdapterRestaurante.updateCursor(categoria_id);
            } else {
                // Entries get flag 4 in DOMICILIO mode and 1 otherwise; the Cache interprets the
                // value.
                int _flag = 1;
                if (mModo.equals(Modo.DOMICILIO)) {
                    _flag = 4;
                }
                cache.createEntry(API.getRestaurantes(), mModo.getName(), String.valueOf(categoria_id), finalLatitude, finalLongitude, _flag);

                GsonPageRequest<ModelRestaurante[]> gsonRequest = new GsonPageRequest<>(url,
                        ModelRestaurante[].class, responser, getContext());
                mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
            }
        } else {
            GsonPageRequest<ModelRestaurante[]> gsonRequest = new GsonPageRequest<>(url,
                    ModelRestaurante[].class, responser, getContext());
            mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
        }
    }

    // Adapter Properties
    // ==========================================================

    private class CategoriaAdapter extends RecyclerView.Adapter {

        CategoriaAdapter() {

        }

        /**
         * Each cursor row's first column is a category id that is resolved through DataCategoria
         * and inserted at the row's position. A JSONException ends the whole loop, keeping the
         * categories added so far, and the cursor is always closed in finally.
         */
        void updateCategorias() {
            cache.isValidCache(API.getCategorias(), Modo.DEFAULT.getName(), null, null, null);

            Cursor cursor = cache.selectData(API.getCategorias(), Modo.DEFAULT.getName(), null, null);
            try {
                while (cursor != null && cursor.moveToNext()) {
                    int pos;
                    // The row position is used while it is a valid insert index; otherwise the
                    // item is appended. With an empty list, rows 0, 1 and 2 go to 0, 1 and 2. If
                    // row 1's category is missing, row 2 gets position 2 while the list holds only
                    // 1 item, so it is appended at 1.
                    if (cursor.getPosition() >= 0 && cursor.getPosition() <= mCategorias.size()) {
                        pos = cursor.getPosition();
                    } else {
                        pos = mCategorias.size();
                    }

                    //noinspection ConstantConditions
                    ModelCategoria categoria = DataCategoria.findById(getContext(), cursor.getInt(0));
                    if (categoria != null) {
                        mCategorias.add(pos, categoria);
                        notifyItemInserted(pos);
                    } else {
                        Log.d(TAG, "updateCategorias() called NULL position=" + cursor.getPosition() + " pos=" + pos);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder;
            holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_categorias, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.onBind(mCategorias.get(position));
            } else {
                ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
                viewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            return mCategorias.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView circle;
            private TextView text;
            private View view;

            public ViewHolder(@NonNull View v) {
                super(v);
                circle = (ImageView) v.findViewById(R.id.home_categorias);
                text = (TextView) v.findViewById(R.id.home_categoria_name);
                view = v;
            }

            void onBind(@NonNull final ModelCategoria categoria) {

                // The icon is looked up by name: "ico_" plus the category's icon name plus "_on"
                // or "_off", depending on its checked state.
                final int id = getActivity().getResources().getIdentifier("ico_" + categoria.getIcono()
                        + (categoria.isChecked() ? "_on" : "_off"), "drawable", getActivity().getPackageName());

                circle.setImageResource(id);
                text.setText(categoria.getNombre());

                // Single selection: every other checked category is unchecked and this one
                // toggles. Closing the cursor first empties the list and shows "Cargando..." while
                // data loads. mCategoriaID is set before the request, so callbacks still pending
                // for the old category see a mismatch and stop.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapterRestaurante.closeCursor();
                        for (ModelCategoria _categoria : mCategorias) {
                            if (_categoria.getId() != categoria.getId() && _categoria.isChecked()) {
                                _categoria.toggleChecked();
                            }
                        }
                        categoria.toggleChecked();
                        mPages = 0;
                        notifyDataSetChanged();

                        if (categoria.isChecked()) {
                            mSwipe.setRefreshing(true);
                            Toast.makeText(getActivity(), "Filtrando por " + categoria.getNombre(), Toast.LENGTH_SHORT).show();
                            mCategoriaID = categoria.getId();
                            onRefreshRestaurantes(1, 10, categoria.getId(), true);
                        } else {
                            // Tapping the checked category again clears the filter and reloads
                            // with category 0.
                            mCategoriaID = 0;
                            onRefreshRestaurantes(1, 10, 0, true);
                        }
                    }
                });

            }
        }
    }

    private class RestauranteAdapter extends RecyclerView.Adapter {

        @Nullable
        Cursor mCursor;
        /**
         * Photo height, computed once from the screen width minus 16dp of padding. At 1080 px wide
         * with density 3, the padding is 48 px and Constant.getHeight receives 1032.
         */
        final int HEIGHT_PHOTO;

        RestauranteAdapter() {
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            HEIGHT_PHOTO = Constant.getHeight(getResources().getDisplayMetrics().widthPixels - padding, 12, 5);

        }

        /**
         * After closing, getItemCount reports 0 because the cursor is closed. If the list is
         * showing, the switcher moves to the empty view, whose text is set to "Cargando..." when
         * the next view is the swipe layout.
         */
        void closeCursor() {
            if (mCursor != null) mCursor.close();
            notifyDataSetChanged();
            if (mViewSwitcher.getCurrentView().getId() == R.id.inicio_items) {
                if (mViewSwitcher.getNextView().getId() == R.id.swipe_refresh_layout) {
                    View view = mViewSwitcher.getNextView();
                    ImageView emptyImage = (ImageView) view.findViewById(R.id.empty_image);
                    TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
                    emptyImage.setImageResource(R.drawable.no_hay_restaurantes);
                    emptyText.setText("Cargando...");

                }
                mViewSwitcher.showNext();
            }
        }


        /**
         * Stops the refresh spinner and swaps in a fresh cursor for the category. Coordinates are
         * passed only in DOMICILIO mode, matching the cache key used when the entry was written.
         */
        void updateCursor(int categoria_id) {
            mSwipe.setRefreshing(false);
            if (mCursor != null) mCursor.close();

            if (mModo.equals(Modo.DOMICILIO)) {
                mCursor = cache.selectRestaurants(API.getRestaurantes(), mModo.getName(), String.valueOf(categoria_id), latitude, longitude);
            } else {
                mCursor = cache.selectRestaurants(API.getRestaurantes(), mModo.getName(), String.valueOf(categoria_id), null, null);
            }
            // An empty or missing cursor switches to the empty view with "No hay restaurantes"; a
            // non-empty one makes sure the list is the view shown.
            if (mCursor != null && mCursor.moveToFirst()) {
                //noinspection ConstantConditions
                if (mViewSwitcher.getCurrentView().getId() != R.id.inicio_items) {
                    mViewSwitcher.showNext();
                }
            } else {
                // no se encontraron restaurantes
                //noinspection ConstantConditions
                if (mViewSwitcher.getCurrentView().getId() == R.id.inicio_items) {
                    if (mViewSwitcher.getNextView().getId() == R.id.swipe_refresh_layout) {
                        View view = mViewSwitcher.getNextView();
                        ImageView emptyImage = (ImageView) view.findViewById(R.id.empty_image);
                        TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
                        emptyImage.setImageResource(R.drawable.no_hay_restaurantes);
                        emptyText.setText("No hay restaurantes");

                    }
                    mViewSwitcher.showNext();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder;
            holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_portada_movil, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewHolder;

                ModelRestaurante restaurante = null;
                //noinspection ConstantConditions
                mCursor.moveToPosition(position);

                String id = mCursor.getString(0);
                try {
                    //noinspection ConstantConditions
                    restaurante = DataRestaurante.findById(getContext(), id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every restaurant id in the cache must have a DataRestaurante row. The network
                // path inserts rows before updating the cache, and a missing row throws here.
                if (restaurante == null) {
                    throw new NullPointerException("restaurante_id " + id + " is NULL ");
                }

                holder.onBind(restaurante);
            } else {
                ProgressViewHolder holder = (ProgressViewHolder) viewHolder;
                holder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // A closed cursor counts as empty, which closeCursor relies on to blank the list.
            return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Clearing the Glide request stops a recycled card from receiving the image loaded for
            // its previous restaurant.
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.onRecycled();
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mCardRestauranteImagen;
            ImageButton mCardRestauranteLike;
            ImageView mCardIsOpened;

            public ViewHolder(@NonNull View view) {
                super(view);
                mCardIsOpened = (ImageView) view.findViewById(R.id.card_is_opened);
                mCardRestauranteImagen = (ImageView) view.findViewById(R.id.card_imagen);
                mCardRestauranteLike = (ImageButton) itemView.findViewById(R.id.card_like);

                // Every card image gets the same fixed height, set once when the holder is
                // created.
                ViewGroup.LayoutParams paramsImage = mCardRestauranteImagen.getLayoutParams();
                paramsImage.height = HEIGHT_PHOTO;
                mCardRestauranteImagen.setLayoutParams(paramsImage);
            }

            void onBind(@NonNull final ModelRestaurante restaurante) {
                if (mCardRestauranteImagen == null)
                    throw new NullPointerException("La imagen del RESTAURANTE es null");

                // The cover image loads from the restaurant's card portada URL through
                // setImageUrl; Glide.clear in onRecycled cancels that load when the card is
                // reused.
                setImageUrl(mCardRestauranteImagen, restaurante.getCardPortada(), false);
                mCardIsOpened.setImageResource(restaurante.getAbierto() ? R.drawable.open : R.drawable.closed);
                mCardRestauranteLike.setImageResource(restaurante.getFavorito() ? R.drawable.favorite : R.drawable.unfavorite);
                mCardRestauranteLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model and the icon flip; the stored favourite state changes in
                        // toggleRestauranteFavorito.
                        restaurante.setFavorito(!restaurante.getFavorito());
                        mCardRestauranteLike.setImageResource(restaurante.getFavorito() ? R.drawable.favorite : R.drawable.unfavorite);
                        toggleRestauranteFavorito(restaurante.getId());
                    }
                });

                // Opening a restaurant passes along the fragment's arguments, such as the mode and
                // coordinates, together with restaurante_id.
                View.OnClickListener mListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), RestauranteActivity.class);
                        intent.putExtras(mBundle);
                        intent.putExtra("restaurante_id", restaurante.getId());

                        mActivity.startActivity(intent);
                    }
                };

                mCardRestauranteImagen.setOnClickListener(mListener);
            }

            void onRecycled() {
                Glide.clear(mCardRestauranteImagen);
            }
        }

    }

}
