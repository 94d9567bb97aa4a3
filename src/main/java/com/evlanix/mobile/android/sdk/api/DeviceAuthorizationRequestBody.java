/*
 * Device identifier request extended with an installation id and its private key, the pair that
 * names an installation; DeviceTokensRequestBody and MobilePaymentRequestBody build on it.
 */
package com.evlanix.mobile.android.sdk.api;

public class DeviceAuthorizationRequestBody extends DeviceIdentifierRequestBody {

    private static final long serialVersionUID = -2616868118814403046L;

    private String installationId;
    private String privateKey;

    public String getInstallationId() {
        return installationId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public void setPrivateKey(String installationToken) {
        this.privateKey = installationToken;
    }
}
