/*
 * Serializable error payload made of an ErrorType category, a description and an array of error
 * messages.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;

public class ErrorResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private ErrorType type;

    private String description;

    private String[] errorList;

    public ErrorType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored array itself, so any change the caller makes to it shows up in this
     * object.
     */
    public String[] getErrorList() {
        return errorList;
    }

    public void setType(ErrorType type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorList(String[] errors) {
        this.errorList = errors;
    }
}
