/*
 * Turns one typed address into coordinates on a background thread and opens the next screen from
 * the main thread. doInBackground keeps the address text in mDireccion and returns the first
 * geocoder match, or null when the context is gone, the lookup throws or nothing matches.
 * onPostExecute drops the result if the fragment has left, shows a toast for a null or
 * coordinate-less match, and otherwise passes the coordinates with the form's current field values
 * to the fragment's startActivity.
 */
package com.zalmevik.consabor.ui.fragment;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalmevik.consabor.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the coordinates of a typed address off the main thread and hands them, with the form's
 * city, neighbourhood and reference, back to the fragment.
 */
class ReverseGeocodeTask extends AsyncTask<String, Void, Address> {

    private static final String TAG = ReverseGeocodeTask.class.getName();
    private final InicioDomicilioFragment mFragment;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
     * background visible on the main thread.
     */
    private String mDireccion;

    ReverseGeocodeTask(InicioDomicilioFragment fragment) {
        mFragment = fragment;
    }

    @Override
    protected Address doInBackground(String... params) {
        // Only the first argument is used, so execute must be given at least one string.
        mDireccion = params[0];
        Context context = mFragment.getContext();
        // A detached fragment has no context to build a Geocoder from; the null then reaches
        // onPostExecute's not-found toast if the fragment is attached again by then.
        if (context == null) return null;
        try {
            // The es-CO locale sets the language and region of the results, and at most one match
            // is requested.
            List<Address> found = new Geocoder(context, new Locale("es", "CO"))
                    .getFromLocationName(mDireccion, 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            Log.e(TAG, "doInBackground: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Address address) {
        // Once the fragment is no longer added, its context and views cannot be used, so the
        // result is discarded.
        if (!mFragment.isAdded()) return;
        if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
            Toast.makeText(mFragment.getContext(), R.string.error_direccion_no_encontrada, Toast.LENGTH_LONG).show();
            return;
        }
        mFragment.startActivity(address.getLatitude(), address.getLongitude(),
                String.valueOf(mFragment.ciudad.getSelectedItem()), mDireccion,
                mFragment.barrio.getText().toString(), mFragment.referencia.getText().toString());
    }
}
