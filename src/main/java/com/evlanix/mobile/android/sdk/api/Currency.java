/*
 * Currency codes a payment amount can be expressed in, as three-letter constants.
 */
package com.evlanix.mobile.android.sdk.api;

public enum Currency {

    COP, EUR, USD, BRL, PEN, MXN, ARS, CLP

}
