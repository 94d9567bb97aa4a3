/*
 * Carries a transaction's outcome through getters only: state and codes as enums, network details,
 * and the date and time as unparsed strings. Without setters, every field except state,
 * responseCode and responseMessage stays null on objects made by the constructor.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;

/**
 * The outcome of one transaction as the payments API reports it.
 */
public class TransactionResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    private Integer orderId;
    private String transactionId;
    private TransactionState state;
    private TransactionResponseCode responseCode;
    private TransactionErrorCode errorCode;
    private TransactionPendingReason pendingReason;
    private String responseMessage;
    private String paymentNetworkResponseCode;
    private String paymentNetworkResponseErrorMessage;
    /**
     * Spelled trazabilityCode; renaming the field would change its serialized name as well as the
     * getter.
     */
    private String trazabilityCode;
    private String authorizationCode;
    /**
     * Kept as raw strings; no parsing or time zone is applied here.
     */
    private String transactionDate;
    private String transactionTime;

    /**
     * Only for answers made on the device, when the request never got a response.
     */
    TransactionResponse(TransactionState state, TransactionResponseCode responseCode, String responseMessage) {
        this.state = state;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public TransactionState getState() {
        return state;
    }

    public TransactionResponseCode getResponseCode() {
        return responseCode;
    }

    public TransactionErrorCode getErrorCode() {
        return errorCode;
    }

    public TransactionPendingReason getPendingReason() {
        return pendingReason;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getPaymentNetworkResponseCode() {
        return paymentNetworkResponseCode;
    }

    public String getPaymentNetworkResponseErrorMessage() {
        return paymentNetworkResponseErrorMessage;
    }

    public String getTrazabilityCode() {
        return trazabilityCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }
}
