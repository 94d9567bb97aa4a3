/*
 * Holds a plaza's id, name, image addresses and open and favourite flags as read by Gson. Getters
 * replace missing text with an empty string or a placeholder address, and toString writes the
 * object back to JSON.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;

public class PlazaModel implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String plaza;

    @SerializedName("url_logo")
    private String logo;

    @SerializedName("abierto")
    private boolean abierto;

    @SerializedName("url_portada")
    private String portada;

    @SerializedName("url_card_portada")
    private String card;

    @SerializedName("favorito")
    private boolean favorito;

    public int getId() {
        return id;
    }

    @NonNull
    public String getPlaza() {
        return plaza != null ? plaza : "";
    }

    @NonNull
    private String getLogo() {
        return logo != null ? logo : "http://www.menu-app.example/404";
    }

    @NonNull
    public String getPortada() {
        return portada != null ? portada : "http://www.menu-app.example/404";
    }

    /**
     * Falls back to the logo and, through getLogo, to the placeholder, so a plaza with neither
     * card nor logo gets the placeholder.
     */
    @NonNull
    public String getCard() {
        return card != null ? card : getLogo();
    }

    /**
     * Autoboxes the primitive field, so the result is never null and is false when the JSON left
     * the key out; isAbierto works the same way.
     */
    public Boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public Boolean isAbierto() {
        return abierto;
    }

    @Override
    public String toString() {
        Gson _gson =  new Gson();
        return _gson instanceof Gson ? GsonInstrumentation.toJson(_gson, this) : _gson.toJson(this);
    }
}
