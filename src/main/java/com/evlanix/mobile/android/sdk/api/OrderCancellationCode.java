/*
 * Reasons an order can be cancelled.
 */
package com.evlanix.mobile.android.sdk.api;

public enum OrderCancellationCode {

    EXPIRED,
    UNABLE_TO_VERIFY,
    REQUESTED_BY_MERCHANT,
    REQUESTED_BY_BUYER,
    FRAUDULENT,
    DISPUTED;

}
