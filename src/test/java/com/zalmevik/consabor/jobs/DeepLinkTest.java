package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.CuponesRestauranteFragment;
import com.zalmevik.consabor.utils.enumeracion.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** Opens the home screen on the link and hands it the intent the link is routed to. */
    private static MainActivity follow(String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, link).setup();
        Intent routed = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        // The routed intent reaches the open home screen.
        home.newIntent(routed);
        return home.get();
    }

    @Test
    public void appLinkIsReadIntoTheScreenItNames() {
        // A coupon's share link: the restaurant is the path, the coupon the id_.
        MainActivity main = follow("https://app.example/restaurantes/napoli?id_=1&tipo=cupon");
        Host.until("restaurant opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent restaurant = shadowOf(main).getNextStartedActivity();
        assertEquals(RestauranteActivity.class.getName(), restaurant.getComponent().getClassName());
        assertEquals("napoli", restaurant.getStringExtra("restaurante_id"));
        assertEquals(CuponesRestauranteFragment.class.getName(), restaurant.getStringExtra("Fragment"));
        assertEquals("1", restaurant.getStringExtra("cupon_id"));
    }

    @Test
    public void dishLinkOpensTheDishOnTheMenuAndAnUnknownLinkSaysSo() {
        MainActivity main = follow("https://app.example/restaurantes/napoli?id_=102&tipo=producto");
        Host.until("restaurant opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(102, menu.getIntExtra("plato_id", -1));
        Robolectric.buildActivity(RestauranteActivity.class, menu).setup();
        Host.until("the dish", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.zalmevik.consabor.R.id.dialog_plato_title) != null);
        assertEquals("Pizza Pepperoni", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(com.zalmevik.consabor.R.id.dialog_plato_title)).getText().toString());

        follow("https://app.example/cupones");
        Host.until("message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && com.zalmevik.consabor.Ui.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "La url solicitada no esta disponible en el app") != null);
    }

    @Test
    public void scannedQrLinkIsRoutedLikeAnAppLink() {
        RestauranteActivity restaurant = com.zalmevik.consabor.Flows.openMenu("napoli", "interno", "Pizzas");
        restaurant.findViewById(com.zalmevik.consabor.R.id.fab).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(restaurant).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());

        Intent result = new Intent().putExtra("SCAN_RESULT", "https://app.example/restaurantes/napoli?id_=1&tipo=evento")
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(restaurant).receiveResult(scan.intent, android.app.Activity.RESULT_OK, result);
        Intent routed = shadowOf(restaurant).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("napoli", routed.getStringExtra("restaurante_id"));
        assertEquals(com.zalmevik.consabor.ui.fragment.restaurante.tab.EventosRestauranteFragment.class.getName(), routed.getStringExtra("Fragment"));
    }

    @Test
    public void pathsMapExactlyExceptTheRestaurantPattern() {
        assertEquals(Path.HOME, Path.fromPath("/"));
        assertEquals(Path.RESTAURANTES, Path.fromPath("/restaurantes"));
        assertEquals(Path.RECOMENDADOS, Path.fromPath("/restaurantes/recomendados"));
        assertEquals(Path.RESTAURANTE, Path.fromPath("/restaurantes/napoli"));
        assertEquals(Path.CUPONES, Path.fromPath("/cupones"));
        assertEquals(Path.HOME, Path.fromPath("/otra/cosa"));
        assertEquals(Path.HOME, Path.fromPath(null));
    }
}
