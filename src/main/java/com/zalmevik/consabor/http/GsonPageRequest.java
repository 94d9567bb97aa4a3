/*
 * Fetches one page of a paged list as a GET and converts it with Gson, reading a different
 * envelope from its parent. The items come from data.items and the page count from
 * data.total_pages. The count goes to the ResponserPager through onPages during parsing, so the
 * listener gets it before the parsed items arrive through the inherited success delivery.
 */
package com.zalmevik.consabor.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalmevik.consabor.utils.interfaces.ResponserPager;
import com.zalmevik.consabor.utils.tools.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonPageRequest<T> extends GsonRequest<T> {

    private String TAG = GsonPageRequest.class.getCanonicalName();
    /**
     * Keeps the listener typed as ResponserPager because the parent's reference is private and
     * typed only as Responser.
     */
    private ResponserPager<T> mListener;

    /**
     * Private so that every instance is a GET; the public constructor supplies an empty parameter
     * map, which makes the inherited getBody return null.
     */
    private GsonPageRequest(String url, Class<T> clazz, ResponserPager<T> listener, @NonNull Context context, Map<String, String> params) {
        super(Method.GET, url, clazz, listener, context, params);
        this.mListener = listener;
    }

    public GsonPageRequest(String url, Class<T> clazz, ResponserPager<T> listener, @NonNull Context context) {
        this(url, clazz, listener, context, new HashMap<String, String>());
    }

    @NonNull
    @Override
    protected Response<T> parseNetworkResponse(@NonNull NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject json_resp    = JSONObjectInstrumentation.init(json);
            // For a body such as {"data":{"items":[...],"total_pages":4}}, the array is the items
            // list and 4 is the count passed on.
            JSONArray json_array    = json_resp.getJSONObject("data").getJSONArray("items");
            int totalpages          = json_resp.getJSONObject("data").getInt("total_pages");
            Log.d(TAG, "parseNetworkResponse() called with: next_page = [" + totalpages + "]");
            // Runs only after both items and total_pages were read; if either key is missing, a
            // JSONException skips this call and a ParseError is returned instead.
            mListener.onPages(totalpages);
            return Response.success(
                    GsonInstrumentation.fromJson(gson, String.valueOf(json_array), clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
            Logger.e(TAG, "parseNetworkResponse: ",e );
            return Response.error(new ParseError(e));
        }
    }
}
