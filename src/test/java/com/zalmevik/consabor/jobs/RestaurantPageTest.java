package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.Ui;
import com.zalmevik.consabor.ui.activity.PlazaActivity;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RestaurantPageTest {

    @Test
    public void eventsTabAndBranchesDialogShowTheRestaurantsData() {
        RestauranteActivity restaurant = Flows.openMenu("napoli", "interno", "Pizzas");
        ((ViewPager) restaurant.findViewById(R.id.container_restaurant)).setCurrentItem(1);
        Host.until("events", () -> Ui.findText(restaurant.getWindow().getDecorView(), "Noche de jazz") != null);
        android.view.View event = Ui.itemWithText(restaurant.getWindow().getDecorView(), "Noche de jazz");
        event.findViewById(R.id.card_action).performClick();
        Dialog eventDialog = ShadowDialog.getLatestDialog();
        assertEquals("Música en vivo", ((android.widget.TextView) eventDialog.findViewById(R.id.dialog_descripcion)).getText().toString());

        restaurant.findViewById(R.id.restaurante_sedes).performClick();
        Host.until("branches", () -> ShadowDialog.getLatestDialog() != eventDialog && ShadowDialog.getLatestDialog().findViewById(R.id.list_view_sedes) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_sedes)).getAdapter() != null);
        ListView sedes = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_sedes);
        assertEquals(2, sedes.getAdapter().getCount());
    }

    @Test
    public void mallPageListsItsRestaurants() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlazaActivity.class).putExtra("plaza_id", 1).putExtra("modo", "interno");
        PlazaActivity mall = Robolectric.buildActivity(PlazaActivity.class, open).setup().get();
        RecyclerView list = mall.findViewById(R.id.plazas_recycler);
        Host.until("mall's restaurants", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }
}
