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

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void appLinkIsReadIntoTheScreenItNames() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/restaurantes/napoli?id_=napoli&tipo=cupon"));
        link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity main = home.get();
        Intent routed = shadowOf(main).getNextStartedActivity();
        assertEquals("RESTAURANTE", routed.getStringExtra("path"));
        assertEquals("napoli", routed.getStringExtra("_id"));
        assertEquals(CuponesRestauranteFragment.class.getName(), routed.getStringExtra("Fragment"));

        // The routed intent reaches the open home screen, which opens the restaurant on that tab.
        home.newIntent(routed);
        Host.until("restaurant opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent restaurant = shadowOf(main).getNextStartedActivity();
        assertEquals(RestauranteActivity.class.getName(), restaurant.getComponent().getClassName());
        assertEquals("napoli", restaurant.getStringExtra("restaurante_id"));
        assertEquals(CuponesRestauranteFragment.class.getName(), restaurant.getStringExtra("Fragment"));
    }

    @Test
    public void scannedQrLinkIsRoutedLikeAnAppLink() {
        RestauranteActivity restaurant = com.zalmevik.consabor.Flows.openMenu("napoli", "interno", "Pizzas");
        restaurant.findViewById(com.zalmevik.consabor.R.id.fab).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(restaurant).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());

        Intent result = new Intent().putExtra("SCAN_RESULT", "https://app.example/restaurantes/napoli?id_=napoli&tipo=evento")
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(restaurant).receiveResult(scan.intent, android.app.Activity.RESULT_OK, result);
        Intent routed = shadowOf(restaurant).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("napoli", routed.getStringExtra("_id"));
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
