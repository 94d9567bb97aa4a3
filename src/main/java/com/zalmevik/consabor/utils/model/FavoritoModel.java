/*
 * Pairs an int type with an untyped favorito value, and toString serializes both to JSON.
 */
package com.zalmevik.consabor.utils.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;

public class FavoritoModel implements Serializable {

    @SerializedName("type")
    private int type;

    /**
     * Declared as Object, so Gson writes the runtime value but reads it back as generic maps,
     * lists, strings or numbers.
     */
    @SerializedName("favorito")
    private Object favorito;

    public FavoritoModel(int type, Object favorito) {
        this.type = type;
        this.favorito = favorito;
    }

    public int getType() {
        return type;
    }

    public Object getFavorito() {
        return favorito;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson,this) : gson.toJson(this);
    }
}
