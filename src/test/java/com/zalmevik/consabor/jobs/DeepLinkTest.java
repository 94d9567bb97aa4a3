/*
 * Robolectric tests of link routing into MainActivity. A VIEW intent for a URL is read by
 * MainActivity, which starts itself again with a routed intent carrying extras such as
 * restaurante_id, Fragment, cupon_id or plato_id. follow delivers that routed intent to the
 * still-open screen through pause, newIntent and resume, while the cold-start cases build a fresh
 * MainActivity from it. Links with no matching screen must end in a dialog with a fixed message;
 * unknownLinkSaysSo waits for it, checks that it stays open, and dismisses it. Scanned QR results
 * are routed the same way, and Path.fromPath is checked on its own.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.fragment.InicioFragment;
import com.zalmevik.consabor.ui.fragment.RestaurantesFragment;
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

    /** Opens the home screen on the link. */
    private static org.robolectric.android.controller.ActivityController<MainActivity> open(String url) {
        // setClass pins the component, so the link goes straight to MainActivity without intent
        // resolution.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, link).setup();
    }

    /** The intent the home screen routed its link to. */
    private static Intent routed(MainActivity home) {
        // The first started intent must target MainActivity again. That is the routed form of the
        // link.
        Intent routed = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        return routed;
    }

    /** The routed intent reaches the open home screen as Android delivers it: paused, new intent, resumed. */
    private static MainActivity follow(String url) {
        org.robolectric.android.controller.ActivityController<MainActivity> home = open(url);
        // The order matches how an open activity receives a new intent: paused, handed the intent,
        // resumed.
        home.pause().newIntent(routed(home.get())).resume();
        return home.get();
    }

    private static void unknownLinkSaysSo() {
        Host.until("message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && com.zalmevik.consabor.Ui.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "La url solicitada no esta disponible en el app") != null);
        // It stays until dismissed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // After a second of main-looper time the message is still showing, so it stays until
        // dismissed.
        org.junit.Assert.assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissing it means the next call's isShowing condition can only be met by a newly shown
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void appLinkIsReadIntoTheScreenItNames() {
        // A coupon's share link: the restaurant is the path, the coupon the id_.
        MainActivity main = follow("https://app.example/restaurantes/napoli?id_=1&tipo=cupon");
        // The routed intent names the restaurant from the path segment, CuponesRestauranteFragment
        // for tipo=cupon, and the coupon from id_ as the string "1".
        Host.until("restaurant opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent restaurant = shadowOf(main).getNextStartedActivity();
        assertEquals(RestauranteActivity.class.getName(), restaurant.getComponent().getClassName());
        assertEquals("napoli", restaurant.getStringExtra("restaurante_id"));
        assertEquals(CuponesRestauranteFragment.class.getName(), restaurant.getStringExtra("Fragment"));
        assertEquals("1", restaurant.getStringExtra("cupon_id"));
        // The restaurant's page opens on its coupons.
        RestauranteActivity page = Robolectric.buildActivity(RestauranteActivity.class, restaurant).setup().get();
        android.support.design.widget.TabLayout tabs = page.findViewById(com.zalmevik.consabor.R.id.tabs);
        // The wait ends only once a tab is selected and its text is Cupones.
        Host.until("coupons tab", () -> tabs.getSelectedTabPosition() >= 0 && "Cupones".contentEquals(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
    }

    @Test
    public void dishLinkOpensTheDishOnTheMenuAndAnUnknownLinkSaysSo() {
        MainActivity main = follow("https://app.example/restaurantes/napoli?id_=102&tipo=producto");
        Host.until("restaurant opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent menu = shadowOf(main).getNextStartedActivity();
        // For tipo=producto, id_ becomes the int extra plato_id. The default of -1 shows when the
        // extra is missing.
        assertEquals(102, menu.getIntExtra("plato_id", -1));
        RestauranteActivity page = Robolectric.buildActivity(RestauranteActivity.class, menu).setup().get();
        Host.until("the dish", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.zalmevik.consabor.R.id.dialog_plato_title) != null);
        // The menu opens the linked dish in a dialog, titled with dish 102's name.
        assertEquals("Pizza Pepperoni", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(com.zalmevik.consabor.R.id.dialog_plato_title)).getText().toString());
        // Each dish once: Pizzas and Bebidas, Pizzas open on its two dishes.
        assertEquals(4, ((android.support.v7.widget.RecyclerView) page.findViewById(com.zalmevik.consabor.R.id.contenedor)).getAdapter().getItemCount());

        // "/cupones" has its own Path value, yet the link must still produce the unknown-link
        // message, both when followed into an open screen and on a cold start.
        follow("https://app.example/cupones");
        unknownLinkSaysSo();
        // A cold start on the routed link.
        Robolectric.buildActivity(MainActivity.class, routed(open("https://app.example/cupones").get())).setup();
        unknownLinkSaysSo();
        // A path the app doesn't know at all, both ways.
        follow("https://app.example/ofertas/verano");
        unknownLinkSaysSo();
        // The same check for the unknown path, this time on a cold start from the routed intent.
        Robolectric.buildActivity(MainActivity.class, routed(open("https://app.example/ofertas/verano").get())).setup();
        unknownLinkSaysSo();
    }

    @Test
    public void restaurantsLinkOpensTheListAndTheRootTheHomeScreen() {
        // "/restaurantes" must show RestaurantesFragment in the container with 4 items and set the
        // toolbar title.
        MainActivity main = follow("https://app.example/restaurantes");
        Host.until("restaurants listed", () -> {
            android.support.v4.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            return shown instanceof RestaurantesFragment && shown.getView() != null
                    && ((RecyclerView) shown.getView().findViewById(R.id.contenedor)).getAdapter().getItemCount() == 4;
        });
        assertEquals("Restaurantes", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        MainActivity home = follow("https://app.example/");
        // The root link is given a second of main-looper time. It must leave the home fragment in
        // place and show no unknown-link message.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InicioFragment);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && com.zalmevik.consabor.Ui.findText(d.getWindow().getDecorView(), "La url solicitada no esta disponible en el app") != null));
        // An extra the home screen has no screen for leaves it as it is.
        MainActivity plain = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Activity", "Inicio")).setup().get();
        assertTrue(plain.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InicioFragment);
    }

    @Test
    public void scannedQrLinkIsRoutedLikeAnAppLink() {
        RestauranteActivity restaurant = com.zalmevik.consabor.Flows.openMenu("napoli", "interno", "Pizzas");
        // The fab starts the barcode scanner for a result, checked by the scanner activity's class
        // name.
        restaurant.findViewById(com.zalmevik.consabor.R.id.fab).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(restaurant).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());

        Intent result = new Intent().putExtra("SCAN_RESULT", "https://app.example/restaurantes/napoli?id_=1&tipo=evento")
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // A scan result carrying a URL is routed to MainActivity just like a link. tipo=evento
        // names EventosRestauranteFragment.
        shadowOf(restaurant).receiveResult(scan.intent, android.app.Activity.RESULT_OK, result);
        Intent routed = shadowOf(restaurant).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("napoli", routed.getStringExtra("restaurante_id"));
        assertEquals(com.zalmevik.consabor.ui.fragment.restaurante.tab.EventosRestauranteFragment.class.getName(), routed.getStringExtra("Fragment"));
    }

    @Test
    public void pathsMapExactlyExceptTheRestaurantPattern() {
        // Each fixed path maps exactly. "/restaurantes/recomendados" gives RECOMENDADOS, while any
        // other "/restaurantes/<id>" gives RESTAURANTE. Unmatched paths and null fall back to
        // HOME.
        assertEquals(Path.HOME, Path.fromPath("/"));
        assertEquals(Path.RESTAURANTES, Path.fromPath("/restaurantes"));
        assertEquals(Path.RECOMENDADOS, Path.fromPath("/restaurantes/recomendados"));
        assertEquals(Path.RESTAURANTE, Path.fromPath("/restaurantes/napoli"));
        assertEquals(Path.CUPONES, Path.fromPath("/cupones"));
        assertEquals(Path.HOME, Path.fromPath("/otra/cosa"));
        assertEquals(Path.HOME, Path.fromPath(null));
    }
}
