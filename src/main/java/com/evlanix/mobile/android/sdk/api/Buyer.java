/*
 * Person with a buyer id from the merchant and a shipping address; the id can be read, but this
 * class has no setter for it.
 */
package com.evlanix.mobile.android.sdk.api;

public class Buyer extends Person {

    private static final long serialVersionUID = -5137779740502087636L;
    private String merchantBuyerId;
    private Address shippingAddress;

    public String getMerchantBuyerId() {
        return merchantBuyerId;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }
}
