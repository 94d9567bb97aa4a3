/*
 * Holds a menu section with its dishes. It serves as a parent row of the expandable RecyclerView
 * library, whose children are the platos list. setPlato and getChildList share the same lazily
 * created list, so dishes added one at a time appear as the section's children.
 */
package com.zalmevik.consabor.database.model;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;

import java.util.ArrayList;
import java.util.List;

public class ModelMenu extends ContentData implements Parent<ModelPlato> {

    //region Mapping Data JSON
    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("restaurante_id")
    private String restauranteId;

    @SerializedName("platos")
    private List<ModelPlato> platos;
    //endregion

    //region Get's and Set's
    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getRestauranteId() {
        return restauranteId;
    }

    public void setRestauranteId(String restauranteId) {
        this.restauranteId = restauranteId;
    }

    /**
     * Appends to the list rather than replacing it, creating the list on first use.
     */
    public void setPlato(ModelPlato plato) {
        if (platos == null) {
            platos = new ArrayList<>();
        }
        platos.add(plato);
    }
    //endregion

    //region Methods
    @Override
    public List<ModelPlato> getChildList() {
        // Returns the live list, so the adapter sees later setPlato additions.
        if (platos == null) {
            platos = new ArrayList<>();
        }
        return platos;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every section starts collapsed.
        return false;
    }
    //endregion
}
