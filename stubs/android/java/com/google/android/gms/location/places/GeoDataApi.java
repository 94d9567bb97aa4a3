/*
 * Stand-in for Google's Places client: answers from stubs/android/resources/places.json instead
 * of Google's servers. Matching is a case-insensitive search of the name and address.
 */
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

public class GeoDataApi {

    private List<Place> places;

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> found = new ArrayList<>();
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (Place place : places()) {
            String text = (place.getName() + " " + place.getAddress()).toLowerCase(Locale.ROOT);
            // The filter is ignored and bounds drop every place outside them, while in the Places
            // API the filter limits place types and bounds only bias results.
            if (!needle.isEmpty() && text.contains(needle) && (bounds == null || bounds.contains(place.getLatLng()))) {
                found.add(new AutocompletePrediction(place));
            }
        }
        return new Done<>(new AutocompletePredictionBuffer(found));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (Place place : places()) {
            for (String id : placeIds) {
                if (place.getId().equals(id)) found.add(place);
            }
        }
        return new Done<>(new PlaceBuffer(found));
    }

    private synchronized List<Place> places() {
        if (places == null) {
            places = new ArrayList<>();
            try (InputStream in = GeoDataApi.class.getResourceAsStream("/places.json")) {
                String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    places.add(new Place(item.getString("id"), item.getString("name"), item.getString("address"),
                            new LatLng(item.getDouble("lat"), item.getDouble("lng"))));
                }
            } catch (IOException | JSONException | RuntimeException e) {
                throw new IllegalStateException("places.json could not be read", e);
            }
        }
        return places;
    }

    /**
     * A result that is already there; callbacks run on the main thread.
     */
    private static class Done<R extends Result> extends PendingResult<R> {
        private final R result;

        Done(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        /**
         * Empty, and isCanceled always gives false, while in Play services a cancelled result
         * never reaches its callback.
         */
        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
