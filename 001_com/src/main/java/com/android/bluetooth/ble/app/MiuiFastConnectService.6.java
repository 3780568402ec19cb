package com.android.bluetooth.ble.app;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import com.android.settingslib.bluetooth.BluetoothCallback;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import miui.util.FeatureParser;
import storage.PrefsUtils;

/**
 * Helper classes reach private state only through the static access* methods below, so renaming a
 * field means updating its accessor.
 */
public class MiuiFastConnectService extends Service implements BluetoothCallback {

    /**
     * Rows are matched on the deviceMac column in queryProvider.
     */
    private static final Uri URI_DEVICE_INFO =
            Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/deviceinfo");

    private long mLastSyncCloudDataTime;
    private long mLastUseHeadsetTime;

    private BluetoothAdapter mBluetoothAdapter;
    private MiuiFastConnectService mServiceContext;
    private boolean mNeedConnectPeerDevice;

    public boolean mGameState;

    private String mCurrentDeviceid;
    private FastConnectStateMachine mStateMachine;
    FastConnectClientCallback mClientCallBack;
    private ConcurrentHashMap mGetResultTime;
    private boolean mOppState;
    private long mLastFullTimeScanTime;
    private int mTemporaryScanMode;
    private int mRssiThresdhold;
    private boolean mEnableFastPair;
    private boolean mLHDCAndA2DPState;
    private BluetoothDevice mCurrentDevice;
    private String mCurrentDeviceAddress;
    DisplayManager mDisplayManager;

