/*
 * Small string checks that accept null.
 */
package com.evlanix.mobile.android.sdk.util;

public class StringUtils {
    
    public static boolean isBlank(final String value) {
        // trim() strips all chars up to U+0020, so spaces, tabs and newlines alone count as blank.
        return value == null || (value.trim().length() == 0);
    }

    public static String nullToEmpty(String value) {
        
        String valid = value;
        
        // The literal text "null" in any case is also treated as missing, e.g. "NULL" becomes "".
        if (value == null || "null".equalsIgnoreCase(value)) {
            
            valid = "";
            
        }
        
        return valid;
    }
}
