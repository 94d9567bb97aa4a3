/*
 * Static wrappers over Android Log debug and error calls; the tagless variants use one fixed
 * default tag, and String.valueOf turns a null message into the text "null".
 */
package com.evlanix.mobile.android.sdk;

import android.util.Log;

public abstract class PayULogger {

    public static int debugWithTag(String tag, String msg) {
        return Log.d(tag, String.valueOf(msg));
    }

    public static int debug(String msg) {
        return debugWithTag("PAYU_LATAM_SDK", msg);
    }

    public static int errorWithTag(String tag, String msg) {
        return Log.e(tag, String.valueOf(msg));
    }

    public static int error(String msg) {
        return errorWithTag("PAYU_LATAM_SDK", msg);
    }

}
