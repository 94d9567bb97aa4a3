package com.evlanix.mobile.android.sdk.util;

import com.evlanix.mobile.android.sdk.PayULogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: copying and closing without letting a close failure escape.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        closeQuietly(closeable, false);
    }

    /**
     * With log set, a failure to close is written to the SDK log; it is never thrown.
     */
    public static void closeQuietly(Closeable closeable, boolean log) {
        try {
            close(closeable);
        } catch (IOException e) {
            if (log) {
                PayULogger.error("Error closing stream: " + e.getMessage());
            }
        }
    }
}
