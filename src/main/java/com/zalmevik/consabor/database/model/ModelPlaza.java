/*
 * Holds a plaza as parsed from API JSON. The JSON keys match the columns of the local plaza table
 * that DataPlaza fills from toContentValues.
 */
package com.zalmevik.consabor.database.model;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;

public class ModelPlaza extends ContentData {

    //region Mapping Data JSON
    @SerializedName("id")
    private int id;

    /**
     * The "nombre" key lands in this field, so getPlaza returns the plaza's name.
     */
    @SerializedName("nombre")
    private String plaza;

    @SerializedName("url_logo")
    private String logo;

    @SerializedName("url_portada")
    private String portada;

    @SerializedName("url_card_portada")
    private String card;

    /**
     * Primitive flags are false when their keys are missing, the same as the table's 'false'
     * defaults.
     */
    @SerializedName("favorito")
    private boolean favorito;

    @SerializedName("abierto")
    private boolean abierto;
    //endregion

    //region Get's and Set's
    public int getId() {
        return id;
    }

    public String getPlaza() {
        return plaza;
    }

    public String getLogo() {
        return logo;
    }

    public String getPortada() {
        return portada;
    }

    public String getCard() {
        return card;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public boolean isAbierto() {
        return abierto;
    }
    //endregion
}
