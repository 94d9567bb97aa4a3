/*
 * Names the opcion table, whose rows point at an adicional through adicional_id and carry a price.
 */
package com.zalmevik.consabor.database.table;

public interface Opcion {
    String TABLE = "opcion";
    String _ID = "id";
    String _ID_ADICIONAL = "adicional_id";
    String _NOMBRE = "nombre";
    String _PRECIO = "precio";
}
