package com.evlanix.mobile.android.sdk.api;

/**
 * Transaction states with their API codes. The codes are strings and do not follow declaration
 * order: ERROR is "104" while EXPIRED is "5". Never rely on ordinal().
 */
public enum TransactionState {

    /**
     * The transaction has been approved.
     */
    APPROVED("4"),
    /**
     * The transaction has been rejected.
     */
    DECLINED("6"),
    /**
     * There was an error processing the transaction.
     */
    ERROR("104"),
    /**
     * The transaction is pending. This is the longer caused by the fact that the card is in a fraud list or
     * that issuing entity cannot process it.
     * <p>This value is also sent when the user chooses a cash payment. Then, the transaction keeps PENDING
     * until the user completes the cash payment at some point (a valid period will be mentioned).</p>
     */
    PENDING("7"),
    /**
     * The transaction has expired.
     */
    EXPIRED("5"),
    /**
     * The transaction is being sent to the bank.
     */
    SUBMITTED("103");

    private String code;

    TransactionState(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
