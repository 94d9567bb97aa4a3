package com.evlanix.mobile.android.sdk.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.evlanix.mobile.android.sdk.PayULogger;
import com.evlanix.mobile.android.sdk.util.ByteUtils;

/**
 * Identifies the host application: its package name and the fingerprint of its signing
 * certificate.
 */
public class DeviceInfo {

    /**
     * Hex SHA-256 of the first signing certificate, or null when the package can't be read.
     */
    public String getApplicationFingerPrint(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return ByteUtils.toHexString(ByteUtils.digest(signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException e) {
            PayULogger.error("Package not found: " + e.getMessage());
            return null;
        }
    }

    public String getApplicationPackage(Context context) {
        return context.getPackageName();
    }
}
