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
public class PayOrderTest {

    @After
    public void unpaid() {
        Host.gateway().setApproving(false);
    }

    @Test
    public void declinedCardPaymentIsShownAndRecorded() {
        RespuestaPagoActivity result = payDeliveryOrder();
        assertEquals("Declined", ((TextView) result.findViewById(R.id.estado)).getText().toString());
        assertEquals("Transacción rechazada por el banco", ((TextView) result.findViewById(R.id.descripcion)).getText().toString());
        Map<String, String> sent = Host.backend().payments.get(Host.backend().payments.size() - 1);
        assertEquals("DECLINED", sent.get("state"));
    }

    @Test
    public void approvedCardPaymentIsShownAndRecorded() {
        Host.gateway().setApproving(true);
        RespuestaPagoActivity result = payDeliveryOrder();
        assertEquals("Approved", ((TextView) result.findViewById(R.id.estado)).getText().toString());
        assertEquals("Transacción aprobada", ((TextView) result.findViewById(R.id.descripcion)).getText().toString());
        Map<String, String> sent = Host.backend().payments.get(Host.backend().payments.size() - 1);
        assertEquals("APPROVED", sent.get("state"));
    }

    @Test
    public void drawerPaymentMethodsOpenTheSavedCards() {
        com.zalmevik.consabor.ui.activity.MainActivity main = Robolectric.buildActivity(com.zalmevik.consabor.ui.activity.MainActivity.class).setup().get();
        android.view.Menu menu = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(menu.findItem(R.id.nav_metodo_de_pago));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AvailableCreditCardsActivity.class.getName(), next.getComponent().getClassName());
        Activity cards = Robolectric.buildActivity(AvailableCreditCardsActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, cards.findViewById(com.evlanix.mobile.android.sdk.R.id.creditCardEmptyView).getVisibility());
    }

    @Test
    public void cardKeptAfterAnApprovedPaymentIsListedAndDeleted() {
        Host.gateway().setApproving(true);
        payDeliveryOrder(true);
        Host.until("saved card loaded", () -> MessagingSession.getInstance().getCreditCards().size() == 1);
        String installation = MessagingSession.getInstance().getAccountId();
        assertEquals(1, Host.gateway().cardsOf(installation).size());
        payWithTheSavedCard();

        Activity cards = Robolectric.buildActivity(AvailableCreditCardsActivity.class).setup().get();
        android.widget.ListView list = cards.findViewById(com.evlanix.mobile.android.sdk.R.id.EditCreditCardList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("************1111", ((TextView) row.findViewById(com.evlanix.mobile.android.sdk.R.id.maskedCardNumber)).getText().toString());
        row.findViewById(com.evlanix.mobile.android.sdk.R.id.Menu).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(com.evlanix.mobile.android.sdk.R.id.action_delete_credit_card));
        Host.until("confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until("card deleted", () -> Host.gateway().cardsOf(installation).isEmpty() && list.getAdapter().getCount() == 0);
    }

    @Test
    public void termsSavedAtRegistrationOpenInTheTermsDialog() {
        Intent open = Flows.placeDeliveryOrder("Pizza Pepperoni");
        DomicilioProgressActivity progress = Robolectric.buildActivity(DomicilioProgressActivity.class, open).setup().get();
        progress.findViewById(R.id.pay).performClick();
        Intent toSdk = shadowOf(progress).getNextStartedActivityForResult().intent;
        com.evlanix.mobile.android.sdk.storage.PayUPreferences preferences = com.evlanix.mobile.android.sdk.storage.PayUPreferences.getInstance(RuntimeEnvironment.getApplication());
        Host.until("terms saved", () -> preferences.getPayerTermsResourceFile() != null);
        assertEquals("1", preferences.getPayerTermsVersion());

        android.support.v4.app.FragmentActivity sdk = (android.support.v4.app.FragmentActivity) Robolectric.buildActivity(PaymentActivity.class, toSdk).setup().get();
        TextView terms = sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.textViewTermsAndConditions);
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) terms.getText()).getSpans(0, terms.length(), android.text.style.ClickableSpan.class);
        links[0].onClick(terms);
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
        Intent open = Flows.placeDeliveryOrder("Pizza Pepperoni");
        DomicilioProgressActivity progress = Robolectric.buildActivity(DomicilioProgressActivity.class, open).setup().get();
        progress.findViewById(R.id.pay).performClick();
        Intent toSdk = shadowOf(progress).getNextStartedActivityForResult().intent;
        Activity sdk = Robolectric.buildActivity(PaymentActivity.class, toSdk).setup().get();
        Host.until("payment form", () -> sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.scanButton) != null);
        sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.scanButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(sdk).getNextStartedActivityForResult();
        assertEquals("io.card.payment.CardIOActivity", scan.intent.getComponent().getClassName());

        int nextYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        Intent result = new Intent().putExtra("io.card.payment.scanResult",
                new io.card.payment.CreditCard("4111111111111111", 7, nextYear, null, null, null));
        shadowOf(sdk).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertEquals("4111 1111 1111 1111", ((EditText) sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.editTextCardNumber)).getText().toString());
        assertEquals(String.format(java.util.Locale.US, "07/%02d", nextYear % 100),
                ((EditText) sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.editTextExpireDate)).getText().toString());
    }

    /** A second delivery order, paid with the card kept by the first payment and its CVV. */
    private static void payWithTheSavedCard() {
        // Napoli has the first order still open: this one goes to Burger Station in the same mall.
        Intent open = Flows.placeDeliveryOrder("burger", "Hamburguesas", "Hamburguesa Clásica");
        DomicilioProgressActivity progress = Robolectric.buildActivity(DomicilioProgressActivity.class, open).setup().get();
        progress.findViewById(R.id.pay).performClick();
        Intent toSdk = shadowOf(progress).getNextStartedActivityForResult().intent;
        Activity sdk = Robolectric.buildActivity(PaymentActivity.class, toSdk).setup().get();
        Host.until("saved cards", () -> sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.registeredCreditCardsList) != null);
        com.evlanix.mobile.android.sdk.widget.LinearListView cards = sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.registeredCreditCardsList);
        Host.until("saved card row", () -> cards.getChildCount() == 1);
        text(sdk, com.evlanix.mobile.android.sdk.R.id.editTextFullName, "Ana Gomez");
        text(sdk, com.evlanix.mobile.android.sdk.R.id.editTextIdentificationNumber, "1234567");
        ((CheckBox) sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.checkboxAcceptEULA)).setChecked(true);
        // The first tap asks for the card's security code, the second pays.
        sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.buttonPayment).performClick();
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(com.evlanix.mobile.android.sdk.R.id.cvvContainer).getVisibility());
        ((EditText) cards.getChildAt(0).findViewById(com.evlanix.mobile.android.sdk.R.id.cvvField)).setText("123");
        int before = Host.gateway().payments.size();
        sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.buttonPayment).performClick();
        Host.until("token payment", () -> Host.gateway().payments.size() > before);
        com.google.gson.JsonObject card = Host.gateway().payments.get(before).getAsJsonObject("transaction").getAsJsonObject("creditCard");
        assertEquals(Host.gateway().cardsOf(MessagingSession.getInstance().getAccountId()).get(0).get("token").getAsString(), card.get("token").getAsString());
        Host.until("payment answered", () -> sdk.isFinishing());
    }

    /** Pays a delivery order by card from its progress screen; returns the result screen. */
    private static RespuestaPagoActivity payDeliveryOrder() {
        return payDeliveryOrder(false);
    }

    private static RespuestaPagoActivity payDeliveryOrder(boolean saveCard) {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = Flows.placeDeliveryOrder("Pizza Pepperoni");
        int id = Host.backend().lastOrderId();
        assertEquals(DomicilioProgressActivity.class.getName(), open.getComponent().getClassName());
        DomicilioProgressActivity progress = Robolectric.buildActivity(DomicilioProgressActivity.class, open).setup().get();
        progress.findViewById(R.id.pay).performClick();
        Intent toSdk = shadowOf(progress).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), toSdk.getComponent().getClassName());
        Host.until("device registered with the gateway", () -> MessagingSession.getInstance().getAccountId() != null);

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
        sdk.findViewById(com.evlanix.mobile.android.sdk.R.id.buttonPayment).performClick();
        Host.until("payment answered", () -> sdk.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());

        shadowOf(progress).receiveResult(toSdk, Activity.RESULT_OK, shadowOf(sdk).getResultIntent());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(RespuestaPagoActivity.class.getName(), shown.getComponent().getClassName());
        Host.until("payment recorded by the backend", () -> Host.backend().order(id).has("estado_pago"));
        return Robolectric.buildActivity(RespuestaPagoActivity.class, shown).setup().get();
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
