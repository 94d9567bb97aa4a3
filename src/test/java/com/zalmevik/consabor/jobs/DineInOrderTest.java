/*
 * Covers dine-in orders after they are sent: table validation, restaurant events reaching the
 * order's screens and notifications, waiter calls, self-service orders, cancelling, and one event
 * delivered twice, live and by push. Host.restaurant plays the restaurant by posting an event for
 * a remote order id, Host.pusher() reports channel subscriptions, and Host.backend() records what
 * the app sent. Screens are opened with the local id from DataPedido.getIdByRemote, while backend
 * and notification lookups use the remote id. Two helpers in the middle of the class either wait a
 * fixed 1.5 seconds or poll until a notification is posted.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;
import android.content.Context;

import com.google.gson.JsonObject;
import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.Ui;
import com.zalmevik.consabor.ui.activity.pedido.PedidoDetalleActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidoDetalleAutoActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidoProgressActivity;
import com.zalmevik.consabor.utils.tools.GCMListenerRouterService;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.data.DataPedido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DineInOrderTest {

    @Test
    public void dishFromTheMenuIsOrderedAtTheTable() {
        // The second argument is the typed table number; an empty string is sent first to provoke
        // the refusal dialog.
        com.zalmevik.consabor.ui.activity.pedido.PedidoInternoActivity send = Flows.sendAtTable(Flows.confirmCart("napoli", "interno", "Pizzas", "Pizza Pepperoni"), "");
        // An empty field is table 0, which Napoli doesn't have.
        Host.until("refused", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Ui.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No existe esta mesa para este RESTAURANTE") != null);
        // Captured after the refusal, so the wait below passes only for an order sent once a valid
        // table is entered.
        int before = Host.backend().lastOrderId();
        ShadowDialog.getLatestDialog().dismiss();
        ((android.widget.EditText) send.findViewById(R.id.lugar)).setText("7");
        send.findViewById(R.id.action).performClick();
        Host.until("order sent", () -> Host.backend().lastOrderId() > before);
        Flows.nextStarted(send);
        JsonObject order = Host.backend().order(Host.backend().lastOrderId());
        // 25200 is one Pizza Pepperoni, the only dish in the cart.
        assertEquals(25200, order.get("total").getAsInt());
        assertEquals(7, order.get("mesa").getAsInt());
    }

    @Test
    public void restaurantConfirmationReachesTheOrderLive() {
        Context app = RuntimeEnvironment.getApplication();
        int id = Flows.placeDineInOrder("Pizza Pepperoni");
        // Events are triggered only after the app has subscribed to pedido_<remote id>, the
        // channel that carries this order's events.
        Host.until("channel subscribed", () -> Host.pusher().isSubscribed("pedido_" + id));
        int local = DataPedido.getIdByRemote(app, id);
        // The order's progress screen, left for another while the restaurant confirms.
        org.robolectric.android.controller.ActivityController<PedidoProgressActivity> screen = Robolectric.buildActivity(PedidoProgressActivity.class,
                new Intent(app, PedidoProgressActivity.class).putExtra("pedido_id", local)).setup();
        assertTrue(screen.get().findViewById(R.id.cancelar).isShown());
        // The screen is stopped, not destroyed, so the later restart and resume show whether it
        // refreshes from the stored state.
        screen.pause().stop();

        // The body is form-encoded, so + stands for a space and the accent is percent-encoded.
        Host.restaurant(id, "estado", "estado=confirmado&mensaje=En+preparaci%C3%B3n");
        Host.until("order confirmed", () -> PedidoHelper.getInstance(local).getEstado() == EstadoPedido.CONFIRMADO);
        // The notification is looked up by the remote order id, and its title must start with the
        // confirmation text.
        assertTrue(notification(id).extras.getString("android.title").startsWith("Pedido confirmado"));
        // Back on it: confirmed, and no longer offered for cancelling.
        screen.restart().resume();
        assertTrue(screen.get().findViewById(R.id.two_label).isShown());
        assertFalse(screen.get().findViewById(R.id.cancelar).isShown());
    }

    @Test
    public void waiterCallIsSentAndItsAnswerShowsOnTheOpenOrder() {
        Context app = RuntimeEnvironment.getApplication();
        int id = Flows.placeDineInOrder("Pizza Pepperoni");
        Host.until("channel subscribed", () -> Host.pusher().isSubscribed("pedido_" + id));
        Intent open = new Intent(app, PedidoDetalleActivity.class).putExtra("pedido_id", DataPedido.getIdByRemote(app, id));
        PedidoDetalleActivity detail = Robolectric.buildActivity(PedidoDetalleActivity.class, open).setup().get();

        // callWaiter is invoked directly with a null argument instead of a tap on its button.
        detail.callWaiter(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.respuesta)).setSelection(0);
        dialog.findViewById(R.id.accion).performClick();
        // The call is matched by the remote order id carried in its id field.
        Host.until("call sent", () -> Host.backend().waiterCalls.stream().anyMatch(c -> c.get("id").getAsInt() == id));
        assertEquals("La cuenta", Host.backend().waiterCalls.get(Host.backend().waiterCalls.size() - 1).get("opcion").getAsString());

        Host.restaurant(id, "llamado", "respuesta=Ya+vamos");
        // The answer opens a new dialog, so the dialog used for the call is excluded before the
        // text is looked for.
        Host.until("waiter's answer", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()
                && Ui.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ya vamos") != null);
    }

    @Test
    public void selfServiceOrderOpensItsOwnDetailWhereTheWaiterIsCalled() {
        Context app = RuntimeEnvironment.getApplication();
        int id = Flows.placeDineInOrder("burger", "Hamburguesas", "Hamburguesa Clásica");
        // A self-service order goes out without a table.
        assertFalse(Host.backend().order(id).has("mesa"));
        Intent open = new Intent(app, PedidoProgressActivity.class).putExtra("pedido_id", DataPedido.getIdByRemote(app, id));
        PedidoProgressActivity progress = Robolectric.buildActivity(PedidoProgressActivity.class, open).setup().get();
        // No table: its number is hidden with its label.
        assertFalse(progress.findViewById(R.id.mesa).isShown());
        progress.findViewById(R.id.detalle).performClick();
        Intent next = shadowOf(progress).getNextStartedActivity();
        // A self-service order opens PedidoDetalleAutoActivity rather than PedidoDetalleActivity.
        assertEquals(PedidoDetalleAutoActivity.class.getName(), next.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<PedidoDetalleAutoActivity> screen = Robolectric.buildActivity(PedidoDetalleAutoActivity.class, next).setup();
        PedidoDetalleAutoActivity detail = screen.get();
        Host.until("the order's dish", () -> Ui.findItem(detail.getWindow().getDecorView(), "Hamburguesa Clásica") != null);
        // The sent order can be cancelled from here too.
        TextView action = detail.findViewById(R.id.pedido_action);
        assertEquals("Cancelar", action.getText().toString());
        assertTrue(action.isEnabled());
        // "Agregar productos" opens the menu; Back comes to this order's detail.
        shadowOf(detail).clickMenuItem(R.id.menu_add);
        // The detail is stopped while the menu is in front, and the menu is then destroyed as Back
        // would do, before the detail resumes.
        screen.pause().stop();
        Robolectric.buildActivity(com.zalmevik.consabor.ui.activity.RestauranteActivity.class, shadowOf(detail).getNextStartedActivity()).setup().pause().stop().destroy();
        screen.restart().resume();
        // Here the waiter call is reached through its visible text, and the dialog is sent with
        // its default answer.
        Ui.tapText(detail, "Llamar al mesero");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.accion).performClick();
        Host.until("call sent", () -> Host.backend().waiterCalls.stream().anyMatch(c -> c.get("id").getAsInt() == id));
    }

    @Test
    public void pushMessageTakesTheSamePathAsTheLiveEvent() {
        Context app = RuntimeEnvironment.getApplication();
        int id = Flows.placeDineInOrder("Pizza Pepperoni");
        Host.until("channel subscribed", () -> Host.pusher().isSubscribed("pedido_" + id));
        // The event payload is a JSON string nested inside the push extra u, so it is quoted a
        // second time with JSONObject.quote. Its uuid is what identifies a repeat.
        String data = "{\"uuid\":\"push-" + id + "\",\"id\":" + id + ",\"mensaje\":\"Rechazado\"}";
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMListenerRouterService.class)
                .putExtra("from", "stand-in-sender")
                .putExtra("u", "{\"channel\":\"pedido_" + id + "\",\"event\":\"pedido-rechazado\",\"data\":" + org.json.JSONObject.quote(data) + "}");
        // startCommand with flags 0 and start id 1 hands the push intent to the router service, as
        // a system delivery would.
        Robolectric.buildService(GCMListenerRouterService.class, push).create().startCommand(0, 1);
        int local = DataPedido.getIdByRemote(app, id);
        Host.until("order rejected", () -> PedidoHelper.getInstance(local).getEstado() == EstadoPedido.RECHAZADO);

        // The same event again (as by Pusher and by push) bumps its counter and is not handled again.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification is awaited before all are cleared, so the check at the end can
        // only see one posted by the repeat.
        notification(id);
        notifications.cancelAll();
        Robolectric.buildService(GCMListenerRouterService.class, push).create().startCommand(0, 1);
        // The uuid row keeps one counter per delivery channel. Two deliveries must sum to 2 across
        // both columns, whichever column each delivery was counted in.
        Host.until("counted twice", () -> {
            try (android.database.Cursor uuids = com.zalmevik.consabor.database.data.DataUuid.findAll(app)) {
                while (uuids.moveToNext()) {
                    if (uuids.getString(uuids.getColumnIndex("uuid")).equals("push-" + id))
                        return uuids.getInt(uuids.getColumnIndex("pusher")) + uuids.getInt(uuids.getColumnIndex("pushwoosh")) == 2;
                }
                // No row for this uuid yet, so the wait keeps polling.
                return false;
            }
        });
        // A notification goes out once its logo request ends: give that time.
        long settled = System.currentTimeMillis() + 1500;
        Host.until("logo request ended", () -> System.currentTimeMillis() > settled);
        // A notification here could only come from the repeat, so its absence shows the repeat was
        // not acted on.
        assertNull(shadowOf(notifications).getNotification(id));
    }

    @Test
    public void sentOrderIsCancelledOnceOnly() {
        Context app = RuntimeEnvironment.getApplication();
        int id = Flows.placeDineInOrder("Pizza Pepperoni");
        int local = DataPedido.getIdByRemote(app, id);
        Intent open = new Intent(app, PedidoDetalleActivity.class).putExtra("pedido_id", local);
        org.robolectric.android.controller.ActivityController<PedidoDetalleActivity> screen = Robolectric.buildActivity(PedidoDetalleActivity.class, open).setup();
        PedidoDetalleActivity detail = screen.get();
        // "Agregar productos" opens the restaurant's menu; Back comes to this order's detail.
        shadowOf(detail).clickMenuItem(R.id.menu_add);
        screen.pause().stop();
        Robolectric.buildActivity(com.zalmevik.consabor.ui.activity.RestauranteActivity.class, shadowOf(detail).getNextStartedActivity()).setup().pause().stop().destroy();
        screen.restart().resume();
        TextView action = detail.findViewById(R.id.pedido_action);
        assertEquals("Cancelar", action.getText().toString());
        assertTrue(action.isEnabled());
        // One click and one confirmation must cancel the order; the backend's estado is read only
        // after the local state turns CANCELADO.
        action.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until("cancelled", () -> PedidoHelper.getInstance(local).getEstado() == EstadoPedido.CANCELADO);
        assertEquals("cancelado", Host.backend().order(id).get("estado").getAsString());
    }

    /** Another order's event, once delivered: no dialog shows it, and its notification stays. */
    private static void leftAlone(int other, String message) {
        // This is a fixed 1.5 second wall-clock wait, because an event that must have no visible
        // effect leaves no state change to poll for.
        long settled = System.currentTimeMillis() + 1500;
        Host.until("event delivered", () -> System.currentTimeMillis() > settled);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && Ui.findText(d.getWindow().getDecorView(), message) != null));
        // The other order's notification must still be posted, which also shows that the event did
        // arrive.
        notification(other);
    }

    /** A pushed event's notification, once posted. */
    private static android.app.Notification notification(int id) {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until the shadow notification manager holds a notification under this remote order
        // id, then returns it.
        Host.until("notification " + id, () -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void eachOrderKeepsItsNotificationScreenAndEvents() {
        Context app = RuntimeEnvironment.getApplication();
        int napoli = Flows.placeDineInOrder("Pizza Pepperoni");
        int burger = Flows.placeDineInOrder("burger", "Hamburguesas", "Hamburguesa Clásica");
        Host.until("channels subscribed", () -> Host.pusher().isSubscribed("pedido_" + napoli) && Host.pusher().isSubscribed("pedido_" + burger));
        int burgerLocal = DataPedido.getIdByRemote(app, burger);
        // Burger's self-service detail leaves Napoli's update to Napoli.
        org.robolectric.android.controller.ActivityController<PedidoDetalleAutoActivity> burgerDetail = Robolectric.buildActivity(PedidoDetalleAutoActivity.class,
                new Intent(app, PedidoDetalleAutoActivity.class).putExtra("pedido_id", burgerLocal)).setup();
        // This event is sent while Burger's detail is in front: the Napoli message must not open a
        // dialog there, yet Napoli's notification must appear.
        Host.restaurant(napoli, "estado", "estado=actualizado&mensaje=Pizza+en+el+horno");
        leftAlone(napoli, "Pizza en el horno");
        burgerDetail.pause().stop().destroy();
        // Each notification's saved intent is read so it can be compared with its own remote order
        // id under pedido_id_remoto.
        Intent toNapoli = shadowOf(notification(napoli).contentIntent).getSavedIntent();
        Host.restaurant(burger, "estado", "estado=confirmado&mensaje=Gracias+burger");
        Intent toBurger = shadowOf(notification(burger).contentIntent).getSavedIntent();
        // Each notification opens its own order.
        assertEquals(napoli, shadowOf(notification(napoli).contentIntent).getSavedIntent().getIntExtra("pedido_id_remoto", -1));
        assertEquals(burger, toBurger.getIntExtra("pedido_id_remoto", -1));
        Host.until("burger confirmed", () -> PedidoHelper.getInstance(burgerLocal).getEstado() == EstadoPedido.CONFIRMADO);

        // Napoli's progress, then Burger's from its notification, then Back.
        org.robolectric.android.controller.ActivityController<PedidoProgressActivity> first = Robolectric.buildActivity(PedidoProgressActivity.class, toNapoli).setup();
        first.pause().stop();
        // Burger's screen, opened from its notification, is closed again, so Napoli's progress
        // resumes on top and must still show Napoli's id.
        Robolectric.buildActivity(PedidoProgressActivity.class, toBurger).setup().pause().stop().destroy();
        first.restart().resume();
        PedidoProgressActivity progress = first.get();
        assertEquals(String.valueOf(napoli), ((TextView) progress.findViewById(R.id.pedido_id)).getText().toString());
        // two_label stays hidden because only Burger was confirmed, not Napoli.
        assertFalse(progress.findViewById(R.id.two_label).isShown());

        // Napoli's detail leaves Burger's update to Burger.
        progress.findViewById(R.id.detalle).performClick();
        first.pause().stop();
        org.robolectric.android.controller.ActivityController<PedidoDetalleActivity> napoliDetail = Robolectric.buildActivity(PedidoDetalleActivity.class, Flows.nextStarted(progress)).setup();
        Host.restaurant(burger, "estado", "estado=actualizado&mensaje=Burger+sin+queso");
        leftAlone(burger, "Burger sin queso");
        napoliDetail.pause().stop().destroy();
        first.restart().resume();

        // Burger's closing leaves Napoli's progress alone too.
        Host.restaurant(burger, "estado", "estado=cerrado&mensaje=Gracias+burger");
        leftAlone(burger, "Gracias burger");

        // Napoli's own update shows there.
        Host.restaurant(napoli, "estado", "estado=actualizado&mensaje=Agregamos+hielo");
        // The dialog must be the latest one and still showing, because dialogs for other orders
        // are also recorded.
        Host.until("update shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Ui.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Agregamos hielo") != null);

        // Its Cancelar cancels Napoli's order only.
        progress.findViewById(R.id.cancelar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait checks the backend directly here; Burger, closed earlier, must keep its cerrado
        // state.
        Host.until("cancelled", () -> "cancelado".equals(Host.backend().order(napoli).get("estado").getAsString()));
        assertEquals("cerrado", Host.backend().order(burger).get("estado").getAsString());
    }

    @Test
    public void openOrdersAreSubscribedAgainWhenTheAppStarts() {
        int id = Flows.placeDineInOrder("Pizza Pepperoni");
        // Exactly one subscriber is required first, so a later count of 2 can only come from the
        // repeated startup.
        Host.until("channel subscribed", () -> Host.pusher().subscribers("pedido_" + id) == 1);
        // The process starts again: a new application subscribes the stored open orders.
        ((com.zalmevik.consabor.ui.controller.ApplicationController) RuntimeEnvironment.getApplication()).onCreate();
        Host.until("subscribed again", () -> Host.pusher().subscribers("pedido_" + id) == 2);
    }
}
