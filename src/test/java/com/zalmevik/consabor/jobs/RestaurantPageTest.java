/*
 * Robolectric tests of the restaurant page: its events tab and event dialog, the branches dialog
 * and switching branch, tabs after a rotation, branches filtered by mode, the menu shown offline
 * from the device, and a mall page reached from the browse screen. Each test opens activities
 * through Robolectric or the Flows helpers. It then waits with Host.until until data loaded in the
 * background reaches the views. Finally it asserts on views, on the dialog ShadowDialog last
 * recorded, or on the intent the page started next.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.Ui;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.zalmevik.consabor.database.model.ModelMenu;
import com.zalmevik.consabor.database.model.ModelPlato;
import com.zalmevik.consabor.ui.activity.PlazaActivity;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.utils.tools.Constant;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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
        // Opens the "Pizzas" category of restaurant "napoli" in mode "interno", the same id and
        // mode the other tests pass as intent extras.
        RestauranteActivity restaurant = Flows.openMenu("napoli", "interno", "Pizzas");
        ((ViewPager) restaurant.findViewById(R.id.container_restaurant)).setCurrentItem(1);
        // Events arrive after the page is built, so the card is only looked up once its text is in
        // the view tree.
        Host.until("events", () -> Ui.findText(restaurant.getWindow().getDecorView(), "Noche de jazz") != null);
        android.view.View event = Ui.itemWithText(restaurant.getWindow().getDecorView(), "Noche de jazz");
        event.findViewById(R.id.card_action).performClick();
        // Clicking the card's action opens a dialog, which ShadowDialog records as the latest one.
        Dialog eventDialog = ShadowDialog.getLatestDialog();
        assertEquals("Música en vivo", ((android.widget.TextView) eventDialog.findViewById(R.id.dialog_descripcion)).getText().toString());

        restaurant.findViewById(R.id.restaurante_sedes).performClick();
        // ShadowDialog keeps the last dialog shown, which right after the click is still the event
        // dialog. The wait therefore needs a different dialog whose branch list already has an
        // adapter, which happens once the branches have loaded.
        Host.until("branches", () -> ShadowDialog.getLatestDialog() != eventDialog && ShadowDialog.getLatestDialog().findViewById(R.id.list_view_sedes) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_sedes)).getAdapter() != null);
        ListView sedes = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_sedes);
        // Restaurant "napoli" has two branches in the test data, and row 1 is Napoli Prado.
        assertEquals(2, sedes.getAdapter().getCount());
        // Napoli Prado delivers and takes no reservations.
        android.view.View prado = sedes.getAdapter().getView(1, null, sedes);
        // The row is built straight from the adapter with no recycled view, so its labels and
        // visibility flags come only from that branch's data.
        assertEquals("Napoli Prado", ((android.widget.TextView) prado.findViewById(R.id.sede)).getText().toString());
        assertEquals(android.view.View.VISIBLE, prado.findViewById(R.id.sede_domicilio).getVisibility());
        assertEquals(android.view.View.GONE, prado.findViewById(R.id.sede_reserva).getVisibility());
        // Switching to that branch opens its own page.
        prado.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing the row and confirming with the dialog's positive button starts a new
        // restaurant page, whose restaurante_id extra is the branch's own id.
        assertEquals("napoli-prado", Flows.nextStarted(restaurant).getStringExtra("restaurante_id"));
    }

    @Test
    public void couponsAndEventsTabsAreShownAgainAfterARotation() {
        // The controller is kept, not just the activity, so that Flows.rotate can put it through a
        // configuration change.
        org.robolectric.android.controller.ActivityController<RestauranteActivity> screen = Flows.openMenuScreen("napoli", "interno", "Pizzas");
        ViewPager pager = screen.get().findViewById(R.id.container_restaurant);
        // The last tab, Eventos, with Cupones beside it.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // The Eventos tab is the last page, so its neighbour Cupones is also kept attached by
        // ViewPager, which by default holds one page on each side.
        Host.until("events", () -> Ui.findText(screen.get().getWindow().getDecorView(), "Noche de jazz") != null);
        // get() on the rotated controller gives the activity after the rotation, and all later
        // checks read that one.
        RestauranteActivity rotated = Flows.rotate(screen).get();
        // Both texts must be found again, which only passes if both tab fragments are rebuilt
        // after the rotation.
        Host.until("events and coupons after rotation", () -> Ui.findText(rotated.getWindow().getDecorView(), "Noche de jazz") != null
                && Ui.findText(rotated.getWindow().getDecorView(), "2x1 en pizzas") != null);
    }

    @Test
    public void branchesAreThoseThatOfferTheModeAskedFor() {
        // The activity is opened directly with mode "reserva", so the branch list is built for
        // reservations.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RestauranteActivity.class)
                .putExtra("restaurante_id", "napoli").putExtra("modo", "reserva");
        RestauranteActivity restaurant = Robolectric.buildActivity(RestauranteActivity.class, open).setup().get();
        // The branches button is clicked only once it is enabled; the wait takes that as the sign
        // that the restaurant has loaded.
        Host.until("restaurant", () -> restaurant.findViewById(R.id.restaurante_sedes).isEnabled());
        restaurant.findViewById(R.id.restaurante_sedes).performClick();
        Host.until("branches", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_view_sedes) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_sedes)).getAdapter() != null);
        // Napoli Prado takes no reservations.
        ListView sedes = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_sedes);
        // Of the two branches listed in the first test, only one is kept; Napoli Prado takes no
        // reservations and is dropped, so 2 becomes 1.
        assertEquals(1, sedes.getAdapter().getCount());
    }

    @Test
    public void menuLoadedOnceShowsFromTheDeviceWhenOffline() {
        RestauranteActivity online = Flows.openMenu("napoli", "interno", "Pizzas");
        // Opening the menu online and expanding "Bebidas" is what stores the categories and their
        // dishes on the device for the offline part.
        Ui.tapText(online, "Bebidas");
        Host.until("dishes stored", () -> Ui.findItem(online.getWindow().getDecorView(), "Limonada") != null);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and a sticky connectivity broadcast, any receiver registered now
        // or later sees the change.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Constant.isConnected is read by the app, so the test waits for it to report offline
        // before opening the page again.
        Host.until("offline", () -> !Constant.isConnected());

        // Offline no menu is asked for: the categories (newest first) and their dishes come from SQLite at once.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RestauranteActivity.class)
                .putExtra("restaurante_id", "napoli").putExtra("modo", "interno");
        // No wait follows setup, so the menu adapter must already hold the stored data when the
        // activity is created.
        RestauranteActivity offline = Robolectric.buildActivity(RestauranteActivity.class, open).setup().get();
        RecyclerView menu = offline.findViewById(R.id.contenedor);
        // The parent list is read from the adapter itself, not from rows on screen, so categories
        // that are collapsed or off screen still count.
        List<ModelMenu> categories = ((ExpandableRecyclerAdapter<ModelMenu, ?, ?, ?>) menu.getAdapter()).getParentList();
        assertEquals(Arrays.asList("Bebidas", "Pizzas"), categories.stream().map(ModelMenu::getNombre).collect(Collectors.toList()));
        // Index 1 is "Pizzas", and its two dishes must come back in this order.
        assertEquals(Arrays.asList("Pizza Margarita", "Pizza Pepperoni"),
                categories.get(1).getChildList().stream().map(ModelPlato::getNombre).collect(Collectors.toList()));
        Ui.tapText(offline, "Bebidas");
        // Expanding "Bebidas" offline must still show the dish stored while online.
        Host.until("dish offline", () -> Ui.findItem(offline.getWindow().getDecorView(), "Limonada") != null);
    }

    @Test
    public void mallPageListsItsRestaurants() {
        // The browse screen in mode "interno"; page 2 of its pager holds the malls list.
        Intent browse = new Intent(RuntimeEnvironment.getApplication(), com.zalmevik.consabor.ui.activity.SubMainActivity.class).putExtra("modo", "interno");
        com.zalmevik.consabor.ui.activity.SubMainActivity home = Robolectric.buildActivity(com.zalmevik.consabor.ui.activity.SubMainActivity.class, browse).setup().get();
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(2);
        // The fragment is found by type, not by position in the fragment manager's list. get()
        // throws if no PlazasFragment is attached.
        RecyclerView malls = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.zalmevik.consabor.ui.fragment.PlazasFragment).findFirst().get().getView().findViewById(R.id.contenedor);
        // Buenavista, the open one, comes first.
        Host.until("malls", () -> malls.getChildCount() > 0);
        malls.getChildAt(0).findViewById(R.id.card_imagen).performClick();
        // Robolectric only records a started activity, so the mall page is built by hand from the
        // intent the click started.
        PlazaActivity mall = Robolectric.buildActivity(PlazaActivity.class, Flows.nextStarted(home)).setup().get();
        RecyclerView list = mall.findViewById(R.id.plazas_recycler);
        // The mall opened has two restaurants in the test data.
        Host.until("mall's restaurants", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The label must show the app's "open" string, matching an open mall.
        assertEquals(mall.getString(R.string.open), ((android.widget.TextView) mall.findViewById(R.id.is_open_label)).getText().toString());
        // Its cover loads: no error dialog over the page.
        Host.until("cover", () -> mall.findViewById(R.id.portada).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        // An error shown while loading the cover would be the latest dialog, so none may be
        // showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
