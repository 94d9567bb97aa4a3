/*
 * Callback interface for reporting a payment outcome in three argument shapes, or a cancellation.
 */
package com.evlanix.mobile.android.sdk.activity;

public interface PaymentCallback {
    void onResult(String orderId, String state, String statusCode, String message);

    void onResultDetailed(String merchantId, String orderId, String accountId, String extra, String message);

    void onResultWithFlag(String orderId, String state, boolean aBoolean, String message);

    void onCancel();
}
