package com.evlanix.mobile.android.sdk.security;

import android.os.Build;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * Android 4.1 to 4.3 seeded SecureRandom poorly; on those versions the default generator is mixed
 * with bytes from /dev/urandom before keys are made. Later versions need nothing.
 */
final class PRNGFixes {

    private static final int SEED_LENGTH = 32;

    private PRNGFixes() {
    }

    static void apply() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        byte[] seed = new byte[SEED_LENGTH];
        try (DataInputStream in = new DataInputStream(new FileInputStream("/dev/urandom"))) {
            in.readFully(seed);
        } catch (IOException e) {
            throw new SecurityException("Failed to seed the random generator", e);
        }
        new SecureRandom().setSeed(seed);
    }
}
