package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;

import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.activity.SubMainActivity;
import com.zalmevik.consabor.ui.fragment.PlazasFragment;
import com.zalmevik.consabor.ui.fragment.PromocionesFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.InicioRestaurantesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void dineInTileListsPromotionsRestaurantsAndMalls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.inicio_pedido).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), next.getComponent().getClassName());

        SubMainActivity browse = Robolectric.buildActivity(SubMainActivity.class, next).setup().get();
        Host.until("promotions", () -> count(browse, PromocionesFragment.class, R.id.contenedor) == 2);
        Host.until("restaurants", () -> count(browse, InicioRestaurantesFragment.class, R.id.inicio_items) == 3);
        ((ViewPager) browse.findViewById(R.id.container)).setCurrentItem(2);
        Host.until("malls", () -> count(browse, PlazasFragment.class, R.id.contenedor) == 2);
    }

    private static int count(SubMainActivity activity, Class<? extends Fragment> type, int list) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView rv = fragment.getView().findViewById(list);
                if (rv != null && rv.getAdapter() != null) return rv.getAdapter().getItemCount();
            }
        }
        return -1;
    }
}
