/*
 * Plain holder for one comment: an id, an int profile picture value, date text, comment text and
 * an author name, all set once in the constructor and read through getters.
 */
package com.zalmevik.consabor.utils.model;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

/**
 * This class has no SerializedName annotations, so Gson uses the Java field names, such as
 * foto_perfil, as JSON keys in toString.
 */
class ComentariosData {

    private int id;
    private int foto_perfil;
    private String fecha;
    private String comentario;
    private String nombre;

    public ComentariosData(int id, int foto_perfil, String fecha, String comentario, String nombre) {
        this.id = id;
        this.foto_perfil = foto_perfil;
        this.fecha = fecha;
        this.comentario = comentario;
        this.nombre = nombre;
    }

    public int getId() {
        return id;
    }

    public int getFoto_perfil() {
        return foto_perfil;
    }

    public String getFecha() {
        return fecha;
    }

    public String getComentario() {
        return comentario;
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson,this) : gson.toJson(this);
    }
}
