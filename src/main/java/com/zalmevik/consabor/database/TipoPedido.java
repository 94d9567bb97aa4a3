/*
 * Lists order types by lowercase string key. fromString returns UNKNOWN for null or unmatched
 * keys, and toString returns the key, so concatenation and lookup use the same value.
 */
package com.zalmevik.consabor.database;

import android.support.annotation.NonNull;

public enum TipoPedido {
    UNKNOWN("unknown"),
    INTERNO("interno"),
    HOTEL("hotel"),
    DOMICILIO("domicilio"),
    TAKEOUT("takeout");

    String name;

    TipoPedido(String msg) {
        this.name = msg;
    }

    @NonNull
    public static TipoPedido fromString(String key) {
        for (TipoPedido tipo : TipoPedido.values())
            if (tipo.getName().equals(key))
                return tipo;
        return UNKNOWN;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

}
