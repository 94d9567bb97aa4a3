/*
 * Robolectric tests of the browsing screens reached from the home tile. SubMainActivity's pager
 * hosts fragments for promotions, restaurants and malls, and each fills a RecyclerView
 * asynchronously. The count and list helpers find an attached fragment of a given class in the
 * support fragment manager and read its list by id. A count of -1, meaning no such fragment or no
 * adapter yet, keeps Host.until waiting. The second test signs in and toggles favourites, checking
 * both the backend and the heart drawables on the cards.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // The dine-in tile on the home screen must start SubMainActivity, whose intent is then
        // used to build it.
        main.findViewById(R.id.inicio_pedido).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), next.getComponent().getClassName());

        SubMainActivity browse = Robolectric.buildActivity(SubMainActivity.class, next).setup().get();
        // The expected sizes are 2 promotions and 4 restaurants. The restaurants list is looked up
        // by a different view id from the other two.
        Host.until("promotions", () -> count(browse, PromocionesFragment.class, R.id.contenedor) == 2);
        Host.until("restaurants", () -> count(browse, InicioRestaurantesFragment.class, R.id.inicio_items) == 4);
        ((ViewPager) browse.findViewById(R.id.container)).setCurrentItem(2);
        Host.until("malls", () -> count(browse, PlazasFragment.class, R.id.contenedor) == 2);

        // A promotion opens its restaurant's menu at the dish.
        RecyclerView promotions = list(browse, PromocionesFragment.class, R.id.contenedor);
        // An adapter count does not mean rows exist, so the test waits for laid-out children
        // before reading the first card.
        Host.until("promotion cards", () -> promotions.getChildCount() > 0);
        // The card's title is read before the click, so it can be compared with the dish dialog's
        // title on the menu screen.
        String dish = ((android.widget.TextView) promotions.getChildAt(0).findViewById(R.id.card_promo_titulo)).getText().toString();
        promotions.getChildAt(0).findViewById(R.id.card_promo_action).performClick();
        // Flows.nextStarted supplies the intent that the promotion's button started, and the menu
        // is built from it.
        com.zalmevik.consabor.ui.activity.RestauranteActivity menu = Robolectric.buildActivity(
                com.zalmevik.consabor.ui.activity.RestauranteActivity.class, com.zalmevik.consabor.Flows.nextStarted(browse)).setup().get();
        // The menu must open a dish dialog whose title equals the promotion's title. Its progress
        // dialog must also be hidden by then.
        Host.until("the dish", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plato_title) != null);
        assertEquals(dish, ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plato_title)).getText().toString());
        assertFalse(menu.onProgress.isShowing());
    }

    /**
     * Walks the fragments in the manager's order. The first instance of the type that has a view,
     * the list and an adapter returns the adapter's item count. A match without a list or adapter
     * moves on to later fragments; if nothing matches, the result is -1.
     */
    private static int count(SubMainActivity activity, Class<? extends Fragment> type, int list) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView rv = fragment.getView().findViewById(list);
                if (rv != null && rv.getAdapter() != null) return rv.getAdapter().getItemCount();
            }
        }
        return -1;
    }

    @Test
    public void mallAndRestaurantFavouritesAreToggledOnTheServerAndTheCards() {
        com.zalmevik.consabor.Flows.signIn();
        // The screen is opened directly with the modo extra instead of through the home tile.
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubMainActivity.class).putExtra("modo", "interno");
        SubMainActivity browse = Robolectric.buildActivity(SubMainActivity.class, open).setup().get();
        Host.until("restaurants", () -> count(browse, InicioRestaurantesFragment.class, R.id.inicio_items) == 4);
        RecyclerView restaurants = list(browse, InicioRestaurantesFragment.class, R.id.inicio_items);
        Host.until("restaurant cards", () -> restaurants.getChildCount() > 0);
        // The first card's heart toggles the favourite "restaurante:napoli" for the signed-in
        // account, and the backend must record it.
        restaurants.getChildAt(0).findViewById(R.id.card_like).performClick();
        Host.until("restaurant favourite saved", () -> Host.backend().isFavorite("ana@example.com", "restaurante:napoli"));
        // The heart is fetched again from the same first card before the second click, which must
        // remove the favourite on the server.
        android.widget.ImageView heart = restaurants.getChildAt(0).findViewById(R.id.card_like);
        heart.performClick();
        Host.until("restaurant favourite removed", () -> !Host.backend().isFavorite("ana@example.com", "restaurante:napoli"));
        // After the second click the heart shows the unfavorite drawable, identified by the
        // resource it was created from.
        assertEquals(R.drawable.unfavorite, shadowOf(heart.getDrawable()).getCreatedFromResId());

        ((ViewPager) browse.findViewById(R.id.container)).setCurrentItem(2);
        Host.until("malls", () -> count(browse, PlazasFragment.class, R.id.contenedor) == 2);
        RecyclerView malls = list(browse, PlazasFragment.class, R.id.contenedor);
        Host.until("mall cards", () -> malls.getChildCount() > 0);
        // Mall cards use an ImageButton. Two clicks toggle "plaza:1" on and then off, with the
        // drawable switching to favorite and back to unfavorite.
        android.widget.ImageButton like = malls.getChildAt(0).findViewById(R.id.card_like);
        like.performClick();
        Host.until("mall favourite saved", () -> Host.backend().isFavorite("ana@example.com", "plaza:1"));
        assertEquals(R.drawable.favorite, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        Host.until("mall favourite removed", () -> !Host.backend().isFavorite("ana@example.com", "plaza:1"));
        assertEquals(R.drawable.unfavorite, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    /**
     * Uses the same walk as count, but returns the first matching fragment's lookup as it is, even
     * when that is null or has no adapter. If no fragment matches, it gives null.
     */
    private static RecyclerView list(SubMainActivity activity, Class<? extends Fragment> type, int list) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment.getView().findViewById(list);
        }
        return null;
    }
}
