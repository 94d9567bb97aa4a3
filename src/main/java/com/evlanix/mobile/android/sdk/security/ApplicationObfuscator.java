/*
 * Encrypts and decrypts strings with a process-wide secret from a device key provider: the
 * KeyStore-backed provider on API 18 and up, the file-based one below that. Each call first checks
 * that it is off the main thread, then fetches the secret, runs PbeAesCipher with it and converts
 * between the cipher bytes and Base64 text. The single instance invalidates its provider when it
 * is created. As a result, the first use of the provider in each process discards the stored
 * secret and makes a new one.
 */
package com.evlanix.mobile.android.sdk.security;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

class ApplicationObfuscator implements Obfuscator {
    private static ApplicationObfuscator instance;
    private PbeCipher cipher;
    private KeyProvider keyProvider;

    private ApplicationObfuscator() {
    }

    /**
     * Synchronized so that concurrent first calls build and invalidate only one instance.
     */
    public static synchronized ApplicationObfuscator getInstance() {
        if (instance == null) {
            instance = new ApplicationObfuscator();
            instance.cipher = new PbeAesCipher();
            instance.keyProvider = createKeyProvider();
            //Invalida el proveedor para que borre los secretos existentes y los recree
            instance.keyProvider.invalidate();
        }

        return instance;
    }

    @Override
    public String encrypt(Context ctx, String obfuscatedText) throws ObfuscationException {
        SecurityUtils.ensureBackgroundThread();

        try {
            byte[] secret = keyProvider.getSecret(ctx);
            byte[] obfuscatedData = cipher.encrypt(obfuscatedText.getBytes(), secret);

            // Base64.DEFAULT wraps lines, so the text can contain newlines; the DEFAULT decode in
            // decrypt accepts them.
            return Base64.encodeToString(obfuscatedData, Base64.DEFAULT);
        } catch (ObfuscationException e) {
            throw e;
        } catch (Exception e) {
            throw new ObfuscationException(e);
        }
    }

    @Override
    public String decrypt(Context ctx, String encryptedText) throws ObfuscationException {
        SecurityUtils.ensureBackgroundThread();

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

    private static KeyProvider createKeyProvider() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? new KeyStoreKeyProvider() : new FileKeyProvider();
    }
}
