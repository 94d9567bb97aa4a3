/*
 * Lists the two order modes, each carrying a numeric code and a string key. fromCode and
 * fromString map either form back to a constant, and both default to NORMAL on input they do not
 * recognise.
 */
package com.zalmevik.consabor.database;

import android.support.annotation.NonNull;

public enum ModoPedido {
    NORMAL(1, "normal"), AUTO_SERVICIO(2, "auto_servicio");

    String name;
    int code;

    ModoPedido(int code, String msg) {
        this.code = code;
        this.name = msg;
    }

    @NonNull
    public static ModoPedido fromCode(int code) {
        switch (code) {
            case 1:
                return ModoPedido.NORMAL;
            case 2:
                return ModoPedido.AUTO_SERVICIO;
            // Any code other than 1 or 2, such as 0 or -1, yields NORMAL instead of an error.
            default:
                return ModoPedido.NORMAL;
        }
    }

    @NonNull
    public static ModoPedido fromString(String key) {
        for (ModoPedido modo : ModoPedido.values())
            if (modo.getName().equals(key))
                return modo;
        // A null or unmatched key also ends here, because getName().equals(null) is false for each
        // mode.
        return NORMAL;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }

}
