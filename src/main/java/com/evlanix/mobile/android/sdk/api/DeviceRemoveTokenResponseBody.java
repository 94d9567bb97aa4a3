package com.evlanix.mobile.android.sdk.api;

/**
 * Answer to a saved card deletion; a successful status is all it carries.
 */
class DeviceRemoveTokenResponseBody extends ResponseBody {

    private static final long serialVersionUID = 1L;
}
