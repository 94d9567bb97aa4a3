package com.evlanix.mobile.android.sdk.activity;

import com.evlanix.mobile.android.sdk.model.Payment;

/**
 * Implementers return the Payment from setupActionBar.
 */
public interface PaymentProvider {

    Payment setupActionBar();

}
