/*
 * Encrypts and decrypts byte arrays with a secret; decrypt expects output from encrypt made with
 * the same secret.
 */
package com.evlanix.mobile.android.sdk.security;

/**
 * Symmetric encryption cipher.
 */
interface PbeCipher{
    byte[] encrypt(byte[] obfuscatedData, byte[] secret) throws ObfuscationException;
    byte[] decrypt(byte[] encryptedData, byte[] secret) throws ObfuscationException;
}
