/*
 * Gives process-wide access to two private preference files: a user file written by putX and read
 * by getString(name, default), getInt(name) and getLong(name), and an auth file written by setX,
 * onLogIn and onLogInHotel and read by getString(name), getBoolean, getFloat and the no-argument
 * getters. getInstance must be called first; it builds the single instance and fills the static
 * context field. onLogOut clears both files, while onLogOutHotel removes only the hotel keys.
 */
package com.zalmevik.consabor.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Map;

public class SessionManager {

    private static final String TAG = SessionManager.class.getName();

    public static Context mContext;

    private static SessionManager mInstance;

    private SharedPreferences mSessionUser;
    private SharedPreferences mSessionAuth;

    private SessionManager(Context context) {
        mContext = context;

        mSessionUser = mContext.getSharedPreferences("com.zalmevik.consabor.sesion.user", Context.MODE_PRIVATE);
        mSessionAuth = mContext.getSharedPreferences("com.zalmevik.consabor.sesion.auth", Context.MODE_PRIVATE);

    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument. Synchronization keeps two threads from creating two instances.
     */
    public static synchronized SessionManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new SessionManager(context);
        }

        return mInstance;
    }

    void clearPedido() {
        mSessionUser.edit().clear().apply();
    }

    public void putBoolean(String name, boolean value) {
        mSessionUser.edit().putBoolean(name, value).apply();
    }

    public void putString(String name, String value) {
        mSessionUser.edit().putString(name, value).apply();
    }

    public void putInt(String name, int value) {
        mSessionUser.edit().putInt(name, value).apply();
    }

    public void putFloat(String name, float value) {
        mSessionUser.edit().putFloat(name, value).apply();
    }

    public void putLong(String name, long value) {
        mSessionUser.edit().putLong(name, value).apply();
    }


    @Nullable
    public String getString(String name, @Nullable String defaultValue) {
        return mSessionUser.getString(name, defaultValue);
    }


    /**
     * Reads the user file and returns -1 when the key is absent.
     */
    public int getInt(String name) {
        return mSessionUser.getInt(name, -1);
    }


    public long getLong(String name) {
        return mSessionUser.getLong(name, -1);
    }


    @Nullable
    public String getToken() {
        // Returns an empty string when no token is stored.
        return mSessionAuth.getString("token", "");
    }

    public void onLogOut() {
        mSessionUser.edit().clear().apply();
        mSessionAuth.edit().clear().apply();
        // Done after the two clears so the "started" flag survives logout as the only key left in
        // the auth file.
        mSessionAuth.edit().putString("started", "OK").apply();
    }


    /**
     * Removes only the six hotel keys in one edit, leaving the device token and user profile in
     * place.
     */
    public void onLogOutHotel() {
        SharedPreferences.Editor s = mSessionAuth.edit();

        s.remove("hotel_codigo");
        s.remove("hotel_fecha_expiracion");
        s.remove("hotel_restaurante_id");
        s.remove("hotel_cedula");
        s.remove("hotel_nombre");
        s.remove("hotel_numero_habitacion");

        s.apply();

    }


    public void onLogIn(Object params) {

        // Unchecked cast; a value that is not a Map fails here with ClassCastException before
        // anything is written.
        Map<String, Object> p = (Map<String, Object>) params;

        onLogIn(p);
    }


    public void onLogInHotel(@NonNull Map<String, Object> params) {

        SharedPreferences.Editor u = mSessionAuth.edit();

        if (params.containsKey("hotel_codigo")) u.putString("hotel_codigo", String.valueOf(params.get("hotel_codigo")));

        // The ID number is parsed through Double, truncated to int and grouped by thousands with
        // dots, so 1234567.0 becomes "1.234.567". Non-numeric text throws NumberFormatException,
        // and since apply is never reached nothing from this call is saved.
        if (params.containsKey("cedula")) {

            String s1 = String.valueOf(params.get("cedula"));
            Double s_double = Double.parseDouble(s1);
            int s_int = s_double.intValue();

            DecimalFormat format = new DecimalFormat();
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();

            symbols.setGroupingSeparator('.');
            format.setGroupingSize(3);
            format.setGroupingUsed(true);
            format.setDecimalFormatSymbols(symbols);

            String formatted = format.format(s_int);

            u.putString("hotel_cedula", formatted);
        }

        // The value must be a Double or the cast throws; its fraction is dropped when stored as a
        // long.
        if (params.containsKey("fecha_expiracion")) u.putLong("hotel_fecha_expiracion", ((Double) params.get("fecha_expiracion")).longValue());

        if (params.containsKey("nombre")) u.putString("hotel_nombre", String.valueOf(params.get("nombre")));

        if (params.containsKey("numero_habitacion")) u.putString("hotel_numero_habitacion", String.valueOf(params.get("numero_habitacion")));

        if (params.containsKey("restaurante_id")) u.putString("hotel_restaurante_id", String.valueOf(params.get("restaurante_id")));

        u.apply();

    }

    private void onLogIn(@NonNull Map<String, Object> params) {

        SharedPreferences.Editor s = mSessionAuth.edit();

        Map<String, Object> device = null;
        // Both sections are optional; a missing one leaves its previously stored keys untouched.
        if (params.containsKey("device")) device = (Map<String, Object>) params.get("device");

        Map<String, Object> usuario = null;
        if (params.containsKey("usuario")) usuario = (Map<String, Object>) params.get("usuario");

        if (device != null) {
            // Inside device, expiration_date must be present as a Double, since unboxing a missing
            // value throws; the string fields become the text "null" when absent.
            s.putString("token", String.valueOf(device.get("token")));

            s.putLong("token_expire", ((Double) device.get("expiration_date")).longValue());

            s.putString("token_refresh", String.valueOf(device.get("refresh_token")));
            s.putString("device_description", String.valueOf(device.get("nombre")));

            s.putString("provider", String.valueOf(device.get("provider")).toUpperCase());
        }

        if (usuario != null) {

            String nombre = String.valueOf(usuario.get("nombre"));
            String telefono = String.valueOf(usuario.get("telefono"));
            String sexo = String.valueOf(usuario.get("sexo"));
            String url_imagen = String.valueOf(usuario.get("url_imagen"));
            String correo = String.valueOf(usuario.get("correo"));

            // String.valueOf turns a missing field into "null", so this check skips both missing
            // and empty fields and keeps any earlier stored value.
            if (nombre.length() > 0 && !nombre.equals("null")) s.putString("name", nombre);

            if (telefono.length() > 0 && !telefono.equals("null")) s.putString("phone", telefono);

            if (sexo.length() > 0 && !sexo.equals("null")) s.putString("gender", sexo);

            if (url_imagen.length() > 0 && !url_imagen.equals("null")) s.putString("picture", url_imagen);

            if (correo.length() > 0 && !correo.equals("null")) s.putString("email", correo);

        }

        s.apply();

    }


    public void setBoolean(String name, boolean value) {
        mSessionAuth.edit().putBoolean(name, value).apply();
    }


    public void setString(String name, String value) {
        mSessionAuth.edit().putString(name, value).apply();
    }


    public void setInt(String name, int value) {
        mSessionAuth.edit().putInt(name, value).apply();
    }


    public void setFloat(String name, float value) {
        mSessionAuth.edit().putFloat(name, value).apply();
    }


    public void setLong(String name, long value) {
        mSessionAuth.edit().putLong(name, value).apply();
    }


    public boolean getBoolean(String s) {
        return mSessionAuth.getBoolean(s, false);
    }

    @NonNull
    public String getString(String s) {

        String result = mSessionAuth.getString(s, "");

        // The literal text "null" is returned as empty, the same as a missing key.
        if (result.equals("null")) {
            result = "";
        }

        return result;
    }


    /**
     * The room number is stored as text and parsed through Double, so "305.0" gives 305; with no
     * room stored the empty string makes Double.valueOf throw NumberFormatException.
     */
    public int getInt() {
        String s1 = getString("hotel_numero_habitacion");
        Double s_double = Double.valueOf(s1);
        return s_double.intValue();
    }


    public float getFloat(String name) {
        return mSessionAuth.getFloat(name, -1f);
    }


    /**
     * Hotel stay expiration from the auth file, or -1 when none is stored.
     */
    public long getLong() {
        return mSessionAuth.getLong("hotel_fecha_expiracion", -1);
    }

}
