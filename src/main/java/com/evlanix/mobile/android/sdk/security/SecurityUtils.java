/*
 * Shared by the ciphers and key providers, which use these helpers to draw secrets and IVs, store
 * encrypted secrets, turn secret bytes into PBE password characters and refuse work on the UI
 * thread.
 */
package com.evlanix.mobile.android.sdk.security;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;

import com.evlanix.mobile.android.sdk.util.IoUtils;

/**
 * Helpers for random bytes, private files and thread checks.
 */

final class SecurityUtils {

    public static byte[] randomBytes(int len) {
        // PRNGFixes.apply() runs before each new SecureRandom is created.
        PRNGFixes.apply();
        final SecureRandom rand = new SecureRandom();
        byte[] bytes = new byte[len];
        rand.nextBytes(bytes);
        return bytes;
    }

    public static void writeFile(Context context, String fileName, byte[] contents) throws IOException {
        FileOutputStream stream = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
            stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            stream.write(contents);
        } finally {
            IoUtils.close(stream);
        }
    }

    public static byte[] readFile(Context context, String fileName) throws IOException {
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = context.openFileInput(fileName);
            outputStream = new ByteArrayOutputStream();
            IoUtils.copy(inputStream, outputStream);
            return outputStream.toByteArray();
        } finally {
            IoUtils.close(inputStream);
            IoUtils.close(outputStream);
        }
    }


    public static char[] toCharArray(byte[] bytes) {
        // Uses the platform default charset, so the characters, and the key derived from them,
        // depend on that charset.
        return Charset.defaultCharset().decode(ByteBuffer.wrap(bytes)).array();
    }

    public static void ensureBackgroundThread() throws ObfuscationException {
        // Compares against the thread of the main Looper, so any worker thread passes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

            throw new ObfuscationException("This method must be called from a background thread");
        }
    }
}
