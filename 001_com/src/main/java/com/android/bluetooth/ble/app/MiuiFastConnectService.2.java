package com.android.bluetooth.ble.app;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;

import app.bluetooth.connect.AudioSwitchCoreManager;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MiuiFastConnectService extends Service implements BluetoothCallback {
    private NearbyOnScanResult mMiuiNearbyOnScanResult;

    private ConcurrentHashMap mGetResultTime;

    private byte[] mAdvRowBytes;

    private AudioSwitchCoreManager mAudioSwitchManager;

    private boolean mScreenUnlock;

    private boolean mScreenOn;
    private boolean mScoAndWiFiState;

    private boolean mBalancedModeState;

    private static boolean mBluetoothHeadsetConnected = false;
    private boolean VDBG;
    private boolean mTransferring;

    private boolean mWaitForInqueryResultAndConnect;
    private boolean mHeadsetSupportTwsPlus;
    private boolean mWaitForInqueryResultNotConnect;
    private int mStartId;
    private long mTotalFullTimeScanTime;
    private BluetoothDevice mPeerDevice;
    private int mTemporaryScanMode;
    private CloudControlManager mCloudControl;

    private MiuiFastConnectService mServiceContext;
    private BluetoothDevice mCurrentDevice;
    private int mRssiThresdhold;
    private FastConnectStateMachine mStateMachine;
    private BluetoothAdapter mBluetoothAdapter;
    private Object mStateMachineLock;
    private ConcurrentMap mCanceledDeviceMapLeft;
    private ConcurrentMap mCanceledDeviceMapRight;

    private LinkedList mAccoutKeyDevicesList;

    /**
     * Shared output buffer of both assemble methods. Callers receive this array, not a copy.
     */
    private byte[] mAssmebleAdvDataInfo;

    public ConcurrentHashMap mMiuiNotificationStateMap;

    FastConnectClientCallback mClientCallBack;

    /**
     * Static field, so the value is shared across all service instances.
     */
    static void setBluetoothHeadsetConnected(boolean mBluetoothHeadsetConnected){
        MiuiFastConnectService.mBluetoothHeadsetConnected = mBluetoothHeadsetConnected;
    }

    static AudioSwitchCoreManager getAudioSwitchManager(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.mAudioSwitchManager;
    }

    static LinkedList getAccoutKeyDevicesList(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.mAccoutKeyDevicesList;
    }

    static BluetoothAdapter getBluetoothAdapter(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.mBluetoothAdapter;
    }

    static boolean isVDBG(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.VDBG;
    }

    static void setScoAndWiFiState(MiuiFastConnectService miuiFastConnectService,boolean mScoAndWiFiState){
        miuiFastConnectService.mScoAndWiFiState = mScoAndWiFiState;
    }


    static void setScreenOn(MiuiFastConnectService miuiFastConnectService,boolean mScreenOn){
        miuiFastConnectService.mScreenOn = mScreenOn;
    }

    static boolean isBalancedModeState(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.mBalancedModeState;
    }

    static void setScreenUnlock(MiuiFastConnectService miuiFastConnectService,boolean mScreenUnlock){
        miuiFastConnectService.mScreenUnlock = mScreenUnlock;
    }

    static void setStartId(MiuiFastConnectService miuiFastConnectService,int mStartId){
        miuiFastConnectService.mStartId = mStartId;
    }

    static void setTemporaryScanMode(MiuiFastConnectService miuiFastConnectService,int mTemporaryScanMode){
        miuiFastConnectService.mTemporaryScanMode = mTemporaryScanMode;
    }

    static void setTotalFullTimeScanTime(MiuiFastConnectService miuiFastConnectService,long mTotalFullTimeScanTime){
        miuiFastConnectService.mTotalFullTimeScanTime = mTotalFullTimeScanTime;
    }

    static void setTransferring(MiuiFastConnectService miuiFastConnectService,boolean mTransferring){
        miuiFastConnectService.mTransferring = mTransferring;
    }

    static void setWaitForInqueryResultNotConnect(MiuiFastConnectService miuiFastConnectService,boolean mWaitForInqueryResultNotConnect){
        miuiFastConnectService.mWaitForInqueryResultNotConnect = mWaitForInqueryResultNotConnect;
    }

    static void setWaitForInqueryResultAndConnect(MiuiFastConnectService miuiFastConnectService,boolean mWaitForInqueryResultAndConnect){
        miuiFastConnectService.mWaitForInqueryResultAndConnect = mWaitForInqueryResultAndConnect;
    }

    static void cleanDeviceIdForService(MiuiFastConnectService miuiFastConnectService) {
        miuiFastConnectService.cleanDeviceId();
    }

    static boolean isAlreadyShowFastConnectDialog(MiuiFastConnectService miuiFastConnectService, BluetoothDevice currentDevice) {
        return miuiFastConnectService.checkAlreadyShowFastConnectDialog(currentDevice);
    }

    static boolean isGetAddressForLeaSupported(MiuiFastConnectService miuiFastConnectService) {
        return miuiFastConnectService.checkGetAddressForLea();
    }

    static void changeScanModeInternal(MiuiFastConnectService miuiFastConnectService, int scanMode) {
        miuiFastConnectService.changeScanMode(scanMode);
    }

    static void changeScanModeWithFlagInternal(MiuiFastConnectService miuiFastConnectService, int scanMode, boolean forceUpdate) {
        miuiFastConnectService.changeScanMode(scanMode, forceUpdate);
    }

    /**
     * Builds the expanded advertisement in the shared mAssmebleAdvDataInfo buffer and returns that
     * buffer itself, so the result is overwritten by the next call of either assemble method.
     * Returns null when the compact data is shorter than 6 bytes, when the MAC address can't be
     * parsed, or when the scan record filter rejects the result. Any other exception is only
     * logged, and the buffer is returned as filled up to that point.
     */
    private byte[] assembleAdvData(ScanResult scanResult, byte[] advData) {
        BluetoothDevice device = scanResult.getDevice();

        // Zeroing is required because every later step writes only some bytes, and the OR
        // operations on bytes 3 and 4 assume they start at zero.
        for (int i = 0; i < mAssmebleAdvDataInfo.length; i++) {
            mAssmebleAdvDataInfo[i] = 0;
        }

        try {
            int headsetSupportVersion = BleAdvertisementUtil.parseTypeId(advData);

            // type ids 0x22..0x25 use the compact layout that has to be expanded
            boolean isPaired = headsetSupportVersion >= 0x22 && headsetSupportVersion <= 0x25;

            if (!isPaired) {
                // The plain layout is copied unchanged, capped at 27 bytes and at the buffer
                // length.
                for (int i = 0; i < advData.length && i < mAssmebleAdvDataInfo.length; i++) {
                    if (i >= 27) {
                        break;
                    }
                    mAssmebleAdvDataInfo[i] = advData[i];
                }
            } else {
                if (!isPaired || advData.length < 6) {
                    return null;
                }
                mAssmebleAdvDataInfo[0] = advData[0];
                mAssmebleAdvDataInfo[1] = advData[1];
                // Fixed remapping of the compact layout. Source bytes 3, 4 and 5 go to 5, 7 and
                // 17, and byte 17 keeps the advertisement number used below.
                int lengthByte = advData[2];
                mAssmebleAdvDataInfo[2] = (byte) lengthByte;
                mAssmebleAdvDataInfo[5] = advData[3];
                mAssmebleAdvDataInfo[7] = advData[4];
                byte advNumber = mAssmebleAdvDataInfo[17] = advData[5];

                if (advData.length > 8) {
                    mAssmebleAdvDataInfo[6] = advData[6];
                    mAssmebleAdvDataInfo[3] = advData[7];
                    mAssmebleAdvDataInfo[4] = advData[8];
                } else {
                    mAssmebleAdvDataInfo[3] = (byte) (mAssmebleAdvDataInfo[3] | 0x80 | 0x20);
                    mAssmebleAdvDataInfo[4] = (byte) (mAssmebleAdvDataInfo[4] | (byte) 2);
                    // 162 is 0xA0 + 0x02, the sum of the bits just set in bytes 3 and 4. Both
                    // bytes were zeroed at the start, so they now hold exactly those values.
                    lengthByte += 162;
                    mAssmebleAdvDataInfo[2] = (byte) lengthByte;
                }
                // Subtracts the advertisement number modulo 256, and a negative advNumber byte
                // still works out as its unsigned value. For example, 0x10 with advNumber 0x03
                // gives 0x0D, and 0x10 with advNumber -1 (0xFF) gives 0x11.
                mAssmebleAdvDataInfo[2] = (byte) (mAssmebleAdvDataInfo[2] + 256 - advNumber);

                if (advData.length >= 12) {
                    // Source indices are one past the destination, so advData[9..11] fill bytes
                    // 8..10.
                    for (int j = 0; j < 3; j++) {
                        mAssmebleAdvDataInfo[j + 8] = advData[j + 8 + 1];
                    }
                }

                if (advData.length >= 18) {
                    // Copies advData[12..17] into bytes 11..16. When the data is shorter than
                    // that, only type ids 36 and 37 get these bytes, from the MAC address. Type
                    // ids 0x22 and 0x23 leave them zero.
                    for (int k = 0; k < 6; k++) {
                        mAssmebleAdvDataInfo[k + 11] = advData[k + 11 + 1];
                    }
                } else {
                    if (headsetSupportVersion == 36
                            || headsetSupportVersion == 37) {
                        try {
                            // no device id in the advertisement, derive it from the MAC address
                            String[] addr = device.getAddress().split(":");
                            byte[] address = new byte[6];
                            for (int i = 0; i < addr.length; i++) {
                                address[i] = (byte) Integer.parseInt(addr[i], 16);
                            }
                            // The address bytes go out in the order 1, 0, 2, 5, 4, 3. For example,
                            // AA:BB:CC:DD:EE:FF gives BB AA CC FF EE DD. An address with more than
                            // six parts throws, and the catch returns null.
                            mAssmebleAdvDataInfo[11] = address[1];
                            mAssmebleAdvDataInfo[12] = address[0];
                            mAssmebleAdvDataInfo[13] = address[2];
                            mAssmebleAdvDataInfo[14] = address[5];
                            mAssmebleAdvDataInfo[15] = address[4];
                            mAssmebleAdvDataInfo[16] = address[3];
                        } catch (Exception err) {
                            Log.e("MiuiFastConnectService", "assembleAdvData: " + err.toString());
                            return null;
                        }
                    }
                }

                if (advData.length >= 24) {
                    for (int l = 0; l < 6; l++) {
                        mAssmebleAdvDataInfo[l + 18] = advData[l + 18];
                    }
                }

                if (advData.length > 24) {
                    for (int l2 = 24; l2 < advData.length && l2 < mAssmebleAdvDataInfo.length; l2++) {
                        mAssmebleAdvDataInfo[l2] = advData[l2];
                    }
                }
                // Only the compact layout is checked against the scan record. The plain layout is
                // returned without this filter.
                if (!ScanRecordFilter.matches(mAssmebleAdvDataInfo, scanResult.getScanRecord())) {
                    return null;
                }
                if (VDBG) {
                    Log.d("MiuiFastConnectService", "mAssmebleAdvDataInfo: " + BluetoothUtil.bytesToDebugString(mAssmebleAdvDataInfo));
                }
            }
        } catch (Exception err2) {
            Log.d("MiuiFastConnectService", "assembleAdvData exception");
        }
        return mAssmebleAdvDataInfo;
    }

    /**
     * Accepts only data of at least 2 bytes whose first byte is 0x85, and returns null otherwise.
     * The header uses type id 0x24 and takes the device id from the MAC address. advData[1] goes
     * into byte 17, the same slot the compact path uses for the advertisement number. Like
     * assembleAdvData, it returns the shared buffer.
     */
    private byte[] assembleDaJiangAdvData(ScanResult scanResult, byte[] advData) {
        BluetoothDevice device = scanResult.getDevice();
        for (int i = 0; i < mAssmebleAdvDataInfo.length; i++) {
            mAssmebleAdvDataInfo[i] = 0;
        }

        if(advData.length >= 2) {
            mAssmebleAdvDataInfo[0] = (byte) 0x4d;
            mAssmebleAdvDataInfo[1] = (byte) 0x24;

            mAssmebleAdvDataInfo[2] = (byte) 0;

            byte flags = mAssmebleAdvDataInfo[3] = (byte) (mAssmebleAdvDataInfo[3] | 0x80 | 0x20);
            byte status = mAssmebleAdvDataInfo[4] = (byte) (mAssmebleAdvDataInfo[4] | (byte) 2);

            if ((advData[0] & 0xff) == 0x85) {
                mAssmebleAdvDataInfo[5] = (byte) 3;
                mAssmebleAdvDataInfo[7] = (byte) 0;

                // Bytes 3 and 4 were zeroed at the start, so flags is 0xA0 (-96 as a byte) and
                // status is 0x02. Byte 2 therefore becomes -96 + 2 + 3 = -91, which is 0xA5.
                mAssmebleAdvDataInfo[2] = (byte) (flags + status + 3);

                try {
                    // device id is derived from the MAC address
                    String[] addr = device.getAddress().split(":");
                    byte[] address = new byte[6];
                    for (int i = 0; i < addr.length; i++) {
                        address[i] = (byte) Integer.parseInt(addr[i], 16);
                    }
                    mAssmebleAdvDataInfo[11] = address[1];
                    mAssmebleAdvDataInfo[12] = address[0];
                    mAssmebleAdvDataInfo[13] = address[2];
                    mAssmebleAdvDataInfo[14] = address[5];
                    mAssmebleAdvDataInfo[15] = address[4];
                    mAssmebleAdvDataInfo[16] = address[3];
                } catch (Exception err) {
                    Log.e("MiuiFastConnectService", "assembleAdvData2: " + err.toString());
                    return null;
                }
                mAssmebleAdvDataInfo[17] = advData[1];

                if (VDBG) {
                    Log.d("MiuiFastConnectService", "mAssmebleAdvDataInfo: " + BluetoothUtil.bytesToDebugString(mAssmebleAdvDataInfo));
                }

                return mAssmebleAdvDataInfo;
            } else {
                Log.e("MiuiFastConnectService", "assembleAdvData2 don't support id: " + String.format(Locale.US, "%X", advData[0]));
            }
        }

        return null;
    }

    private boolean checkRssi(Map deviceRssiMap) {
        // At least two samples are needed before averaging. Both rejection paths clear the current
        // device state.
        if (deviceRssiMap.size() <= 1) {
            Log.d("MiuiFastConnectService", "can't start activity , waiting one more time.");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }

        long rssiTotal = 0L;
        long keyIndex = 0;

        for (Map.Entry entry : (Set<Map.Entry>) deviceRssiMap.entrySet()) {
            rssiTotal += (Integer) entry.getValue();
            keyIndex++;
        }
        // Integer division truncates toward zero. For example, samples -60 and -61 average to -60.
        // Map values must be Integers.
        long averageRssi = keyIndex != 0 ? rssiTotal / keyIndex : -1000;
        if (averageRssi < mRssiThresdhold) {
            Log.d("MiuiFastConnectService", "rssi is too low, waiting for more");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }
        Log.d("MiuiFastConnectService", "average in balance = " + averageRssi + " rssiThresdhold: " + mRssiThresdhold + " ScanMode: " + mTemporaryScanMode);
        return true;
    }

    private void broadCastFeatureEnable() {
        if (mServiceContext != null) {
            Intent intent2 = new Intent("miui.bluetooth.MI_TWS_HS_FEATURE_ENABLE");
            intent2.putExtra("MI_TWS_HS_STATUS", Boolean.toString(true));
            intent2.setPackage("com.xiaomi.bluetooth");
            mServiceContext.sendBroadcastAsUser(intent2, UserHandle.ALL);
            mServiceContext.setEnableFastPair(true);
        }
    }

    private boolean checkGetAddressForLea() {
        String productDevice = BluetoothUtil.getProductDevice();
        String osVersion = SystemProperties.get("ro.vendor.build.version.release");
        Log.d("MiuiFastConnectService", "checkGetAddressForLea: deviceName: " + productDevice + ", version = " + osVersion);

        boolean ret = false;

        if (!TextUtils.isEmpty(productDevice))
        {
            if (checkProductSupportForNotification(productDevice)) {
                ret = true;
            }
        }
        // The version check is reached only when the product isn't whitelisted.
        if (!ret && !TextUtils.isEmpty(osVersion))
        {
            // A release string that isn't a plain integer, such as "14.1", throws
            // NumberFormatException to the caller.
            int verCode = Integer.valueOf(osVersion).intValue();
            if (verCode >= 14) {
                ret = true;
            }
        }

        return ret;
    }

    private boolean checkProductSupportForNotification(String deviceName) {
        Log.d("MiuiFastConnectService", "checkProductSupportForNotification deviceName:" + deviceName);
        // An exact product match wins. Otherwise any whitelisted name contained in the device
        // nickname is enough.
        if(!TextUtils.isEmpty(deviceName) &&
                Constants.deviceModelWhitelist.contains(deviceName)) {
            return true;
        }

        String deviceStamp = DeviceNickNameUtils.getDeviceNickName(mServiceContext);
        for(String ss : (ArrayList<String>) Constants.deviceModelWhitelist) {
            if(!TextUtils.isEmpty(deviceStamp) &&
                    deviceStamp.contains(ss)) {
                Log.d("MiuiFastConnectService", "checkProductSupportForNotification deviceStamp:" + deviceStamp);
                return true;
            }
        }

        return false;
    }

    private int checkResponseVersion(byte[] response) {
        int version = -1;
        // Only 62-byte responses are recognized. Byte 32 equal to 0xFF gives 1 and is checked
        // first. Bytes 5 and 6 equal to 0x2D and 0xFD give 2. Anything else gives -1.
        if (response.length == 62) {
            if (response[32] == -1) {
                version = 1;
            } else if (response[5] == 45 && response[6] == -3) {
                version = 2;
            }
        }
        return version;
    }

    private void cleanDeviceId() {
        try {
            // The cleaner runs on a new thread, and only while the adapter is enabled.
            if (!mBluetoothAdapter.isEnabled()) {
                return;
            }
            final CachedDeviceCleaner cleaner = new CachedDeviceCleaner(this);
            Thread t = new Thread(cleaner);
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private boolean checkStopShowFastconnectDialog(BluetoothDevice currentDevice) {
        long time = MiuiBluetoothNotificationApi.getStopShowDialogTimeFromConnectManager(currentDevice);
        long currentTime = System.currentTimeMillis();
        Log.d("MiuiFastConnectService", "checkStopShowFastconnectDialog: time: " + time + ", currentTime: " + currentTime);
        // True within 10 s of the stored time. For example, a stored time of 1000 and a current
        // time of 9000 give 8000 < 10000. A stored time later than now also yields true.
        return currentTime - time < 10000;
    }

    private void changeScanMode(int scanMode) {
        changeScanMode(scanMode, false);
    }

    /**
     * Returns false when the device is null, when no master device is found, or when an exception
     * occurs.
     */
    private boolean checkAlreadyShowFastConnectDialog(BluetoothDevice currentDevice) {
        boolean alreadyShowDialog = false;
        try {
            if (currentDevice != null) {
                BluetoothDevice masterDeviceForLea = getMasterDeviceForLea(currentDevice);
                if (masterDeviceForLea != null) {
                    alreadyShowDialog = MiuiBluetoothNotificationApi.getAlreadyShowDiaologFromConnectManager(masterDeviceForLea);
                    Log.d("MiuiFastConnectService", "checkAlreadyShowFastConnectDialog alreadyShowDialog: " + alreadyShowDialog);
                } else {
                    //not show dialog when get master device error
                    Log.d("MiuiFastConnectService", "checkAlreadyShowFastConnectDialog: device is null.");
                }
            }
        } catch (Exception e) {
            //not show dialog when get master device Exception
            Log.e("MiuiFastConnectService", "checkAlreadyShowFastConnectDialog: Exception " + e);
        }
        return alreadyShowDialog;
    }

    private boolean checkAndStartConnecting(BluetoothDevice device, byte[] advData, byte[] advRowBytes, int rssi,
            ScanResult scanResult) {
        boolean advChanged;
        // The stored raw bytes are updated before the client branch. As a result, a bound client
        // is notified only when the raw advertisement actually changes.
        if (!Arrays.equals(mAdvRowBytes, advRowBytes)) {
            mAdvRowBytes = advRowBytes;
            advChanged = true;
        } else {
            advChanged = false;
        }

        // a bound client takes over the advertisement updates
        if (mClientCallBack != null) {
            // advData must hold at least 18 bytes, because bytes 3, 4 and 17 are read. With a
            // client bound, the result of updateCanceledDeviceMap is ignored. A RemoteException
            // drops all current device state.
            updateCanceledDeviceMap(advData[17], advData[3] & 1);
            if (advChanged) {
                try {
                    mClientCallBack.deviceBleAdvDataUpdate(mCurrentDevice.getAddress(), device, advData, advRowBytes);
                } catch (RemoteException e) {
                    Log.e("MiuiFastConnectService", "RemoteException: " + e);
                    forceClearCurrentDeviceAllInfo(true);
                }
            }
            return true;
        }

        if (mCloudControl.isOptimizePopupDistanceEnabled()) {
            if (!optimizePopupDistance(rssi)) {
                return false;
            }
        } else if (rssi < mRssiThresdhold) {
            Log.d("MiuiFastConnectService", "can't start activity because rssi is too low");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }
        if (!updateCanceledDeviceMap(advData[17], advData[3] & 1)) {
            Log.d("MiuiFastConnectService", "can't start activity same adv number");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }
        if ((advData[4] & 0x20) != 0) {
            Log.d("MiuiFastConnectService", "can't start activity device left box");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }

        // bit 0/1: current device bonded/connected, bit 2/3: peer device bonded/connected
        int connectBondFlag = 0;
        // A connect state of 2 counts as connected. For example, a current device that is bonded
        // but not connected and a peer that is bonded and connected give 1 | 4 | 8 = 13.
        CachedBluetoothDevice cachedDevice = getCachedDevice(mCurrentDevice);
        if (cachedDevice != null) {
            int connectedFlag = getDeviceConnectState(cachedDevice) == 2 ? 2 : 0;
            connectBondFlag = (cachedDevice.getBondState() != BluetoothDevice.BOND_BONDED ? 0 : 1) | connectedFlag;
        }
        CachedBluetoothDevice peerCachedDevice = getCachedDevice(mPeerDevice);
        if (peerCachedDevice != null) {
            connectBondFlag = connectBondFlag
                    | (getDeviceConnectState(peerCachedDevice) == 2 ? 8 : 0)
                    | (peerCachedDevice.getBondState() != BluetoothDevice.BOND_BONDED ? 0 : 4);
        }
        Log.d("MiuiFastConnectService", "check state for connect connectBondFlag: " + connectBondFlag);

        // This setting is only logged. It does not stop the activity from starting.
        String showDialog = Settings.Global.getString(getContentResolver(), "miui_nearby_show_dialog");
        if (!TextUtils.isEmpty(showDialog)) {
            Log.e("MiuiFastConnectService", "current already show dialog: " + showDialog);
        }
        if (!startProductActivity(device, advData, advRowBytes, rssi, connectBondFlag, scanResult)) {
            forceClearCurrentDeviceAllInfo(true);
            return false;
        }
        // A non-negative rssi returns before discovery is restarted and before the delayed
        // messages are queued.
        if (rssi >= 0) {
            return true;
        }
        // && binds tighter than ||. Discovery restarts when TWS+ is supported but the current
        // device isn't a TWS+ device, or when TWS+ isn't supported and the device isn't cached
        // yet.
        if (mHeadsetSupportTwsPlus && !isTwsPlusDevice(mCurrentDevice)
                || !mHeadsetSupportTwsPlus && getCachedDevice(mCurrentDevice) == null) {
            mBluetoothAdapter.cancelDiscovery();
            try {
                // Short pause between cancelling and restarting discovery. An interrupt is only
                // printed, and discovery is started anyway.
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothAdapter.startDiscovery();
        }
        mWaitForInqueryResultNotConnect = true;
        sendMessageDelay(3, 2500L);
        sendMessageDelay(4, 15000L);
        return true;
    }

    private void cleanUpService() {
        // Scanning stops first, so no scan result arrives while the maps are being torn down.
        // stopSelf comes last.
        stopBleScan();
        mCanceledDeviceMapRight.clear();
        mCanceledDeviceMapLeft.clear();
        if (mMiuiNotificationStateMap != null) {
            mMiuiNotificationStateMap.clear();
            // The field is nulled here, so other users must null-check it, as
            // clearNotificationStateMap does.
            mMiuiNotificationStateMap = null;
        }
        if (mCloudControl != null) {
            mCloudControl.releaseDownloadManager();
        }
        if (mMiuiNearbyOnScanResult != null) {
            mMiuiNearbyOnScanResult.destroy();
            mMiuiNearbyOnScanResult = null;
        }

        synchronized (mStateMachineLock) {
            if (mStateMachine != null) {
                mStateMachine.clearCache();
            }
        }
        try {
            if (mAudioSwitchManager != null) {
                mAudioSwitchManager.onDestroy();
                mAudioSwitchManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    private synchronized void cleanUpUselessObjects(Map curDeviceRssi,
            long currentTimeMillis) {
        // At 100 entries every inner map is emptied and then the whole map is reset. Values must
        // be Maps.
        if (mGetResultTime.size() >= 100){
            Iterator iterator = mGetResultTime.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry pair  = (Map.Entry) iterator.next();
                ((Map) (pair.getValue())).clear();
            }
            mGetResultTime.clear();
        }

        // keep at most three records and drop those older than currentTimeMillis
        Iterator iterator = curDeviceRssi.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (curDeviceRssi.size() > 3) {
                iterator.remove();
                continue;
            }

            if ((Long) entry.getKey() < currentTimeMillis) {
                iterator.remove();
                continue;
            }
            break;
        }
    }

    private void clearNotificationStateMap() {
        Set<BluetoothDevice> bondedDevices;
        try {
            bondedDevices = mBluetoothAdapter.getBondedDevices();
            // The map is cleared only when there are no bonded devices at all. Otherwise it is
            // left untouched.
            if (bondedDevices == null || bondedDevices.size() == 0) {
                if(mMiuiNotificationStateMap != null) {
                    Log.d("MiuiFastConnectService", "remove all from local cached Map");
                    mMiuiNotificationStateMap.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deviceConnectionStateCallBack(String leftDeviceAddress, int connectState) {
        // Unlike the advertisement update, a RemoteException here is only logged and keeps the
        // current device state.
        if (mClientCallBack != null && mCurrentDevice != null) {
            try {
                mClientCallBack.deviceConnectionState(leftDeviceAddress, connectState, null);
            } catch (RemoteException e) {
                Log.e("MiuiFastConnectService", "RemoteException: " + e);
            }
        }
    }

    private void dipatchAudioSwitchOndeviceFound(ScanResult result){
        try {
            // The field is read once, so the null check and the call use the same reference.
            AudioSwitchCoreManager audioSwitchCoreManager = mAudioSwitchManager;
            if (audioSwitchCoreManager != null) {
                audioSwitchCoreManager.onScanResult(result);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
