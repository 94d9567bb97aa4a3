/*
 * Names the pay table and its columns; DataPay uses them for the schema and its queries, ModelPay
 * implements the interface, and _ID comes from BaseColumns.
 */
package com.zalmevik.consabor.payu;

import android.provider.BaseColumns;

public interface TablePay extends BaseColumns {
    String TABLE = "pay";
    String EMAIL = "email";
    String REFERENCE = "reference";
    String ORDER_ID = "orderId";
    String AUTHORIZATION_CODE = "authorizationCode";
    String STATE = "state";
    String RESPONSE_CODE = "responseCode";
    String TRANSACTION_ID = "transactionId";
    String TRAZABILITY_CODE = "trazabilityCode";
    String PENDING_REASON = "pendingReason";
    String VALUE = "value";
    String PEDIDO_ID = "pedido_id";

    String FECHA_INICIAL = "fecha_inicial";
    String FECHA_FINAL = "fecha_final";
}
