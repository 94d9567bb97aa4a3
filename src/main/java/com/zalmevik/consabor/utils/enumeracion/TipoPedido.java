/*
 * Declares three order kinds as plain constants; PedidoListener imports a different TipoPedido
 * from the database package.
 */
package com.zalmevik.consabor.utils.enumeracion;

public enum TipoPedido {
    INTERNO,
    DOMICILIO,
    RESERVA;
}
