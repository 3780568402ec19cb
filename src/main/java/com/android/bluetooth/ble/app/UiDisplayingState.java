/*
 * Drives the fast-connect state machine while the connect dialog is on screen. On entry it zeroes
 * the sighting count of the shared advertised-device record (AdvInfo) and asks the owner to send
 * the bond intent. Scan results (17) refresh AdvInfo and the UI. Connect-wait messages (28, 29)
 * decide when GATT connection starts and whether it is encrypted. Device-state reports (22) and
 * the pairing notifications (110 to 116) update the client and can move the machine to the
 * connecting or connected state. All state is shared with the owning machine through its static
 * accessors, and closing or cancelling the dialog returns the machine to idle.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;

/**
 * State active while the connect dialog is shown. Every handled code returns true, and only
 * unknown codes return false so the machine treats them as unhandled.
 */
class UiDisplayingState extends FastConnectStateBase {
    /**
     * The machine that created this state. Every handler reads and writes the machine's current
     * device, AdvInfo, client callback and service through static accessors that take this
     * reference.
     */
    final FastConnectStateMachine owner;

    /**
     * Hands the machine to the base state and also keeps its own typed reference, which every
     * accessor call below needs.
     */
    public UiDisplayingState(FastConnectStateMachine smStateMachine) {
        super(smStateMachine);
        this.owner = smStateMachine;
        // enter() compares against this exact string, so changing the name skips the bond intent
        // and the waiting-flag reset.
        super.stateName = "UIDisplaying";
    }

    /**
     * Runs on each transition into this state. The base enter runs first, then the count reset,
     * and then the bond intent and flag reset guarded by the name check.
     */
    @Override
    public void enter() {
        super.enter();
        FastConnectStateMachine smStateMachine = this.owner;
        // The sighting counter restarts on every entry, so the "seen more than twice" checks below
        // count only results received in this state.
        FastConnectStateMachine.getAdvInfoStatic(smStateMachine).setCount(0);
        // The constructor sets stateName to this exact value, so the branch runs unless the field
        // is changed after construction.
        if ("UIDisplaying".equals(super.stateName)) {
            FastConnectStateMachine smStateMachine2 = this.owner;
            // The bond intent is sent with the arguments true and false, and the
            // waiting-for-activity flag is cleared right after it.
            FastConnectStateMachine.sendBondIntentStatic(smStateMachine2, true, false);
            FastConnectStateMachine smStateMachine3 = this.owner;
            FastConnectStateMachine.setWaitingForActivityStatic(smStateMachine3, false);
        }
    }

    /**
     * Adds nothing to the base exit, so leaving this state cancels no timers or scans posted here.
     */
    @Override
    public void exit() {
        super.exit();
    }

