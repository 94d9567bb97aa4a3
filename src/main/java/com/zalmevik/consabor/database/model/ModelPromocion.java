/*
 * Extends the dish model with a promotion's mall id, restaurant id and restaurant name, which Gson
 * fills from the JSON keys shown.
 */
package com.zalmevik.consabor.database.model;

import com.google.gson.annotations.SerializedName;

public class ModelPromocion extends ModelPlato {

    /**
     * The field is a primitive int, so a promotion whose JSON lacks this key keeps 0.
     */
    @SerializedName("centro_comercial_id")
    private int plaza_id;

    @SerializedName("restaurante_id")
    private String restaurante_id;

    @SerializedName("restaurante_nombre")
    private String restaurante_nombre;

    public int getPlazaId() { return plaza_id; }
    public String getRestauranteId() { return this.restaurante_id; }

    public String getRestauranteNombre() { return this.restaurante_nombre; }

}
