/*
 * Contact fields shared by buyers and payers, all optional; only the email and the full name can
 * be read back through getters.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;

/**
 * Contact data shared by Buyer and Payer.
 */
public class Person implements Serializable {

    private static final long serialVersionUID = 1L;
    private String emailAddress;
    private String fullName;
    private String cnpj;
    private String contactPhone;
    private String dniNumber;

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * The setter is named setCNPJ while the field is cnpj; serialization uses the field name.
     */
    public void setCNPJ(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setDniNumber(String dniNumber) {
        this.dniNumber = dniNumber;
    }
}
