/*
 * Request body that describes a device: the application fingerprint and package, a map of device
 * identifiers, the payer, a messaging identifier and an account id. Every field is a plain
 * settable value with no checks, so callers decide which ones are present.
 * DeviceAuthorizationRequestBody extends it with installation credentials.
 */
package com.evlanix.mobile.android.sdk.api;

import java.util.Map;

public class DeviceIdentifierRequestBody extends RequestBody {

    private static final long serialVersionUID = 9213126390001334068L;

    private String applicationFingerprint;
    private String applicationPackage;
    /**
     * Plain string-to-string map; the nested DeviceIdentifiersKeys enum lists identifier names,
     * but the map's key type does not enforce them.
     */
    private Map<String, String> deviceIdentifiers;
    private Payer payer;
    private String messagingIdentifier;
    /**
     * Boxed, so an account id that was never set stays null rather than 0.
     */
    private Integer accountId;

    public Integer getAccountId() { return accountId; }

    public String getApplicationFingerprint() {
        return applicationFingerprint;
    }

    public String getApplicationPackage() {
        return applicationPackage;
    }

    public Map<String, String> getDeviceIdentifiers() {
        return deviceIdentifiers;
    }

    public Payer getPayer() {
        return payer;
    }

    public String getMessagingIdentifier() {
        return messagingIdentifier;
    }

    public void setApplicationFingerprint(String applicationFingerprint) {
        this.applicationFingerprint = applicationFingerprint;
    }

    public void setApplicationPackage(String applicationPackage) {
        this.applicationPackage = applicationPackage;
    }

    public void setDeviceIdentifiers(Map<String, String> deviceIdentifiers) {
        this.deviceIdentifiers = deviceIdentifiers;
    }

    public void setPayer(Payer payer) {
        this.payer = payer;
    }

    public void setMessagingIdentifier(final String messagingIdentifier) {
        this.messagingIdentifier = messagingIdentifier;
    }

    public void setAccountId(Integer accountId) { this.accountId = accountId; }

    public enum DeviceIdentifiersKeys {
        IMEI, MAC_ADDRESS, ADVERTISING_ID, MODEL, MANUFACTURER, OPERATING_SYSTEM, OPERATING_SYSTEM_VERSION, DEVICE_IDENTIFIER, MESSAGING_IDENTIFIER
    }
}
