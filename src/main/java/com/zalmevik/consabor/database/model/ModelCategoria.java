/*
 * Holds a category as parsed from API JSON, with a local checked flag that the UI flips through
 * toggleChecked.
 */
package com.zalmevik.consabor.database.model;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;

public class ModelCategoria extends ContentData {

    //region Mapping Data API
    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("nombre_icono")
    private String icono;

    @SerializedName("review")
    private String review;

    /**
     * A primitive flag, so it is false when the key is missing.
     */
    @SerializedName("is_cheked")
    private boolean isChecked;
    //endregion

    //region Get's and Set's
    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getIcono() {
        return icono;
    }

    public String getReview() {
        return review;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Changes only this in-memory object; nothing here stores the state.
     */
    public void toggleChecked() {
        isChecked = !isChecked;
    }
    //endregion

}
