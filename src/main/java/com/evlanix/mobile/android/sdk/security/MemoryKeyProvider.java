/*
 * Keeps the secret in a static field shared by all instances, encrypted with PbeAesCipher under
 * the package name. It lasts until the process ends or until invalidate clears it.
 */
package com.evlanix.mobile.android.sdk.security;

import android.content.Context;

/**
 * Generates a 36-bytes secret and stores it in the process memory.
 */
class MemoryKeyProvider implements KeyProvider {

    private static final int SECRET_LENGTH = 36;

    private static byte[] cachedSecret = null;
    private final PbeCipher cipher;

    public MemoryKeyProvider(){
        this.cipher = new PbeAesCipher();
    }

    @Override
    public byte[] getSecret(Context ctx) throws ObfuscationException {
        ensureSecret(ctx);
        // Decrypts on every call, so each caller gets a new array holding the same 36 bytes.
        return cipher.decrypt(cachedSecret, ctx.getPackageName().getBytes());
    }

    @Override
    public void invalidate() {
        cachedSecret = null;
    }

    @Override
    public void ensureSecret(Context ctx) throws ObfuscationException {
        if (cachedSecret == null) {
            generateSecret(ctx);
        }
    }

    private synchronized void generateSecret(Context ctx) throws ObfuscationException {
        // Rechecked under the lock so that concurrent first calls generate only one secret.
        if (cachedSecret == null) {
            cachedSecret = cipher.encrypt(SecurityUtils.randomBytes(SECRET_LENGTH), ctx.getPackageName().getBytes());
        }
    }
}
