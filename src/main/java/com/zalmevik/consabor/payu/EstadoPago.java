/*
 * Maps lowercase payment state text to enum constants, falling back to UNKNOWN for anything else.
 */
package com.zalmevik.consabor.payu;

import android.support.annotation.NonNull;

public enum EstadoPago {
    UNKNOWN("unknown"),
    APPROVED("approved"),
    PENDING("pending"),
    EXPIRED("expired"),
    DECLINED("declined"),
    ERROR("error");

    String name;

    EstadoPago(String name) {
        this.name = name;
    }

    private String getName() {
        return name;
    }

    @NonNull
    public static EstadoPago fromString(String state) {

        // The match is exact and case-sensitive: "approved" gives APPROVED, but "APPROVED" or null
        // gives UNKNOWN.
        for (EstadoPago p : values()) {
            if (p.getName().equals(state))
                return p;
        }

        return UNKNOWN;
    }

    @Override
    public String toString() {
        return name;
    }
}
