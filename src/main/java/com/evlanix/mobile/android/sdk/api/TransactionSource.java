package com.evlanix.mobile.android.sdk.api;

/**
 * Chosen when posting a payment to the API.
 */
public enum TransactionSource {
    /**
     * This is the only source the enum defines.
     */
    MOBILE
}
