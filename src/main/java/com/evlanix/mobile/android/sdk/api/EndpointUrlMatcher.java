package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.Endpoint;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Compares only hosts, ignoring case. Scheme, port and path are ignored. If a configured endpoint
 * URL is malformed, nothing matches it.
 */
class EndpointUrlMatcher {

    boolean matchesEndpoint(URL url) {
        return matchesProduction(url) || matchesSandbox(url);
    }

    boolean matchesProduction(URL url) {
        boolean matches;
        try {
            URL productionUrl = new URL(Endpoint.PRODUCTION.getUrl());
            matches = productionUrl.getHost().equalsIgnoreCase(url.getHost());
        } catch (MalformedURLException e) {
            matches = false;
        }
        return matches;
    }

    boolean matchesSandbox(URL url) {
        boolean matches;
        try {
            URL sandboxUrl = new URL(Endpoint.SANDBOX.getUrl());
            matches = sandboxUrl.getHost().equalsIgnoreCase(url.getHost());
        } catch (MalformedURLException e) {
            matches = false;
        }
        return matches;
    }
}
