package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;

/**
 * Base of every JSON request body sent to the payments API.
 */
class RequestBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private Language language;

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }
}
