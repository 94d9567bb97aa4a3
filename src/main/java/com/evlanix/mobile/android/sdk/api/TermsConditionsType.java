/*
 * Kinds of terms and conditions: for payers, for tokens and for merchants.
 */
package com.evlanix.mobile.android.sdk.api;

public enum TermsConditionsType {
    TERMS_CONDITIONS_PAYER,
    TERMS_CONDITIONS_TOKENS,
    TERMS_CONDITIONS_MERCHANT
}
