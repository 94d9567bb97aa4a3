/*
 * Connects to Pusher once per app and turns order events into system notifications and an app-wide
 * broadcast. onStart subscribes to every channel stored in the database. Events then arrive either
 * from the socket (onEvent) or from push messages through ReceiverPush (onEventPush), and both
 * routes meet in onValidEvent. That method checks that the channel is stored and lists the event,
 * builds the notification, and ends the subscription on final states. Each payload's uuid is first
 * recorded in DataUuid, and a payload whose insert returns false is dropped.
 */
package com.zalmevik.consabor.notification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.data.DataUuid;
import com.zalmevik.consabor.database.model.ModelUuid;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.ui.activity.domicilio.DomicilioProgressActivity;
import com.zalmevik.consabor.ui.activity.hotel.HotelProgressActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidoProgressActivity;
import com.zalmevik.consabor.ui.controller.ApplicationController;
import com.zalmevik.consabor.utils.tools.Logger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ALL", "Convert2Lambda"})
public class NotificationManager implements ChannelEventListener, ConnectionEventListener {
  private final static String TAG = NotificationManager.class.getName();
  private static NotificationManager mInstance;
  private Pusher mPusher;
  private ApplicationController mApplication;

  private NotificationManager(ApplicationController application) {
    mApplication = application;

    PusherOptions options = new PusherOptions();
    // The setting consabor.pusher.host (with consabor.pusher.port) points it at another server,
    // such as the stand-in, over a plain socket.
    if (System.getProperty("consabor.pusher.host") != null)
      options.setHost(System.getProperty("consabor.pusher.host")).setWsPort(Integer.getInteger("consabor.pusher.port", 80)).setEncrypted(false);
    mPusher = new Pusher("YOUR_PUSHER_KEY", options);
    // ConnectionState.ALL sends every state change to onConnectionStateChange, which only logs it.
    mPusher.connect(this, ConnectionState.ALL);
  }

  // Only the first call's application is kept.
  public static synchronized NotificationManager getInstance(ApplicationController application) {
    if (mInstance == null) mInstance = new NotificationManager(application);
    return mInstance;
  }

  @Override
  public void onSubscriptionSucceeded(String channel) {
    Logger.i(TAG, "onSubscriptionSucceeded() called with: channel = [" + channel + "]");
  }

  @Override
  public void onEvent(String channel, @NonNull String event, String data) {
    onValidEvent(channel, event, data, false);
  }

  @Override
  public void onConnectionStateChange(@NonNull ConnectionStateChange change) {
    Logger.i(TAG, "onConnectionStateChange() called with: change = [" + change.getCurrentState() + "]");
  }

  @Override
  public void onError(String message, String code, Exception e) {
    Logger.e(TAG, code + ", " + message, e);
  }

  // Subscribes only the channels already stored; a channel stored later can be subscribed through
  // ReceiverChannel.
  public void onStart() {
    List<Channel> channels = ChannelManager.getAllChannelSubscribed(mApplication);
    for (Channel channel : channels) {
      toSubscribeEvent(channel);
    }
  }

  void toSubscribeEvent(@NonNull Channel channel) {
    String _channel = channel.getChannel();
    String[] _events = channel.getArrayEvents();
    toSubscribeEvent(_channel, _events);
  }

