/*
 * Adapter for an autocomplete field whose rows come from mResultList rather than ArrayAdapter's
 * own storage. The filter it hands out runs a blocking Places query for each typed constraint on
 * the filter's worker thread and freezes each prediction so it outlives the released buffer.
 * publishResults then swaps the list on the UI thread and refreshes or hides the dropdown. getView
 * shows each prediction's full text, and convertResultToString puts the same text into the field
 * when a row is picked.
 */
package com.zalmevik.consabor.utils.tools;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.zalmevik.consabor.ui.fragment.PlaceFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggests places for the typed text, inside the city's bounds, through the Places API.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private final GoogleApiClient mGoogleApiClient;
    private final AutocompleteFilter mPlaceFilter;
    /**
     * Replaced whole by publishResults; getCount and getItem read it, so ArrayAdapter's internal
     * list is never filled.
     */
    private List<AutocompletePrediction> mResultList = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, AutocompleteFilter filter) {
        // Rows use the platform's one-line layout, whose text view is text1.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super.getView inflates or recycles the row and fills text1 from getItem's toString; the
        // next line replaces that with the prediction's full text.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getFullText(null));
        return row;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // A new Filter is created on each call.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // performFiltering runs on the filter's background thread, so the blocking await
                // below does not stall the UI.
                FilterResults results = new FilterResults();
                List<AutocompletePrediction> found = new ArrayList<>();
                // A null constraint, such as a cleared field, produces an empty result without a
                // query.
                if (constraint != null) {
                    // The query is biased to the bounds in PlaceFragment.LAT_LNG_BARRANQUILLA and
                    // waits up to 60 seconds for an answer.
                    AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient,
                            constraint.toString(), PlaceFragment.LAT_LNG_BARRANQUILLA, mPlaceFilter).await(60, TimeUnit.SECONDS);
                    if (buffer.getStatus().isSuccess()) {
                        // freeze copies each prediction out of the buffer so it stays valid after
                        // release.
                        for (AutocompletePrediction prediction : buffer) found.add(prediction.freeze());
                    }
                    // The buffer is released whether or not the status was a success.
                    buffer.release();
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null values field becomes an empty list, so getCount never reads null.
                mResultList = results.values == null ? new ArrayList<AutocompletePrediction>() : (List<AutocompletePrediction>) results.values;
                // An empty result invalidates the data, which closes the dropdown instead of
                // showing zero rows.
                if (results.count > 0) notifyDataSetChanged();
                else notifyDataSetInvalidated();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A non-prediction value falls back to the default conversion.
                return resultValue instanceof AutocompletePrediction ? ((AutocompletePrediction) resultValue).getFullText(null) : super.convertResultToString(resultValue);
            }
        };
    }
}
