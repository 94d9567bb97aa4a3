package com.zalmevik.consabor;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.zalmevik.consabor.ui.controller.ApplicationController;

import org.robolectric.Shadows;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import stubs.AndroidKeyStoreProvider;

/**
 * The application as the host starts it for each test: the stand-ins run and the settings point
 * at them, the previous test's singletons are dropped, then the app's own start runs.
 */
public class HostApplication extends ApplicationController {

    @Override
    public void onCreate() {
        Host.backend();
        AndroidKeyStoreProvider.install();
        // The device trusts the Facebook stand-in's key, as one with that certificate installed would.
        HttpsURLConnection.setDefaultSSLSocketFactory(Host.facebook().trustingSocketFactory());
        // https URLs go through the device's own stack (Android's OkHttp, in android-all), as on a
        // device: the JVM's refuses the chunked mode the Facebook SDK sets on its GET requests.
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new com.android.okhttp.HttpsHandler() : null);
        } catch (Error alreadySetInThisProcess) {
            // kept from the previous test
        }
        Host.resetSingletons();
        // A device has an Android id; Robolectric's has none until the host gives it one.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // The app targets API 22: the device grants its manifest permissions at install.
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.INTERNET);
        super.onCreate();
        // The system keeps the connectivity broadcast sticky, so each receiver hears it at once.
        sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
