/*
 * Fast-connect state used while waiting for a headset to reset. On entry it arms a 500 ms scan
 * timeout, cancels classic discovery and sends a bond intent. Every message first needs a client
 * callback, a current device and an advertised device; if any is missing, the device info is
 * cleared and the machine returns to idle. Scan results that pass the advertisement checks replace
 * the stored adv info and refresh the UI. After enough verified sightings with `isFlag40Set`, the
 * client is notified, the machine moves to pre-check and a GATT connection starts.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Message;
import android.util.Log;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;

class ResettingState extends UiDisplayingState {
    final FastConnectStateMachine stateMachine2;

    public ResettingState(FastConnectStateMachine stateMachine) {
        super(stateMachine);
        this.stateMachine2 = stateMachine;
        this.stateName = "Resetting";
    }

    public void enter() {
        super.enter();
        FastConnectStateMachine.startScanTimeoutStatic(stateMachine2, 500L);
        // Classic discovery is stopped so it does not compete with the BLE scan and connection for
        // the radio.
        FastConnectStateMachine.getBluetoothAdapterStatic(stateMachine2).cancelDiscovery();
        FastConnectStateMachine.sendBondIntentStatic(stateMachine2, true, false);
        Log.d("MiuiFastConnectStateMachine", "start connect wait for reset headset");
    }

    public void exit() {
        super.exit();
    }

    public boolean processMessage(Message message) {
        FastConnectClientCallback clientCallback = FastConnectStateMachine.getClientCallbackStatic(stateMachine2);
        // This guard runs before any dispatch, so even messages the parent would handle send the
        // machine to idle when the state is incomplete.
        if (clientCallback == null || FastConnectStateMachine.getCurrentDeviceStatic(stateMachine2) == null || (FastConnectStateMachine.getAdvInfoStatic(stateMachine2).getDevice()) == null) {
            Log.e("MiuiFastConnectStateMachine", "mClientCallBack is null");
            // With the newer notification support, the device's show-dialog flag is cleared before
            // its info is wiped.
            if (FastConnectStateMachine.getServiceStatic(stateMachine2) != null && FastConnectStateMachine.getServiceStatic(stateMachine2).checkBaseVersionForMiuiNotification()) {
                FastConnectStateMachine.getServiceStatic(stateMachine2).saveShowDialogToConnectManager(FastConnectStateMachine.getCurrentDeviceStatic(stateMachine2), false);
            }
            FastConnectStateMachine.clearCurrentDeviceInfoStatic(stateMachine2, false);
            stateMachine2.transitionTo(FastConnectStateMachine.getIdleStateStatic(stateMachine2));
            return true;
        } else if (message.what != 17) {
            return super.processMessage(message);
        } else {
            ScanResult scanResult = (ScanResult) message.obj;
            FastConnectStateMachine.dumpScanRecordStatic(stateMachine2, scanResult, "Resetting");
            ScanRecord scanRecord = scanResult.getScanRecord();
            if (scanRecord != null) {
                BluetoothDevice device = scanResult.getDevice();
                if (device != null) {
                    byte[] advData = FastConnectStateMachine.buildAdvDataStatic(stateMachine2, scanResult);
                    if (advData != null) {
                        // A result that fails the advertisement check falls through to return true
                        // and is consumed without changes.
                        if (FastConnectStateMachine.checkAdvDataStatic(stateMachine2, advData)) {
                            FastConnectDevice2 advInfo = new FastConnectDevice2(device, scanResult.getRssi(), scanRecord.getBytes(), advData);
                            advInfo.updateFromScan(scanResult);
                            byte[] serviceData = scanRecord.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
                            // Service data counts as an account key only if it is longer than 14
                            // bytes and its first byte is 1. For example, 15 bytes starting with
                            // 0x01 is verified; 14 bytes is not.
                            if (serviceData == null || serviceData.length <= 14 || 1 != serviceData[0]) {
                                advInfo.setVerified(false);
                            } else {
                                advInfo.setKey(AdvDataUtils.getAccountKey(serviceData));
                                advInfo.setVerified(true);
                            }
                            // The new adv info inherits the previous bonded state as its enabled
                            // flag, and the previous sighting count, so the count carries over
                            // between scan results.
                            if (FastConnectStateMachine.allowUpdateUIInfoStatic(stateMachine2, advInfo)) {
                                advInfo.setEnabledFlag(FastConnectStateMachine.getAdvInfoStatic(stateMachine2).isBonded());
                                advInfo.setCount(FastConnectStateMachine.getAdvInfoStatic(stateMachine2).getCount());
                                FastConnectStateMachine.setAdvInfoStatic(stateMachine2, advInfo);
                                Log.d("MiuiFastConnectStateMachine", "scanCallback: " + BluetoothUtil.bytesToDebugString(advData) + ", rssi: " + scanResult.getRssi());
                                FastConnectStateMachine.updateUIInfoStatic(stateMachine2);
                                if (FastConnectStateMachine.getAdvInfoStatic(stateMachine2).isVerified() && FastConnectStateMachine.getAdvInfoStatic(stateMachine2).isFlag40Set()) {
                                    FastConnectStateMachine.getAdvInfoStatic(stateMachine2).incrementCount();
                                    Log.d("MiuiFastConnectStateMachine", "scanCallback timesOfAccoutKey: " + FastConnectStateMachine.getAdvInfoStatic(stateMachine2).getCount() + ", twsConnected: " + FastConnectStateMachine.getAdvInfoStatic(stateMachine2).isDiscoverable());
                                    // Needs at least two sightings plus either a fourth sighting
                                    // or the discoverable flag. Count 2 with `isDiscoverable` true
                                    // triggers; count 3 without it waits; count 4 triggers.
                                    if (FastConnectStateMachine.getAdvInfoStatic(stateMachine2).getCount() > 1 && (FastConnectStateMachine.getAdvInfoStatic(stateMachine2).getCount() > 3 || FastConnectStateMachine.getAdvInfoStatic(stateMachine2).isDiscoverable())) {
                                        // Resetting the count makes any later trigger need fresh
                                        // sightings.
                                        FastConnectStateMachine.getAdvInfoStatic(stateMachine2).setCount(0);
                                        FastConnectStateMachine.notifyClientStateStatic(stateMachine2, device.getAddress(), 1);
                                        CachedBluetoothDevice cachedDevice = FastConnectStateMachine.getCachedDeviceStatic(stateMachine2, FastConnectStateMachine.getCurrentDeviceStatic(stateMachine2));
                                        boolean verified = FastConnectStateMachine.getAdvInfoStatic(stateMachine2).isVerified();
                                        // For a device that is already bonded, it becomes the
                                        // connecting device and the connect runs unverified.
                                        if (cachedDevice != null && cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                            stateMachine2.mConnectingDevice = FastConnectStateMachine.getCurrentDeviceStatic(stateMachine2);
                                            verified = false;
                                        }
                                        // The state machine applies the transition only after this
                                        // message returns, so the GATT connect below starts first.
                                        stateMachine2.transitionTo(FastConnectStateMachine.getPreCheckStateStatic(stateMachine2));
                                        FastConnectStateMachine.startConnectGattStatic(stateMachine2, verified, !verified);
                                        return true;
                                    }
                                }
                            }
                        }
                    } else {
                        // Null advertisement data, or a null device, consumes the message with no
                        // change.
                        return true;
                    }
                } else {
                    return true;
                }
            }
            return true;
        }
    }
}
