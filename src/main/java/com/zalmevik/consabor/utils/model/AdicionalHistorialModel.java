/*
 * Holds an add-on name and its options string as read by Gson, and formats them for display
 * through null-safe getters; toString writes the object back to JSON.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;

public class AdicionalHistorialModel implements Serializable {

    @SerializedName("nombre")
    private String adcional;

    @SerializedName("opciones")
    private String opcion;

    /**
     * Semicolons become a comma, space and tab, then colons become a comma and space, so "a:b;c:d"
     * reads "a, b, \tc, d". A null value gives an empty string.
     */
    public String getOpcion() {
        return opcion == null ? "" :
                opcion.replace(";", ", \t")
                        .replace(":", ", ");
    }

    public void setOpcion(String opcion) {
        this.opcion = opcion;
    }

    /**
     * Falls back to the literal "adicional" when the name is missing.
     */
    public @NonNull String getAdcional() {
        return adcional != null ? adcional : "adicional";
    }

    public void setAdcional(String adcional) {
        this.adcional = adcional;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson,this) : gson.toJson(this);
    }
}
