/*
 * Robolectric test of buying coupons. The path runs from Napoli's Cupones tab to
 * CuponDetalleActivity, through the conditions dialog and CuponDataUserActivity, and ends at
 * CuponCompradoActivity listing the bought codes. A second purchase then asks for more than the
 * remaining stock. acceptConditions and buy each assert that their continue button stays disabled
 * until the policy checkbox is ticked. Stock lives in the backend, so reopening the detail screen
 * with the same intent shows it lowered.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.Ui;
import com.zalmevik.consabor.ui.activity.cupon.CuponCompradoActivity;
import com.zalmevik.consabor.ui.activity.cupon.CuponDataUserActivity;
import com.zalmevik.consabor.ui.activity.cupon.CuponDetalleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Test
    public void boughtCouponsShowTheirCodesAndLowerTheStock() {
        Flows.signIn();
        // Napoli's page, its Cupones tab, the coupon card's button.
        com.zalmevik.consabor.ui.activity.RestauranteActivity page = Flows.openMenu("napoli", "interno", "Pizzas");
        Ui.tapText(page, "Cupones");
        Host.until("coupon card", () -> Ui.findItem(page.getWindow().getDecorView(), "2x1 en pizzas") != null);
        // itemWithText finds the card that contains the coupon's name, and the action button is
        // looked up inside that card.
        Ui.itemWithText(page.getWindow().getDecorView(), "2x1 en pizzas").findViewById(R.id.card_cupon_action).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(CuponDetalleActivity.class.getName(), open.getComponent().getClassName());
        CuponDetalleActivity detail = Robolectric.buildActivity(CuponDetalleActivity.class, open).setup().get();
        Host.until("coupon loaded", () -> "2x1 en pizzas".contentEquals(((TextView) detail.findViewById(R.id.cupon_nombre)).getText()));
        // The quantity starts at 1, so one plus click gives 2.
        detail.findViewById(R.id.cupon_plus).performClick();
        assertEquals("2", ((TextView) detail.findViewById(R.id.cupon_quantity)).getText().toString());

        detail.findViewById(R.id.cupon_action).performClick();
        // The buy button opens the conditions dialog. acceptConditions returns the intent its
        // Siguiente button started.
        Intent toData = acceptConditions(detail);
        assertEquals(CuponDataUserActivity.class.getName(), toData.getComponent().getClassName());

        CuponDataUserActivity buyer = Robolectric.buildActivity(CuponDataUserActivity.class, toData).setup().get();
        // The name comes from the session: the account's own, with its accent.
        assertEquals("Ana Gómez", ((EditText) buyer.findViewById(R.id.data_user_name)).getText().toString());
        buy(buyer);
        Host.until("coupons bought", () -> shadowOf(buyer).peekNextStartedActivity() != null);

        CuponCompradoActivity bought = Robolectric.buildActivity(CuponCompradoActivity.class, shadowOf(buyer).getNextStartedActivity()).setup().get();
        LinearLayout tickets = bought.findViewById(R.id.contenedor);
        // One ticket view is made per coupon bought, so quantity 2 gives two children, each with a
        // QR drawable.
        assertEquals(2, tickets.getChildCount());
        assertNotNull(((ImageView) tickets.getChildAt(0).findViewById(R.id.code_qr)).getDrawable());

        CuponDetalleActivity again = Robolectric.buildActivity(CuponDetalleActivity.class, open).setup().get();
        // Reopening the detail with the same intent reloads the coupon, and its availability text
        // must now begin with "8 ".
        Host.until("stock lowered", () -> ((TextView) again.findViewById(R.id.cupon_disponible)).getText().toString().startsWith("8 "));

        // 9 of the 8 left: the refusal's message shows and the spinner is gone.
        for (int i = 0; i < 8; i++) again.findViewById(R.id.cupon_plus).performClick();
        // Eight plus clicks from 1 give a quantity of 9, one more than the 8 left.
        again.findViewById(R.id.cupon_action).performClick();
        CuponDataUserActivity tooMany = Robolectric.buildActivity(CuponDataUserActivity.class, acceptConditions(again)).setup().get();
        buy(tooMany);
        // The refusal is a showing dialog other than the progress dialog. Once it appears, the
        // progress dialog must be hidden and no next screen started.
        Host.until("refused", () -> ShadowDialog.getLatestDialog() != tooMany.onProgress && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(tooMany.onProgress.isShowing());
        assertNull(shadowOf(tooMany).peekNextStartedActivity());
    }

    /** The conditions dialog: Siguiente only once its box is ticked. */
    private static Intent acceptConditions(CuponDetalleActivity detail) {
        // The latest dialog is the conditions dialog that the buy button just opened.
        android.app.Dialog conditions = ShadowDialog.getLatestDialog();
        assertFalse(conditions.findViewById(R.id.next).isEnabled());
        ((CheckBox) conditions.findViewById(R.id.politica)).setChecked(true);
        assertTrue(conditions.findViewById(R.id.next).isEnabled());
        conditions.findViewById(R.id.next).performClick();
        // Consumes and returns the intent that Siguiente started from the detail screen.
        return shadowOf(detail).getNextStartedActivity();
    }

    /** The buyer's form: Comprar only once its box is ticked. */
    private static void buy(CuponDataUserActivity buyer) {
        ((EditText) buyer.findViewById(R.id.data_user_uid)).setText("1234567");
        ((EditText) buyer.findViewById(R.id.data_user_phone)).setText("3001234567");
        // Id and phone are filled in first, so the only thing left keeping Comprar disabled is the
        // checkbox.
        assertFalse(buyer.findViewById(R.id.action).isEnabled());
        ((CheckBox) buyer.findViewById(R.id.politica)).setChecked(true);
        assertTrue(buyer.findViewById(R.id.action).isEnabled());
        buyer.findViewById(R.id.action).performClick();
    }
}
