/*
 * Keeps the secret in two private app files chained by encryption. The first holds a random
 * 36-byte key encrypted with the package name as password, and the second holds another random
 * 36-byte secret encrypted with that key. getSecret makes sure both files exist, decrypts the key
 * with the package name, then decrypts and returns the secret. invalidate only sets a flag; the
 * next ensureSecret deletes both files and recreates them.
 */
package com.evlanix.mobile.android.sdk.security;

import android.content.Context;

import java.io.IOException;

/**
 * Key provider that keeps its secret encrypted in private files
 */
class FileKeyProvider implements KeyProvider {

    private static final String PACKAGE_SECRET_FILE = "d579d77c11e166298fc7610c4cdd7b82";
    private static final String ENCODED_SECRET_FILE = "eab86cc1722d485958be3209776b0ea6";
    private static final int SECRET_LENGTH = 36;

    private final PbeCipher cipher;
    /**
     * Volatile so that a reset requested on one thread is seen by ensureSecret on another.
     */
    private volatile boolean mPendingReset = false;

    public FileKeyProvider(){
        this.cipher = new PbeAesCipher();
    }

    @Override
    public byte[] getSecret(Context ctx) throws ObfuscationException {
        byte[] secretBytes = null;
        byte[] encryptedSecretBytes = null;
        byte[] packageSecretBytes = null;
        byte[] decodedSecretBytes = null;

        try{
            // Runs first so that any pending reset is applied and both files exist before they are
            // read.
            ensureSecret(ctx);

            encryptedSecretBytes = SecurityUtils.readFile(ctx, ENCODED_SECRET_FILE);
            packageSecretBytes = readPackageSecret(ctx);
            decodedSecretBytes = cipher.decrypt(encryptedSecretBytes, packageSecretBytes);

            secretBytes = decodedSecretBytes;
        }catch(ObfuscationException e){
            throw e;
        } catch (Exception e) {
            throw new ObfuscationException(e);
        }
        return secretBytes;
    }

    /**
     * Marks the secret files to be deleted and created again on next use.
     */
    @Override
    public void invalidate() {
        mPendingReset = true;
    }

    private byte[] readPackageSecret(Context context) throws IOException, ObfuscationException {
        String packageName = context.getPackageName();
        // The package name bytes act as the PBE password, so this file decrypts only under the
        // same package name.
        byte[] packageSecretBytes = cipher.decrypt(SecurityUtils.readFile(context, PACKAGE_SECRET_FILE), packageName.getBytes());
        return packageSecretBytes;
    }

    @Override
    public void ensureSecret(Context context) throws ObfuscationException {

        try {

            if (mPendingReset) {
                resetFiles(context);
            }

            // If either file is missing, creation is triggered; createSecretFiles then writes only
            // the missing ones.
            if (!context.getFileStreamPath(PACKAGE_SECRET_FILE).exists()
                    || !context.getFileStreamPath(ENCODED_SECRET_FILE).exists()) {
                createSecretFiles(context);
            }
        } catch (ObfuscationException e) {
            throw e;
        } catch (Exception e) {
            throw new ObfuscationException(e);
        }
    }

    /**
     * Synchronized, with the existence checks repeated inside, so two threads that both saw a
     * missing file write it only once.
     */
    private synchronized void createSecretFiles(Context context) throws ObfuscationException {

        try {

            if (!context.getFileStreamPath(PACKAGE_SECRET_FILE).exists()) {
                byte[] packageSecretBytes;
                String packageName;

                packageName = context.getPackageName();
                packageSecretBytes = SecurityUtils.randomBytes(SECRET_LENGTH);
                packageSecretBytes = cipher.encrypt(packageSecretBytes, packageName.getBytes());
                SecurityUtils.writeFile(context, PACKAGE_SECRET_FILE, packageSecretBytes);
            }

            // Comes after the package file is written, because encrypting this secret needs the
            // package key read back from disk.
            if (!context.getFileStreamPath(ENCODED_SECRET_FILE).exists()) {
                byte[] secretBytes, encodedSecretBytes, packageSecretBytes;

                packageSecretBytes = readPackageSecret(context);
                secretBytes = SecurityUtils.randomBytes(SECRET_LENGTH);
                encodedSecretBytes = cipher.encrypt(secretBytes, packageSecretBytes);
                SecurityUtils.writeFile(context, ENCODED_SECRET_FILE, encodedSecretBytes);
            }
        } catch (ObfuscationException e) {
            throw e;
        } catch (Exception e) {
            throw new ObfuscationException(e);
        }
    }

    private synchronized void resetFiles(Context context) {
        // Rechecked under the lock so that concurrent callers that all saw the flag delete the
        // files only once.
        if (!mPendingReset) {
            return;
        }
        context.deleteFile(PACKAGE_SECRET_FILE);
        context.deleteFile(ENCODED_SECRET_FILE);
        mPendingReset = false;
    }

}
