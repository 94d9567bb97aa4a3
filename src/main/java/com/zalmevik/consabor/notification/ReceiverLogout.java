/*
 * Opens LogoutActivity, with its spinner that cannot be cancelled, on any broadcast and ignores
 * the intent's contents.
 */
package com.zalmevik.consabor.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public class ReceiverLogout extends BroadcastReceiver {
  private static final String TAG = ReceiverLogout.class.getName();


  @Override
  public void onReceive(@NonNull Context context, Intent intent) {
    Intent logout = new Intent(context.getApplicationContext(), LogoutActivity.class);
    // Required to start an activity from a receiver's context, which is not an activity.
    logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(logout);
  }
}
