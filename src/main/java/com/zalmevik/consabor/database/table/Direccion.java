/*
 * Names the direccion table and its columns for an address: name, neighbourhood, street, city,
 * coordinates and a reference note.
 */
package com.zalmevik.consabor.database.table;

public interface Direccion {
    String TABLE = "direccion";
    String _ID = "id";
    String _NOMBRE = "nombre";
    String _BARRIO = "barrio";
    String _DIRECCION = "direccion";
    String _CIUDAD = "ciudad";
    String _LONGITUDE = "longitude";
    String _LATITUDE = "latitude";
    String _REFERENCIA = "referencia";
}