    /**
     * Every message first passes the guard on the callback, the current device and AdvInfo's
     * device. Only when all three are present is msg.what dispatched. The outer switch holds the
     * dialog, scan and connect codes, and its default hands off to an inner switch for codes 110
     * to 116.
     */
    public boolean processMessage(Message msg) {
        // If the client callback, the current device or the advertised device is missing, the
        // dialog is torn down and the machine goes idle, whatever the message code.
        if (FastConnectStateMachine.getClientCallbackStatic(this.owner) == null || FastConnectStateMachine.getCurrentDeviceStatic(this.owner) == null || FastConnectStateMachine.getAdvInfoStatic(this.owner).getDevice() == null) {
            Log.e("MiuiFastConnectStateMachine", "mClientCallBack is null");
            // The notification record is cleared only when a service exists and its base-version
            // check returns true. Otherwise this step is skipped and the teardown goes on.
            if (FastConnectStateMachine.getServiceStatic(this.owner) != null && FastConnectStateMachine.getServiceStatic(this.owner).checkBaseVersionForMiuiNotification()) {
                FastConnectStateMachine smStateMachine2 = this.owner;
                FastConnectStateMachine.getServiceStatic(smStateMachine2).saveShowDialogToConnectManager(FastConnectStateMachine.getCurrentDeviceStatic(this.owner), false);
            }
            // Device info is cleared with true only when closing the remote dialog throws. With no
            // callback at all it is cleared with false.
            if (FastConnectStateMachine.getClientCallbackStatic(this.owner) != null) {
                // A successful close leaves the current device info untouched. Only the transition
                // to idle follows.
                try {
                    FastConnectStateMachine smStateMachine3 = this.owner;
                    FastConnectStateMachine.getClientCallbackStatic(smStateMachine3).closeDialog();
                } catch (RemoteException e) {
                    FastConnectStateMachine smStateMachine4 = this.owner;
                    FastConnectStateMachine.clearCurrentDeviceInfoStatic(smStateMachine4, true);
                    Log.e("MiuiFastConnectStateMachine", "RemoteException: " + e);
                }
            } else {
                FastConnectStateMachine smStateMachine5 = this.owner;
                FastConnectStateMachine.clearCurrentDeviceInfoStatic(smStateMachine5, false);
            }
            FastConnectStateMachine smStateMachine6 = this.owner;
            // Reached on every path through this guard, including after a failed close.
            smStateMachine6.transitionTo(FastConnectStateMachine.getIdleStateStatic(smStateMachine6));
        } else {
            // Past the guard, the callback, the current device and AdvInfo's device are all
            // non-null, so the cases below call them without further checks.
            switch (msg.what) {
                case 6:
                    // The notification record and device info are cleared before going idle. The
                    // last-use time is stamped after the transition is requested.
                    if (FastConnectStateMachine.getServiceStatic(this.owner) != null && FastConnectStateMachine.getServiceStatic(this.owner).checkBaseVersionForMiuiNotification()) {
                        // Same notification-record clearing as in the guard, under the same null
                        // and version checks.
                        FastConnectStateMachine smStateMachine7 = this.owner;
                        FastConnectStateMachine.getServiceStatic(smStateMachine7).saveShowDialogToConnectManager(FastConnectStateMachine.getCurrentDeviceStatic(this.owner), false);
                    }
                    FastConnectStateMachine smStateMachine8 = this.owner;
                    // Device info is cleared with false here, the same value the guard uses when
                    // there is no callback.
                    FastConnectStateMachine.clearCurrentDeviceInfoStatic(smStateMachine8, false);
                    FastConnectStateMachine smStateMachine9 = this.owner;
                    smStateMachine9.transitionTo(FastConnectStateMachine.getIdleStateStatic(smStateMachine9));
                    FastConnectStateMachine.getServiceStatic(this.owner).setLastUseHeadsetTime(System.currentTimeMillis());
                    break;
                case 7:
                    // The dialog is closed only when the screen is unlocked and arg1 is 0.
                    // Otherwise the message is consumed with no effect.
                    if (FastConnectStateMachine.getServiceStatic(this.owner).isScreenUnlock() && msg.arg1 == 0) {
                        try {
                            FastConnectStateMachine smStateMachine10 = this.owner;
                            FastConnectStateMachine.getClientCallbackStatic(smStateMachine10).closeDialog();
                            // After a successful close the notification record is also cleared
                            // when the service passes the version check. A failed close only logs
                            // and stays in this state.
                            if (FastConnectStateMachine.getServiceStatic(this.owner) != null && FastConnectStateMachine.getServiceStatic(this.owner).checkBaseVersionForMiuiNotification()) {
                                FastConnectStateMachine smStateMachine11 = this.owner;
                                FastConnectStateMachine.getServiceStatic(smStateMachine11).saveShowDialogToConnectManager(FastConnectStateMachine.getCurrentDeviceStatic(this.owner), false);
                                break;
                            }
                        } catch (RemoteException e2) {
                            Log.e("MiuiFastConnectStateMachine", "RemoteException: " + e2);
                            break;
                        }
                    }
                    // Reached when the screen is locked, when arg1 is nonzero, or when the close
                    // succeeded but the version check failed. In none of these cases does the
                    // state change.
                    break;
                // The address string in obj is read, but the branches below depend only on arg1
                // and arg2.
                case 8:
                    String deviceAddress = (String) msg.obj;
                    // When arg1 is nonzero, the scan timeout is restarted at 500 ms. When arg1 and
                    // arg2 are both 0, message 28 is posted with no delay. When arg2 is nonzero,
                    // the machine moves to the resetting state.
                    if (msg.arg1 == 0) {
                        if (msg.arg2 == 0) {
                            FastConnectStateMachine smStateMachine12 = this.owner;
                            // A zero delay still queues 28 behind this message. It is handled on a
                            // later pass, by whichever state is current then.
                            FastConnectStateMachine.sendDelayedMessageAtStatic(smStateMachine12, 28, 0L);
                            break;
                        } else {
                            // With arg1 0 and a nonzero arg2, the target is the state the machine
                            // returns as its bonding state.
                            FastConnectStateMachine smStateMachine13 = this.owner;
                            smStateMachine13.transitionTo(FastConnectStateMachine.getBondingStateStatic(smStateMachine13));
                            break;
                        }
                    } else {
                        FastConnectStateMachine smStateMachine14 = this.owner;
                        // Only the timeout is re-armed. No transition happens and the scan keeps
                        // running.
                        FastConnectStateMachine.startScanTimeoutStatic(smStateMachine14, 500L);
                        break;
                    }
                case 17:
                    // Each null check below logs and drops the result, leaving state unchanged.
                    ScanResult result = (ScanResult) msg.obj;
                    FastConnectStateMachine smStateMachine15 = this.owner;
                    // The scan record is dumped under this state's name before any of the checks
                    // below.
                    FastConnectStateMachine.dumpScanRecordStatic(smStateMachine15, result, "UIDisplaying");
                    ScanRecord record = result.getScanRecord();
                    if (record == null) {
                        Log.e("MiuiFastConnectStateMachine", "MSG_BLE_SCAN_DEVICE scanRecord is null");
                        break;
                    } else {
                        BluetoothDevice deviceScaned = result.getDevice();
                        if (deviceScaned == null) {
                            Log.e("MiuiFastConnectStateMachine", "MSG_BLE_SCAN_DEVICE deviceScaned is null");
                            break;
                        } else {
                            FastConnectStateMachine smStateMachine16 = this.owner;
                            // The advertising bytes are built from the whole scan result. A null
                            // result means nothing usable was found.
                            byte[] adv = FastConnectStateMachine.buildAdvDataStatic(smStateMachine16, result);
                            if (adv == null) {
                                Log.e("MiuiFastConnectStateMachine", "MSG_BLE_SCAN_DEVICE advData is null");
                                break;
                            } else {
                                FastConnectStateMachine smStateMachine17 = this.owner;
                                // A failed content check drops the result silently, unlike the
                                // null checks above, which log.
                                if (!FastConnectStateMachine.checkAdvDataStatic(smStateMachine17, adv)) {
                                    break;
                                } else {
                                    FastConnectStateMachine smStateMachine18 = this.owner;
                                    if (FastConnectStateMachine.isDebugStatic(smStateMachine18)) {
                                        Log.d("MiuiFastConnectStateMachine", "2 scanCallback: " + BluetoothUtil.bytesToDebugString(adv) + ", rssi: " + result.getRssi());
                                    }
                                    // A fresh record is built from the scanned device, its RSSI,
                                    // the raw scan-record bytes and the built adv bytes, and is
                                    // then refreshed from the same scan result.
                                    FastConnectDevice2 advInfo = new FastConnectDevice2(deviceScaned, result.getRssi(), record.getBytes(), adv);
                                    advInfo.updateFromScan(result);
                                    // The service data is looked up under the headset service
                                    // UUID. Its first byte and its length decide whether an
                                    // account key is read.
                                    byte[] serviceData = record.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
                                    // Marked verified only when the service data is longer than 14
                                    // bytes and its first byte is 1. parseKey runs only in that
                                    // case.
                                    if (serviceData == null || serviceData.length <= 14 || 1 != ((int) serviceData[0])) {
                                        advInfo.setVerified(false);
                                    } else {
                                        // The account key is taken from the same service data that
                                        // passed the length and first-byte test.
                                        advInfo.setKey(AdvDataUtils.getAccountKey(serviceData));
                                        advInfo.setVerified(true);
                                    }
                                    FastConnectStateMachine smStateMachine19 = this.owner;
                                    // A rejected result leaves the stored AdvInfo and its count
                                    // unchanged, so rejected sightings do not count toward the
                                    // "more than twice" rule.
                                    if (!FastConnectStateMachine.allowUpdateUIInfoStatic(smStateMachine19, advInfo)) {
                                        break;
                                    } else {
                                        // The new AdvInfo replaces the old one but keeps the
                                        // bonded flag and the sighting count, which is then
                                        // incremented. For example, a stored count of 2 becomes 3.
                                        advInfo.setEnabledFlag(FastConnectStateMachine.getAdvInfoStatic(this.owner).isBonded());
                                        advInfo.setCount(FastConnectStateMachine.getAdvInfoStatic(this.owner).getCount());
                                        FastConnectStateMachine smStateMachine20 = this.owner;
                                        FastConnectStateMachine.setAdvInfoStatic(smStateMachine20, advInfo);
                                        FastConnectStateMachine.getAdvInfoStatic(this.owner).incrementCount();
                                        // Bit 0x20 of adv byte 7 selects the new cache.
                                        FastConnectStateMachine.setUseNewCacheStatic(this.owner, (adv[7] & 32) != 0);
                                        Log.d("MiuiFastConnectStateMachine", "scanCallback: " + BluetoothUtil.bytesToDebugString(adv) + ", rssi: " + result.getRssi());
                                        FastConnectStateMachine smStateMachine21 = this.owner;
                                        // The UI is refreshed only after the new AdvInfo is
                                        // stored, so it shows the data from this result.
                                        FastConnectStateMachine.updateUIInfoStatic(smStateMachine21);
                                        // An RSSI of exactly 0 adopts the scanned device as
                                        // current and pushes bond and advertising data to the
                                        // client. Failures in those calls are only printed.
                                        if (result.getRssi() == 0) {
                                            this.owner.mConnectingDevice = deviceScaned;
                                            FastConnectStateMachine smStateMachine22 = this.owner;
                                            FastConnectStateMachine.setCurrentDeviceStatic(smStateMachine22, deviceScaned);
                                            try {
                                                FastConnectStateMachine smStateMachine50 = this.owner;
                                                // The cached device is looked up for the newly set
                                                // current device, not for the previous one.
                                                CachedBluetoothDevice cached = FastConnectStateMachine.getCachedDeviceStatic(smStateMachine50, FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine50));
                                                // 12 is BluetoothDevice.BOND_BONDED.
                                                if (cached != null && cached.getBondState() == BluetoothDevice.BOND_BONDED) {
                                                    FastConnectStateMachine smStateMachine23 = this.owner;
                                                    // Only a device the cache reports as bonded gets the
                                                    // bond-state update. The advertising-data update
                                                    // below is sent either way.
                                                    FastConnectStateMachine.getClientCallbackStatic(smStateMachine23).deviceBondStateUpdate(FastConnectStateMachine.getCurrentDeviceStatic(this.owner).getAddress(), 12);
                                                }
                                                FastConnectStateMachine smStateMachine24 = this.owner;
                                                // The client receives the current address plus
                                                // AdvInfo's device, scan data and adv data, all just
                                                // replaced by this result.
                                                FastConnectStateMachine.getClientCallbackStatic(smStateMachine24).deviceBleAdvDataUpdate(FastConnectStateMachine.getCurrentDeviceStatic(this.owner).getAddress(), FastConnectStateMachine.getAdvInfoStatic(this.owner).getDevice(), FastConnectStateMachine.getAdvInfoStatic(this.owner).getScanData(), FastConnectStateMachine.getAdvInfoStatic(this.owner).getAdvData());
                                            } catch (Exception e3) {
                                                e3.printStackTrace();
                                            }
                                            // A connect state of 2 is the value that case 22 also
                                            // maps to the connected state. Any other value keeps
                                            // the dialog state.
                                            if (2 == FastConnectStateMachine.getServiceStatic(this.owner).getDeviceConnectState(FastConnectStateMachine.getCurrentDeviceStatic(this.owner))) {
                                                FastConnectStateMachine smStateMachine51 = this.owner;
                                                smStateMachine51.transitionTo(FastConnectStateMachine.getConnectedStateStatic(smStateMachine51));
                                            }
                                        } else if (FastConnectStateMachine.getAdvInfoStatic(this.owner).getCount() > 2 && FastConnectStateMachine.hasMessagesStatic(this.owner, 29)) {
                                            FastConnectStateMachine.sendDelayedMessageAtStatic(this.owner, 29, -1L);
                                            FastConnectStateMachine smStateMachine25 = this.owner;
                                            FastConnectStateMachine.sendDelayedMessageAtStatic(smStateMachine25, 29, 0L);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                // Forwards a cached-device state change, carried as the device in obj and a state
                // in arg1, to the machine's shared handler.
                case 18:
                    FastConnectStateMachine smStateMachine27 = this.owner;
                    FastConnectStateMachine.onCachedDeviceStateChangedStatic(smStateMachine27, (CachedBluetoothDevice) msg.obj, msg.arg1);
                    break;
                case 19:
                    FastConnectStateMachine smStateMachine28 = this.owner;
                    // Forwards a newly added cached device to the machine's shared handler, with
                    // no state change here.
                    FastConnectStateMachine.onDeviceAddedStatic(smStateMachine28, (CachedBluetoothDevice) msg.obj);
                    break;
                case 22:
                    BluetoothDevice deviceToConnect = (BluetoothDevice) msg.obj;
                    // Reports for any device other than the current one are consumed without
                    // action.
                    if (deviceToConnect == null || !deviceToConnect.equals(FastConnectStateMachine.getCurrentDeviceStatic(this.owner))) {
                        // Returning true marks the report as handled even though nothing changed.
                        return true;
                    }
                    FastConnectStateMachine smStateMachine29 = this.owner;
                    // The scan is stopped and a 5 s timeout is armed before the state is reported.
                    FastConnectStateMachine.stopBleScanStatic(smStateMachine29);
                    FastConnectStateMachine smStateMachine30 = this.owner;
                    FastConnectStateMachine.startScanTimeoutStatic(smStateMachine30, 5000L);
                    // arg1 carries the reported connection state, which the lookup below may
                    // replace.
                    int deviceState = msg.arg1;
                    // When arg1 is not 2, a nonzero state from the machine overrides it. A result
                    // of 0 keeps arg1.
                    if (2 != deviceState) {
                        FastConnectStateMachine smStateMachine52 = this.owner;
                        // The state is looked up for the machine's current device, which the check
                        // above has already matched to the reported device.
                        int connectState = FastConnectStateMachine.getDeviceConnectStateStatic(smStateMachine52, FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine52));
                        if (connectState != 0) {
                            deviceState = connectState;
                        }
                    }
                    FastConnectStateMachine smStateMachine31 = this.owner;
                    // The client is told the final state before any transition, so it sees it even
                    // when the machine stays here.
                    FastConnectStateMachine.notifyClientStateStatic(smStateMachine31, deviceToConnect.getAddress(), deviceState);
                    // State 1 moves to connecting and state 2 to connected. Any other state stays
                    // here.
                    if (1 == deviceState) {
                        FastConnectStateMachine smStateMachine32 = this.owner;
                        smStateMachine32.transitionTo(FastConnectStateMachine.getConnectingStateStatic(smStateMachine32));
                        break;
                    } else if (2 == deviceState) {
                        FastConnectStateMachine smStateMachine33 = this.owner;
                        smStateMachine33.transitionTo(FastConnectStateMachine.getConnectedStateStatic(smStateMachine33));
                        break;
                    }
                    break;
                case 28:
                case 29:
                    FastConnectStateMachine smStateMachine53 = this.owner;
                    // Messages 28 and 29 share this path. A bonded device always connects without
                    // encryption and becomes the connecting device.
                    CachedBluetoothDevice cachedDevice = FastConnectStateMachine.getCachedDeviceStatic(smStateMachine53, FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine53));
                    // Encryption starts out as the verified flag set from the service data in case
                    // 17, and the bonded check below can override it.
                    boolean isEncrypt = FastConnectStateMachine.getAdvInfoStatic(this.owner).isVerified();
                    if (cachedDevice != null && cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        FastConnectStateMachine smStateMachine54 = this.owner;
                        smStateMachine54.mConnectingDevice = FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine54);
                        isEncrypt = false;
                    }
                    // Any pending 29 is removed, so at most one wait timer exists at a time.
                    FastConnectStateMachine.sendDelayedMessageAtStatic(this.owner, 29, -1L);
                    Log.e("MiuiFastConnectStateMachine", "MSG_WAIT_FOR_CONNECT timesOfScanedDevice" + FastConnectStateMachine.getAdvInfoStatic(this.owner).getCount());
                    // Connect now if the device was seen more than twice, encryption is off, or
                    // this is message 29. Only a 28 with encryption and at most two sightings
                    // waits 5 s. Because 29 always connects, there is never a second wait.
                    if (FastConnectStateMachine.getAdvInfoStatic(this.owner).getCount() > 2 || !isEncrypt || msg.what != 28) {
                        // The counter is reset before connecting so a later wait starts from zero.
                        FastConnectStateMachine.getAdvInfoStatic(this.owner).setCount(0);
                        FastConnectStateMachine smStateMachine34 = this.owner;
                        // The two flags are always opposite on this path. For example, with a
                        // verified, unbonded device seen once, the first 28 waits. The 29 that
                        // follows five seconds later connects with true and false.
                        FastConnectStateMachine.startConnectGattStatic(smStateMachine34, isEncrypt, !isEncrypt);
                        break;
                    } else {
                        FastConnectStateMachine smStateMachine35 = this.owner;
                        // The count is not reset on this path, so sightings from case 17 during
                        // the wait add to it and can end the wait early.
                        FastConnectStateMachine.sendDelayedMessageAtStatic(smStateMachine35, 29, 5000L);
                        break;
                    }
                default:
                    // The pairing notifications below all use the current device, which the guard
                    // has ensured is non-null.
                    switch (msg.what) {
                        // Codes 110, 111 and 113 report state 1 to the client, and 112 reports 0.
                        case 110:
                            FastConnectStateMachine smStateMachine36 = this.owner;
                            FastConnectStateMachine.notifyClientStateStatic(smStateMachine36, FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine36).getAddress(), 1);
                            Log.e("MiuiFastConnectStateMachine", "received MSG_NOTIFY_PAIR_START!");
                            break;
                        case 111:
                            FastConnectStateMachine smStateMachine37 = this.owner;
                            FastConnectStateMachine.notifyClientStateStatic(smStateMachine37, FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine37).getAddress(), 1);
                            Log.e("MiuiFastConnectStateMachine", "received MSG_NOTIFY_PAIR_SUCCESS!");
                            break;
                        case 112:
                            FastConnectStateMachine smStateMachine38 = this.owner;
                            FastConnectStateMachine.notifyClientStateStatic(smStateMachine38, FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine38).getAddress(), 0);
                            Log.e("MiuiFastConnectStateMachine", "received MSG_NOTIFY_PAIR_FAILURE!");
                            break;
                        case 113:
                            FastConnectStateMachine smStateMachine39 = this.owner;
                            FastConnectStateMachine.notifyClientStateStatic(smStateMachine39, FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine39).getAddress(), 1);
                            Log.e("MiuiFastConnectStateMachine", "received MSG_NOTIFY_CLASSIC_MAC_ADDRESS!");
                            try {
                                // obj must hold the classic address as a String. A cast failure or
                                // a null value lands in the catch below.
                                String strMac = (String) msg.obj;
                                Log.e("MiuiFastConnectStateMachine", "strMac=" + strMac);
                                // The scan data is patched at indexes 12 to 17, so it must hold at
                                // least 18 bytes. A shorter array throws into the catch below.
                                byte[] scandata = FastConnectStateMachine.getAdvInfoStatic(this.owner).getScanData();
                                byte[] macBytes = BluetoothUtil.parseMacAddress(strMac);
                                // Scan data bytes 12 to 17 take macBytes indexes 1, 0, 2, 5, 4, 3.
                                // If parsing does not yield exactly 6 bytes, the old scan data is
                                // kept.
                                if (macBytes != null && macBytes.length == 6) {
                                    // For parsed bytes b0 to b5, indexes 12 to 17 become b1, b0,
                                    // b2, b5, b4, b3 in that order.
                                    scandata[12] = macBytes[1];
                                    scandata[13] = macBytes[0];
                                    scandata[14] = macBytes[2];
                                    scandata[15] = macBytes[5];
                                    scandata[16] = macBytes[4];
                                    scandata[17] = macBytes[3];
                                }
                                // The patched array is stored back into AdvInfo before the client
                                // is sent the scan data.
                                FastConnectStateMachine.getAdvInfoStatic(this.owner).setScanData(scandata);
                                FastConnectStateMachine smStateMachine40 = this.owner;
                                // BluetoothAdapter.getRemoteDevice accepts only upper-case
                                // addresses and throws on an invalid one. The catch below then
                                // clears device info with true.
                                BluetoothDevice remoteDevice = FastConnectStateMachine.getBluetoothAdapterStatic(smStateMachine40).getRemoteDevice(strMac.toUpperCase());
                                // The remote device from the address becomes both the connecting
                                // device and the current device. The bond and advertising updates
                                // below then report it instead of the scanned device.
                                smStateMachine40.mConnectingDevice = remoteDevice;
                                FastConnectStateMachine smStateMachine41 = this.owner;
                                FastConnectStateMachine.setCurrentDeviceStatic(smStateMachine41, remoteDevice);
                                FastConnectStateMachine smStateMachine55 = this.owner;
                                CachedBluetoothDevice cached2 = FastConnectStateMachine.getCachedDeviceStatic(smStateMachine55, FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine55));
                                // As in case 17, the bond-state update goes only to a device the
                                // cache reports as bonded.
                                if (cached2 != null && cached2.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    FastConnectStateMachine smStateMachine42 = this.owner;
                                    FastConnectStateMachine.getClientCallbackStatic(smStateMachine42).deviceBondStateUpdate(FastConnectStateMachine.getCurrentDeviceStatic(this.owner).getAddress(), 12);
                                }
                                FastConnectStateMachine smStateMachine43 = this.owner;
                                FastConnectStateMachine.getClientCallbackStatic(smStateMachine43).deviceBleAdvDataUpdate(FastConnectStateMachine.getCurrentDeviceStatic(this.owner).getAddress(), FastConnectStateMachine.getAdvInfoStatic(this.owner).getDevice(), FastConnectStateMachine.getAdvInfoStatic(this.owner).getScanData(), FastConnectStateMachine.getAdvInfoStatic(this.owner).getAdvData());
                                FastConnectStateMachine smStateMachine44 = this.owner;
                                // This path always connects with both flags false.
                                FastConnectStateMachine.startConnectGattStatic(smStateMachine44, false, false);
                                break;
                            } catch (Exception e4) {
                                Log.e("MiuiFastConnectStateMachine", "RemoteException: " + e4);
                                FastConnectStateMachine smStateMachine45 = this.owner;
                                FastConnectStateMachine.clearCurrentDeviceInfoStatic(smStateMachine45, true);
                                break;
                            }
                        case 114:
                            Log.e("MiuiFastConnectStateMachine", "received MSG_NOTIFY_PASSKEY_IS_SAME!");
                            FastConnectStateMachine smStateMachine46 = this.owner;
                            // Codes 114 and 115 answer the pending pairing confirmation, accepting
                            // or rejecting it.
                            FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine46).setPairingConfirmation(true);
                            break;
                        case 115:
                            Log.e("MiuiFastConnectStateMachine", "received MSG_NOTIFY_PASSKEY_IS_DIFF!");
                            FastConnectStateMachine smStateMachine47 = this.owner;
                            FastConnectStateMachine.getCurrentDeviceStatic(smStateMachine47).setPairingConfirmation(false);
                            break;
                        case 116:
                            // obj carries a name used to derive a new name suffix for AdvInfo.
                            String nameForAccountKey = (String) msg.obj;
                            // A null name, or a null scrambled result, leaves the suffix
                            // unchanged.
                            if (nameForAccountKey != null) {
                                FastConnectStateMachine smStateMachine48 = this.owner;
                                // The name is scrambled by the machine, and AdvInfo's name suffix
                                // is replaced only with a non-null result.
                                String nameRnd = FastConnectStateMachine.scrambleAccountKeyStatic(smStateMachine48, nameForAccountKey);
                                if (nameRnd != null) {
                                    FastConnectStateMachine smStateMachine49 = this.owner;
                                    FastConnectStateMachine.getAdvInfoStatic(smStateMachine49).setNameSuffix(nameRnd);
                                    break;
                                }
                            }
                            break;
                        default:
                            // The code is logged through stateToString. The false return is the
                            // only way this method reports a message as unhandled.
                            Log.e("MiuiFastConnectStateMachine", "Unexpected message " + FastConnectStateMachine.stateToString(msg.what) + ": " + msg);
                            return false;
                    }
            }
        }
        // Reached after the guard's teardown and after every handled case, so all of them report
        // the message as handled.
        return true;
    }
}
