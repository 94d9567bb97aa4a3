/*
 * Holds the id, name and price of an option as saved in an order line. The SerializedName keys fix
 * the JSON names Gson uses, so renaming a field leaves the stored form unchanged. The fields are
 * set only by the constructor, and only the price can be read back.
 */
package com.zalmevik.consabor.database.model;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;

/**
 * An option as it is kept in an order line.
 */
public class ModelPedidoOpcion extends ContentData {

    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("precio")
    private int precio;

    public ModelPedidoOpcion(int id, String nombre, int precio) {
        this.id = id;
        this.nombre = nombre;
        this.precio = precio;
    }

    public int getPrecio() {
        return precio;
    }
}
