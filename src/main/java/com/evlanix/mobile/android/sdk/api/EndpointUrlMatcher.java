/*
 * Sorts a request URL into the loopback override, the production host or the sandbox host. It
 * compares host names, ignoring case, against URLs parsed from the Endpoint values or from the
 * evlanix.endpoint.url system property. The pinning checker asks about the local setting first and
 * production second, and treats every other host as sandbox.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.Endpoint;

import java.net.MalformedURLException;
import java.net.URL;

class EndpointUrlMatcher {

    boolean matchesEndpoint(URL url) {
        return matchesLocalSetting(url) || matchesProduction(url) || matchesSandbox(url);
    }

    /**
     * The setting evlanix.endpoint.url points the SDK at a stand-in on this machine. Only a
     * loopback host is taken, so every real host keeps its TLS and pinning checks. Null when
     * unset or not local.
     */
    static String localEndpoint() {
        String setting = System.getProperty("evlanix.endpoint.url");
        try {
            String host = setting == null ? null : new URL(setting).getHost();
            boolean loopback = host != null && (host.equalsIgnoreCase("localhost") || host.equals("[::1]")
                    || host.matches("127(\\.(25[0-5]|2[0-4]\\d|1?\\d?\\d)){3}"));
            return loopback ? setting : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    boolean matchesLocalSetting(URL url) {
        try {
            URL local = localEndpoint() == null ? null : new URL(localEndpoint());
            // The port must match as well. getPort returns -1 when a URL gives no port, so an
            // explicit :80 and an omitted port count as different.
            return local != null && local.getHost().equalsIgnoreCase(url.getHost()) && local.getPort() == url.getPort();
        } catch (MalformedURLException e) {
            return false;
        }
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
