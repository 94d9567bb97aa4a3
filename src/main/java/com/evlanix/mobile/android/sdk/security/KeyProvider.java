/*
 * Supplies the secret bytes used for encryption, can create them ahead of use, and can discard
 * them so they are renewed.
 */
package com.evlanix.mobile.android.sdk.security;

import android.content.Context;

interface KeyProvider {
    byte[] getSecret(Context ctx) throws ObfuscationException;
    void invalidate();
    void ensureSecret(Context ctx) throws ObfuscationException;
}
