/*
 * Supported languages, with a lenient parser.
 */
package com.evlanix.mobile.android.sdk.api;

public enum Language {

    en,es,pt;

    /**
     * Matches names ignoring case, so "ES" gives es; null, or an unknown code such as "fr", falls
     * back to en.
     */
    public static Language fromString(String language) {
        if(language != null) {
            for (Language value : Language.values()) {
                if (value.name().equalsIgnoreCase(language)) {
                    return value;
                }
            }
        }
        return en;
    }

}
