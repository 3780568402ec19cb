/*
 * Fast-connect state that waits for scan results and for a client to attach. On entry it clears
 * the current device info and sends a bond intent. Message 5 stores the client callback and moves
 * to connected or pre-check based on the cached device. Message 19 reports an added device, 26
 * stops waiting for an activity, 113 is deferred, and 17 is a scan result. A scan result that
 * passes the advertisement checks becomes the new adv info and is matched by account key to pick
 * the device. Once pre-check has passed, that result sets the current device and goes to the
 * machine's scan processing. Any other message is logged and reported as unhandled.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Message;
import android.util.Log;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;

class ScanningState extends FastConnectStateBase {
    final FastConnectStateMachine stateMachine3;

    public ScanningState(FastConnectStateMachine stateMachine) {
        super(stateMachine);
        this.stateMachine3 = stateMachine;
        this.stateName = "Scanning";
    }

    public void enter() {
        super.enter();
        // Clearing first means each scan starts with no device left over from an earlier attempt.
        FastConnectStateMachine.clearCurrentDeviceInfoStatic(stateMachine3, false);
        FastConnectStateMachine.sendBondIntentStatic(stateMachine3, true, false);
    }

    public void exit() {
        super.exit();
    }

    public boolean processMessage(Message message) {
        int what = message.what;
        // When a client attaches, the callback is stored. The machine goes to connected if the
        // cached device is connected, otherwise to pre-check.
        if (what == 5) {
            FastConnectStateMachine.setWaitingForActivityStatic(stateMachine3, false);
            FastConnectStateMachine.getServiceStatic(stateMachine3).setLastUseHeadsetTime(System.currentTimeMillis());
            FastConnectStateMachine.setClientCallbackStatic(stateMachine3, (FastConnectClientCallback) message.obj);
            FastConnectStateMachine.getServiceStatic(stateMachine3).setClientCallBackStateMachine(FastConnectStateMachine.getClientCallbackStatic(stateMachine3));
            CachedBluetoothDevice cachedDevice = FastConnectStateMachine.getCachedDeviceStatic(stateMachine3, FastConnectStateMachine.getCurrentDeviceStatic(stateMachine3));
            int a2dpState = 0;
            if (cachedDevice != null) {
                // Bit 2 marks connected and bit 1 marks bonded. For example, a connected bonded
                // device gives 3, while a bonded but disconnected one gives 1 and goes to
                // pre-check.
                int connectState = FastConnectStateMachine.getDeviceConnectStateStatic(stateMachine3, cachedDevice) == 2 ? 2 : 0;
                if (cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    a2dpState = 1;
                }
                a2dpState = connectState | a2dpState;
            }
            // Only the connected bit decides; bonding alone does not skip pre-check.
            if ((a2dpState & 2) != 0) {
                stateMachine3.transitionTo(FastConnectStateMachine.getConnectedStateStatic(stateMachine3));
            } else {
                stateMachine3.transitionTo(FastConnectStateMachine.getPreCheckStateStatic(stateMachine3));
            }
        } else if (what != 19) {
            if (what == 26) {
                FastConnectStateMachine.setWaitingForActivityStatic(stateMachine3, false);
            } else if (what == 113) {
                // Deferred so the machine redelivers it after the next transition instead of
                // dropping it here.
                stateMachine3.deferMessage(message);
            } else if (what != 17) {
                Log.e("MiuiFastConnectStateMachine", "Unexpected message " + FastConnectStateMachine.stateToString(message.what) + ": " + message);
                return false;
            } else {
                Log.d("MiuiFastConnectStateMachine", "Scanning: MSG_BLE_SCAN_DEVICE");
                // While an activity is awaited, scan results are consumed and ignored.
                if (!FastConnectStateMachine.isWaitingForActivityStatic(stateMachine3)) {
                    ScanResult scanResult = (ScanResult) message.obj;
                    FastConnectStateMachine.dumpScanRecordStatic(stateMachine3, scanResult, "Scanning");
                    ScanRecord scanRecord = scanResult.getScanRecord();
                    BluetoothDevice device = scanResult.getDevice();
                    // Results without a device or scan record are consumed unchanged.
                    if (device != null && scanRecord != null) {
                        byte[] advData = FastConnectStateMachine.buildAdvDataStatic(stateMachine3, scanResult);
                        if (advData == null) {
                            return true;
                        }
                        if (FastConnectStateMachine.checkAdvDataStatic(stateMachine3, advData)) {
                            FastConnectDevice2 advInfo = new FastConnectDevice2(device, scanResult.getRssi(), scanRecord.getBytes(), advData);
                            // The stored adv info is replaced for every result that passes the
                            // checks, even when pre-check has not passed.
                            FastConnectStateMachine.setAdvInfoStatic(stateMachine3, advInfo);
                            FastConnectStateMachine.getAdvInfoStatic(stateMachine3).updateFromScan(scanResult);
                            byte[] accountKeyFromScanResult = FastConnectStateMachine.getFastConnectV2Static(stateMachine3).getAccountKeyFromScanResult(scanResult);
                            // The account key from the scan is looked up for a MAC address. A
                            // non-null result makes that adapter device the connecting device and
                            // enables the adv info.
                            String strMac = FastConnectStateMachine.getFastConnectV2Static(stateMachine3).syncFromCloud(accountKeyFromScanResult);
                            AdvDataUtils.logBytes("scrambledAccountKey: ", accountKeyFromScanResult);
                            Log.d("MiuiFastConnectStateMachine", "account strMac: " + strMac);
                            if (strMac != null) {
                                try {
                                    // An address the adapter rejects leaves no connecting device
                                    // instead of aborting the scan.
                                    stateMachine3.mConnectingDevice = FastConnectStateMachine.getBluetoothAdapterStatic(stateMachine3).getRemoteDevice(strMac.toUpperCase());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    stateMachine3.mConnectingDevice = null;
                                }
                                FastConnectStateMachine.getAdvInfoStatic(stateMachine3).setEnabledFlag(true);
                                // The local adapter address is fetched once and reused; its parsed
                                // tail is stored on the adv info.
                                if (FastConnectStateMachine.getLocalAddressStatic(stateMachine3) == null) {
                                    FastConnectStateMachine.setLocalAddressStatic(stateMachine3, FastConnectStateMachine.getBluetoothAdapterStatic(stateMachine3).getAddress());
                                }
                                FastConnectStateMachine.getAdvInfoStatic(stateMachine3).setMacTail(BluetoothUtil.parseMacAddress(FastConnectStateMachine.getLocalAddressStatic(stateMachine3)));
                            }
                            // Bit 0x20 of advertisement byte 7 selects the new cache. For example,
                            // 0x21 sets it and 0x01 clears it.
                            FastConnectStateMachine.setUseNewCacheStatic(stateMachine3, (advData[7] & 32) != 0);
                            Log.d("MiuiFastConnectStateMachine", "scanCallback: " + BluetoothUtil.bytesToDebugString(advData) + ", rssi: " + scanResult.getRssi());
                            // Without a passed pre-check, the result only updates the adv info and
                            // the cache flag.
                            if (FastConnectStateMachine.isPreCheckPassedStatic(stateMachine3)) {
                                byte[] serviceData = scanRecord.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
                                // Same key rule as in the resetting state: more than 14 bytes with
                                // a first byte of 1.
                                if (serviceData != null && serviceData.length > 14 && 1 == serviceData[0]) {
                                    String strParseAccountKey = AdvDataUtils.getAccountKey(serviceData);
                                    FastConnectStateMachine.getAdvInfoStatic(stateMachine3).setKey(strParseAccountKey);
                                    FastConnectStateMachine.getAdvInfoStatic(stateMachine3).setVerified(true);
                                    // A bonded device with the same key is looked up only when the
                                    // adv info's short address appears in the local address,
                                    // searching from index 8 onward.
                                    if (FastConnectStateMachine.getLocalAddressStatic(stateMachine3) != null && FastConnectStateMachine.getLocalAddressStatic(stateMachine3).indexOf(FastConnectStateMachine.getAdvInfoStatic(stateMachine3).getShortAddress(), 8) != -1) {
                                        String bondedAddressStatic = FastConnectStateMachine.getServiceStatic(stateMachine3).getBondedDeviceAccountKey(strParseAccountKey);
                                        if (bondedAddressStatic != null) {
                                            try {
                                                BluetoothDevice remoteDevice = FastConnectStateMachine.getBluetoothAdapterStatic(stateMachine3).getRemoteDevice(bondedAddressStatic.toUpperCase());
                                                CachedBluetoothDevice cachedDevice1 = FastConnectStateMachine.getCachedDeviceStatic(stateMachine3, remoteDevice);
                                                // The key's device replaces the connecting device
                                                // only if it is already bonded; otherwise the
                                                // earlier choice stands.
                                                if (cachedDevice1 != null && cachedDevice1.getBondState() == BluetoothDevice.BOND_BONDED) {
                                                    stateMachine3.mConnectingDevice = remoteDevice;
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    FastConnectStateMachine.getAdvInfoStatic(stateMachine3).setVerified(false);
                                }
                                // Without a connecting device or a verified key, the current
                                // device is built from the full advertised address; otherwise the
                                // connecting device is used.
                                if (stateMachine3.mConnectingDevice == null || !FastConnectStateMachine.getAdvInfoStatic(stateMachine3).isVerified()) {
                                    try {
                                        // An invalid address only prints a trace and leaves the
                                        // current device unchanged.
                                        FastConnectStateMachine.setCurrentDeviceStatic(stateMachine3, FastConnectStateMachine.getBluetoothAdapterStatic(stateMachine3).getRemoteDevice(FastConnectStateMachine.getAdvInfoStatic(stateMachine3).getFullAddress()));
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                } else {
                                    FastConnectStateMachine.setCurrentDeviceStatic(stateMachine3, stateMachine3.mConnectingDevice);
                                }
                                // Processing runs even if the current device could not be set
                                // above.
                                FastConnectStateMachine.processScanResult(stateMachine3, scanResult);
                            }
                        }
                    }
                }
            }
        } else {
            // Message 19 carries the cached device that was added.
            FastConnectStateMachine.onDeviceAddedStatic(stateMachine3, (CachedBluetoothDevice) message.obj);
        }
        // Every branch except the unexpected-message branch reports the message as handled.
        return true;
    }
}
