/*
 * Checked exception used for encryption, key and thread-check failures, carrying either a message
 * or a wrapped cause.
 */
package com.evlanix.mobile.android.sdk.security;

public class ObfuscationException extends Exception {

	public ObfuscationException(String detailMessage) {
		super(detailMessage);
	}

	public ObfuscationException(Exception e) {
		super(e);
	}
}
