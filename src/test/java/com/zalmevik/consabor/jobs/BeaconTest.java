/*
 * Robolectric test of the beacon path. BeaconService is started with Bluetooth enabled, and the
 * test feeds a built advertisement to the LE scan callback the service registers. It then checks
 * the notification the service posts, and follows that notification's intent through MainActivity
 * to RestauranteActivity. advertisement produces the raw record bytes the callback receives.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.utils.model.NotificationBeaconModel;
import com.zalmevik.consabor.utils.service.BeaconService;
import com.zalmevik.consabor.utils.tools.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /** An iBeacon advertisement as the radio hands it over. */
    private static byte[] advertisement(String uuid, int major, int minor) {
        // Builds a 30-byte record. The fixed 9-byte head is copied as it is, the 16 UUID bytes go
        // at offsets 9 to 24, major and minor go big-endian at 25–26 and 27–28, and byte 29 is a
        // fixed value. For example, major 1 gives record[25]=0x00 and record[26]=0x01; only the
        // low 16 bits of each number are kept.
        String hex = uuid.replace("-", "");
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        // Each UUID byte is parsed from a two-digit hex pair. The UUID, once its dashes are
        // removed, needs at least 32 hex digits, or substring throws.
        for (int i = 0; i < 16; i++) record[9 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) 0xc5;
        return record;
    }

    @Test
    public void knownBeaconRaisesTheNotificationThatOpensTheRestaurant() {
        Context app = RuntimeEnvironment.getApplication();
        // The static running flag is cleared first, so the service starts from the not-running
        // state whatever earlier tests in the same JVM left behind.
        Constant.BEACONS_SERVICE_RUNNING = false;
        BluetoothAdapter radio = BluetoothAdapter.getDefaultAdapter();
        shadowOf(radio).setEnabled(true);
        Robolectric.buildService(BeaconService.class).create().startCommand(0, 1);
        // A registered LE scan callback marks the point where the service has loaded its beacons
        // and begun scanning.
        Host.until("beacons loaded and scanning", () -> !shadowOf(radio).getLeScanCallbacks().isEmpty());

        BluetoothAdapter.LeScanCallback scan = shadowOf(radio).getLeScanCallbacks().iterator().next();
        // Signal strength -60 with this UUID, major 1 and minor 1 must match a known beacon, and
        // the notification below shows that beacon's restaurant.
        scan.onLeScan(radio.getRemoteDevice("00:11:22:33:44:55"), -60, advertisement("f7826da6-4fa2-4e98-8024-bc5b71e0893e", 1, 1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(BeaconService.NOTIFICATION_ID);
        assertEquals("Bienvenido a Napoli", posted.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent reads the intent wrapped in the notification's PendingIntent. It opens
        // MainActivity, which must then forward to RestauranteActivity with the restaurant id. The
        // intent also carries a NotificationBeaconModel extra keyed by that class's name.
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Host.until("restaurant opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent restaurant = shadowOf(main).getNextStartedActivity();
        assertEquals(RestauranteActivity.class.getName(), restaurant.getComponent().getClassName());
        assertEquals("napoli", restaurant.getStringExtra("restaurante_id"));
        assertEquals(true, opened.hasExtra(NotificationBeaconModel.class.getName()));
    }
}
