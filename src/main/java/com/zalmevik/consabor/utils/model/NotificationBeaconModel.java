/*
 * Holds a notification payload read from JSON by Gson under the SerializedName keys: a tipo
 * string, plato and categoria ids, a nested NotificationModel and a RestauranteModel. There are no
 * setters or constructor here, so Gson fills the fields, and toString writes the object back to
 * JSON.
 */
package com.zalmevik.consabor.utils.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;

public class NotificationBeaconModel implements Serializable{
    @SerializedName("tipo")
    private String tipo;

    @SerializedName("plato_id")
    private int plato;

    @SerializedName("categoria_id")
    private int categoria;

    @SerializedName("notificacion")
    private NotificationModel notificacion;

    @SerializedName("restaurante")
    private RestauranteModel restaurante;

    public String getTipo() {
        return tipo;
    }

    public int getPlato() {
        return plato;
    }

    public int getCategoria() {
        return categoria;
    }

    public NotificationModel getNotificacion() {
        return notificacion;
    }

    public RestauranteModel getRestaurante() {
        return restaurante;
    }

    @Override
    public String toString() {
        Gson _gson =  new Gson();
        // A freshly made Gson is never null, so the instanceof test always holds and the
        // GsonInstrumentation path is the one taken.
        return _gson instanceof Gson ? GsonInstrumentation.toJson(_gson, this) : _gson.toJson(this);
    }
}
