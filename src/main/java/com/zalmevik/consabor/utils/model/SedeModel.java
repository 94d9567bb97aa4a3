/*
 * Gson-mapped restaurant branch: id, name and address plus three flags for the current branch,
 * home delivery and bookings.
 */
package com.zalmevik.consabor.utils.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A branch of a restaurant; actual marks the branch the user is at.
 */
public class SedeModel implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("direccion")
    private String direccion;

    @SerializedName("actual")
    private boolean actual;

    /**
     * The JSON acepta_domicilios and acepta_reservas keys fill domicilio and reserva; a key absent
     * from the JSON leaves its flag false.
     */
    @SerializedName("acepta_domicilios")
    private boolean domicilio;

    @SerializedName("acepta_reservas")
    private boolean reserva;

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public boolean isActual() {
        return actual;
    }

    public boolean isDomicilio() {
        return domicilio;
    }

    public boolean isReserva() {
        return reserva;
    }
}
