/*
 * Builds the signed-in user's profile screen as three swipeable tabs. onCreate sets up the toolbar
 * with an up arrow and fills mTabs with one title-and-fragment pair per tab. The list is then
 * handed to a pager whose adapter reads it by position, and the tab strip takes each label from
 * that adapter, so mTabs is the single source for both pages and titles.
 */
package com.zalmevik.consabor.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.fragment.perfil.MisFavoritosFragment;
import com.zalmevik.consabor.ui.fragment.perfil.MisPedidosFragment;
import com.zalmevik.consabor.ui.fragment.perfil.MisReservasFragment;
import com.zalmevik.consabor.utils.model.TabsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's profile: favourites, order history and reservations, one tab each.
 */
public class PerfilActivity extends ActivityController {

    /**
     * Shared with TabsAdapter, and a tab's index here is its pager position: 0 favourites, 1
     * orders, 2 reservations, in the order the adds run.
     */
    private final List<TabsModel> mTabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sub_main);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_profile);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is only enabled when a bar was
        // actually installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The tabs must be in the list before the adapter is set, because the pager asks getCount,
        // which is mTabs.size(), as soon as it has an adapter.
        mTabs.add(new TabsModel(getString(R.string.tab_favoritos), new MisFavoritosFragment()));
        mTabs.add(new TabsModel(getString(R.string.tab_pedidos), new MisPedidosFragment()));
        mTabs.add(new TabsModel(getString(R.string.tab_reservas), new MisReservasFragment()));

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager makes one tab per adapter page and labels it from getPageTitle, so
        // the visible titles are the strings stored in mTabs.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * A non-static inner class, so it reads the enclosing activity's mTabs directly.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the instance built in onCreate instead of a new one; FragmentPagerAdapter
            // calls getItem only for a position it holds no fragment for yet.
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
