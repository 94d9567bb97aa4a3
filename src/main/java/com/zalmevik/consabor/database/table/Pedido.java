/*
 * Column names for the local pedido table, covering order status, payment, contact, address,
 * location, table and order mode.
 */
package com.zalmevik.consabor.database.table;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns adds the inherited _ID ("_id") and _COUNT constants, so the local row key
 * _ID is distinct from _ID_REMOTO, the column named id.
 */
public interface Pedido extends BaseColumns {
    String TABLE = "pedido";
    String _ID_REMOTO = "id";
    String _ESTADO = "estado";
    String _METODO_PAGO = "metodo_pago";
    String _CUANTO_PAGA = "cuanto_paga";
    String _CHANNEL = "channel";
    String _FECHA_PEDIDO = "fecha_pedido";
    /**
     * The mall id column uses the same centro_comercial_id name that the Gson models read from
     * JSON.
     */
    String _PLAZA_ID = "centro_comercial_id";
    String _RESTAURANTE_ID = "restaurante_id";
    String _OBSERVACION = "observacion";
    String _OBSERVACION_DESCUENTO = "observacion_descuento";
    String _DIRECCION = "direccion";
    String _REFERENCIA = "referencia";
    String _BARRIO = "barrio";
    String _NOMBRE_CONTACTO = "nombre_contacto";
    String _CEDULA_CONTACTO = "cedula_contacto";
    String _HOTEL_CODE = "codigo_hotel";
    String _TELEFONO = "telefono";
    String _UBICACION = "ubicacion";
    String _ESTADO_PAGO = "estado_pago";
    String _MESA = "mesa";
    String _TIPO = "tipo";
    String _MODO_PEDIDO = "modo_pedido";
}
