/*
 * Holds a channel name and the events to listen for on it, chosen once from the channel's order
 * type. Internal orders get the pedido events, deliveries the domicilio events and hotel orders
 * the hotel events. getArrayEvents and isContainsEvent both work on the wire names of that list,
 * which NotificationManager uses to subscribe and to filter incoming events.
 */
package com.zalmevik.consabor.notification;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.zalmevik.consabor.database.TipoPedido;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
class Channel implements Serializable {
    private String channel;
    private List<Event> events;

    Channel(@NonNull String channel, @NonNull String tipo) {
        this.channel = channel;

        TipoPedido type = TipoPedido.fromString(tipo);

        events = new ArrayList<>();
        switch (type) {
            case INTERNO:
                Collections.addAll(events, Event.getPedido());
                break;
            case DOMICILIO:
                Collections.addAll(events, Event.getDomicilio());
                break;
            case HOTEL:
                Collections.addAll(events, Event.getHotel());
                break;
            // Any other type leaves the list empty, so there is nothing to bind and
            // isContainsEvent returns false for every name.
            default:
                break;
        }

    }

    public String getChannel() {
        return channel;
    }

    /**
     * Exact, case-sensitive match against the wire names, unlike Event.fromEvent, which ignores
     * case.
     */
    boolean isContainsEvent(String event) {
        boolean flag = false;
        for (String evento : getArrayEvents()) {
            if (evento.equals(event)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private List<Event> getListEvents() {
        if (events == null) events = new ArrayList<>();
        return events;
    }

    @NonNull
    String[] getArrayEvents() {
        // Maps each event to its wire name; a hotel channel yields hotel-confirmado,
        // hotel-actualizado, hotel-cerrado and hotel-rechazado.
        Event[] events = getListEvents().toArray(new Event[]{});
        String[] array = new String[events.length];
        for (int i = 0; i < events.length; i++) {
            array[i] = events[i].getEvent();
        }
        return array;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson, this) : gson.toJson(this);
    }
}
