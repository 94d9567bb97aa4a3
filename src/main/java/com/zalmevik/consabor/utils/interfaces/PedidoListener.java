/*
 * Callback for an order result: either an error message, or an id with its order type.
 */
package com.zalmevik.consabor.utils.interfaces;

import com.zalmevik.consabor.database.TipoPedido;

public interface PedidoListener {

    void onError(String message);

    void onSuccess(int id, TipoPedido tipoPedido);
}
