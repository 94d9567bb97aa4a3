/*
 * Shows a payment result passed in the Intent extras as a PaymentResponse parcelable keyed by that
 * class's simple name. The email, state, reference and response code go into text views. A
 * response code equal to ERROR switches the screen to the failure message and icon, and the return
 * button just finishes the activity.
 */
package com.evlanix.mobile.android.sdk.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlanix.mobile.android.sdk.PayUSdkConfiguration;
import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.api.TransactionResponseCode;
import com.evlanix.mobile.android.sdk.model.PaymentResponse;

/**
 * ResponsePageActivity
 * Used to display common payment information
 * <p>
 * This is the default activity for return payment response page
 */
public class ResponsePageActivity extends BaseActivity {
    private Resources resources;
    private PaymentResponse paymentResponse;
    private int actionBarIcon;

    private TextView statusView;
    private TextView payerEmailView;
    private TextView transactionStatusView;
    private TextView paymentStateView;
    private TextView referenceView;
    private TextView responseCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because BaseActivity.onCreate reads getActionBarIconResId
        // while setting up the action bar.
        actionBarIcon = getIntent().getIntExtra(PayUSdkConfiguration.MERCHANT_ACTIONBAR_ICON, 0);
        super.onCreate(savedInstanceState);
        // resources is set before showPaymentResponse because showFailure uses it; the views that
        // method fills were found by initViews inside super.onCreate.
        resources = getResources();
        Bundle extras = getIntent().getExtras();
        // With no extras, or no parcelable under that key, the layout's default texts remain.
        if (extras != null) {
            paymentResponse = extras.getParcelable(PaymentResponse.class.getSimpleName());
            if (paymentResponse != null) {
                showPaymentResponse();
            }
        }
    }

    @Override
    protected void initViews() {
        statusView = (TextView) findViewById(R.id.textViewContainerStatus);
        payerEmailView = (TextView) findViewById(R.id.payerEmail);
        transactionStatusView = (TextView) findViewById(R.id.textViewTransactionStatus);
        paymentStateView = (TextView) findViewById(R.id.resultPaymentState);
        referenceView = (TextView) findViewById(R.id.resultReference);
        responseCodeView = (TextView) findViewById(R.id.resultResponseCode);
        findViewById(R.id.buttonReturnToMerchant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showPaymentResponse() {
        payerEmailView.setText(paymentResponse.getEmail());
        paymentStateView.setText(paymentResponse.getState());
        referenceView.setText(paymentResponse.getReference());
        responseCodeView.setText(paymentResponse.getResponseCode());
        // The comparison is exact and case-sensitive against the enum constant's name; any other
        // code keeps the layout's default status.
        if (paymentResponse.getResponseCode().contentEquals(TransactionResponseCode.ERROR.name())) {
            showFailure();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_payu_response_page;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.title_activity_payment_response);
    }

    @Override
    protected int getActionBarIconResId() {
        return actionBarIcon;
    }

    private void showFailure() {
        transactionStatusView.setText(resources.getString(R.string.message_transaction_failed));
        // The failure drawable becomes the top compound drawable of the status view; the left,
        // right and bottom drawables are cleared.
        statusView.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_failed), null, null);
    }
}
