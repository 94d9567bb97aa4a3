/*
 * Holds an order header as parsed from or sent as JSON: a server id, a local _id, the order date,
 * the restaurant and plaza it belongs to, its state and type, a table number, contact details and
 * the dish lines. The constructor sets only the restaurant id. Gson or the setters fill the rest,
 * and only the local id, the state and the type have setters. getPlatos lazily creates the line
 * list and returns it live, so lines added to it belong to the order.
 */
package com.zalmevik.consabor.database.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;
import com.zalmevik.consabor.database.table.Pedido;

import java.util.ArrayList;
import java.util.List;

public class ModelPedido extends ContentData implements Pedido {

    //region Mapping Data JSON
    @SerializedName("id")
    private int id;

    /**
     * Local row id under the "_id" key, kept apart from the server's id.
     */
    @SerializedName("_id")
    private int idLocal;

    @SerializedName("fecha_pedido")
    private long fecha;

    @SerializedName("restaurante_id")
    private String restauranteId;

    /**
     * Uses the same centro_comercial_id key as the restaurant's plaza link.
     */
    @SerializedName("centro_comercial_id")
    private int plazaId;

    @SerializedName("estado")
    private String estado;

    @SerializedName("tipo")
    private String tipo;

    @SerializedName("mesa")
    private int mesa;

    @SerializedName("observacion_descuento")
    private String observacionDescuento;

    @SerializedName("nombre_contacto")
    private String nombre;

    @SerializedName("direccion")
    private String direccion;

    @SerializedName("platos")
    private List<ModelPedidoPlato> platos;
    //endregion

    //region Constructor's
    public ModelPedido(String restauranteId) {
        this.restauranteId = restauranteId;
    }
    //endregion

    //region Get's and Set's
    public int getIdLocal() {
        return idLocal;
    }

    public void setIdLocal(int idLocal) {
        this.idLocal = idLocal;
    }

    public int getId() {
        return id;
    }

    public long getFecha() {
        return fecha;
    }

    public String getRestauranteId() {
        return restauranteId;
    }

    public int getPlazaId() {
        return plazaId;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(@NonNull String estado) {
        this.estado = estado;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(@NonNull String tipo) {
        this.tipo = tipo;
    }

    public int getMesa() {
        return mesa;
    }

    public String getObservacionDescuento() {
        return observacionDescuento;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public List<ModelPedidoPlato> getPlatos() {
        // An empty list is created on first access and stored, so later adds through the returned
        // list are kept.
        if (platos == null) {
            platos = new ArrayList<>();
        }
        return platos;
    }
    //endregion
}
