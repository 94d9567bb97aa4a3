/*
 * Turns a PayUSdkConfiguration into an SdkConfigValues and a shared SdkApiClient, then starts
 * device registration. start must run before any caller of getApiClient, such as
 * TermsConditionsSaver, because the static client stays null until initializeSdk assigns it. Each
 * start builds fresh values and replaces the client for the whole process.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.Endpoint;
import com.evlanix.mobile.android.sdk.PayUSdkConfiguration;
import com.evlanix.mobile.android.sdk.data.DeviceInfo;

/**
 * Builds the SDK values and the API client from the configuration.
 */
public final class SdkController {

    /**
     * Static, so every controller instance shares one client and the most recent start decides
     * which client that is.
     */
    private static SdkApiClient apiClient = null;
    private PayUSdkConfiguration configuration;
    private SdkConfigValues values;

    public SdkController(PayUSdkConfiguration configuration) {
        this.configuration = configuration;
        values = new SdkConfigValues();
    }

    public void start() {
        initializeSdk();
        scheduleStartupTask();
    }

    private void initializeSdk() {
        // A fresh object, so no value set by an earlier start carries over. The endpoint is
        // applied first, the configuration next and the device ids last, and the client is built
        // only after all three.
        values = new SdkConfigValues();
        applyEndpoint();
        applyConfiguration();
        applyDeviceIds();

        apiClient = new SdkApiClient(values);
    }

    private void applyConfiguration() {
        values.setPublicKey(configuration.getPublicKey());
        values.setApiLogin(configuration.getApiLogin());
        values.setMerchantId(configuration.getMerchantId());
        values.setPaymentCountry(configuration.getPaymentCountry());
        values.setTestMode(configuration.isTransactionsInTestMode());
        values.setLanguage(configuration.getLanguage());
    }

    private void scheduleStartupTask() {
        DeviceRegistrationTask startupTask = new DeviceRegistrationTask(configuration.getContext(),
                configuration.getPaymentCountry(), configuration.getAccountId(), configuration.getPayerEmail());
        // Runs once, immediately, on a new Timer thread, which is cancelled once the task ends.
        DeviceRegistrationTask.runOnce(startupTask, 0);
    }

    private void applyEndpoint() {
        Endpoint endpoint = configuration.getEndpoint();
        // When the loopback override is set it replaces the configured endpoint. localEndpoint is
        // called twice and reads the system property each time.
        values.setEndpointUrl(EndpointUrlMatcher.localEndpoint() != null ? EndpointUrlMatcher.localEndpoint() : endpoint.getUrl());
    }

    /**
     * Gets the info of Application Fingerprint and its package name.
     */
    private void applyDeviceIds() {

        DeviceInfo deviceInfo = new DeviceInfo();
        String deviceFingerprint = deviceInfo.getApplicationFingerPrint(configuration.getContext());
        String devicePackage = deviceInfo.getApplicationPackage(configuration.getContext());

        // A null result leaves the field at its null default instead of overwriting it.
        if (deviceFingerprint != null) {
            values.setApplicationFingerPrint(deviceFingerprint);
        }

        if (devicePackage != null) {
            values.setApplicationPackage(devicePackage);
        }
    }

    static SdkApiClient getApiClient() {
        return apiClient;
    }
}
