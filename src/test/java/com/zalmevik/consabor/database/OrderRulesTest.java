/*
 * Checks two rules of the order model. PedidoHelper.createOrder refuses new orders while a sent
 * one is active. The total of an order line counts the chosen add-on prices times the quantity.
 * The first test reaches a sent dine-in order through the real screens in Flows, then calls
 * createOrder directly. The second builds its models from JSON with Gson.
 */
package com.zalmevik.consabor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.Gson;
import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.database.model.ModelAdicional;
import com.zalmevik.consabor.database.model.ModelPedidoAdicional;
import com.zalmevik.consabor.database.model.ModelPedidoPlato;
import com.zalmevik.consabor.utils.interfaces.PedidoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /**
     * Returns the outcome as it stands just after createOrder returns. It is null unless the
     * listener was called before then. A success gives "ok " plus the TipoPedido, and an error
     * gives its message.
     */
    private static String create(String restaurante, String modo) {
        final String[] outcome = new String[1];
        Bundle bundle = new Bundle();
        bundle.putString("restaurante_id", restaurante);
        bundle.putString("modo", modo);
        PedidoHelper.getInstance().createOrder(bundle, new PedidoListener() {
            @Override
            public void onSuccess(int id, TipoPedido tipo) {
                outcome[0] = "ok " + tipo;
            }

            @Override
            public void onError(String msg) {
                outcome[0] = msg;
            }
        });
        return outcome[0];
    }

    @Test
    public void oneSentOrderPerRestaurantAndNoneInAnotherMall() {
        // A sent dine-in order at Napoli (mall Buenavista); the restaurants' rows are stored by browsing.
        Flows.placeDineInOrder("Pizza Pepperoni");
        Flows.openMenu("hotelsushi", "interno", "Rollos");
        Flows.openMenu("burger", "interno", "Hamburguesas");
        assertEquals("Debe finalizar el pedido actual para crear otro", create("napoli", "interno"));
        // Another restaurant is refused too, with a message that names the restaurant of the
        // active order. The burger order below is accepted.
        assertEquals("Tienes un \"pedido interno\" activo en \"Pizzería Napoli\"", create("hotelsushi", "interno"));
        assertEquals("ok interno", create("burger", "interno"));
    }

    @Test
    public void addOnPricesAreInTheLineTotal() {
        ModelAdicional size = new Gson().fromJson("{\"id\":1001,\"nombre\":\"Tamaño\",\"tipo\":\"SIMPLE\",\"opciones\":["
                + "{\"id\":1,\"nombre\":\"Mediana\",\"precio\":0,\"is_cheked\":true},{\"id\":2,\"nombre\":\"Grande\",\"precio\":8000,\"is_cheked\":true}]}", ModelAdicional.class);
        ModelAdicional extras = new Gson().fromJson("{\"id\":1002,\"nombre\":\"Extras\",\"tipo\":\"MULTIPLE\",\"opciones\":["
                + "{\"id\":3,\"nombre\":\"Queso\",\"precio\":3000,\"is_cheked\":true},{\"id\":4,\"nombre\":\"Hongos\",\"precio\":2500,\"is_cheked\":true}]}", ModelAdicional.class);
        ModelPedidoAdicional simple = size.toAdicionalPedido();
        ModelPedidoAdicional multiple = extras.toAdicionalPedido();
        // toAdicionalPedido keeps a single option for the SIMPLE add-on even though both are
        // checked. For the MULTIPLE add-on it keeps both.
        assertEquals(1, simple.getOpciones().size());
        assertEquals(2, multiple.getOpciones().size());
        List<ModelPedidoAdicional> chosen = new ArrayList<>(Arrays.asList(simple, multiple));
        // The expected total shows 25000 as the unit price and 2 as the quantity: (25000 + 0 +
        // 3000 + 2500) × 2 = 61000.
        ModelPedidoPlato line = new ModelPedidoPlato(1, 101, 2, 25000, 0, "", chosen);
        // Mediana (the first checked SIMPLE option) adds nothing; both MULTIPLE options count.
        assertEquals((25000 + 3000 + 2500) * 2, line.getTotal());
    }
}
