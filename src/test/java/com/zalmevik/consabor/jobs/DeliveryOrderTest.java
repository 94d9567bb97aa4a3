/*
 * Exercises delivery orders end to end: paying by card from the order detail, handing the progress
 * screen a new order through a new intent, and sending a cash order that is then listed, opened
 * and cancelled. Orders are created through Flows helpers. Results are checked on the screens, in
 * Host.backend(), which records what the app sent, and in the local PedidoHelper record reached by
 * the local id that intents carry.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evlanix.mobile.android.sdk.activity.PaymentActivity;
import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.Ui;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.ui.activity.domicilio.DomicilioDetalleActivity;
import com.zalmevik.consabor.ui.activity.domicilio.DomicilioProgressActivity;
import com.zalmevik.consabor.ui.activity.domicilio.DomiciliosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeliveryOrderTest {

    @Test
    public void detailListsTheDishesAndAnOrderPaidByCardGoesToPayment() {
        DomicilioProgressActivity progress = Robolectric.buildActivity(DomicilioProgressActivity.class, Flows.placeDeliveryOrder("Pizza Pepperoni")).setup().get();
        progress.findViewById(R.id.detalle).performClick();
        // The detail screen is built from the intent the progress screen started, so it receives
        // whatever extras that click put there.
        DomicilioDetalleActivity detail = Robolectric.buildActivity(DomicilioDetalleActivity.class, Flows.nextStarted(progress)).setup().get();
        Host.until("the order's dish", () -> Ui.findItem(detail.getWindow().getDecorView(), "Pizza Pepperoni") != null);
        // Both screens must show the same formatted total text, not just the same amount.
        assertEquals(((TextView) progress.findViewById(R.id.total)).getText().toString(), ((TextView) detail.findViewById(R.id.pedido_total)).getText().toString());

        TextView action = detail.findViewById(R.id.pedido_action);
        assertEquals("PAGAR", action.getText().toString());
        // An account address with digits and a hyphen in its domain is taken without asking again.
        com.zalmevik.consabor.utils.tools.SessionManager.getInstance(detail).setString("email", "ANA.GOMEZ@MI-CORREO2.CO");
        action.performClick();
        // Card payment is started for a result, so the intent is taken from the for-result queue,
        // not the plain started-activity queue.
        Intent toSdk = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), toSdk.getComponent().getClassName());
    }

    @Test
    public void progressScreenGivenAnotherOrderKeepsShowingItAlsoAfterARotation() {
        Intent first = Flows.placeDeliveryOrder("Pizza Pepperoni");
        Intent second = Flows.placeDeliveryOrder("burger", "Hamburguesas", "Hamburguesa Clásica");
        // This is read right after the second order is placed, so it is that order's remote id,
        // which the pedido_id view must show.
        String secondId = String.valueOf(Host.backend().lastOrderId());
        org.robolectric.android.controller.ActivityController<DomicilioProgressActivity> progress = Robolectric.buildActivity(DomicilioProgressActivity.class, first).setup();
        // Pause, newIntent, resume is how a running activity receives a new intent while keeping
        // its instance; the screen must then switch to the second order.
        progress.pause().newIntent(second).resume();
        assertEquals(secondId, ((TextView) progress.get().findViewById(R.id.pedido_id)).getText().toString());
        // After the rotation the id must still be the second order's, not the first one from the
        // launch intent.
        assertEquals(secondId, ((TextView) Flows.rotate(progress).get().findViewById(R.id.pedido_id)).getText().toString());
    }

    @Test
    public void deliveriesScreenShowsTheSentOrderOpensItsDetailAndCancelsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Paid in cash, with the amount typed as money and a barrio with an accent.
        com.zalmevik.consabor.ui.activity.domicilio.DatosEnvioActivity form = Flows.deliveryForm("napoli", "Pizzas", "Pizza Pepperoni");
        ((TextView) form.findViewById(R.id.barrio)).setText("Santa Mónica");
        ((TextView) form.findViewById(R.id.paga)).setText("$60.000");
        ((android.widget.Spinner) form.findViewById(R.id.pay)).setSelection(2);
        Intent toProgress = Flows.sendDelivery(form);
        int id = Host.backend().lastOrderId();
        // The progress intent carries the local database id, which PedidoHelper and the deliveries
        // screen take; the backend lookups use id instead.
        int local = toProgress.getIntExtra("domicilio_id", -1);
        assertEquals(1, Host.backend().order(id).get("metodo_pago").getAsInt());
        // The typed "$60.000" is stored as 60000: the currency sign and the dot used as thousands
        // separator are dropped.
        assertEquals(60000, PedidoHelper.getInstance(local).getDatosEnvioDomicilio().getInt("cuanto_paga"));
        DomiciliosActivity deliveries = Robolectric.buildActivity(DomiciliosActivity.class,
                new Intent(app, DomiciliosActivity.class).putExtra("pedido_id", local)).setup().get();
        assertEquals("Ana Gómez", ((TextView) deliveries.findViewById(R.id.nombre)).getText().toString());
        assertEquals("Calle 98 # 52-115", ((TextView) deliveries.findViewById(R.id.cupo)).getText().toString());
        assertEquals(View.VISIBLE, deliveries.findViewById(R.id.cancel).getVisibility());

        Ui.tapText(deliveries, "Detalle");
        Intent toDetail = Flows.nextStarted(deliveries);
        assertEquals(local, toDetail.getIntExtra("domicilio_id", -1));
        // A sent cash order's detail offers its cancel, as the progress screen does.
        TextView action = Robolectric.buildActivity(DomicilioDetalleActivity.class, toDetail).setup().get().findViewById(R.id.pedido_action);
        assertEquals("CANCELAR", action.getText().toString());
        assertTrue(action.isEnabled());

        deliveries.findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling completes asynchronously; once the local state reads CANCELADO, the backend
        // must already hold "cancelado".
        Host.until("cancelled", () -> PedidoHelper.getInstance(local).getEstado() == EstadoPedido.CANCELADO);
        assertEquals("cancelado", Host.backend().order(id).get("estado").getAsString());
    }
}
