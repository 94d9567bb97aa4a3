/*
 * Keeps one Volley request queue for the app, backed by a 1 MiB disk cache in the app cache
 * directory and a HurlStack network. Callers first initialize it with getInstance(application),
 * which builds and starts the queue, and then fetch the single instance through getInstance(),
 * which throws if that call never happened. addToRequestQueue picks a retry policy by HTTP method,
 * forces fresh GETs when online, and queues only requests with a valid URL.
 */
package com.zalmevik.consabor.http;

import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.zalmevik.consabor.ui.controller.ApplicationController;
import com.zalmevik.consabor.utils.tools.Constant;

public class VolleyUtils {
	private final static String TAG = VolleyUtils.class.getName();
	private final static int TIME_OUT = 10000;
	private final static int MAX_RETRIES = 2;

	private static final int CACHE_SIZE = (1024 * 1024);
	private static VolleyUtils mInstance;
	private static ApplicationController mContext;
	private RequestQueue mRequestQueue;

	private VolleyUtils(ApplicationController application) {
		mContext = application;
		mRequestQueue = getRequestQueue();
	}

	/**
	 * Only the first call creates the instance; later calls ignore their argument.
	 */
	public static synchronized void getInstance(ApplicationController application) {
		if (mInstance == null)
			mInstance = new VolleyUtils(application);
	}

	public static synchronized VolleyUtils getInstance() {
		if (mInstance == null)
			throw new NullPointerException("VolleyUtils no esta inicializado!");
		return mInstance;
	}

	/**
	 * Built lazily and started once; the constructor calls this, so any instance handed out
	 * already has a running queue.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			Cache cache = new DiskBasedCache(mContext.getCacheDir(), CACHE_SIZE);
			Network network = new BasicNetwork(new HurlStack());

			mRequestQueue = new RequestQueue(cache, network);
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(@NonNull GsonRequest<T> request) {
		String url = request.getUrl();
		Log.d(TAG, "addToRequestQueue() called with: method = [ " + request.getMethod() + " ],  url = [" + url + "]");
		DefaultRetryPolicy retry;
		switch (request.getMethod()) {
			case Request.Method.GET:
				// GET gets two retries, so up to three attempts; every other method gets one
				// retry.
				retry = new DefaultRetryPolicy(TIME_OUT, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				break;
			default:
				retry = new DefaultRetryPolicy(TIME_OUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				break;
		}

		// Marks the cached entry fully expired so Volley goes to the network instead of serving
		// it; offline, the entry is left untouched.
		if (Constant.isConnected() && request.getMethod() == Request.Method.GET && request.shouldCache()) {
			mRequestQueue.getCache().invalidate(request.getCacheKey(), true);
		}

		request.setRetryPolicy(retry);
		// Requests with an invalid URL are dropped without any callback.
		if (URLUtil.isValidUrl(url)) {
			getRequestQueue().add(request);
		}

	}
}
