/*
 * Follows the same encrypt and decrypt path as the application version, but its secret is
 * generated in memory by MemoryKeyProvider. Values it produces can therefore be read back only
 * within the same process. Unlike the application version, encrypt and decrypt make no main-thread
 * check and can run on the UI thread; only initialize demands a background thread.
 */
package com.evlanix.mobile.android.sdk.security;

import android.content.Context;
import android.util.Base64;

class FastObfuscator implements Obfuscator{

    private static FastObfuscator instance;
    private PbeCipher cipher;
    private KeyProvider keyProvider;

    private FastObfuscator() {
    }

    public static FastObfuscator getInstance() {
        if (instance == null) {
            instance = new FastObfuscator();
            instance.cipher = new PbeAesCipher();
            // No secret is created here; the first getSecret or initialize call makes it.
            instance.keyProvider = new MemoryKeyProvider();
        }
        return instance;
    }

    @Override
    public String encrypt(Context ctx, String obfuscatedText) throws ObfuscationException {
        try {
            byte[] secret = keyProvider.getSecret(ctx);
            // getBytes here and new String in decrypt both use the platform default charset, so
            // the round trip holds on one device.
            byte[] obfuscatedData = cipher.encrypt(obfuscatedText.getBytes(), secret);

            return Base64.encodeToString(obfuscatedData, Base64.DEFAULT);
        } catch (ObfuscationException e) {
            throw e;
        } catch (Exception e) {
            throw new ObfuscationException(e);
        }
    }

    @Override
    public String decrypt(Context ctx, String encryptedText) throws ObfuscationException {
        try {
            byte[] secret = keyProvider.getSecret(ctx);
            byte[] encryptedData = Base64.decode(encryptedText, Base64.DEFAULT);
            byte[] obfuscatedData = cipher.decrypt(encryptedData, secret);

            return new String(obfuscatedData);
        } catch (ObfuscationException e) {
            throw e;
        } catch (Exception e) {
            throw new ObfuscationException(e);
        }
    }

    @Override
    public void initialize(Context ctx) throws ObfuscationException {
        SecurityUtils.ensureBackgroundThread();
        keyProvider.ensureSecret(ctx);
    }

}
