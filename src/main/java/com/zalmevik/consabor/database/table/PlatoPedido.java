/*
 * Names the table of dishes within an order, joining pedido_id and plato_id with price, discount,
 * quantity, total, add-ons and a note.
 */
package com.zalmevik.consabor.database.table;

import android.provider.BaseColumns;

/**
 * BaseColumns supplies _ID as "_id", separate from the id_registro column.
 */
public interface PlatoPedido extends BaseColumns {
    String TABLE = "plato_pedido";
    String _ID_REGISTRO = "id_registro";
    String _ID_PEDIDO = "pedido_id";
    String _ID_PLATO = "plato_id";
    String _PRECIO = "precio";
    String _PORCENTAJE_DESCUENTO = "porcentaje_descuento";
    String _CANTIDAD = "cantidad";
    String _TOTAL = "total";
    String _ADICIONALES = "adicionales";
    String _OBSERVACION = "observacion";
}
