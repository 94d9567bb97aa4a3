/*
 * Drives the hotel room-service flow under Robolectric, one screen at a time. Each activity is
 * built from the Intent that the previous one started, so the tests hand control along themselves
 * instead of relying on a back stack. The first test runs from the room code through the hotel
 * menu, the cart and sending, then on to the progress and detail screens. It checks what
 * Host.backend() stored and how pushed status updates appear. The second test reuses one
 * HotelMainActivity for several restaurants, through new intents and a rotation, and checks that
 * only the current restaurant's menu and tabs stay.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.Ui;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.ui.activity.CarritoActivity;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.activity.hotel.CodeActivity;
import com.zalmevik.consabor.ui.activity.hotel.HotelActivity;
import com.zalmevik.consabor.ui.activity.hotel.HotelMainActivity;
import com.zalmevik.consabor.ui.activity.hotel.HotelProgressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotelOrderTest {

    @Test
    public void roomCodeOpensTheHotelMenuAndTheOrderIsSentFromTheRoom() {
        Flows.signIn();
        // Clicking the hotel entry only records the Intent it started, so the test reads it back
        // with getNextStartedActivity and builds the next screen from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.inicio_hotel).performClick();
        Intent toCode = shadowOf(main).getNextStartedActivity();
        assertEquals(CodeActivity.class.getName(), toCode.getComponent().getClassName());

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, toCode).setup().get();
        int[] keys = {R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5};
        String typed = "30512";
        // Each key field gets one character of the code, in order: key_1 gets 3, key_2 gets 0, and
        // so on up to key_5, which gets 2. No submit tap follows, so the room dialog is awaited as
        // soon as the last field is filled.
        for (int i = 0; i < keys.length; i++) ((EditText) code.findViewById(keys[i])).setText(typed.substring(i, i + 1));
        Host.until("room dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.habitacion) != null);
        Dialog room = ShadowDialog.getLatestDialog();
        // The dialog is awaited twice: first for its layout, then for the room number 305 to
        // appear in it.
        Host.until("room number", () -> Ui.findText(room.getWindow().getDecorView(), "305") != null);
        room.findViewById(R.id.next).performClick();
        Intent toHotel = shadowOf(code).getNextStartedActivity();
        assertEquals(HotelMainActivity.class.getName(), toHotel.getComponent().getClassName());

        ActivityController<HotelMainActivity> hotel = Robolectric.buildActivity(HotelMainActivity.class, toHotel).setup();
        Host.until("hotel menu", () -> Ui.findText(hotel.get().getWindow().getDecorView(), "Rollos") != null);
        // The room's dialog was built again once, when the restaurant with its cover arrived.
        assertTrue(ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.habitacion) != null).count() <= 2);
        Ui.tapText(hotel.get(), "Rollos");
        Flows.addDish(hotel.get(), "Rollo California");
        // CarritoActivity is built with no Intent, so it shows the cart the app already holds
        // after addDish.
        ActivityController<CarritoActivity> cartScreen = Robolectric.buildActivity(CarritoActivity.class).setup();
        hotel.pause().stop();
        cartScreen.get().findViewById(R.id.confirmar).performClick();
        Intent toSend = Flows.nextStarted(cartScreen.get());
        cartScreen.pause().stop();
        HotelActivity send = Robolectric.buildActivity(HotelActivity.class, toSend).setup().get();
        // This is the newest order id before sending. Polling until it grows shows that this tap
        // created an order, and the new id is then used to read that order back.
        int before = Host.backend().lastOrderId();
        send.findViewById(R.id.action).performClick();
        Host.until("hotel order sent", () -> Host.backend().lastOrderId() > before);
        JsonObject order = Host.backend().order(Host.backend().lastOrderId());
        // The stored order holds the hotel type, the room location, the cart total, and the room
        // code as a number equal to the 30512 typed earlier.
        assertEquals("hotel", order.get("tipo").getAsString());
        assertEquals("Habitación", order.get("ubicacion").getAsString());
        assertEquals(30000, order.get("total").getAsInt());
        assertEquals(30512, order.get("codigo_hotel").getAsInt());
        // A one-element array lets the lambda below keep the Intent it found, because a lambda can
        // only capture effectively final locals.
        Intent[] toProgress = new Intent[1];
        Host.until("progress screen", () -> {
            // Each getNextStartedActivity call removes the Intent it returns. Polling therefore
            // skips any other screen started along the way until the progress screen's Intent
            // comes up.
            toProgress[0] = shadowOf(send).getNextStartedActivity();
            return toProgress[0] != null && HotelProgressActivity.class.getName().equals(toProgress[0].getComponent().getClassName());
        });

        // With the order's detail open, the hotel's confirmation shows there.
        int id = Host.backend().lastOrderId();
        // The progress controller is kept so the same screen can be brought back after the detail
        // is closed.
        ActivityController<HotelProgressActivity> progress = Robolectric.buildActivity(HotelProgressActivity.class, toProgress[0]).setup();
        progress.get().findViewById(R.id.detalle).performClick();
        Intent toDetail = Flows.nextStarted(progress.get());
        progress.pause().stop();
        ActivityController<com.zalmevik.consabor.ui.activity.hotel.HotelDetalleActivity> detail = Robolectric.buildActivity(com.zalmevik.consabor.ui.activity.hotel.HotelDetalleActivity.class, toDetail).setup();
        // The sent order can be cancelled from its detail.
        android.widget.TextView action = detail.get().findViewById(R.id.pedido_action);
        assertEquals("Cancelar", action.getText().toString());
        assertTrue(action.isEnabled());
        // The test waits until the app listens on hotel_<id> (for example, hotel_42 for order 42),
        // so the update pushed next goes to a channel that is already subscribed.
        Host.until("channel subscribed", () -> Host.pusher().isSubscribed("hotel_" + id));
        // Host.restaurant pushes a status change for the order as form text with + for spaces, so
        // Va+en+camino is looked for as "Va en camino" in a showing dialog.
        Host.restaurant(id, "estado", "estado=confirmado&mensaje=Va+en+camino");
        Host.until("confirmation on the detail", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && Ui.findText(d.getWindow().getDecorView(), "Va en camino") != null));

        // Back on the progress screen, the hotel's update shows there.
        detail.pause().stop();
        // restart().resume() runs onRestart, onStart and onResume on the existing progress screen,
        // which then reflects the confirmed state without being created anew.
        progress.restart().resume();
        // Confirmed: no longer offered for cancelling.
        assertFalse(progress.get().findViewById(R.id.cancelar).isShown());
        // A second update, with state actualizado, must also show in a dialog, this time on the
        // progress screen.
        Host.restaurant(id, "estado", "estado=actualizado&mensaje=Toallas+extra");
        Host.until("update on the progress", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && Ui.findText(d.getWindow().getDecorView(), "Toallas extra") != null));
    }

    @Test
    public void anotherRestaurantOnTheHotelScreenShowsItsOwnTabsAlsoAfterARotation() throws Exception {
        Flows.signIn();
        // The menu is opened straight from toHotel, skipping the room-code screens; Rollos shows
        // once the hotelsushi menu has loaded.
        ActivityController<HotelMainActivity> hotel = Robolectric.buildActivity(HotelMainActivity.class, toHotel("hotelsushi")).setup();
        Host.until("hotel menu", () -> Ui.findText(hotel.get().getWindow().getDecorView(), "Rollos") != null);
        // newIntent delivers a second restaurant to the same activity instance. Pizzas showing
        // while Rollos is gone means the earlier restaurant's tabs were replaced, not added to.
        hotel.pause().newIntent(toHotel("napoli")).resume();
        Host.until("the other menu", () -> Ui.findText(hotel.get().getWindow().getDecorView(), "Pizzas") != null);
        assertNull(Ui.findText(hotel.get().getWindow().getDecorView(), "Rollos"));
        // Flows.rotate returns a new controller, and the same checks run on it, so the restaurant
        // from the latest Intent must be the one restored after recreation.
        ActivityController<HotelMainActivity> rotated = Flows.rotate(hotel);
        Host.until("the other menu after rotation", () -> Ui.findText(rotated.get().getWindow().getDecorView(), "Pizzas") != null);
        assertNull(Ui.findText(rotated.get().getWindow().getDecorView(), "Rollos"));

        // A restaurant with no tabs (stored from an earlier visit), then one with a menu: its tab shows.
        Gson gson = new Gson();
        // The stored napoli record is copied through Gson as a JSON tree, given the id sin-carta
        // with its menu, events and coupons flags all false, and inserted locally.
        JsonObject plain = gson.toJsonTree(DataRestaurante.findById(RuntimeEnvironment.getApplication(), "napoli")).getAsJsonObject();
        plain.addProperty("id", "sin-carta");
        plain.addProperty("tiene_menu", false);
        plain.addProperty("tiene_eventos", false);
        plain.addProperty("tiene_cupones", false);
        DataRestaurante.insert(RuntimeEnvironment.getApplication(), gson.fromJson(plain, ModelRestaurante.class));
        rotated.pause().newIntent(toHotel("sin-carta")).resume();
        // The TabLayout is fetched once and checked again after later new intents, so this same
        // view instance must be the one that gets refilled.
        android.support.design.widget.TabLayout tabs = rotated.get().findViewById(R.id.tabs);
        // With every flag false there are no tabs at all: zero, with none left over from Pizzas.
        assertEquals(0, tabs.getTabCount());
        rotated.pause().newIntent(toHotel("hotelsushi")).resume();
        Host.until("hotel menu again", () -> Ui.findText(rotated.get().getWindow().getDecorView(), "Rollos") != null);
        // Going back to hotelsushi gives exactly one tab, checked both through the tab count and
        // through the view's children.
        assertEquals(1, tabs.getTabCount());
        assertEquals(1, tabs.getChildCount());
    }

    /**
     * Builds the Intent that HotelMainActivity opens with: hotel mode, room code 30512 and the
     * given restaurant id, for example napoli.
     */
    private static Intent toHotel(String restaurante) {
        return new Intent(RuntimeEnvironment.getApplication(), HotelMainActivity.class)
                .putExtra("modo", "hotel").putExtra("hotel_codigo", "30512").putExtra("hotel_restaurante_id", restaurante);
    }
}
