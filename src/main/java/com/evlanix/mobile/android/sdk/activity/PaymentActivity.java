/*
 * Hosts the payment flow in a PaymentFragment added under a fixed tag. The fragment receives the
 * action bar icon and response-page flag read from the launching Intent. getPayment, the
 * PaymentProvider method, returns the Payment from the EXTRA_PAYMENT_INFO extra. Back presses
 * first unwind the fragment's child back stack.
 */
package com.evlanix.mobile.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.evlanix.mobile.android.sdk.PayUSdkConfiguration;
import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.creditcard.PaymentFragment;
import com.evlanix.mobile.android.sdk.model.Payment;

/**
 * PaymentActivity
 */
public class PaymentActivity extends BaseActivity implements PaymentProvider {

    public static final String EXTRA_PAYMENT_INFO = "com.evlanix.mobile.android.sdk.EXTRA_PAYMENT_INFO";

    private int actionBarIcon;
    private boolean responsePageEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate because BaseActivity.onCreate calls
        // initViews, which builds the fragment arguments from these fields, and then reads the
        // action bar icon.
        readActionBarIcon(getIntent());
        readResponsePageEnabled(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        addPaymentFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_payment;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.title_activity_payment);
    }

    @Override
    protected int getActionBarIconResId() {
        return actionBarIcon;
    }

    @Override
    public void onBackPressed() {
        PaymentFragment fragment = (PaymentFragment) getSupportFragmentManager().findFragmentByTag(PaymentFragment.TAG);
        // The child back stack is popped only when it has entries; otherwise normal back handling
        // applies.
        boolean canGoBack = fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0;
        if (canGoBack) {
            fragment.getChildFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    private void addPaymentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        PaymentFragment fragment = (PaymentFragment) fm.findFragmentByTag(PaymentFragment.TAG);
        // The tag lookup keeps a second fragment from being added when the activity is recreated
        // and the fragment manager has restored the existing one.
        if (fragment == null) {
            fragment = PaymentFragment.newInstance(buildArguments());
            fm.beginTransaction()
                    .add(R.id.rootContainer, fragment, PaymentFragment.TAG)
                    .commit();
        }
    }

    private void readActionBarIcon(Intent intent) {
        actionBarIcon = intent.getIntExtra(PayUSdkConfiguration.MERCHANT_ACTIONBAR_ICON, 0);
    }

    private void readResponsePageEnabled(Intent intent) {
        responsePageEnabled = intent.getBooleanExtra(PayUSdkConfiguration.USE_MERCHANT_RESPONSE_PAGE, false);
    }

    private void validatePayment(Payment payment) {
        if (payment == null) {
            throw new IllegalArgumentException("You must add a payment Info...");
        }
    }

    @Override
    public Payment getPayment() {
        // Throws IllegalArgumentException when the extra is absent, so callers never receive null.
        Payment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT_INFO);
        validatePayment(payment);
        return payment;
    }

    public Bundle buildArguments() {
        Bundle extras = new Bundle();
        extras.putInt(PayUSdkConfiguration.MERCHANT_ACTIONBAR_ICON, actionBarIcon);
        extras.putBoolean(PayUSdkConfiguration.USE_MERCHANT_RESPONSE_PAGE, responsePageEnabled);
        return extras;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
