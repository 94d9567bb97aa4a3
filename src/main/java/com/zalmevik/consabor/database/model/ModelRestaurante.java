/*
 * Holds a restaurant as Gson reads it from JSON: image links, open and favourite flags, which
 * sections it has and which kinds of order it accepts. Each Boolean flag getter turns a missing
 * value into false and stores that false back in the field. Later reads, and isWithTabs, therefore
 * never see null. Only favourite, open and mall id have setters; the other fields come from
 * deserialization.
 */
package com.zalmevik.consabor.database.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;

public class ModelRestaurante extends ContentData {

    @SerializedName("id")
    private String id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("url_logo")
    private String logo;

    @SerializedName("url_portada")
    private String portada;

    @SerializedName("url_card_portada")
    private String cardPortada;

    /**
     * These are Boolean wrappers rather than primitives, so a key absent from the JSON stays null
     * until its getter replaces it with false.
     */
    @SerializedName("abierto")
    private Boolean abierto;

    @SerializedName("favorito")
    private Boolean favorito;

    @SerializedName("tiene_sedes")
    private Boolean sedes;

    @SerializedName("tiene_menu")
    private Boolean menu;

    @SerializedName("tiene_recomendados")
    private Boolean recomendados;

    @SerializedName("tiene_cupones")
    private Boolean cupones;

    @SerializedName("tiene_eventos")
    private Boolean eventos;

    @SerializedName("acepta_domicilios")
    private Boolean domicilio;

    @SerializedName("acepta_pedidos")
    private Boolean pedido;

    @SerializedName("acepta_reservas")
    private Boolean reserva;

    /**
     * Both ints are primitives, so a key missing from the JSON leaves 0.
     */
    @SerializedName("centro_comercial_id")
    private int plazaId;

    @SerializedName("modo_pedido")
    private int modoPedido;

    public ModelRestaurante() {}

    public String getId() { return this.id; }

    public String getNombre() { return this.nombre; }
    /**
     * The first read of a null logo writes an empty string into the field, so the logo is never
     * null afterwards; getPortada below has no such guard and can return null.
     */
    public String getLogo() {
        if (this.logo == null)
            this.logo = "";

        return this.logo;
    }
    public String getPortada() { return this.portada; }

    /**
     * Returns an empty string for a missing value but, unlike getLogo, leaves the field itself
     * null.
     */
    @NonNull public String getCardPortada() {
        return this.cardPortada != null ? this.cardPortada : "";

    }

    /**
     * The same pattern holds for every flag getter below: null becomes false, is stored, and is
     * returned.
     */
    public Boolean getAbierto() {
        if (this.abierto == null)
            this.abierto = false;

        return this.abierto;
    }

    public Boolean getFavorito() {
        if (this.favorito == null)
            this.favorito = false;

        return this.favorito;
    }

    public void setFavorito(Boolean favorito) {
        this.favorito = favorito;
    }
    public Boolean getSedes() {
        if (this.sedes == null)
            this.sedes = false;

        return this.sedes;
    }

    public Boolean getMenu() {
        if (this.menu == null)
            this.menu = false;

        return this.menu;
    }
    public Boolean getRecomendados() {
        if (this.recomendados == null)
            this.recomendados = false;

        return this.recomendados;
    }

    public Boolean getCupones() {
        if (this.cupones == null)
            this.cupones = false;

        return this.cupones;
    }
    public Boolean getEventos() {
        if (this.eventos == null)
            this.eventos = false;

        return this.eventos;
    }

    public Boolean getDomicilio() {
        if (this.domicilio == null)
            this.domicilio = false;

        return this.domicilio;
    }

    public Boolean getPedido() {
        if (this.pedido == null)
            this.pedido = false;

        return this.pedido;
    }

    public Boolean getReserva() {
        if (this.reserva == null)
            this.reserva = false;

        return this.reserva;
    }

    public int getPlazaId() { return this.plazaId; }

    public void setPlazaId(int plazaId) { this.plazaId = plazaId; }

    public void setAbierto(Boolean abierto) { this.abierto = abierto;}

    public int getModoPedido() { return this.modoPedido;}

    /**
     * True when any of menu, coupons or events is set; for example menu false, coupons null and
     * events true gives false || false || true, so true.
     */
    @NonNull public Boolean isWithTabs() { return getMenu() || getCupones() || getEventos(); }

}
