package com.zalmevik.consabor.database.model;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;

/**
 * One option of an extra group; the field names match the opcion table's columns.
 */
public class ModelOpcion extends ContentData {

    //region Mapping Data API
    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("precio")
    private int precio;

    @SerializedName("adicional_id")
    private Integer adicional_id;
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

    public int getPrecio() {
        return precio;
    }

    public void setAdicionalId(int adicionalId) {
        this.adicional_id = adicionalId;
    }

    public boolean isChecked() {
        return isChecked != null && isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
    //endregion

    //region Methods
    public ModelPedidoOpcion toOpcionPedido() {
        return new ModelPedidoOpcion(getId(), getNombre(), getPrecio());
    }
    //endregion
}
