/*
 * Exercises the payment SDK's own screens as the app opens them: the drawer's payment-methods
 * entry, the terms checkbox and terms dialog on the payment form, and filling the card form from a
 * scan result. Each form test builds the SDK activity from the Intent the app started for a
 * result, taken from a delivery order's progress screen by Payments.payFromProgress. The tests
 * then drive the SDK's views directly by the SDK's own resource ids.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    @Test
    public void drawerPaymentMethodsOpenTheSavedCards() {
        // No sign-in comes before this test, and the card list it reaches is expected to be empty.
        com.zalmevik.consabor.ui.activity.MainActivity main = Robolectric.buildActivity(com.zalmevik.consabor.ui.activity.MainActivity.class).setup().get();
        android.view.Menu menu = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The drawer's handler is called directly with the menu item, so the drawer never has to
        // be opened.
        main.onNavigationItemSelected(menu.findItem(R.id.nav_metodo_de_pago));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AvailableCreditCardsActivity.class.getName(), next.getComponent().getClassName());
        Activity cards = Robolectric.buildActivity(AvailableCreditCardsActivity.class, next).setup().get();
        // The visible empty view means the SDK listed no saved cards.
        assertEquals(View.VISIBLE, cards.findViewById(com.evlanix.mobile.android.sdk.R.id.creditCardEmptyView).getVisibility());
    }

    @Test
    public void termsSavedAtRegistrationOpenInTheTermsDialog() {
        Intent toSdk = Payments.payFromProgress(Flows.placeDeliveryOrder("Pizza Pepperoni"));
        com.evlanix.mobile.android.sdk.storage.PayUPreferences preferences = com.evlanix.mobile.android.sdk.storage.PayUPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The terms file is saved during registration, so the test polls for it before checking
        // that its version is 1.
        Host.until("terms saved", () -> preferences.getPayerTermsResourceFile() != null);
        assertEquals("1", preferences.getPayerTermsVersion());

        android.support.v4.app.FragmentActivity sdk = (android.support.v4.app.FragmentActivity) Robolectric.buildActivity(PaymentActivity.class, toSdk).setup().get();
        // The terms box shows what the pay button follows: ticked, then unticked.
        CheckBox eula = sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.checkboxAcceptEULA);
        View pay = sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.buttonPayment);
        // The box starts ticked with the pay button enabled. One click unticks it, and that must
        // disable the button as well.
        assertTrue(eula.isChecked() && pay.isEnabled());
        eula.performClick();
        assertTrue(!eula.isChecked() && !pay.isEnabled());
        TextView terms = sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.textViewTermsAndConditions);
        // The terms text carries clickable spans. Calling the first span's onClick acts like a tap
        // on that link.
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) terms.getText()).getSpans(0, terms.length(), android.text.style.ClickableSpan.class);
        links[0].onClick(terms);
        // The terms dialog may be a top-level fragment or a child of one, so on every poll both
        // levels of each fragment manager are searched.
        Host.until("terms dialog", () -> {
            for (android.support.v4.app.Fragment f : sdk.getSupportFragmentManager().getFragments()) {
                for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof com.evlanix.mobile.android.sdk.creditcard.TermsAndConditionsDialog) return true;
                }
                if (f instanceof com.evlanix.mobile.android.sdk.creditcard.TermsAndConditionsDialog) return true;
            }
            return false;
        });
    }

    @Test
    public void scannedCardFillsTheCardForm() {
        Intent toSdk = Payments.payFromProgress(Flows.placeDeliveryOrder("Pizza Pepperoni"));
        Activity sdk = Robolectric.buildActivity(PaymentActivity.class, toSdk).setup().get();
        Host.until("payment form", () -> sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.scanButton) != null);
        sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.scanButton).performClick();
        // The scan button starts the scanner activity for a result. Its Intent is taken here and
        // answered by hand below.
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(sdk).getNextStartedActivityForResult();
        assertEquals("io.card.payment.CardIOActivity", scan.intent.getComponent().getClassName());

        // Using next year keeps the scanned expiry in the future whenever the test runs.
        int nextYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        Intent result = new Intent().putExtra("io.card.payment.scanResult",
                new io.card.payment.CreditCard("4111111111111111", 7, nextYear, null, null, null));
        // Delivering RESULT_OK with the scan extra to the SDK screen fills in its form.
        shadowOf(sdk).receiveResult(scan.intent, Activity.RESULT_OK, result);
        // The card number comes back grouped in blocks of four digits.
        assertEquals("4111 1111 1111 1111", ((EditText) sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.editTextCardNumber)).getText().toString());
        // The expiry shows as two-digit month and year; for example, month 7 with a year ending in
        // 05 gives 07/05. Locale.US keeps the digits in ASCII.
        assertEquals(String.format(java.util.Locale.US, "07/%02d", nextYear % 100),
                ((EditText) sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.editTextExpireDate)).getText().toString());
    }
}
