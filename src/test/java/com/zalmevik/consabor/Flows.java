package com.zalmevik.consabor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zalmevik.consabor.ui.activity.CarritoActivity;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.activity.domicilio.DatosEnvioActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidoInternoActivity;
import com.zalmevik.consabor.ui.activity.login.LogInActivity;
import com.zalmevik.consabor.utils.tools.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/**
 * Steps a person takes, through the app's screens, that several jobs start from.
 */
public final class Flows {

    private Flows() {
    }

    /** Logs in on the login screen with the stand-in's user. */
    public static void signIn() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_correo)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.input_pass)).setText("secreto1");
        login.findViewById(R.id.log_in).performClick();
        Host.until("session", () -> !SessionManager.getInstance(RuntimeEnvironment.getApplication()).getToken().isEmpty());
        // The login screen hands over to the home screen.
        Host.until("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity();
    }

    /** Opens a restaurant's menu (modo as the browse screens pass it) and shows its dishes of one category. */
    public static RestauranteActivity openMenu(String restaurante, String modo, String categoria) {
        return openMenuScreen(restaurante, modo, categoria).get();
    }

    public static ActivityController<RestauranteActivity> openMenuScreen(String restaurante, String modo, String categoria) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestauranteActivity.class);
        intent.putExtra("restaurante_id", restaurante);
        intent.putExtra("modo", modo);
        if (modo.equals("domicilio")) {
            // The delivery address chosen before browsing travels with the screens' extras.
            intent.putExtra("latitude", 11.0135).putExtra("longitude", -74.8279)
                    .putExtra("address", "Calle 98 # 52-115").putExtra("barrio", "Prado").putExtra("reference", "Casa blanca");
        }
        ActivityController<RestauranteActivity> screen = Robolectric.buildActivity(RestauranteActivity.class, intent).setup();
        RestauranteActivity activity = screen.get();
        Host.until("menu categories", () -> Ui.findText(activity.getWindow().getDecorView(), categoria) != null);
        Ui.tapText(activity, categoria);
        return screen;
    }

    /** Taps "Agregar" on the dish card that shows the name. */
    public static void addDish(Activity activity, String dish) {
        try {
            Host.until(dish, () -> Ui.findItem(activity.getWindow().getDecorView(), dish) != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + Ui.texts(activity.getWindow().getDecorView()));
        }
        View card = Ui.itemWithText(activity.getWindow().getDecorView(), dish);
        card.findViewById(R.id.card_plato_action).performClick();
        Host.until("dish added", () -> true);
    }

    /**
     * Signed in, orders a dish of Napoli at table 7 through the menu, the cart and the send
     * screen, each screen going to the background as the next one opens; returns the server's
     * order id.
     */
    public static int placeDineInOrder(String dish) {
        return placeDineInOrder("napoli", "Pizzas", dish);
    }

    /** The same at any restaurant; a self-service one asks for no table. */
    public static int placeDineInOrder(String restaurante, String categoria, String dish) {
        ActivityController<CarritoActivity> cartScreen = confirmCart(restaurante, "interno", categoria, dish);
        int before = Host.backend().lastOrderId();
        PedidoInternoActivity send = sendAtTable(cartScreen, "7");
        Host.until("order sent", () -> Host.backend().lastOrderId() > before);
        Host.until("orders screen", () -> shadowOf(send).peekNextStartedActivity() != null);
        return Host.backend().lastOrderId();
    }

    /**
     * From the confirmed cart, the send screen: the table typed in (when the screen asks for
     * one) and the order sent.
     */
    public static PedidoInternoActivity sendAtTable(ActivityController<CarritoActivity> cartScreen, String table) {
        CarritoActivity cart = cartScreen.get();
        cartScreen.pause().stop();
        PedidoInternoActivity send = Robolectric.buildActivity(PedidoInternoActivity.class, nextStarted(cart)).setup().get();
        EditText lugar = send.findViewById(R.id.lugar);
        if (lugar.getVisibility() == View.VISIBLE) lugar.setText(table);
        send.findViewById(R.id.action).performClick();
        return send;
    }

    /**
     * Signed in, orders a dish of Napoli for delivery through the menu, the cart and the
     * shipping form, paying by card; returns the delivery progress screen the app opens.
     */
    public static Intent placeDeliveryOrder(String dish) {
        return placeDeliveryOrder("napoli", "Pizzas", dish);
    }

    public static Intent placeDeliveryOrder(String restaurante, String categoria, String dish) {
        return sendDelivery(deliveryForm(restaurante, categoria, dish));
    }

    /**
     * Signed in, the dish in the cart for delivery and the shipping form filled in by the
     * account's holder, paying by card (no cash amount).
     */
    public static DatosEnvioActivity deliveryForm(String restaurante, String categoria, String dish) {
        ActivityController<CarritoActivity> cartScreen = confirmCart(restaurante, "domicilio", categoria, dish);
        CarritoActivity cart = cartScreen.get();
        // The notice that delivery costs are not included.
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityController<DatosEnvioActivity> formScreen = Robolectric.buildActivity(DatosEnvioActivity.class, nextStarted(cart)).setup();
        cartScreen.pause().stop();
        DatosEnvioActivity form = formScreen.get();
        ((EditText) form.findViewById(R.id.nombre)).setText("Ana Gómez");
        ((EditText) form.findViewById(R.id.cedula)).setText("1234567");
        ((EditText) form.findViewById(R.id.telefono)).setText("3001234567");
        ((EditText) form.findViewById(R.id.direccion)).setText("Calle 98 # 52-115");
        ((EditText) form.findViewById(R.id.barrio)).setText("Prado");
        ((android.widget.TextView) form.findViewById(R.id.paga)).setText("");
        ((android.widget.Spinner) form.findViewById(R.id.pay)).setSelection(0);
        ((android.widget.CheckBox) form.findViewById(R.id.politica)).setChecked(true);
        return form;
    }

    /** Sends the shipping form; returns the delivery progress screen the app opens. */
    public static Intent sendDelivery(DatosEnvioActivity form) {
        int before = Host.backend().lastOrderId();
        form.findViewById(R.id.enviar_pedido).performClick();
        Host.until("delivery sent", () -> Host.backend().lastOrderId() > before);
        Host.until("progress screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    /**
     * Signed in, puts the dish into the cart from the restaurant's menu (modo as the browse
     * screens pass it) and confirms the cart, which stays in the front.
     */
    public static ActivityController<CarritoActivity> confirmCart(String restaurante, String modo, String categoria, String dish) {
        signIn();
        ActivityController<RestauranteActivity> restaurant = openMenuScreen(restaurante, modo, categoria);
        addDish(restaurant.get(), dish);
        // The cart comes to the front: the restaurant's screen goes to the background.
        restaurant.pause().stop();
        return confirmCart();
    }

    /** Opens the cart and confirms it; the cart stays in the front. */
    public static ActivityController<CarritoActivity> confirmCart() {
        ActivityController<CarritoActivity> cartScreen = Robolectric.buildActivity(CarritoActivity.class).setup();
        cartScreen.get().findViewById(R.id.confirmar).performClick();
        return cartScreen;
    }

    /**
     * A rotation as Android does it: the screen is built again from the intent it holds now (the
     * one it was started with, or the one it last set) and its saved state.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> rotate(ActivityController<T> screen) {
        android.os.Bundle state = new android.os.Bundle();
        screen.pause().stop().saveInstanceState(state).destroy();
        return Robolectric.buildActivity((Class<T>) screen.get().getClass(), screen.get().getIntent()).setup(state);
    }

    /** The next screen the activity opened, waiting for it when a dialog's click is still queued. */
    public static Intent nextStarted(Activity activity) {
        Host.until("a screen opened from " + activity.getClass().getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

}
