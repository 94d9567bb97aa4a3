package com.evlanix.mobile.android.sdk.exceptions;

/**
 * Unchecked SDK failure; the error code tells API, JSON conversion and parameter problems apart.
 */
public class SDKException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public enum ErrorCode {
        API_ERROR, CONVERTER_JSON_ERROR, INVALID_PARAMETERS
    }

    private final ErrorCode errorCode;

    public SDKException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public SDKException(ErrorCode errorCode, String message, Exception innerException) {
        super(message, innerException);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
