/*
 * Checks a card payment that the gateway declines. Payments.payDineInOrder confirms a dine-in
 * order, pays it from its detail screen and returns the result screen. That screen's amount, state
 * and description must show the decline, and the backend must have stored the DECLINED state.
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

@RunWith(RobolectricTestRunner.class)
public class PayDeclinedTest {

    @After
    public void unpaid() {
        Host.gateway().setApproving(false);
    }

    @Test
    public void declinedCardPaymentIsShownAndRecorded() {
        // A confirmed dine-in order, paid from its detail, for its total after the 10 % off.
        RespuestaPagoActivity result = Payments.payDineInOrder();
        // The amount is 28,000 − 2,800 = 25,200, shown with a thousands comma and the COP suffix.
        assertEquals("$25,200 COP", ((TextView) result.findViewById(R.id.valor)).getText().toString());
        assertEquals("Declined", ((TextView) result.findViewById(R.id.estado)).getText().toString());
        assertEquals("Transacción rechazada por el banco", ((TextView) result.findViewById(R.id.descripcion)).getText().toString());
        // The backend's newest payment record holds the state in upper case, while the screen
        // shows Declined.
        Map<String, String> sent = Host.backend().payments.get(Host.backend().payments.size() - 1);
        assertEquals("DECLINED", sent.get("state"));
    }
}
