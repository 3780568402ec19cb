/*
 * Routes each BLE scan result to up to three consumers. FE95 service data goes to the config-net
 * and MiHome controllers, TV fast-pair data goes to a lazily built TV controller on the "ishtar"
 * product only, and MiConnect or Mishare data goes to MiuiNearbyService under a package name. The
 * MiHome and config-net objects are built only when the build is not debuggable or the
 * MIUI_ROOT_BT_NETWORK tag is loggable at VERBOSE, and onScanResult checks the same gate before
 * using them. Each stage catches its own exceptions, so a bad packet in one stage still reaches
 * the next. destroy cleans up and releases the controllers.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.confignet.MiuiConfigNetConnectController;
import com.android.bluetooth.ble.app.confignet.MiuiConfigNetDownloadManager;
import com.android.bluetooth.ble.app.mihome.MiuiMiHomeConnectController;
import com.android.bluetooth.ble.app.mihome.MiuiMiHomeDownloadManager;
import com.android.bluetooth.ble.app.mitvcalibrate.MiuiTVConnectController;
import com.android.bluetooth.ble.app.mitvcalibrate.TvConstants;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class NearbyOnScanResult {
    private final String                                                      tag               = "MiuiNearbyOnScanResult";
    private MiuiConfigNetConnectController                                    configNetConnectController;
    private MiuiConfigNetDownloadManager                                      configNetDownloadManager;
    private boolean debugEnabled;
    private       ConcurrentMap<String, BluetoothDevice>                       deviceCache;
    /**
     * Index 0 names the stored device count and indexes 1 to 10 name the stored device entries.
     * The constructor reads them only for debug logging.
     */
    private static final String[]                                            deviceSettingKeys = {"mi_service_device_num", "mi_service_device_1", "mi_service_device_2", "mi_service_device_3", "mi_service_device_4", "mi_service_device_5", "mi_service_device_6", "mi_service_device_7", "mi_service_device_8", "mi_service_device_9", "mi_service_device_10"};
    private final boolean                                                     ishtarDevice;
    private MiuiMiHomeConnectController                                       miHomeConnectController;
    private MiuiMiHomeDownloadManager                                         miHomeDownloadManager;
    private MiuiFastConnectService                                            service;
    private MiuiTVConnectController                                           tvDeviceConnector;

    public NearbyOnScanResult(MiuiFastConnectService service) {
        // Level 2 is Log.VERBOSE, so the debug dumps need the MiuiFastConnect tag enabled at
        // VERBOSE.
        this.debugEnabled = Log.isLoggable("MiuiFastConnect", 2);
        this.deviceCache                  = new ConcurrentHashMap<String, BluetoothDevice>();
        this.service = service;
        ishtarDevice                      = "ishtar".equalsIgnoreCase(BluetoothUtil.getProductDevice());
        try {
            // When this gate fails, all four fields stay null, and onScanResult skips FE95
            // handling under the same gate. If one constructor throws, the fields built before it
            // stay set.
            if (!isDebuggable() || Log.isLoggable("MIUI_ROOT_BT_NETWORK", 2)) {
                this.miHomeDownloadManager        = new MiuiMiHomeDownloadManager(this.service);
                this.miHomeConnectController     = new MiuiMiHomeConnectController(this.service, this.miHomeDownloadManager);
                this.configNetDownloadManager     = new MiuiConfigNetDownloadManager(this.service);
                this.configNetConnectController     = new MiuiConfigNetConnectController(this.service, this.configNetDownloadManager);
            }
        } catch (Exception e) {
            Log.e(tag, "mihome init failed" + e);
        }
        if (debugEnabled) {
            // Reads the count and then all ten device slots whatever the count is, only to log
            // them.
            int deviceNum     = Settings.Global.getInt(this.service.getContentResolver(), deviceSettingKeys[0], 0);
            Log.d(tag, "deviceNum: " + deviceNum);
            for (int i = 1; i <= 10; i++) {
                String cachedDevice     = Settings.Global.getString(this.service.getContentResolver(), deviceSettingKeys[i]);
                Log.d(tag, "cachedDevice: " + cachedDevice);
            }
        }
    }

    private void clearTvConnector() {
        if (tvDeviceConnector != null) {
            tvDeviceConnector     = null;
        }
    }
    /**
     * Returns true only when ro.debuggable reads exactly 1. An error while reading the property is
     * printed and treated as not debuggable.
     */
    public static boolean isDebuggable() {
        try {
            int debug  = SystemProperties.getInt("ro.debuggable", 0);
            if (debug == 1) {
                return true;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }
    /**
     * Accepts only advertisements that begin with a flags structure, carry fast-pair service data
     * whose first byte is 2, and map to device id "0002010000". A match asks the TV controller to
     * check whether to show its dialog for the device. Any exception, such as from a packet too
     * short to index, is logged and the result is dropped.
     */
    private void handleTvScanResult(ScanResult scanResult) {
        if (scanResult == null) {
            return;
        }
        try {
            BluetoothDevice device = scanResult.getDevice();
            byte[] serviceData     = scanResult.getScanRecord().getServiceData(TvConstants.UUID_SERVICE_FAST_PAIR);
            if (debugEnabled) {
                Log.d(tag, "TV serviceData: " + Arrays.toString(serviceData) + "    raw data: " + scanResult.getScanRecord().getBytes());
            }
            byte[] advPacket  = scanResult.getScanRecord().getBytes();
            // The packet must start with a flags AD structure (length 2, type 0x01)
            if (advPacket[0] != 2 || advPacket[1] != 1) {
                // The log reads bytes 3 and 4, so on a packet shorter than 5 bytes the logging
                // itself throws into the catch below.
                if (debugEnabled) {
                    Log.d(tag, "TV adv data format error: " + advPacket[0] + "  " + advPacket[1] + "  " + advPacket[3] + "  " + advPacket[4]);
                    return;
                }
                return;
            }
            if (device == null || serviceData == null) {
                return;
            }
            // Index 0 stays zero and service-data bytes 0 to 3 fill indexes 1 to 4 before the
            // buffer goes to the TvConstants id helpers. Service data shorter than 4 bytes throws
            // here.
            byte[] scanData     = new byte[24];
            scanData[1]     = serviceData[0];
            scanData[2]     = serviceData[1];
            scanData[3]     = serviceData[2];
            scanData[4]     = serviceData[3];
            if (scanData[1] != 2) {
                return;
            }
            String deviceType  = TvConstants.getDeviceId(TvConstants.getMajorId(scanData), TvConstants.getMinorId(scanData));
            if (!"0002010000".equals(deviceType)) {
                return;
            }
            // Built on the first match and reused for later ones. clearTvConnector drops it during
            // destroy.
            if (this.tvDeviceConnector == null) {
                this.tvDeviceConnector     = new MiuiTVConnectController(this.service);
            }
            this.tvDeviceConnector.checkPopDialog(device);
        } catch (Exception e) {
            Log.e(tag, "mi_connect ScanResult Exception\uff1a " + e.toString());
        }
    }
    /**
     * Cleans up each created manager and controller and then nulls it, so a repeated call skips
     * them. A cleanUp that throws stops the remaining steps and is logged.
     */
    public void destroy() {
        this.deviceCache.clear();
        try {
            if (this.miHomeDownloadManager != null) {
                this.miHomeDownloadManager.cleanUp();
                this.miHomeDownloadManager     = null;
            }
            if (this.miHomeConnectController != null) {
                this.miHomeConnectController.cleanUp();
                this.miHomeConnectController     = null;
            }
            if (this.configNetDownloadManager != null) {
                this.configNetDownloadManager.cleanUp();
                this.configNetDownloadManager     = null;
            }
            if (this.configNetConnectController != null) {
                this.configNetConnectController.cleanUp();
                this.configNetConnectController     = null;
            }
            clearTvConnector();
        } catch (Exception e) {
            Log.e(tag, "destroy failed " + e);
        }
    }
    /**
     * Three independent stages run in order: FE95, then TV, then MiConnect/Mishare. A result
     * without a scan record is logged as an error by each stage.
     */
    public void onScanResult(int callbackType, ScanResult scanResult) {
        boolean isMiHomeDevice      = false;
        try {
            byte[] serviceDataWechatAndMiHome     = scanResult.getScanRecord().getServiceData(Constants.serviceUuidFe95);
            if (!isDebuggable() || Log.isLoggable("MIUI_ROOT_BT_NETWORK", 2)) {
                if (serviceDataWechatAndMiHome != null) {
                    // When bluetooth_restricte_state is 1, the config-net parse is skipped.
                    // Instead isMiHomeDevice is set true when no activity answers the smarthome
                    // bleenable intent, and that also skips the MiHome parse. 65536 is
                    // PackageManager.MATCH_DEFAULT_ONLY.
                    if (Settings.Global.getInt(this.service.getContentResolver(), "bluetooth_restricte_state", 0) == 1) {
                        Log.e(tag, "bluetooth_restricte_state = 1 -> MiuiConfigNetConnectController init failed ");
                        PackageManager packageManager     = this.service.getPackageManager();
                        Intent intent     = new Intent();
                        intent.setPackage("com.xiaomi.smarthome");
                        intent.setAction("com.xiaomi.smarthome.halfopen.bleenable");
                        Log.d(tag, "com.xiaomi.smarthome  size = " + packageManager.queryIntentActivities(intent, 65536).size());
                        isMiHomeDevice                 = packageManager.queryIntentActivities(intent, 65536).isEmpty();
                    } else {
                        isMiHomeDevice                 = this.configNetConnectController.parseScanRes(serviceDataWechatAndMiHome, scanResult.getDevice(), scanResult);
                    }
                    // MiHome parses only results that the config-net step did not claim.
                    if (!isMiHomeDevice) {
                        this.miHomeConnectController.parseScanRes(serviceDataWechatAndMiHome, scanResult.getDevice(), scanResult);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(tag, "mihome ScanResult failed " + e);
        }
        if (ishtarDevice) {
            handleTvScanResult(scanResult);
        }
        try {
            // 911 is company id 0x038F, which matches the debug log label.
            byte[] miConnectVendorData     = scanResult.getScanRecord().getManufacturerSpecificData(911);
            byte[] miConnectServiceData     = scanResult.getScanRecord().getServiceData(Constants.serviceUuidFdaa);
            List<ParcelUuid> serviceUuids     = scanResult.getScanRecord().getServiceUuids();
            boolean hasMishareUuid     = false;
            if (serviceUuids != null && serviceUuids.contains(Constants.serviceUuidCustom)) {
                hasMishareUuid         = true;
            }
            boolean hasMiConnectData         = false;
            // Vendor data counts only when it has at least 2 bytes and an unsigned second byte of
            // 17 (0x11). For example, {0x01, 0x11} qualifies, while {0x11} or {0x01, 0x12} does
            // not. Any FDAA service data counts on its own.
            boolean hasVendorData             = miConnectVendorData != null && miConnectVendorData.length >= 2 && (miConnectVendorData[1] & 255) == 17;
            if (hasVendorData || miConnectServiceData != null) {
                hasMiConnectData         = true;
            }
            if (debugEnabled) {
                if (miConnectVendorData != null) {
                    Log.d(tag, "manufacturerData(038F): " + BluetoothUtil.bytesToDebugString(miConnectVendorData));
                }
                if (miConnectServiceData != null) {
                    Log.d(tag, "serviceDataMiConnect(fdaa): " + BluetoothUtil.bytesToDebugString(miConnectServiceData));
                }
                if (hasMishareUuid) {
                    Log.d(tag, "mishareServiceUuid() ");
                }
            }
            // One result can go to both packages. When MiuiNearbyService has no instance, the
            // result is dropped.
            if (hasMiConnectData || hasMishareUuid) {
                MiuiNearbyService nearbyService     = MiuiNearbyService.getNearbyService();
                if (nearbyService != null) {
                    if (hasMiConnectData) {
                        nearbyService.updateCallBack(callbackType, scanResult, "com.xiaomi.mi_connect_service");
                    }
                    if (hasMishareUuid) {
                        nearbyService.updateCallBack(callbackType, scanResult, "com.miui.mishare.connectivity");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(tag, "mi_connect ScanResult Exception\uff1a " + e.toString());
        }
    }
}
