/*
 * Card data as Java-serializable fields, only some of them with getters; tokenIdentifier is
 * transient, so Java serialization drops it and it reads back null after deserialization.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;

/**
 * A card as sent with a payment and as listed among the payer's saved cards. The token
 * identifier is computed on the device and never travels.
 */
public class CreditCard implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String number;
    private String expirationDate;
    /**
     * A Boolean, so besides true and false it stays null when never set.
     */
    private Boolean processWithoutCvv2;
    private String securityCode;
    private String token;
    private String type;
    /**
     * Transient: excluded from Java serialization, so it has to be set again on every deserialized
     * copy before getTokenIdentifier is relied on.
     */
    private transient String tokenIdentifier;

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Boolean getProcessWithoutCvv2() {
        return processWithoutCvv2;
    }

    public void setProcessWithoutCvv2(Boolean processWithoutCvv2) {
        this.processWithoutCvv2 = processWithoutCvv2;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * No setter exists, so type is null on cards built with the setters alone.
     */
    public String getType() {
        return type;
    }

    public String getTokenIdentifier() {
        return tokenIdentifier;
    }

    public void setTokenIdentifier(String tokenIdentifier) {
        this.tokenIdentifier = tokenIdentifier;
    }
}
