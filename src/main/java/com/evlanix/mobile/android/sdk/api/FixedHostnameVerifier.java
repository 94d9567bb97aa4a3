package com.evlanix.mobile.android.sdk.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks the server certificate against the requested host name.
 */
class FixedHostnameVerifier implements HostnameVerifier {

    /**
     * Delegates to the default verifier, which is looked up on every call rather than cached.
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
