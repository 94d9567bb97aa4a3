/*
 * Process-wide wrapper over a private SharedPreferences file named payu_data. It stores terms
 * versions, terms resource files, a public key and a register id as strings. Getters return null
 * for keys never written. Setters write through apply, which updates memory at once and saves to
 * disk in the background.
 */
package com.evlanix.mobile.android.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class PayUPreferences {

    private static PayUPreferences instance = null;

    private SharedPreferences preferences;

    private PayUPreferences(Context context) {
        // The application context is used so the static instance does not keep the passed Activity
        // alive.
        preferences = context.getApplicationContext().getSharedPreferences("payu_data", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that concurrent first calls create only one instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized PayUPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PayUPreferences(context);
        }
        return instance;
    }

    private SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public String getPayerTermsVersion() {
        return preferences.getString("PAYER_TERMS_VERSION", null);
    }

    public void setPayerTermsVersion(String termsVersion) {
        edit().putString("PAYER_TERMS_VERSION", termsVersion).apply();
    }

    public String getPayerTermsResourceFile() {
        return preferences.getString("PAYER_TERMS_RESOURCE_FILE", null);
    }

    public void setPayerTermsResourceFile(String resourceFile) {
        edit().putString("PAYER_TERMS_RESOURCE_FILE", resourceFile).apply();
    }

    public String getTokensTermsVersion() {
        return preferences.getString("TOKENS_TERMS_VERSION", null);
    }

    public void setTokensTermsVersion(String termsVersion) {
        edit().putString("TOKENS_TERMS_VERSION", termsVersion).apply();
    }

    public void setTokensTermsResourceFile(String resourceFile) {
        edit().putString("TOKENS_TERMS_RESOURCE_FILE", resourceFile).apply();
    }

    public String getPublicKey() {
        return preferences.getString("public_key", null);
    }

    public void setPublicKey(String publicKey) {
        edit().putString("public_key", publicKey).apply();
    }

    public String getRegisterId() {
        return preferences.getString("register_id", null);
    }

    public void setRegisterId(String registerId) {
        edit().putString("register_id", registerId).apply();
    }
}
