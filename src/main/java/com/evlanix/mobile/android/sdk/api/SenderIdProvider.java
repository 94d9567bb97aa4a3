/*
 * Supplies the sender id by asking the SDK API client for it, and falls back to the built-in
 * constant when that call throws. Errors are logged, not thrown to the caller.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.PayULogger;

public class SenderIdProvider {

    private static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private SenderIdProvider() {
        // No op
    }

    public static String getSenderId() {
        return new SenderIdProvider().fetchSenderId();
    }

    private String fetchSenderId() {
        String senderId = GOOGLE_SENDER_ID;

        try {
            SdkApiClient apiClient = SdkController.getApiClient();
            // Any exception here, including a null client or response, leaves senderId at the
            // constant.
            senderId = apiClient.fetchSenderId().getSenderId();
        } catch (Exception ex) {
            PayULogger.error("Error obtaining the sender id: " + ex.getMessage());
        }

        return senderId;
    }

}
