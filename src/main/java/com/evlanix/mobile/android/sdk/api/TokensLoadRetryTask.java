package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.PayULogger;
import com.evlanix.mobile.android.sdk.messaging.MessagingSession;
import com.evlanix.mobile.android.sdk.security.Obfuscation;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Loads the card tokens, retrying once a second while retries are left.
 */
public class TokensLoadRetryTask extends TimerTask {

    /**
     * Retries left. Each new task gets one fewer, so the default of 10 allows up to 11 attempts in
     * total.
     */
    private int retryCount;

    private static final Timer TIMER = new Timer(true);

    public TokensLoadRetryTask() {
        retryCount = 10;
    }

    public TokensLoadRetryTask(int retryCount) {
        this.retryCount = retryCount;
    }

    public static void scheduleTokensLoad() {
        // The first attempt runs immediately on a shared background Timer thread, not on the caller's thread.
        TIMER.schedule(new TokensLoadRetryTask(), 0);
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> params = MessagingSession.getInstance().getExtraParams();
            params.put("installationId", MessagingSession.getInstance().getAccountId());
            params.put("privateKey", Obfuscation.decrypt(MessagingSession.getInstance().getPublicKey(), false));
            List<CreditCard> tokens = SdkController.getApiClient().fetchCreditCards(params);
            MessagingSession.getInstance().setCreditCards(tokens);
        } catch (Exception e) {
            // Any exception leads here, including a failed decrypt or a null client before
            // SdkController.start().
            if (retryCount > 0) {
                // Try again in 1000ms if retries are pending
                TIMER.schedule(new TokensLoadRetryTask(retryCount - 1), 1000);
                // Logs the count before the decrement, so the first retry is reported as 10.
                PayULogger.debug("Tokens load retry number: " + retryCount);
            } else {
                PayULogger.debug("Stopping tokens load retry");
            }
        }
    }
}
