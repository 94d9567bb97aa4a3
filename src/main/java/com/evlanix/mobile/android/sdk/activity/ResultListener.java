/*
 * Single-method callback for signalling that an action happened, with no data.
 */
package com.evlanix.mobile.android.sdk.activity;

public interface ResultListener {

    void onAction();
}
