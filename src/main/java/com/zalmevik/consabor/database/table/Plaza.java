/*
 * Names the plaza table for malls, with logo and cover image links, open and favourite flags, and
 * an orden column.
 */
package com.zalmevik.consabor.database.table;

public interface Plaza {
    String TABLE = "plaza";
    String _ID = "id";
    String _NOMBRE = "nombre";
    String _URL_LOGO = "url_logo";
    String _URL_PORTADA = "url_portada";
    String _URL_CARD_PORTADA = "url_card_portada";
    String _ABIERTO = "abierto";
    String _FAVORITO = "favorito";
    String _ORDEN = "orden";
}
