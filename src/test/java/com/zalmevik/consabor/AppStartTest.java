/*
 * Checks the home screen right after a cold start with no session. MainActivity is built through
 * its whole lifecycle and the main looper is drained. Then the navigation drawer must offer the
 * login entry but not profile or logout, and each of the six home tiles must exist and be visible.
 */
package com.zalmevik.consabor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;

import com.zalmevik.consabor.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void homeShowsSignedOutDrawerAndSixTiles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks the activity posted to the main looper during setup, so the asserts below
        // see the screen after that work and not before it.
        ShadowLooper.idleMainLooper();

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());

        int[] tiles = {R.id.inicio_domicilio, R.id.inicio_takeout, R.id.inicio_pedido, R.id.inicio_cupon, R.id.inicio_reserva, R.id.inicio_hotel};
        for (int tile : tiles) {
            View view = activity.findViewById(tile);
            assertNotNull(view);
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }
}
