/*
 * Two callbacks through which a card scan reports either the scanned card or a cancellation.
 */
package com.evlanix.mobile.android.sdk.activity;

import io.card.payment.CreditCard;

public interface CardScanCallback {

    void onCardScanned(CreditCard card);

    void onScanCancelled();
}
