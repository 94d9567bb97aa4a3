/*
 * Names the restaurante table; its column names match the JSON keys that ModelRestaurante reads,
 * so a stored row and the model use one set of names.
 */
package com.zalmevik.consabor.database.table;

public interface Restaurante {
    String TABLE = "restaurante";
    String _ID = "id";
    String _NOMBRE = "nombre";
    /**
     * The plaza column is named centro_comercial_id, the same key that ModelRestaurante stores as
     * plazaId.
     */
    String _ID_PLAZA = "centro_comercial_id";
    String _URL_LOGO = "url_logo";
    String _URL_PORTADA = "url_portada";
    String _URL_CARD_PORTADA = "url_card_portada";
    String _ABIERTO = "abierto";
    String _FAVORITO = "favorito";
    String _ACEPTA_PEDIDOS = "acepta_pedidos";
    String _ACEPTA_DOMICILIOS = "acepta_domicilios";
    String _ACEPTA_RESERVAS = "acepta_reservas";
    String _TIENE_MENU = "tiene_menu";
    String _TIENE_SEDES = "tiene_sedes";
    String _TIENE_RECOMENDADOS = "tiene_recomendados";
    String _TIENE_CUPONES = "tiene_cupones";
    String _TIENE_EVENTOS = "tiene_eventos";
    String _MODO_PEDIDO = "modo_pedido";
}
