/*
 * Names ordering modes by lowercase wire names; fromString maps a name back to its constant and
 * toString returns that same name, so the two round-trip.
 */
package com.zalmevik.consabor.utils.enumeracion;

import android.support.annotation.NonNull;

public enum Modo {
	UNKNOWN("unknown"),
	DEFAULT("default"),
	INTERNO("interno"),
	DOMICILIO("domicilio"),
	TAKEOUT("takeout"),
	CUPON("cupon"),
	RESERVA("reserva"),
	HOTEL("hotel");
	
	String name;	
	Modo(String msg){
        this.name = msg;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
    /**
     * The match is exact and case-sensitive, so null, "DOMICILIO" or any unlisted name gives
     * UNKNOWN.
     */
    public static @NonNull Modo fromString(String name){
        for (Modo modo: Modo.values()) {
            if(modo.getName().equals(name)){
                return modo;
            }
        }
        return UNKNOWN;
    }
}
