/*
 * Declares three notification kinds as plain constants without fields or methods.
 */
package com.zalmevik.consabor.utils.enumeracion;

public enum  NotificationType {
    RESERVA,
    DOMICILIO_RESPONDIDO,
    DOMICILIO_DESPACHADO;
}
