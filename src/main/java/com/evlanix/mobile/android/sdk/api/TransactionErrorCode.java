package com.evlanix.mobile.android.sdk.api;

/**
 * Transaction error codes. Each constant holds its API code as a string, so compare with getCode()
 * instead of parsing it as a number.
 */
public enum TransactionErrorCode {

    /**
     * Internal error
     */
    INTERNAL_ERROR("9999"),
    /**
     * No response from the intermediation API
     */
    ENTITY_NO_RESPONSE("9996"),
    /**
     * The API response was not properly formed
     */
    PAYMENT_NETWORK_BAD_RESPONSE("100"),
    /**
     * This error code refers to the following possible causes:
     * The communication cannot be established.
     * A timeout has been reached for the transaction processing.
     */
    PAYMENT_NETWORK_NO_CONNECTION("101"),
    /**
     * The API did not respond within the time limit.
     */
    PAYMENT_NETWORK_NO_RESPONSE("102");

    private String code;

    TransactionErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
