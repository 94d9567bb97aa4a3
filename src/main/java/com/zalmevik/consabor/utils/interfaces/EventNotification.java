/*
 * Callback for an event, receiving an id, the Event, a title, body text and an image that may be
 * null.
 */
package com.zalmevik.consabor.utils.interfaces;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.zalmevik.consabor.notification.Event;

public interface EventNotification{
     void onEvent(int id, Event event, String title, String texto, @Nullable Bitmap image);
}
