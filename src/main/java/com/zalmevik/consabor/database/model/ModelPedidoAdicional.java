package com.zalmevik.consabor.database.model;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;

import java.util.List;

/**
 * An extra group as it is kept in an order line, with only the chosen options; it reads back as a
 * ModelAdicional.
 */
public class ModelPedidoAdicional extends ContentData {

    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("tipo")
    private String tipo;

    @SerializedName("opciones")
    private List<ModelPedidoOpcion> opciones;

    public ModelPedidoAdicional(int id, String nombre, String tipo, List<ModelPedidoOpcion> opciones) {
        this.id = id;
        this.nombre = nombre;
        this.tipo = tipo;
        this.opciones = opciones;
    }

    public List<ModelPedidoOpcion> getOpciones() {
        return opciones;
    }
}
