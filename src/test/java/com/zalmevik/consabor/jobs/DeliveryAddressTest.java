/*
 * Drives the main screen's delivery entry: it opens the address screen, types a search, picks the
 * only suggestion, confirms the address in a dialog, and checks the intent that starts browsing.
 * Each step waits on Host.until for the result the next step needs, so the steps must run in this
 * order.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.activity.SubMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest {

    @Test
    public void pickedPlaceLeadsToDeliveryBrowsingAtItsLocation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.inicio_domicilio).performClick();
        Host.until("address screen", () -> main.findViewById(R.id.autocomplete_places) != null);
        AutoCompleteTextView search = main.findViewById(R.id.autocomplete_places);
        search.setText("buenavista");
        Host.until("suggestions", () -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        // Position 0 is the only suggestion, because the wait above required a count of exactly 1.
        // The listener is called directly rather than through a tap on the popup.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Host.until("place details", () -> search.getText().toString().equals("Centro Comercial Buenavista"));
        main.findViewById(R.id.action).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity is only peeked here, so getNextStartedActivity below still finds it.
        // Reading it with getNextStartedActivity would take it off the queue.
        Host.until("browsing opened", () -> shadowOf(main).peekNextStartedActivity() != null);

        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("domicilio", browse.getStringExtra("modo"));
        assertEquals(11.0135, browse.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals("Calle 98 # 52-115, Barranquilla", browse.getStringExtra("address"));
    }
}
