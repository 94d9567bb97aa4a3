/*
 * Submits a Payment by building a flat string map, handing it to the API client's authorizePayment
 * on a new thread, and delivering the one resulting TransactionResponse on the activity's UI
 * thread. Any exception, whether from building the map or from the call, becomes a locally made
 * ERROR response instead of reaching the caller. The map's keys feed the required-field checks in
 * BaseTransactionBuilder.
 */
package com.evlanix.mobile.android.sdk.api;

import android.app.Activity;

import com.evlanix.mobile.android.sdk.PayULogger;
import com.evlanix.mobile.android.sdk.messaging.MessagingSession;
import com.evlanix.mobile.android.sdk.model.Payment;
import com.evlanix.mobile.android.sdk.security.Obfuscation;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a payment off the main thread and answers on the activity's UI thread. A request that
 * fails before the API answers is reported as an ERROR transaction.
 */
public final class TransactionSubmitter {

    public interface ResponseListener {
        void onTransactionResponse(TransactionResponse transactionResponse);
    }

    private TransactionSubmitter() {
    }

    public static void submit(final Activity activity, final Payment payment, final ResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TransactionResponse response;
                try {
                    // buildRequest runs inside the try, so a session or decryption failure also
                    // becomes an ERROR response.
                    response = SdkController.getApiClient().authorizePayment(buildRequest(payment));
                } catch (Exception e) {
                    PayULogger.error("Payment failed: " + e.getMessage());
                    response = new TransactionResponse(TransactionState.ERROR, TransactionResponseCode.ERROR, e.getMessage());
                }
                final TransactionResponse result = response;
                // The listener always runs on the UI thread, exactly once per submit.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTransactionResponse(result);
                    }
                });
            }
        }).start();
    }

    /**
     * The device's registration parameters plus the payment's own values, under the keys that
     * RequestBodyFactory and TransactionBuilder read.
     */
    static Map<String, String> buildRequest(Payment payment) throws Exception {
        MessagingSession session = MessagingSession.getInstance();
        // Copied into a new HashMap so the puts below don't write into the session's own map.
        Map<String, String> request = new HashMap<String, String>(session.getExtraParams());
        request.put("installationId", session.getAccountId());
        request.put("privateKey", Obfuscation.decrypt(session.getPublicKey(), false));
        request.put("payerName", payment.getPayerName());
        request.put("payerEmail", payment.getPayerEmail());
        request.put("payerDNI", payment.getPayerDocument());
        request.put("payerContactPhone", payment.getPayerCellPhoneNumber());
        request.put("referenceCode", payment.getReference());
        request.put("description", payment.getDescription());
        request.put("currency", payment.getCurrency());
        // Uses the Double's text form, e.g. 10.5 gives "10.5" and 1.0E7 gives "1.0E7", and both
        // parse as BigDecimal; a null value stays null and is then reported as missing.
        request.put("value", payment.getValue() == null ? null : String.valueOf(payment.getValue()));
        request.put("country", session.getDeviceSessionId());
        // With a token, the card number, expiry and brand are left out, matching
        // getRequiredFields, which then requires tokenId instead.
        if (payment.getTokenId() != null) {
            request.put("tokenId", Obfuscation.decrypt(payment.getTokenId(), false));
        } else {
            request.put("creditCardNumber", payment.getCardNumber());
            request.put("creditCardExpirationDate", payment.getExpirationDate());
            request.put("paymentMethod", payment.getPaymentMethod() == null ? null : payment.getPaymentMethod().name());
        }
        // Always present as "true" or "false", since the payment field is a primitive boolean.
        request.put("processWithoutCvv2", String.valueOf(payment.isProcessWithoutCvv2()));
        request.put("creditCardSecurityCode", Obfuscation.decryptFast(payment.getCvv2(), null));
        // Optional keys are added only when set, so they stay absent rather than mapped to null.
        if (payment.getInstallmentsNumber() != null) {
            request.put("installmentsNumber", String.valueOf(payment.getInstallmentsNumber()));
        }
        if (payment.getCreateToken() != null) {
            request.put("createToken", String.valueOf(payment.getCreateToken()));
        }
        return request;
    }
}
