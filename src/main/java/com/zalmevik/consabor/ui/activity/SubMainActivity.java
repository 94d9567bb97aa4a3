/*
 * Shows three tabs (promotions, restaurants and plazas) for the mode named by the launching
 * intent's "modo" extra. The intent's extras are kept in mBundle and given as arguments to every
 * tab fragment, so each tab gets the same extras, including the mode. The mode sets the toolbar
 * title, and when Modo.fromString gives UNKNOWN, onCreate throws before building any tabs.
 */
package com.zalmevik.consabor.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.fragment.PlazasFragment;
import com.zalmevik.consabor.ui.fragment.PromocionesFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.InicioRestaurantesFragment;
import com.zalmevik.consabor.utils.enumeracion.Modo;

public class SubMainActivity extends ActivityController {
    private static final String TAG = SubMainActivity.class.getName();
    /**
     * Starts as an empty bundle, so the key check below works when the intent carries no extras.
     */
    private Bundle mBundle = new Bundle();
    private Modo mModo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sub_main);
        super.onCreate(savedInstanceState);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty string is what gets parsed when the extra is absent.
        String modo = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            mBundle = getIntent().getExtras();
        }

        if (mBundle.containsKey("modo")) {
            modo = mBundle.getString("modo");
        }

        mModo = Modo.fromString(modo);

        // Throwing here stops creation, so the screen never opens without a recognised mode.
        if (mModo.equals(Modo.UNKNOWN))
            throw new IllegalArgumentException("Parametros no validos");

        // Each known mode has its own title; any other mode falls back to the app name.
        switch (mModo) {
            case INTERNO:
                toolbar.setTitle(R.string.modo_pedido);
                break;
            case DOMICILIO:
                toolbar.setTitle(R.string.modo_domicilio);
                break;
            case TAKEOUT:
                toolbar.setTitle(R.string.modo_takeout);
                break;
            case CUPON:
                toolbar.setTitle(R.string.modo_cupon);
                break;
            case RESERVA:
                toolbar.setTitle(R.string.modo_reserva);
                break;
            default:
                toolbar.setTitle(R.string.app_name);
        }

        // The toolbar becomes the action bar after its title is set, with the up arrow shown.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 gives promotions, 1 restaurants and 2 plazas, each receiving the same bundle
         * instance; other positions return null, but getCount keeps positions in 0 to 2.
         */
        @Override
        @Nullable
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new PromocionesFragment();
                    fragment.setArguments(mBundle);
                    break;
                case 1:
                    fragment = new InicioRestaurantesFragment();
                    fragment.setArguments(mBundle);
                    break;
                case 2:
                    fragment = new PlazasFragment();
                    fragment.setArguments(mBundle);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // Tab titles are fixed strings, not resources, and their order must match getItem.
            String title = null;
            switch (position) {
                case 0:
                    title = "Promociones";
                    break;
                case 1:
                    title = "Restaurantes";
                    break;
                case 2:
                    title = "Plazas";
                    break;
            }

            return title;
        }
    }
}
