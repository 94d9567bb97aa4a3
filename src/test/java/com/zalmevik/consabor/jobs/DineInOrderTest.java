package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.data.DataPedido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DineInOrderTest {

    @Test
    public void dishFromTheMenuIsOrderedAtTheTable() {
        int id = Flows.placeDineInOrder("Pizza Pepperoni");
        JsonObject order = Host.backend().order(id);
        assertEquals(25200, order.get("total").getAsInt());
        assertEquals(7, order.get("mesa").getAsInt());
    }

    @Test
    public void restaurantConfirmationReachesTheOrderLive() {
        Context app = RuntimeEnvironment.getApplication();
        int id = Flows.placeDineInOrder("Pizza Pepperoni");
        Host.until("channel subscribed", () -> Host.pusher().isSubscribed("pedido_" + id));

        Host.restaurant(id, "estado", "estado=confirmado&mensaje=En+preparaci%C3%B3n");
        int local = DataPedido.getIdByRemote(app, id);
        Host.until("order confirmed", () -> PedidoHelper.getInstance(local).getEstado() == EstadoPedido.CONFIRMADO);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.until("notification", () -> shadowOf(notifications).getNotification(id) != null);
        assertTrue(shadowOf(notifications).getNotification(id).extras.getString("android.title").startsWith("Pedido confirmado"));
    }
}
