/*
 * Holds an order as Java-serializable fields, with nested AdditionalValue pairs for its amounts
 * keyed by names such as TX_VALUE. SignatureGenerator reads the reference code and the TX_VALUE
 * entry, so the signature has to be computed after both are set and again whenever either changes.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

/**
 * The merchant's order a transaction pays: amounts, reference, signature and buyer.
 */
public class Order implements Serializable {

    private static final long serialVersionUID = 1L;
    private Integer id;
    private Integer accountId;
    private String referenceCode;
    private String description;
    private Language language;
    private String signature;
    /**
     * The getter and setter pass this map by reference, so later edits to it change the order and
     * can leave its signature out of date.
     */
    private Map<String, AdditionalValue> additionalValues;
    private Buyer buyer;

    /**
     * One amount of the order (its value, tax or tax base) in a currency.
     */
    public static class AdditionalValue implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * Final fields with no setters, so an amount can't change after construction; either part
         * may be null, which SignatureGenerator treats as zero or as an empty currency.
         */
        private final BigDecimal value;
        private final Currency currency;

        public AdditionalValue(BigDecimal value, Currency currency) {
            this.value = value;
            this.currency = currency;
        }

        public BigDecimal getValue() {
            return value;
        }

        public Currency getCurrency() {
            return currency;
        }
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public void setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Map<String, AdditionalValue> getAdditionalValues() {
        return additionalValues;
    }

    public void setAdditionalValues(Map<String, AdditionalValue> additionalValues) {
        this.additionalValues = additionalValues;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }
}
