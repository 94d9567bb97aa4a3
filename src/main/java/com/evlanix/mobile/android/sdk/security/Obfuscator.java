/*
 * Contract shared by the application and in-memory implementations: string encrypt and decrypt
 * given a Context, plus initialize to prepare the secret ahead of use.
 */
package com.evlanix.mobile.android.sdk.security;

import android.content.Context;

interface Obfuscator {
    String encrypt(Context ctx, String obfuscatedText) throws ObfuscationException;
    String decrypt(Context ctx, String encryptedText) throws ObfuscationException;
    void initialize(Context ctx) throws ObfuscationException;
}
