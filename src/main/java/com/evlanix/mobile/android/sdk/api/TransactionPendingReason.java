package com.evlanix.mobile.android.sdk.api;

/**
 * Reasons a transaction stays in TransactionState.PENDING. Unlike the state and error enums, these
 * constants carry no code string.
 */
public enum TransactionPendingReason {

    /**
     * Transaction that paused temporarily since the user has selected
     * a cash payment method. The transaction reason is set to PENDING and the response code is PENDING_TRANSACTION_CONFIRMATION.
     */
    AWAITING_NOTIFICATION,
    /**
     * Verifying background.
     */
    PENDING_REVIEW,
    /**
     * Transaction that paused temporarily since its processing time by the entity takes longer than established.
     * The transaction state is set to PENDING and the response code is PENDING_TRANSACTION_TRANSMISSION.
     */
    PENDING_TRANSMISSION
}
