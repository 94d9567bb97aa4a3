package com.evlanix.mobile.android.sdk.api;

/**
 * Card brands accepted for payments.
 */
public enum PaymentMethod {

    VISA, MASTERCARD, AMEX, DINERS, DISCOVER;

    /**
     * Case-insensitive match on the name; null or an unknown name gives null.
     */
    public static PaymentMethod fromString(String paymentMethod) {
        if (paymentMethod != null) {
            for (PaymentMethod value : values()) {
                if (value.name().equalsIgnoreCase(paymentMethod)) {
                    return value;
                }
            }
        }
        return null;
    }
}
