package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;

/**
 * The merchant's API credentials carried by a command.
 */
class Merchant implements Serializable {

    private static final long serialVersionUID = 1L;
    private String apiLogin;
    private String apiKey;
}
