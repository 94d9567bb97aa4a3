/*
 * Stores payment results in the local SQLite table whose schema and column names come from
 * TablePay. create adds a row when a payment starts, keyed by its reference and tied to an order
 * id. update later fills in the gateway's response fields for that same reference, and state reads
 * an order's rows back as a ModelPay. Each write first checks through isContainReference, so
 * create adds at most one row per reference and update only touches a row that create has made.
 */
package com.zalmevik.consabor.payu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.support.annotation.NonNull;

import com.zalmevik.consabor.database.Database;

import org.json.JSONException;

public class DataPay extends Database implements TablePay {


    /**
     * FECHA_INICIAL is filled by SQLite at insert time with local time, while FECHA_FINAL stays
     * null until update sets it, so a row with no end date has not received a response yet. The
     * reference column has no uniqueness constraint; duplicates are kept out only by the lookup in
     * create.
     */
    public static final String SQL_CREATE_TABLE_PAY =
            "CREATE TABLE " + TABLE + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    EMAIL + " TEXT, " +
                    REFERENCE + " TEXT NOT NULL, " +

                    ORDER_ID + " TEXT, " +
                    AUTHORIZATION_CODE + " TEXT, " +
                    STATE + " TEXT, " +
                    RESPONSE_CODE + " TEXT, " +
                    TRANSACTION_ID + " TEXT, " +
                    TRAZABILITY_CODE + " TEXT, " +
                    PENDING_REASON + " TEXT, " +
                    VALUE + " TEXT, " +

                    PEDIDO_ID + " INTEGER NOT NULL, " +
                    FECHA_INICIAL + " DATETIME DEFAULT (datetime('now','localtime')), " +
                    FECHA_FINAL + " DATETIME, " +
                    "UNIQUE (" + _ID + "))";

    /**
     * Package-private so Payu can read the order id stored for a reference; the caller owns the
     * returned cursor and has to close it.
     */
    static Cursor findByReference(@NonNull Context context, String reference, String[] columns) {
        return query(context, TABLE, columns, REFERENCE + " = ?", new String[]{reference});
    }

    private static boolean isContainReference(@NonNull Context context, String reference) {

        Cursor cursor = findByReference(context, reference, new String[]{REFERENCE});
        // A null cursor counts as not found, and the cursor is closed before returning in either
        // case.
        boolean isContain = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        return isContain;
    }

    /**
     * Calling create twice with the same reference leaves the first row and its order id
     * unchanged.
     */
    public static void create(@NonNull Context context, String reference, int idPedido) {
        if (!isContainReference(context, reference)) {
            ContentValues values = new ContentValues();
            values.put(REFERENCE, reference);
            values.put(TablePay.PEDIDO_ID, idPedido);
            insert(context, TABLE, values);
        }
    }

    // Quotes a value as an SQL string literal, escaping embedded quotes
    private static String escape(String value) {
        // A null value goes through String.valueOf and becomes the quoted text 'null' rather than
        // SQL NULL; a value such as O'Brien becomes 'O''Brien'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public static void update(@NonNull Context context, @NonNull ModelPay model) {

        if (isContainReference(context, model.getReference())) {
            // Values are spliced in as escaped literals; STATE uses getStateCode, so a response
            // without a state stores UNKNOWN.
            String set = 
                    EMAIL + " = " + escape(model.getEmail()) + ", " +
                    ORDER_ID + " = " + escape(model.getOrderId()) + ", " +
                    AUTHORIZATION_CODE + " = " + escape(model.getAuthorizationCode()) + ", " +
                    RESPONSE_CODE + " = " + escape(model.getResponseCode()) + ", " +
                    STATE + " = " + escape(model.getStateCode()) + ", " +
                    TRANSACTION_ID + " = " + escape(model.getTransactionId()) + ", " +
                    TRAZABILITY_CODE + " = " + escape(model.getTrazabilityCode()) + ", " +
                    PENDING_REASON + " = " + escape(model.getPendingReason()) + ", " +
                    VALUE + " = " + escape(model.getValue()) + ", " +
                    FECHA_FINAL + " = (datetime('now','localtime'))";
            String where = REFERENCE + " = " + escape(model.getReference());
            try {
                execSQL(context, "UPDATE " + TABLE + " SET " + set + "  WHERE " + where);
            } catch (SQLException e) {

            }
        }
    }

    public static ModelPay state(@NonNull Context context, int pedidoId) {
        String query =
                "SELECT * " +
                        "FROM " + TABLE + " " +
                        "WHERE " + PEDIDO_ID + " = " + pedidoId + " " +
                        "ORDER BY " + FECHA_INICIAL + " DESC;";
        Cursor cursor = rawQuery(context, query);
        ModelPay model = null;
        try {
            model = toClazz(cursor, ModelPay.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

}
