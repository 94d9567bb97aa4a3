/*
 * Turns a push message into either an order event or a plain notification. The u extra carries
 * JSON with channel, event and data, and these are forwarded to NotificationManager.onEventPush.
 * If u is not valid JSON, only the title and header extras are shown.
 */
package com.zalmevik.consabor.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.utils.tools.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverPush extends BroadcastReceiver {
    private static final String TAG = ReceiverPush.class.getName();


    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Bundle bundle = intent.getExtras();
        String data = bundle.getString("u");
        // Without a u extra, the message is dropped.
        if (data != null) {
            JSONObject json = null;
            try {
                json = JSONObjectInstrumentation.init(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If u cannot be parsed, the notification uses title, which defaults to the app name,
            // and header, which defaults to an empty string.
            if (json == null) {
                Constant.APPLICATION.onNotify(bundle.getString("title", context.getString(R.string.app_name)), bundle.getString("header", ""));
            } else {
                // A missing channel, event or data key is printed and the message dropped.
                try {
                    String channel = json.getString("channel");
                    String event = json.getString("event");
                    String _data = json.getString("data");
                    Constant.APPLICATION.NM.onEventPush(channel, event, _data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
