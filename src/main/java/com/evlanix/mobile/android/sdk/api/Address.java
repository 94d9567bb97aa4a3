/*
 * Holds a postal address as plain string fields set one by one; nothing is validated and no
 * getters exist, so the values are read back only through serialization of the fields.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;

/**
 * A postal address; every part may stay null.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;
    private String street1;
    private String street2;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String phone;

    /**
     * Writes the street1 field, so Java serialization stores it under the name street1, not line1.
     */
    public void setLine1(String street1) {
        this.street1 = street1;
    }

    public void setLine2(String street2) {
        this.street2 = street2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
