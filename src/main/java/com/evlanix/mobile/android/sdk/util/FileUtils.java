/*
 * Writes a byte array to a file, replacing its contents, and resolves file names inside the app's
 * private files directory.
 */
package com.evlanix.mobile.android.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtils {
    
    
    public static void writeBytes(byte[] bytes,
            File externalFile) throws IOException {
        OutputStream fos = new FileOutputStream(externalFile);
        try {
            fos.write(bytes);
        } finally {
            // The finally block closes the stream whether or not write succeeds, and an
            // IOException from write still reaches the caller.
            IoUtils.closeQuietly(fos, true);
        }
    }
    
    public static File getFile(Context ctx, String filename) {
        return new File(ctx.getFilesDir(), filename);
    }
}
