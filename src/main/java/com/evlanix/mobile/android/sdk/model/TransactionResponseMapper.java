/*
 * Copies an API TransactionResponse into the model's PaymentResponse. The error code, response
 * code, state and pending reason are turned into strings through toStringOrNull, and every other
 * field goes straight to its matching setter. A null response maps to null, and a null field
 * passed through toStringOrNull stays null.
 */
package com.evlanix.mobile.android.sdk.model;

import com.evlanix.mobile.android.sdk.api.TransactionResponse;

public final class TransactionResponseMapper {

    public static PaymentResponse toPaymentResponse(final TransactionResponse response) {
        PaymentResponse paymentResponse = null;

        // Without this check a null response would fail on the first getter, so the caller gets
        // null instead of an empty PaymentResponse.
        if (response != null) {
            paymentResponse = new PaymentResponse();
            paymentResponse.setAuthorizationCode(response.getAuthorizationCode());
            paymentResponse.setErrorCode(toStringOrNull(response.getErrorCode()));
            paymentResponse.setOrderId(response.getOrderId());
            paymentResponse.setPaymentNetworkResponseCode(response.getPaymentNetworkResponseCode());
            paymentResponse.setPaymentNetworkResponseErrorMessage(response.getPaymentNetworkResponseErrorMessage());
            paymentResponse.setResponseMessage(response.getResponseMessage());
            paymentResponse.setResponseCode(toStringOrNull(response.getResponseCode()));
            paymentResponse.setState(toStringOrNull(response.getState()));
            paymentResponse.setTransactionDate(response.getTransactionDate());
            paymentResponse.setTransactionId(response.getTransactionId());
            paymentResponse.setTransactionTime(response.getTransactionTime());
            paymentResponse.setTrazabilityCode(response.getTrazabilityCode());
            paymentResponse.setPendingReason(toStringOrNull(response.getPendingReason()));
        }

        return paymentResponse;
    }

    /**
     * Works for whatever type each getter returns: a non-null value becomes its toString() text,
     * while null stays null instead of becoming the string "null".
     */
    public static <T> String toStringOrNull(final T obj) {
        String result = null;

        if (obj != null) {
            result = obj.toString();
        }

        return result;
    }
}
