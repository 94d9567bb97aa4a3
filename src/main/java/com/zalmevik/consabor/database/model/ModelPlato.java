/*
 * Holds a dish as parsed from API JSON: price, promotion, discount, flags and add-on groups, plus
 * the quantity and note the user enters locally. toPlatoPedido snapshots the dish into a
 * ModelPedidoPlato line for an order. It converts each add-on group through
 * ModelAdicional.toAdicionalPedido, so only the options the user checked are carried. The line
 * computes its own total from the quantity held here. urlToShare builds a link to the dish page
 * from the restaurant id and the dish id.
 */
package com.zalmevik.consabor.database.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;

import java.util.ArrayList;
import java.util.List;

public class ModelPlato extends ContentData {

    //region Mapping Data JSON
    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("descripcion")
    private String descripcion;

    @SerializedName("imagen_url")
    private String imagen;

    @SerializedName("precio")
    private int precio;

    @SerializedName("precio_default")
    private int precioDefault;

    @SerializedName("is_promocion")
    private Boolean promocion;

    @SerializedName("porcentaje_descuento")
    private int descuento;

    @SerializedName("is_favorito")
    private Boolean favorito;

    @SerializedName("habilitado")
    private Boolean habilitado;

    /**
     * Boxed, so it is null when the key is missing; getIsAdicionales defaults it to false.
     */
    @SerializedName("tiene_adicionales")
    private Boolean isAdicionales;

    @SerializedName("categoria_id")
    private int categoriaId;

    @SerializedName("adicionales")
    private List<ModelAdicional> adicionales;
    //endregion

    //region Attribute
    @SerializedName("cantidad")
    private int cantidad;

    @SerializedName("observacion")
    private String observacion;
    //endregion

    //region Get's and Set's
    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getImagen() {
        // A missing image becomes "" and is stored, so image loaders never get null.
        if (imagen == null) {
            imagen = "";
        }
        return imagen;
    }

    public int getPrecio() {
        return precio;
    }

    public int getPrecioDefault() {
        return precioDefault;
    }

    public int getDescuento() {
        return descuento;
    }

    public Boolean getPromocion() {
        if (promocion == null) {
            promocion = false;
        }
        return promocion;
    }

    public Boolean getFavorito() {
        if (favorito == null) {
            favorito = false;
        }
        return favorito;
    }

    public void setFavorito(Boolean favorito) {
        this.favorito = favorito;
    }

    public Boolean getHabilitado() {
        // Unlike the other flags, this one has no default and can return null.
        return habilitado;
    }

    @NonNull
    public Boolean getIsAdicionales() {
        if (isAdicionales == null) {
            isAdicionales = false;
        }
        // True when the flag is set or any group is present. With the key missing but two groups
        // loaded, the result is true.
        return isAdicionales || !getAdicionales().isEmpty();
    }

    public int getCategoriaId() {
        return categoriaId;
    }

    public void setCategoriaId(int categoriaId) {
        this.categoriaId = categoriaId;
    }

    private int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    private String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public List<ModelAdicional> getAdicionales() {
        if (adicionales == null) {
            adicionales = new ArrayList<>();
        }
        return adicionales;
    }
    //endregion

    //region Methods
    @NonNull
    public String urlToShare(String restauranteId) {
        // For restaurant "r1" and dish 7 the path ends in "/restaurantes/r1?id_=7&tipo=producto".
        return "http://www.shop.example/"
                + "restaurantes"
                + "/" + restauranteId
                + "?id_=" + this.getId()
                + "&tipo=" + "producto";
    }

    @NonNull
    public ModelPedidoPlato toPlatoPedido(int pedido_id) {
        List<ModelPedidoAdicional> pedidoAdicionales = new ArrayList<>();
        // getIsAdicionales is true whenever groups exist, so every loaded group is converted. Each
        // group needs a non-null tipo.
        if (getIsAdicionales()) {
            for (ModelAdicional adicional : getAdicionales()) {
                ModelPedidoAdicional pedidoAdicional = adicional.toAdicionalPedido();
                pedidoAdicionales.add(pedidoAdicional);
            }
        }

        // The line's total is computed in its constructor from the current cantidad, so a dish
        // whose cantidad was never set gives a total of 0.
        return new ModelPedidoPlato(pedido_id, getId(), getCantidad(), getPrecio(),
                getDescuento(), getObservacion(), pedidoAdicionales);
    }
    //endregion
}
