/*
 * Models one priced option of an add-on group, read by Gson. compareTo orders options by price,
 * and toPedido and toServer build the order and server copies that AdicionalesModel collects.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdicionalesOpcionesModel implements Serializable, Comparable<AdicionalesOpcionesModel> {

    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String opcion;

    @SerializedName("precio")
    private int precio;

    @SerializedName("is_cheked")
    private boolean isChecked;

    /**
     * Used by toPedido; the copy is always marked checked.
     */
    private AdicionalesOpcionesModel(int id, String opcion, int precio) {
        this.id = id;
        this.opcion = opcion;
        this.precio = precio;
        this.isChecked = true;
    }

    /**
     * Used by toServer; the name stays null, the price 0 and checked false.
     */
    private AdicionalesOpcionesModel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    private @NonNull
    String getOpcion() {
        return opcion != null ? opcion : "";
    }

    public int getPrecio() {
        return precio;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    @Override
    public int compareTo(@NonNull AdicionalesOpcionesModel another) {
        return getPrecio() == another.getPrecio() ? 0 : getPrecio() > another.getPrecio() ? 1 : -1;
    }

    public @NonNull AdicionalesOpcionesModel toPedido(){
        return new AdicionalesOpcionesModel(id, opcion, precio);
    }

    public @NonNull AdicionalesOpcionesModel toServer(){
        return new AdicionalesOpcionesModel(id);
    }

    @Override
    public @NonNull
    String toString() {
        // Returns the option name, or an empty string when it is missing.
        return getOpcion();
    }
}
