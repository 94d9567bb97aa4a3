/*
 * Describes one active order and builds the message shown for it. Type and status are stored as
 * strings. They are turned into enums through their fromString methods on every call, not cached.
 */
package com.zalmevik.consabor.database.model;

import android.support.annotation.NonNull;

import com.zalmevik.consabor.database.ContentData;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.TipoPedido;

public class X_Pedidos_Activos extends ContentData {

    private String tipo;
    private String estado;

    private int id;

    private String restaurante_id;
    private String restaurante_nombre;

    private int plaza_id;
    private String plaza_nombre;

    private int pedido_size;

    public int getId() { return this.id; }

    private String getEstado() { return this.estado; }

    public EstadoPedido getEstadoPedido() { return EstadoPedido.fromString(getEstado()); }

    private String getTipo() { return this.tipo; }

    public TipoPedido getTipoPedido() { return TipoPedido.fromString(getTipo()); }

    public String getRestauranteId() { return this.restaurante_id; }
    private String getRestauranteNombre() { return this.restaurante_nombre; }

    public int getPlazaId() { return this.plaza_id; }
    private String getPlazaNombre() { return this.plaza_nombre; }

    public int getPedidoSize() { return this.pedido_size; }

    /**
     * Builds text of the form Tienes un "pedido TYPE" activo en "PLACE". The word pedido is added
     * only for INTERNO. The place is the mall name when plaza_id is above zero and the restaurant
     * name otherwise, both upper-cased.
     */
    @NonNull
    public String getError() {

        StringBuilder error = new StringBuilder();

        error.append("Tienes un \"");

        if (getTipoPedido().equals(TipoPedido.INTERNO))
            error.append("pedido ");

        error.append(getTipoPedido().getName());
        error.append("\"");

        error.append(" activo en \"");
        // A mall id of 0, which is also what results when none was set, picks the restaurant name
        // instead.
        if (getPlazaId() > 0)
            error.append(getPlazaNombre().toUpperCase());
        else
            error.append(getRestauranteNombre().toUpperCase());
        error.append("\"");

        return error.toString();

    }

}
