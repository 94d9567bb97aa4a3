/*
 * Started service that keeps Constant's last location current. With fine-location permission it
 * seeds Constant from the newest last-known fix of the enabled providers and registers itself for
 * updates from each one; every update then replaces the stored location. Without permission it
 * stops itself at once. onDestroy removes the listener so no updates arrive after the service is
 * gone.
 */
package com.zalmevik.consabor.utils.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.zalmevik.consabor.utils.tools.Constant;

/**
 * Keeps the device's latest fix in Constant for the "near me" requests. Without the location
 * permission it does nothing.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Update hints passed to every provider: at least 60 000 ms and 50 m between updates.
     */
    private static final long MIN_TIME_MS = 60_000;
    private static final float MIN_DISTANCE_M = 50;
    private LocationManager mLocationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating a service that has nothing to do.
            return START_NOT_STICKY;
        }
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only providers enabled at this moment are registered; the empty onProviderEnabled means
        // a provider enabled later is not added.
        for (String provider : mLocationManager.getProviders(true)) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            // Keeps the newest fix by time: a gps fix at time 1000 and a network fix at time 2000
            // leave the network one, and neither replaces a newer fix already stored.
            if (last != null && (Constant.getLocation() == null || last.getTime() > Constant.getLocation().getTime())) {
                Constant.setLastLocation(last);
            }
            mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mLocationManager != null) mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the stored location, whatever its accuracy.
        Constant.setLastLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
