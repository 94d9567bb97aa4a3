/*
 * Two-letter country codes that a payment can be made in.
 */
package com.evlanix.mobile.android.sdk.api;

public enum PaymentCountry {

    AR, BR, CL, CO, MX, PA, PE, US

}
