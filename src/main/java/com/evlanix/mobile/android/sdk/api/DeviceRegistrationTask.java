/*
 * Registers the device with the backend on a timer thread and retries until an installation id and
 * a GCM token are both held. Each run loads the saved ids into the shared MessagingSession
 * singleton, refreshes the token from Google Play services, and then registers, authorizes or
 * sends nothing. It then writes the session ids back to preferences. If either id is still missing
 * and retries remain, it schedules a fresh task with one fewer retry, one second later. The
 * singleton carries state between these steps and from one run to the next.
 */
package com.evlanix.mobile.android.sdk.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.evlanix.mobile.android.sdk.PayULogger;
import com.evlanix.mobile.android.sdk.storage.PayUPreferences;
import com.evlanix.mobile.android.sdk.helper.DeviceInfoHelper;
import com.evlanix.mobile.android.sdk.messaging.MessagingSession;
import com.evlanix.mobile.android.sdk.security.Obfuscation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceRegistrationTask extends TimerTask {
    private Context context;
    private String appId;
    private String accountId;
    private String payerEmail;
    private int retryCount;

    public DeviceRegistrationTask(Context context, String appId, String accountId, String payerEmail) {
        this.context = context;
        this.appId = appId;
        this.accountId = accountId;
        this.payerEmail = payerEmail;
        // Starts at 10 retries, so one task can lead to at most 11 runs as the count goes from 10
        // down to 0.
        this.retryCount = 10;
    }

    DeviceRegistrationTask(Context context, String appId, String accountId, int retries, String payerEmail) {
        this.context = context;
        this.appId = appId;
        this.accountId = accountId;
        this.payerEmail = payerEmail;
        this.retryCount = retries;
    }

    @Override
    public void run() {
        boolean hasChange = false;
        MessagingSession messagingSession = MessagingSession.getInstance();
        messagingSession.setLanguage(accountId);
        messagingSession.setDeviceSessionId(appId);
        loadInstanceInfo();

        hasChange = fetchGcmToken(getDeviceKey());

        // Without a stored token, a request is sent only on the last run (count 0) and only when
        // the token has not changed. Earlier runs wait for a token to appear.
        boolean forceRetry = retryCount == 0 && !hasChange;
        if (forceRetry || messagingSession.getMerchantId() != null && !messagingSession.getMerchantId().isEmpty()) {
            HashMap<String, String> extraParams = DeviceInfoHelper.buildDeviceIdentifiers(context, messagingSession.getMerchantId(),
                    payerEmail);
            messagingSession.setExtraParams(extraParams);
            // accountId is put into the same map object after it has been passed to
            // setExtraParams.
            extraParams.put("accountId", accountId);
            // A changed token or a missing installation id leads to a full registration. Otherwise
            // authorization runs only when no key is stored, and when both are present nothing is
            // sent.
            if (hasChange || messagingSession.getAccountId() == null || messagingSession.getAccountId().isEmpty()) {
                registerSdk(extraParams);
            } else {
                if (messagingSession.getPublicKey() == null || messagingSession.getPublicKey().isEmpty()) {
                    authorizeSdk(messagingSession.getAccountId(), extraParams);
                }
            }
        }

        // Runs even when the calls failed, writing back whatever ids the session holds at this
        // point.
        persistRegistrationData();

        // For example, a registration that fails at count 10 leaves the account id empty, so the
        // task is scheduled again with count 9 after 1000 ms.
        if (retryCount > 0) {
            if (messagingSession.getAccountId() == null || messagingSession.getAccountId().isEmpty()
                    || messagingSession.getMerchantId() == null
                    || messagingSession.getMerchantId().isEmpty()) {
                runOnce(new DeviceRegistrationTask(context, appId, accountId, retryCount - 1, payerEmail), 1000);
                PayULogger.debug("Register retry number: " + retryCount);
                return;
            }
        }

        PayULogger.debug("Stopping register retry");
    }

    /**
     * Runs the task once after the delay on a Timer thread of its own, which is cancelled once the
     * task ends.
     */
    static void runOnce(final TimerTask task, long delay) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Cancelling in finally ends the timer thread even when the task throws.
                    timer.cancel();
                }
            }
        }, delay);
    }

    private void loadInstanceInfo() {
        MessagingSession messagingSession = MessagingSession.getInstance();
        // Stored public key goes into the session's account id, and stored register id into its
        // merchant id; persistRegistrationData writes these same pairs back.
        messagingSession.setAccountId(PayUPreferences.getInstance(context).getPublicKey());
        messagingSession.setMerchantId(PayUPreferences.getInstance(context).getRegisterId());
    }

    private void persistRegistrationData() {
        MessagingSession messagingSession = MessagingSession.getInstance();
        PayUPreferences.getInstance(context).setPublicKey(messagingSession.getAccountId());
        PayUPreferences.getInstance(context).setRegisterId(messagingSession.getMerchantId());
    }

    private boolean fetchGcmToken(String gcmSenderId) {
        boolean gcmTokenHasChanged = false;
        MessagingSession messagingSession = MessagingSession.getInstance();

        // Without Play services no token is fetched, and the result stays false.
        if (isPlayServicesAvailable(context)) {
            try {
                InstanceID instanceID = InstanceID.getInstance(context);
                final String registerId = instanceID.getToken(gcmSenderId, "GCM", null);

                // Counts as changed only when an earlier token existed and differs. For example,
                // null to "abc" gives false, while "abc" to "xyz" gives true.
                gcmTokenHasChanged = messagingSession.getMerchantId() != null && !messagingSession.getMerchantId().equals(registerId);
                messagingSession.setMerchantId(registerId);
            } catch (IOException e) {
                // A failed fetch is only logged; the old merchant id stays in place and is
                // reported as unchanged.
                PayULogger.error("GCM Register failed for Acme SDK: " + e.getMessage());
            }
        }

        return gcmTokenHasChanged;
    }

    /**
     * Registra el dispositivo en el servidor
     */
    private void registerSdk(HashMap<String, String> params) {
        Map<String, String> req = new HashMap<>();

        // payerEmail is put first, so a payerEmail entry in params would replace it.
        req.put("payerEmail", payerEmail);
        req.putAll(params);

        try {
            handleRegisterResponse(SdkController.getApiClient().fetchDeviceIdentifier(req));
        } catch (Exception e) {
            // Any failure, including a null response, is only logged. The retry check in run then
            // decides from the session ids whether to try again.
            PayULogger.error("Register SDK failed: " + e.getMessage());
        }
    }

    private void authorizeSdk(String installationId, HashMap<String, String> params) {
        HashMap<String, String> req = new HashMap<>();

        req.put("payerEmail", payerEmail);
        req.putAll(params);

        // Put after putAll, so the installationId argument wins over a same-named entry in params.
        req.put("installationId", installationId);

        try {
            handleRegisterResponse(SdkController.getApiClient().authorizeDevice(req));
        } catch (Exception e) {
            PayULogger.error("Authorization SDK failed: " + e.getMessage());
        }
    }

    private void handleRegisterResponse(DeviceIdentifierResponse resp) throws Exception {
        MessagingSession messagingSession = MessagingSession.getInstance();
        messagingSession.setCreditCards(resp.getCreditCardList());
        messagingSession.setAccountId(resp.getInstallationId());
        // The response's private key is stored encrypted as the session's public key, and a
        // non-empty value makes later runs skip authorization.
        messagingSession.setPublicKey(Obfuscation.encrypt(resp.getPrivateKey()));
        // Runs only after the session has been updated; it creates a TermsConditionsSaver and
        // downloads the terms and conditions.
        syncCreditCards();
    }

    private void syncCreditCards() throws IllegalArgumentException {
        TermsConditionsSaver termsConditionsSaver = new TermsConditionsSaver(context);
        termsConditionsSaver.downloadTermsConditions();
    }

    private String getDeviceKey() {
        return SenderIdProvider.getSenderId();
    }

    private boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

}
