/*
 * Person for whoever pays, with a payer id from the merchant and a billing address, both settable;
 * it mirrors Buyer, which carries a shipping address instead.
 */
package com.evlanix.mobile.android.sdk.api;

public class Payer extends Person {

    private static final long serialVersionUID = 4398582439364251025L;
    private String merchantPayerId;
    private Address billingAddress;

    public String getMerchantPayerId() {
        return merchantPayerId;
    }

    public void setMerchantPayerId(String merchantPayerId) {
        this.merchantPayerId = merchantPayerId;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(Address address) {
        this.billingAddress = address;
    }
}
