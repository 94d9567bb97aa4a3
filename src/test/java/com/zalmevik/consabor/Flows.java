package com.zalmevik.consabor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.activity.login.LogInActivity;
import com.zalmevik.consabor.utils.tools.SessionManager;

import org.robolectric.Robolectric;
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
    }

    /** Opens a restaurant's menu (modo as the browse screens pass it) and shows its dishes of one category. */
    public static RestauranteActivity openMenu(String restaurante, String modo, String categoria) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestauranteActivity.class);
        intent.putExtra("restaurante_id", restaurante);
        intent.putExtra("modo", modo);
        RestauranteActivity activity = Robolectric.buildActivity(RestauranteActivity.class, intent).setup().get();
        Host.until("menu categories", () -> Ui.findText(activity.getWindow().getDecorView(), categoria) != null);
        Ui.tapText(activity, categoria);
        return activity;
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

    public static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started from " + activity.getClass().getSimpleName());
        return next;
    }
}
