/*
 * Shows a paged list of promotion cards filtered by a delivery mode. onCreateView reads the mode,
 * and for DOMICILIO the coordinates, from the fragment arguments, then requests page 1 through
 * onRefreshPromocion. Each successful response is appended to mPromocions, and while the page
 * count reported through onPages says more pages exist, the next page is requested from inside the
 * callback, so pages load one after another. The same callbacks flip the ViewSwitcher between the
 * list and an empty-state view. The inner adapter binds each promotion to a card with a
 * struck-through old price, a discounted price and a percentage badge drawn into a bitmap.
 */
package com.zalmevik.consabor.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.model.ModelPromocion;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonPageRequest;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.MenuRestauranteFragment;
import com.zalmevik.consabor.utils.enumeracion.Modo;
import com.zalmevik.consabor.utils.interfaces.ResponserPager;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.ToRestaurant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PromocionesFragment extends FragmentController {

    private static final String TAG = PromocionesFragment.class.getName();

    /**
     * Stays null until onCreateView reads the "modo" argument; if that key is absent, onCreateView
     * throws, so every later method can rely on it being set.
     */
    @Nullable private Modo mModo = null;
    /**
     * Filter suffix built only for the first page and reused by every follow-up page, so all pages
     * of one load share the same tipo and coordinates.
     */
    private String mParams;
    private Double latitude;
    private Double longitude;

    /**
     * Total page count from the most recent onPages callback; onSuccess compares it with page + 1
     * to decide whether to chain another request.
     */
    private int mPages = 0;
    /**
     * Backing list the adapter reads by position; the first page clears it and every page appends
     * to it.
     */
    private List<ModelPromocion> mPromocions = new ArrayList<>();
    private PromocionesAdapter mAdapter;
    private ViewSwitcher mViewSwitcher;

    /**
     * Starts as an empty Bundle so the containsKey checks work when no arguments were given; it is
     * also forwarded when a card opens a restaurant.
     */
    private Bundle mBundle = new Bundle();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        super.onCreateView(view);

        if (getArguments() != null){
            mBundle = getArguments();
        }

        // A "modo" value that Modo.fromString maps to UNKNOWN is rejected here; a missing key
        // leaves mModo null and fails at the next check.
        if (mBundle.containsKey("modo")){
            String modo = mBundle.getString("modo");
            mModo = Modo.fromString(modo);
            if (mModo.equals(Modo.UNKNOWN)) {
                throw new IllegalArgumentException("Parametros mModo no valido");
            }
        }

        if(mModo == null){
            throw new NullPointerException("mModo is NULL");
        }

        // DOMICILIO needs both coordinates; if either key is missing the fragment fails instead of
        // querying without a location.
        if (mModo.equals(Modo.DOMICILIO)){
            if (!mBundle.containsKey("latitude") || !mBundle.containsKey("longitude")){
                throw new NullPointerException("'latitude' AND 'longitude' is NULL in mode Domicilio");
            } else {
                latitude = mBundle.getDouble("latitude");
                longitude = mBundle.getDouble("longitude");
            }
        }

        RecyclerView recyclerView = view.findViewById(R.id.contenedor);
        mViewSwitcher = view.findViewById(R.id.view_switcher);

        mAdapter = new PromocionesAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        // The indicator stays on until the first response; both onSuccess and onError turn it off.
        mSwipe.setRefreshing(true);
        // Page 1 with 10 items, and isFirst set so the filter suffix is rebuilt and any old items
        // are cleared.
        onRefreshPromocion(1, 10, true);

        return view;
    }

    @Override
    public void onRefresh() {
        // A swipe only hides the indicator; it does not start a new request.
        mSwipe.setRefreshing(false);
    }

    @SuppressWarnings("ConstantConditions")
    private void onRefreshPromocion(final int page, final int size, final boolean isFirst){
        String params = "?";
        params += "page=" + page;
        params += "&size=" + size;

        if (isFirst){
            mParams = "";
            mParams += "&tipo=" + mModo.getName();
            if (mModo.equals(Modo.DOMICILIO)){
                mParams += "&latitude=" + latitude;
                mParams += "&longitude=" + longitude;
            } else {
                // Outside DOMICILIO, the stored location is sent only if it was recorded less than
                // an hour ago: a fix 30 minutes old gives time + 60 min, which is still after now,
                // so it is included; a fix 2 hours old is left out.
                if (Constant.getLocation() != null){
                    long _time    = Constant.getLocation().getTime();
                    long _delta   = 3600000L; // una hora
                    Date _date    = new Date(_time + _delta);
                    Date date     = new Date();
                    if(_date.after(date)){
                        mParams += "&latitude=" + Constant.getLocation().getLatitude();
                        mParams += "&longitude=" + Constant.getLocation().getLongitude();
                    }
                }
            }
        }

        final String url = API.getPromociones() + params + mParams;

        // Clearing before the request keeps items loaded under an earlier filter from mixing with
        // the new results.
        if (isFirst) {
            mPromocions.clear();
            mAdapter.notifyDataSetChanged();
        }

        Class c = ModelPromocion[].class;
        final ResponserPager<ModelPromocion[]> responser = new ResponserPager<ModelPromocion[]>() {

            @Override
            public void onPages(int pages) {
                mPages = pages;
            }

            @Override
            public void onSuccess(ModelPromocion[] response) {
                mSwipe.setRefreshing(false);

                Collections.addAll(mPromocions, response);
                // For example, if mPages is 3, page 1 chains page 2 (3 >= 2), page 2 chains page
                // 3, and page 3 stops (3 >= 4 is false).
                if (mPages >= page + 1) {
                    onRefreshPromocion(page + 1, size, false);
                }

                mAdapter.notifyDataSetChanged();

                // With items loaded, the switcher is flipped only when it is not already showing
                // the list, so later pages do not flip it again.
                if (!mPromocions.isEmpty()) {
                    if (mViewSwitcher.getCurrentView().getId() != R.id.contenedor) {
                        mViewSwitcher.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
                        mViewSwitcher.showNext();
                        mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
                    }
                } else {
                    // With no items, the switcher flips away from the list; when the other child
                    // is the swipe_refresh_layout, its image and text are filled with the
                    // no-promotions message first.
                    if (mViewSwitcher.getCurrentView().getId() == R.id.contenedor) {
                        if (mViewSwitcher.getNextView().getId() == R.id.swipe_refresh_layout) {
                            View view = mViewSwitcher.getNextView();
                            ImageView empty_image = view.findViewById(R.id.empty_image);
                            empty_image.setImageResource(R.drawable.no_hay_promociones);
                            TextView empty_text = view.findViewById(R.id.empty_text);
                            empty_text.setText("No hay promociones");
                        }
                        mViewSwitcher.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
                        mViewSwitcher.showNext();
                        mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
                    }
                }

            }

            @Override
            public void onError(int code, String message, String error) {
                Log.d(TAG, "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + error + "]");
                mSwipe.setRefreshing(false);

                // An error changes the view only when nothing is loaded yet, and then it shows the
                // server message; a failure on a later page keeps the earlier items.
                if (mPromocions.isEmpty()) {
                    if (mViewSwitcher.getCurrentView().getId() == R.id.contenedor) {
                        if (mViewSwitcher.getNextView().getId() == R.id.swipe_refresh_layout) {
                            View view = mViewSwitcher.getNextView();
                            ImageView empty_image = view.findViewById(R.id.empty_image);
                            empty_image.setImageResource(R.drawable.no_hay_promociones);
                            TextView empty_text = view.findViewById(R.id.empty_text);
                            empty_text.setText(message);
                        }
                        mViewSwitcher.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
                        mViewSwitcher.showNext();
                        mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
                    }
                }

            }
        };

        final GsonPageRequest gsonRequest = new GsonPageRequest<>(url, c, responser, getContext());

        // The request goes onto the activity's shared queue; the responser callbacks above run
        // when it completes.
        mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
    }

    /**
     * Positions map one-to-one onto mPromocions, so the list must be notified after every change.
     */
    private class PromocionesAdapter extends RecyclerView.Adapter{
        /**
         * Computed once per adapter from the screen width minus 16dp, passed to Constant.getHeight
         * with 18 and 5; for example, 1080 px at density 2.0 passes 1048.
         */
        final int HEIGHT_PHOTO = Constant.getHeight(getResources().getDisplayMetrics().widthPixels-(int) (16 * getResources().getDisplayMetrics().density), 18, 5);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_promocion, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
            ViewHolder holder = (ViewHolder)view;
            holder.onBind(mPromocions.get(position));
        }

        @Override
        public int getItemCount() {
            return mPromocions.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView   promo, image;
            TextView    antes, ahora, titulo, restaurante;
            Button      action;

            /**
             * Fixes the photo height at creation so every bound card uses the same image height,
             * whatever the image size.
             */
            public ViewHolder(@NonNull View v) {
                super(v);
                promo       = v.findViewById(R.id.card_icon_promo);
                image       = v.findViewById(R.id.card_promo_image);
                antes       = v.findViewById(R.id.card_promo_precio_anterior);
                ahora       = v.findViewById(R.id.card_promo_precio);
                titulo      = v.findViewById(R.id.card_promo_titulo);
                restaurante = v.findViewById(R.id.card_promo_restaurante);
                action      = v.findViewById(R.id.card_promo_action);

                ViewGroup.LayoutParams paramsImage = image.getLayoutParams();
                paramsImage.height = HEIGHT_PHOTO;
                image.setLayoutParams(paramsImage);
            }

            void onBind(@NonNull final ModelPromocion promocion){

                setImageUrl(image, promocion.getImagen(), false);

                titulo.setText(promocion.getNombre());

                restaurante.setText(promocion.getRestauranteNombre());

                antes.setText(mNumberFormat.format(promocion.getPrecio()));
                // The strike-through flag is OR'd in so the text view's other paint flags are
                // kept.
                antes.setPaintFlags(antes.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // Discounted price = precio − precio × descuento × 0.01, truncated to int; for
                // example, 19999 at 15% gives 19999 − 2999.85 = 16999.15, shown as 16999.
                int des = (int) (promocion.getPrecio() - (promocion.getPrecio()*(promocion.getDescuento() * 0.01)));
                ahora.setText(mNumberFormat.format(des));

                // The badge is redrawn on each bind, so a recycled holder never keeps the previous
                // promotion's percentage.
                drawTextToBitmap(promocion.getDescuento());

                // One listener is shared by the button, the badge and the photo, so all three open
                // the same restaurant.
                View.OnClickListener click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click(promocion);
                    }
                };

                action.setOnClickListener(click);
                promo.setOnClickListener(click);
                image.setOnClickListener(click);
            }

            /**
             * Opens the promotion's restaurant on MenuRestauranteFragment, passing the promotion
             * id as a string extra and the fragment's own arguments, so the mode and coordinates
             * carry over.
             */
            void click(@NonNull final ModelPromocion promocion){
                ToRestaurant restaurant = new ToRestaurant((ActivityController) getActivity());
                restaurant.setId(promocion.getRestauranteId());
                restaurant.setFragment(MenuRestauranteFragment.class);
                restaurant.setExtraId(String.valueOf(promocion.getId()));
                restaurant.setBundle(mBundle);
                restaurant.start();
            }

            /**
             * Text is drawn at baseline height − 50, which is 78 on the 128 px bitmap. Values from
             * 0 to 9 start at x = 35 and values from 10 to 100 start at x = 20, so the wider text
             * shifts left; any other value shows "---%".
             */
            void drawTextToBitmap(int des){
                Log.d("drawTextToBitmap", String.valueOf(des));

                Bitmap bitmap = convertToBitmap(getResources().getDrawable(R.drawable.icon_promocion));

                int height = bitmap.getHeight();

                Canvas canvas = new Canvas(bitmap);

                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);

                paint.setColor(Color.WHITE);
                paint.setTextSize(50f);

                if(des >= 0 && des < 10){
                    canvas.drawText(des + "%" , 35 ,height-50, paint);
                } else if (des >= 10 && des <= 100){
                    canvas.drawText(des + "%" , 20 ,height-50, paint);
                } else {
                    canvas.drawText("---%" , 30 ,height-50, paint);
                }

                promo.setImageBitmap(bitmap);

            }

            /**
             * The drawable is rasterised into a new mutable 128×128 ARGB bitmap, because a Canvas
             * needs a mutable bitmap to draw on. setBounds makes the drawable fill the whole
             * bitmap.
             */
            Bitmap convertToBitmap(@NonNull Drawable drawable){
                Bitmap mutableBitmap = Bitmap.createBitmap( 128, 128, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mutableBitmap);
                drawable.setBounds(0, 0, 128, 128);
                drawable.draw(canvas);
                return mutableBitmap;
            }

        }



    }

}
