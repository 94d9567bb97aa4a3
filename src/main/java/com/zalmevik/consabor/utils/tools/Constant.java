/*
 * Holds the string keys, broadcast action names and channel formats shared across the app. It also
 * holds static mutable state that any class can read or write: the application controller, the
 * last location, a connectivity flag, beacon bookkeeping and a cached Places client.
 * getGoogleApiClient caches one client bound to the activity that asked for it. The location and
 * connectivity accessors read and write private static fields, and upperCaseAllFirst title-cases
 * text with a regex. Nothing here synchronizes access, so each static field holds whatever value
 * was written last.
 */
package com.zalmevik.consabor.utils.tools;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.controller.ApplicationController;
import com.zalmevik.consabor.utils.model.BeaconModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constant {

    public static final String KEY_ = "";

    public static final String KEY_DEVICE = "device_description";

    public static final String KEY_GENDER = "gender";

    public static final String KEY_APID = "apid";

    public static final String KEY_CHANNEL = "channel";

    public static final String KEY_TOKEN_EXPIRE = "token_expire";

    public static final String KEY_HOTEL_CODIGO = "hotel_codigo";

    public static final String KEY_HOTEL_HOTEL_ID = "hotel_restaurante_id";

    public static final String KEY_HOTEL_CEDULA = "hotel_cedula";

    public static final String KEY_HOTEL_NUMERO_HABITACION = "hotel_numero_habitacion";

    public static final String KEY_HOTEL_NOMBRE = "hotel_nombre";

    public static final String KEY_HOTEL_FECHA_EXPIRACION = "hotel_fecha_expiracion";

    public static final String VALUE_ = "";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_FACEBOOK_ID = "uid";

    public static final String KEY_NAME = "name";

    public static final String KEY_PHONE = "phone";

    public static final String KEY_TOKEN = "token";

    public static final String KEY_TOKEN_REFRESH = "token_refresh";

    public static final String KEY_E_MAIL = "email";

    public static final String KEY_IMAGE_PROFILE = "picture";

    public static final String PEDIDO_TO_SERVER = "pedido_to_server";

    public static final String KEY_PROVIDER = "provider";

    public static final String SESSION_CHANNEL = "com.zalmevik.sesion.channel";

    static final String SESSION_USER = "com.zalmevik.consabor.sesion.user";

    public static final String SESSION_FIRST = "started";

    public static final int PEDIDO_NOTIFY_ID = 538316818;

    static final String SESSION_QUERY = "com.zalmevik.consabor.sesion.queries";

    public static final String RECEIVER_NEW_CHANNEL = "com.zalmevik.consabor.NewChannel";

    public static final String RECEIVER_NOTIFICATIONS = "com.zalmevik.consabor.Notifications";

    public static final String RECEIVER_EVENT = "com.zalmevik.consabor.Event";

    public static final String SESSION_PEDIDOS = "com.zalmevik.consabor.pedidos";

    public static final String SESSION_AUTH = "com.zalmevik.consabor.sesion.auth";

    /**
     * Meant for String.format with an integer id; for example, String.format(CHANNEL_PEDIDO, 42)
     * yields "pedido_42". CHANNEL_DOMICILIO and CHANNEL_HOTEL follow the same pattern.
     */
    public static final String CHANNEL_PEDIDO = "pedido_%d";

    public static final String CHANNEL_DOMICILIO = "domicilio_%d";

    public static final String CHANNEL_HOTEL = "hotel_%d";

    public static final String VALUE_CHANNEL = "[]";

    public static final String VALUE_NORMAL = "NORMAL";

    public static final String VALUE_FACEBOOK = "FACEBOOK";

    public static final int MIN_PLATO_PEDIDO = 1;

    public static final int MAX_PLATO_PEDIDO = 9;

    /**
     * Stays null until some other code assigns it, so readers must not assume it is set.
     */
    public static ApplicationController APPLICATION;

    /**
     * Public and mutable; it starts true and is changed only by outside code.
     */
    public static boolean IS_FIRST_LOCATION = true;

    public static boolean BEACONS_SERVICE_RUNNING = false;

    /**
     * Starts as an empty list; any reassignment must be non-null to keep the annotation true.
     */
    @NonNull
    public static List<BeaconModel> BEACON_LIST = new ArrayList<>();
    /**
     * Both references are weak, so a destroyed activity or an unused client can be collected, and
     * the next getGoogleApiClient call then builds a fresh client.
     */
    private static WeakReference<ActivityController> sClientOwner;
    private static WeakReference<GoogleApiClient> sClientRef;
    /**
     * Null until setLastLocation is first called; getLocation returns that null as is.
     */
    private static Location LOCATION;

    /**
     * Defaults to false until setConnected is called.
     */
    private static boolean CONNECTED;

    /**
     * Lazily builds one client per activity and reuses it for later calls from that activity. Only
     * the listener of the first call from each activity is used, and enableAutoManage ties the
     * client to that activity. The activity and client are held here only through weak references.
     */
    public static GoogleApiClient getGoogleApiClient(@NonNull ActivityController activityController,
                                                     GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // A cleared weak reference reads as null here, which takes the same path as "never built".
        GoogleApiClient client = sClientRef != null ? sClientRef.get() : null;
        // Reuse needs three things: a live client, a recorded owner, and an owner that is the same
        // instance as the caller. When callers alternate between two activities, the client is
        // rebuilt on every switch.
        if (client == null || sClientOwner == null || sClientOwner.get() != activityController) {
            client = new GoogleApiClient.Builder(activityController)
                    .enableAutoManage(activityController, 0, onConnectionFailedListener)
                    .addApi(Places.GEO_DATA_API)
                    .build();
            // Both references are replaced together, so the cached owner always matches the cached
            // client.
            sClientOwner = new WeakReference<>(activityController);
            sClientRef = new WeakReference<>(client);
        }
        return client;
    }

    /**
     * Integer division runs before the multiplication, which truncates the result. For example,
     * width 1080 with aspect 16:9 gives 1080/16 = 67, then 67*9 = 603 rather than 607.5. A
     * w_aspect of 0 throws ArithmeticException.
     */
    public static int getHeight(int windowsWidth, int w_aspect, int h_aspect) {
        return (windowsWidth / w_aspect) * h_aspect;
    }

    public static Location getLocation() {
        return LOCATION;
    }

    public static void setLastLocation(Location location) {
        Log.d("Constant", "setLastLocation() called with: location = [" + location + "]");
        LOCATION = location;
    }

    public static boolean isConnected() {
        return CONNECTED;
    }

    public static void setConnected(boolean connected) {
        CONNECTED = connected;
    }

    /**
     * Capitalizes the first letter of every word and lower-cases the rest.
     */
    public static
    @Nullable
    String upperCaseAllFirst(@Nullable String value) {
        String TAG = Constant.class.getName();
        Logger.i(TAG, "upperCaseAllFirst() called with: value = [" + value + "]");
        String resut;
        if (value == null) {
            resut = null;
        } else {
            StringBuffer stringbf = new StringBuffer();
            // With CASE_INSENSITIVE alone, [a-z] matches only ASCII letters. A word is therefore
            // any run of ASCII letters, and other characters split words and stay unchanged.
            Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(value);
            while (m.find()) {
                // For example, "hOLA mundo-sabor" becomes "Hola Mundo-Sabor". In "ñandú" only
                // "and" matches, giving "ñAndú".
                m.appendReplacement(stringbf, m.group(1).toUpperCase() + m.group(2).toLowerCase());
            }
            // appendTail copies any text after the last match, such as trailing digits or
            // punctuation.
            resut = m.appendTail(stringbf).toString();
            Logger.v(TAG, "upperCaseAllFirst() returned: " + resut);
        }
        return resut;
    }
}
