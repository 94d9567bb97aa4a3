/*
 * Loads one restaurant by id from the server and opens its screen, optionally on a given tab with
 * a coupon, event or dish preselected. Callers chain the setters and then call start, which shows
 * the activity's progress dialog and queues an uncached request answered by onSuccess or onError.
 * onSuccess copies the bundle into an intent, picks extras from the fragment, extra id and
 * category settings, and for a dish without a category makes a second request to find it. Each
 * final branch dismisses the progress dialog, except the retry on error code 20, which restarts
 * the request.
 */
package com.zalmevik.consabor.utils.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.CuponesRestauranteFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.EventosRestauranteFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.MenuRestauranteFragment;
import com.zalmevik.consabor.utils.enumeracion.Modo;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.model.RestauranteModel;

import java.util.Map;

public class ToRestaurant implements Responser<RestauranteModel> {

    private static final String TAG = ToRestaurant.class.getName();

    private ActivityController mContext;

    private Bundle bundle;

    private String Id;

    private String Fragment;
    private String Extra_id;
    private String Categoria;

    private String Modo;

    private boolean Update;

    /**
     * Full class names, matching what setFragment stores, so a tab is recognized only when that
     * same fragment class was passed.
     */
    private final String _Menu = MenuRestauranteFragment.class.getName();
    private final String _Cupones = CuponesRestauranteFragment.class.getName();
    private final String _Eventos = EventosRestauranteFragment.class.getName();

    public ToRestaurant(ActivityController context) {
        mContext = context;
        // Without a mode no "modo" extra is added when the restaurant screen starts.
        Modo = null;
    }

    public ToRestaurant(ActivityController context, Modo modo) {
        mContext = context;
        Modo = modo.getName();
    }

    public String getId() {
        return Id;
    }

    @NonNull
    public ToRestaurant setId(String id) {
        Id = id;
        return this;
    }

    private boolean isUpdate() {
        return Update;
    }

    @NonNull
    public ToRestaurant setUpdate(boolean update) {
        Update = update;
        return this;
    }

    private String getExtraId() {
        return Extra_id;
    }

    @NonNull
    public ToRestaurant setExtraId(String extra_id) {
        Extra_id = extra_id;
        return this;
    }

    private String getFragment() {
        return Fragment;
    }

    @NonNull
    public ToRestaurant setFragment(@NonNull Class fragment) {
        Fragment = fragment.getName();
        return this;
    }

    private String getCategoria() {
        return Categoria;
    }

    @NonNull
    public ToRestaurant setCategoria(String categoria) {
        Categoria = categoria;
        return this;
    }

    private Bundle getBundle() {
        return bundle;
    }

    @NonNull
    public ToRestaurant setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public void start() {

        // The dialog stays up until one of the callbacks reaches the end of its branch.
        mContext.onProgress.show();

        GsonRequest<RestauranteModel> gsonRequest = new GsonRequest<>(API.getRestaurante(Id), RestauranteModel.class, this, mContext);
        // Caching is off so each call reads current restaurant data.
        gsonRequest.setShouldCache(false);
        mContext.mRequestQueue.addToRequestQueue(gsonRequest);

    }

    @Override
    public void onSuccess(@NonNull final RestauranteModel response) {

        final Intent intent = new Intent(mContext, RestauranteActivity.class);

        // The bundle's extras are copied first, so restaurante_id from the response overrides a
        // key of the same name.
        if (getBundle() != null) intent.putExtras(getBundle());

        intent.putExtra("restaurante_id", response.getId());

        // When isWithTabs is false the restaurant is not opened; a "Restaurante deshabilitado"
        // dialog is shown instead.
        if (response.isWithTabs()) {
            // In update mode the current screen closes without animation before the new one
            // starts, and the fragment and extra-id settings are not used.
            if (isUpdate()) {

                mContext.finish();
                mContext.overridePendingTransition(0, 0);
                startActivity(intent);
                mContext.onProgress.dismiss();

            } else {

                final String fragment = getFragment();

                if (fragment != null) intent.putExtra("Fragment", fragment);

                // An extra id with no fragment or an unrecognized one opens the restaurant on its
                // default screen; with no extra id the fragment name is still passed.
                if (getExtraId() != null) {

                    if (fragment == null) {
                        startActivity(intent);
                        mContext.onProgress.dismiss();
                    }

                    else if (fragment.equals(_Menu)) {

                        if (getCategoria() != null) {
                            // A category set by the caller skips the lookup; plato_id goes as an
                            // int and categoria_id as the given text.
                            intent.putExtra("plato_id", Integer.parseInt(getExtraId()));
                            intent.putExtra("categoria_id", getCategoria());
                            startActivity(intent);
                            mContext.onProgress.dismiss();
                        } else {
                            // Look up the dish's category before opening the menu tab
                            Responser<Map> listener = new Responser<Map>() {

                                @Override
                                public void onSuccess(@NonNull Map response) {

                                    // The extra id must parse as an int. categoria_id arrives as a
                                    // Double, e.g. 12.0 becomes "12", text as the menu reads it.
                                    intent.putExtra("plato_id", Integer.parseInt(getExtraId()));
                                    double json = (Double) response.get("categoria_id");
                                    intent.putExtra("categoria_id", String.valueOf((int) json));

                                    // When already inside a restaurant screen, it is closed
                                    // without animation so the new one replaces it instead of
                                    // stacking.
                                    if (mContext instanceof RestauranteActivity) {
                                        mContext.finish();
                                        mContext.overridePendingTransition(0, 0);
                                    }

                                    startActivity(intent);
                                    mContext.onProgress.dismiss();

                                }

                                @Override
                                public void onError(int code, String message, String error) {
                                    Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
                                    // If the category lookup fails the restaurant still opens,
                                    // without plato_id or categoria_id.
                                    startActivity(intent);
                                    mContext.onProgress.dismiss();
                                }

                            };

                            GsonRequest gsonRequest = new GsonRequest<>(API.getPlatosCategoria(getExtraId()), Map.class, listener, mContext);
                            mContext.mRequestQueue.addToRequestQueue(gsonRequest);
                        }

                    } else if (fragment.equals(_Cupones)) {
                        // Coupon and event ids are passed as text, unlike plato_id.
                        intent.putExtra("cupon_id", getExtraId());
                        startActivity(intent);
                        mContext.onProgress.dismiss();
                    } else if (fragment.equals(_Eventos)) {
                        intent.putExtra("evento_id", getExtraId());
                        startActivity(intent);
                        mContext.onProgress.dismiss();
                    } else {
                        startActivity(intent);
                        mContext.onProgress.dismiss();
                    }

                } else {
                    startActivity(intent);
                    mContext.onProgress.dismiss();
                }

            }

        } else {
            mContext.onCreateDialog("Restaurante deshabilitado");
            mContext.onProgress.dismiss();
        }

    }

    @Override
    public void onError(int code, String message, String error) {
        Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
        // Error code 20 repeats the whole request each time it comes back; any other code closes
        // the progress dialog and shows the server message.
        if (code == 20) {
            start();
        } else {
            mContext.onProgress.dismiss();
            mContext.onCreateDialog(message);
        }
    }

    private void startActivity(Intent intent) {
        // Every start of the restaurant screen goes through here, so the mode set in the
        // constructor is added each time.
        if (Modo != null) intent.putExtra("modo", Modo);
        mContext.startActivity(intent);
    }

}
