package com.evlanix.mobile.android.sdk.api;

/**
 * The messaging sender id the SDK registers push tokens for.
 */
class SenderIdResponse extends ResponseBody {

    private static final long serialVersionUID = 1L;
    private String senderId;

    String getSenderId() {
        return senderId;
    }
}
