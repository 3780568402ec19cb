/*
 * Classifies scanned BLE devices by number and reads system properties for region and chip vendor.
 * detectDeviceType checks the advertised name, then service-data product id, then service UUIDs
 * confirmed by the name. detectDeviceTypeByAddress uses the scanned-device cache, keeps only types
 * 1, 2 and 69, and checks the address when the cache has no entry.
 */
package com.android.bluetooth.ble;

import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.ScanDevice;
import com.android.bluetooth.ble.app.ScannedDeviceCache;

import java.util.List;
import java.util.UUID;

import miui.bluetooth.ble.MiServiceData;
import unlock.GenericUuids;
import unlock.MiVrDeviceChecker;
import unlock.SmartHomeUuids;

public class DeviceUtils2 {
    
	// Returns 1 for a band, 2 for a VR device, 69 for a key, another product id, or 0 if unknown
	public static int detectDeviceType(final ScanDevice device) {
		// A null device or scan record gives 0.
		if (device != null && device.scanRecord != null) {
			final String deviceName = device.scanRecord.getDeviceName();

			if (deviceName != null) {
				// A band name match returns 1 before service data is read.
				if (deviceName.contains("Mi Band") ||
									deviceName.contains("Xiaomi Smart Band") 
									|| deviceName.contains("Xiaomi Band")
									|| deviceName.contains("Redmi Smart Band")
									|| deviceName.contains("Mi Smart Band"))
					return 1;
			}
			final MiServiceData serviceData = MiServiceData.fromScanRecord(device.scanRecord);
            if (serviceData != null) {
                final int type = serviceData.getProductID();
                // These two product ids give 0; any other id is returned as-is, so the result can
                // be outside 1, 2 and 69.
                if (type == 1007 || type == 2287) {
                    return 0;
                } else {
					return type;
				}
            }
            final List<ParcelUuid> uuids = device.scanRecord.getServiceUuids();
            int type = 0;
            if (uuids != null) {
				// The first matching UUID in list order sets the type; the inner loop over
				// heart-rate UUIDs only logs.
				for  (final ParcelUuid uuidParcel : uuids) {
					final UUID uuid = uuidParcel.getUuid();

					if (uuid.equals(GenericUuids.miServiceUuid)) {
						for  (final ParcelUuid uuidParcelUuid : uuids) {
							final UUID uuidUuid = uuidParcelUuid.getUuid();
							if (uuidUuid.equals(GenericUuids.heartRateUuid)) {
								Log.i(TAG, "mibandSupportHid recognize ok ");
							}
						}
						type = 1;
						break;
					} else if (uuid.equals(SmartHomeUuids.fastPairUuid)) {
						type = 69;
						break;
					} else if (uuid.equals(MiVrDeviceChecker.vrServiceUuid)) {
						type = 2;
						break;
					}
				}				
			}
            
            if (type == 0) {
                return 0;
            }
            
            if (deviceName != null) {
                if ((deviceName.contains("Mi") || deviceName.contains("Redmi")
                                    || deviceName.contains("Xiaomi"))) {
                    return type;
                } else if (deviceName.startsWith("MIKey")) {
					return 69;
				} else if (deviceName.startsWith("MiVR")) {
					return 2;
				}
			}
			return 0;
		}

		return 0;
	}

	public static int detectDeviceTypeByAddress(String address) {
		if(TextUtils.isEmpty(address))
			return 0;
		final ScanDevice device = ScannedDeviceCache.getDevice(address);
		if(device != null) {
			// A cached device returns only 1, 69 or 2, with other product ids collapsed to 0, and
			// skips the address checks.
			final int type = detectDeviceType(device);
			return (type == 1
						|| type == 69
						|| type == 2) ? type : 
						0;
		}
		if (GenericUuids.isMiMacAddress(address))
			return 1;
        if (MiVrDeviceChecker.isMiVrDevice(address))
			return 2;
		return 0;
	}

	private static final String TAG = "DeviceUtils";
	public static String getProductDevice() {
		return SystemProperties.get("ro.product.device", "");
	}
	/**
	 * Both vendor flags are read once, when the class loads.
	 */
	private static final boolean isQualcomm = "qcom".equalsIgnoreCase(SystemProperties.get("ro.boot.hardware"))
					|| "qcom".equalsIgnoreCase(SystemProperties.get("ro.hardware.wlan.vendor"));
	private static final boolean isMediatek = "Mediatek".equalsIgnoreCase(SystemProperties.get("ro.soc.manufacturer"))
                    || "mediatek".equalsIgnoreCase(SystemProperties.get("ro.hardware.wlan.vendor"));

	public static String getRegion() {
		String region = "";

		try {
			// Defaults to "CN"; an empty result falls back to the locale region property, and an
			// exception logs and returns the value reached so far.
			region = SystemProperties.get("ro.miui.region", "CN");
			if (TextUtils.isEmpty(region)) {
				region = SystemProperties.get("ro.product.locale.region", "");
			}
			return region;
		} catch (Exception e) {
			Log.e(TAG, "getRegion Exception: ", e);
		}
		return region;
	}

	public static boolean isMediatekDevice() {
        return isMediatek;
    }

}
