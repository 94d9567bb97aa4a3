/*
 * States of an order, from NEW through authorization and capture to cancellation, decline or
 * refund.
 */
package com.evlanix.mobile.android.sdk.api;

public enum OrderStatus {

    NEW, IN_PROGRESS, AUTHORIZED, CAPTURED, CANCELLED, DECLINED, REFUNDED

}
