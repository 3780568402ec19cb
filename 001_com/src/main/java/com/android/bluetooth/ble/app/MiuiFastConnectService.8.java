package com.android.bluetooth.ble.app;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.OneTrackInterfaceUtil;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiuiFastConnectService extends Service implements BluetoothCallback {
    private static final String TAG = "MiuiFastConnectService";

    private boolean VDBG;
    private BluetoothAdapter mBluetoothAdapter;
    private int mProtocolVersion;
    private DeviceIdMap mDeviceIdSets;
    private FastConnectStateMachine mStateMachine;
    private MultiFeatureManager.OnModuleInstalled mInstalledCallback;
    private BluetoothDevice mCurrentDevice;
    private BluetoothDevice mPeerDevice;
    ClientCallback2 mClientCallBack;
    private ScanCallback mScanCallback;
    private boolean mTwsConnecting;
    private boolean mTwsConnected;
    private boolean mWaitForTwsConnected;
    private boolean mWaitForResetHeadset;
    private ConcurrentMap mCanceledDeviceMapLeft;
    private ConcurrentMap mCanceledDeviceMapRight;
    private String mCurrentDeviceAddress;
    private String mConnectReadyDeviceAddress;
    private boolean mPhoneSupportTwsPlus;
    private boolean mHeadsetSupportTwsPlus;
    private boolean mNeedConnectPeerDevice;
    private boolean mWaitForInqueryResultAndConnect;
    private boolean mWaitForInqueryResultNotConnect;
    private MiuiFastConnectService mServiceContext;
    private String mRedmiKeyBoardAddress;
    private String mCurrentDeviceid;
    private Object mStateMachineLock;
    private int mScanMode;
    private static final String ACTION_LOCAL_SDP_VERSION_CHANGED = "miui.intent.action.LOCAL_SDP_VERSION_CHANGED";
    private static final String EXTRA_SDP_VERSION = "SdpVersion";
    private static final String DEVICE = "Device";
    private static final String EXTRA_DEIVCE_ID = "DeviceId";
    private static final long MILLIS_OF_FIVE_SECONDS = 5 * 1000L;
    private static final long MILLIS_OF_FIFTEEN_SECONDS = 15 * 1000L;
    private static final long MILLIS_OF_SIXTY_MILLIS = 60;
    private static final long MILLIS_OF_FIVE_HUNDRED = 500;
    private static final long MILLIS_OF_TWO_SECONDS = 2 * 1000L;

    /**
     * The steps run in order: cancel, wait for reset, wait for TWS, then connect or pair. Each
     * early exit still restarts the BLE scan.
     */
    private void startPairAndConnectLocal(String deviceAddress, boolean disconnect, boolean needWaitToReset) {
        BluetoothDevice device = null;
        try {
            // An invalid address throws here; device stays null and the cancel branch below is
            // taken.
            device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
        } catch (Exception e) {
            Log.e(TAG, "startPairAndConnectLocal: deviceAddress is not a valid: " + deviceAddress);
        }
        if (disconnect || device == null || mClientCallBack == null) {
            mWaitForResetHeadset = false;
            startBleScan(MILLIS_OF_FIVE_HUNDRED);
            Log.d(TAG, "start connect cancel");
            return;
        }

        if (needWaitToReset) {
            mWaitForResetHeadset = true;
            startBleScan(MILLIS_OF_FIVE_HUNDRED);
            mBluetoothAdapter.cancelDiscovery();
            Log.d(TAG, "start connect wait for reset headset");
            return;
        }

        // A TWS connection in progress defers this request; message 16 is posted 5 s later.
        if (mTwsConnecting) {
            mWaitForTwsConnected = true;
            startBleScan(MILLIS_OF_SIXTY_MILLIS);
            sendMessageDelay(16, MILLIS_OF_FIVE_SECONDS);
            Log.d(TAG, "TWS connecting, wait for connected");
            return;
        } else {
            mWaitForTwsConnected = false;
        }

        Log.d(TAG, "start connect device: " + BluetoothUtil.maskAddress(device.getAddress()));
        CachedBluetoothDevice cachedDevice = getCachedDevice(device);
        int state = cachedDevice != null ? cachedDevice.getBondState() : BluetoothDevice.BOND_NONE;
        String connectReadyAddress = deviceAddress;
        // If the headset advertises another ready address and this device is not bonded, the
        // connect target switches to that address.
        if (!connectReadyAddress.equals(mConnectReadyDeviceAddress)) {
            Log.d(TAG, "start connect connect able device has been changed: "
                    + BluetoothUtil.maskAddress(mConnectReadyDeviceAddress));
            if (mConnectReadyDeviceAddress == null || state != BluetoothDevice.BOND_NONE) {
                if (state != BluetoothDevice.BOND_NONE) {
                    Log.d(TAG, "start connect bond state: " + state);
                }
            } else {
                device = mBluetoothAdapter.getRemoteDevice(mConnectReadyDeviceAddress);
                cachedDevice = getCachedDevice(device);
            }
        }

        // A TwsPlus headset is connected directly only when its cached device is itself TwsPlus;
        // otherwise discovery is used.
        if (cachedDevice != null && (!mHeadsetSupportTwsPlus || isTwsPlusDevice(cachedDevice.getDevice()))) {
            int currentState = getDeviceConnectState(cachedDevice);
            // A device that is not fully disconnected gets its current state reported instead of a
            // new attempt.
            if (currentState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "start connect device not disconnected");
                deviceConnectionStateCallBack(cachedDevice.getDevice().getAddress(),
                        currentState);
                return;
            }
            sentIgnorePairDilogIntent(device.getAddress());
            // The scan is stopped before it is restarted so the new 5 s window takes effect.
            stopBleScan();
            startBleScan(MILLIS_OF_FIVE_SECONDS);
            mBluetoothAdapter.cancelDiscovery();
            // These flags are cleared so inquiry results still pending cannot start a second
            // connect.
            mWaitForInqueryResultNotConnect = false;
            mWaitForInqueryResultAndConnect = false;
            mNeedConnectPeerDevice = false;
            // Bond state is read again because cachedDevice may have been swapped for the ready
            // address.
            state = cachedDevice.getBondState();
            if (state == BluetoothDevice.BOND_BONDED) {
                deviceConnectionStateCallBack(cachedDevice.getDevice().getAddress(),
                        BluetoothProfile.STATE_CONNECTING);
                cachedDevice.connect(true);
                // A bonded, disconnected TwsPlus peer is connected as well.
                String peerAddress = getTwsPlusPeerAddress(cachedDevice.getDevice());
                if (peerAddress != null) {
                    CachedBluetoothDevice peerDevice = getCachedDevice(mBluetoothAdapter.getRemoteDevice(peerAddress));
                    if (peerDevice != null && peerDevice.getBondState() == BluetoothDevice.BOND_BONDED
                            && getDeviceConnectState(peerDevice) == BluetoothProfile.STATE_DISCONNECTED) {
                        peerDevice.connect(true);
                    }
                }
            } else if (state == BluetoothDevice.BOND_NONE) {
                String deviceId = getCachedDeviceId(device.getAddress());
                int versionId = BluetoothUtil.getMajorId(deviceId);
                Log.d(TAG, "device = " + device + " deviceId = "
                        + deviceId + " majorId = " + versionId);
                // The device id is stored before pairing starts.
                if (BluetoothUtil.shouldSaveDeviceId(versionId)) {
                    Log.d(TAG, "updateOrInsert");
                    updateOrInsert(device.getAddress(), "", deviceId);
                }
                cachedDevice.startPairing();
            }
            if (mHeadsetSupportTwsPlus) {
                if (mPeerDevice != null
                        && mPeerDevice.getAddress().equals("00:00:00:00:00:00")) {
                    CachedBluetoothDevice currentDevice = getCachedDevice(mCurrentDevice);
                    if (currentDevice != null) {
                        String peerDeviceAddress = getTwsPlusPeerAddress(currentDevice.getDevice());
                        if (peerDeviceAddress != null) {
                            mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
                        }
                    }
                }
            }
        } else {
            if (cachedDevice == null) {
                Log.d(TAG, "start connect cachedDvice null");
            } else {
                Log.d(TAG, "start connect cachedDvice: "
                        + BluetoothUtil.maskAddress(cachedDevice.getDevice().getAddress()));
            }
            mWaitForInqueryResultAndConnect = true;
            mBluetoothAdapter.cancelDiscovery();
            // A 10 ms pause on the calling thread separates cancelDiscovery from startDiscovery.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothAdapter.startDiscovery();
            // Follow-up messages are posted at 2500 ms (2000 + 500) and at 15 s.
            sendMessageDelay(3, MILLIS_OF_TWO_SECONDS + MILLIS_OF_FIVE_HUNDRED);
            sendMessageDelay(4, MILLIS_OF_FIFTEEN_SECONDS);
        }
    }

    /**
     * Needs mCurrentDevice and mPeerDevice both set, since their addresses go into the intent
     * before any check.
     */
    private boolean startProductActivity(BluetoothDevice device, byte[] multiAdvData, byte[] rawScanRecord,
                                         int extraData1, int extraData2, ScanResult result) {
        // The protocol is fixed at 1 before the device id is derived from the advertising data.
        mProtocolVersion = 1;
        Log.d(TAG, "startProductActivity setProtocol " + mProtocolVersion + " advData = "
                + Arrays.toString(multiAdvData)
                + "deviceid = " + getDeviceId(mProtocolVersion, multiAdvData));
        String deviceId = getDeviceId(mProtocolVersion, multiAdvData);
        mCurrentDeviceid = deviceId;
        int productId = AdvDataParser.parseTypeId(multiAdvData);
        int layoutId = AdvDataParser.parseFeatureFlags(multiAdvData);
        String resId = AdvDataParser.buildDeviceKey(productId, layoutId);
        Intent fastConnectIntent = new Intent(mServiceContext, MiuiFastConnectActivity.class);
        fastConnectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        fastConnectIntent.setAction("com.android.bluetooth.FAST_CONNECT_DEVICE");
        fastConnectIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        fastConnectIntent.putExtra("headset_addresses", new String[]{
                mCurrentDevice.getAddress(), mPeerDevice.getAddress()});
        fastConnectIntent.putExtra("headset_miui_data", multiAdvData);
        fastConnectIntent.putExtra("headset_adv_row_bytes", rawScanRecord);
        fastConnectIntent.putExtra("type_layout_hid_fastconnect", HidLayoutUtil.readResourceValue(resId, this));
        int initializedFlag = Constants.initialized ? 1 : 0;
        int pluginSetting = isPluginmoreSettingEnable(deviceId) ? 1 : 0;
        // Positional array; the fourth slot is always 1 and the last is the plugin setting as 0 or
        // 1.
        fastConnectIntent.putExtra("headset_extra_data", new int[]{
                extraData1, extraData2, initializedFlag, 1, pluginSetting});
        int count = getHeadsetNum();
        fastConnectIntent.putExtra("current_a2dp_devices", count);
        boolean isPluginDevice2 = isPluginDeviceSupport(deviceId);
        Log.d(TAG, "startProductActivity: isPluginDevice=" + isPluginDevice2);
        Bundle uiExtra = new Bundle();
        // The device id itself is used as the bundle key.
        uiExtra.putBoolean(deviceId, isPluginDevice2);
        if (isPluginDevice2) {
            String viewName = getDeviceInfoFromPlugin(deviceId);
            uiExtra.putString("pluginDeviceInfo", viewName);
        }
        fastConnectIntent.putExtras(uiExtra);
        DeviceIdMap deviceIdMap = mDeviceIdSets;
        DeviceIdInfo idInfo = deviceIdMap.getDeviceIdInfo(deviceId);
        // The check comes after the intent is built; when Bluetooth is off nothing is started or
        // tracked.
        boolean isEnable = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        if (!isEnable) {
            Log.d(TAG, "startProductActivity: bluetooth is off");
            return false;
        }
        saveBattery(result);
        // Any exception returns false and skips the cloud sync, the scan mode change, the delayed
        // message and tracking.
        try {
            Log.d(TAG, "startProductActivity: mCurrentDevice="
                    + mCurrentDevice.getAddress());
            boolean isLEAEable = false;
            CachedBluetoothDevice cachedBluetoothDevice = getCachedDevice(mCurrentDevice);
            if (cachedBluetoothDevice != null) {
                isLEAEable = cachedBluetoothDevice.isConnectedLeAudioDevice();
            }
            Log.d(TAG, "startProductActivity: getHFPConnectState = " + getHFPConnectState(mCurrentDevice)
                    + ",getNotifyFlags = " +  NotifyFlagReader.getNotifyFlags(deviceId, mServiceContext)
                    + ", getLEAConnectState = " + isLEAEable);
            // A notification is shown only when the flags allow it and a device id is stored for
            // the current address.
            boolean showNotification = NotifyFlagReader.getNotifyFlags(deviceId, mServiceContext)
                    && !TextUtils.isEmpty(getCachedDeviceId(mCurrentDevice.getAddress()));
            if (checkStartActivity(mCurrentDevice, showNotification, isLEAEable)) {
                if (checkBaseVersionForMiuiNotification()) {
                    saveShowDialogToConnectManager(mCurrentDevice, true);
                }
                startActivity(fastConnectIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkAndStartConnecting: Exception " + e);
            return false;
        }
        if (idInfo.isStaticSupport()) {
            onSyncCloudResourceByDeviceId(BluetoothUtil.addSuffix(deviceId), 0);
        }

        if (mScanMode != 1) {
            changeScanMode(1);
        }
        mNeedConnectPeerDevice = mHeadsetSupportTwsPlus;
        sendMessageDelay(26, MILLIS_OF_FIVE_SECONDS);
        setWaitForActivityStarted(true);
        // For 0x010121, "%06X" gives "010121" and substring(4) gives "21". A layout id of 0x1234
        // gives "1234", and substring(2) gives "34".
        if (productId == 0x010121) {
            FakeReconnectHelper.storeDeviceIds(
                    device,
                    resId,
                    String.format(Locale.US, "%06X", productId).substring(4),
                    String.format(Locale.US, "%04X", layoutId).substring(2),
                    mServiceContext);
        }
        OneTrackInterfaceUtil.getInstance().trackBluetoothFastConnectInternal(resId);
        return true;
    }

    private boolean stateMachineSendMessage(int msgWhat, int arg1, int arg2, Object obj) {
        if (VDBG) {
            Log.e(TAG, "stateMachineSendMessage what=" + msgWhat);
        }
        // The null check and the send happen under mStateMachineLock, as one step with respect to
        // other holders of the lock.
        synchronized (mStateMachineLock) {
            if (mStateMachine == null) {
                Log.e(TAG, "stateMachineSendMessage mStateMachine null");
                return false;
            }
            mStateMachine.sendMessage(msgWhat, arg1, arg2, obj);
        }
        return true;
    }

    /**
     * Any failure while unregistering is printed and ignored.
     */
    public static void unregisterForceListener(Context context, ContentObserver contentObserver) {
        try {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterInstalledCallback() {
        if (mInstalledCallback != null) {
            MultiFeatureManager multiFeatureManager = MultiFeatureManager.getInstance(this);
            multiFeatureManager.unRegisterCallback(this.mInstalledCallback);
        }
    }

    private void updateBatteryFormRowBytes(byte[] rowBytes, BluetoothDevice device) {
        // Index 14 is read in the default layout, so more than 14 bytes are needed.
        if (rowBytes != null && device != null && rowBytes.length > 14) {
            int left;
            int right;
            int case_value;
            // battery levels sit at another offset when bytes 5 and 6 hold 0x2D 0xFD
            if (rowBytes[5] == (byte) 0x2d && rowBytes[6] == (byte) 0xfd) {
                // The alternate layout reads up to index 21 and needs 22 bytes. Left and right sit
                // in reverse order there.
                if (rowBytes.length < 22) {
                    Log.d(TAG, "updateBatteryFormRowBytes: row bytes too short: " + rowBytes.length);
                    return;
                }
                // Masking with 0xff gives a level from 0 to 255.
                left = rowBytes[20] & 0xff;
                right = rowBytes[19] & 0xff;
                case_value = rowBytes[21] & 0xff;
            } else {
                left = rowBytes[12] & 0xff;
                right = rowBytes[13] & 0xff;
                case_value = rowBytes[14] & 0xff;
            }
            Log.d(TAG, "updateBatteryFormRowBytes updateBattery: " + left + "|" + right + "|" + case_value + "|" + device.getAddress());
            putLastBattery(left, right, case_value, device);
        }
    }
    /**
     * loc 0 selects the right map, 1 the left map, and 2 writes both maps without comparing. Any
     * other loc returns false. Both device fields must be set.
     */
    private boolean updateCanceledDeviceMap(int protocolVersion, int loc) {
        Integer existProtocolVersion = null;
        if (mCurrentDevice == null) {
            return false;
        }

        ConcurrentMap cacheMap = null;
        if (loc == 0) {
            cacheMap = mCanceledDeviceMapRight;
        } else if (loc == 1) {
            cacheMap = mCanceledDeviceMapLeft;

        }
        if (loc == 2) {
            Integer protocolVersionneedPut
                    = new Integer(protocolVersion);
            mCanceledDeviceMapRight.put(mCurrentDevice.getAddress(),
                    protocolVersionneedPut);
            mCanceledDeviceMapRight.put(mPeerDevice.getAddress(),
                    protocolVersionneedPut);
            mCanceledDeviceMapLeft.put(mCurrentDevice.getAddress(),
                    protocolVersionneedPut);
            mCanceledDeviceMapLeft.put(mPeerDevice.getAddress(),
                    protocolVersionneedPut);
            return true;
        }
        if (cacheMap != null) {
            existProtocolVersion = (Integer) cacheMap
                    .get(mCurrentDevice.getAddress());
            Log.d(TAG,  "mClientCallBack: " + mClientCallBack
                    +", cachedAdvNum: " + existProtocolVersion
                    + ", advNum: " + protocolVersion
                    + ", loc: " + loc);
            // Returns true only when the stored version is missing or differs. While TWS is
            // connected, both maps are updated instead of one.
            if (existProtocolVersion == null
                    || protocolVersion != existProtocolVersion.intValue()) {
                Integer protocolVersionneedPut = new Integer(protocolVersion);
                if (mTwsConnected) {
                    mCanceledDeviceMapRight.put(mCurrentDevice.getAddress(),
                            protocolVersionneedPut);
                    mCanceledDeviceMapRight.put(mPeerDevice.getAddress(),
                            protocolVersionneedPut);
                    mCanceledDeviceMapLeft.put(mCurrentDevice.getAddress(),
                            protocolVersionneedPut);
                    mCanceledDeviceMapLeft.put(mPeerDevice.getAddress(),
                            protocolVersionneedPut);
                } else {
                    cacheMap.put(mCurrentDevice.getAddress(),
                            protocolVersionneedPut);
                    cacheMap.put(mPeerDevice.getAddress(),
                            protocolVersionneedPut);
                }
                return true;
            }
        }
        return false;
    }

    private boolean updateConnectDeviceAddress(byte[] rawScanRecord, BluetoothDevice realCurrentDevice) {
        // Cleared first so every early return leaves it null, and later code relies on that.
        mCurrentDeviceAddress = null;
        // Index 16 is the highest byte read for the first address, so shorter records are rejected
        // before any indexing.
        if (rawScanRecord == null || rawScanRecord.length < 17) {
            Log.d(TAG, "updateConnectDeviceAddress: scan record too short");
            return false;
        }
        String peerDeviceAddress = null;
        boolean headsetSupportTwsPlus = false;
        int typeId = AdvDataParser.parseTypeId(rawScanRecord);
        // Type id 17 is the only one that sets headsetSupportTwsPlus; a phone without TwsPlus
        // support drops the record.
        if (typeId == 17) {
            if (mPhoneSupportTwsPlus) {
                headsetSupportTwsPlus = true;
            } else {
                if (VDBG) {
                    Log.d(TAG, "Headset support TwsPlus but this phone not");
                }
                return false;
            }
        }

        // Address bytes are read out of order, so bytes 11..16 = 22 11 33 66 55 44 give
        // "11:22:33:44:55:66"; %02X prints a negative byte as its two unsigned hex digits, in
        // upper case.
        String sourceCurrentDeviceAddress =String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                rawScanRecord[12],
                rawScanRecord[11],
                rawScanRecord[13],
                rawScanRecord[16],
                rawScanRecord[15],
                rawScanRecord[14]);
        String sourcePeerDeviceAddress;
        // extended types carry an all-zero peer address
        if (!AdvDataParser.isExtendedType(AdvDataParser.parseTypeId(rawScanRecord))) {
            // The peer address reads up to index 23, so a non-extended record needs at least 24
            // bytes.
            if (rawScanRecord.length < 24) {
                Log.d(TAG, "updateConnectDeviceAddress: scan record too short for peer address");
                return false;
            }
            sourcePeerDeviceAddress = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                    rawScanRecord[19],
                    rawScanRecord[18],
                    rawScanRecord[20],
                    rawScanRecord[23],
                    rawScanRecord[22],
                    rawScanRecord[21]);
        } else {
            sourcePeerDeviceAddress = "00:00:00:00:00:00";
        }

        // With a client bound, the record is accepted only if either of its addresses equals the
        // already-chosen mCurrentDevice; the other one becomes the peer.
        if (mClientCallBack != null) {
            if (mCurrentDevice == null || mPeerDevice == null) {
                Log.e(TAG,"Dialog does not started by service");
                peerDeviceAddress = null;
            } else if (sourceCurrentDeviceAddress.equals(mCurrentDevice.getAddress())) {
                mCurrentDeviceAddress = sourceCurrentDeviceAddress;
                peerDeviceAddress = sourcePeerDeviceAddress;
            } else if (sourcePeerDeviceAddress.equals(mCurrentDevice.getAddress())) {
                mCurrentDeviceAddress = sourcePeerDeviceAddress;
                peerDeviceAddress = sourceCurrentDeviceAddress;
            } else {
                peerDeviceAddress = null;
            }
        } else {
            // With no client, bit 0 of byte 3 swaps which advertised address counts as current,
            // and both device fields are replaced.
            if ((rawScanRecord[3] & 1) != 0) {
                mCurrentDeviceAddress = sourcePeerDeviceAddress;
                peerDeviceAddress = sourceCurrentDeviceAddress;
            } else {
                mCurrentDeviceAddress = sourceCurrentDeviceAddress;
                peerDeviceAddress = sourcePeerDeviceAddress;
            }
            // The scanned device object is kept when it matches; otherwise a new remote device is
            // made from the parsed address.
            if (realCurrentDevice.getAddress().equalsIgnoreCase(mCurrentDeviceAddress)) {
                mCurrentDevice = realCurrentDevice;
                mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
            } else {
                mCurrentDevice = mBluetoothAdapter.getRemoteDevice(mCurrentDeviceAddress);
                mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
            }
        }

        // A non-null mCurrentDeviceAddress also means peerDeviceAddress and mPeerDevice are
        // non-null below.
        if (mCurrentDeviceAddress == null) {
            Log.d(TAG, "not current device or peer device");
            return false;
        }
        // the flags in byte 3 tell which of the two addresses is ready to connect
        if ((rawScanRecord[3] & 0x01) == 0x01) {
            if ((rawScanRecord[3] & 0x10) != 0
                    && (rawScanRecord[3] & 0x40) != 0) {
                mConnectReadyDeviceAddress = sourcePeerDeviceAddress;
            } else if ((rawScanRecord[3] & 0x20) != 0 && (rawScanRecord[3] & 0x80) != 0) {
                mConnectReadyDeviceAddress = sourceCurrentDeviceAddress;
            } else {
                mConnectReadyDeviceAddress = null;
            }
        } else if ((rawScanRecord[3] & 0x80) != 0 && (rawScanRecord[3] & 0x20) != 0) {
            mConnectReadyDeviceAddress = sourceCurrentDeviceAddress;
        } else if ((rawScanRecord[3] & 0x40) != 0 && (rawScanRecord[3] & 0x10) != 0) {
            mConnectReadyDeviceAddress = sourcePeerDeviceAddress;
        } else {
            mConnectReadyDeviceAddress = null;
        }
        mHeadsetSupportTwsPlus = headsetSupportTwsPlus;
        // An all-zero peer is replaced by the advertised peer. If that is zero too, a TwsPlus
        // headset falls back to its cached peer. A real peer is reset to zero only for non-TwsPlus
        // records that advertise no peer.
        if (mPeerDevice.getAddress().equals("00:00:00:00:00:00")) {
            if (!peerDeviceAddress.equals("00:00:00:00:00:00")) {
                mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
            } else if (mHeadsetSupportTwsPlus) {
                CachedBluetoothDevice currentDevice = getCachedDevice(mCurrentDevice);
                if (currentDevice != null) {
                    peerDeviceAddress = getTwsPlusPeerAddress(currentDevice.getDevice());
                    if (peerDeviceAddress != null) {
                        mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
                    }
                }
            }
        } else if (!mHeadsetSupportTwsPlus
                && peerDeviceAddress.equals("00:00:00:00:00:00")) {
            mPeerDevice = mBluetoothAdapter.getRemoteDevice(peerDeviceAddress);
        }
        Log.d(TAG, "current device: " + BluetoothUtil.maskAddress(mCurrentDeviceAddress)
                + ", peer device: " + BluetoothUtil.maskAddress(mPeerDevice.getAddress())
                + ", connect able device: " + BluetoothUtil.maskAddress(mConnectReadyDeviceAddress));
        return true;
    }

    private void updateLocalSdpVersion(String address, String deviceId, int version) {
        if (mServiceContext != null) {
            Log.d(TAG, "updateLocalSdpVersion:" + address + " deviceId:" + deviceId + " sdpVersion:" + version);
            Intent intent = new Intent(ACTION_LOCAL_SDP_VERSION_CHANGED);
            intent.putExtra(DEVICE, address);
            intent.putExtra(EXTRA_DEIVCE_ID, deviceId);
            intent.putExtra(EXTRA_SDP_VERSION, version);
            // The broadcast is limited to the Bluetooth package and sent to all users.
            intent.setPackage(BleUtils.getBluetoothPackageName(mServiceContext));
            mServiceContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        }
    }

    private void updateSupportDeviceId() {
        Log.d(TAG, "updateSupportDeviceId");
        try {
            // Entries are taken only for products containing "[ALL]" or the region tag. Ids
            // already in mDeviceIdSets are not overwritten.
            JSONArray supportDeviceInfo = new JSONArray(
                    MultiFeatureManager.getInstance(this).getDeviceInfo());
            int loop = 0;
            for (; loop < supportDeviceInfo.length(); loop++) {
                JSONObject device = supportDeviceInfo.getJSONObject(loop);
                String products = device.optString("products");
                if (products.contains("[ALL]")
                        || products.contains(BluetoothUtil.getRegionTag())) {
                    String deviceId = device.optString("deviceId");
                    if (mDeviceIdSets != null
                            && mDeviceIdSets.getDeviceIdInfo(deviceId) == null) {
                        int versionId = BluetoothUtil.getMajorId(deviceId);
                        int typeId = BluetoothUtil.getMinorId(deviceId);
                        // getInt throws if "rssi" is missing; that ends the loop and skips
                        // broadCastFeatureEnable.
                        int pairRssi = device.getInt("rssi");
                        String scopeFrom = device.optBoolean("international")
                                ? "[GLOBAL]" : "[CN]";
                        DeviceIdInfo deviceIdInfo = new DeviceIdInfo(
                                versionId, typeId, pairRssi, scopeFrom,
                                "[ALL]", true);

                        mDeviceIdSets.putDeviceIdInfo(deviceId, deviceIdInfo);
                    }
                }
            }

            broadCastFeatureEnable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
