/*
 * Models a bought coupon as read by Gson, with buyer, coupon title, code, prices, expiry, image
 * and restaurant details. Every String getter returns an empty string instead of null, and
 * toString writes the object back to JSON.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;

public class CuponCompradoModel implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("nombre_comprador")
    private String nombre;

    @SerializedName("email_comprador")
    private String email;

    /**
     * Expiry read as a raw long; it is 0 when the key is absent.
     */
    @SerializedName("fecha_expiracion")
    private long fecha;

    /**
     * Field names differ from their JSON keys: ahora holds precio, antes holds precio_anterior,
     * and plato holds the coupon title.
     */
    @SerializedName("precio")
    private int ahora;

    @SerializedName("precio_anterior")
    private int antes;

    @SerializedName("titulo_cupon")
    private String plato;

    @SerializedName("codigo")
    private String codigo;

    @SerializedName("imagen_url")
    private String image;

    @SerializedName("nombre_restaurante")
    private String restaurante;

    @SerializedName("direccion_restaurante")
    private String direccion;

    public int getId() {
        return id;
    }

    public @NonNull
    String getCodigo() {
        return codigo != null ? codigo : "";
    }

    public @NonNull String getPlato() {
        return plato != null ? plato : "";
    }

    public @NonNull
    String getNombre() {
        return nombre != null ? nombre : "";
    }

    public @NonNull String getEmail() {
        return email != null ? email : "";
    }

    public long getFecha() {
        return fecha;
    }

    public int getAhora() {
        return ahora;
    }

    public int getAntes() {
        return antes;
    }

    public @NonNull String getImage() {
        return image != null ? image : "";
    }

    public @NonNull String getRestaurante() {
        return restaurante != null ? restaurante : "";
    }

    public @NonNull String getDireccion() {
        return direccion != null ? direccion : "";
    }

    @Override
    public String toString() {
        // The instanceof test holds for the freshly created Gson, so output always goes through
        // GsonInstrumentation.toJson.
        Gson gson = new Gson();
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson,this) : gson.toJson(this);
    }

}
