/*
 * Tells CurrencyFormatter whether the currency symbol goes before or after the amount.
 */
package com.evlanix.mobile.android.sdk.helper;

public enum CurrencyPosition {
    
    PREFIX, SUFFIX
}
