/*
 * Covers two start-up paths. A backend that reports a newer version makes the main screen ask for
 * an update with no way to skip it. The device's location fix also goes with the browse requests.
 * deviceAt sets a GPS last-known fix on the shadow LocationManager and runs LocationService once,
 * so Constant holds the fix before any screen opens. A fix in Bogotá gives no restaurants, and one
 * in Barranquilla lists two malls. @After puts the backend's version codes and the stored location
 * back, because both are reached statically.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.activity.SubMainActivity;
import com.zalmevik.consabor.ui.fragment.restaurante.InicioRestaurantesFragment;
import com.zalmevik.consabor.utils.service.LocationService;
import com.zalmevik.consabor.utils.tools.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndLocationTest {

    @After
    public void restore() {
        // Both version codes go back to "1" after each test.
        Host.backend().setVersionCodes("1", "1");
        Constant.setLastLocation(null);
    }

    @Test
    public void newerRequiredVersionAsksToUpdateWithoutALaterButton() {
        // Both codes are raised to "2" before the main screen starts.
        Host.backend().setVersionCodes("2", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until("update dialog", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isShown());
        // AlertDialog hides any button that was given no text, so a hidden negative button means
        // the dialog offers no "later" choice.
        assertFalse(dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    private static void deviceAt(double latitude, double longitude) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the fix is set so that the provider counts as available.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // create then startCommand runs the service once, synchronously, with flags 0 and start id
        // 1.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // The fix must already be in Constant when this returns, compared with a tolerance of
        // 1e-9.
        assertEquals(latitude, Constant.getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void deviceFixGoesWithTheBrowseRequests() {
        Context app = RuntimeEnvironment.getApplication();
        // 4.6097, -74.0817 is in Bogotá, far from every restaurant in the test data.
        deviceAt(4.6097, -74.0817);

        Intent browse = new Intent(app, SubMainActivity.class).putExtra("modo", "interno");
        SubMainActivity activity = Robolectric.buildActivity(SubMainActivity.class, browse).setup().get();
        // The restaurants near Bogotá: none of the stand-in's, which are all in Barranquilla.
        Host.until("restaurants answered", () -> {
            // The wait stays false until the restaurants fragment has a view and its empty text is
            // shown, which happens only once the answer arrived with no items.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof InicioRestaurantesFragment && f.getView() != null) {
                    return f.getView().findViewById(R.id.empty_text).isShown();
                }
            }
            return false;
        });
        RecyclerView list = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // getView is not checked here because the wait above only passed once the view
            // existed.
            if (f instanceof InicioRestaurantesFragment) list = f.getView().findViewById(R.id.inicio_items);
        }
        // Zero items confirms that the empty text was not shown over a list that was still
        // filling.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void mallsNearTheDeviceFixAreListed() {
        // 11.0135, -74.8279 is in Barranquilla, where the test data's malls are.
        deviceAt(11.0135, -74.8279);
        Intent browse = new Intent(RuntimeEnvironment.getApplication(), SubMainActivity.class).putExtra("modo", "interno");
        SubMainActivity activity = Robolectric.buildActivity(SubMainActivity.class, browse).setup().get();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        Host.until("malls near", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.zalmevik.consabor.ui.fragment.PlazasFragment && f.getView() != null) {
                    RecyclerView malls = f.getView().findViewById(R.id.contenedor);
                    // The wait only passes once the malls adapter holds exactly two items near the
                    // fix.
                    return malls.getAdapter() != null && malls.getAdapter().getItemCount() == 2;
                }
            }
            return false;
        });
    }
}
