/*
 * Declares five notification states with no fields or behaviour beyond their names.
 */
package com.zalmevik.consabor.utils.enumeracion;

public enum  NotificationState {
    ENVIADO,
    PENDIENTE,
    ACEPTADO,
    RECHAZADO,
    CANCELADO;
}
