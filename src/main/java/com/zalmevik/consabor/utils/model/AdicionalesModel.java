/*
 * Models an add-on group and its options, read from and written to JSON by Gson. toPedido builds
 * an order copy that keeps only checked options, each copied through
 * AdicionalesOpcionesModel.toPedido, and derives tipo from the simple flag. toServer builds a copy
 * that holds the id and option ids only. Both read options through getOpciones, which creates the
 * list when it is absent and sorts it by price first.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdicionalesModel implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("nombre")
    private String adicional;

    @SerializedName("is_simple")
    private boolean isSimple;

    @SerializedName("tipo")
    private String tipo;

    @SerializedName("opciones")
    private List<AdicionalesOpcionesModel> opciones;

    /**
     * A single chosen option; isSimple treats one with a positive id as making the group simple.
     */
    @SerializedName("opcion")
    private AdicionalesOpcionesModel opcion;

    @SerializedName("is_cheked")
    private boolean isChecked;

    /**
     * Order copy: only options with isChecked set are kept, tipo becomes "SIMPLE" or "MULTIPLE"
     * from the flag, and the copy is marked checked. Its opcion stays null.
     */
    private AdicionalesModel(int id, String adicional, boolean isSimple, @NonNull List<AdicionalesOpcionesModel> opciones) {
        this.id = id;
        this.adicional = adicional;
        this.isSimple = isSimple;
        this.opciones = new ArrayList<>();
        this.tipo = isSimple ? "SIMPLE" : "MULTIPLE";
        for (AdicionalesOpcionesModel opcionesModel: opciones) {
            if(opcionesModel.isChecked()){
                this.opciones.add(opcionesModel.toPedido());
            }
        }
        this.isChecked = true;
    }

    /**
     * Server copy: the name, tipo and opcion stay null and isSimple stays false, so Gson, which
     * skips nulls by default, writes only id, opciones, is_simple and is_cheked.
     */
    private AdicionalesModel(int id , @NonNull List<AdicionalesOpcionesModel> opciones) {
        this.id = id;
        this.opciones = new ArrayList<>();
        for (AdicionalesOpcionesModel opcionesModel: opciones) {
            this.opciones.add(opcionesModel.toServer());
        }
        this.isChecked = true;
    }

    public int getId() {
        return id;
    }

    public @NonNull String getAdicional() {
        return adicional != null ? adicional : "";
    }

    public String getTipo() {
        return tipo;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isSimple() {
        // For example, isSimple false with an opcion of id 7 still reports true, while a null
        // opcion or an id of 0 leaves the flag as it is.
        return isSimple || (getOpcion() != null && getOpcion().getId() > 0);
    }

    public void setSimple(boolean simple) {
        isSimple = simple;
    }

    public List<AdicionalesOpcionesModel> getOpciones() {
        // Created on demand because Gson leaves the field null when the JSON has no opciones key.
        if(opciones == null){
            opciones = new ArrayList<>();
        }
        // Sorts in place, so the stored list itself ends up in ascending price order, with equal
        // prices keeping their relative order.
        Collections.sort(opciones);
        return opciones;
    }

    public AdicionalesOpcionesModel getOpcion() {
        return opcion;
    }

    /**
     * Writes straight to the field, so the list must already exist; calling getOpciones first
     * ensures that.
     */
    public void addOpcion(AdicionalesOpcionesModel opcion) {
        opciones.add(opcion);
    }
    public void clear() {
        opciones.clear();
    }

    public @NonNull AdicionalesModel toPedido(){
        // tipo must be non-null here or equals throws NullPointerException. Any value other than
        // "SIMPLE" gives a non-simple copy.
        return new AdicionalesModel(id, adicional, tipo.equals("SIMPLE"), getOpciones());
    }

    public @NonNull AdicionalesModel toServer(){
        return new AdicionalesModel(id, getOpciones());
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson,this) : gson.toJson(this);
    }
}
