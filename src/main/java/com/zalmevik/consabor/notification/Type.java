/*
 * Six constants with no fields or behavior of their own.
 */
package com.zalmevik.consabor.notification;

public enum Type {
    MAIN,
    CUPON,
    PEDIDO,
    DOMICILIO,
    HOTEL,
    RESERVA;
}
