/*
 * Checks dish-level flows in the menu and cart: adding a dish with options and a note, card
 * quantities feeding the order, changing and deleting cart lines, and toggling a favourite dish.
 * Each test signs in and opens a restaurant's menu through Flows. Results are then checked in the
 * total and line count of PedidoHelper's current order, in the formatted totals on screen, and in
 * Host.backend() for what reached the server. Totals are integers shown with a comma as thousands
 * separator: 25200 is shown as $25,200.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.Ui;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.ui.activity.CarritoActivity;
import com.zalmevik.consabor.ui.activity.PlatoActivity;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DishTest {

    @Test
    public void dishWithAddOnsGoesIntoTheCartWithItsOptionsAndPrice() {
        Flows.signIn();
        RestauranteActivity restaurant = Flows.openMenu("napoli", "interno", "Pizzas");
        Flows.addDish(restaurant, "Pizza Margarita");
        // For this dish, the add action starts PlatoActivity, where its options are chosen.
        Intent next = shadowOf(restaurant).getNextStartedActivity();
        assertEquals(PlatoActivity.class.getName(), next.getComponent().getClassName());

        PlatoActivity dish = Robolectric.buildActivity(PlatoActivity.class, next).setup().get();
        Host.until("add-ons", () -> Ui.findText(dish.getWindow().getDecorView(), "Queso extra (+ $3,000)") != null);
        // The dish's picture loads: no error dialog over the add-ons.
        Host.until("picture", () -> dish.findViewById(R.id.portada).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((CompoundButton) Ui.findText(dish.getWindow().getDecorView(), "Grande (+ $8,000)")).setChecked(true);
        ((CompoundButton) Ui.findText(dish.getWindow().getDecorView(), "Queso extra (+ $3,000)")).setChecked(true);
        ((TextView) dish.findViewById(R.id.observacion)).setText("Sin albahaca");
        dish.findViewById(R.id.dish_action).performClick();
        // Confirming the dish closes the screen; the cart is then read from PedidoHelper's shared
        // order.
        assertTrue(dish.isFinishing());

        // 36000 includes the Grande option's 8,000 and the extra cheese's 3,000 on top of the
        // dish's own price.
        assertEquals(36000, PedidoHelper.getInstance().getTotal());
        CarritoActivity cart = Robolectric.buildActivity(CarritoActivity.class).setup().get();
        assertEquals("$36,000", ((TextView) cart.findViewById(R.id.total)).getText().toString());
        assertTrue(Ui.shows(cart, "Sin albahaca"));
        // The cart's toolbar offers no order lists while there are no such orders.
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) cart.findViewById(R.id.toolbar)).getMenu();
        // None of the three order-list items may be visible before an order of that kind exists.
        for (int item : new int[] {R.id.menu_interno, R.id.menu_domicilio, R.id.menu_hotel}) assertFalse(menu.findItem(item).isVisible());

        // Sent at table 7: the answer, with the chosen options, is read and the orders screen opens.
        int before = Host.backend().lastOrderId();
        com.zalmevik.consabor.ui.activity.pedido.PedidoInternoActivity send = Flows.sendAtTable(Flows.confirmCart(), "7");
        Host.until("order sent", () -> Host.backend().lastOrderId() > before);
        Flows.nextStarted(send);
        // The profile's history lists the dish with its options.
        View detail = ProfileTest.historyDetail(Robolectric.buildActivity(com.zalmevik.consabor.ui.activity.PerfilActivity.class).setup().get());
        // The history shows each chosen option as a label and a value, one text per option group.
        assertTrue(Ui.texts(detail).containsAll(java.util.Arrays.asList("Tamaño: Grande", "Extras: Queso extra")));
    }

    @Test
    public void laterDishesJoinTheOrderEachAtTheQuantityOnItsCard() {
        Flows.signIn();
        RestauranteActivity restaurant = Flows.openMenu("napoli", "interno", "Pizzas");
        // Pizzas is tapped before Bebidas, and again after it below, to leave one category and
        // enter the other.
        Ui.tapText(restaurant, "Pizzas");
        Ui.tapText(restaurant, "Bebidas");
        Host.until("Limonada", () -> Ui.findItem(restaurant.getWindow().getDecorView(), "Limonada") != null);
        android.view.View limonada = Ui.itemWithText(restaurant.getWindow().getDecorView(), "Limonada");
        // Two taps on plus move the card's quantity from 1 to 3, the value the dialog must start
        // from.
        limonada.findViewById(R.id.dish_plus_quantity).performClick();
        limonada.findViewById(R.id.dish_plus_quantity).performClick();
        // Its picture opens the dish's dialog at the card's quantity, and the dialog adds it.
        limonada.findViewById(R.id.card_plato_imagen).performClick();
        android.app.Dialog limonadaDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("3", ((TextView) limonadaDialog.findViewById(R.id.quantity)).getText().toString());
        limonadaDialog.findViewById(R.id.done).performClick();
        // A line count of 1 confirms that the three limonadas were added as one line at quantity
        // 3.
        Host.until("Limonada added", () -> !PedidoHelper.getInstance().isPedidoNull() && PedidoHelper.getInstance().getPlatosSize() == 1);
        Ui.tapText(restaurant, "Bebidas");
        Ui.tapText(restaurant, "Pizzas");
        Flows.addDish(restaurant, "Pizza Pepperoni");
        // Napoli is in a mall: the second dish joins the order with no error over "added".
        android.app.Dialog last = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertFalse(last != null && last.isShowing() && Ui.findText(last.getWindow().getDecorView(), "No se puede crear el pedido") != null);
        // 3 × 6,000 and the Pepperoni once at 25,200.
        assertEquals(43200, PedidoHelper.getInstance().getTotal());
    }

    @Test
    public void cartQuantitiesMoveTheTotalsAndALineCanBeDeleted() {
        Flows.signIn();
        RestauranteActivity restaurant = Flows.openMenu("napoli", "interno", "Pizzas");
        Flows.addDish(restaurant, "Pizza Pepperoni");
        CarritoActivity cart = Robolectric.buildActivity(CarritoActivity.class).setup().get();
        android.view.View line = ((android.view.ViewGroup) cart.findViewById(R.id.layout_platos)).getChildAt(0);
        // One tap on plus doubles the single Pepperoni line: 2 × 25,200 = 50,400.
        line.findViewById(R.id.mas_cantidad).performClick();
        Host.until("total follows", () -> "$50,400".contentEquals(((TextView) cart.findViewById(R.id.total)).getText()));
        assertEquals(50400, PedidoHelper.getInstance().getTotal());
        // Minus brings the line back to one, $25,200, before the line is removed.
        line.findViewById(R.id.menos_cantidad).performClick();
        Host.until("total follows back", () -> "$25,200".contentEquals(((TextView) cart.findViewById(R.id.total)).getText()));
        line.findViewById(R.id.delete).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting goes through a confirmation dialog, and the order has no lines once it is
        // accepted.
        Host.until("line deleted", () -> PedidoHelper.getInstance().getPlatosSize() == 0);
    }

    @Test
    public void favouriteDishIsToggledOnTheServerAndTheCard() {
        Flows.signIn();
        RestauranteActivity restaurant = Flows.openMenu("napoli", "interno", "Pizzas");
        Host.until("dish", () -> Ui.findItem(restaurant.getWindow().getDecorView(), "Pizza Pepperoni") != null);
        android.view.View card = Ui.findItem(restaurant.getWindow().getDecorView(), "Pizza Pepperoni");
        card.findViewById(R.id.card_is_favorite).performClick();
        // The backend keys favourites by account email and a typed key, here plato:102 for this
        // dish.
        Host.until("favourite saved", () -> Host.backend().isFavorite("ana@example.com", "plato:102"));
        android.widget.ImageView like = card.findViewById(R.id.card_is_favorite);
        like.performClick();
        Host.until("favourite removed", () -> !Host.backend().isFavorite("ana@example.com", "plato:102"));
        // After the second tap the card's icon must be the unfavorite drawable, not just the
        // server state.
        assertEquals(R.drawable.unfavorite, shadowOf(like.getDrawable()).getCreatedFromResId());

        // Saved again, it is listed in the profile's favourites; a quick second tap on its heart
        // there finds the card gone already.
        like.performClick();
        Host.until("favourite saved again", () -> Host.backend().isFavorite("ana@example.com", "plato:102"));
        com.zalmevik.consabor.ui.activity.PerfilActivity profile = Robolectric.buildActivity(com.zalmevik.consabor.ui.activity.PerfilActivity.class).setup().get();
        Host.until("favourite dish listed", () -> Ui.findItem(profile.getWindow().getDecorView(), "Pizza Pepperoni") != null);
        View heart = Ui.findItem(profile.getWindow().getDecorView(), "Pizza Pepperoni").findViewById(R.id.card_is_favorite);
        // The taps come back to back with no wait between them; the only state checked afterwards
        // is that the favourite is gone.
        heart.performClick();
        heart.performClick();
        Host.until("favourite removed from the profile", () -> !Host.backend().isFavorite("ana@example.com", "plato:102"));
    }
}
