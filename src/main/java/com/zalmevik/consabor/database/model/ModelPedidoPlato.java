/*
 * Holds one dish line of an order: the dish, its quantity, unit price, discount, a note and the
 * chosen add-ons. The total is derived from price, add-on option prices and quantity. setTotal
 * computes it, and the constructor and setCantidad are the only places that call it. The line is
 * built from a ModelPlato through ModelPlato.toPlatoPedido, or by Gson from stored JSON.
 */
package com.zalmevik.consabor.database.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;
import com.zalmevik.consabor.database.table.PlatoPedido;

import java.util.ArrayList;
import java.util.List;

public class ModelPedidoPlato extends ContentData implements PlatoPedido {

    //region Mapping Data JSON
    @SerializedName("id")
    private int id;

    /**
     * The local row id; getId returns this field, not the JSON "id".
     */
    @SerializedName("_id")
    private int _id;

    @SerializedName("pedido_id")
    private int pedidoID;

    @SerializedName("plato_id")
    private int platoID;

    @SerializedName("id_registro")
    private int idRegistro;

    @SerializedName("cantidad")
    private int cantidad;

    @SerializedName("precio")
    private int precio;

    /**
     * A percentage carried with the line; setTotal computes the total from price, options and
     * quantity only.
     */
    @SerializedName("porcentaje_descuento")
    private int descuento;

    @SerializedName("total")
    private int total;

    @SerializedName("observacion")
    private String observacion;

    @SerializedName("adicionales")
    private List<ModelPedidoAdicional> adicionales;
    //endregion

    //region Constructor's
    public ModelPedidoPlato(int pedidoID, int platoID, int cantidad, int precio,
                            int descuento, String observacion,
                            @NonNull List<ModelPedidoAdicional> adicionales) {

        this.pedidoID = pedidoID;
        this.platoID = platoID;
        // A new line always starts with registration id 0.
        this.idRegistro = 0;
        this.cantidad = cantidad;
        this.precio = precio;
        this.descuento = descuento;
        this.observacion = observacion;
        this.adicionales = adicionales;

        // total is computed here, and again whenever setCantidad changes the quantity.
        setTotal();
    }
    //endregion

    //region Get's and Set's
    public int getId() {
        return _id;
    }

    public int getPedidoID() {
        return pedidoID;
    }

    public void setPedidoID(int pedidoID) {
        this.pedidoID = pedidoID;
    }

    public int getPlatoID() {
        // Falls back to the JSON "id" when plato_id was 0 or absent and caches it. For example, id
        // 12 with no plato_id gives 12 from then on.
        if (platoID == 0) {
            platoID = id;
        }
        return platoID;
    }

    public int getIdRegistro() {
        return idRegistro;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        // Changing the quantity recomputes total; changes to the add-on lists after construction
        // are only reflected the next time this runs.
        this.cantidad = cantidad;
        setTotal();
    }

    public int getPrecio() {
        return precio;
    }

    public int getDescuento() {
        return descuento;
    }

    public int getTotal() {
        return total;
    }

    // (precio + sum of option prices) * cantidad
    private void setTotal() {
        int _adi = 0;
        // Reads through getAdicionales(), so a null list is treated as empty.
        for (ModelPedidoAdicional adicional : getAdicionales()) {
            for (ModelPedidoOpcion opcion : adicional.getOpciones()) {
                _adi = _adi + opcion.getPrecio();
            }
        }

        // Example: precio 10000 with options of 2000 and 500 and cantidad 2 gives (10000 + 2500) *
        // 2 = 25000.
        int _sub = this.precio + _adi;
        _sub = _sub * this.cantidad;

        total = _sub;
    }

    public String getObservacion() {
        return observacion;
    }

    public List<ModelPedidoAdicional> getAdicionales() {
        // Creates an empty list on first access, so setTotal can iterate a line with no add-ons.
        if (adicionales == null) {
            adicionales = new ArrayList<>();
        }
        return adicionales;
    }
    //endregion
}
