/*
 * The two outcomes a response can report: success or error.
 */
package com.evlanix.mobile.android.sdk.api;

public enum ResponseCode {

    SUCCESS, ERROR

}