    /**
     * True only if a running service with this exact class name belongs to this process's uid. At
     * most 200 running services are examined.
     */
    private static boolean isServiceRunning(Context context) {
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(200);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            if (serviceInfo.service.getClassName()
                    .equals("com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService")
                    && serviceInfo.uid == android.os.Process.myUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A dialog counts as shown when the state machine index is above 0 or the connect manager
     * reports one for the device. The version check failing, a null state machine or any exception
     * yields false.
     */
    private boolean isShowDialog(BluetoothDevice device) {
        try {
            if (!MiuiFastConnectService.this.checkBaseVersionForMiuiNotification()) {
                return false;
            }
            if (this.mStateMachine != null) {
                int dialogState = this.mStateMachine.getStateIndex();
                Log.d("MiuiFastConnectService", "isShowDialog  dialogState: " + dialogState);
                if (dialogState > 0 ){
                    return true;
                } else if (null != device) {
                    if (MiuiBluetoothNotificationApi.getShowDialogFromConnectManager(device)) {
                        Log.d("MiuiFastConnectService", "isShowDialog: The fast connect dialog has been displayed.");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MiuiFastConnectService", "isShowDialog: Exception " + e);
        }
        return false;
    }

    /**
     * Returns TRUE only when bit 0 of the capability byte is set. Version 1 reads byte 44 and
     * version 2 reads byte 29. Any other version, null data or data too short to hold that byte
     * gives FALSE.
     */
    private Boolean isSupportedLocalSdp(byte[] manufacturerData) {
        Log.d("MiuiFastConnectService", "isSupportedLocalSdp enter");
        int responseVersion = checkResponseVersion(manufacturerData);
        Log.d("MiuiFastConnectService", "isSupportedLocalSdp responseVersion: " + responseVersion);
        switch (responseVersion) {
            case 1: {
                // Length must exceed the index, so index 44 is in range.
                if (manufacturerData == null || manufacturerData.length <= 44) {
                    break;
                }
                int bit0 = manufacturerData[44] & 1;
                if (bit0 == 1) {
                    return Boolean.TRUE;
                }
                break;
            }
            case 2: {
                if (manufacturerData == null || manufacturerData.length <= 29) {
                    break;
                }
                int bit0 = manufacturerData[29] & 1;
                if (bit0 == 1) {
                    return Boolean.TRUE;
                }
                break;
            }
        }
        return Boolean.FALSE;
    }

    private boolean isTwsPlusDevice(BluetoothDevice device) {
        if (device == null) return false;
        try {
            Method method =
                    BluetoothDevice.class.getDeclaredMethod("isTwsPlusDevice");
            // Looked up by reflection. Any lookup or invoke failure, or a non-"true" result, gives
            // false.
            return Boolean.parseBoolean(method.invoke(device).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MiuiFastConnectService", "doIsTwsPlusDevice error = " + e);
        }
        return false;
    }

    // Static accessors used by the service's helper classes.
    static String accessCurrentDeviceAddress(MiuiFastConnectService service) {
        return service.mCurrentDeviceAddress;
    }

    static void accessForceClearCurrentDeviceAllInfo(MiuiFastConnectService service, boolean force) {
        service.forceClearCurrentDeviceAllInfo(force);
    }

    static String accessCurrentDeviceid(MiuiFastConnectService service) {
        return service.mCurrentDeviceid;
    }

    static int accessGetCsipConenctState(MiuiFastConnectService service, BluetoothDevice device, int state) {
        return service.getCsipConenctState(device, state);
    }

    static boolean accessEnableFastPair(MiuiFastConnectService service) {
        return service.mEnableFastPair;
    }

    static int accessGetDeviceConnectState(MiuiFastConnectService service, boolean flag) {
        return service.getDeviceConnectState(flag);
    }

    static boolean accessLHDCAndA2DPState(MiuiFastConnectService service) {
        return service.mLHDCAndA2DPState;
    }

    static byte[] accessGetServiceAssembleAdvData(MiuiFastConnectService service, ScanResult result) {
        return service.getServiceAssembleAdvData(result);
    }

    static long accessLastFullTimeScanTime(MiuiFastConnectService service) {
        return service.mLastFullTimeScanTime;
    }

    static void accessHandleActionBatteryLevelChanged(MiuiFastConnectService service, BluetoothDevice device, int level) {
        service.handleActionBatteryLevelChanged(device, level);
    }

    static long accessLastSyncCloudDataTime(MiuiFastConnectService service) {
        return service.mLastSyncCloudDataTime;
    }

    static void accessHandleActionConnectionStateChange(MiuiFastConnectService service, BluetoothDevice device, int state) {
        service.handleActionConnectionStateChange(device, state);
    }

    /**
     * Delivered as message 7 after 3 s, with arg1 set to 1 for front and 0 otherwise.
     */
    private void onNotifyActivityIsFront(boolean active) {
        if (!sendMessageDelayObject(
                7, active ? 1 : 0, 0, null,
                3000L, true)) {
            Log.e("MiuiFastConnectService", "onNotifyActivityIsFront: handler null");
        }
    }

    private void onRegitster(FastConnectClientCallback callback) {
        if (!sendMessageDelayObject(
                5, 0, 0, callback, 0L, false)) {
            Log.e("MiuiFastConnectService", "onRegitster: handler null");
        }
    }

    private void onSyncCloudResourceByDeviceId(String deviceId, int satelliteSource) {
        if (!sendMessageDelayObject(9,
                satelliteSource, 0, deviceId, 0L, false)) {
            Log.e("MiuiFastConnectService", "onSyncCloudResourceByDeviceId: handler null");
        }
    }

    private void onUnregister(FastConnectClientCallback callback) {
        if (!sendMessageDelayObject(
                6, 0, 0, null, 0L, false)) {
            Log.e("MiuiFastConnectService", "onUnregister: handler null");
        }
    }

    /**
     * Records this RSSI against the current device, then gates the popup by how far it sits above
     * mRssiThresdhold. With a threshold of -70: -72 is rejected, -67 must pass checkRssi over the
     * last 30 s, -62 must pass over the last 5 s only when mTemporaryScanMode is 1, and -58 or
     * stronger passes at once.
     */
    private boolean optimizePopupDistance(int rssi) {
        try {
            long now = new Date().getTime();
            long checkTimeFull = now - 30000L;
            long checkTime = now - 5000L;
            Map resultTimeInfo =
                    (Map) this.mGetResultTime.get(this.mCurrentDevice.getAddress());
            if (resultTimeInfo == null) {
                // Keys are timestamps, so insertion order keeps each device's history in time
                // order. The synchronized wrapper serializes puts and cleanups on the same map.
                resultTimeInfo =
                        Collections.synchronizedMap(new LinkedHashMap());
                this.mGetResultTime.put(this.mCurrentDevice.getAddress(), resultTimeInfo);
            }
            resultTimeInfo.put(now, rssi);
            if (rssi < this.mRssiThresdhold) {
                Log.d("MiuiFastConnectService", "can't start activity because rssi is too low");
                forceClearCurrentDeviceAllInfo(false);
                cleanUpUselessObjects(resultTimeInfo, checkTimeFull);
                return false;
            }
            if (rssi < this.mRssiThresdhold + 5) {
                cleanUpUselessObjects(resultTimeInfo, checkTimeFull);
                if (!checkRssi(resultTimeInfo)) return false;
            } else if (rssi < this.mRssiThresdhold + 10){
                if (this.mTemporaryScanMode == 1) {
                    cleanUpUselessObjects(resultTimeInfo, checkTime);
                    if (!checkRssi(resultTimeInfo)) return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (rssi < this.mRssiThresdhold) {
                Log.d("MiuiFastConnectService", "can't start activity because rssi is too low. rssi = " + rssi);
                forceClearCurrentDeviceAllInfo(false);
                return false;
            }
        }
        return true;
    }

    static long accessLastUseHeadsetTime(MiuiFastConnectService service) {
        return service.mLastUseHeadsetTime;
    }

    static void accessHandleActionForceStopService(MiuiFastConnectService service) {
        service.handleActionForceStopService();
    }

    private boolean preCheckStartProductActivity(byte[] value) {
        if (value == null || value.length <= 4) {
            Log.e("MiuiFastConnectService", "Pre check value too short");
            return false;
        }
        // Flag bit 0x02 of byte 4 picks the path. When it is clear, the open dialog is closed and
        // the method always returns false.
        byte headsetSatellite = value[4];
        if ((headsetSatellite & 0x02) == 0) {
            FastConnectClientCallback fastConnectStartService =
                    this.mClientCallBack;
            if (fastConnectStartService != null) {
                try {
                    fastConnectStartService.closeDialog();
                } catch (RemoteException e) {
                    forceClearCurrentDeviceAllInfo(true);
                    Log.e("MiuiFastConnectService", "RemoteException: " + e);
                }
            } else {
                Log.e("MiuiFastConnectService", "Pre check box closed");
                forceClearCurrentDeviceAllInfo(false);
            }
        } else {
            // An already registered client skips the remaining checks.
            if (this.mClientCallBack != null) {
                return true;
            }
            // Flag 0x04 needs bytes 8..10. They are formatted in reverse as "XX:XX:XX" and
            // searched from index 8 of the local adapter address. For example, bytes 8..10 = 56 34
            // 12 give "12:34:56", which matches "AA:BB:CC:12:34:56".
            if ((headsetSatellite & 0x04) != 0) {
                if (value.length <= 10) {
                    Log.e("MiuiFastConnectService", "Pre check value too short");
                    forceClearCurrentDeviceAllInfo(false);
                    return false;
                }
                String deviceAddress = this.mBluetoothAdapter.getAddress();
                if (deviceAddress != null) {
                    if (deviceAddress.indexOf(
                            String.format(Locale.US, "%02X:%02X:%02X", Byte.valueOf(value[10]),
                                    Byte.valueOf(value[9]), Byte.valueOf(value[8])
                            ), 8) == -1) {
                        Log.e("MiuiFastConnectService", "Pre check headset connected");
                        forceClearCurrentDeviceAllInfo(false);
                        return false;
                    }
                } else {
                    Log.e("MiuiFastConnectService", "Pre check localAddress null");
                }
            }
            if (FeatureParser.getBoolean("is_pad", false)) {
                return true;
            }
            DisplayManager displayManager = mDisplayManager;
            if (displayManager != null) {
                Display[] displays = displayManager.getDisplays();
                if (displays != null) {
                    // Rotation 1 or 3 is Surface.ROTATION_90/270, so landscape suppresses the
                    // popup. Pads skip this check above.
                    int rotation = displays[0].getRotation();
                    if (rotation == 1 || rotation == 3) {
                        Log.e("MiuiFastConnectService", "Pre check phone horizontal");
                        forceClearCurrentDeviceAllInfo(false);
                        return false;
                    }
                } else {
                    Log.e("MiuiFastConnectService", "Pre check displays null");
                }
            } else {
                Log.e("MiuiFastConnectService", "Pre check displayManager null");
            }
            if (!mGameState) {
                return true;
            }
            Log.e("MiuiFastConnectService", "in gaming not popup");
            return false;
        }
        return false;
    }

    /**
     * The device must be non-null. Nothing is cached unless a notification state already exists
     * for its address.
     */
    private void putLastBattery(int left, int right, int box, BluetoothDevice device) {
        int left_cache;
        int right_cache;
        int box_cache;
        MiuiNotificationState info = getMiuiNotificationState(device.getAddress());
        if (info != null) {
            left_cache = info.getLeftBattery();
            right_cache = info.getRightBattery();
            box_cache = info.getBoxBattery();
            // Writes only on change, storing the values as "left,right,box", e.g. "80,75,60".
            if (left != left_cache || right != right_cache || box != box_cache) {
                info.setLeftBattery(left);
                info.setRightBattery(right);
                info.setBoxBattery(box);
                StringBuilder currentBattery = new StringBuilder();
                currentBattery.append(left);
                currentBattery.append(",");
                currentBattery.append(right);
                currentBattery.append(",");
                currentBattery.append(box);
                Log.d("MiuiFastConnectService", "add last fastconnect battery to local cache :"
                        + currentBattery.toString() + "|" + device.getAddress());
                PrefsUtils.putLeAudioString(this.mServiceContext,
                        device.getAddress(), "DeviceIdCached",
                        "BATTERY_LEVEL_CACHED_CONFIG",
                        currentBattery.toString());
            }
        }
    }

    static boolean accessNeedConnectPeerDevice(MiuiFastConnectService service) {
        return service.mNeedConnectPeerDevice;
    }

    static void accessHandleActionStopFastConnect(MiuiFastConnectService service, int reason) {
        service.handleActionStopFastConnect(reason);
    }

    private boolean queryProvider(String macAddress) {
        Cursor cursor = null;
        int count;
        String[] args = {macAddress};
        try {
            try {
                cursor = this.mServiceContext.getContentResolver().query(
                        URI_DEVICE_INFO, null,
                        "deviceMac = ? ", args, null);
                // True only when exactly one row matches the MAC. A null cursor throws inside the
                // try and is reported as false.
                if (cursor.moveToFirst() && (count = cursor.getCount()) == 1) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                Log.e("MiuiFastConnectService", " " + e);
                return false;
            }
        } finally {
            // Runs on every return path, including the exception path.
            closeQuietly(cursor);
        }
    }

    static boolean accessOppState(MiuiFastConnectService service) {
        return service.mOppState;
    }

    static void accessHandleActionVendorHeadsetEvent(MiuiFastConnectService service, Intent intent) {
        service.handleActionVendorHeadsetEvent(intent);
    }
}
