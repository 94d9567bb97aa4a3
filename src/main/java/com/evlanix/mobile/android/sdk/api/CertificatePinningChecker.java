package com.evlanix.mobile.android.sdk.api;

import android.util.Base64;

import com.evlanix.mobile.android.sdk.util.ByteUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * Rejects a connection unless some certificate in the server chain has a public key whose
 * Base64-encoded hash is in the pin set for that host.
 */
class CertificatePinningChecker implements ConnectionChecker {

    /** Public key pins for the production API. */
    private static final Set<String> productionPins = new HashSet<>(Arrays.asList(
            "ryK+4mzutlO30UM3+p8UpMnrwYvZLIHhetpGF5Eg74Y=",
            "nuFteE3MGzrHM8VJ0aWYv6xmEHJ/xPFjI6SWlhz2+sI="
    ));

    /** Public key pins for the sandbox API. */
    private static final Set<String> sandboxPins = new HashSet<>(Arrays.asList(
            "1in2VleumqQpOIrXBeD7tR9DZFh39VUnGEkvB6lehis="
    ));

    private EndpointUrlMatcher endpointMatcher = new EndpointUrlMatcher();

    @Override
    public void checkConnection(HttpURLConnection connection) throws RequestExecutor.ConnectionException {

        URL url = connection.getURL();
        if (endpointMatcher.matchesLocalSetting(url)) {
            return;
        }
        // Any host other than the production host is checked against the sandbox pins.
        if (endpointMatcher.matchesProduction(url)) {
            // The cast requires an HTTPS connection.
            if (!matchesPins((HttpsURLConnection) connection, productionPins)) {
                // Pinning error: the server returned a public key that does not match any of the pre-defined pins
                throw new RequestExecutor.ConnectionException("Certificate pinning for production API failure!");
            }
        } else {
            if (!matchesPins((HttpsURLConnection) connection, sandboxPins)) {
                // Pinning error: the server returned a public key that does not match any of the pre-defined pins
                throw new RequestExecutor.ConnectionException("Certificate pinning for sandbox API failure!");
            }
        }
    }

    private boolean matchesPins(HttpsURLConnection connection, Set<String> pins) {

        boolean contains = false;

        try {
            // Any exception here, such as when no handshake has happened yet, counts as no match.
            Certificate[] certs = connection.getServerCertificates();
            for (Certificate cert : certs) {
                X509Certificate x509Cert = (X509Certificate) cert;
                // NO_WRAP keeps line breaks out of the string, so it can match the stored pins
                // exactly.
                String pin = Base64.encodeToString(ByteUtils.hash(x509Cert.getPublicKey().getEncoded()), Base64.NO_WRAP);
                // One match anywhere in the chain is enough, and later certificates never reset
                // it.
                if (pins.contains(pin)) {
                    contains = true;
                }
            }

        } catch (Exception e) {
            contains = false;
        }

        return contains;
    }
}
