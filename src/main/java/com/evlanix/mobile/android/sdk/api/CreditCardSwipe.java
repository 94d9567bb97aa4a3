/*
 * Serializable holder of three strings for a card swipe: cryptogram, issuer bank and security
 * code, each with a getter and a setter and no checks.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;

public class CreditCardSwipe implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable while the field layout remains
     * compatible.
     */
    private static final long serialVersionUID = -233702600080275905L;

    private String cryptogram;
    private String issuerBank;
    private String securityCode;

    public String getCryptogram() {
        return cryptogram;
    }

    public void setCryptogram(String cryptogram) {
        this.cryptogram = cryptogram;
    }

    public String getIssuerBank() {
        return issuerBank;
    }

    public void setIssuerBank(String issuerBank) {
        this.issuerBank = issuerBank;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
