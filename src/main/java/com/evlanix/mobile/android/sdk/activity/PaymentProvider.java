package com.evlanix.mobile.android.sdk.activity;

import com.evlanix.mobile.android.sdk.model.Payment;

/**
 * Implementers return the Payment from getPayment.
 */
public interface PaymentProvider {

    Payment getPayment();

}
