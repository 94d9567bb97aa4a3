/*
 * Holds one add-on group of a dish as parsed from API JSON: an id, a name, a tipo and a list of
 * options, plus a local checked flag. toAdicionalPedido turns the group into the order-side
 * ModelPedidoAdicional and keeps only the options the user checked. The tipo decides how many of
 * them are kept.
 */
package com.zalmevik.consabor.database.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;

import java.util.ArrayList;
import java.util.List;

public class ModelAdicional extends ContentData {

    //region Mapping Data API
    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("tipo")
    private String tipo;

    @SerializedName("opciones")
    private List<ModelOpcion> opciones;
    //endregion

    //region Attribute
    @SerializedName("is_cheked")
    private Boolean isChecked;
    //endregion

    //region Get's and Set's
    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTipo() {
        return tipo;
    }

    public List<ModelOpcion> getOpciones() {
        // Creates an empty list on first access, so callers can iterate without a null check and
        // can add to the returned list.
        if (opciones == null) {
            opciones = new ArrayList<>();
        }
        return opciones;
    }

    public Boolean isChecked() {
        if (isChecked == null) {
            isChecked = false;
        }
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
    //endregion

    //region Methods
    @NonNull
    public ModelPedidoAdicional toAdicionalPedido() {
        List<ModelPedidoOpcion> modelPedidoOpcions = new ArrayList<>();

        // A null tipo throws NullPointerException in a String switch. Any tipo other than SIMPLE
        // or MULTIPLE gives an empty option list.
        switch (getTipo()) {
            case "SIMPLE":
                // Only the first checked option is taken
                for (ModelOpcion opcion : getOpciones()) {
                    if (opcion.isChecked()) {
                        ModelPedidoOpcion pedidoOpcion = opcion.toOpcionPedido();
                        modelPedidoOpcions.add(pedidoOpcion);
                        break;
                    }
                }
                break;
            case "MULTIPLE":
                // Keeps every checked option in list order; with options 1 and 3 of three checked,
                // two are returned.
                for (ModelOpcion opcion : getOpciones()) {
                    if (opcion.isChecked()) {
                        ModelPedidoOpcion pedidoOpcion = opcion.toOpcionPedido();
                        modelPedidoOpcions.add(pedidoOpcion);
                    }
                }
                break;
            default:
                break;
        }

        // A group is returned even when no option was chosen.
        return new ModelPedidoAdicional(getId(), getNombre(), getTipo(), modelPedidoOpcions);
    }
    //endregion
}
