/*
 * Holds a restaurant's id, name, image addresses, category, its plaza and a set of feature flags,
 * filled by Gson or by the two constructors. The flags are boxed Booleans, so a missing JSON key
 * stays null: isFavorito, isAbierto and isRecomendados turn null into false, the others return it
 * unchanged, and isWithTabs combines the menu, cupones and eventos flags. Image getters fall back
 * from card to logo to a placeholder address.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;

public class RestauranteModel implements Serializable {
    /**
     * Kept as a string; PedidoModel.getPedido sends it under restaurante_id for orders without
     * their own id.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("nombre")
    private String restaurante;

    @SerializedName("url_logo")
    private String logo;

    @SerializedName("url_portada")
    private String portada;

    @SerializedName("url_card_portada")
    private String card;

    @SerializedName("centro_comercial_id")
    private int plaza_id;

    @SerializedName("centro_comercial")
    private PlazaModel plaza;

    /**
     * Boxed, like the flags below, so a key absent from the JSON stays null instead of reading as
     * false.
     */
    @SerializedName("favorito")
    private Boolean favorito;

    @SerializedName("abierto")
    private Boolean abierto;

    @SerializedName("tiene_recomendados")
    private Boolean recomendados;

    @SerializedName("tiene_menu")
    private Boolean menu;

    @SerializedName("tiene_cupones")
    private Boolean cupones;

    @SerializedName("tiene_eventos")
    private Boolean eventos;

    @SerializedName("acepta_pedidos")
    private Boolean pedido;

    @SerializedName("tiene_sedes")
    private Boolean sedes;

    @SerializedName("acepta_domicilios")
    private Boolean domicilio;

    @SerializedName("acepta_reservas")
    private Boolean reserva;

    @SerializedName("categoria_id")
    private int categoria;

    /**
     * Only id is set here, and every flag stays null. isWithTabs() treats null menu, cupones and
     * eventos as false.
     */
    public RestauranteModel(String id) {
        this.id = id;
    }

    /**
     * The three boolean arguments are autoboxed; every other flag, including pedido, domicilio and
     * reserva, stays null.
     */
    public RestauranteModel(String id, String restaurante, String logo, String portada, String card, boolean abierto, boolean favorito, boolean sedes) {
        this.id = id;
        this.restaurante = restaurante;
        this.logo = logo;
        this.portada = portada;
        this.card = card;
        this.abierto = abierto;
        this.favorito = favorito;
        this.sedes = sedes;
    }

    public int getCategoria() {
        return categoria;
    }

    public void setCategoria(int categoria) {
        this.categoria = categoria;
    }

    @NonNull
    public String getId() {
        return id != null ? id : "";
    }

    @NonNull
    public String getRestaurante() {
        return restaurante != null ? restaurante : "";
    }

    @NonNull
    public String getLogo() {
        return logo != null ? logo : "http://www.menu-app.example/404";
    }

    @NonNull
    public String getPortada() {
        return portada != null ? portada : "http://www.menu-app.example/404";
    }

    @NonNull
    public String getCard() {
        // Falls back to the logo and then, through getLogo, to the placeholder, so one missing
        // image never yields null.
        return card != null ? card : getLogo();
    }

    @Deprecated
    public int getPlazaId() {
        return plaza_id;
    }

    @Deprecated
    public void setPlazaId(int plaza_id) {
        this.plaza_id = plaza_id;
    }

    public PlazaModel getPlaza() {
        return plaza;
    }

    public void setPlaza(PlazaModel plaza) {
        this.plaza = plaza;
    }

    @NonNull
    public Boolean  isFavorito() {
        // Null and false both give false, so the result is never null; isAbierto and
        // isRecomendados follow the same rule.
        return favorito != null && favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    @NonNull
    public Boolean isAbierto() {
        return abierto != null && abierto;
    }

    /**
     * Returns the raw flag, which is null when the key was missing or a constructor left it unset;
     * unboxing that null in a condition throws NullPointerException, and isPedido, isDomicilio and
     * isReserva behave alike.
     */
    public Boolean isSedes() {
        return sedes;
    }

    /**
     * Private, and read here only by isWithTabs, which compares with Boolean.TRUE and so tolerates
     * null; the same goes for isCupones and isEventos.
     */
    private Boolean isMenu() {
        return menu;
    }

    @Deprecated
    @NonNull
    public Boolean isRecomendados() {
        return recomendados != null && recomendados;
    }

    private Boolean isCupones() {
        return cupones;
    }

    private Boolean isEventos() {
        return eventos;
    }

    public Boolean isPedido() {
        return pedido;
    }

    public Boolean isDomicilio() {
        return domicilio;
    }

    public Boolean isReserva() {
        return reserva;
    }

    @NonNull
    public Boolean isWithTabs() {
        // Checks the flags left to right and stops at the first true. A null flag counts as false.
        return Boolean.TRUE.equals(isMenu()) || Boolean.TRUE.equals(isCupones()) || Boolean.TRUE.equals(isEventos());
    }

    @Override
    public String toString() {
        Gson _gson =  new Gson();
        return _gson instanceof Gson ? GsonInstrumentation.toJson(_gson, this) : _gson.toJson(this);
    }
}
