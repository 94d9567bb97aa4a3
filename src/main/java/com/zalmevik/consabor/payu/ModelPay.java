/*
 * Holds one payment result, filled by Gson from the SDK response JSON in Payu or by DataPay.state
 * when it maps a table row. Its serialized names match TablePay's column names, so one object
 * lines up with both the JSON keys and the table columns. DataPay.update reads its getters to
 * build the stored row.
 */
package com.zalmevik.consabor.payu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;
import com.zalmevik.consabor.utils.tools.Constant;

public class ModelPay extends ContentData implements TablePay {

    @SerializedName("email")
    private String email;

    @SerializedName("reference")
    private String reference;

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("authorizationCode")
    private String authorizationCode;

    @SerializedName("state")
    private String state;

    @SerializedName("responseCode")
    private String responseCode;

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("trazabilityCode")
    private String trazabilityCode;

    @SerializedName("pendingReason")
    private String pendingReason;

    @SerializedName("value")
    private String value;

    /**
     * Not set by the constructor; it stays 0 unless the source JSON or row carries a pedido_id.
     */
    @SerializedName("pedido_id")
    private int pedido_id;

    /**
     * Takes orderId before reference, unlike the field order, and leaves pedido_id at 0.
     */
    public ModelPay(String email, String orderId, String reference, String authorizationCode, String responseCode, String state, String transactionId, String trazabilityCode, String pendingReason, String value) {
        this.email = email;
        this.orderId = orderId;
        this.reference = reference;
        this.authorizationCode = authorizationCode;
        this.responseCode = responseCode;
        this.state = state;
        this.transactionId = transactionId;
        this.trazabilityCode = trazabilityCode;
        this.pendingReason = pendingReason;
        this.value = value;
    }

    public String getEmail() {
        return email;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getReference() {
        return reference;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Looks up the response code by constant name and returns its Spanish message; a null or
     * unmatched code gives "Unknown".
     */
    public String getResponse() {
        ResponsePayu payu = ResponsePayu.fromName(responseCode);
        return payu.getMessage();
    }

    @NonNull
    public String getStateCode() {
        // Used when writing to the database, so a missing state is stored as UNKNOWN instead of
        // the text null.
        return state == null ? "UNKNOWN" : state;
    }

    @Nullable
    public String getState() {
        // Unlike getStateCode this may return null, and Payu treats a null result as unknown.
        return Constant.upperCaseAllFirst(state);
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTrazabilityCode() {
        return trazabilityCode;
    }

    public String getPendingReason() {
        return pendingReason;
    }

    public String getValue() {
        return value;
    }

    public int getPedidoId() {
        return pedido_id;
    }

    @Override
    public String toString() {
        // Gson writes the fields under their serialized names, such as pedido_id, and by default
        // leaves out fields that are null.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
