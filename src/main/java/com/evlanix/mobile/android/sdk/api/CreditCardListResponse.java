/*
 * Wraps a response's saved cards; the getter returns the field itself, null when nothing filled
 * it.
 */
package com.evlanix.mobile.android.sdk.api;

import java.util.List;

/**
 * The payer's saved cards.
 */
class CreditCardListResponse extends ResponseBody {

    private static final long serialVersionUID = 1L;
    private List<CreditCard> creditCardList;

    List<CreditCard> getCreditCardList() {
        return creditCardList;
    }
}
