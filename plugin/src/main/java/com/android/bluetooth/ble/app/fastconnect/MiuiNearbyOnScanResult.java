/*
 * Routes each BLE scan result from the owning service to several independent handlers. Mi service
 * data goes either to the auto-config-net manager or to config-net controllers held as plain
 * Objects and driven through InflectHelper. Manufacturer data, Mi-connect service data and the
 * MiShare UUID are forwarded through a nearby-service object, followed by TV calibration, car and
 * BrideNex checks. The constructor decides once, from region, OS version, installed apps, build
 * type and permissions, which helpers exist; onScanResult uses whichever are non-null, and cleanUp
 * releases and nulls them. Each stage runs in its own try block, so a failure in one does not stop
 * later ones.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.autoconfignet.MihomeAutoConfigNetManager;
import com.android.bluetooth.ble.app.mitvcalibrate.MiuiTVConnectController;
import com.android.bluetooth.ble.app.mitvcalibrate.TvConstants;
import com.android.bluetooth.ble.app.bridenex.BrideNexScanController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MiuiNearbyOnScanResult {
    /**
     * Index 0 names the setting that stores the last slot written (1..10); indices 1..10 name
     * settings that each hold one device address.
     */
    private static final String[] MI_SERVICE_DEVICES = new String[]{"mi_service_device_num", "mi_service_device_1", "mi_service_device_2", "mi_service_device_3", "mi_service_device_4", "mi_service_device_5", "mi_service_device_6", "mi_service_device_7", "mi_service_device_8", "mi_service_device_9", "mi_service_device_10"};
    private static final int MAX_MI_SERVICE_DEVICES_NUM = 10;
    private final String TAG;
    private boolean VDBG;
    private MihomeAutoConfigNetManager mMihomeAutoConfigNetManager;
    /**
     * Maps a device address to the time onScanResultMiService first handled it, so repeat
     * sightings in this instance return early; cleanUp empties it.
     */
    private ConcurrentMap<String, String> mMiServceDeviceMap;
    private MiuiTVConnectController mMiuiTVConnectController;
    /**
     * These four helpers are created and released only through InflectHelper and stay null on SDK
     * 28 or lower, or when the constructor skipped them.
     */
    private Object mMiuiConfigNetConnectController;
    private Object mMiuiConfigNetDownloadManager;
    private Object mMiuiMiHomeConnectController;
    private Object mMiuiMiHomeDownloadManager;
    private final boolean mIsCN;
    private boolean mIsMiHomeSupportWugan;
    private final boolean mIsMiuiSupportAutoConfigNet;
    private final boolean mMijiaInstall;
    private final boolean mMijiaSupportAutoConfigNet;
    private BrideNexScanController mBrideNexScanController;
    /**
     * True only for one specific product name; it gates parseTvCalibrate.
     */
    private final boolean mSupportTVCalibrate;
    private XiaoaiScanStrategy mXiaoaiScanStrategy;
    private MiuiFastConnectService mServiceContext;

    private boolean isLocationPermission() {
        // All three location permissions must be granted (0 is PERMISSION_GRANTED); this only
        // gates creating the BrideNex controller in the constructor, so a later grant takes effect
        // only in a new instance.
        if (this.mServiceContext.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0 && this.mServiceContext.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0 && this.mServiceContext.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
            return true;
        }
        Log.e("MiuiNearbyOnScanResult_Plugin", "error: offline find disable. No permission to get location info!!!");
        return false;
    }

    private void cleanTvCalibrate() {
        if (this.mMiuiTVConnectController != null) {
            this.mMiuiTVConnectController = null;
        }
    }

    public static boolean isRootBuild() {
        boolean isRootBuild = false;
        try {
            // A debuggable build reports ro.debuggable as 1; a failed property read counts as not
            // debuggable.
            if (SystemProperties.getInt("ro.debuggable", 0) == 1) {
                return true;
            }
            return isRootBuild;
        } catch (Exception e) {
            e.printStackTrace();
            return isRootBuild;
        }
    }

    public MiuiNearbyOnScanResult(MiuiFastConnectService context) {
        boolean supportTVCalibrate = false;
        this.TAG = "MiuiNearbyOnScanResult_Plugin";
        // Level 2 is Log.VERBOSE, so verbose logging is on only when the MiuiFastConnect tag is
        // loggable at verbose.
        this.VDBG = Log.isLoggable("MiuiFastConnect", 2);
        this.mMiuiMiHomeDownloadManager = null;
        this.mMiuiMiHomeConnectController = null;
        this.mMiuiConfigNetDownloadManager = null;
        this.mMiuiConfigNetConnectController = null;
        this.mMiuiTVConnectController = null;
        this.mMihomeAutoConfigNetManager = null;
        this.mXiaoaiScanStrategy = null;
        this.mBrideNexScanController = null;
        this.mMiServceDeviceMap = new ConcurrentHashMap<>();
        this.mIsMiHomeSupportWugan = true;
        this.mServiceContext = context;
        // Region, OS version, app presence, auto-config-net support and product are read once here
        // and never refreshed, so a change such as installing the app needs a new instance.
        this.mIsCN = "CN".equalsIgnoreCase(Util.getRegion());
        this.mIsMiuiSupportAutoConfigNet = Util.getMiuiVersion() >= 15;
        this.mMijiaInstall = Util.checkAppInstalled(this.mServiceContext, "com.xiaomi.smarthome");
        this.mMijiaSupportAutoConfigNet = Util.isSupportAutoConfigNet(this.mServiceContext);
        if ("ishtar".equalsIgnoreCase(Util.getProduct())) {
            supportTVCalibrate = true;
        }
        this.mSupportTVCalibrate = supportTVCalibrate;
        try {
            // The helpers are built only above SDK 28 and, on debuggable builds, only when
            // MIUI_ROOT_BT_NETWORK is loggable at verbose; each connect controller takes the
            // download manager created just before it, so this order must hold, and an exception
            // leaves the later helpers null.
            if (Build.VERSION.SDK_INT > 28) {
                if (!isRootBuild() || Log.isLoggable("MIUI_ROOT_BT_NETWORK", 2)) {
                    this.mMiuiMiHomeDownloadManager = InflectHelper.getMiuiMiHomeDownloadManager(this.mServiceContext);
                    this.mMiuiMiHomeConnectController = InflectHelper.getMiuiMiHomeConnectController(this.mServiceContext, this.mMiuiMiHomeDownloadManager);
                    this.mMiuiConfigNetDownloadManager = InflectHelper.getMiuiConfigNetDownloadManager(this.mServiceContext);
                    this.mMiuiConfigNetConnectController = InflectHelper.getMiuiConfigNetConnectController(this.mServiceContext, this.mMiuiConfigNetDownloadManager);
                    Log.d("MiuiNearbyOnScanResult_Plugin", " init mihome and netConnect ");
                }
            }
        } catch (Exception e) {
            Log.e("MiuiNearbyOnScanResult_Plugin", "mihome init failed" + e);
        }
        if (this.VDBG) {
            Log.d("MiuiNearbyOnScanResult_Plugin", "deviceNum: " + Settings.Global.getInt(this.mServiceContext.getContentResolver(), MI_SERVICE_DEVICES[0], 0));
            for (int i = 1; i <= 10; i++) {
                Log.d("MiuiNearbyOnScanResult_Plugin", "cachedDevice: " + Settings.Global.getString(this.mServiceContext.getContentResolver(), MI_SERVICE_DEVICES[i]));
            }
        }
        // The auto-config-net manager receives this instance as well as the install flag.
        if (this.mMihomeAutoConfigNetManager == null) {
            this.mMihomeAutoConfigNetManager = new MihomeAutoConfigNetManager(this.mServiceContext, this, this.mMijiaInstall);
        }
        try {
            // The car-check strategy exists only when the cloud feature version for xiaoai_scan is
            // at least 1; any exception leaves it null.
            if (this.mXiaoaiScanStrategy == null && XiaoaiScanStrategy.getFeatureCloudVersion(this.mServiceContext, "xiaoai_scan") >= 1) {
                Log.d("MiuiNearbyOnScanResult_Plugin", "support xiaoai scan strategy");
                this.mXiaoaiScanStrategy = new XiaoaiScanStrategy(this.mServiceContext);
            }
        } catch (Exception e) {
            Log.e("MiuiNearbyOnScanResult_Plugin", "XiaoaiScanStrategy init failed" + e);
        }
        if (this.mBrideNexScanController == null && isLocationPermission()) {
            this.mBrideNexScanController = new BrideNexScanController(this.mServiceContext);
        }
    }

    public void cleanUp() {
        // The in-memory map is cleared on every SDK level, but helpers are released only above SDK
        // 28, matching where they were created.
        this.mMiServceDeviceMap.clear();
        try {
            if (Build.VERSION.SDK_INT > 28) {
                // Each helper is released and then nulled so later null checks skip it; one
                // exception aborts the remaining releases in this block.
                if (this.mMiuiMiHomeDownloadManager != null) {
                    InflectHelper.doCleanUp(this.mMiuiMiHomeDownloadManager);
                    this.mMiuiMiHomeDownloadManager = null;
                }
                if (this.mMiuiMiHomeConnectController != null) {
                    InflectHelper.doCleanUp(this.mMiuiMiHomeConnectController);
                    this.mMiuiMiHomeConnectController = null;
                }
                if (this.mMiuiConfigNetDownloadManager != null) {
                    InflectHelper.doCleanUp(this.mMiuiConfigNetDownloadManager);
                    this.mMiuiConfigNetDownloadManager = null;
                }
                if (this.mMiuiConfigNetConnectController != null) {
                    InflectHelper.doCleanUp(this.mMiuiConfigNetConnectController);
                    this.mMiuiConfigNetConnectController = null;
                }
                cleanTvCalibrate();
                if (this.mMihomeAutoConfigNetManager != null) {
                    this.mMihomeAutoConfigNetManager.cleanUp();
                    this.mMihomeAutoConfigNetManager = null;
                }
                if (this.mXiaoaiScanStrategy != null) {
                    this.mXiaoaiScanStrategy = null;
                }
                if (this.mBrideNexScanController != null) {
                    this.mBrideNexScanController.cleanUp();
                    this.mBrideNexScanController = null;
                }
            }
        } catch (Exception e) {
            Log.e("MiuiNearbyOnScanResult_Plugin", "destroy failed " + e);
        }
    }

    public void onScanResult(int callbackType, ScanResult result) {
        // isFastPair is reused: first it records whether the Mi service data was consumed, then
        // the second stage overwrites it with the manufacturer and Mi-connect check.
        boolean isFastPair = false;
        // hasTarget acts as a 1/0 flag for whether the result is forwarded to the nearby service.
        int hasTarget = 1;
        boolean isMishareServiceUuid = false;
        try {
            if (Build.VERSION.SDK_INT > 28) {
                byte[] miServiceData = result.getScanRecord().getServiceData(Constants.UUID_SERVICE_MI_SERVICE);
                if (miServiceData != null) {
                    // With bluetooth_restricte_state at 1 the config-net controller is bypassed;
                    // the result counts as handled only when no activity answers the half-open
                    // action (65536 is MATCH_DEFAULT_ONLY), otherwise it goes to
                    // dealWithMihomeConfigNet.
                    if (Settings.Global.getInt(this.mServiceContext.getContentResolver(), "bluetooth_restricte_state", 0) == 1) {
                        Log.e("MiuiNearbyOnScanResult_Plugin", "bluetooth_restricte_state = 1 -> MiuiConfigNetConnectController init failed ");
                        PackageManager mPackgeManager = this.mServiceContext.getPackageManager();
                        Intent app_intent = new Intent();
                        app_intent.setPackage("com.xiaomi.smarthome");
                        app_intent.setAction("com.xiaomi.smarthome.halfopen.bleenable");
                        Log.d("MiuiNearbyOnScanResult_Plugin", "com.xiaomi.smarthome  size = " + mPackgeManager.queryIntentActivities(app_intent, 65536).size());
                        if (mPackgeManager.queryIntentActivities(app_intent, 65536).isEmpty()) {
                            isFastPair = true;
                        }
                    } else {
                        // The config-net connect controller parses the data, and its boolean
                        // result decides whether the smart-home path below still runs.
                        isFastPair = InflectHelper.doParseScanResTwo(this.mMiuiConfigNetConnectController, miServiceData, result.getDevice(), result);
                    }
                    if (!isFastPair) {
                        dealWithMihomeConfigNet(result);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MiuiNearbyOnScanResult_Plugin", "mihome ScanResult failed " + e);
        }
        // TV calibration runs for every result on the supported product, regardless of the stage
        // above.
        if (this.mSupportTVCalibrate) {
            parseTvCalibrate(result);
        }
        try {
            byte[] manuSpecKey38f = result.getScanRecord().getManufacturerSpecificData(911);
            byte[] serviceDataMiConnect = result.getScanRecord().getServiceData(Constants.UUID_SERVICE_MI_CONNECT_SERVICE);
            List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
            if (uuids != null && uuids.contains(Constants.UUID_SERVICE_MI_SHARE_SERVICE)) {
                isMishareServiceUuid = true;
            }
            // Fast pair here means manufacturer id 911 (0x038F) whose second byte is 17 (0x11), or
            // any Mi-connect service data; e.g. manufacturer bytes {0x01, 0x11} qualify, while a
            // single byte does not.
            isFastPair = (manuSpecKey38f != null && manuSpecKey38f.length >= 2 && (manuSpecKey38f[1] & 255) == 17) || serviceDataMiConnect != null;
            if (this.VDBG) {
                if (manuSpecKey38f != null) {
                    Log.d("MiuiNearbyOnScanResult_Plugin", "manufacturerData(038F): " + Util.byteArrayToString(manuSpecKey38f));
                }
                if (serviceDataMiConnect != null) {
                    Log.d("MiuiNearbyOnScanResult_Plugin", "serviceDataMiConnect(fdaa): " + Util.byteArrayToString(serviceDataMiConnect));
                }
                if (isMishareServiceUuid) {
                    Log.d("MiuiNearbyOnScanResult_Plugin", "mishareServiceUuid() ");
                }
            }
            if (!(isFastPair || isMishareServiceUuid)) {
                hasTarget = 0;
            }
            // Fast-pair results go to the mi_connect_service package only when a nearby service
            // object was returned; MiShare results go to the mishare package, and one result can
            // be sent to both.
            if (hasTarget != 0) {
                Object obj = InflectHelper.getNearbyService();
                if (obj != null && isFastPair) {
                    InflectHelper.doUpdateCallBack(obj, callbackType, result, "com.xiaomi.mi_connect_service");
                }
                if (isMishareServiceUuid) {
                    InflectHelper.doUpdateCallBack(obj, callbackType, result, "com.miui.mishare.connectivity");
                }
            }
        } catch (Exception e) {
            Log.e("MiuiNearbyOnScanResult_Plugin", "mi_connect ScanResult Exception： " + e.toString());
        }
        try {
            // The car check and the BrideNex check run after the earlier stages whether or not
            // those succeeded.
            if (this.mXiaoaiScanStrategy != null) {
                this.mXiaoaiScanStrategy.checkMiCar(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.mBrideNexScanController != null) {
                Log.d("MiuiNearbyOnScanResult_Plugin", "checkBrideNexDevice ");
                this.mBrideNexScanController.checkBrideNexDevice(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dealWithMihomeConfigNet(ScanResult result) {
        // The auto-config-net path needs the smart-home app to be absent or to support auto
        // config, region CN, MIUI version 15 or above, Wi-Fi connected, the network online and
        // MIJIA_WUGAN_ENABLE (default 1) equal to 1; otherwise the config-net controller handles
        // the result.
        if ((!this.mMijiaInstall || this.mMijiaSupportAutoConfigNet) && this.mIsCN && this.mIsMiuiSupportAutoConfigNet && Util.isWifiConnect(this.mServiceContext) && Util.isNetworkOnline(this.mServiceContext) && Settings.Global.getInt(this.mServiceContext.getContentResolver(), "MIJIA_WUGAN_ENABLE", 1) == 1) {
            this.mIsMiHomeSupportWugan = true;
        } else {
            this.mIsMiHomeSupportWugan = false;
        }
        // The Wi-Fi and online checks are queried again for this log line, so the logged values
        // can differ from the ones used above.
        Log.d("MiuiNearbyOnScanResult_Plugin", "mMijiaInstall: " + this.mMijiaInstall + " , mMijiaSupportAutoConfigNet: " + this.mMijiaSupportAutoConfigNet + " , mIsCN: " + this.mIsCN + " , mIsMiuiSupportAutoConfigNet: " + this.mIsMiuiSupportAutoConfigNet + " , isWifiConnect: " + Util.isWifiConnect(this.mServiceContext) + " , isNetworkOnline: " + Util.isNetworkOnline(this.mServiceContext) + " mIsMiHomeSupportWugan: " + this.mIsMiHomeSupportWugan);
        if (this.mIsMiHomeSupportWugan) {
            parseMiHomeAutoConfigNet(result);
        } else {
            dealWithConfigNet(result);
        }
    }

    public void dealWithConfigNet(ScanResult result) {
        try {
            // A null result is logged and ignored; otherwise the Mi service data, device and
            // result are passed to the MiHome connect controller.
            if (result == null) {
                Log.d("MiuiNearbyOnScanResult_Plugin", "dealWithConfigNet but scanResult is null");
            } else {
                InflectHelper.doParseScanRes(this.mMiuiMiHomeConnectController, result.getScanRecord().getServiceData(Constants.UUID_SERVICE_MI_SERVICE), result.getDevice(), result);
            }
        } catch (Exception e) {
            Log.e("MiuiNearbyOnScanResult_Plugin", "error : dealWithConfigNet, " + e);
        }
    }

    private void parseMiHomeAutoConfigNet(ScanResult result) {
        try {
            // Skipped when the result has no device or the manager was released by cleanUp.
            if (!(result == null || result.getDevice() == null || this.mMihomeAutoConfigNetManager == null)) {
                this.mMihomeAutoConfigNetManager.dealWithScanData(result);
            }
        } catch (Exception e) {
            Log.e("MiuiNearbyOnScanResult_Plugin", "mihome wugan ScanResult Exception: " + e);
        }
    }

    private void parseTvCalibrate(ScanResult result) {
        if (result != null) {
            BluetoothDevice device = null;
            byte[] mContent = null;
            try {
                if (result != null) {
                    device = result.getDevice();
                    mContent = result.getScanRecord().getServiceData(TvConstants.UUID_SERVICE_FAST_PAIR);
                }
                if (this.VDBG) {
                    Log.d("MiuiNearbyOnScanResult_Plugin", "TV serviceData: " + Arrays.toString(mContent) + "    raw data: " + result.getScanRecord().getBytes());
                }
                byte[] srData = result.getScanRecord().getBytes();
                // The raw record must start with an AD structure of length 2 and type 1, the Flags
                // type in the BLE advertising format; anything else is ignored.
                if (srData[0] != (byte) 2 || srData[1] != (byte) 1) {
                    if (this.VDBG) {
                        Log.d("MiuiNearbyOnScanResult_Plugin", "TV adv data format error: " + srData[0] + "  " + srData[1] + "  " + srData[3] + "  " + srData[4]);
                    }
                    return;
                }
                if (device == null || mContent == null) {
                    return;
                }
                // The first four service-data bytes are copied to indices 1..4 of a zeroed 24-byte
                // buffer for the TvConstants id getters; shorter service data throws and is caught
                // below.
                byte[] mAdvData = new byte[24];
                mAdvData[1] = mContent[0];
                mAdvData[2] = mContent[1];
                mAdvData[3] = mContent[2];
                mAdvData[4] = mContent[3];
                // Only a first service-data byte of 2, and then only device id 0002010000, leads
                // to the dialog check.
                if (mAdvData[1] != (byte) 2) {
                    return;
                }
                String deviceId = TvConstants.getDeviceId(TvConstants.getMajorId(mAdvData), TvConstants.getMinorId(mAdvData));
                if (!"0002010000".equals(deviceId)) {
                    return;
                }
                // The controller is created on the first matching TV and reused until cleanUp
                // drops it.
                if (this.mMiuiTVConnectController == null) {
                    this.mMiuiTVConnectController = new MiuiTVConnectController(this.mServiceContext);
                }
                this.mMiuiTVConnectController.checkPopDialog(device);
            } catch (Exception e) {
                Log.e("MiuiNearbyOnScanResult_Plugin", "mi_connect ScanResult Exception： " + e.toString());
            }
        }
    }

    private void onScanResultMiService(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        if (device == null) {
            return;
        }
        int rssi = result.getRssi();
        if (this.VDBG) {
            Log.d("MiuiNearbyOnScanResult_Plugin", "onScanResultMiService device: " + Util.getMaskAddress(device.getAddress()) + ", scanRecord: " + result.getScanRecord() + ", rssi: " + rssi);
        }
        // Weaker signals are dropped: -60 returns here, while -45 continues.
        if (rssi < -50) {
            return;
        }
        byte[] miServiceData = result.getScanRecord().getServiceData(Constants.UUID_SERVICE_MI_SERVICE);
        if (miServiceData == null) {
            return;
        }
        String address = device.getAddress();
        // The address is stored in memory before the persisted slots are checked, so a later
        // sighting returns at this check even if a slot already held it.
        if (this.mMiServceDeviceMap.get(address) != null) {
            if (this.VDBG) {
                Log.d("MiuiNearbyOnScanResult_Plugin", "onScanResultMiService cached in memory");
            }
            return;
        }
        String timestamp = Long.toString(System.currentTimeMillis());
        this.mMiServceDeviceMap.put(address, timestamp);
        // A match in slots 1..10 means an earlier session already handled the device, so nothing
        // is written or launched.
        for (int i = 1; i <= 10; i++) {
            String cachedAddress = Settings.Global.getString(this.mServiceContext.getContentResolver(), MI_SERVICE_DEVICES[i]);
            if (cachedAddress != null && address.equals(cachedAddress)) {
                Log.d("MiuiNearbyOnScanResult_Plugin", "onScanResultMiService cached in nv ram");
                return;
            }
        }
        int deviceNum = Settings.Global.getInt(this.mServiceContext.getContentResolver(), MI_SERVICE_DEVICES[0], 0);
        Log.d("MiuiNearbyOnScanResult_Plugin", "onScanResultMiService deviceNum: " + deviceNum);
        // Persisted slots 1..10 are reused in a round-robin manner
        int nextIndex = deviceNum % 10 + 1;
        // With a stored value of 0 the address goes to slot 1, and with 10 it wraps back to slot
        // 1, replacing the entry written earliest; index 0 then stores the slot just written.
        Settings.Global.putString(this.mServiceContext.getContentResolver(), MI_SERVICE_DEVICES[nextIndex], address);
        Settings.Global.putInt(this.mServiceContext.getContentResolver(), MI_SERVICE_DEVICES[0], nextIndex);
        Intent intent = new Intent();
        intent.setPackage("com.xiaomi.smarthome");
        intent.setAction("com.xiaomi.smarthome.action.MIOT_BLE_DEVICE");
        intent.putExtra("ble_address", address);
        intent.putExtra("rssi", rssi);
        intent.putExtra("scan_record", miServiceData);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which startActivity needs when called from a
        // non-activity context such as this service.
        intent.addFlags(268435456);
        // If no activity handles the action, a launchable smart-home package is logged as an older
        // version; the address stays cached either way, so the device is not offered again.
        if (this.mServiceContext.getPackageManager().resolveActivity(intent, 65536) != null) {
            try {
                this.mServiceContext.startActivity(intent);
                Log.d("MiuiNearbyOnScanResult_Plugin", "smarthome start success");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("MiuiNearbyOnScanResult_Plugin", "smarthome start fail");
            }
        } else if (this.mServiceContext.getPackageManager().getLaunchIntentForPackage("com.xiaomi.smarthome") != null) {
            Log.d("MiuiNearbyOnScanResult_Plugin", "smarthome app version old");
        } else {
            Log.d("MiuiNearbyOnScanResult_Plugin", "smarthome not found");
        }
    }
}
