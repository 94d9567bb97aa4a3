/*
 * Response body that wraps the TransactionResponse of a submitted payment; it is a different class
 * from the model PaymentResponse that PaymentController builds.
 */
package com.evlanix.mobile.android.sdk.api;

public class PaymentResponse extends ResponseBody {

    private static final long serialVersionUID = 1157400679436549655L;
    private TransactionResponse transactionResponse;

    public TransactionResponse getTransactionResponse() {
        return transactionResponse;
    }

    public void setTransactionResponse(TransactionResponse transactionResponse) {
        this.transactionResponse = transactionResponse;
    }
}
