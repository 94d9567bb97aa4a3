/*
 * Started once, the service asks the server for the beacon list, copies it into the shared
 * Constant.BEACON_LIST and only then starts a Bluetooth LE scan with itself as callback. Each
 * advertisement is parsed by iBeaconKey into "uuid:major:minor" and compared with every known
 * beacon's key built the same way. A match that has content is recorded in mNotified and handed to
 * the application's notifier. Constant.BEACONS_SERVICE_RUNNING prevents a second fetch while one
 * run is active and is cleared on a failed fetch or on destroy. mDestroyed stops a late response
 * from starting a scan.
 */
package com.zalmevik.consabor.utils.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.controller.ApplicationController;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.model.BeaconModel;
import com.zalmevik.consabor.utils.model.NotificationBeaconModel;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Loads the restaurants' beacons, then listens for iBeacon advertisements; the first time a
 * known beacon is seen its content is posted as notification 20160701, which MainActivity opens.
 */
public class BeaconService extends Service implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = BeaconService.class.getName();
    public static final int NOTIFICATION_ID = 20160701;
    /**
     * Keys already notified in this instance; it lives only in memory, so a new service instance
     * can notify the same beacon again.
     */
    private final Set<String> mNotified = new HashSet<>();
    /**
     * Set when a scan is attempted, so onDestroy knows which adapter to stop.
     */
    private BluetoothAdapter mAdapter;
    private boolean mDestroyed;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while the flag is set returns without issuing a second request.
        if (Constant.BEACONS_SERVICE_RUNNING) return START_STICKY;
        Constant.BEACONS_SERVICE_RUNNING = true;
        GsonRequest<BeaconModel[]> request = new GsonRequest<>(API.getBeacons(), BeaconModel[].class, new Responser<BeaconModel[]>() {
            @Override
            public void onSuccess(BeaconModel[] response) {
                // The response can arrive after onDestroy; a scan started then would never be
                // stopped.
                if (mDestroyed) return;
                // Clearing first replaces the shared list rather than appending a second copy of
                // each beacon.
                Constant.BEACON_LIST.clear();
                Constant.BEACON_LIST.addAll(Arrays.asList(response));
                startScan();
            }

            @Override
            public void onError(int code, String message, String response) {
                Logger.e(TAG, "onError: code = [" + code + "], message = [" + message + "]");
                // Clearing the flag lets the next onStartCommand retry the fetch; after destroy,
                // onDestroy has already cleared it.
                if (!mDestroyed) Constant.BEACONS_SERVICE_RUNNING = false;
            }
        }, this);
        VolleyUtils.getInstance().addToRequestQueue(request);
        return START_STICKY;
    }

    @SuppressWarnings("MissingPermission")
    private void startScan() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter or with Bluetooth off, no scan starts, while the running flag stays
        // set.
        if (mAdapter != null && mAdapter.isEnabled()) {
            mAdapter.startLeScan(this);
        }
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void onDestroy() {
        mDestroyed = true;
        // stopLeScan needs the same callback object that was given to startLeScan.
        if (mAdapter != null) mAdapter.stopLeScan(this);
        Constant.BEACONS_SERVICE_RUNNING = false;
        super.onDestroy();
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Called for every advertisement seen; anything that is not an iBeacon yields null and is
        // ignored.
        String key = iBeaconKey(scanRecord);
        if (key == null || mNotified.contains(key)) return;
        for (BeaconModel beacon : Constant.BEACON_LIST) {
            // Built in iBeaconKey's format: lower-case UUID, decimal major and minor, e.g. major 1
            // and minor 2 end in ":1:2". Equality therefore also needs the stored UUID in the
            // dashed 8-4-4-4-12 form.
            String known = String.format(Locale.US, "%s:%d:%d", beacon.getUuid().toLowerCase(Locale.US), beacon.getMajor(), beacon.getMinor());
            // A beacon without content is not recorded, so it is looked up again on each later
            // sighting.
            if (known.equals(key) && beacon.getContenido() != null) {
                mNotified.add(key);
                notify(beacon.getContenido());
                return;
            }
        }
    }

    private void notify(NotificationBeaconModel contenido) {
        Intent intent = new Intent(this, MainActivity.class);
        // The whole content travels as a JSON string keyed by the class name, so the receiving
        // activity can rebuild it with Gson.
        intent.putExtra(NotificationBeaconModel.class.getName(), new Gson().toJson(contenido));
        // Without a notificacion block the title falls back to the app name and the text is null.
        String title = contenido.getNotificacion() != null ? contenido.getNotificacion().getTitulo() : getString(R.string.app_name);
        String text = contenido.getNotificacion() != null ? contenido.getNotificacion().getMensaje() : null;
        ((ApplicationController) getApplication()).onNotify(NOTIFICATION_ID, R.mipmap.ic_launcher, null, title, text, intent);
    }

    /**
     * "uuid:major:minor" of an iBeacon advertisement (Apple's 0x4C00 manufacturer data, type
     * 0x02 0x15), or null for any other record.
     */
    static String iBeaconKey(byte[] record) {
        if (record == null) return null;
        // Needs index i+24 to exist: 4 header bytes, 16 UUID bytes and 2+2 major/minor end at
        // i+23, plus the measured-power byte the iBeacon layout places after them.
        for (int i = 0; i + 24 < record.length; i++) {
            // Bytes are signed in Java, so 0x4c is compared after masking; the other constants are
            // below 0x80 and compare directly.
            if ((record[i] & 0xff) == 0x4c && record[i + 1] == 0x00 && record[i + 2] == 0x02 && record[i + 3] == 0x15) {
                StringBuilder uuid = new StringBuilder();
                for (int j = 0; j < 16; j++) {
                    // Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 hex layout of a UUID.
                    if (j == 4 || j == 6 || j == 8 || j == 10) uuid.append('-');
                    uuid.append(String.format(Locale.US, "%02x", record[i + 4 + j] & 0xff));
                }
                // Major and minor are big-endian: bytes 0x01 0x02 give 258.
                int major = ((record[i + 20] & 0xff) << 8) | (record[i + 21] & 0xff);
                int minor = ((record[i + 22] & 0xff) << 8) | (record[i + 23] & 0xff);
                return uuid + ":" + major + ":" + minor;
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound; returning null refuses binding.
        return null;
    }
}
