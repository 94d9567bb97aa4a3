/*
 * Table and column names for the local adicional table, kept as constants.
 */
package com.zalmevik.consabor.database.table;

public interface Adicional {
    String TABLE = "adicional";
    String _ID = "id";
    String _NOMBRE = "nombre";
    String _TIPO = "tipo";
}