  @SuppressWarnings("SameParameterValue")
  private void toSubscribeEvent(String channel, @NonNull String... events) {
    Log.d(TAG, "toSubscribeEvent() called with: channel = [" + channel + "], events = [" + Arrays.toString(events) + "]");
    try {
      // Binds this listener to each event name; a subscription the client rejects with
      // IllegalArgumentException is printed and skipped.
      mPusher.subscribe(channel, this, events);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  // Entry point for push deliveries; push=true is recorded with the uuid.
  void onEventPush(String channel, @NonNull String event, String data) {
    onValidEvent(channel, event, data, true);
  }

  private void onValidEvent(String channel, @NonNull String event, String data, boolean push) throws NullPointerException, IllegalArgumentException {
    Logger.w(TAG, "onValidEvent() called with: \nchannel = [" + channel + "], \nevent = [" + event + "], \ndata = [" + data + "], \npush = [" + push + "]");
    // An unknown channel, or an event the channel does not list, is ignored after the log line
    // above.
    Channel _channel = ChannelManager.getChannel(mApplication, channel);

    if (_channel != null) {
      if (_channel.isContainsEvent(event)) {
        try {
          onEvent(event, data, push);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // fromEvent never returns null, so this check always passes; the unsubscribe below runs
        // even if parsing the payload failed.
        Event events = Event.fromEvent(event);
        if (events != null) {
          // Final states end the subscription to the channel
          switch (events) {
            case PEDIDO_RECHAZADO:
            case PEDIDO_CERRADO:
            case DOMICILIO_RECHAZADO:
            case DOMICILIO_DESPACHADO:
            case HOTEL_RECHAZADO:
            case HOTEL_CERRADO:
              unsubscribe(channel);
              break;
          }
        }
      }
    }
  }

  private void unsubscribe(String channel) {
    mPusher.unsubscribe(channel);
  }

  private void onEvent(@NonNull String event, String data, boolean push) throws JSONException {
    // Payloads carry uuid at the top level or inside a data object; if the top-level uuid is
    // missing or null, the nested object is used.
    JSONObject json = JSONObjectInstrumentation.init(data);
    if (json.isNull("uuid"))
      json = json.getJSONObject("data");

    String uuid = json.getString("uuid");
    // The stored flags are (1, 0) for push and (0, 1) for socket deliveries; nothing is shown
    // unless insert returns true.
    if (DataUuid.insert(mApplication, new ModelUuid(uuid, push ? 1 : 0, push ? 0 : 1))) {
      Event events = Event.fromEvent(event);
      int id = json.getInt("id");
      String titulo = events.getEvent();
      String mensaje = json.optString("mensaje");
      String logo = json.optString("url_logo");

      // getEvent is never null here, so the title always comes from the raw event string:
      // pedido-confirmado becomes P + edido confirmado, that is, Pedido confirmado.
      if (titulo != null)
        titulo = String.valueOf(event.charAt(0)).toUpperCase() + event.replace("-", " ").substring(1);


      mensaje = mensaje.trim();
      titulo = (titulo == null) ? mensaje : titulo.trim();
      // optString returns an empty string when mensaje is absent, so trim is safe; a message equal
      // to the title, ignoring case, is dropped so it is not shown twice.
      mensaje = (mensaje.toLowerCase().equals(titulo.toLowerCase())) ? null : mensaje;
      // The system notification is posted now; the broadcast waits for the logo request.
      event(id, events, logo, titulo, mensaje);

      final Intent intent = new Intent("com.zalmevik.consabor.Event");
      intent.putExtra("id", id);
      intent.putExtra("event", events);
      intent.putExtra("titulo", titulo);
      intent.putExtra("mensaje", mensaje);
      // Only LLAMADO_ATENDIDO carries a respuesta extra.
      if (Event.LLAMADO_ATENDIDO.equals(events)) {
        String respuesta = json.optString("respuesta");
        intent.putExtra("respuesta", respuesta);
      }

      // The broadcast is sent from whichever image callback Volley delivers: with the bitmap on
      // success, without it on error.
      Response.ErrorListener listenerError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          mApplication.sendBroadcast(intent);
        }
      };
      Response.Listener<Bitmap> listenerBitmap = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap bitmap) {
          intent.putExtra("bitmap", bitmap);
          mApplication.sendBroadcast(intent);
        }
      };
      // The logo is decoded no larger than the platform's notification large icon size.
      int maxWidth = mApplication.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
      int maxHeight = mApplication.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
      ImageRequest request = new ImageRequest(logo, listenerBitmap, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, listenerError);
      // Added straight to the queue, so the method-based retry policy and URL check of
      // VolleyUtils.addToRequestQueue do not apply; VolleyUtils must already be initialized or
      // getInstance throws.
      VolleyUtils.getInstance().getRequestQueue().add(request);
    }
  }

  private void event(int id, @NonNull Event event, String logo, String titulo, String mensaje) {
    Intent intent = null;
    // Runs for every event, including those that end in the default branch without a notification.
    PedidoHelper.getInstance(false).toEventNotification(id, event);
    int icon;

    switch (event) {
      case PEDIDO_CONFIRMADO:
      case PEDIDO_ACTUALIZADO:
      case PEDIDO_CERRADO:
      case PEDIDO_RECHAZADO:
      case PEDIDO_CANCELADO:
        intent = new Intent(mApplication, PedidoProgressActivity.class);
        intent.putExtra("pedido_id_remoto", id);
        icon = R.drawable.s_p_empty;
        break;
      case DOMICILIO_CONFIRMADO:
      case DOMICILIO_ACTUALIZADO:
      case DOMICILIO_DESPACHADO:
      case DOMICILIO_RECHAZADO:
      case DOMICILIO_CANCELADO:
        intent = new Intent(mApplication, DomicilioProgressActivity.class);
        intent.putExtra("domicilio_id_remoto", id);
        icon = R.drawable.domicilio;
        break;
      case HOTEL_CONFIRMADO:
      case HOTEL_ACTUALIZADO:
      case HOTEL_CERRADO:
      case HOTEL_RECHAZADO:
      case HOTEL_CANCELADO:
        intent = new Intent(mApplication, HotelProgressActivity.class);
        intent.putExtra("hotel_id_remoto", id);
        icon = R.drawable.s_p_empty;
        break;
      // Reserva events get an icon but no activity, so onNotify receives a null intent.
      case RESERVA_CONFIRMADA:
      case RESERVA_RECHAZADA:
        icon = R.drawable.s_r_empty;
        break;
      // UNKNOWN, LLAMADO_ATENDIDO and the other constants not listed post no notification, though
      // onEvent still broadcasts them.
      default:
        Logger.d(TAG, "onEvent: switch default");
        return;
    }

    mApplication.onNotify(id, icon, logo, titulo, mensaje, intent);
  }

}
