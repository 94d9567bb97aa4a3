/*
 * Command request that carries the transaction to submit and a test flag.
 */
package com.evlanix.mobile.android.sdk.api;

public class PaymentRequestBody extends CommandRequestBody {

    private static final long serialVersionUID = -7744394539231049957L;

    private Transaction transaction;
    /**
     * Boxed Boolean, so a flag that was never set is null, which is distinct from false.
     */
    private Boolean isTest;

    public Transaction getTransaction() {
        return transaction;
    }

    public Boolean getIsTest() {
        return isTest;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void setIsTest(Boolean isTest) {
        this.isTest = isTest;
    }

}
