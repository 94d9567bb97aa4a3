/*
 * Categories that an ErrorResponse uses to classify a failed request.
 */
package com.evlanix.mobile.android.sdk.api;

public enum ErrorType {

    MALFORMED_REQUEST, 
    NOT_FOUND, 
    BAD_REQUEST, 
    INTERNAL_SERVER_ERROR, 
    UNAUTHORIZED;
    
}
