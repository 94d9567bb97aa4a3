/*
 * Signals invalid caller input by wrapping a message, and optionally a cause, in an SDK exception
 * tagged with the INVALID_PARAMETERS error code.
 */
package com.evlanix.mobile.android.sdk.exceptions;

public class InvalidParametersException extends SDKException {

    private static final long serialVersionUID = 1L;
    
    public InvalidParametersException(String message) {
        super(ErrorCode.INVALID_PARAMETERS, message);
    }

    public InvalidParametersException(String message, Exception innerException) {
        super(ErrorCode.INVALID_PARAMETERS, message, innerException);
    }
}
