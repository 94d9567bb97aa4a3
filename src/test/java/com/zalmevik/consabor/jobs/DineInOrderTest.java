package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.activity.CarritoActivity;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidoInternoActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DineInOrderTest {

    @Test
    public void dishFromTheMenuIsOrderedAtTheTable() {
        Flows.signIn();
        RestauranteActivity restaurant = Flows.openMenu("napoli", "interno", "Pizzas");
        Flows.addDish(restaurant, "Pizza Pepperoni");

        CarritoActivity cart = Robolectric.buildActivity(CarritoActivity.class).setup().get();
        cart.findViewById(R.id.confirmar).performClick();
        Intent next = Flows.nextStarted(cart);
        assertEquals(PedidoInternoActivity.class.getName(), next.getComponent().getClassName());

        PedidoInternoActivity send = Robolectric.buildActivity(PedidoInternoActivity.class, next).setup().get();
        ((EditText) send.findViewById(R.id.lugar)).setText("7");
        send.findViewById(R.id.action).performClick();
        Host.until("order sent", () -> Host.backend().order(1000) != null);
        JsonObject order = Host.backend().order(1000);
        assertEquals(25200, order.get("total").getAsInt());
        assertEquals(7, order.get("mesa").getAsInt());
        Host.until("orders screen", () -> org.robolectric.Shadows.shadowOf(send).getNextStartedActivity() != null);
    }
}
