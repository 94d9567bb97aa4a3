/*
 * Shows one restaurant: a banner with logo, cover, open state, branches button and scanner button,
 * and a pager of menu, coupon and event tabs. Both onCreate and onNewIntent go through initUI.
 * initUI takes the restaurant id from the intent and looks the restaurant up in the local store;
 * if it is not there, loadRestaurante fetches it and stores it. Either path ends in nextStep,
 * which builds the banner and tabs through preInit and init. The loaded restaurant sits in the
 * static mRestaurante, which the banner listeners, the tab builders and the event dialogs all
 * read.
 */
package com.zalmevik.consabor.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.notification.Event;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.CuponesRestauranteFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.EventosRestauranteFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.MenuRestauranteFragment;
import com.zalmevik.consabor.utils.enumeracion.ErrorState;
import com.zalmevik.consabor.utils.enumeracion.NotificationState;
import com.zalmevik.consabor.utils.enumeracion.NotificationType;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.model.TabsModel;
import com.zalmevik.consabor.utils.tools.Logger;
import com.zalmevik.consabor.utils.tools.Notifications;
import com.zalmevik.consabor.utils.tools.ToRestaurant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RestauranteActivity extends ActivityController {
    private String TAG = RestauranteActivity.class.getCanonicalName();

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Kept across onNewIntent, so an intent without "restaurante_id" reuses the previous id.
     */
    @Nullable
    private String _restaurante_id;
    /**
     * Class name of the tab to open first; init compares it with the three names below.
     */
    private String _Fragment;
    private final String _Menu = MenuRestauranteFragment.class.getName();
    private final String _Eventos = EventosRestauranteFragment.class.getName();
    private final String _Cupones = CuponesRestauranteFragment.class.getName();

    private Bundle mBundle;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Static, so it outlives this activity instance. Every successful lookup or fetch replaces it.
     */
    public static ModelRestaurante mRestaurante;
    private List<TabsModel> mTabs;
    private final Context mContext = this;
    @Nullable
    private RestaurantFragmentPagerAdapter mAdapter = null;
    /**
     * Incremented once for each adapter built; each adapter copies the value as its generation.
     */
    private long mAdapterCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the inherited onCreate already sees the
        // content view.
        setContentView(R.layout.activity_restaurante);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setTitle(R.string.no_title);
        toolbar.setNavigationIcon(R.drawable.close);
        setSupportActionBar(toolbar);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.root);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        viewPager = (ViewPager) findViewById(R.id.container_restaurant);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // A JSON parse failure is only logged, and the screen is left without restaurant data.
        try {
            initUI(getIntent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        try {
            initUI(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After re-initialising, a "DomicilioEnviado" extra posts a local notification that
        // reports the delivery as sent and pending. The enum values go in as ordinals, so
        // reordering NotificationType or NotificationState changes the numbers sent.
        if (intent.getExtras() != null && intent.getExtras().containsKey("DomicilioEnviado")) {
            Map<String, Object> params = new HashMap<>();
            params.put("enumeracion", NotificationType.DOMICILIO_RESPONDIDO.ordinal());
            params.put("estado", NotificationState.ENVIADO.ordinal());
            params.put("respuesta", getString(R.string.domicilio_label_pendiente));

            // A failure while building the notification is logged and does not stop the activity.
            try {
                new Notifications(this, params);
            } catch (Exception e) {
                Logger.e(TAG, "onNewIntent: ", e);
            }
        }
    }

    @Override
    public void onEvent(int id, @NonNull Event event, String title, String msg, @Nullable Bitmap LOGO) {
        // Each handled order event cancels its notification at the end. Any other event goes to
        // the superclass and returns early, so cancelNotification is not called here for it.
        switch (event) {
            case PEDIDO_CONFIRMADO:
                onCreateDialog(title, msg, LOGO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case PEDIDO_ACTUALIZADO:
                Snackbar.make(mCoordinatorLayout, R.string.pedido_actualizado, Snackbar.LENGTH_LONG).show();
                break;
            case PEDIDO_CERRADO:
            case PEDIDO_CANCELADO:
            case PEDIDO_RECHAZADO:
                // For a closed, cancelled or rejected order, confirming the dialog passes the
                // current restaurant's id to ToRestaurant. This step is skipped when no restaurant
                // is loaded.
                onCreateDialog(title, msg, LOGO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mRestaurante != null) {
                            new ToRestaurant(RestauranteActivity.this).setId(mRestaurante.getId());
                        }
                    }
                });
                break;
            default:
                super.onEvent(id, event, title, msg, LOGO);
                return;
        }
        cancelNotification(id);
    }

    private void initUI(@NonNull Intent intent) throws JSONException {
        // With no extras an empty bundle stands in, so the containsKey and getString calls below
        // never run on null.
        if (intent.getExtras() != null) {
            mBundle = intent.getExtras();
        } else {
            mBundle = new Bundle();
        }

        if (mBundle.containsKey("restaurante_id")) {
            _restaurante_id = mBundle.getString("restaurante_id");
        }

        // Without an id from this intent or an earlier one, nothing is loaded and the screen stays
        // as laid out.
        if (_restaurante_id != null) {
            mRestaurante = DataRestaurante.findById(this, _restaurante_id);
            // When the "Fragment" key is missing, the menu tab is the default.
            _Fragment = mBundle.getString("Fragment", MenuRestauranteFragment.class.getName());

            if (mRestaurante != null) {
                nextStep();
            } else {
                loadRestaurante();
            }
        }
    }

    /**
     * Runs asynchronously: nextStep runs only from onSuccess, after the response is stored locally
     * and set as the current restaurant. Errors show a dialog, except the no-internet code, which
     * is silent here. Volley's own response caching is off for this request.
     */
    private void loadRestaurante() {
        Responser<ModelRestaurante> responser = new Responser<ModelRestaurante>() {
            @Override
            public void onSuccess(ModelRestaurante response) {
                DataRestaurante.insert(RestauranteActivity.this, response);
                mRestaurante = response;
                nextStep();
            }

            @Override
            public void onError(int code, String message, String error) {
                if (code != ErrorState.NO_INTERNET.getCode()) {
                    onCreateDialog(message);
                }
            }
        };

        GsonRequest<ModelRestaurante> gsonRequest = new GsonRequest<>(API.getRestaurante(_restaurante_id), ModelRestaurante.class, responser, mContext);
        gsonRequest.setShouldCache(false);
        mRequestQueue.addToRequestQueue(gsonRequest);
    }

    /**
     * Always draws the banner. Rebuilds the tab list and returns true only when the restaurant
     * uses tabs. The add order, menu, coupons then events, fixes each tab's position. The menu fragment
     * receives the activity bundle as its arguments.
     */
    private boolean preInit() {
        initBanner();

        mTabs = new ArrayList<>();
        mTabs.clear();

        boolean done = false;

        if (mRestaurante.isWithTabs()) {
            if (mRestaurante.getMenu()) {
                MenuRestauranteFragment menuFragment = new MenuRestauranteFragment();
                menuFragment.setArguments(mBundle);
                mTabs.add(new TabsModel(getString(R.string.tab_menu), menuFragment));
            }

            if (mRestaurante.getCupones()) {
                mTabs.add(new TabsModel(getString(R.string.tab_cupones), new CuponesRestauranteFragment(mRestaurante)));
            }

            if (mRestaurante.getEventos()) {
                mTabs.add(new TabsModel(getString(R.string.tab_evento), new EventosRestauranteFragment(mRestaurante)));
            }
            // done is true whenever the restaurant uses tabs, even if none of the three flags
            // added one, so init then runs with an empty list.
            done = true;
        }

        return done;
    }

    /**
     * Either builds the tabs or, for a restaurant without tabs, clears the pager and the tab
     * strip.
     */
    private void nextStep() {
        if (preInit()) {
            init();
        } else {
            // The adapter reads the outer mTabs, which preInit has just replaced with an empty
            // list. This notify therefore reports zero pages before the adapter is detached.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                viewPager.setAdapter(null);
            }
            viewPager.removeAllViews();
            tabLayout.removeAllTabs();
        }
    }

    private void initBanner() {
        setImageUrl((ImageView) findViewById(R.id.restaurante_logo), mRestaurante.getLogo(), true);

        // Image
        Response.Listener<Bitmap> portada = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                RelativeLayout portada = (RelativeLayout) RestauranteActivity.this.findViewById(R.id.portada);
                Drawable d = new BitmapDrawable(RestauranteActivity.this.getResources(), response);
                portada.setBackground(d);
            }
        };

        // A maximum width and height of 0 tell Volley not to scale the bitmap down. With a null
        // error listener, a failed load leaves the cover background unchanged.
        ImageRequest restaurantPortada = new ImageRequest(mRestaurante.getPortada(), portada, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null);
        VolleyUtils.getInstance().getRequestQueue().add(restaurantPortada);

        // Is Open
        ImageView opened = (ImageView) findViewById(R.id.is_open);
        TextView openedLabel = (TextView) findViewById(R.id.is_open_label);

        if (mRestaurante.getAbierto()) {
            opened.setImageResource(R.drawable.open);
            openedLabel.setText(getResources().getString(R.string.restaurante_label_abierto));
        } else {
            opened.setImageResource(R.drawable.closed);
            openedLabel.setText(getResources().getString(R.string.restaurante_label_cerrado));
        }

        // Sedes
        final Button sedes = (Button) findViewById(R.id.restaurante_sedes);
        // The enabled state mirrors the current flag. The click handler checks it again against
        // whatever mRestaurante holds at click time, since a later initUI may have replaced it.
        sedes.setEnabled(mRestaurante.getSedes());
        sedes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRestaurante.getSedes()) {
                    // "update" is written into the activity bundle before that bundle is passed to
                    // setSede.
                    mBundle.putBoolean("update", true);
                    setSede(mRestaurante.getId(), mBundle);
                } else {
                    Toast.makeText(RestauranteActivity.this, R.string.restaurante_sin_sede, Toast.LENGTH_SHORT).show();
                    sedes.setEnabled(false);
                }
            }
        });

        // Scanner
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onScan();
            }
        });
    }

    /**
     * Maps the requested fragment class name to its tab title, with the menu title for an unknown
     * name. It then sets a fresh adapter and selects the matching tab.
     */
    private void init() {
        String selected;

        if (_Fragment.equals(_Menu)) {
            selected = getString(R.string.tab_menu);
        } else if (_Fragment.equals(_Eventos)) {
            selected = getString(R.string.tab_evento);
        } else if (_Fragment.equals(_Cupones)) {
            selected = getString(R.string.tab_cupones);
        } else {
            selected = getString(R.string.tab_menu);
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        mAdapter = new RestaurantFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

        // Tabs are matched by title, so titles must be distinct. If the wanted tab was not built,
        // such as coupons for a restaurant without them, nothing is selected here and the pager
        // stays on its first page.
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).getTitle().equals(selected)) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);

                if (tab != null) {
                    tab.select();
                }

                break;
            }
        }
    }

    /**
     * Serves the fragments prepared in preInit and reads mTabs live at every call, so mTabs must
     * be filled before the adapter is set on the pager.
     */
    private class RestaurantFragmentPagerAdapter extends FragmentPagerAdapter {
        private final long mGeneration = mAdapterCount++;

        RestaurantFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter finds existing fragments by this id. Putting the generation in
            // the upper 32 bits stops a new adapter from reattaching fragments left by an older
            // one. Example: generation 1, position 2 gives 4,294,967,298.
            return (mGeneration << 32) + position;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in preInit instead of creating one. FragmentPagerAdapter
            // calls this only when it finds no fragment with the item's id.
            return mTabs.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }
    }
}
