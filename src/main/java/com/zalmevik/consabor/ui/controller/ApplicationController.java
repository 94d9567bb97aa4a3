/*
 * Sets up the app process and posts status notifications. onCreate stores the instance in
 * Constant.APPLICATION, starts LocationService, then creates the shared singletons and finally
 * starts NM. Those singletons include the Volley queue that onNotify later reaches through the
 * no-argument VolleyUtils.getInstance(). The first onNotify builds a notification for a
 * caller-chosen id. When an image url is given, it posts only after Volley replies: with the
 * downloaded bitmap as large icon on success, and without it on failure. The second onNotify posts
 * a fixed-id notification with the app's own icons and the system sound and vibration.
 */
package com.zalmevik.consabor.ui.controller;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.FacebookSdk;
import com.newrelic.agent.android.NewRelic;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.cache.Cache;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.notification.NotificationManager;
import com.zalmevik.consabor.payu.Payu;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.utils.service.LocationService;
import com.zalmevik.consabor.utils.tools.Constant;

public class ApplicationController extends MultiDexApplication {

    /**
     * Created and started at the end of onCreate, so it is still null in anything that runs before
     * that point.
     */
    public NotificationManager NM;

    private String TAG = ApplicationController.class.getName();

    public void onCreate() {
        super.onCreate();
        // Assigned first so it is already set before any of the following initialisers run.
        Constant.APPLICATION = this;

        /* Inicios individuales */
        startService(new Intent(this, LocationService.class));

        // Passing the context here sets up the queue; onNotify later calls getInstance() without a
        // context, which only happens after this call.
        VolleyUtils.getInstance(this);
        Cache.getInstance(this);
        // A set domain points the Facebook SDK's graph.<domain> and m.<domain> at another server.
        if (System.getProperty("consabor.facebook.domain") != null)
            FacebookSdk.setFacebookDomain(System.getProperty("consabor.facebook.domain"));
        // Runs after the optional domain override above, so the SDK initialises against whichever
        // domain was chosen.
        FacebookSdk.sdkInitialize(this);
        NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN").start(this);
        PedidoHelper.getInstance(this);
        Payu.getInstance(this);
        NM = com.zalmevik.consabor.notification.NotificationManager.getInstance(this);
        NM.onStart();
    }

    /**
     * Posting again with the same id replaces the notification already shown under that id. A
     * caller's intent is changed in place by the extra added below; a null intent opens
     * MainActivity.
     */
    public void onNotify(int id, @DrawableRes int icon, @Nullable String url, @Nullable String title, @Nullable String text, @Nullable Intent intent) {
        final android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this);

        if (intent == null) intent = new Intent(this, MainActivity.class);

        // The opened activity can read which notification launched it from the "notification" int
        // extra.
        intent.putExtra("notification", id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setCategory(Notification.CATEGORY_STATUS);
        // Extras do not make PendingIntents distinct, so the notification id is the request code:
        // each notification keeps its own extras.
        final PendingIntent index = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(index);
        builder.setLights(0xD60000, 500, 500);
        builder.setSmallIcon(icon);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.buzz3));
        builder.setContentTitle(title);
        builder.setContentText(text);
        // Shows the id itself as the content info text, for example "7" for id 7.
        builder.setContentInfo(String.valueOf(id));

        // With a url nothing is posted until the image request finishes. Both callbacks post the
        // same builder, so the notification appears either way and only the large icon depends on
        // the download succeeding.
        if (url != null) {
            final Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    builder.setLargeIcon(response);

                    final Notification notification = builder.build();
                    notification.ledARGB = 0xD60000;

                    final android.app.NotificationManager mNotifyMgr = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(id, notification);
                }
            };

            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    final Notification notification = builder.build();
                    notification.ledARGB = 0xD60000;

                    final android.app.NotificationManager mNotifyMgr = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(id, notification);
                }
            };

            final VolleyUtils mRequestQueue = VolleyUtils.getInstance();
            // A max width and height of 0 make Volley decode the image at full size, so
            // CENTER_INSIDE has no limit to apply.
            ImageRequest request = new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null, error);
            mRequestQueue.getRequestQueue().add(request);
        } else {
            final Notification notification = builder.build();
            notification.ledARGB = 0xD60000;

            final android.app.NotificationManager mNotifyMgr = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotifyMgr.notify(id, notification);
        }
    }

    /**
     * Every call uses the same fixed id, so each new message replaces the previous one instead of
     * stacking.
     */
    public void onNotify(@NonNull String title, @Nullable String text) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        final Intent intent = new Intent(this, MainActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setCategory(Notification.CATEGORY_STATUS);

        // Request code 0 and no extras, so a call to the other onNotify with id 0 for MainActivity
        // resolves to this same PendingIntent.
        final PendingIntent index = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(index);
        builder.setLights(0xD60000, 500, 500);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.mesero));
        builder.setContentTitle(title);
        // A null text leaves the content text unset, so only the title shows.
        if (text != null) builder.setContentText(text);

        final Notification notification = builder.build();
        notification.ledARGB = 0xD60000;
        // Sound and vibration come from the system defaults here, unlike the explicit raw sound
        // set by the other onNotify.
        notification.defaults |= NotificationCompat.DEFAULT_VIBRATE;
        notification.defaults |= NotificationCompat.DEFAULT_SOUND;

        final android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(0x12345678, notification);
    }
}
