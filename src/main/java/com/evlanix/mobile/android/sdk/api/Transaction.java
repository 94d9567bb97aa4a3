/*
 * Holds one transaction as Java-serializable fields: the order it pays, the payer, the card or
 * payment method, device details and optional extras. Setters store the given objects by
 * reference, so an order or card changed after setOrder or setCreditCard is changed inside the
 * transaction too. Extra parameters are a lazily created string map filled through
 * addExtraParameter.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One transaction as sent to the payments API.
 */
public class Transaction implements Serializable {

    private static final long serialVersionUID = 1L;
    private TransactionType type;
    private PaymentCountry paymentCountry;
    private Order order;
    private Payer payer;
    private CreditCard creditCard;
    private PaymentMethod paymentMethod;
    /**
     * A Boolean, so null (never set) stays distinct from false.
     */
    private Boolean createCreditCardToken;
    private String ipAddress;
    private String cookie;
    private String userAgent;
    private TransactionSource source;
    private Date expirationDate;
    private String parentTransactionId;
    /**
     * Amounts for the transaction itself, separate from the order's own additionalValues;
     * SignatureGenerator reads only the order's map.
     */
    private Map<String, Order.AdditionalValue> additionalValues;
    private Map<String, String> extraParameters;

    public void setType(TransactionType type) {
        this.type = type;
    }

    public void setPaymentCountry(PaymentCountry paymentCountry) {
        this.paymentCountry = paymentCountry;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setPayer(Payer payer) {
        this.payer = payer;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setCreateCreditCardToken(Boolean createCreditCardToken) {
        this.createCreditCardToken = createCreditCardToken;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSource(TransactionSource source) {
        this.source = source;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setParentTransactionId(String parentTransactionId) {
        this.parentTransactionId = parentTransactionId;
    }

    public void setAdditionalValues(Map<String, Order.AdditionalValue> additionalValues) {
        this.additionalValues = additionalValues;
    }

    /**
     * Null until the first addExtraParameter call, so callers must handle a null map.
     */
    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public void addExtraParameter(String name, String value) {
        // Created on first use; a repeated name overwrites the earlier value, and HashMap accepts
        // a null name or value.
        if (extraParameters == null) {
            extraParameters = new HashMap<String, String>();
        }
        extraParameters.put(name, value);
    }
}
