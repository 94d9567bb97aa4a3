/*
 * Names of the operations a command request can ask for, carried in the command field of
 * CommandRequestBody.
 */
package com.evlanix.mobile.android.sdk.api;

public enum Command {

    PING, SUBMIT_TRANSACTION, GET_PAYMENT_METHODS, GET_BANKS_LIST, CREATE_TOKEN,
    REMOVE_TOKEN, ORDER_DETAIL, TRANSACTION_RESPONSE_DETAIL, ORDER_DETAIL_BY_REFERENCE_CODE,
    BATCH_CREDIT_CARD_TOKEN, GET_TOKENS

}
