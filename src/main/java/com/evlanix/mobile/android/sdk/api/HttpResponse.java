/*
 * Wraps an HTTP status code and a response stream, copying the stream fully into memory so the
 * body can be read as text later. The constructor either loads the stream at once or leaves it
 * until the first getText or toString call. Loading runs at most once, guarded by the loaded flag,
 * and closes the source stream when the copy ends. A failed copy leaves no body, so later text
 * reads return null.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

class HttpResponse implements Closeable {
    private int statusCode;
    private InputStream stream;
    private ByteArrayOutputStream body;
    private boolean loaded;
    private String label;

    HttpResponse(int statusCode, String label, InputStream stream) {
        this(statusCode, label, stream, true);
    }

    HttpResponse(int statusCode, String label, InputStream stream, boolean preload) {
        setStatusCode(statusCode);
        this.stream = stream;
        this.label = label;

        if (preload)
            loadStream();
    }

    /**
     * Setting loaded before the copy means a failed copy is never retried; later calls return at
     * once and keep whatever body state the first attempt left.
     */
    private void loadStream() {
       if (loaded) {
           return;
       } else {
           loaded = true;
       }

        if (stream != null) {
            this.body = new ByteArrayOutputStream();

            try {
                IoUtils.copy(stream, body);
            } catch (IOException ioe) {
                // Dropping the buffer makes getText return null instead of a partial body.
                body = null;
                IoUtils.closeQuietly(stream);
                stream = null;
            } finally {
                // This closes both the stream and the buffer, but closing a ByteArrayOutputStream
                // has no effect, so the copied bytes stay readable for getText.
                IoUtils.closeQuietly(this);
            }
        }
    }

    int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    boolean isSuccessful() {
        // Only 2xx codes count as success: 204 gives true, 199 and 300 give false.
        return ((statusCode >= 200) && (statusCode < 300));
    }

    public void close() throws IOException {
        IoUtils.closeQuietly(stream);
        IoUtils.closeQuietly(body);
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Returns the response body decoded as UTF-8.
     */
    @Override
    public String toString() {
       return getText("UTF-8");
    }

    String getText(String charset) {
        String text = null;
        charset = charset != null ? charset : "UTF-8";
        loadStream();

        try {
            if (body != null) text = body.toString(charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset instead of
            // failing.
            text = body.toString();
        }

        return text;
    }
}
