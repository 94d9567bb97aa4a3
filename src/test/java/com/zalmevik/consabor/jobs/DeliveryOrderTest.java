package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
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
        DomicilioDetalleActivity detail = Robolectric.buildActivity(DomicilioDetalleActivity.class, Flows.nextStarted(progress)).setup().get();
        Host.until("the order's dish", () -> Ui.findItem(detail.getWindow().getDecorView(), "Pizza Pepperoni") != null);
        assertEquals(((TextView) progress.findViewById(R.id.total)).getText().toString(), ((TextView) detail.findViewById(R.id.pedido_total)).getText().toString());

        TextView action = detail.findViewById(R.id.pedido_action);
        assertEquals("PAGAR", action.getText().toString());
        action.performClick();
        Intent toSdk = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), toSdk.getComponent().getClassName());
    }

    @Test
    public void deliveriesScreenShowsTheSentOrderOpensItsDetailAndCancelsIt() {
        Context app = RuntimeEnvironment.getApplication();
        Intent toProgress = Flows.placeDeliveryOrder("Pizza Pepperoni");
        int id = Host.backend().lastOrderId();
        int local = toProgress.getIntExtra("domicilio_id", -1);
        DomiciliosActivity deliveries = Robolectric.buildActivity(DomiciliosActivity.class,
                new Intent(app, DomiciliosActivity.class).putExtra("pedido_id", local)).setup().get();
        assertEquals("Ana Gomez", ((TextView) deliveries.findViewById(R.id.nombre)).getText().toString());
        assertEquals("Calle 98 # 52-115", ((TextView) deliveries.findViewById(R.id.cupo)).getText().toString());
        assertEquals(View.VISIBLE, deliveries.findViewById(R.id.cancel).getVisibility());

        Ui.tapText(deliveries, "Detalle");
        assertEquals(local, Flows.nextStarted(deliveries).getIntExtra("domicilio_id", -1));

        deliveries.findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until("cancelled", () -> PedidoHelper.getInstance(local).getEstado() == EstadoPedido.CANCELADO);
        assertEquals("cancelado", Host.backend().order(id).get("estado").getAsString());
    }
}
