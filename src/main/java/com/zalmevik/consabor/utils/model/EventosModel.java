/*
 * Models an event read by Gson, with a name, description, date as a long, place, address and
 * image, and builds a share URL from the restaurant id and the event id. String getters return
 * empty strings for missing values.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;

public class EventosModel implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("restaurante_id")
    private String restaurante_id;

    @SerializedName("descripcion")
    private String descripcion;

    @SerializedName("fecha_realizacion")
    private long fecha;

    @SerializedName("lugar")
    private String lugar;

    @SerializedName("direccion")
    private String direccion;

    @SerializedName("imagen_url")
    private String image;

    /**
     * Base share address; as a plain instance field, Gson also writes it in toString.
     */
    private @NonNull String PATH = "http://www.restaurant-app.example/restaurantes/";

    /**
     * Kept private; only urlToShare reads it.
     */
    private int getId() {
        return id;
    }

    public @NonNull String urlToShare(){
        // For example, a restaurante_id of "12" and an id of 3 give PATH + "12?id_=3&tipo=evento".
        // A missing restaurante_id leaves that segment empty.
        return PATH + getRestauranteId() +"?id_=" + getId() + "&tipo=evento";
    }

    public @NonNull String getNombre() {
        return nombre != null ? nombre : "";
    }

    private @NonNull
    String getRestauranteId() {
        return restaurante_id !=null ? restaurante_id : "";
    }

    public @NonNull String getDescripcion() {
        return descripcion != null ? descripcion : "";
    }

    public long getFecha() {
        return fecha;
    }

    public @NonNull String getLugar() {
        return lugar != null ?  lugar : "";
    }

    public @NonNull String getDireccion() {
        return direccion != null ? direccion : "";
    }

    public @NonNull String getImage() {
        return image !=  null ? image : "";
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson,this) : gson.toJson(this);
    }

}
