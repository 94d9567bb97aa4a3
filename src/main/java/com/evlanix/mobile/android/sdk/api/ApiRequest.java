/*
 * Holds one HTTP call for the API client: its method, base URL plus path, parameters, headers,
 * body and redirect choice, set through chainable setters. The parameter and header maps are
 * created only when first accessed, so callers fill them through getParams and addHeader. For GET,
 * getFullUrl builds the parameters into the URL. equals compares GET requests by that full URL and
 * other requests by base URL and parameters.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.util.ByteUtils;
import com.evlanix.mobile.android.sdk.util.EqualityUtils;
import com.evlanix.mobile.android.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class ApiRequest {

    private RequestMethod method;

    private String url;

    /**
     * Kept in insertion order once created, so parameters are handed to ByteUtils.appendQuery in
     * the order they were added.
     */
    private Map<String, String> params;

    private String path;

    private Map<String, String> headers;

    /**
     * Fixed at 60000, because no setter in this class changes it; getTimeout is its only reader
     * here.
     */
    private int timeout = 60000;

    /**
     * Whether HTTP 3xx redirects are followed automatically; the default is <code>false</code>.
     * HEAD requests turn it on.
     */
    private boolean followRedirects = false;

    private byte[] body;

    /**
     * Private, so requests built outside this class all go through the three-argument constructor;
     * setUrl rejects a null URL.
     */
    private ApiRequest(final RequestMethod method, final String url) {
        setMethod(method);
        setUrl(url);
    }

    ApiRequest(final RequestMethod method, final String url, String path) {
        this(method, url);
        setPath(path);
    }

    RequestMethod getMethod() {
        return method;
    }

    ApiRequest setMethod(final RequestMethod method) {
        // A null method falls back to GET. Switching to HEAD turns redirects on, but switching to
        // another method never turns them back off.
        this.method = method == null ? RequestMethod.GET : method;
        // Checks if the redirect must be followed automatically or not
        if (this.method == RequestMethod.HEAD && !isFollowRedirects()) {
            setFollowRedirects(true);
        }
        return this;
    }

    String getFullUrl() {
        // Base URL and path are joined with no separator, so any slash must already be in one of
        // them.
        final String fullUrl = url + StringUtils.nullToEmpty(path);
        // Only GET puts the parameters into the URL; other methods leave them in the map.
        return RequestMethod.GET.equals(method) ? ByteUtils.appendQuery(fullUrl, params, true) : fullUrl;
    }

    String getUrl() {
        return url;
    }

    ApiRequest setUrl(final String url) {
        if (url == null) {
            throw new IllegalArgumentException("Invalid URL");
        }
        this.url = url;
        return this;
    }

    Map<String, String> getParams() {
        if (params == null) {
            params = new LinkedHashMap<String, String>();
        }
        return params;
    }

    ApiRequest setPath(final String path) {
        this.path = path;
        return this;
    }

    Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        return headers;
    }

    ApiRequest addHeader(final String name, final String value) {
        getHeaders().put(name, value);
        return this;
    }

    int getTimeout() {
        return timeout;
    }

    boolean isFollowRedirects() {
        return followRedirects;
    }

    ApiRequest setFollowRedirects(final boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    ApiRequest setBody(byte[] body) {
        // An empty array is ignored and keeps any earlier body. A null array fails on the length
        // check.
        if (body.length != 0) {
            this.body = body;
        }
        return this;
    }

    byte[] getBody() {
        return body;
    }

    boolean hasBody() {
        return body != null && body.length != 0;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (o instanceof ApiRequest) {
            final ApiRequest request = (ApiRequest) o;
            // The branch is chosen by this request's method, and the method comparison then
            // rejects a request whose method differs. For non-GET, path, headers and body are not
            // compared, and getParams may create empty maps on both sides.
            if (RequestMethod.GET.equals(method)) {
                result = EqualityUtils.areEqual(request.getMethod(), getMethod())
                        && EqualityUtils.areEqual(request.getFullUrl(), getFullUrl());
            } else {
                result = EqualityUtils.areEqual(request.getMethod(), getMethod())
                        && EqualityUtils.areEqual(request.getUrl(), getUrl())
                        && EqualityUtils.areEqual(request.getParams(), getParams());
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the full URL for GET and the base URL for other methods, matching equals.
        return (getMethod() + (RequestMethod.GET.equals(method) ? getFullUrl() : getUrl())).hashCode();
    }

}
