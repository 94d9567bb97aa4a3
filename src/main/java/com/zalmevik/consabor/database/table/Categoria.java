/*
 * Constant names of the categoria table and its columns, including an icon name and a review
 * column.
 */
package com.zalmevik.consabor.database.table;

public interface Categoria {
    String TABLE = "categoria";
    String _ID = "id";
    String _NOMBRE = "nombre";
    String _NOMBRE_ICONO = "nombre_icono";
    String _REVIEW = "review";
}
