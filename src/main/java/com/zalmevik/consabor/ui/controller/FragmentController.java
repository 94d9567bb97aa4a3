/*
 * Base fragment that screens extend to share setup, favourite toggling and image loading.
 * Subclasses call onCreateView(View) from their own view creation. It binds the owning
 * ActivityController, builds the date, time and currency formatters and the loading dialog, and
 * hooks an optional swipe-refresh layout to onRefresh, which subclasses must implement. The three
 * favourite methods post a toggle request through the activity's request queue and flip the local
 * record straight away, without waiting for the reply. onStart and onStop report each start and
 * stop to New Relic's ApplicationStateMonitor.
 */
package com.zalmevik.consabor.ui.controller;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.data.DataPlato;
import com.zalmevik.consabor.database.data.DataPlaza;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.widget.ImageCircle;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.tools.Logger;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

@Instrumented
public abstract class FragmentController extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null when the layout has no swipe_refresh_layout view.
     */
    protected SwipeRefreshLayout mSwipe;
    /**
     * Set in onCreateView; the host activity must be an ActivityController or the cast there
     * throws ClassCastException.
     */
    protected ActivityController mActivity;
    /**
     * Built but never shown by this class; subclasses show and dismiss it.
     */
    protected ProgressDialog mProgress;
    protected NumberFormat mNumberFormat;
    protected SimpleDateFormat mFormatDate, mFormatTime, mFormatDateTime;
    private SimpleDateFormat mFormatDateTimeIso;
    private static final String TAG = FragmentController.class.getName();

    /**
     * Must run before any other helper here, since they read mActivity and the formatters; every
     * field stays null until it does.
     */
    protected void onCreateView(@NonNull View view) {
        /* Iniciar la clase */
        mActivity = (ActivityController) getActivity();
        // Patterns come from string resources so each locale can supply its own; the default
        // locale is read once, when the view is created.
        mFormatDateTimeIso = new SimpleDateFormat(getString(R.string.format_date_time_iso), Locale.getDefault());
        mFormatDateTime = new SimpleDateFormat(getString(R.string.format_date_time), Locale.getDefault());
        mFormatDate = new SimpleDateFormat(getString(R.string.format_date), Locale.getDefault());
        mFormatTime = new SimpleDateFormat(getString(R.string.format_time), Locale.getDefault());
        mNumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // Only the minimum is lowered, so whole amounts lose their decimals while fractional ones
        // keep them: in a US locale 12500.0 prints as $12,500 and 12500.5 as $12,500.5.
        mNumberFormat.setMinimumFractionDigits(0);

        /* Recoger los usuales */
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Layouts without the view simply get no pull-to-refresh.
        if (mSwipe != null) mSwipe.setOnRefreshListener(this);

        /* Cargando.. */
        mProgress = new ProgressDialog(getActivity());
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getString(R.string.loading));
        mProgress.setIndeterminate(true);
        // Touches outside do not dismiss the dialog, but the back key still can, because
        // cancelable stays at its default.
        mProgress.setCanceledOnTouchOutside(false);
    }

    /**
     * Sends the request and flips the local favourite in the same call. Calling twice quickly
     * sends two toggles and flips the local state twice.
     */
    protected void platoFavorito(final int id) {
        final Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));

        Responser<Map> responser = new Responser<Map>() {
            // Success needs no work because the local record was already toggled when the request
            // was sent.
            @Override
            public void onSuccess(Map response) {
            }

            @Override
            public void onError(int code, String message, String error) {
                Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
                // Code 20 resends the identical request with this same responser, so every further
                // code 20 reply resends again. Any other code shows the server message in a dialog
                // and leaves the local toggle as it is.
                if (code == 20) {
                    final String url = API.postPlatosToggleFavoritos();
                    final GsonRequest<Map> request = new GsonRequest<>(Request.Method.POST, url, Map.class, this, getActivity(), params);
                    request.setShouldCache(false);
                    mActivity.mRequestQueue.addToRequestQueue(request);
                } else {
                    mActivity.onCreateDialog(message);
                }
            }
        };

        // The params map is shared with the resend in onError, so every attempt carries the same
        // id.
        final GsonRequest request = new GsonRequest<>(Request.Method.POST, API.postPlatosToggleFavoritos(), Map.class, responser, getActivity(), params);
        request.setShouldCache(false);
        mActivity.mRequestQueue.addToRequestQueue(request);

        /* Guardar localmente */
        DataPlato.toggleFavorite(getContext(), id);
    }

    /**
     * Same flow as platoFavorito, keyed by a string uid instead of an int id.
     */
    protected void toggleRestauranteFavorito(final String uid) {
        final Map<String, String> params = new HashMap<>();
        // String.valueOf turns a null uid into the text "null".
        params.put("id", String.valueOf(uid));

        Responser<Map> responser = new Responser<Map>() {
            @Override
            public void onSuccess(Map response) {
            }

            @Override
            public void onError(int code, String message, String error) {
                Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
                // Resends on code 20 exactly as platoFavorito does.
                if (code == 20) {
                    final String url = API.postRestaurantesToggleFavoritos();
                    final GsonRequest<Map> request = new GsonRequest<>(Request.Method.POST, url, Map.class, this, getActivity(), params);
                    request.setShouldCache(false);
                    mActivity.mRequestQueue.addToRequestQueue(request);
                } else {
                    mActivity.onCreateDialog(message);
                }
            }
        };

        final GsonRequest request = new GsonRequest<>(Request.Method.POST, API.postRestaurantesToggleFavoritos(), Map.class, responser, getActivity(), params);
        request.setShouldCache(false);
        mActivity.mRequestQueue.addToRequestQueue(request);

        /* Guardar localmente */
        DataRestaurante.toggleFavorite(getContext(), uid);
    }

    /**
     * Same flow as platoFavorito, applied to plazas.
     */
    protected void togglePlazaFavorito(final int id) {
        final Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));

        Responser<Map> responser = new Responser<Map>() {
            @Override
            public void onSuccess(Map response) {
            }

            @Override
            public void onError(int code, String message, String error) {
                Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
                if (code == 20) {
                    final String url = API.postPlazasToggleFavoritos();
                    final GsonRequest<Map> request = new GsonRequest<>(Request.Method.POST, url, Map.class, this, getActivity(), params);
                    request.setShouldCache(false);
                    mActivity.mRequestQueue.addToRequestQueue(request);
                } else {
                    mActivity.onCreateDialog(message);
                }
            }
        };

        final GsonRequest request = new GsonRequest<>(Request.Method.POST, API.postPlazasToggleFavoritos(), Map.class, responser, getActivity(), params);
        request.setShouldCache(false);
        mActivity.mRequestQueue.addToRequestQueue(request);

        /* Guardar localmente */
        DataPlaza.toggleFavorite(getContext(), id);
    }

    /**
     * The view must already have layout params. A non-positive width, such as MATCH_PARENT or
     * WRAP_CONTENT, falls back to the screen width; a non-positive height falls back to the screen height.
     */
    protected void setImageUrl(@Nullable ImageView view, @Nullable String url, boolean circle) {
        // A null view does nothing.
        if (view != null) {
            /* Seleccionar el formato */
            view.setScaleType(ImageView.ScaleType.FIT_XY);

            /* Dimensiones */
            final int w = view.getLayoutParams().width > 0 ? view.getLayoutParams().width : Resources.getSystem().getDisplayMetrics().widthPixels;
            // Resources.getSystem() gives the full display size, not the area the fragment
            // occupies.
            final int h = view.getLayoutParams().height > 0 ? view.getLayoutParams().height : Resources.getSystem().getDisplayMetrics().heightPixels;

            /* Proceder a cargar */
            final int placeholder = circle ? R.drawable.loading_circle : R.drawable.loading;
            final int error = circle ? R.drawable.loading_circle_error : R.drawable.loading_error;

            // Non-empty urls get full disk caching and the Facebook Graph rewrite; null or empty
            // ones go to Glide unchanged with source-only caching.
            if (url != null && url.length() != 0) {
                // Only urls containing the Facebook Graph prefix change: the prefix becomes a
                // resizing service path that carries the target size, for example w_200,h_150 for
                // a 200 by 150 view. Any other url passes through unchanged.
                String cloud = url.replace("http://graph.facebook.com/", "http://res.cloudinary.com/demo/image/facebook/w_" + w + ",h_" + h + "/");
                DrawableTypeRequest<String> request = Glide.with(this).load(cloud);
                request.placeholder(placeholder);
                request.error(error);
                // The circle crop takes its bitmaps from Glide's shared pool.
                if (circle) request.bitmapTransform(new CropCircleTransformation(Glide.get(getContext()).getBitmapPool()));
                request.diskCacheStrategy(DiskCacheStrategy.ALL);
                // Makes Glide decode at the view size, or at the display-size fallback, rather
                // than at the source image size.
                request.override(w, h);
                request.into(view);
            } else {
                DrawableTypeRequest<String> request = Glide.with(this).load(url);
                request.placeholder(placeholder);
                request.error(error);
                if (circle) request.bitmapTransform(new CropCircleTransformation(Glide.get(getContext()).getBitmapPool()));
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                request.override(w, h);
                request.into(view);
            }
        }
    }

    /**
     * Older circle-only variant. The url branch sets no placeholder, and with no url it loads the
     * error drawable itself, so an empty url still shows the error image.
     */
    @Deprecated
    protected void setImageUrl(@Nullable ImageCircle circle, @Nullable String url) {
        if (circle != null) {
            /* Dimensiones */
            final int w = circle.getLayoutParams().width > 0 ? circle.getLayoutParams().width : Resources.getSystem().getDisplayMetrics().widthPixels;
            final int h = circle.getLayoutParams().height > 0 ? circle.getLayoutParams().height : Resources.getSystem().getDisplayMetrics().heightPixels;

            /* Proceder a cargar */
            if (url != null && url.length() != 0) {
                String cloud = url.replace("http://graph.facebook.com/", "http://res.cloudinary.com/demo/image/facebook/w_" + w + ",h_" + h + "/");
                Glide.with(this).load(cloud).error(R.drawable.loading_circle_error).diskCacheStrategy(DiskCacheStrategy.ALL).override(w, h).into(circle);
            } else {
                Glide.with(this).load(R.drawable.loading_circle_error).placeholder(R.drawable.loading_circle).error(R.drawable.loading_circle_error).diskCacheStrategy(DiskCacheStrategy.ALL).override(w, h).into(circle);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop, so the starts and stops this fragment reports
        // stay matched.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
