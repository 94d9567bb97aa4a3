/*
 * Enumerates order states, each pairing a lowercase key with a display title. The key drives
 * lookups and string output, so concatenating a constant yields its key. fromString maps a key
 * back to a state, and Inactivo and Activo build quoted, comma-separated key lists.
 */
package com.zalmevik.consabor.database;

import android.support.annotation.NonNull;

public enum EstadoPedido {

    UNKNOWN("unknown", "Desconocido"),
    LOCAL("local", "Local"),
    ENVIADO("enviado", "Pendiente"),
    CONFIRMADO("confirmado", "Confirmado"),
    ENTREGADO("entregado", "Entregado"),
    RECHAZADO("rechazado", "Rechazado"),
    CANCELADO("cancelado", "Cancelado"),
    ELIMINADO("eliminado", "Eliminado");

    String name;
    String title;

    EstadoPedido(String msg, String title) {
        this.name = msg;
        this.title = title;
    }

    @NonNull
    public static EstadoPedido fromString(String key) {
        for (EstadoPedido estado : EstadoPedido.values())
            if (estado.getName().equals(key))
                return estado;
        // Any key that matches no constant, including null, falls back to UNKNOWN rather than
        // failing.
        return UNKNOWN;
    }

    @NonNull
    public static String Inactivo() {
        // Each constant is concatenated through toString, so the result is 'entregado',
        // 'rechazado', 'cancelado'.
        return "'" + ENTREGADO + "', '" + RECHAZADO + "', '" + CANCELADO + "'";
    }

    @NonNull
    public static String Activo() {
        return "'" + LOCAL + "', '" + ENVIADO + "', '" + CONFIRMADO + "'";
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return name;
    }

}
