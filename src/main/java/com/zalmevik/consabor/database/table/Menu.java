/*
 * Names the menu table, whose restaurante_id column refers to a restaurant by its id.
 */
package com.zalmevik.consabor.database.table;

public interface Menu {
    String TABLE = "menu";
    String _ID = "id";
    String _ID_RESTAURANTE = "restaurante_id";
    String _NOMBRE = "nombre";
    String _NOMBRE_ICONO = "nombre_icono";
}
