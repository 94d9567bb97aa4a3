/*
 * Collects identifiers of the current device, together with the payer email and a messaging
 * identifier, into one string map. Each hardware or system value comes from a DeviceService
 * created for the call. It is keyed by the name of a
 * DeviceIdentifierRequestBody.DeviceIdentifiersKeys constant, while the email uses a plain key.
 * The operating system name is fixed to "Android".
 */
package com.evlanix.mobile.android.sdk.helper;

import android.content.Context;

import com.evlanix.mobile.android.sdk.api.DeviceIdentifierRequestBody;
import com.evlanix.mobile.android.sdk.data.DeviceService;

import java.util.HashMap;

public class DeviceInfoHelper {

    public static HashMap<String, String> buildDeviceIdentifiers(Context context, String messagingIdentifier, String payerEmail){

        DeviceService deviceService = new DeviceService();
        HashMap<String, String> deviceIdentifiers = new HashMap<>();

        // The email key is a literal string, not taken from DeviceIdentifiersKeys.
        deviceIdentifiers.put("payerEmail", payerEmail);

        // HashMap allows null values, so a null returned by a DeviceService call is kept as an
        // entry rather than dropped.
        deviceIdentifiers.put(DeviceIdentifierRequestBody.DeviceIdentifiersKeys.ADVERTISING_ID.name(), deviceService.getAdvertisingId(context));
        deviceIdentifiers.put(DeviceIdentifierRequestBody.DeviceIdentifiersKeys.DEVICE_IDENTIFIER.name(), deviceService.getAndroidId(context));
        deviceIdentifiers.put(DeviceIdentifierRequestBody.DeviceIdentifiersKeys.IMEI.name(), deviceService.getImei(context));

        deviceIdentifiers.put(DeviceIdentifierRequestBody.DeviceIdentifiersKeys.MAC_ADDRESS.name(), deviceService.getMacAddress(context));
        deviceIdentifiers.put(DeviceIdentifierRequestBody.DeviceIdentifiersKeys.MANUFACTURER.name(), deviceService.getManufacturer());
        deviceIdentifiers.put(DeviceIdentifierRequestBody.DeviceIdentifiersKeys.MODEL.name(), deviceService.getModel());
        deviceIdentifiers.put(DeviceIdentifierRequestBody.DeviceIdentifiersKeys.OPERATING_SYSTEM.name(), "Android");
        // Stores the numeric SDK level as text, e.g. 29 becomes "29", not a release name.
        deviceIdentifiers.put(DeviceIdentifierRequestBody.DeviceIdentifiersKeys.OPERATING_SYSTEM_VERSION.name(), Integer.toString(deviceService.getSdkVersion()));
        deviceIdentifiers.put(DeviceIdentifierRequestBody.DeviceIdentifiersKeys.MESSAGING_IDENTIFIER.name(), messagingIdentifier);

        return deviceIdentifiers;

    }
}
