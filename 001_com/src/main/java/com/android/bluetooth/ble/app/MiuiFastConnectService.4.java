package com.android.bluetooth.ble.app;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentMap;

public class MiuiFastConnectService extends Service
    implements BluetoothCallback {

    private boolean VDBG;
    private static boolean mBluetoothHeadsetConnected = false;
    private static BluetoothHeadset mBluetoothHeadset = null;
    private BluetoothDevice mCurrentDevice;
    private BluetoothDevice mPeerDevice;
    private BluetoothAdapter mBluetoothAdapter;
    FastConnectClientCallback mClientCallBack;
    private NearbyOnScanResult mMiuiNearbyOnScanResult;
    private WeakReference<BluetoothHeadsetService> mBtHeadsetService;
    private boolean mWaitForActivityStarted;
    private MiuiFastConnectService mServiceContext;
    private String mConnectReadyDeviceAddress;
    private boolean mWaitForInqueryResultNotConnect;
    private boolean mWaitForInqueryResultAndConnect;
    private ConcurrentMap mBondedDeviceAccounKeyMap;

    /**
     * Acts only on the "+XIAOMI" vendor command. A String first argument hands the whole array to
     * receiveAtCommand; otherwise the args are read as ints in the order cmdId, batLevel, flag,
     * left, right, box, canceled. Any missing index or failed cast lands in the catch, and the
     * event is dropped.
     */
    private void handleActionVendorHeadsetEvent(Intent intent) {
        String atCommand;
        BluetoothDevice mAtCommandDevice;
        if (intent == null) {
            return;
        }
        mAtCommandDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (mAtCommandDevice == null) {
            return;
        }
        // The headset service is cached in a weak reference, so this service does not keep it
        // alive. It is set only once and is not refreshed after it clears.
        if (mBtHeadsetService == null && BluetoothHeadsetService.mBluetoothHeadsetService != null) {
            mBtHeadsetService = new WeakReference<>(BluetoothHeadsetService.mBluetoothHeadsetService);
        }
        atCommand = intent.getStringExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD");
        if ("+XIAOMI".equals(atCommand)) {
            Object[] commandArgs= (Object[])intent.getExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
            try {
                Object commandId = commandArgs[0];
                if (commandId instanceof String) {
                    receiveAtCommand(mAtCommandDevice, commandArgs);
                    return;
                }
                int cmdId = (int) commandArgs[0];
                int batLevel = (int) commandArgs[1];
                Log.d("MiuiFastConnectService", "arguments: " + cmdId + "," + batLevel);
                boolean isBattery = false;
                if (cmdId == 1 && batLevel == 1) {
                    int vendorFlag = (int) commandArgs[2];
                    int vendorLeftBat = (int) commandArgs[3];
                    int vendorRightBat = (int) commandArgs[4];
                    int vendorBoxBat = (int) commandArgs[5];
                    Log.d("MiuiFastConnectService",  "handleActionVendorHeadsetEvent battery: " + vendorLeftBat + "|" + vendorRightBat + "|" + vendorBoxBat);
                    putLastBattery(vendorLeftBat, vendorRightBat, vendorBoxBat, mAtCommandDevice);
                    // bit 1 cleared means the headset box is closed
                    if ((vendorFlag & 2) == 0) {
                        isBattery = true;
                    }
                    if (mClientCallBack != null && mCurrentDevice != null) {
                        // While a client is attached, battery reports from any device other than
                        // the current one or its peer are ignored.
                        if (!mAtCommandDevice.equals(mPeerDevice) && !mAtCommandDevice.equals(mCurrentDevice)) {
                            Log.d("MiuiFastConnectService", "not current fast connect device's peer device or current devices");
                            return;
                        } else if (isBattery) {
                            Log.d("MiuiFastConnectService", "TWS headset box closed");
                            mClientCallBack.closeDialog();
                            return;
                        } else {
                            // Index 6 is read only on this path and narrowed to a byte, so 300
                            // arrives as 44; the flag's low bit goes with it.
                            byte canceled = (byte) ((int) commandArgs[6]);
                            updateCanceledDeviceMap(canceled, vendorFlag & 1);
                            mClientCallBack.deviceBatteryStateUpdate(mAtCommandDevice.getAddress(), true, vendorFlag, vendorLeftBat, vendorRightBat, vendorBoxBat);
                            return;
                        }
                    } else if (!mBluetoothHeadsetConnected) {
                        return;
                    } else {
                        BluetoothHeadset tmp = mBluetoothHeadset;
                        if (tmp == null) {
                            return;
                        }
                        tmp.sendVendorSpecificResultCode(mAtCommandDevice, "+XIAOMI", "FF010201020101FF");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when the added device is the current device or its peer and matches the
     * connect-ready address. Both wait flags are cleared, and pairing starts only if the
     * connect-wait flag was set before.
     */
    private void handleDeviceAdded(CachedBluetoothDevice cachedBluetoothDevice) {
        if (cachedBluetoothDevice == null) {
            return;
        }
        BluetoothDevice bluetoothDevice = cachedBluetoothDevice.getDevice();
        BluetoothDevice currentDevice = mCurrentDevice;
        if (currentDevice != null
                && bluetoothDevice != null
                && (bluetoothDevice.equals(currentDevice) || bluetoothDevice.equals(mPeerDevice))) {
            // A matching device with another address returns here and leaves both wait flags
            // untouched.
            if (!bluetoothDevice.getAddress().equals(mConnectReadyDeviceAddress)) {
                Log.d("MiuiFastConnectService",  "onDeviceAdded: connect able device has been changed: " + BluetoothUtil.maskMacAddress(mConnectReadyDeviceAddress));
                return;
            }
            sendMessageDelay(4, -1L);
            Log.d("MiuiFastConnectService", "onDeviceAdded: wait for inquery result: " +
                    mWaitForInqueryResultNotConnect + ", connect: " + mWaitForInqueryResultAndConnect);
            if (mClientCallBack != null) {
                // Discovery is cancelled only while a client callback is attached.
                mBluetoothAdapter.cancelDiscovery();
            }
            mWaitForInqueryResultNotConnect = false;
            if (mWaitForInqueryResultAndConnect) {
                mWaitForInqueryResultAndConnect = false;
                startPairAndConnectLocal(bluetoothDevice.getAddress(), false, false);
            }
        }
    }

    /**
     * BONDING reports connecting; NONE reports disconnected and deletes the stored AT info; BONDED
     * reports nothing. Devices that are already connected are skipped.
     */
    private void handleDeviceBondStateChanged(CachedBluetoothDevice cachedBluetoothDevice, int i) {
        if (cachedBluetoothDevice == null || mCurrentDevice == null) {
            return;
        }
        if (cachedBluetoothDevice.getDevice().equals(mCurrentDevice) || cachedBluetoothDevice.getDevice().equals(mPeerDevice)) {
            Log.d("MiuiFastConnectService", "onDeviceBondStateChanged: cachedDevice: " + BluetoothUtil.maskMacAddress(cachedBluetoothDevice.getDevice().getAddress()) + ", bondState: " + i +
                    ", device: " + BluetoothUtil.maskMacAddress(mCurrentDevice.getAddress()));
            if (cachedBluetoothDevice.isConnected()) {
                Log.d("MiuiFastConnectService", "device is already connected");
                return;
            }

            if (i != BluetoothDevice.BOND_NONE) {
                if (i == BluetoothDevice.BOND_BONDING) {
                    deviceConnectionStateCallBack(cachedBluetoothDevice.getDevice().getAddress(), BluetoothProfile.STATE_CONNECTING);
                }
            } else {
                deviceConnectionStateCallBack(cachedBluetoothDevice.getDevice().getAddress(), BluetoothProfile.STATE_DISCONNECTED);
                FakeReconnectHelper.deleteDeviceAtInfo(cachedBluetoothDevice.getDevice().getAddress(), mServiceContext);
            }
        }
    }

    /**
     * Scan results are dropped while waiting for the activity to start. Nearby receives them only
     * when no fast-connect client is attached.
     */
    private void handleScanCallBack(int typeAllRemote, ScanResult scanResult) {
        if (scanResult == null || mWaitForActivityStarted) {
            return;
        }
        handlFastConnectScanResult(typeAllRemote, scanResult);
        if (mClientCallBack == null && mMiuiNearbyOnScanResult != null) {
            mMiuiNearbyOnScanResult.onScanResult(typeAllRemote, scanResult);
        }
    }

    /**
     * Static accessors give code outside this class reach to private members.
     */
    static BluetoothDevice accessCurrentDevice(MiuiFastConnectService service) {
        return service.mCurrentDevice;
    }

    static void accessDipatchAudioSwitchOnDeviceFound(MiuiFastConnectService service, ScanResult result) {
        service.dipatchAudioSwitchOndeviceFound(result);
    }

    /**
     * Parses "address=value,address=value" into the map. For "A=k1,B=k2" it stores two entries;
     * "A=k=x" splits into three parts and is skipped, as is an empty setting. A null setting
     * leaves the map as it is, and existing keys are overwritten.
     */
    private void initBondedDeviceAccoutKeyMap() {
        try {
            String bondedDeviceAccoutKey = Settings.Global.getString(mServiceContext.getContentResolver(), "miui_bonded_device_account_key");
            if (VDBG) {
                Log.d("MiuiFastConnectService", "bondedDeviceAccoutKey: " + bondedDeviceAccoutKey);
            }
            if (bondedDeviceAccoutKey != null) {
                // Holding the map lock makes the whole parse one block against other code that
                // locks the map.
                synchronized (mBondedDeviceAccounKeyMap) {
                    String[] bondedDevices = bondedDeviceAccoutKey.split(",");
                    for (int i = 0; i < bondedDevices.length; i++) {
                        String[] address_accoutAndKey_array = bondedDevices[i].split("=");
                        if (address_accoutAndKey_array.length == 2) {
                            if (VDBG) {
                                Log.d("MiuiFastConnectService", "initBondedDeviceAccoutKeyMap: " + address_accoutAndKey_array[0] + "=" + address_accoutAndKey_array[1]);
                            }
                            mBondedDeviceAccounKeyMap.put(address_accoutAndKey_array[0], address_accoutAndKey_array[1]);
                        } else {
                            Log.e("MiuiFastConnectService", "initBondedDeviceAccoutKeyMap Shouldn't be here!");
                        }
                    }
                }

            } else {
                Log.e("MiuiFastConnectService", "initBondedDeviceAccoutKeyMap bondedDeviceAccoutKey null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
