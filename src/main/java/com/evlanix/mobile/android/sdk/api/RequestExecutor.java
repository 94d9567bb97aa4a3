/*
 * Contract for running an ApiRequest and returning its HttpResponse, together with the exceptions
 * for transport and response failures. Only ConnectionException and NetworkException are declared
 * by execute; the other two are checked exceptions defined here for use elsewhere.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.IOException;
import java.util.Locale;

public interface RequestExecutor {

    HttpResponse execute(final ApiRequest request) throws NetworkException, ConnectionException;

    class ConnectionException extends Exception {
        /**
         * Keeps the original exception as the cause behind a fixed message.
         */
        public ConnectionException(final Exception ex) {
            super("Connection error");
            initCause(ex);
        }

        public ConnectionException(final String message) {
            super(message);
        }
    }

    class UnauthorizedException extends Exception {
        public UnauthorizedException() {
            super("The credentials are invalid for access to the PayU platform...");
        }
    }

    class BadResponseException extends Exception {
        public BadResponseException(final String url, final int status) {
            // Formats the status code with the default locale.
            super(String.format(Locale.getDefault(),
                    "Got non-200 response code (%d) from %s", status, url));
        }

        public BadResponseException(final String url, final int status, final String description) {
            super(String.format(Locale.getDefault(),
                    "Got non-200 response code (%d) from %s with description %s", status, url, description));
        }
    }

    /**
     * Extends IOException, so any catch block for IOException also catches it.
     */
    class NetworkException extends IOException {
        public NetworkException(final String url, final Exception ex) {
            super(String.format("Network error when posting to %s", url));
            initCause(ex);
        }
    }

}
