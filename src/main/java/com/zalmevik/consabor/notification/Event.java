/*
 * Maps each server event to its wire name and groups the active events by order type. fromEvent
 * turns an incoming name into a constant, ignoring case, and the group getters give Channel the
 * events to subscribe to. Constants outside the pedido, domicilio and hotel groups are in no list
 * that Channel builds, though fromEvent can still parse them.
 */
package com.zalmevik.consabor.notification;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

@SuppressWarnings("ALL")
public enum Event implements Serializable {
  UNKNOWN("unknown"),
  //deprecated
  @Deprecated
  LLAMAR_MESERO("llamar-mesero"),
  LLAMADO_ATENDIDO("llamado-atendido"),
  //deprecated
  @Deprecated
  CUPON_NUEVO("nuevo-cupon"),
  PEDIDO_CONFIRMADO("pedido-confirmado"), PEDIDO_ACTUALIZADO("pedido-actualizado"), PEDIDO_CERRADO("pedido-cerrado"), PEDIDO_RECHAZADO("pedido-rechazado"),
  //deprecated
  @Deprecated
  PEDIDO_CANCELADO("pedido-cancelado"),
  //deprecated
  @Deprecated
  PEDIDO_NUEVO("nuevo-pedido"),
  HOTEL_CONFIRMADO("hotel-confirmado"), HOTEL_ACTUALIZADO("hotel-actualizado"), HOTEL_CERRADO("hotel-cerrado"), HOTEL_RECHAZADO("hotel-rechazado"),
  //deprecated
  @Deprecated
  HOTEL_CANCELADO("hotel-cancelado"),
  //deprecated
  @Deprecated
  HOTEL_NUEVO("nuevo-hotel"),
  DOMICILIO_CONFIRMADO("domicilio-confirmado"), DOMICILIO_ACTUALIZADO("domicilio-actualizado"), DOMICILIO_DESPACHADO("domicilio-despachado"), DOMICILIO_RECHAZADO("domicilio-rechazado"),
  //deprecated
  @Deprecated
  DOMICILIO_CANCELADO("domicilio-cancelado"),
  //deprecated
  @Deprecated
  DOMICILIO_NUEVO("nuevo-domicilio"),
  //deprecated
  @Deprecated
  RESERVA_NUEVA("nueva-reserva"),
  /**
   * The wire name of RESERVA_CONFIRMADA is reserva-atendida; matching uses the string, not the
   * constant name.
   */
  RESERVA_CONFIRMADA("reserva-atendida"), RESERVA_RECHAZADA("reserva-rechazada"),
  //deprecated
  @Deprecated
  RESERVA_CANCELADA("reserva-cancelada");

  String event;


  Event(String event) {
    this.event = event;
  }

  @Nullable
  public static Event fromEvent(@Nullable String name) {
    if (name != null) {
      for (Event event : Event.values()) {
        if (name.equalsIgnoreCase(event.getEvent())) {
          return event;
        }
      }
    }
    return UNKNOWN;
  }

  @NonNull
  public static Event[] getAllBroadcast() {
    // Returns an empty array, so no broadcast events are defined.
    return new Event[]{};
  }

  @NonNull
  public static Event[] getPedido() {
    // Each getter builds a new array, so callers may change it; the pedido group also carries
    // LLAMADO_ATENDIDO.
    return new Event[]{PEDIDO_CONFIRMADO, PEDIDO_ACTUALIZADO, PEDIDO_CERRADO, PEDIDO_RECHAZADO, LLAMADO_ATENDIDO};
  }

  @NonNull
  public static Event[] getDomicilio() {
    return new Event[]{DOMICILIO_CONFIRMADO, DOMICILIO_ACTUALIZADO, DOMICILIO_DESPACHADO, DOMICILIO_RECHAZADO};
  }

  @NonNull
  public static Event[] getHotel() {
    return new Event[]{HOTEL_CONFIRMADO, HOTEL_ACTUALIZADO, HOTEL_CERRADO, HOTEL_RECHAZADO};
  }

  @NonNull
  public static Event[] getReserva() {
    return new Event[]{RESERVA_CONFIRMADA, RESERVA_RECHAZADA};
  }

  public String getEvent() {
    return event;
  }
}
