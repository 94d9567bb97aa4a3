/*
 * Collects device identifiers and build details from Android system services and Google Play
 * services. The identifier getters catch every exception, log it and return null instead.
 */
package com.evlanix.mobile.android.sdk.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceService {
	
	public String getAndroidId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Log.e("DeviceService", "getAndroidId", e);
		}
		return null;
	}

	public String getAdvertisingId(Context context) {
		try {
			// Play services rejects this call on the main thread; that failure surfaces here as a
			// logged null.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return adInfo.getId();

		} catch (Exception e) {
			Log.e("DeviceService", "getAdvertisingId", e);
		}
		return null;
	}
	
	public int getSdkVersion() {
		// Build values are static constants, read with no context and no failure path.
		return Build.VERSION.SDK_INT;
	}
	
	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}
	
	public String getImei(Context context) {
		try {
			// Without phone-state permission the lookup throws and the method returns null.
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return telManager.getDeviceId();
		} catch (Exception e) {
			Log.e("DeviceService", "getIMEI", e);
		}
		return null;
	}

	public String getMacAddress(Context context) {
		try {
			// Needs the Wi-Fi state permission; without it the call fails into the null return.
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			return wifiInf.getMacAddress();
		} catch (Exception e) {
			Log.e("DeviceService", "getMAC", e);
		}
		return null;
	}
}
