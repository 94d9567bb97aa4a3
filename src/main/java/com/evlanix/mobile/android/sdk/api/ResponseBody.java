package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;

/**
 * Base of every JSON response body read from the payments API.
 */
class ResponseBody implements Serializable {

    private static final long serialVersionUID = 1L;
}
