/*
 * Package-private payment request that carries the device authorization, meaning the installation
 * id and key, alongside the transaction.
 */
package com.evlanix.mobile.android.sdk.api;

class MobilePaymentRequestBody extends PaymentRequestBody {

    private static final long serialVersionUID = -165231061123009698L;

    private DeviceAuthorizationRequestBody deviceAuthorization;

    public DeviceAuthorizationRequestBody getDeviceAuthorization() {
        return deviceAuthorization;
    }

    public void setDeviceAuthorization(DeviceAuthorizationRequestBody deviceAuthorization) {
        this.deviceAuthorization = deviceAuthorization;
    }
}
