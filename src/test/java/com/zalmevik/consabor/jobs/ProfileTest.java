package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.activity.PerfilActivity;
import com.zalmevik.consabor.ui.fragment.perfil.MisPedidosFragment;
import com.zalmevik.consabor.ui.fragment.perfil.MisReservasFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileListsMyOrdersAndReservationsAndOpensTheRestaurant() {
        Flows.placeDineInOrder("Pizza Pepperoni");
        PerfilActivity profile = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        Host.until("order history", () -> count(profile, MisPedidosFragment.class) >= 1);
        ((ViewPager) profile.findViewById(R.id.container)).setCurrentItem(2);
        Host.until("reservations", () -> count(profile, MisReservasFragment.class) == 1);

        View card = list(profile, MisPedidosFragment.class).getChildAt(0);
        card.findViewById(R.id.card_pedido_restaurante_logo).performClick();
        assertEquals("napoli", shadowOf(profile).getNextStartedActivity().getStringExtra("restaurante_id"));
    }

    private static RecyclerView list(PerfilActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment.getView().findViewById(R.id.contenedor);
        }
        return null;
    }

    private static int count(PerfilActivity activity, Class<? extends Fragment> type) {
        RecyclerView rv = list(activity, type);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }
}
