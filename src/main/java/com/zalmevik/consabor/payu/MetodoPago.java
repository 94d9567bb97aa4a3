/*
 * Pairs each payment method with a numeric code and a lowercase name; fromCode turns a stored code
 * back into a constant.
 */
package com.zalmevik.consabor.payu;

import android.support.annotation.NonNull;

public enum MetodoPago {
    UNKNOWN(0, "unknown"),
    CASH(1, "cash"),
    CARD(2, "card"),
    DATAFONO(3, "datafono");

    int code;
    String name;

    MetodoPago(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public static MetodoPago fromCode(int code) {

        // Linear search over the codes, which are distinct here; fromCode(2) returns CARD, and an
        // unmatched code such as 7 returns UNKNOWN, so the result is never null.
        for (MetodoPago p : values()) {
            if (p.getCode() == code)
                return p;
        }

        return UNKNOWN;
    }

    @Override
    public String toString() {
        return name;
    }
}
