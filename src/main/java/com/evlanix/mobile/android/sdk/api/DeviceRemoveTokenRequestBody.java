/*
 * Token request that names the single token id to remove, on top of the installation credentials
 * it inherits.
 */
package com.evlanix.mobile.android.sdk.api;

public class DeviceRemoveTokenRequestBody extends DeviceTokensRequestBody {

    @FieldMarker
    private String tokenId;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }
}
