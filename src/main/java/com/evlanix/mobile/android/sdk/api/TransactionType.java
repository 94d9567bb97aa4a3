package com.evlanix.mobile.android.sdk.api;

/**
 * Transaction types of the payments API.
 */
public enum TransactionType {

    /**
     * The amount of a credit card is held and blocked for a period (no debit).
     * A CAPTURE is needed to execute the debit.
     */
    AUTHORIZATION,
    /**
     * The amount of a credit card is debited (authorized and debited in the same operation).
     */
    AUTHORIZATION_AND_CAPTURE,
    /**
     * For a cash payment, banks or entity notifies a capture \ a debit so that the funds can be debited in the backend.
     * For an Authorization, executes a debit.
     * The capture transaction type can only be applied to transactions whose username accounts are set to Authorization mode.
     * The capture can only be applied to transactions with Return \ Pending state.
     */
    CAPTURE,
    /**
     * This transaction should be used to cancel cash payments when the user doesn’t pay.
     * It should be used on transactions posted previously on the platform.
     */
    CANCELLATION,
    /**
     * This kind of transaction should be used to cancel a transaction when the same day of its creation, before
     * the time defined by each bank in each country, in order to prevent its financial processing.
     * On the date the financial processing is done, the cancellation of transactions will be blocked.
     * These operations are possible for CREDIT_CARD transactions only.
     */
    VOID,
    /**
     * This transaction is used to return (refund) the funds recently debited. The refund should be used
     * for both credit card and cash payments when the user request is done among the next days after the payment (due dates) was made.
     * This transaction type can only be used on operations posted previously on the platform. It is important highlight that
     * some entities do not allow refunds for cash payments at any moment of the payment even if a payment notification has not been sent.
     * For credit card payments when the bank debits fail (ACH case) a refund transaction is allowed.
     */
    REFUND,
    /**
     * This operation should be used for both credit card and cash payments when the refund
     * should be done but the transaction reference to revert the payment could not be obtained.
     */
    CREDIT
}
