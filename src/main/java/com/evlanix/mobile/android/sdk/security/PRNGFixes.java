package com.evlanix.mobile.android.sdk.security;

import android.os.Build;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Android 4.1 to 4.3 seeded SecureRandom poorly; on those versions OpenSSL's generator, which backs
 * the default one, is mixed with bytes from /dev/urandom before keys are made. Later versions need
 * nothing.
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
        try {
            // Seeds OpenSSL's process-wide pool, which every later default SecureRandom draws from,
            // and not a new instance that is then dropped.
            Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto")
                    .getMethod("RAND_seed", byte[].class).invoke(null, (Object) seed);
        } catch (Exception e) {
            throw new SecurityException("Failed to seed the random generator", e);
        }
    }
}
