/*
 * Turns system and vendor broadcasts into state changes and queued messages on the owning
 * MiuiFastConnectService, which holds almost all the state this receiver reads and writes. Each
 * action string is handled by one branch of onReceive: some only set service flags, and others
 * post a numbered message with sendMessageDelayObject for the service to handle later. Four local
 * flags (SCO audio, A2DP playing, LHDC codec, PAN connected) outlive single broadcasts. Together
 * with the Wi-Fi band, they decide through changeMode whether balanced scan mode is on. They also
 * decide whether BLE scanning is paused (transferring set and stopBleScan) or resumed
 * (transferring cleared and startBleScan), which happens only when no other blocking condition
 * holds.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.DeviceNickNameUtils;

class FastConnectReceiver extends BroadcastReceiver {
    /**
     * True while the headset SCO audio state is connected. Read when Wi-Fi connects, to decide
     * whether BLE scanning is paused on 2.4 GHz.
     */
    boolean scoActive;
    /**
     * True while the last A2DP playing-state broadcast reported playing. It blocks balanced mode
     * and is one input to the LHDC-plus-A2DP state.
     */
    boolean a2dpPlaying;
    /**
     * True when the last codec config broadcast carried one of the codec types accepted by
     * isLhdcCodec. It stays unchanged when that broadcast had no status or config.
     */
    boolean lhdcCodec;
    /**
     * True after a PAN connected broadcast and false after a disconnected one. While true,
     * changeMode is always called with false.
     */
    boolean panConnected;
    /**
     * Owning service. Every flag, message and scan call in this receiver goes through it.
     */
    final MiuiFastConnectService service;

    FastConnectReceiver(MiuiFastConnectService miuiFastConnectService) {
        this.service = miuiFastConnectService;
    }

    /**
     * Dispatches on the action string; each action reaches exactly one branch. The ten
     * FAST_CONNECT_DEVICE_* dialog and result actions all share the last branch. Actions matching
     * no branch, apart from the notification battery update, are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("MiuiFastConnectService", "onReceive: action = " + action);
        if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            // When the restrict extra is true the whole state change is ignored, so the start id
            // is not reset and no message is posted.
            if (intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false)) {
            } else {
                // With the platform adapter constants, 10 is STATE_OFF and 13 is
                // STATE_TURNING_OFF. A missing extra defaults to off.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10);
                Log.d("MiuiFastConnectService", "onReceive: ACTION_STATE_CHANGED: " + state);
                // Resets the start id and posts message 20 once per shutdown. A second off
                // broadcast finds the id already -1 and does nothing.
                if (MiuiFastConnectService.getStartId(this.service) != -1 && (state == 10 || state == 13)) {
                    MiuiFastConnectService.setStartId(this.service, -1);
                    MiuiFastConnectService miuiFastConnectService = this.service;
                    MiuiFastConnectService.runSendMessageDelay(miuiFastConnectService, 20, 0L);
                }
            }
        } else if ("miui.bluetooth.FAST_CONNECT_STOP_BLE_SCAN".equals(action)) {
            // A missing time extra defaults to 5000. The value travels as arg1 of message 21.
            int interval = intent.getIntExtra("FAST_CONNECT_STOP_BLE_SCAN_TIME", 5000);
            this.service.sendMessageDelayObject(21, interval, 0, null, 0L, false);
        } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
            // Screen off clears the unlock flag, the temporary scan mode and the last full scan
            // time, so the next unlock starts from a fresh state.
            MiuiFastConnectService.setScreenOn(this.service, false);
            MiuiFastConnectService.setScreenUnlock(this.service, false);
            MiuiFastConnectService.setTemporaryScanMode(this.service, 0);
            MiuiFastConnectService.setLastFullTimeScanTime(this.service, 0L);
            MiuiFastConnectService miuiFastConnectService2 = this.service;
            // arg1 is read back from the service after the setter above, so it carries the new
            // screen state: 0 here and 1 in the screen-on branch.
            miuiFastConnectService2.sendMessageDelayObject(25, MiuiFastConnectService.getScreenOn(miuiFastConnectService2) ? 1 : 0, 0, null, 0L, true);
        } else if ("android.intent.action.SCREEN_ON".equals(action)) {
            MiuiFastConnectService.setScreenOn(this.service, true);
            MiuiFastConnectService miuiFastConnectService3 = this.service;
            miuiFastConnectService3.sendMessageDelayObject(25, MiuiFastConnectService.getScreenOn(miuiFastConnectService3) ? 1 : 0, 0, null, 0L, true);
        } else if ("android.intent.action.USER_PRESENT".equals(action)) {
            MiuiFastConnectService.setScreenUnlock(this.service, true);
            MiuiFastConnectService miuiFastConnectService4 = this.service;
            // Temporary mode 4 is chosen only when no client callback of either kind is registered
            // and balanced mode is on. Every other case uses 1.
            if (miuiFastConnectService4.mClientCallBack == null && miuiFastConnectService4.mClientCallBackStateMachine == null && MiuiFastConnectService.isBalancedModeState(miuiFastConnectService4)) {
                MiuiFastConnectService.setTemporaryScanMode(this.service, 4);
            } else {
                MiuiFastConnectService.setTemporaryScanMode(this.service, 1);
            }
            MiuiFastConnectService.setLastFullTimeScanTime(this.service, 0L);
            MiuiFastConnectService miuiFastConnectService5 = this.service;
            // Posts message 30 with the delay value -1 and, after logging, refreshes the
            // screen-state message 25 as the other screen branches do.
            MiuiFastConnectService.runSendMessageDelay(miuiFastConnectService5, 30, -1L);
            Log.d("MiuiFastConnectService", "onReceive: BalancedMode: " + MiuiFastConnectService.isBalancedModeState(this.service) + ", TemporaryMode: " + MiuiFastConnectService.getTemporaryScanMode(this.service));
            MiuiFastConnectService miuiFastConnectService6 = this.service;
            miuiFastConnectService6.sendMessageDelayObject(25, MiuiFastConnectService.getScreenOn(miuiFastConnectService6) ? 1 : 0, 0, null, 0L, true);
        } else if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action) || "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action) || "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
            // Covers A2DP, headset and HID input connection changes. The device extra must be
            // present, because its name is read unconditionally below.
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            int newState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
            if (!(MiuiFastConnectService.getCurrentDeviceAddressOf(this.service) == null || MiuiFastConnectService.getCurrentDeviceIdOf(this.service) == null)) {
                Log.d("MiuiFastConnectService", "onReceive: mCurrentDeviceAddress = " + MiuiFastConnectService.getCurrentDeviceAddressOf(this.service) + " mCurrentDeviceid = " + MiuiFastConnectService.getCurrentDeviceIdOf(this.service) + " device.getName() = " + device.getName());
            }
            int previousState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 0);
            // The secure setting holds a comma-terminated list of keyboard addresses, for example
            // "AA:BB:CC:DD:EE:FF,".
            String redmiKeyBoardAddress = Settings.Secure.getString(MiuiFastConnectService.getServiceContext(this.service).getContentResolver(), "Bluetooth.RedmiKeyBoardAddress");
            if (redmiKeyBoardAddress != null && !redmiKeyBoardAddress.isEmpty()) {
                Log.d("MiuiFastConnectService", "redmiKeyBoardAddress  =  " + redmiKeyBoardAddress);
            }
            // Only devices with a non-empty name whose address already appears in the stored list
            // are treated as keyboards, and only when the keyboard feature is supported.
            if (!TextUtils.isEmpty(device.getName()) && DeviceNickNameUtils.isSupportRedmiKeyboardFast(context) && redmiKeyBoardAddress != null && !redmiKeyBoardAddress.isEmpty() && redmiKeyBoardAddress.contains(device.getAddress())) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The service's cached keyboard address, not the setting just read, decides
                    // the write. When it is null or empty, the setting is replaced by this
                    // device's address alone. For example "A1,B2," becomes "A1," when A1 connects.
                    if (MiuiFastConnectService.getRedmiKeyBoardAddress(this.service) == null) {
                        Settings.Secure.putString(MiuiFastConnectService.getServiceContext(this.service).getContentResolver(), "Bluetooth.RedmiKeyBoardAddress", device.getAddress() + ",");
                    } else if (MiuiFastConnectService.getRedmiKeyBoardAddress(this.service).isEmpty()) {
                        Settings.Secure.putString(MiuiFastConnectService.getServiceContext(this.service).getContentResolver(), "Bluetooth.RedmiKeyBoardAddress", device.getAddress() + ",");
                    } else if (!redmiKeyBoardAddress.contains(device.getAddress())) {
                        String mRedmiKeyBoardAddress = redmiKeyBoardAddress + device.getAddress() + ",";
                        Settings.Secure.putString(MiuiFastConnectService.getServiceContext(this.service).getContentResolver(), "Bluetooth.RedmiKeyBoardAddress", mRedmiKeyBoardAddress);
                    }
                }
                // The keyboard broadcast is sent for every state change, not just connects. It is
                // protected by the keyboard permission and carries the previous state, the new
                // state and the device.
                Intent keyboardIntent = new Intent(Constants.keyboardConnectionStateAction);
                keyboardIntent.putExtra(Constants.keyboardAddressExtra, device.getAddress());
                keyboardIntent.putExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", previousState);
                keyboardIntent.putExtra("android.bluetooth.profile.extra.STATE", newState);
                keyboardIntent.putExtra("android.bluetooth.device.extra.DEVICE", device);
                this.service.sendBroadcast(keyboardIntent, Constants.keyboardConnectPermission);
                Log.d("MiuiFastConnectService", "send Keyboard connect broadcast " + MiuiFastConnectService.getCurrentDeviceIdOf(this.service));
            }
            int csipProfileState = -1;
            if ("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
                csipProfileState = MiuiFastConnectService.getCsipConnectStateOf(this.service, device, newState);
            }
            // reportedState and device may be replaced by the mapping below. Every later step in
            // this branch uses the replaced values.
            int reportedState = newState;
            try {
                // Events for a device other than the current one are mapped to its BR/EDR device.
                // If that is the current device and the service reports it connected, the
                // event is forwarded as connected, whatever state this profile reported. If
                // anything here throws, the original device and state are used.
                if (!device.equals(MiuiFastConnectService.getCurrentDevice(this.service))) {
                    String addr = BleUtils.getDeviceAddress(device);
                    BluetoothDevice brDev = BleUtils.getBrDevice(device);
                    // Both addresses are masked before logging.
                    Log.d("MiuiFastConnectService", "CONNECTION_CHANGED  state: " + reportedState + " device: " + BluetoothUtil.maskMacAddress(device.getAddress()) + " brAddr: " + BluetoothUtil.maskMacAddress(addr));
                    if (brDev != null && brDev.equals(MiuiFastConnectService.getCurrentDevice(this.service))) {
                        device = brDev;
                        int profileState = this.service.getDeviceConnectState(brDev);
                        Log.d("MiuiFastConnectService", "profileState " + profileState);
                        if (profileState == BluetoothProfile.STATE_CONNECTED) {
                            reportedState = BluetoothProfile.STATE_CONNECTED;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (csipProfileState == BluetoothProfile.STATE_CONNECTED) {
                MiuiFastConnectService miuiFastConnectService7 = this.service;
                BluetoothDevice dev = MiuiFastConnectService.getCurrentDevice(miuiFastConnectService7) != null ? MiuiFastConnectService.getCurrentDevice(this.service) : MiuiFastConnectService.getStateMachine(miuiFastConnectService7).getCurrentDevice();
                this.service.sendMessageDelayObject(22, 2, 0, dev, 0L, false);
            } else {
                // Message 22 carries the state as arg1 and the device, which may be the mapped
                // BR/EDR device, as its object.
                this.service.sendMessageDelayObject(22, reportedState, 0, device, 0L, false);
            }
            Log.d("MiuiFastConnectService", "ACTION_CONNECTION_STATE_CHANGED: state = " + reportedState + ", device = " + device.getAddress());
            if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                // Headset changes also post message 34 with arg1 1 and the state as arg2. The LE
                // audio branch uses arg1 2 for the same message.
                this.service.sendMessageDelayObject(34, 1, reportedState, device, 0L, false);
            }
            // After a headset disconnect the device is dropped from the service's account key
            // list. A device not in the list is left alone.
            if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action) && reportedState == BluetoothProfile.STATE_DISCONNECTED && MiuiFastConnectService.getAccoutKeyDevicesList(this.service).contains(device)) {
                MiuiFastConnectService.getAccoutKeyDevicesList(this.service).remove(device);
            }
            if (reportedState == BluetoothProfile.STATE_CONNECTED) {
                // Each connected report, including one promoted from another state by the mapping
                // above, triggers the battery AT events for that device.
                FakeReconnectHelper.sendBatteryAtEvents(device, MiuiFastConnectService.getServiceContext(this.service));
            }
        } else if ("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
            // The LE audio device extra must be present, because it is dereferenced in the version
            // log below.
            BluetoothDevice leDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            int leState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
            String brAddress = BleUtils.getDeviceAddress(leDevice);
            Log.d("MiuiFastConnectService", "leaudio action " + leDevice + " " + MiuiFastConnectService.getCurrentDevice(this.service) + " " + leState);
            // When the address resolved for the LE device is empty or all zeros, the event is not
            // mapped to a BR/EDR device.
            if (TextUtils.isEmpty(brAddress) || "00:00:00:00:00:00".equals(brAddress)) {
                // A CSIP connected state is forwarded as connected (2), for the current device or,
                // if none is set, the state machine's current device. Otherwise the raw LE state
                // and device are forwarded.
                if (MiuiFastConnectService.getCsipConnectStateOf(this.service, leDevice, leState) == BluetoothProfile.STATE_CONNECTED) {
                    MiuiFastConnectService miuiFastConnectService8 = this.service;
                    this.service.sendMessageDelayObject(22, 2, 0, MiuiFastConnectService.getCurrentDevice(miuiFastConnectService8) != null ? MiuiFastConnectService.getCurrentDevice(this.service) : MiuiFastConnectService.getStateMachine(miuiFastConnectService8).getCurrentDevice(), 0L, false);
                } else {
                    this.service.sendMessageDelayObject(22, leState, 0, leDevice, 0L, false);
                }
            } else {
                try {
                    String brAddr = BleUtils.getDeviceAddress(leDevice);
                    BluetoothDevice brDevice = BleUtils.getBrDevice(leDevice);
                    Log.d("MiuiFastConnectService", "CONNECTION_CHANGED leDevice: " + BluetoothUtil.maskMacAddress(leDevice.getAddress()) + " state: " + leState + " brAddr: " + BluetoothUtil.maskMacAddress(brAddr));
                    // With a resolved BR/EDR device equal to the current device that the service
                    // reports connected, leState becomes connected. That changed value is also
                    // used for message 34 below.
                    if (brDevice != null) {
                        if (brDevice.equals(MiuiFastConnectService.getCurrentDevice(this.service))) {
                            int profileState = this.service.getDeviceConnectState(brDevice);
                            Log.d("MiuiFastConnectService", "profileState " + profileState);
                            if (profileState == BluetoothProfile.STATE_CONNECTED) {
                                leState = BluetoothProfile.STATE_CONNECTED;
                            }
                        }
                    }
                    // Message 22 is sent with the BR/EDR device even when it is null. If anything
                    // above throws, no message 22 is sent for this event.
                    this.service.sendMessageDelayObject(22, leState, 0, brDevice, 0L, false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            String version = SystemProperties.get("ro.vendor.build.version.release");
            Log.d("MiuiFastConnectService", "state: " + leState + ", device: " + leDevice.getAddress() + ", version: " + version);
            // Message 34 is posted only when the vendor release property parses as an integer of
            // 14 or more. For example "14" posts it, while "13" or an empty property skips it.
            if (!TextUtils.isEmpty(version) && Integer.valueOf(version).intValue() >= 14) {
                this.service.sendMessageDelayObject(34, 2, leState, leDevice, 0L, false);
            }
        } else if ("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED".equals(action)) {
            // A missing battery extra is passed on as -1, both to message 23 and to the stored
            // battery helper.
            int battery = intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1);
            BluetoothDevice batteryDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            this.service.sendMessageDelayObject(23, battery, 0, batteryDevice, 0L, false);
            FakeReconnectHelper.checkAndStoreBattery(batteryDevice, battery, MiuiFastConnectService.getServiceContext(this.service));
        } else if ("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action)) {
            // The whole vendor headset intent is handed to the service as the object of message
            // 24, for parsing there.
            this.service.sendMessageDelayObject(24, 0, 0, intent, 0L, false);
        } else if ("com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_START".equals(action) || "com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_START".equals(action)) {
            // A file transfer in either direction pauses BLE scanning and marks OPP as active.
            MiuiFastConnectService.setOppState(this.service, true);
            MiuiFastConnectService.setTransferring(this.service, true);
            this.service.stopBleScan();
        } else if ("com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_END".equals(action) || "com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_END".equals(action)) {
            MiuiFastConnectService.setOppState(this.service, false);
            // Scanning resumes after a transfer only when SCO-with-Wi-Fi, game mode and
            // LHDC-plus-A2DP are all inactive. Otherwise transferring stays true.
            if (MiuiFastConnectService.getScoAndWiFiState(this.service) || this.service.mGameState || MiuiFastConnectService.isLhdcAndA2dpStateOf(this.service)) {
                return;
            }
            MiuiFastConnectService.setTransferring(this.service, false);
            this.service.startBleScan(5000L);
        } else if ("android.net.wifi.STATE_CHANGE".equals(action)) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            // Wi-Fi broadcasts without network info are ignored.
            if (networkInfo == null) {
                return;
            }
            Log.d("MiuiFastConnectService", "Connect_state: " + networkInfo.getDetailedState());
            if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                boolean is24GHz = BluetoothUtil.isWifi24GHzConnected(MiuiFastConnectService.getServiceContext(this.service));
                // SCO audio plus a 2.4 GHz Wi-Fi link pauses BLE scanning and sets the scanning
                // flag. The headset audio branch applies the same rule when SCO starts.
                if (this.scoActive && is24GHz) {
                    MiuiFastConnectService.setScanning(this.service, true);
                    MiuiFastConnectService.setTransferring(this.service, true);
                    this.service.stopBleScan();
                }
                // Balanced mode needs Wi-Fi off 2.4 GHz, no A2DP playback and no PAN. For example,
                // a 5 GHz link with nothing playing and no PAN gives true.
                changeMode(!is24GHz && !this.a2dpPlaying && !this.panConnected);
                // If cloud data is not ready yet, message 27 is posted after 2000 to retry once
                // Wi-Fi is up.
                if (MiuiFastConnectService.getCloudControl(this.service) != null && !MiuiFastConnectService.getCloudControl(this.service).hasCloudDataReady()) {
                    MiuiFastConnectService miuiFastConnectService9 = this.service;
                    MiuiFastConnectService.runSendMessageDelay(miuiFastConnectService9, 27, 2000L);
                    return;
                }
                return;
            }
            // On disconnect or failure the band no longer matters, so only A2DP and PAN can block
            // balanced mode.
            if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED || networkInfo.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
                MiuiFastConnectService.setScanning(this.service, false);
                changeMode(!this.a2dpPlaying && !this.panConnected);
                // Unlike other resume points, SCO-with-Wi-Fi is not checked here, because the
                // scanning flag was just cleared.
                if (MiuiFastConnectService.isOppStateOf(this.service) || this.service.mGameState || MiuiFastConnectService.isLhdcAndA2dpStateOf(this.service)) {
                    return;
                }
                MiuiFastConnectService.setTransferring(this.service, false);
                this.service.startBleScan(5000L);
            }
        } else if ("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED".equals(action)) {
            // With the platform headset constants, 12 is STATE_AUDIO_CONNECTED and the default 10
            // is STATE_AUDIO_DISCONNECTED.
            int state5 = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 10);
            int newPlayState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 10);
            Log.d("MiuiFastConnectService", "SCO Audio state: " + state5 + " --> " + newPlayState);
            // Any state other than audio connected, including connecting, counts as SCO off. That
            // clears the scanning flag and resumes scanning if nothing else blocks it.
            if (newPlayState != 12) {
                this.scoActive = false;
                MiuiFastConnectService.setScanning(this.service, false);
                if (!MiuiFastConnectService.isOppStateOf(this.service) && !this.service.mGameState && !MiuiFastConnectService.isLhdcAndA2dpStateOf(this.service)) {
                    MiuiFastConnectService.setTransferring(this.service, false);
                    this.service.startBleScan(5000L);
                }
            } else {
                this.scoActive = true;
                if (BluetoothUtil.isWifi24GHzConnected(MiuiFastConnectService.getServiceContext(this.service))) {
                    MiuiFastConnectService.setScanning(this.service, true);
                    MiuiFastConnectService.setTransferring(this.service, true);
                    this.service.stopBleScan();
                }
            }
        } else if ("com.xiaomi.joyose.GAME_START".equals(action)) {
            // A missing "start" extra means the game stopped.
            this.service.mGameState = intent.getBooleanExtra("start", false);
            Log.d("MiuiFastConnectService", "game_start_state: " + this.service.mGameState);
            // The audio switch manager is told about game mode only when the service has one.
            if (MiuiFastConnectService.getAudioSwitchManager(this.service) != null) {
                MiuiFastConnectService.getAudioSwitchManager(this.service).updateGameMode(this.service.mGameState);
            }
            MiuiFastConnectService miuiFastConnectService10 = this.service;
            if (miuiFastConnectService10.mGameState) {
                MiuiFastConnectService.setTransferring(miuiFastConnectService10, true);
                miuiFastConnectService10.stopBleScan();
            } else if (!MiuiFastConnectService.isOppStateOf(miuiFastConnectService10) && !MiuiFastConnectService.getScoAndWiFiState(this.service) && !MiuiFastConnectService.isLhdcAndA2dpStateOf(this.service)) {
                MiuiFastConnectService.setTransferring(this.service, false);
                // Resuming after a game passes 500, while the other resume points pass 5000.
                this.service.startBleScan(500L);
            }
        } else if ("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED".equals(action)) {
            // With the platform A2DP constants, 10 is STATE_PLAYING. The default 11 means not
            // playing.
            this.a2dpPlaying = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 11) == 10;
            boolean is24GHz2 = BluetoothUtil.isWifi24GHzConnected(MiuiFastConnectService.getServiceContext(this.service));
            Log.d("MiuiFastConnectService", "isA2dpPlaying: " + this.a2dpPlaying + " is24GHz: " + is24GHz2);
            changeMode(!this.a2dpPlaying && !is24GHz2 && !this.panConnected);
            // The product match is checked only when both the LHDC and playing flags are true,
            // because && stops early. In that case the device tag must be non-null, since
            // matchesTargetProduct calls contains on it.
            MiuiFastConnectService.setLHDCAndA2DPState(this.service, this.lhdcCodec && this.a2dpPlaying && matchesTargetProduct(BluetoothUtil.getDeviceTag()));
            // LHDC-plus-A2DP pauses BLE scanning. Otherwise scanning resumes unless OPP,
            // SCO-with-Wi-Fi or game mode still blocks it.
            if (MiuiFastConnectService.isLhdcAndA2dpStateOf(this.service)) {
                MiuiFastConnectService.setTransferring(this.service, true);
                this.service.stopBleScan();
            } else if (!MiuiFastConnectService.isOppStateOf(this.service) && !MiuiFastConnectService.getScoAndWiFiState(this.service) && !this.service.mGameState) {
                MiuiFastConnectService.setTransferring(this.service, false);
                this.service.startBleScan(5000L);
            }
        } else if ("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED".equals(action)) {
            BluetoothCodecStatus codecStatus = (BluetoothCodecStatus) intent.getParcelableExtra("android.bluetooth.extra.CODEC_STATUS");
            // A broadcast without a codec status or config leaves lhdcCodec unchanged and does
            // nothing else.
            if (codecStatus == null) {
                return;
            }
            BluetoothCodecConfig codecConfig = codecStatus.getCodecConfig();
            if (codecConfig == null) {
                return;
            }
            this.lhdcCodec = isLhdcCodec(codecConfig.getCodecType());
            Log.d("MiuiFastConnectService", "isLHDCCodec: " + this.lhdcCodec);
            // Same combined check and scan decision as the playing-state branch, so either
            // broadcast order ends in the same state.
            MiuiFastConnectService.setLHDCAndA2DPState(this.service, this.lhdcCodec && this.a2dpPlaying && matchesTargetProduct(BluetoothUtil.getDeviceTag()));
            if (MiuiFastConnectService.isLhdcAndA2dpStateOf(this.service)) {
                MiuiFastConnectService.setTransferring(this.service, true);
                this.service.stopBleScan();
            } else if (!MiuiFastConnectService.isOppStateOf(this.service) && !MiuiFastConnectService.getScoAndWiFiState(this.service) && !this.service.mGameState) {
                MiuiFastConnectService.setTransferring(this.service, false);
                this.service.startBleScan(5000L);
            }
        } else if ("android.bluetooth.pan.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
            int state_pre = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 0);
            int state_post = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
            Log.d("MiuiFastConnectService", "bluetooth pan state: " + state_pre + " -> " + state_post);
            // PAN uses the platform profile states: 2 is connected and 0 is disconnected.
            // Connecting and disconnecting states change nothing.
            if (state_post == 2) {
                this.panConnected = true;
                changeMode(false);
            } else if (state_post == 0) {
                boolean is24GHz3 = BluetoothUtil.isWifi24GHzConnected(MiuiFastConnectService.getServiceContext(this.service));
                boolean balancedMode = true;
                this.panConnected = false;
                // After PAN drops, balanced mode returns only if Wi-Fi is not on 2.4 GHz and A2DP
                // is not playing.
                if (is24GHz3 || this.a2dpPlaying) {
                    balancedMode = false;
                }
                changeMode(balancedMode);
                // Scanning resumes only when all four blockers are clear: OPP, SCO-with-Wi-Fi,
                // game mode and LHDC-plus-A2DP.
                if (!MiuiFastConnectService.isOppStateOf(this.service) && !MiuiFastConnectService.getScoAndWiFiState(this.service) && !this.service.mGameState && !MiuiFastConnectService.isLhdcAndA2dpStateOf(this.service)) {
                    MiuiFastConnectService.setTransferring(this.service, false);
                    this.service.startBleScan(5000L);
                }
            }
        } else if ("com.xiaomi.intent.action.RESET_MIFAST_ADVNUM".equals(action)) {
            BluetoothDevice device4 = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // Clears the service's canceled-device record for the device in the extra.
            this.service.resetCanceledDeviceMap(device4);
        } else if ("miui.bluetooth.hid.profile.action.PID_VID".equals(action)) {
            BluetoothDevice device5 = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            String pid = intent.getStringExtra("pid");
            String vid = intent.getStringExtra("vid");
            // Both ids must be non-empty and are parsed as decimal integers. They travel as arg1
            // and arg2 of message 32.
            if (!(TextUtils.isEmpty(pid) || TextUtils.isEmpty(vid))) {
                this.service.sendMessageDelayObject(32, Integer.parseInt(pid), Integer.parseInt(vid), device5, 0L, false);
            }
        } else if (!"com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECT_SUCCESS".equals(action) && !"com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECT_FAIL".equals(action) && !"com.android.bluetooth.FAST_CONNECT_DEVICE_CLICK_IGNORE".equals(action) && !"com.android.bluetooth.FAST_CONNECT_DEVICE_DIALOG_DISMISS".equals(action) && !"com.android.bluetooth.FAST_CONNECT_DEVICE_RESET_DIALOG".equals(action) && !"com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECTING_DIALOG".equals(action) && !"com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_CONNECTING_DIALOG".equals(action) && !"com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_RESET_DIALOG".equals(action) && !"com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_DIALOG".equals(action) && !"com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_FAIL".equals(action)) {
            // Of all actions outside the ten dialog actions, only the notification battery update
            // is handled here.
            if ("com.xiaomi.bluetooth.action.UPDATE_NOTIFICATION_BATTERY".equals(action)) {
                try {
                    BluetoothDevice device6 = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    String mBatteryInfo = intent.getStringExtra("BatteryInfo");
                    Log.d("MiuiFastConnectService", "UPDATE_NOTIFICATION_BATTERY: device: " + device6.getAddress() + "batteryInfo: " + mBatteryInfo);
                    if (!TextUtils.isEmpty(mBatteryInfo)) {
                        // BatteryInfo must split into exactly three non-empty fields. Otherwise
                        // nothing changes.
                        String[] values = mBatteryInfo.split("\\,");
                        if (values != null && values.length == 3 && !TextUtils.isEmpty(values[0]) && !TextUtils.isEmpty(values[1]) && !TextUtils.isEmpty(values[2])) {
                            int boxBattery2 = Integer.valueOf(values[0]).intValue();
                            int leftBattery2 = Integer.valueOf(values[1]).intValue();
                            int rightBattery2 = Integer.valueOf(values[2]).intValue();
                            // Without a notification state for this address, the parsed values are
                            // discarded.
                            MiuiNotificationState mNotificationState = this.service.getMiuiNotificationState(device6.getAddress());
                            if (mNotificationState != null) {
                                int currentLeftBattery = mNotificationState.getLeftBattery();
                                int currentRightBattery = mNotificationState.getRightBattery();
                                int currentBoxBattery = mNotificationState.getBoxBattery();
                                // Fields map in order: the first to left, the second to right and
                                // the third to box. The state is written only when any of them
                                // differs. For example "80,90,50" against stored 80, 90, 40
                                // updates all three.
                                if (!(boxBattery2 == currentLeftBattery && leftBattery2 == currentRightBattery && rightBattery2 == currentBoxBattery)) {
                                    mNotificationState.setLeftBattery(boxBattery2);
                                    mNotificationState.setRightBattery(leftBattery2);
                                    mNotificationState.setBoxBattery(rightBattery2);
                                    Log.d("MiuiFastConnectService", "current miuiNotificationState last info is: " + mNotificationState.toString() + "|" + device6.getAddress());
                                }
                            }
                        }
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        } else {
            try {
                // For each dialog or result action, the status bar flag is turned off whenever the
                // base version check fails. Any exception from this is only logged.
                if (!this.service.checkBaseVersionForMiuiNotification()) {
                    MiuiBluetoothNotificationApi.setShowStatusBar(false);
                }
            } catch (Exception e4) {
                Log.i("MiuiFastConnectService", e4.getMessage(), e4);
            }
        }
    }

    /**
     * Stores the flag on the service, then passes it back as 1 for balanced or 0 otherwise, always
     * with the flag argument true. Each caller therefore applies the mode at once.
     */
    private void changeMode(boolean balancedMode) {
        Log.d("MiuiFastConnectService", "changeMode: " + balancedMode);
        MiuiFastConnectService.setBalancedModeState(this.service, balancedMode);
        MiuiFastConnectService miuiFastConnectService = this.service;
        MiuiFastConnectService.changeScanModeWithFlagInternal(miuiFastConnectService, MiuiFastConnectService.isBalancedModeState(miuiFastConnectService) ? 1 : 0, true);
    }

    /**
     * Substring match of the device tag against each product from the service. For example a tag
     * "abc-pro" matches product "abc". An empty product list gives false.
     */
    private boolean matchesTargetProduct(String targetProduct) {
        Log.d("MiuiFastConnectService", "targetProduct: " + targetProduct);
        for (String product : MiuiFastConnectService.getMatchProducts()) {
            if (targetProduct.contains(product)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only these three codec type values set the LHDC flag. Any other type clears it.
     */
    private boolean isLhdcCodec(int codecType) {
        return codecType == 12 || codecType == 13 || codecType == 14;
    }
}
