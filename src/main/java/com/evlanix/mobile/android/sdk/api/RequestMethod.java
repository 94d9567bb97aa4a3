/*
 * HTTP verbs for API requests.
 */
package com.evlanix.mobile.android.sdk.api;

enum RequestMethod {

    GET, POST, PUT, DELETE, HEAD;

    /**
     * GET, POST, PUT and DELETE pass; HEAD reaches the throw, and a null method fails with a
     * NullPointerException at the switch.
     */
    static void validateRequestMethod(final ApiRequest request) {
        final RequestMethod method = request.getMethod();

        switch (method) {
            case GET:
            case POST:
            case PUT:
            case DELETE:
                return;
        }

        throw new UnsupportedOperationException("Unknown or unsupported method " + method);
    }

}
