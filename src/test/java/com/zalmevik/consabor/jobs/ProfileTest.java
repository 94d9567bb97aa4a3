/*
 * Checks the profile screen's pages after a dine-in order: the order history, opening the
 * restaurant from an order card, the order's detail totals, and the reservation list with its
 * cancel action. The lists live in fragments of a ViewPager. list finds a fragment's RecyclerView
 * by fragment type, and count reports its adapter's size, or -1 while either is missing.
 * historyDetail opens the first order card's detail dialog.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.activity.PerfilActivity;
import com.zalmevik.consabor.ui.fragment.perfil.MisPedidosFragment;
import com.zalmevik.consabor.ui.fragment.perfil.MisReservasFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileListsMyOrdersAndReservationsAndOpensTheRestaurant() {
        Flows.placeDineInOrder("Pizza Pepperoni");
        PerfilActivity profile = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        Host.until("order history", () -> count(profile, MisPedidosFragment.class) >= 1);
        ((ViewPager) profile.findViewById(R.id.container)).setCurrentItem(2);
        // Page 2 is selected first so the reservations fragment gets its view. Exactly two
        // reservations are expected: a pending one and a rejected one.
        Host.until("reservations", () -> count(profile, MisReservasFragment.class) == 2);

        View card = list(profile, MisPedidosFragment.class).getChildAt(0);
        card.findViewById(R.id.card_pedido_restaurante_logo).performClick();
        // Clicking the logo starts the restaurant's screen with the order's restaurant id, napoli
        // here.
        assertEquals("napoli", shadowOf(profile).getNextStartedActivity().getStringExtra("restaurante_id"));

        // The order's detail: Pizza Pepperoni at 28,000 with its 10 % off.
        View detail = historyDetail(profile);
        // The subtotal is 28,000, the discount is 10 % of it shown as -$2,800, and the total is
        // 28,000 − 2,800 = 25,200; unlike the payment result, these amounts have no COP suffix.
        assertEquals("$28,000", ((TextView) detail.findViewById(R.id.pedido_subtotal)).getText().toString());
        assertEquals("-$2,800", ((TextView) detail.findViewById(R.id.pedido_descuento)).getText().toString());
        assertEquals("$25,200", ((TextView) detail.findViewById(R.id.pedido_total)).getText().toString());

        // The pending reservation can be cancelled; the rejected one says so.
        RecyclerView reservations = list(profile, MisReservasFragment.class);
        Host.until("reservation cards", () -> reservations.getChildCount() == 2);
        assertEquals("Reserva rechazada", ((TextView) reservations.getChildAt(1).findViewById(R.id.card_reserva_estado)).getText().toString());
        // Index 0 is the pending reservation. Its action opens a dialog whose cancel button must
        // be visible.
        reservations.getChildAt(0).findViewById(R.id.card_action).performClick();
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.action_cancelar_reseva);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // contentEquals compares against the TextView's CharSequence directly, and the card is
        // read again on every poll.
        Host.until("cancelled", () -> "Reserva cancelada".contentEquals(((TextView) reservations.getChildAt(0).findViewById(R.id.card_reserva_estado)).getText()));
    }

    /** Taps the newest order of the history and returns its detail as shown. */
    static View historyDetail(PerfilActivity profile) {
        // The first row is an order's card once the page has loaded (a progress row before).
        Host.until("order history", () -> count(profile, MisPedidosFragment.class) >= 1 && list(profile, MisPedidosFragment.class).getChildCount() > 0
                && list(profile, MisPedidosFragment.class).getChildAt(0).findViewById(R.id.card_action) != null);
        // Tapping the first card's action opens that order's detail as a dialog.
        list(profile, MisPedidosFragment.class).getChildAt(0).findViewById(R.id.card_action).performClick();
        Host.until("order detail", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pedido_total) != null);
        // Returns the dialog's root view, reached through the total field, so callers can also
        // find the subtotal and discount views.
        return ShadowDialog.getLatestDialog().findViewById(R.id.pedido_total).getRootView();
    }

    /**
     * Returns the RecyclerView with id contenedor from the first fragment of the given type that
     * has a view, or null if no such fragment has one yet.
     */
    private static RecyclerView list(PerfilActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment.getView().findViewById(R.id.contenedor);
        }
        return null;
    }

    private static int count(PerfilActivity activity, Class<? extends Fragment> type) {
        RecyclerView rv = list(activity, type);
        // -1 means not ready, kept apart from an empty list's 0, so waits such as >= 1 or == 2
        // stay false until the list and its adapter exist.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }
}
