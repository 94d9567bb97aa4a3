/*
 * Holds opening and closing times as text read by Gson and formats them as a single schedule line.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;

class HorarioModel implements Serializable {
    @SerializedName("hora_apertura")
    private String open;

    @SerializedName("hora_cierre")
    private String close;

    public @NonNull String getOpen() {
        return open != null ? open : "";
    }

    public @NonNull String getClose() {
        return close != null ? close : "";
    }

    /**
     * Lowercases both times inside fixed text: an open time of "8:00 AM" and a close time of
     * "10:00 PM" give "De 8:00 am A 10:00 pm.". Missing times leave gaps, as in "De  A .".
     */
    public @NonNull String getHorario(){
            String horario = "De ";
            horario+= getOpen().toLowerCase();
            horario+= " A ";
            horario+= getClose().toLowerCase();
            horario+= ".";
        return horario;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson,this) : gson.toJson(this);
    }
}
