package com.evlanix.mobile.android.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.evlanix.mobile.android.sdk.PayULogger;
import com.evlanix.mobile.android.sdk.messaging.MessagingSession;
import com.evlanix.mobile.android.sdk.security.Obfuscation;

import java.util.HashMap;

/**
 * Deletes a saved card on the server, off the main thread; the listener hears back on the main
 * thread.
 */
public final class CardTokenService {

    public interface TokenDeleteListener {
        void onDeleteStarted();

        void onDeleteSuccess(String key);

        void onDeleteError();
    }

    private CardTokenService() {
    }

    /**
     * key names the card on the device, encryptedToken is its stored (encrypted) token.
     */
    public static void deleteToken(final String key, final String encryptedToken, final TokenDeleteListener listener) {
        // Created here on the caller's thread but bound to the main looper, so posts land on the
        // main thread whichever thread calls deleteToken.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        listener.onDeleteStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean deleted;
                try {
                    MessagingSession session = MessagingSession.getInstance();
                    HashMap<String, String> params = session.getExtraParams();
                    params.put("installationId", session.getAccountId());
                    params.put("privateKey", Obfuscation.decrypt(session.getPublicKey(), false));
                    params.put("tokenId", Obfuscation.decrypt(encryptedToken, true));
                    SdkController.getApiClient().removeDeviceToken(params);
                    deleted = true;
                } catch (Exception e) {
                    PayULogger.error("Token delete failed: " + e.getMessage());
                    deleted = false;
                }
                // Copied to a final local because the inner Runnable can't capture deleted, which
                // is assigned on two paths.
                final boolean success = deleted;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onDeleteSuccess(key);
                        } else {
                            listener.onDeleteError();
                        }
                    }
                });
            }
        }).start();
    }
}
