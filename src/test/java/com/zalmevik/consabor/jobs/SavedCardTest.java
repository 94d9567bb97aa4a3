/*
 * Checks that a card kept after an approved delivery payment can be paid with again, is listed on
 * the payment SDK's saved-cards screen and is removed by deleting it there. The payment gateway
 * reached through Host is switched to approving for this test and reset in @After, so a later test
 * starts with payments not approved. Both the gateway's record for this installation and the
 * on-screen list are checked.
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
public class SavedCardTest {

    @After
    public void unpaid() {
        Host.gateway().setApproving(false);
    }

    @Test
    public void cardKeptAfterAnApprovedPaymentIsListedAndDeleted() {
        Host.gateway().setApproving(true);
        Payments.payDeliveryOrder(true);
        // The SDK session loads the saved cards after the payment, so the test waits until it
        // holds exactly one.
        Host.until("saved card loaded", () -> MessagingSession.getInstance().getCreditCards().size() == 1);
        // The session's account id is the key under which the gateway keeps this installation's
        // cards.
        String installation = MessagingSession.getInstance().getAccountId();
        assertEquals(1, Host.gateway().cardsOf(installation).size());
        Payments.payWithTheSavedCard();

        Activity cards = Robolectric.buildActivity(AvailableCreditCardsActivity.class).setup().get();
        android.widget.ListView list = cards.findViewById(com.evlanix.mobile.android.sdk.R.id.EditCreditCardList);
        // After paying again with the saved card there is still only one row, so reusing the card
        // does not store it a second time.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Only the last four digits show; the card paid with ends in 1111.
        assertEquals("************1111", ((TextView) row.findViewById(com.evlanix.mobile.android.sdk.R.id.maskedCardNumber)).getText().toString());
        row.findViewById(com.evlanix.mobile.android.sdk.R.id.Menu).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not tapped on screen. Its listener is called directly with the delete item,
        // as a tap on that item would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(com.evlanix.mobile.android.sdk.R.id.action_delete_credit_card));
        Host.until("confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion must reach both the gateway and the adapter before the wait passes.
        Host.until("card deleted", () -> Host.gateway().cardsOf(installation).isEmpty() && list.getAdapter().getCount() == 0);
    }
}
