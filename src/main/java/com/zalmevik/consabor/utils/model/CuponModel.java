/*
 * Models a coupon offer read by Gson, with prices, conditions, expiry days, stock, an image and
 * restaurant data, and builds a share URL for it. String getters return empty strings for missing
 * values. urlToShare prefers the nested restaurant's id over the flat restaurante_id.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;

public class CuponModel implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("titulo")
    private String titulo;

    /**
     * antes maps precio_anterior and ahora maps precio, the same key pairing CuponCompradoModel
     * uses.
     */
    @SerializedName("precio_anterior")
    private int antes;

    @SerializedName("precio")
    private int ahora;

    @SerializedName("condiciones")
    private String condiciones;

    @SerializedName("descripcion")
    private String descripcion;

    @SerializedName("dias_expiracion")
    private int expira;

    @SerializedName("cantidad_disponible")
    private int disponibles;

    @SerializedName("imagen_url")
    private String foto;

    @SerializedName("restaurante_id")
    private String restaurante_id;

    /**
     * Restaurant name from the flat key; the nested RESTAURANTE object below is separate and can
     * be replaced through setRestaurante.
     */
    @SerializedName("nombre_restaurante")
    private String _restaurante;

    @SerializedName("RESTAURANTE")
    private RestauranteModel restaurante;

    /**
     * Base share address. It is a non-transient field without SerializedName, so Gson also reads
     * and writes it under the key PATH, and Java serialization includes it.
     */
    private @NonNull String PATH = "http://www.restaurant-app.example/restaurantes/";

    private @NonNull String getRestauranteId() {
        return restaurante_id != null ? restaurante_id : "";
    }

    public int getId() {
        return id;
    }

    public @NonNull String getTitulo() {
        return titulo != null ? titulo : "";
    }

    public int getAntes() {
        return antes;
    }

    public int getAhora() {
        return ahora;
    }

    public @NonNull String getDescripcion() {
        return descripcion != null ? descripcion : "";
    }

    public @NonNull String getCondiciones() {
        return condiciones != null ? condiciones : "";
    }

    public int getExpira() {
        return expira;
    }

    public int getDisponibles() {
        return disponibles;
    }

    public @NonNull String getFoto() {
        return foto != null ? foto : "";
    }

    public @NonNull String getRestauranteNombre() {
        return _restaurante != null ? _restaurante :"";
    }

    public RestauranteModel getRestaurante() {
        return restaurante;
    }
    public void setRestaurante(RestauranteModel restaurante) {
        this.restaurante = restaurante;
    }

    @NonNull
    public String urlToShare(){
        // For example, a null restaurant, a restaurante_id of "12" and an id of 5 give PATH +
        // "12?id_=5&tipo=cupon". With both restaurant sources missing, the id segment is empty.
        return new StringBuilder()
                .append(PATH)
                .append(getRestaurante() != null ? getRestaurante().getId() : getRestauranteId())
                .append("?id_=").append(getId()).append("&tipo=cupon").toString();
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson,this) : gson.toJson(this);
    }

}
