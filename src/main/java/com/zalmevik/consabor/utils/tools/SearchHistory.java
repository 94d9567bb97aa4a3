/*
 * Keeps a short history of search queries in a private preferences file, one JSON entry per key
 * "query_<id>". addQuery reads the stored list through getQueries, drops any entry whose title
 * equals the trimmed query, writes the new entry under the next id and then trims the history to
 * five entries. getQueries rebuilds the list from every stored key and sorts it newest first, and
 * removeQuery deletes a single key.
 */
package com.zalmevik.consabor.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.utils.model.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistory {

    private final String TAG = SearchHistory.class.getName();
    private SharedPreferences mQueries;

    public SearchHistory(@NonNull Context context) {
        mQueries = context.getSharedPreferences("com.zalmevik.consabor.sesion.queries", Context.MODE_PRIVATE);
    }


    /**
     * The new id is one more than the highest stored id, so stored ids 3, 4 and 7 give id 8; if
     * the scan throws, counting restarts and the entry is written as id 1.
     */
    public void addQuery(@NonNull String query, long date) {

        List<ResultModel> results;

        int id = 0;

        try {
            results = getQueries();
        } catch (JSONException e) {
            e.printStackTrace();

            results = new ArrayList<>();
        }

        try {

            for (Iterator<ResultModel> iterator = results.iterator(); iterator.hasNext(); ) {

                ResultModel result = iterator.next();

                // Repeating a query moves it: the old key is deleted and the new entry gets a
                // fresh id and date. The match is against the trimmed query, so " pizza " replaces
                // "pizza".
                if (result.getTitulo().equals(query.trim())) {
                    removeQuery(result.getId());
                    iterator.remove();
                }

                if (result.getId() > id) id = result.getId();

            }

        } catch (Exception e) {
            e.printStackTrace();

            id = 0;
        }

        Queries queryx = new Queries(++id, query.trim(), date);

        SharedPreferences.Editor editor = mQueries.edit();

        String json = new Gson().toJson(queryx);

        editor.putString("query_" + queryx.id, json);
        // The saved JSON is read back as a ResultModel so the in-memory list counts the new entry
        // when trimming.
        results.add(new Gson().fromJson(json, ResultModel.class));

        editor.apply();

        // Keep at most five entries, dropping the lowest ids first
        while (results.size() > 5) {

            ResultModel result = null;

            // Linear scan for the smallest id; with six entries holding ids 2 to 7, id 2 is
            // deleted from both the preferences and the list.
            for (ResultModel x : results) {

                if (result == null) result = x;
                else if (x.getId() < result.getId()) result = x;

            }

            if (result != null) {
                removeQuery(result.getId());
                results.remove(result);
            }

        }

    }


    public void removeQuery(int id) {
        Log.d(TAG, "removeQuery() called with: id = [" + id + "]");

        mQueries.edit().remove("query_" + id).apply();

    }


    @NonNull
    public List<ResultModel> getQueries() throws JSONException {

        List<ResultModel> list = new ArrayList<>();

        // Wrapping the preferences map in a one-element JSONArray turns it into a JSONObject whose
        // names are the stored keys and whose values are the JSON strings that Gson then parses.
        JSONObject json = new JSONArray(Collections.singletonList(mQueries.getAll())).getJSONObject(0);

        if (json.names() != null) {

            for (int i = 0; i < json.names().length(); i++) {

                if (json.names() != null) {
                    String json_q = json.getString(String.valueOf(json.names().get(i)));

                    ResultModel result = new Gson().fromJson(json_q, ResultModel.class);
                    result.setTipo();

                    list.add(result);
                }

            }

        }

        // Sorted by date descending, so the most recent search comes first; entries with equal
        // dates keep their relative order.
        Collections.sort(list, new Comparator<ResultModel>() {

            @Override
            public int compare(@NonNull ResultModel a, @NonNull ResultModel b) {
                return a.getDate() > b.getDate() ? -1 : a.getDate() == b.getDate() ? 0 : 1;

            }

        });

        return list;

    }


    /**
     * Shape written to preferences; the serialized names id, nombre and date are the JSON fields
     * that ResultModel is later read back from.
     */
    private class Queries implements Serializable {

        @SerializedName("id") public int id;

        @SerializedName("nombre") public String query;

        @SerializedName("date") public long date;

        Queries(int id, String query, long date) {
            Log.d(TAG, "Queries() called with: id = [" + id + "], query = [" + query + "], date = [" + date + "]");
            this.id = id;
            this.query = query;
            this.date = date;
        }

    }

}
