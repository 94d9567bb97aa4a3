/*
 * Collects payer, card, token and CVV details into one Payment that the controller keeps for its
 * whole life, submits that Payment through TransactionSubmitter, and routes the answer. The
 * setters write straight into the shared Payment, so they must all run before submitTransaction
 * for their values to be sent. When a response arrives, the inner listener copies the value,
 * reference and email from the Payment onto a PaymentResponse. It then either hands that response
 * back to the launching activity as its result or opens ResponsePageActivity, and in both cases it
 * finishes the activity.
 */
package com.evlanix.mobile.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;

import com.evlanix.mobile.android.sdk.PayULogger;
import com.evlanix.mobile.android.sdk.api.PaymentMethod;
import com.evlanix.mobile.android.sdk.api.TokensLoadRetryTask;
import com.evlanix.mobile.android.sdk.api.TransactionResponse;
import com.evlanix.mobile.android.sdk.api.TransactionResponseCode;
import com.evlanix.mobile.android.sdk.api.TransactionSubmitter;
import com.evlanix.mobile.android.sdk.data.CardRepository;
import com.evlanix.mobile.android.sdk.model.Payment;
import com.evlanix.mobile.android.sdk.model.PaymentResponse;
import com.evlanix.mobile.android.sdk.model.TransactionResponseMapper;
import com.evlanix.mobile.android.sdk.security.Obfuscation;

public class PaymentController {

    private final Payment payment;
    private final Activity activity;
    /**
     * Supplies the stored token lookups used by setTokenId and the hasCards check behind
     * isCardScanAvailable.
     */
    private final CardRepository cardHelper;
    private final TransactionResponseListener responseListener = new TransactionResponseListener();
    /**
     * Chooses the result path in the listener: true returns the response to the caller through
     * setResult, and false opens the default response page.
     */
    private boolean redirectToMerchant;
    /**
     * Drawable resource id passed to ResponsePageActivity under MERCHANT_ACTIONBAR_ICON; it stays
     * 0 if never set.
     */
    private int merchantActionBarIcon;

    public PaymentController(Payment payment, Activity activity) {
        this.payment = payment;
        this.activity = activity;
        this.cardHelper = new CardRepository();
    }

    public void setPayerInfo(String payerName, String payerDocument, String payerDocumentType, String cellPhoneNumber) {
        payment.setPayerDocument(payerDocument);
        payment.setPayerDocumentType(payerDocumentType);
        payment.setPayerName(payerName);
        payment.setPayerCellPhoneNumber(cellPhoneNumber);
    }

    public void setCardInfo(String cardNumber, String paymentMethod, String expirationDate) {
        payment.setCardNumber(cardNumber);
        payment.setExpirationDate(expirationDate);
        payment.setPaymentMethod(PaymentMethod.fromString(paymentMethod));
    }

    public void setCreateToken(boolean createToken) {
        payment.setCreateToken(createToken);
    }

    public void setTokenId(final String tokenId) {
        // The id is looked up in the card repository, and the payment stores the lookup's result
        // rather than the raw id.
        payment.setTokenId(cardHelper.getTokenById(tokenId));
    }

    public void setCvv2(String value) {
        payment.setCvv2(Obfuscation.encryptFast(value));
    }

    public void setProcessWithoutCvv2(boolean processWithoutCvv2) {
        payment.setProcessWithoutCvv2(processWithoutCvv2);
    }

    public void setInstallmentsNumber(String installmentsNumber) {
        // Throws NumberFormatException for text that is not a whole number, such as "" or "3 "
        // with a trailing space; "3" stores 3.
        payment.setInstallmentsNumber(Integer.parseInt(installmentsNumber));
    }

    public void setRedirectToMerchant(boolean redirectToMerchant) {
        this.redirectToMerchant = redirectToMerchant;
    }

    public void setMerchantActionBarIcon(int drawableResourceId) {
        this.merchantActionBarIcon = drawableResourceId;
    }

    public void submitTransaction() {
        executeTransaction();
    }

    private void executeTransaction() {
        TransactionSubmitter.submit(activity, payment, responseListener);
    }

    public boolean isCardScanAvailable() {
        return cardHelper.hasCards();
    }

    private class TransactionResponseListener implements TransactionSubmitter.ResponseListener {

        @Override
        public void onTransactionResponse(TransactionResponse transactionResponse) {
            // A null response is dropped: no page is shown and the activity is not finished.
            if (transactionResponse != null) {
                final PaymentResponse paymentResponse = TransactionResponseMapper.toPaymentResponse(transactionResponse);
                paymentResponse.setValue(String.valueOf(payment.getValue()));
                paymentResponse.setReference(payment.getReference());
                paymentResponse.setEmail(payment.getPayerEmail());

                // redirectToMerchant is autoboxed here, so this is the same as testing the flag
                // directly.
                if (Boolean.TRUE.equals(redirectToMerchant)) {
                    PayULogger.debug("Redirecting to merchant response page.");
                    returnResultToMerchant(paymentResponse);
                } else {
                    showResponsePage(paymentResponse);
                    PayULogger.debug("Redirecting to default response page.");
                }

                // Approved transaction for which a token was requested
                if (payment.getCreateToken() != null
                        && payment.getCreateToken()
                        && TransactionResponseCode.APPROVED.name().equals(paymentResponse.getResponseCode())) {
                    clearPendingToken();
                }
            }
        }

        private void clearPendingToken() {
            TokensLoadRetryTask.scheduleTokensLoad();
        }

        private void showResponsePage(PaymentResponse paymentResponse) {
            Intent intent = new Intent(activity, ResponsePageActivity.class);
            // The response travels under its class's simple name as the extra key, the same key
            // that returnResultToMerchant uses.
            intent.putExtra(PaymentResponse.class.getSimpleName(), paymentResponse);
            intent.putExtra("MERCHANT_ACTIONBAR_ICON", merchantActionBarIcon);

            activity.startActivity(intent);
            activity.finish();
        }

        private void returnResultToMerchant(PaymentResponse paymentResponse) {
            // The result reuses the activity's launching intent, so any extras already on it go
            // back along with the response.
            Intent data = activity.getIntent();
            // Makes sure the caller always gets a response object; a missing one becomes a
            // PaymentResponse with code ERROR.
            if (paymentResponse == null) {
                paymentResponse = new PaymentResponse();
                paymentResponse.setResponseCode(TransactionResponseCode.ERROR.name());
            }
            data.putExtra(PaymentResponse.class.getSimpleName(), paymentResponse);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
