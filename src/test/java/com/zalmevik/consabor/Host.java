package com.zalmevik.consabor;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.BackendServer;
import stubs.FacebookServer;
import stubs.PaymentGatewayServer;
import stubs.PusherServer;

/**
 * The app's host side for tests and the start: runs the backend, Pusher and payment gateway
 * stand-ins once, points
 * the app's settings at them, and waits for the app's asynchronous work.
 */
public final class Host {

    private static BackendServer backend;
    private static PusherServer pusher;
    private static PaymentGatewayServer gateway;
    private static FacebookServer facebook;

    private Host() {
    }

    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
                pusher = PusherServer.start(0);
                gateway = PaymentGatewayServer.start(0);
                facebook = FacebookServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            backend.setEventSink(pusher);
            System.setProperty("consabor.api.url", backend.url());
            System.setProperty("consabor.pusher.host", "127.0.0.1");
            System.setProperty("consabor.pusher.port", String.valueOf(pusher.getPort()));
            System.setProperty("evlanix.endpoint.url", gateway.url());
            System.setProperty("consabor.facebook.domain", facebook.domain());
            System.setProperty("consabor.payu.api_key", "stand-in-key");
            System.setProperty("consabor.payu.api_login", "stand-in-login");
            System.setProperty("consabor.payu.merchant_id", "500238");
            System.setProperty("consabor.payu.account_id", "500538");
        }
        return backend;
    }

    public static PaymentGatewayServer gateway() {
        backend();
        return gateway;
    }

    public static FacebookServer facebook() {
        backend();
        return facebook;
    }

    public static PusherServer pusher() {
        backend();
        return pusher;
    }

    /**
     * The restaurant's side, which is not part of the app: a plain request to the backend
     * stand-in, e.g. restaurant(1000, "estado", "estado=confirmado").
     */
    public static void restaurant(int orderId, String action, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend().url() + "/stub/pedidos/" + orderId + "/" + action).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            if (c.getResponseCode() != 200) throw new AssertionError("restaurant side refused: " + c.getResponseCode());
            c.disconnect();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds; network answers arrive on other threads.
     */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Let a frame pass too, so lists lay out what their adapters hold.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The app and the SDK keep process-wide singletons (database, queues, order helper, payment
     * session, key material); a test starts a new application, so they are dropped for it to
     * create them again.
     */
    public static void resetSingletons() {
        clear("com.zalmevik.consabor.database.Database", "instance");
        clear("com.zalmevik.consabor.database.PedidoHelper", "Instance");
        clear("com.zalmevik.consabor.http.VolleyUtils", "mInstance");
        clear("com.zalmevik.consabor.cache.Cache", "instance");
        clear("com.zalmevik.consabor.notification.NotificationManager", "mInstance");
        clear("com.zalmevik.consabor.utils.tools.SessionManager", "mInstance");
        clear("com.evlanix.mobile.android.sdk.api.SdkController", "apiClient");
        clear("com.evlanix.mobile.android.sdk.messaging.MessagingSession", "instance");
        clear("com.evlanix.mobile.android.sdk.storage.PayUPreferences", "instance");
        clear("com.evlanix.mobile.android.sdk.security.FastObfuscator", "instance");
        clear("com.evlanix.mobile.android.sdk.security.ApplicationObfuscator", "instance");
        clear("com.evlanix.mobile.android.sdk.security.Obfuscation", "instance");
        // The Facebook SDK keeps its token, its profile and the first application it was started with.
        clear("com.facebook.AccessTokenManager", "instance");
        clear("com.facebook.ProfileManager", "instance");
        set("com.facebook.FacebookSdk", "sdkInitialized", false);
    }

    private static void clear(String className, String field) {
        set(className, field, null);
    }

    private static void set(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + field, e);
        }
    }
}
