/*
 * Gson-mapped record of one past order: amounts, state, restaurant, delivery type, address, time
 * and contact, each exposed through a getter. Only platos can be set after parsing, so the dishes
 * can be attached afterwards. getPlatos and getTipo substitute empty values when the JSON left
 * those fields out.
 */
package com.zalmevik.consabor.utils.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An order of the user's history. The list gives no dishes; the detail of one order does.
 */
public class PedidoHistorialModel implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("platos")
    private List<PlatoHistorialModel> platos;

    @SerializedName("productos")
    private int productos;

    @SerializedName("sub_total")
    private int subTotal;

    @SerializedName("descuento")
    private int descuento;

    @SerializedName("total")
    private int total;

    /**
     * An index of NotificationState.
     */
    @SerializedName("estado")
    private int estado;

    /**
     * The JSON key is the upper-case RESTAURANTE, unlike the other keys, and Gson matches names
     * case-sensitively.
     */
    @SerializedName("RESTAURANTE")
    private RestauranteModel restaurante;

    @SerializedName("tipo")
    private String tipo;

    @SerializedName("direccion")
    private String direccion;

    @SerializedName("fecha")
    private long fecha;

    @SerializedName("nombre_contacto")
    private String contacto;

    public int getId() {
        return id;
    }

    public List<PlatoHistorialModel> getPlatos() {
        // The empty list is created once and stored, so later calls return the same list and
        // anything added to it stays.
        if (platos == null) {
            platos = new ArrayList<>();
        }
        return platos;
    }

    public void setPlatos(List<PlatoHistorialModel> platos) {
        this.platos = platos;
    }

    public int getProductos() {
        return productos;
    }

    public int getSubTotal() {
        return subTotal;
    }

    public int getDescuento() {
        return descuento;
    }

    public int getTotal() {
        return total;
    }

    public int getEstado() {
        return estado;
    }

    public RestauranteModel getRestaurante() {
        return restaurante;
    }

    public String getTipo() {
        // A missing tipo reads as an empty string, so callers can compare it without a null check.
        return tipo == null ? "" : tipo;
    }

    public String getDireccion() {
        return direccion;
    }

    public long getFecha() {
        return fecha;
    }

    public String getContacto() {
        return contacto;
    }
}
