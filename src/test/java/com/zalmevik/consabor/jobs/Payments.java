/*
 * Helpers that pay an order by card through the payment SDK's screens and return what the tests
 * check. An order is placed through Flows, its progress or detail screen is built and its pay
 * action tapped. payOnSdk then takes the SDK Intent that tap started, waits for this run's device
 * registration with Host.gateway(), fills in the card form, and passes the SDK's result back to
 * the app. The last gateway installation is read before each tap, so the wait can tell a fresh
 * registration from one left over by an earlier test.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.mobile.android.sdk.activity.AvailableCreditCardsActivity;
import com.evlanix.mobile.android.sdk.activity.PaymentActivity;
import com.evlanix.mobile.android.sdk.messaging.MessagingSession;
import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.activity.RespuestaPagoActivity;
import com.zalmevik.consabor.ui.activity.domicilio.DomicilioProgressActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Paying a delivery order by card through the SDK's screens, shared by the payment tests. Each
 * paying test has a class (and so a JVM) of its own: the SDK's registration timers outlive a test.
 */
final class Payments {

    /**
     * No instances are made; every helper is static.
     */
    private Payments() {
    }

    /** A second delivery order, paid with the card kept by the first payment and its CVV. */
    static void payWithTheSavedCard() {
        // Napoli has the first order still open: this one goes to Burger Station in the same mall.
        Intent toSdk = payFromProgress(Flows.placeDeliveryOrder("burger", "Hamburguesas", "Hamburguesa Clásica"));
        // The form shows the saved-card list, and exactly one row is awaited: the card kept by the
        // earlier payment.
        Activity sdk = Robolectric.buildActivity(PaymentActivity.class, toSdk).setup().get();
        Host.until("saved cards", () -> sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.registeredCreditCardsList) != null);
        com.evlanix.mobile.android.sdk.widget.LinearListView cards = sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.registeredCreditCardsList);
        Host.until("saved card row", () -> cards.getChildCount() == 1);
        text(sdk, com.evlanix.mobile.android.sdk.R.id.editTextFullName, "Ana Gomez");
        text(sdk, com.evlanix.mobile.android.sdk.R.id.editTextIdentificationNumber, "1234567");
        ((CheckBox) sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.checkboxAcceptEULA)).setChecked(true);
        // The first tap asks for the card's security code, the second pays.
        sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.buttonPayment).performClick();
        // After the first tap, the saved card's row shows its security-code field, and the code is
        // typed into that row rather than into the new-card form.
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(com.evlanix.mobile.android.sdk.R.id.cvvContainer).getVisibility());
        ((EditText) cards.getChildAt(0).findViewById(com.evlanix.mobile.android.sdk.R.id.cvvField)).setText("123");
        // Counting the gateway's payments first means the entry at index before is the one this
        // tap sends.
        int before = Host.gateway().payments.size();
        sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.buttonPayment).performClick();
        Host.until("token payment", () -> Host.gateway().payments.size() > before);
        com.google.gson.JsonObject card = Host.gateway().payments.get(before).getAsJsonObject("transaction").getAsJsonObject("creditCard");
        // The token sent must equal the first card the gateway holds for the SDK session's
        // account, which shows the saved card was used.
        assertEquals(Host.gateway().cardsOf(MessagingSession.getInstance().getAccountId()).get(0).get("token").getAsString(), card.get("token").getAsString());
        Host.until("payment answered", () -> sdk.isFinishing());
    }

    /** Opens the delivery's progress screen and taps PAGAR; returns the SDK's payment screen it starts. */
    static Intent payFromProgress(Intent open) {
        DomicilioProgressActivity progress = Robolectric.buildActivity(DomicilioProgressActivity.class, open).setup().get();
        progress.findViewById(R.id.pay).performClick();
        // The SDK is started for a result, so its Intent is read from the start-for-result queue,
        // not from the plain started-activity queue.
        return shadowOf(progress).getNextStartedActivityForResult().intent;
    }

    /** Pays a delivery order by card from its progress screen; returns the result screen. */
    static RespuestaPagoActivity payDeliveryOrder() {
        // Pays without ticking the card-saving box.
        return payDeliveryOrder(false);
    }

    static RespuestaPagoActivity payDeliveryOrder(boolean saveCard) {
        Intent open = Flows.placeDeliveryOrder("Pizza Pepperoni");
        // The backend's newest id, read right after placing, is this order's id; it is used later
        // to wait until the payment is recorded on the order.
        int id = Host.backend().lastOrderId();
        assertEquals(DomicilioProgressActivity.class.getName(), open.getComponent().getClassName());
        DomicilioProgressActivity progress = Robolectric.buildActivity(DomicilioProgressActivity.class, open).setup().get();
        // Read before tapping pay, so payOnSdk can wait for an installation that differs from this
        // one.
        String earlier = Host.gateway().lastInstallation();
        progress.findViewById(R.id.pay).performClick();
        return payOnSdk(progress, earlier, id, saveCard);
    }

    /** A dine-in order, once the restaurant confirms it, paid by card from its detail; returns the result screen. */
    static RespuestaPagoActivity payDineInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        int id = Flows.placeDineInOrder("Pizza Pepperoni");
        // The confirmation is pushed only after the app listens on pedido_<id>.
        Host.until("channel subscribed", () -> Host.pusher().isSubscribed("pedido_" + id));
        Host.restaurant(id, "estado", "estado=confirmado");
        // Local rows use their own id, looked up from the backend id. PedidoHelper and the detail
        // screen take the local id.
        int local = com.zalmevik.consabor.database.data.DataPedido.getIdByRemote(app, id);
        // The local CONFIRMADO state is awaited before the detail opens, and the detail's action
        // is then expected to read Pagar and be enabled.
        Host.until("confirmed", () -> com.zalmevik.consabor.database.PedidoHelper.getInstance(local).getEstado() == com.zalmevik.consabor.database.EstadoPedido.CONFIRMADO);
        Activity detail = Robolectric.buildActivity(com.zalmevik.consabor.ui.activity.pedido.PedidoDetalleActivity.class,
                new Intent(app, com.zalmevik.consabor.ui.activity.pedido.PedidoDetalleActivity.class).putExtra("pedido_id", local)).setup().get();
        TextView action = detail.findViewById(R.id.pedido_action);
        assertEquals("Pagar", action.getText().toString());
        assertTrue(action.isEnabled());
        String earlier = Host.gateway().lastInstallation();
        action.performClick();
        return payOnSdk(detail, earlier, id, false);
    }

    /** Pays on the SDK's screen that the activity started, and hands the answer back to it. */
    private static RespuestaPagoActivity payOnSdk(Activity from, String earlier, int id, boolean saveCard) {
        Application app = RuntimeEnvironment.getApplication();
        // The screen that tapped pay started the SDK for a result; that Intent is the one checked
        // and handed on.
        Intent toSdk = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), toSdk.getComponent().getClassName());
        // This start's registration, not one left running by an earlier test.
        Host.until("device registered with the gateway", () -> Host.gateway().lastInstallation() != null
                && !Host.gateway().lastInstallation().equals(earlier)
                && Host.gateway().lastInstallation().equals(MessagingSession.getInstance().getAccountId())
                && MessagingSession.getInstance().getPublicKey() != null);

        // The SDK screen is built only after registration, and its form is awaited because it may
        // appear after setup.
        Activity sdk = Robolectric.buildActivity(PaymentActivity.class, toSdk).setup().get();
        Host.until("payment form", () -> sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.editTextCardNumber) != null);
        text(sdk, com.evlanix.mobile.android.sdk.R.id.editTextFullName, "Ana Gomez");
        text(sdk, com.evlanix.mobile.android.sdk.R.id.editTextIdentificationNumber, "1234567");
        text(sdk, com.evlanix.mobile.android.sdk.R.id.editTextPhoneNumber, "3001234567");
        text(sdk, com.evlanix.mobile.android.sdk.R.id.editTextCardNumber, "4111111111111111");
        text(sdk, com.evlanix.mobile.android.sdk.R.id.editTextExpireDate, "12/30");
        text(sdk, com.evlanix.mobile.android.sdk.R.id.editTextSecurityCode, "123");
        ((CheckBox) sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.checkboxSaveCardByPayU)).setChecked(saveCard);
        ((CheckBox) sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.checkboxAcceptEULA)).setChecked(true);
        // One tap pays with the new card's details. saveCard has already set whether the SDK's box
        // for keeping the card is ticked.
        sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.buttonPayment).performClick();
        Host.until("payment answered", () -> sdk.isFinishing());
        // RESULT_OK is expected even for a declined card, because PayDeclinedTest also passes
        // through here; the outcome travels in the result Intent.
        assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());

        // Handing the SDK's result to the paying screen leads to RespuestaPagoActivity being
        // started. That start is recorded on the application, so it is read from there.
        shadowOf(from).receiveResult(toSdk, Activity.RESULT_OK, shadowOf(sdk).getResultIntent());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(RespuestaPagoActivity.class.getName(), shown.getComponent().getClassName());
        // The result screen is built only once the backend's order has an estado_pago field, so
        // later checks on stored payments see this payment.
        Host.until("payment recorded by the backend", () -> Host.backend().order(id).has("estado_pago"));
        return Robolectric.buildActivity(RespuestaPagoActivity.class, shown).setup().get();
    }

    /**
     * Types the value into the EditText with that id; a view of another type under that id would
     * fail the cast.
     */
    static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
