/*
 * Holds a reserva record read from JSON by Gson: its id, an estado code, two long timestamps, a
 * cupo count, the vencida flag, contact text and the linked restaurant. Only estado and vencida
 * can be changed after parsing, and toString writes the object back to JSON.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;

public class ReservaModel implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("estado")
    private int estado;

    /**
     * Read as a plain long, like fecha_creacion; a key missing from the JSON leaves 0.
     */
    @SerializedName("fecha")
    private long fecha;

    @SerializedName("fecha_creacion")
    private long fecha_creacion;

    @SerializedName("cupo")
    private int cupo;

    @SerializedName("vencida")
    private boolean vencida;

    @SerializedName("observacion")
    private String observacion;

    @SerializedName("respuesta")
    private String respuesta;

    @SerializedName("nombre_contacto")
    private String contacto;

    @SerializedName("telefono")
    private String telefono;

    /**
     * The key is upper case, and Gson matches keys exactly, so a lower-case key leaves this null.
     */
    @SerializedName("RESTAURANTE")
    private RestauranteModel restaurante;

    public int getId() {
        return id;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public long getFecha() {
        return fecha;
    }

    public long getFechaCreacion() {
        return fecha_creacion;
    }

    public int getCupo() {
        return cupo;
    }

    public boolean isVencida() {
        return vencida;
    }

    public void setVencida(boolean vencida) {
        this.vencida = vencida;
    }

    /**
     * The text getters return an empty string for null so callers can display them directly;
     * unlike PedidoModel they do not store the substitute in the field.
     */
    @NonNull
    public String getObservacion() {
        return observacion != null ? observacion : "";
    }

    @NonNull
    public String getRespuesta() {
        return respuesta != null ? respuesta : "";
    }

    @NonNull
    public String getContacto() {
        return contacto != null ? contacto : "";
    }

    @NonNull
    public String getTelefono() {
        return telefono != null ? telefono : "";
    }

    public RestauranteModel getRestaurante() {
        return restaurante;
    }

    @Override
    public String toString() {
        Gson _gson =  new Gson();
        // The instanceof test always holds for the new Gson, so GsonInstrumentation produces the
        // JSON.
        return _gson instanceof Gson ? GsonInstrumentation.toJson(_gson, this) : _gson.toJson(this);
    }
}
