/*
 * Gson-mapped search result: an int id, display name, timestamp, result type, image, and the
 * restaurant and category ids, which arrive as strings. setTipo is the only way to change a parsed
 * value.
 */
package com.zalmevik.consabor.utils.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A search hit (PLAZA, RESTAURANTE or PRODUCTO) or, with tipo QUERY, a stored search.
 */
public class ResultModel implements Serializable {

    @SerializedName("id")
    private int id;

    /**
     * The JSON nombre is held as titulo.
     */
    @SerializedName("nombre")
    private String titulo;

    @SerializedName("date")
    private long date;

    @SerializedName("tipo")
    private String tipo;

    @SerializedName("imagen_url")
    private String src;

    @SerializedName("restaurante_id")
    private String restaurante;

    @SerializedName("categoria_id")
    private String categoria;

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public long getDate() {
        return date;
    }

    public String getTipo() {
        return tipo;
    }

    /**
     * Marks this entry as a stored search.
     */
    public void setTipo() {
        // Overwrites whatever type Gson read, so a hit saved through here comes back as QUERY.
        this.tipo = "QUERY";
    }

    public String getSrc() {
        return src;
    }

    public String getRestaurante() {
        return restaurante;
    }

    public String getCategoria() {
        return categoria;
    }
}
