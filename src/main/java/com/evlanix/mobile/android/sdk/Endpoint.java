/*
 * Two fixed payment API base URLs, one for production and one for sandbox; getUrl returns the URL
 * a constant was built with.
 */
package com.evlanix.mobile.android.sdk;

public enum Endpoint {
    PRODUCTION("https://api.evlanix.com/payments-api"),
    SANDBOX("https://sandbox.api.evlanix.com/payments-api");

    private String paymentEndpoint;

    Endpoint(String endpoint) {
        this.paymentEndpoint = endpoint;
    }

    public String getUrl() {
        return paymentEndpoint;
    }
}
