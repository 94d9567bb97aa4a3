/*
 * Routes incoming push messages. A payload carrying a "u" key gets the sender added under "from"
 * and is rebroadcast with action RECEIVER_NOTIFICATIONS to receivers in this app's package. Null
 * payloads, and payloads without "u", go to the Pushwoosh base service unchanged.
 */
package com.zalmevik.consabor.utils.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pushwoosh.GCMListenerService;

public class GCMListenerRouterService extends GCMListenerService {

    private static final String TAG = GCMListenerRouterService.class.getName();

    @Override
    public void onMessageReceived(String from, @Nullable Bundle data) {
        Logger.d(TAG, "onMessageReceived() called with: from = [" + from + "], data = [" + (data != null ? data.toString() : "<null>") + "]");
        if (data == null) {
            super.onMessageReceived(from, null);
        } else {
            if (data.containsKey("u")) {
                // The sender is added to the same bundle, so receivers read it from the intent
                // extras next to the payload keys.
                data.putString("from", from);
                Intent intent = new Intent(Constant.RECEIVER_NOTIFICATIONS);
                intent.putExtras(data);
                // Limiting the broadcast to this package keeps other apps' receivers from getting
                // the payload.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } else {
                Logger.e(TAG, "onMessageReceived: Notificacion recibida sin el parametro 'U', es decir sin datos extras para el cliente");
                super.onMessageReceived(from, data);
            }
        }
    }
}
