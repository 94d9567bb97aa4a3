/*
 * Builds an HTTP Basic authorization header value by joining user and password with a colon,
 * encoding the text as ISO-8859-1 bytes, and Base64-encoding them with no line breaks.
 */
package com.evlanix.mobile.android.sdk.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

final class BasicAuthorization {
  static String createHeaderValue(String user, String password) {
    try {
      String valueToEncode = user + ":" + password;
      byte[] bytes = valueToEncode.getBytes("ISO-8859-1");
      String encodedValue = Base64.encodeToString(bytes, Base64.NO_WRAP);
      return "Basic " + encodedValue;

    }catch (UnsupportedEncodingException e){
      // ISO-8859-1 is a charset every Java runtime must support, so getBytes should not reach this
      // branch.
      throw new AssertionError();
    }
  }
}
