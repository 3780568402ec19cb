/*
 * Turns each message posted to one Looper into an action on a fast-connect service. Each message
 * code either runs a branch that reads and updates the service's state through its static
 * accessors, or is passed on to the service's state machine. When the protocol version is 2, the
 * dialog, pairing, bond and connection messages skip the local branches and go to the state
 * machine. Scan control (codes 2, 15, 25 and 30) builds a filtered BLE scan, restarts it, and ends
 * temporary scan modes by posting delayed messages back to the service. Notification messages form
 * a chain: 34 records a connected device in the notification-state map and posts 33, which shows a
 * toast and may post 35 two seconds later.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A Handler bound to the service. It keeps no state of its own beyond the service reference, so
 * every decision depends on the service fields read at the moment a message is handled.
 */
final class MiuiFastConnectHandler extends Handler {
    /**
     * The service whose state every branch reads and writes. It is set once in the constructor and
     * never reassigned.
     */
    final MiuiFastConnectService service;

    /**
     * Runs on the Looper given to the constructor, so each message finishes before this handler
     * starts the next one. A cast on msg.obj whose type does not match what a branch expects
     * throws ClassCastException, except in branches 31, 34 and 35, which catch exceptions around
     * their work.
     */
    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        // Only case 5 uses this. It stays null unless exactly one of the two connection states
        // read there is nonzero.
        CachedBluetoothDevice prevDevice = null;
        int what = msg.what;
        if (MiuiFastConnectService.isVDBG(this.service)) {
            Log.d("MiuiFastConnectService", "handleMessage: " + what);
        }
        // Under protocol version 2, codes 5, 6, 7, 8, 18, 19 and 22 are passed to the state
        // machine with their arguments unchanged and return here. The branches for those codes
        // below then run only for other protocol versions.
        if (MiuiFastConnectService.getProtocolVersion(this.service) == 2 && (what == 5 || what == 6 || what == 7 || what == 8 || what == 18 || what == 19 || what == 22)) {
            MiuiFastConnectService fastConnectService = this.service;
            MiuiFastConnectService.runStateMachineSendMessage(fastConnectService, msg.what, msg.arg1, msg.arg2, msg.obj);
            return;
        }
        // Only case 34 assigns this, and only when the LEA address lookup is supported. Otherwise
        // it stays null and that branch returns early.
        String masterAddress = null;
        switch (what) {
            case 1:
                MiuiFastConnectService.initServiceFor(this.service);
                MiuiFastConnectService.cleanDeviceIdForService(this.service);
                return;
            case 2:
                // A scan starts only when none is running, the screen is on, and an adapter exists
                // and is enabled. The scanning flag is set before startScan, so a second code 2
                // queued meanwhile takes the else branch.
                if (!MiuiFastConnectService.getScanning(this.service) && MiuiFastConnectService.getScreenOn(this.service) && MiuiFastConnectService.getBluetoothAdapter(this.service) != null && MiuiFastConnectService.getBluetoothAdapter(this.service).isEnabled()) {
                    Log.d("MiuiFastConnectService", "handleMessage: MSG_START_BLE_SCAN mode: " + MiuiFastConnectService.getTemporaryScanMode(this.service));
                    MiuiFastConnectService.setScanning(this.service, true);
                    // This one empty array is reused as the required data in several filters
                    // below.
                    byte[] noData = new byte[0];
                    List<ScanFilter> scanFilters = new ArrayList<>();
                    // The scanner reports a result when it matches any one filter in the list, so
                    // each added filter widens what is delivered to the scan callback.
                    scanFilters.add(new ScanFilter.Builder().setManufacturerData(911, noData).build());
                    scanFilters.add(new ScanFilter.Builder().setManufacturerData(65535, Constants.typeByte).build());
                    scanFilters.add(new ScanFilter.Builder().setServiceData(Constants.serviceUuidFe95, noData).build());
                    scanFilters.add(new ScanFilter.Builder().setServiceData(Constants.serviceUuidFdaa, noData).build());
                    scanFilters.add(new ScanFilter.Builder().setServiceData(Constants.serviceUuidFdee, Constants.defaultFlags).build());
                    // The custom service UUID filter is added only when the global setting is 1. A
                    // missing setting reads as the default 0 and leaves the filter out.
                    if (Settings.Global.getInt(this.service.getContentResolver(), "is_mishare_register", 0) == 1) {
                        scanFilters.add(new ScanFilter.Builder().setServiceUuid(Constants.serviceUuidCustom).build());
                    }
                    // The headset service-data filter is needed for the fast-pair path in case 17,
                    // which reads service data under the same UUID.
                    if (MiuiFastConnectService.isEnableFastPairOf(this.service)) {
                        scanFilters.add(new ScanFilter.Builder().setServiceData(AdvDataUtils.HEADSET_SERVICE_UUID, noData).build());
                    }
                    ScanSettings.Builder builder = new ScanSettings.Builder();
                    // Starts from mode 0, low power. Temporary modes 3 and 4 replace this setting
                    // below, and mode 1 keeps it.
                    builder.setScanMode(0);
                    // setLegacy(false) makes the scan report extended advertisements as well as
                    // legacy ones.
                    if (MiuiFastConnectService.runScanAuxAdv(this.service)) {
                        builder.setLegacy(false);
                    }
                    ScanSettings settings = builder.build();
                    // Temporary mode 3 adds up how long full-time scanning has run across
                    // restarts. Case 15 reads that total to decide when to leave the mode.
                    if (MiuiFastConnectService.getTemporaryScanMode(this.service) == 3) {
                        long curTime = System.currentTimeMillis();
                        // The first pass, when the last start time is 0, resets the total instead
                        // of adding to it. Example: last start 1000, now 4000, total 2000 gives a
                        // total of 5000, and 4000 becomes the new start time.
                        if (MiuiFastConnectService.getLastFullTimeScanTimeOf(this.service) != 0) {
                            MiuiFastConnectService fastConnectService = this.service;
                            MiuiFastConnectService.setTotalFullTimeScanTime(fastConnectService, MiuiFastConnectService.getTotalFullTimeScanTime(fastConnectService) + (curTime - MiuiFastConnectService.getLastFullTimeScanTimeOf(this.service)));
                        } else {
                            MiuiFastConnectService.setTotalFullTimeScanTime(this.service, 0L);
                        }
                        MiuiFastConnectService.setLastFullTimeScanTime(this.service, curTime);
                        // Mode 2 is low latency. Code 30 is posted with arg1 3 after 10000 ms, and
                        // case 30 then moves temporary mode 3 to 4.
                        settings = builder.setScanMode(2).build();
                        this.service.sendMessageDelayObject(30, 3, 0, null, 10000L, false);
                    } else if (MiuiFastConnectService.getTemporaryScanMode(this.service) == 4) {
                        MiuiFastConnectService.setLastFullTimeScanTime(this.service, 0L);
                        MiuiFastConnectService.setTotalFullTimeScanTime(this.service, 0L);
                        settings = builder.setScanMode(3).build();
                        this.service.sendMessageDelayObject(30, 4, 0, null, 20000L, false);
                    } else if (MiuiFastConnectService.getTemporaryScanMode(this.service) == 1) {
                        MiuiFastConnectService.setLastFullTimeScanTime(this.service, 0L);
                        MiuiFastConnectService.setTotalFullTimeScanTime(this.service, 0L);
                        this.service.sendMessageDelayObject(30, 1, 0, null, 20000L, false);
                    } else {
                        MiuiFastConnectService.setLastFullTimeScanTime(this.service, 0L);
                        MiuiFastConnectService.setTotalFullTimeScanTime(this.service, 0L);
                    }
                    // If startScan throws IllegalStateException, the service's stop method runs
                    // and a new start is requested 5000 ms later.
                    try {
                        MiuiFastConnectService.getBluetoothLeScanner(this.service).startScan(scanFilters, settings, MiuiFastConnectService.getScanCallback(this.service));
                    } catch (IllegalStateException e) {
                        Log.e("MiuiFastConnectService", "IllegalStateException: " + e);
                        this.service.stopBleScan();
                        this.service.startBleScan(5000L);
                    }
                } else {
                    Log.d("MiuiFastConnectService", "handleMessage: Scanning: " + MiuiFastConnectService.getScanning(this.service) + ", ScreenOn: " + MiuiFastConnectService.getScreenOn(this.service) + ", BluetoothAdapter:" + MiuiFastConnectService.getBluetoothAdapter(this.service));
                    // When the start conditions fail, a running scan is stopped only if the screen
                    // is off and the adapter is enabled. Any exception from stopScan is logged and
                    // otherwise ignored.
                    if (!MiuiFastConnectService.getScreenOn(this.service) && MiuiFastConnectService.getBluetoothAdapter(this.service) != null && MiuiFastConnectService.getBluetoothAdapter(this.service).isEnabled()) {
                        try {
                            MiuiFastConnectService.getBluetoothLeScanner(this.service).stopScan(MiuiFastConnectService.getScanCallback(this.service));
                        } catch (Exception e) {
                            Log.e("MiuiFastConnectService", "IllegalStateException: " + e);
                        }
                    }
                }
                return;
            case 3:
                // Case 3 starts classic discovery again every 2500 ms while either inquiry-wait
                // flag is set. Clearing both flags, as case 4 does, ends the loop because nothing
                // else posts code 3 here.
                if (MiuiFastConnectService.isWaitForInqueryResultNotConnect(this.service) || MiuiFastConnectService.isWaitForInqueryResultAndConnect(this.service)) {
                    MiuiFastConnectService.getBluetoothAdapter(this.service).startDiscovery();
                    MiuiFastConnectService.runSendMessageDelay(this.service, 3, 2500L);
                    return;
                }
                return;
            case 4:
                // Case 4 ends the inquiry wait. For the connect variant it reports state 0 for the
                // current device's address, which needs getCurrentDevice to be non-null when that
                // flag is set.
                if (MiuiFastConnectService.isWaitForInqueryResultAndConnect(this.service)) {
                    MiuiFastConnectService.setWaitForInqueryResultAndConnect(this.service, false);
                    MiuiFastConnectService.invokeDeviceConnectionStateCallBack(this.service, MiuiFastConnectService.getCurrentDevice(this.service).getAddress(), 0);
                }
                if (MiuiFastConnectService.isWaitForInqueryResultNotConnect(this.service)) {
                    MiuiFastConnectService.setWaitForInqueryResultNotConnect(this.service, false);
                    return;
                }
                return;
            case 5:
                // Case 5 takes the client callback from msg.obj. The callback must be a
                // FastConnectClientCallback or null, and a null callback skips the close-dialog
                // path unless the adapter is disabled.
                this.service.setLastUseHeadsetTime(System.currentTimeMillis());
                MiuiFastConnectService.runSetWaitForActivityStarted(this.service, false);
                this.service.mClientCallBack = (FastConnectClientCallback) msg.obj;
                MiuiFastConnectService.notifyActivityIsFront(this.service, true);
                // The BLE scan is requested again 500 ms after the activity is marked as in front.
                this.service.startBleScan(500L);
                MiuiFastConnectService.runSentIgnorePairDilogIntent(this.service, "00:00:00:00:00:00");
                // The dialog is closed when a callback exists but there is no current device, or
                // when the adapter is off. If closeDialog throws RemoteException, all info is
                // cleared with flag true.
                if ((this.service.mClientCallBack != null && MiuiFastConnectService.getCurrentDevice(this.service) == null) || !MiuiFastConnectService.getBluetoothAdapter(this.service).isEnabled()) {
                    Log.e("MiuiFastConnectService", "Dialog should be force closed");
                    try {
                        if (this.service.mClientCallBack != null) {
                            this.service.mClientCallBack.closeDialog();
                        }
                        return;
                    } catch (RemoteException e) {
                        MiuiFastConnectService.forceClearAllInfoOf(this.service, true);
                        Log.e("MiuiFastConnectService", "RemoteException: " + e);
                        return;
                    }
                } else if (MiuiFastConnectService.isNeedConnectPeerDeviceOf(this.service) && this.service.mClientCallBack != null && MiuiFastConnectService.getCurrentDevice(this.service) != null) {
                    MiuiFastConnectService.setNeedConnectPeerDevice(this.service, false);
                    int mainState = MiuiFastConnectService.getDeviceConnectStateOf(this.service, false);
                    int deputyState = MiuiFastConnectService.getDeviceConnectStateOf(this.service, true);
                    // Example: main 2 and deputy 0 selects the peer device. Main 0 and deputy 2
                    // selects the current device. When both are 0 or both nonzero, prevDevice
                    // stays null and nothing connects.
                    if (mainState != 0 && deputyState == 0) {
                        prevDevice = this.service.getCachedDevice(MiuiFastConnectService.getPeerDevice(this.service));
                    } else if (mainState == 0 && deputyState != 0) {
                        prevDevice = this.service.getCachedDevice(MiuiFastConnectService.getCurrentDevice(this.service));
                    }
                    // connect(true) is called only for a device that is already bonded, so an
                    // unbonded device is left alone.
                    if (prevDevice != null && prevDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        prevDevice.connect(true);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 6:
                // Case 6 records the dialog state in the connect manager only when the
                // base-version check passes, and then clears all info with flag false.
                if (this.service.checkBaseVersionForMiuiNotification()) {
                    this.service.saveShowDialogToConnectManager(MiuiFastConnectService.getCurrentDevice(this.service), false);
                }
                MiuiFastConnectService.forceClearAllInfoOf(this.service, false);
                MiuiFastConnectService.runSentIgnorePairDilogIntent(this.service, "00:00:00:00:00:00");
                // With the adapter off, the service is cleaned up. Otherwise classic discovery is
                // cancelled and the BLE scan is requested again after 500 ms.
                if (!MiuiFastConnectService.getBluetoothAdapter(this.service).isEnabled()) {
                    MiuiFastConnectService.invokeCleanUpService(this.service);
                } else {
                    MiuiFastConnectService.getBluetoothAdapter(this.service).cancelDiscovery();
                    this.service.startBleScan(500L);
                }
                this.service.setLastUseHeadsetTime(System.currentTimeMillis());
                return;
            case 7:
                Log.d("MiuiFastConnectService", "handleMessage: MSG_NOTIFY_ACTIVITY_IS_FRONT");
                // The dialog is closed only when the screen is unlocked, arg1 is 0 and a callback
                // is set. A RemoteException is only logged.
                if (MiuiFastConnectService.getScreenUnlock(this.service) && msg.arg1 == 0 && this.service.mClientCallBack != null) {
                    try {
                        this.service.mClientCallBack.closeDialog();
                        return;
                    } catch (RemoteException e) {
                        Log.e("MiuiFastConnectService", "RemoteException: " + e);
                        return;
                    }
                } else {
                    return;
                }
            case 8:
                MiuiFastConnectService pairService = this.service;
                String address = (String) msg.obj;
                boolean secondFlag = false;
                // Nonzero arguments become true. Example: arg1 1 and arg2 0 give firstFlag true
                // and secondFlag false. msg.obj must be the address String.
                boolean firstFlag = msg.arg1 != 0;
                if (msg.arg2 != 0) {
                    secondFlag = true;
                }
                MiuiFastConnectService.runStartPairAndConnectLocal(pairService, address, firstFlag, secondFlag);
                return;
            case 9:
                Log.d("MiuiFastConnectService", "handleMessage: MSG_SYNCCLOUD_RESOURCE deviceId: " + ((String) msg.obj));
                // The cloud resource for the device id in msg.obj is synced with arg1. Nothing
                // happens when cloud control is null.
                if (MiuiFastConnectService.getCloudControl(this.service) != null) {
                    MiuiFastConnectService.getCloudControl(this.service).syncCloudResourceByDeviceId((String) msg.obj, msg.arg1);
                    return;
                }
                return;
            case 15:
                // Case 15 posts itself again every 60000 ms before doing its work, which keeps the
                // periodic check running.
                MiuiFastConnectService.runSendMessageDelay(this.service, 15, 60000L);
                long currentTime = System.currentTimeMillis();
                // Mode 3 ends once more than 10000 ms have passed since the last full-time start.
                // Example: a start 12000 ms ago resets the mode to 0. Otherwise, a total above
                // 20000 ms resets the mode whatever its value.
                if (MiuiFastConnectService.getLastFullTimeScanTimeOf(this.service) != 0 && MiuiFastConnectService.getTemporaryScanMode(this.service) == 3 && currentTime - ((long) MiuiFastConnectService.getLastFullTimeScanTimeOf(this.service)) > 10000) {
                    MiuiFastConnectService.setTemporaryScanMode(this.service, 0);
                    MiuiFastConnectService.setLastFullTimeScanTime(this.service, 0L);
                } else if (MiuiFastConnectService.getTotalFullTimeScanTime(this.service) > 20000) {
                    MiuiFastConnectService.setTemporaryScanMode(this.service, 0);
                    MiuiFastConnectService.setLastFullTimeScanTime(this.service, 0L);
                }
                if (MiuiFastConnectService.getScreenOn(this.service)) {
                    // After 300000 ms (five minutes) without headset use, the scan mode becomes 1
                    // in the balanced state and 0 otherwise.
                    if ((currentTime - MiuiFastConnectService.getLastUseHeadsetTimeOf(this.service)) >= 300000) {
                        MiuiFastConnectService fastConnectService = this.service;
                        MiuiFastConnectService.changeScanModeInternal(fastConnectService, MiuiFastConnectService.isBalancedModeState(fastConnectService) ? 1 : 0);
                    }
                    // A cloud sync with flags (true, false) starts once the time since the last
                    // sync reaches the delay reported by cloud control.
                    if (MiuiFastConnectService.getCloudControl(this.service) != null && currentTime - MiuiFastConnectService.getLastSyncCloudDataTimeOf(this.service) >= ((long) MiuiFastConnectService.getCloudControl(this.service).getDelaySyncMillis())) {
                        MiuiFastConnectService.getCloudControl(this.service).startSyncCloudData(true, false);
                    }
                }
                // A running scan is stopped and started again 60 ms later. An idle scanner is left
                // idle.
                if (MiuiFastConnectService.getScanning(this.service)) {
                    this.service.stopBleScan();
                    this.service.startBleScan(60L);
                    return;
                }
                return;
            case 16:
                Log.d("MiuiFastConnectService", "handleMessage: MSG_TWS_CONNECTING_TIMEOUT");
                // The TWS timeout acts only when no headset reset is pending and the service is
                // still waiting for, and still in, TWS connecting.
                if (!MiuiFastConnectService.isWaitForResetHeadset(this.service) && MiuiFastConnectService.isWaitForTwsConnected(this.service) && MiuiFastConnectService.isTwsConnecting(this.service)) {
                    Log.e("MiuiFastConnectService", "Tws master and slave connecting timeout");
                    MiuiFastConnectService.runStartConnectAfterTwsConnecting(this.service);
                    return;
                }
                return;
            case 17:
                // msg.obj must be a ScanResult. A result without a scan record is dropped.
                ScanResult scanResult = (ScanResult) msg.obj;
                ScanRecord scanRecord = scanResult.getScanRecord();
                if (scanRecord != null) {
                    // The fast-pair path runs only when no client callback is set. It needs fast
                    // pair enabled and headset service data of at least 15 bytes.
                    if (this.service.mClientCallBack == null) {
                        try {
                            byte[] deviceId = scanRecord.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
                            if (MiuiFastConnectService.isEnableFastPairOf(this.service) && deviceId != null && deviceId.length > 14) {
                                MiuiFastConnectService fastConnectService = this.service;
                                // A failure anywhere in this check is printed, and control falls
                                // through to the generic dispatch below.
                                if (fastConnectService.isSupportDeviceIdFastPair(MiuiFastConnectService.getServiceAssembleAdvDataOf(fastConnectService, scanResult))) {
                                    MiuiFastConnectService saveService = this.service;
                                    MiuiFastConnectService.runSaveDeviceId(saveService, 2, scanResult);
                                    MiuiFastConnectService forwardService = this.service;
                                    // After the device id is saved with type 2, the same message
                                    // goes to the state machine and the result goes to the audio
                                    // switch. The return then skips the generic dispatch.
                                    MiuiFastConnectService.runStateMachineSendMessage(forwardService, msg.what, msg.arg1, msg.arg2, msg.obj);
                                    MiuiFastConnectService.dispatchDeviceFoundToAudioSwitch(this.service, scanResult);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Generic dispatch with arg1 happens only when no state-machine client
                    // callback is registered.
                    if (this.service.mClientCallBackStateMachine == null) {
                        MiuiFastConnectService fastConnectService = this.service;
                        MiuiFastConnectService.dispatchScanResult(fastConnectService, msg.arg1, scanResult);
                        return;
                    }
                    return;
                }
                return;
            case 18:
                // msg.obj must be a CachedBluetoothDevice, and arg1 carries the bond state passed
                // on.
                MiuiFastConnectService.dispatchBondStateChanged(this.service, (CachedBluetoothDevice) msg.obj, msg.arg1);
                return;
            case 19:
                MiuiFastConnectService.notifyDeviceAdded(this.service, (CachedBluetoothDevice) msg.obj);
                return;
            case 20:
                Log.d("MiuiFastConnectService", "handleMessage: MSG_ACTION_FORCE_STOP_SERVICE");
                // Case 20 hands the whole force stop to the service.
                MiuiFastConnectService.handleForceStopServiceOf(this.service);
                return;
            case 21:
                Log.d("MiuiFastConnectService", "handleMessage: MSG_ACTION_STOP_FAST_CONNECT");
                // Case 21 passes arg1 through unchanged to the service's stop handling.
                MiuiFastConnectService.handleStopFastConnectOf(this.service, msg.arg1);
                return;
            case 22:
                // Case 22 needs a BluetoothDevice in msg.obj and the new connection state in arg1.
                MiuiFastConnectService.handleConnectionStateChangeOf(this.service, (BluetoothDevice) msg.obj, msg.arg1);
                return;
            case 23:
                // Case 23 needs a BluetoothDevice in msg.obj and the battery level in arg1.
                MiuiFastConnectService.handleBatteryLevelChangedOf(this.service, (BluetoothDevice) msg.obj, msg.arg1);
                return;
            case 24:
                // Case 24 needs the vendor headset event Intent in msg.obj.
                MiuiFastConnectService.handleVendorHeadsetEventOf(this.service, (Intent) msg.obj);
                return;
            case 25:
                // A nonzero arg1 enables scanning: mode 1 if balanced or temporary mode 1,
                // otherwise 0, and the scan restarts after 500 ms. A zero arg1 clears the
                // temporary mode, sets mode 2 and stops the scan.
                if (msg.arg1 != 0) {
                    MiuiFastConnectService fastConnectService = this.service;
                    MiuiFastConnectService.changeScanModeInternal(fastConnectService, (MiuiFastConnectService.isBalancedModeState(fastConnectService) || MiuiFastConnectService.getTemporaryScanMode(this.service) == 1) ? 1 : 0);
                    this.service.startBleScan(500L);
                    return;
                }
                MiuiFastConnectService.setTemporaryScanMode(this.service, 0);
                MiuiFastConnectService.setLastFullTimeScanTime(this.service, 0L);
                MiuiFastConnectService.changeScanModeInternal(this.service, 2);
                this.service.stopBleScan();
                return;
            case 26:
                // Case 26 only clears the wait-for-activity flag.
                MiuiFastConnectService.runSetWaitForActivityStarted(this.service, false);
                return;
            case 27:
                if (MiuiFastConnectService.getCloudControl(this.service) != null) {
                    // Case 27 starts a cloud sync with flags (false, true), unlike the (true,
                    // false) used by cases 15 and 31.
                    MiuiFastConnectService.getCloudControl(this.service).startSyncCloudData(false, true);
                    return;
                }
                return;
            case 30:
                // Case 30 is the timeout armed in case 2. It checks the current temporary mode
                // rather than arg1, and does nothing when the mode is already 0.
                if (MiuiFastConnectService.getTemporaryScanMode(this.service) != 0) {
                    if (MiuiFastConnectService.getTemporaryScanMode(this.service) == 3) {
                        // Mode 3 moves to 4, and every other nonzero mode returns to 0.
                        MiuiFastConnectService.setTemporaryScanMode(this.service, 4);
                    } else {
                        MiuiFastConnectService.setTemporaryScanMode(this.service, 0);
                    }
                    MiuiFastConnectService.setLastFullTimeScanTime(this.service, 0L);
                    // Headset use counts when it happened less than 300000 ms ago. Example: use
                    // 120000 ms ago picks mode 1 even outside the balanced state.
                    boolean useHeadset = System.currentTimeMillis() - MiuiFastConnectService.getLastUseHeadsetTimeOf(this.service) < 300000;
                    MiuiFastConnectService fastConnectService = this.service;
                    int scanMode = 0;
                    if (MiuiFastConnectService.isBalancedModeState(fastConnectService) || useHeadset) {
                        scanMode = 1;
                    }
                    MiuiFastConnectService.changeScanModeWithFlagInternal(fastConnectService, scanMode, true);
                    return;
                }
                return;
            case 31:
                try {
                    Log.d("MiuiFastConnectService", "MESSAGE_FETCH_CLOUD_DATA_FORCE");
                    // Case 31 acts only when the global flag is 1 and cloud control exists. It
                    // records lastCheckTime before the sync starts.
                    if (Settings.Global.getInt(MiuiFastConnectService.getServiceContext(this.service).getContentResolver(), "bt_database_changed_cloud_sync", 0) == 1 && MiuiFastConnectService.getCloudControl(this.service) != null) {
                        Constants.lastCheckTime = System.currentTimeMillis();
                        MiuiFastConnectService.getCloudControl(this.service).startSyncCloudData(true, false);
                        // The force observer is unregistered at most once, because the reference
                        // is set to null afterward. A failure here is printed and does not stop
                        // the flag reset below.
                        try {
                            if (MiuiFastConnectService.getCloudForceObserver(this.service) != null) {
                                MiuiFastConnectService.unregisterForceListener(MiuiFastConnectService.getServiceContext(this.service), MiuiFastConnectService.getCloudForceObserver(this.service));
                                MiuiFastConnectService.setCloudForceObserver(this.service, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The flag is reset to 0, so a repeated code 31 does nothing until the
                        // flag is set again.
                        Settings.Global.putInt(MiuiFastConnectService.getServiceContext(this.service).getContentResolver(), "bt_database_changed_cloud_sync", 0);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 32:
                BluetoothDevice masterBudsForSendMessage = (BluetoothDevice) msg.obj;
                // The id string joins both arguments with "+". Example: arg1 12 and arg2 34 give
                // "12+34".
                FakeReconnectHelper.restoreDeviceIds(masterBudsForSendMessage, Integer.toString(msg.arg1) + "+" + Integer.toString(msg.arg2), MiuiFastConnectService.getServiceContext(this.service));
                return;
            case 33:
                BluetoothDevice leftDevice = (BluetoothDevice) msg.obj;
                // Case 33 needs a map entry keyed by the device's address, as case 34 creates.
                // Without one it logs and returns.
                if (this.service.mMiuiNotificationStateMap == null || !this.service.mMiuiNotificationStateMap.containsKey(leftDevice.getAddress())) {
                    Log.e("MiuiFastConnectService", "MSG_SHOW_MIUI_NOTIFICATION_STATEBAR: miuiNotificationState is null.");
                    return;
                }
                MiuiNotificationState miuiNotificationState = (MiuiNotificationState) this.service.mMiuiNotificationStateMap.get(leftDevice.getAddress());
                if (miuiNotificationState != null) {
                    int headsetWearState = miuiNotificationState.getWearState();
                    int headsetLeftPowerLevel = miuiNotificationState.getLeftBattery();
                    int headsetRightPowerLevel = miuiNotificationState.getRightBattery();
                    String deviceId = miuiNotificationState.getDeviceId();
                    // When the stored state has no device id, the id cached for this address is
                    // used instead.
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = this.service.getCachedDeviceId(leftDevice.getAddress());
                    }
                    Log.d("MiuiFastConnectService", "MSG_SHOW_MIUI_NOTIFICATION_STATEBAR  leftBattery: " + headsetLeftPowerLevel + ", rightBattery: " + headsetRightPowerLevel + ", headsetWearState: " + headsetWearState);
                    Log.d("MiuiFastConnectService", "MSG_SHOW_MIUI_NOTIFICATION_STATEBAR  deviceId: " + deviceId);
                    // The connect manager entry is added before the toast checks, so it is added
                    // even when no toast is shown.
                    MiuiBluetoothNotificationApi.addConnectManager(leftDevice, 2, 1);
                    // A toast appears only with a non-empty id, when no dialog should be shown,
                    // and when the device's connect state is 2.
                    if (!TextUtils.isEmpty(deviceId) && !MiuiFastConnectService.shouldShowDialog(this.service, leftDevice) && this.service.getDeviceConnectState(leftDevice) == 2) {
                        // A nonzero wear state is passed on as it is. A zero wear state is sent as
                        // 4, and when the base-version check passes, code 35 is posted after 2000
                        // ms with both battery levels.
                        if (headsetWearState != 0) {
                            MiuiBluetoothNotificationApi.showNewConnectedToast(2, headsetLeftPowerLevel, headsetRightPowerLevel, headsetWearState, leftDevice, deviceId);
                            return;
                        }
                        MiuiBluetoothNotificationApi.showNewConnectedToast(2, headsetLeftPowerLevel, headsetRightPowerLevel, 4, leftDevice, deviceId);
                        if (this.service.checkBaseVersionForMiuiNotification()) {
                            MiuiFastConnectService fastConnectService = this.service;
                            fastConnectService.sendMessageDelayObject(35, headsetLeftPowerLevel, headsetRightPowerLevel, new DeviceConnectionInfo(fastConnectService, deviceId, leftDevice), 2000, false);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 35:
                try {
                    // Case 35 saves the stop-dialog flag and shows the toast again with wear state
                    // 4, unless the fast-connect dialog is already showing for that device.
                    // Exceptions are logged at info level.
                    if (this.service.checkBaseVersionForMiuiNotification()) {
                        int leftPower = msg.arg1;
                        int rightPower = msg.arg2;
                        DeviceConnectionInfo connectionInfo = (DeviceConnectionInfo) msg.obj;
                        Log.d("MiuiFastConnectService", "device: " + connectionInfo.device + ",id: " + connectionInfo.deviceId);
                        if (!MiuiFastConnectService.isAlreadyShowFastConnectDialog(this.service, connectionInfo.device)) {
                            MiuiBluetoothNotificationApi.saveStopDialogToConnectManager(connectionInfo.device, true);
                            MiuiBluetoothNotificationApi.showNewConnectedToast(2, leftPower, rightPower, 4, connectionInfo.device, connectionInfo.deviceId);
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    Log.i("MiuiFastConnectService", e.getMessage(), e);
                    return;
                }
            case 34:
                try {
                    Log.d("MiuiFastConnectService", "MSG_HANDLE_CONNECTION_FOR_NEW_NOTIFICATION state: " + msg.arg2);
                    // msg.obj must be a BluetoothDevice. In both profile branches below, arg2 0
                    // removes the recorded state and arg2 2 records a connection.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    // arg1 picks the profile. For 2, the map key is the master address from
                    // getMasterAddressForLea, and without that support masterAddress stays null and the
                    // handler returns. For 1, the key is the device's own address.
                    if (msg.arg1 == 2) {
                        if (MiuiFastConnectService.isGetAddressForLeaSupported(this.service)) {
                            masterAddress = this.service.getMasterAddressForLea(device, this.service.getCachedDeviceId(device.getAddress()));
                        }
                        String firstLeaAddress = masterAddress;
                        if (TextUtils.isEmpty(firstLeaAddress)) {
                            Log.e("MiuiFastConnectService", "LEA address is valid.");
                            return;
                        }
                        Log.d("MiuiFastConnectService", "firstLeaAddress address: " + firstLeaAddress);
                        // On disconnect, the entry is removed only if it was recorded under
                        // profile type 2, so a disconnect on another profile keeps it. The status
                        // bar is then re-enabled and the service clears the map.
                        if (msg.arg2 == 0) {
                            if (this.service.mMiuiNotificationStateMap != null && this.service.mMiuiNotificationStateMap.containsKey(firstLeaAddress) && this.service.getMiuiNotificationState(firstLeaAddress).getConnectProfileType() == 2) {
                                Log.d("MiuiFastConnectService", "remove device " + firstLeaAddress + " from map for lea.");
                                this.service.mMiuiNotificationStateMap.remove(firstLeaAddress);
                            }
                            MiuiBluetoothNotificationApi.setShowStatusBar(true);
                            MiuiFastConnectService.invokeClearNotificationStateMap(this.service);
                            return;
                        }
                        if (msg.arg2 == 2) {
                            Log.d("MiuiFastConnectService", "LEA mMiuiNotificationStateMap = " + this.service.mMiuiNotificationStateMap);
                            if (this.service.mMiuiNotificationStateMap != null) {
                                MiuiNotificationState state = this.service.getMiuiNotificationState(firstLeaAddress);
                                Log.d("MiuiFastConnectService", "LEA miuiNotificationState = " + state.getConnectState());
                                // Only the first change to state 2 updates the entry, so repeated
                                // connected events post code 33 only once per connection.
                                // getMiuiNotificationState must return a non-null state here.
                                if (state.getConnectState() != 2) {
                                    state.setConnectProfileType(2);
                                    state.setConnectState(2);
                                    String cachedDeviceId = this.service.getCachedDeviceId(firstLeaAddress);
                                    if (!TextUtils.isEmpty(cachedDeviceId)) {
                                        state.setDeviceId(cachedDeviceId);
                                    }
                                    this.service.mMiuiNotificationStateMap.put(firstLeaAddress, state);
                                    Log.d("MiuiFastConnectService", "LEA miui version: " + BluetoothUtil.getMiuiVersion());
                                    // When isMiuiAtLeast15 is false, nothing is posted. Otherwise
                                    // code 33 for the LEA address is posted at once if the
                                    // base-version check passes, or after 2000 ms if it fails.
                                    if (BluetoothUtil.isMiuiAtLeast15()) {
                                        if (this.service.checkBaseVersionForMiuiNotification()) {
                                            MiuiFastConnectService fastConnectService = this.service;
                                            fastConnectService.sendMessageDelayObject(33, 0, 0, MiuiFastConnectService.getBluetoothAdapter(fastConnectService).getRemoteDevice(firstLeaAddress), 0L, false);
                                            return;
                                        } else {
                                            MiuiFastConnectService fastConnectService = this.service;
                                            fastConnectService.sendMessageDelayObject(33, 0, 0, MiuiFastConnectService.getBluetoothAdapter(fastConnectService).getRemoteDevice(firstLeaAddress), 2000L, false);
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else if (msg.arg1 == 1) {
                        // The HFP branch matches the LEA branch but keys the map by the device's
                        // own address and uses profile type 1. After arg2 0 it falls through to
                        // the arg2 2 check, which then fails.
                        if (msg.arg2 == 0) {
                            if (this.service.mMiuiNotificationStateMap != null && this.service.mMiuiNotificationStateMap.containsKey(device.getAddress()) && this.service.getMiuiNotificationState(device.getAddress()).getConnectProfileType() == 1) {
                                Log.d("MiuiFastConnectService", "remove device " + device.getAddress() + " from map for hfp.");
                                this.service.mMiuiNotificationStateMap.remove(device.getAddress());
                            }
                            MiuiBluetoothNotificationApi.setShowStatusBar(true);
                            MiuiFastConnectService.invokeClearNotificationStateMap(this.service);
                        }
                        if (msg.arg2 == 2) {
                            Log.d("MiuiFastConnectService", "mMiuiNotificationStateMap = " + this.service.mMiuiNotificationStateMap);
                            if (this.service.mMiuiNotificationStateMap != null) {
                                MiuiNotificationState state = this.service.getMiuiNotificationState(device.getAddress());
                                Log.d("MiuiFastConnectService", "miuiNotificationState = " + state.getConnectState());
                                // A device already recorded as state 2 is skipped, so code 33 is
                                // not posted again.
                                if (state.getConnectState() != 2) {
                                    state.setConnectProfileType(1);
                                    state.setConnectState(2);
                                    String cachedDeviceId = this.service.getCachedDeviceId(device.getAddress());
                                    if (!TextUtils.isEmpty(cachedDeviceId)) {
                                        state.setDeviceId(cachedDeviceId);
                                    }
                                    this.service.mMiuiNotificationStateMap.put(device.getAddress(), state);
                                    Log.d("MiuiFastConnectService", "miui version: " + BluetoothUtil.getMiuiVersion());
                                    // The same timing as the LEA branch applies: no post when
                                    // isMiuiAtLeast15 is false, otherwise 0 ms or 2000 ms
                                    // depending on the base-version check.
                                    if (BluetoothUtil.isMiuiAtLeast15()) {
                                        if (this.service.checkBaseVersionForMiuiNotification()) {
                                            this.service.sendMessageDelayObject(33, 0, 0, device, 0L, false);
                                            return;
                                        } else {
                                            this.service.sendMessageDelayObject(33, 0, 0, device, 2000L, false);
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Exception exception) {
                    Log.i("MiuiFastConnectService", exception.getMessage(), exception);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Binds the handler to the given Looper, which decides the thread every message runs on.
     */
    MiuiFastConnectHandler(MiuiFastConnectService miuiFastConnectService, Looper looper) {
        super(looper);
        this.service = miuiFastConnectService;
    }
}
