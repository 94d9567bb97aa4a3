/*
 * Represents a dish as read by Gson and the copies of it that go into an order. toPedido copies
 * display fields, price, quantity and extras into a new instance marked as added, keeping the
 * discount when the dish is a promotion, and toServer copies only id, quantity, note and extras
 * for sending. PedidoModel.addPlato reads getPrecioBase, getCantidad and getAdicionales to compute
 * the total this class only stores. Text getters substitute an empty string or a placeholder
 * address for null.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlatoModel implements Serializable {

    @SerializedName("categoria_id")
    private int categoria_id;

    @SerializedName("is_promocion")
    private boolean isPromocion;

    /**
     * A whole percentage; getDescuento divides it by 100, so 15 reads as 0.15.
     */
    @SerializedName("porcentaje_descuento")
    private int descuento;

    @SerializedName("descripcion")
    private String descripcion;

    @SerializedName("nombre_categoria")
    private String categoria;

    @SerializedName("nombre")
    private String plato;

    @SerializedName("cantidad")
    private int cantidad;

    @SerializedName("total")
    private int total;

    @SerializedName("observacion")
    private String observacion;

    @SerializedName("adicionales")
    private List<AdicionalesModel> adicionales;

    @SerializedName("id")
    private int id;

    /**
     * Has no SerializedName, so Gson reads and writes it under the field name itself; the same
     * holds for isAdded.
     */
    private boolean isFavorito;

    @SerializedName("precio_default")
    private int precio_default;

    @SerializedName("restaurante_id")
    private String restaurante;

    /**
     * Only the JSON flag; isConAdicional() also returns true whenever the extras list is
     * non-empty.
     */
    @SerializedName("tiene_adicionales")
    private boolean isConAdicional;

    private boolean isAdded;

    @SerializedName("imagen_url")
    private String imagen;

    /**
     * The base price that getPrecioBase returns and addPlato uses; precio_default plays no part in
     * that pricing.
     */
    @SerializedName("precio")
    private int precio;

    @SerializedName("id_registro")
    private int idRegistro;

    /**
     * Used by toServer for a dish with extras: only extras whose isChecked is true are kept, each
     * replaced by what its toServer returns, and isConAdicional is set true even if none were
     * checked.
     */
    private PlatoModel(int id, int cantidad, String observacion, @NonNull List<AdicionalesModel> adicionales) {
        this.id = id;
        this.cantidad = cantidad;
        this.observacion = observacion;
        this.adicionales = new ArrayList<>();
        for (final AdicionalesModel _adicional : adicionales) {
            if (_adicional.isChecked()) {
                this.adicionales.add(_adicional.toServer());
            }
        }

        this.isAdded = true;
        this.isConAdicional = true;
    }

    /**
     * Used by toPedido for a non-promotion dish with a null extras list; observacion stays null
     * and isConAdicional false.
     */
    private PlatoModel(int id, int idRegistro, String plato, String imagen, String categoria, int precio, int cantidad) {
        this.id = id;
        this.plato = plato;
        this.imagen = imagen;
        this.categoria = categoria;
        this.precio = precio;
        this.cantidad = cantidad;
        this.idRegistro = idRegistro;
        this.isAdded = true;
    }

    /**
     * Used by toServer for a dish without extras, so name, price and total stay null or zero.
     */
    private PlatoModel(int id, int cantidad) {
        this.id = id;
        this.cantidad = cantidad;
        this.isAdded = true;
    }

    /**
     * Used by toPedido for a non-promotion dish with an extras list; each extra is replaced by its
     * toPedido copy, and isConAdicional is set true even for an empty list.
     */
    private PlatoModel(int id, int idRegistro, String plato, String imagen, String categoria, int precio, int cantidad, String observacion, @NonNull List<AdicionalesModel> adicionales) {
        this.id = id;
        this.plato = plato;
        this.imagen = imagen;
        this.categoria = categoria;
        this.precio = precio;
        this.cantidad = cantidad;
        this.observacion = observacion;
        this.adicionales = new ArrayList<>();
        for (final AdicionalesModel _adicional : adicionales) {
            this.adicionales.add(_adicional.toPedido());
        }

        this.isAdded = true;
        this.isConAdicional = true;
        this.idRegistro = idRegistro;
    }

    /**
     * Promotion form of the constructor above: also copies descuento and sets isPromocion.
     */
    private PlatoModel(int id, int idRegistro, String plato, String imagen, String categoria, int precio, int cantidad, String observacion, @NonNull List<AdicionalesModel> adicionales, int descuento) {
        this.id = id;
        this.plato = plato;
        this.imagen = imagen;
        this.categoria = categoria;
        this.precio = precio;
        this.cantidad = cantidad;
        this.observacion = observacion;
        this.adicionales = new ArrayList<>();
        for (final AdicionalesModel _adicional : adicionales) {
            this.adicionales.add(_adicional.toPedido());
        }

        this.isAdded = true;
        this.isConAdicional = true;
        this.idRegistro = idRegistro;
        this.descuento = descuento;
        this.isPromocion = true;
        this.idRegistro = idRegistro;
    }

    /**
     * Promotion form for a dish whose extras list is null; isConAdicional stays false.
     */
    private PlatoModel(int id, int idRegistro, String plato, String imagen, String categoria, int precio, int cantidad, int descuento) {
        this.id = id;
        this.plato = plato;
        this.imagen = imagen;
        this.categoria = categoria;
        this.precio = precio;
        this.cantidad = cantidad;
        this.isAdded = true;
        this.idRegistro = idRegistro;
        this.descuento = descuento;
        this.isPromocion = true;
        this.idRegistro = idRegistro;
    }

    @NonNull
    public String urlToShare(String restauranteId) {
        // Puts restauranteId in the path and this dish's id in the id_ query parameter, with
        // tipo=producto.
        return "http://www.menu-app.example/restaurantes/" + restauranteId + "?id_=" + getId() + "&tipo=producto";
    }

    public String getRestaurante() {
        return restaurante;
    }

    public int getCategoriaId() {
        return categoria_id;
    }

    public int getPrecioDefault() {
        return precio_default;
    }

    public int getPrecioBase() {
        return precio;
    }

    public boolean isFavorito() {
        return isFavorito;
    }

    public void setFavorito(boolean favorito) {
        isFavorito = favorito;
    }

    @NonNull
    public String  getCategoria() {
        // A single middle dot stands in for a missing category name.
        return categoria != null ? categoria : "·";
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public int getIdRegistro() {
        return idRegistro;
    }

    public void setIdRegistro(int idRegistro) {
        this.idRegistro = idRegistro;
    }

    public boolean isConAdicional() {
        // Calling getAdicionales here, reached only when the flag is false, also replaces a null
        // list with an empty one.
        return isConAdicional || !getAdicionales().isEmpty();
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getPlato() {
        return plato != null ? plato : "";
    }

    @NonNull
    public String getImagen() {
        // Falls back to a fixed placeholder address when the JSON had no image URL.
        return imagen != null ? imagen : "http://www.menu-app.example/404";
    }

    @NonNull
    public String getDescripcion() {
        return descripcion != null ? descripcion : "";
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    @NonNull
    public String getObservacion() {
        return observacion != null ? observacion : "";
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }
    /**
     * Converts the stored percentage to a fraction: 25 returns 0.25, and 0 for a non-promotion
     * dish.
     */
    public float getDescuento() {
        return this.descuento /100f;
    }

    public boolean isPromocion() {
        return isPromocion;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Lazily creates the list, so callers such as PedidoModel get an empty list rather than null.
     */
    public List<AdicionalesModel> getAdicionales() {
        if (this.adicionales == null) {
            this.adicionales = new ArrayList<>();
        }
        return adicionales;
    }

    public AdicionalesModel addAdicional(AdicionalesModel adicional) {
        // Uses the field directly rather than getAdicionales, so the list must already exist, from
        // JSON, a constructor or an earlier getAdicionales call.
        adicionales.add(adicional);
        return adicional;
    }

    /**
     * Matching is by id only, first the extra within this dish and then the option within that
     * extra, not by object identity.
     */
    public boolean isOpcionAdded(@NonNull AdicionalesModel adicionalesModel, @NonNull AdicionalesOpcionesModel adicionalesOpcionesModel) {
        for (final AdicionalesModel _adicional : getAdicionales()) {
            if (_adicional.getId() == adicionalesModel.getId()) {
                for (final AdicionalesOpcionesModel _opciones : _adicional.getOpciones()) {
                    if (_opciones.getId() == adicionalesOpcionesModel.getId()) {
                        return true;
                    }
                }
                // Only the first adicional with a matching id is checked
                return false;
            }
        }

        return false;
    }

    @NonNull
    public PlatoModel toPedido() {
        // Picks one of four constructors by the promotion flag and whether the extras list is
        // null; fields not passed, such as descripcion, total, isFavorito and restaurante, keep
        // their defaults in the copy.
        if (isPromocion) {
            return adicionales != null ?
                    new PlatoModel(id, idRegistro, plato, imagen, categoria, precio, cantidad, observacion, adicionales, descuento) :
                    new PlatoModel(id, idRegistro, plato, imagen, categoria, precio, cantidad, descuento);
        }else {
            return adicionales != null ?
                    new PlatoModel(id, idRegistro, plato, imagen, categoria, precio, cantidad, observacion, adicionales) :
                    new PlatoModel(id, idRegistro, plato, imagen, categoria, precio, cantidad);
        }
    }

    @NonNull
    public PlatoModel toServer() {
        // Chooses by isConAdicional(), so a dish with a non-empty extras list takes the extras
        // path even when tiene_adicionales was false.
        return isConAdicional() ? new PlatoModel(id, cantidad, observacion, adicionales) : new PlatoModel(id, cantidad);
    }

    @Override
    public String toString() {
        Gson _gson =  new Gson();
        return _gson instanceof Gson ? GsonInstrumentation.toJson(_gson, this) : _gson.toJson(this);
    }
}
