/*
 * Subscribes to a channel named in a broadcast: the channel is looked up in the database and
 * handed to the app's NotificationManager, so the events bound come from the stored type.
 */
package com.zalmevik.consabor.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zalmevik.consabor.utils.tools.Constant;

import java.security.InvalidParameterException;

public class ReceiverChannel extends BroadcastReceiver {
  private static final String TAG = ReceiverChannel.class.getName();

  @Override
  public void onReceive(@NonNull Context context, @NonNull Intent intent) {
    Bundle bundle = intent.getExtras();
    // Missing extras or keys throw rather than return, so the broadcast must carry both Channel
    // and Type.
    if (bundle == null) {
      throw new NullPointerException("Intent getExtras() is NULL");
    }
    if (!bundle.containsKey("Channel")) throw new InvalidParameterException("No contains parameter \"Channel\"");
    // Type must be present, but its value is never read; the stored row decides the events.
    if (!bundle.containsKey("Type")) throw new InvalidParameterException("No contains parameter \"Type\"");

    String channel = bundle.getString("Channel");
    if (channel == null) throw new NullPointerException("\"Channel\" is NULL");

    Channel _channel = ChannelManager.getChannel(context, channel);
    Constant.APPLICATION.NM.toSubscribeEvent(_channel);

    Log.d(TAG, "onReceive() called with: channel = [" + channel + "]");
  }
}
