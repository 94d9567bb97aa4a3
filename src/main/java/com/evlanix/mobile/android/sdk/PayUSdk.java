/*
 * Entry point: init rejects a null configuration, sets up a security helper with the
 * configuration's Context, then builds and starts an SdkController. isPushFromSDK recognizes SDK
 * push payloads by the installationToken key.
 */
package com.evlanix.mobile.android.sdk;

import android.os.Bundle;

import com.evlanix.mobile.android.sdk.api.SdkController;
import com.evlanix.mobile.android.sdk.security.Obfuscation;

/**
 * PayUSdk
 * API entry point
 */
public final class PayUSdk {
    private PayUSdk() {
    }

    public static void init(PayUSdkConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("You must provide a non-null configuration.");
        }
        Obfuscation.initialize(configuration.getContext());
        SdkController sdkController = new SdkController(configuration);
        sdkController.start();
    }

    public static boolean isPushFromSDK(Bundle remoteMessage) {
        // A null bundle counts as not coming from the SDK.
        return remoteMessage == null ? false : remoteMessage.containsKey("installationToken");
    }

}
