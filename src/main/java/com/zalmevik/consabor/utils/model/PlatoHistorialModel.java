/*
 * Gson-mapped line of a past order: the dish's image, category, name, quantity, line total and
 * extras, read through getters only.
 */
package com.zalmevik.consabor.utils.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A dish of an order in the history, with its extras.
 */
public class PlatoHistorialModel implements Serializable {

    /**
     * The image address arrives as imagen_url and is held as src.
     */
    @SerializedName("imagen_url")
    private String src;

    @SerializedName("categoria")
    private String categoria;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("cantidad")
    private int cantidad;

    @SerializedName("total")
    private int total;

    @SerializedName("adicionales")
    private List<AdicionalHistorialModel> adicionales;

    public String getSrc() {
        return src;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getNombre() {
        return nombre;
    }

    public int getCantidad() {
        return cantidad;
    }

    public int getTotal() {
        return total;
    }

    public List<AdicionalHistorialModel> getAdicionales() {
        // Unlike PedidoHistorialModel.getPlatos, the empty list is not stored: each call with no
        // extras returns a fresh list, so additions to it are lost.
        return adicionales == null ? new ArrayList<AdicionalHistorialModel>() : adicionales;
    }
}
