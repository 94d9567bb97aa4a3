package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.Ui;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotelOrderTest {

    @Test
    public void roomCodeOpensTheHotelMenuAndTheOrderIsSentFromTheRoom() {
        Flows.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.inicio_hotel).performClick();
        Intent toCode = shadowOf(main).getNextStartedActivity();
        assertEquals(CodeActivity.class.getName(), toCode.getComponent().getClassName());

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, toCode).setup().get();
        int[] keys = {R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5};
        String typed = "AB123";
        for (int i = 0; i < keys.length; i++) ((EditText) code.findViewById(keys[i])).setText(typed.substring(i, i + 1));
        Host.until("room dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.habitacion) != null);
        Dialog room = ShadowDialog.getLatestDialog();
        Host.until("room number", () -> Ui.findText(room.getWindow().getDecorView(), "305") != null);
        room.findViewById(R.id.next).performClick();
        Intent toHotel = shadowOf(code).getNextStartedActivity();
        assertEquals(HotelMainActivity.class.getName(), toHotel.getComponent().getClassName());

        ActivityController<HotelMainActivity> hotel = Robolectric.buildActivity(HotelMainActivity.class, toHotel).setup();
        Host.until("hotel menu", () -> Ui.findText(hotel.get().getWindow().getDecorView(), "Rollos") != null);
        Ui.tapText(hotel.get(), "Rollos");
        Flows.addDish(hotel.get(), "Rollo California");
        ActivityController<CarritoActivity> cartScreen = Robolectric.buildActivity(CarritoActivity.class).setup();
        hotel.pause().stop();
        cartScreen.get().findViewById(R.id.confirmar).performClick();
        Intent toSend = Flows.nextStarted(cartScreen.get());
        cartScreen.pause().stop();
        HotelActivity send = Robolectric.buildActivity(HotelActivity.class, toSend).setup().get();
        int before = Host.backend().lastOrderId();
        send.findViewById(R.id.action).performClick();
        Host.until("hotel order sent", () -> Host.backend().lastOrderId() > before);
        JsonObject order = Host.backend().order(Host.backend().lastOrderId());
        assertEquals("hotel", order.get("tipo").getAsString());
        assertEquals("Habitación", order.get("ubicacion").getAsString());
        assertEquals(30000, order.get("total").getAsInt());
        Host.until("progress screen", () -> {
            Intent next = shadowOf(send).getNextStartedActivity();
            return next != null && HotelProgressActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
