/*
 * Automatically moves audio output to a nearby paired Bluetooth headset when the phone starts
 * media, a VoIP call or a phone call and no suitable output is connected. Playback triggers,
 * system broadcasts, audio-device callbacks and BLE scan results are all passed to one WorkHandler
 * thread. That thread asks the candidate manager which headset to use, then asks the connect
 * manager to bring up A2DP or HFP. Shared fields such as mAudioSwitching and
 * mAudioSwitchingToConnectDevice follow one switch from startConnect until the connected broadcast
 * or the 20 s failure message. onCreate must run first, onStop tears the feature down, and
 * onDestroy also removes the settings observer that can restart it.
 */
package com.android.bluetooth.ble.app.audioswitch;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.android.bluetooth.ble.app.fastconnect.MiuiBluetoothNotificationApi;
import com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService;
import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import com.xiaomi.bluetooth.peripheral.R;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import miui.os.Build;

public class MiuiAudioSwitchCoreManager {
    private static final String TAG = "plgin_MiuiAudioSwitchCoreManager";

    /**
     * When true, a test toast is shown at several steps and checkMiuiVersionPermit always permits.
     */
    private static final boolean DEBUG = MiuiAutoSwitchConst.DEBUG;

    /**
     * Timing values in milliseconds. The code below passes the same numbers as literals, for
     * example 3000 with message 103 and 20000 with message 102.
     */
    public static final int AVAILABLE_DEVICE_TIMEOUT = 3000;

    public static final int CONNECT_TIMEOUT = 20000;

    public static final int MUTE_TIMEOUT = 2000;

    public static final int CONNECT_HFP_DELAY = 1000;

    public static final int SEND_CONNECT_NEW_DEVICE_TIMEOUT = 100;

    public static final int START_LOW_LATENCY_TIMEOUT = 1000;

    /**
     * Message codes for WorkHandler. The code posts the same numbers as literals, so
     * obtainMessage(100) is this start message, 101 is a trigger, and so on up to 110.
     */
    public static final int MSG_AUDIO_SWITCH_SERVICE_STAR = 100;

    public static final int MSG_SWITCH_TRIGGER_EVENT = 101;

    public static final int MSG_CONNECT_FAILED = 102;

    public static final int MSG_WAITING_AVAILABLE_DEVICE_TIMEOUT = 103;

    public static final int MSG_SEND_CONNECTED_AT_CMD = 104;

    public static final int MSG_MUTE_TIMEOUT = 105;

    public static final int MSG_CONNECT_HFP = 106;

    public static final int MSG_START_BLE_SCAN = 107;

    public static final int MSG_STOP_BLE_SCAN = 108;

    public static final int MSG_RECEIVE_BROADCAST = 109;

    public static final int MSG_SET_HEADSET_AUDIOSWITCH = 110;

    /**
     * Scan quotas; checkTimes compares against the same numbers written as literals.
     */
    public static final int SCAN_TIMES_HOUR_MAX = 40;

    public static final int SCAN_TIMES_DAY_MAX = 180;

    /**
     * Held weakly, so the manager never keeps the service alive. Every use calls get() again, and
     * most paths skip their work when it returns null.
     */
    private WeakReference<MiuiFastConnectService> mService = null;

    /**
     * The playback, candidate and connect managers are created in start() on the worker thread and
     * set back to null in onStop, so callers check for null before use.
     */
    private MiuiAudioPlaybackManager mAudioPlaybackManager;

    private MiuiCandidateDeviceManager mCandidateManager;

    private MiuiConnectManager mConnectManager;

    /**
     * Turns playback triggers into message 101. It survives onStop, and because it reads mHandler
     * at call time, after a restart it posts to the new handler.
     */
    public MiuiAudioSwitchCallback mCallback = null;

    private MiuiAudioSwitchDisplay mAudioSwitchDisplay;

    /**
     * Null until start() and again after onStop; every scan entry point checks it.
     */
    private MiuiBluetoothLeScanner mLeScanner = null;

    /**
     * The thread and mHandler are created together in startHander and cleared together in
     * stopWorkHander. audioSwitchCloudDataChanged treats a non-null mHandlerThread as meaning the
     * feature is already running.
     */
    private HandlerThread mHandlerThread = null;

    private WorkHandler mHandler = null;

    /**
     * Watches the cloud enable setting. It is registered in onCreate and removed only in
     * onDestroy, so it keeps listening after onStop and can start the feature again.
     */
    private ContentObserver mSettingObserverAudioSwitch = null;

    /**
     * One observer serves four audio-share and casting settings; SettingsObserver tells them apart
     * by the text of the URI.
     */
    private ContentObserver mSettingObserverAudioShare = null;

    /**
     * True from startConnect until the target connects or the connect fails. While it is true, no
     * trigger starts another switch.
     */
    public boolean mAudioSwitching = false;

    /**
     * Address of the headset being switched to. It is compared case-insensitively with connect,
     * disconnect and audio-device events, and cleared once the phone-name AT command is sent.
     */
    private String mAudioSwitchingToConnectDevice = "";

    /**
     * Start time of the current switch; the statistics report the time elapsed since then as the
     * duration.
     */
    private long mAudioSwitchingTime = 0L;

    /**
     * Reported as stram_type. triggerEvent(int, String) sets it to true; the connect action from
     * handleAudioSwicthConnectAction sets it to false.
     */
    private boolean mAudioSwitchType = false;

    private BroadcastReceiver mBroadcastReceiver = null;

    /**
     * Makes setHeadsetConnectNewDevice send the phone name once per switch. startConnect sets it,
     * and it is cleared just before the command is sent.
     */
    private boolean mSendDeviceNameAtCmd = false;

    /**
     * Set when a trigger found no candidate headset. While it is set, scan results may start the
     * switch. Message 103 clears it after 3 s, and a successful prepareConnect also clears it.
     */
    public boolean mWaitingAvailableDevice = false;

    /**
     * Result of the version, region and active-user checks. It gates startup and the public
     * AT-command and game-mode handlers.
     */
    private boolean mAudioSwichFeatureSupport = false;

    /**
     * History of switch phases printed by dump. addActiveLog bounds it to at most 21 entries.
     */
    private final LinkedList<ActiveLog> mActiveLogs = new LinkedList<>();

    /**
     * Registered in initAudioPlaybackManager and removed in stopAudioPlaybackManager; null means
     * it is not registered.
     */
    AudioManagerAudioDeviceCallback mAudioDeviceCallback = null;

    AudioManager mAudioManager = null;

    /**
     * Name of the phone that took the headset, parsed from an AT command. onAudioDevicesRemoved
     * shows the disconnect toast only when this and mRobbedHeadsetName are both non-empty, and
     * then clears both.
     */
    private String mDeviceNameGrabHeadset = "";

    private long mDeviceTimeGrabHeadset = 0L;

    /**
     * Headset name recorded together with mDeviceNameGrabHeadset by handleDeviceConnectedByOther.
     */
    private String mRobbedHeadsetName = "";

    /**
     * Set when the target's HFP drops during a switch. A later connecting or connected event for
     * the same address is then still treated as part of that switch.
     */
    private boolean mHfpRetryConnect = false;

    /**
     * Environment flags cached here are seeded in initVariable and refreshed by broadcasts or
     * settings changes. triggerEvent(int, int) reads these cached values instead of querying the
     * system each time.
     */
    private boolean mWirelessDisplay = false;

    private boolean mBTHalfclose = false;

    private boolean mScreenOn = false;

    private boolean mWiredHeadsetOn = false;

    private boolean mIsMirrorCast = false;

    /**
     * Recent game process ids, oldest first, with at most five kept after each update. A pid that
     * is not in this list may start a low-latency scan in game mode.
     */
    private ConcurrentLinkedQueue<Integer> mGamesAppPid = new ConcurrentLinkedQueue<>();

    /**
     * Only stores the service; nothing starts until onCreate.
     */
    public MiuiAudioSwitchCoreManager(MiuiFastConnectService service) {
        this.mService = new WeakReference<>(service);
    }

    /**
     * The handler must exist before message 100 is posted, so start() always runs on the worker
     * thread. The cloud-setting observer is registered even when the feature is off, so a later
     * change can enable it.
     */
    public void onCreate() {
        Log.d(TAG, "onCreate");
        try {
            // All three must hold: the version check permits, the build is not international, and
            // the caller is the active user.
            this.mAudioSwichFeatureSupport = checkMiuiVersionPermit() && !MiuiAutoSwitchConst.IS_INTERNATIONAL_BUILD && MiuiAutoSwitchConst.checkCallerIsActiveUser();
            Log.d(TAG, "mAudioSwichFeatureSupport = " + this.mAudioSwichFeatureSupport);
            if (this.mAudioSwichFeatureSupport) {
                startHander();
                if (this.mHandler != null)
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(100));
            }
            registerAudioSwitchSettingsObserver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates AutoSwitchHandlerThread and its WorkHandler once. A second call while the thread
     * exists only logs, so onStop must run before a restart.
     */
    private void startHander() {
        try {
            if (this.mHandlerThread == null) {
                this.mHandlerThread = new HandlerThread("AutoSwitchHandlerThread");
                this.mHandlerThread.start();
                // getLooper waits until the started thread has prepared its looper, so the handler
                // is bound to the worker thread.
                Looper looper = this.mHandlerThread.getLooper();
                this.mHandler = new WorkHandler(looper, this);
            } else {
                Log.d(TAG, "mHandlerThread != null  error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread from message 100. The callback is built first because the playback
     * manager registers it during its own init. initVariable comes last because it reads the
     * playback manager for the wired-headset flag. All steps share one try block, so an exception
     * skips every later step.
     */
    private void start() {
        try {
            initCallback();
            initAudioPlaybackManager();
            initConnectManager();
            initCandidateManager();
            initAudioSwitchDisplay();
            registerBroadcastReceiver();
            registerAudioShareSettingsObserver();
            initLeScanner();
            initVariable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds the cached flags so triggerEvent has values before any broadcast or settings change
     * arrives.
     */
    private void initVariable() {
        try {
            updateWirelessDisplay();
            updateBTHalfclose();
            updateScreenOn();
            updateWiredHeadsetOn();
            updateMirrorCast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshed when the DLNA or cast settings change. When true, a media trigger counts as
     * already having an output.
     */
    private void updateWirelessDisplay() {
        try {
            if (this.mService != null && this.mService.get() != null)
                this.mWirelessDisplay = MiuiAutoSwitchConst.isWirelessDisplay((Context)this.mService.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshed when synergy_mode changes. Like mWirelessDisplay, it makes media output count as
     * available.
     */
    private void updateMirrorCast() {
        try {
            if (this.mService != null && this.mService.get() != null)
                this.mIsMirrorCast = MiuiAutoSwitchConst.isMirrorCast((Context)this.mService.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also refreshed on adapter STATE_CHANGED broadcasts. While it is true, triggerEvent(int, int)
     * does nothing.
     */
    private void updateBTHalfclose() {
        try {
            if (this.mService != null && this.mService.get() != null) {
                this.mBTHalfclose = MiuiAutoSwitchConst.isBTHalfclose((Context)this.mService.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seed value only; SCREEN_ON and SCREEN_OFF broadcasts keep the flag current afterwards.
     */
    private void updateScreenOn() {
        try {
            this.mScreenOn = isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seed value only; HEADSET_PLUG broadcasts update it later. It stays false if the playback
     * manager did not start.
     */
    private void updateWiredHeadsetOn() {
        try {
            if (this.mAudioPlaybackManager != null)
                this.mWiredHeadsetOn = this.mAudioPlaybackManager.isWiredHeadsetOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the static refresh on MiuiConnectManager, but only once an instance exists, so it is
     * skipped before start() and after onStop.
     */
    private void updateDeviceConnectedStated() {
        try {
            if (this.mConnectManager != null) {
                MiuiConnectManager.updateDeviceConnectedStated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each playback trigger becomes message 101, with the event in arg1 and the pid in arg2, so
     * triggerEvent runs on the worker thread. If the handler is gone, the event is dropped.
     */
    private void initCallback() {
        if (this.mCallback == null) {
            this.mCallback = new MiuiAudioSwitchCallback() {
                @Override
                public void onAudioSwitchTriggerEvent(int event, int pid) {
                    if (MiuiAudioSwitchCoreManager.this.mHandler != null) {
                        MiuiAudioSwitchCoreManager.this.mHandler.sendMessage(MiuiAudioSwitchCoreManager.this.mHandler.obtainMessage(101, event, pid));
                    } else {
                        Log.d(MiuiAudioSwitchCoreManager.TAG, "initCallback, mHandler == null");
                    }
                }
            };
        } else {
            Log.d(TAG, "initCallback, mCallback != null error");
        }
    }

    /**
     * Gets AudioManager and TelecomManager from the service, starts the playback manager and
     * registers the trigger callback on it. It then registers the audio-device callback that
     * drives the unmute and the disconnect toast. If the service is gone, the resulting exception
     * skips the rest.
     */
    private void initAudioPlaybackManager() {
        try {
            this.mAudioManager = (AudioManager) this.mService.get().getSystemService("audio");
            TelecomManager telecomManager = (TelecomManager) this.mService.get().getSystemService("telecom");
            if (this.mAudioPlaybackManager == null) {
                this.mAudioPlaybackManager = new MiuiAudioPlaybackManager(this.mAudioManager, telecomManager, this.mService.get());
                this.mAudioPlaybackManager.start();
                this.mAudioPlaybackManager.registerCallback(this.mCallback);
            } else {
                Log.d(TAG, "initAudioPlaybackManager, mAudioPlaybackManager != null, error");
            }
            // The null check keeps a restart from registering a second callback.
            if (this.mAudioDeviceCallback == null) {
                this.mAudioDeviceCallback = new AudioManagerAudioDeviceCallback(this);
                this.mAudioManager.registerAudioDeviceCallback(this.mAudioDeviceCallback, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and starts the connect manager once. Every connect, AT command and profile query goes
     * through it.
     */
    private void initConnectManager() {
        try {
            if (this.mConnectManager == null) {
                this.mConnectManager = new MiuiConnectManager();
                this.mConnectManager.start(this.mService.get());
            } else {
                Log.d(TAG, "initConnectManager, mConnectManager != null, error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds known headsets, disconnect times and the preempted-device record; created once.
     */
    private void initCandidateManager() {
        try {
            if (this.mCandidateManager == null)
                this.mCandidateManager = new MiuiCandidateDeviceManager();
            else {
                Log.d(TAG, "initCandidateManager, mCandidateManager != null, error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the connecting, connected, failed and disconnected toasts and the connect
     * notification.
     */
    private void initAudioSwitchDisplay() {
        try {
            if (this.mAudioSwitchDisplay == null) {
                this.mAudioSwitchDisplay = new MiuiAudioSwitchDisplay();
                this.mAudioSwitchDisplay.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The inner scanner does not scan until message 107 arrives.
     */
    private void initLeScanner() {
        if (this.mLeScanner == null) {
            this.mLeScanner = new MiuiBluetoothLeScanner();
        } else {
            Log.d(TAG, "mLeScanner is not null, when init");
        }
    }

    /**
     * One ServiceReceiver serves both filters. Its onReceive only forwards the intent as message
     * 109, so all handling happens on the worker thread. Flag 2 is Context.RECEIVER_EXPORTED and
     * flag 4 is RECEIVER_NOT_EXPORTED, which applies to the autoswitch connect action.
     */
    private void registerBroadcastReceiver() {
        try {
            if (this.mBroadcastReceiver == null) {
                this.mBroadcastReceiver = new ServiceReceiver(this);
                Log.d(TAG, "registerBroadcastReceiver: " + this.mBroadcastReceiver);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.PHONE_STATE");
                intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
                intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
                intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
                intentFilter.addAction("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED");
                intentFilter.addAction("com.xiaomi.bluetooth.action.SYNCED_WITH_NONE_LOCAL_DATA");
                intentFilter.addAction("android.intent.action.HEADSET_PLUG");
                intentFilter.addAction("android.intent.action.SCREEN_OFF");
                intentFilter.addAction("android.intent.action.SCREEN_ON");
                intentFilter.addAction("com.mi.earphone.HEADSET_MULTI_CONNECT_SWITCH_STATE_CHANGED");
                intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                // Both spellings of the LE audio action are registered; onReceiveBroadcast handles
                // them the same way.
                intentFilter.addAction("android.bluetooth.action.LEAUDIO_CONNECTION_STATE_CHANGED");
                intentFilter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
                IntentFilter connectFilter = new IntentFilter();
                connectFilter.addAction("com.xiaomi.bluetooth.headset.autoswitch.connect");
                if (this.mService != null && this.mService.get() != null) {
                    this.mService.get().registerReceiver(this.mBroadcastReceiver, intentFilter, 2);
                    this.mService.get().registerReceiver(this.mBroadcastReceiver, connectFilter, 4);
                }
            } else {
                Log.d(TAG, "registerBroadcastReceiver, mBroadcastReceiver == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens to the global mi_headset_audio_switch setting; each change leads to
     * audioSwitchCloudDataChanged.
     */
    private void registerAudioSwitchSettingsObserver() {
        try {
            if (this.mSettingObserverAudioSwitch == null && this.mService != null && this.mService.get() != null) {
                this.mSettingObserverAudioSwitch = new SettingsObserver(null, this);
                this.mService.get().getContentResolver().registerContentObserver(Settings.Global.getUriFor("mi_headset_audio_switch"), false, this.mSettingObserverAudioSwitch);
            } else {
                Log.d(TAG, "rigister error, mSettingObserverAudioSwitch = " + this.mSettingObserverAudioSwitch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The four URIs share one observer. SettingsObserver.onChange routes by URI text to the
     * audio-share, wireless-display or mirror-cast update.
     */
    private void registerAudioShareSettingsObserver() {
        try {
            if (this.mSettingObserverAudioShare == null && this.mService != null && this.mService.get() != null) {
                this.mSettingObserverAudioShare = new SettingsObserver(null, this);
                this.mService.get().getContentResolver().registerContentObserver(Settings.Secure.getUriFor("miui_store_audio_share_device_address"), false, this.mSettingObserverAudioShare);
                this.mService.get().getContentResolver().registerContentObserver(Settings.Global.getUriFor("optimize_for_MiuiAudioplaybackRecorder"), false, this.mSettingObserverAudioShare);
                this.mService.get().getContentResolver().registerContentObserver(Settings.Global.getUriFor("miplay_audio_cast_state"), false, this.mSettingObserverAudioShare);
                this.mService.get().getContentResolver().registerContentObserver(Settings.Secure.getUriFor("synergy_mode"), false, this.mSettingObserverAudioShare);
            } else {
                Log.d(TAG, "rigister error, mSettingObserverAudioShare = " + this.mSettingObserverAudioShare);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the cloud-setting observer first so it cannot restart the feature, then runs the
     * full onStop teardown.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            unregisterAudioSwitchSettingsObserver();
            onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scanning stops before the handler goes away, because forceStopBleScan removes pending
     * message 107 through it. Quitting the handler thread discards every pending delayed message,
     * including a pending 102 timeout. The cloud-setting observer and mCallback stay, so
     * audioSwitchCloudDataChanged can run start() again.
     */
    public void onStop() {
        Log.d(TAG, "onStop()");
        try {
            stopLeScanner();
            stopAudioPlaybackManager();
            stopConnectManager();
            stopCandidateManager();
            unregisterBroadcastReceiver();
            stopWorkHander();
            unregisterAudioShareSettingsObserver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any scan even if the scanner thinks it is idle, then drops the scanner.
     */
    private void stopLeScanner() {
        try {
            forceStopBleScan();
            this.mLeScanner = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the trigger callback before stopping, so no event reaches a stopped manager. The
     * audio-device callback is removed from the same AudioManager it was registered with.
     */
    private void stopAudioPlaybackManager() {
        try {
            if (this.mAudioPlaybackManager != null) {
                this.mAudioPlaybackManager.unregisterCallback();
                this.mAudioPlaybackManager.stop();
                this.mAudioPlaybackManager = null;
            }
            if (this.mAudioDeviceCallback != null) {
                this.mAudioManager.unregisterAudioDeviceCallback(this.mAudioDeviceCallback);
                this.mAudioDeviceCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and drops the connect manager; later paths check it for null.
     */
    private void stopConnectManager() {
        try {
            if (this.mConnectManager != null) {
                this.mConnectManager.stop();
                this.mConnectManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopCandidateManager() {
        try {
            if (this.mCandidateManager != null) {
                this.mCandidateManager.stop();
                this.mCandidateManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAudioSwitchDisplay() {
        try {
            if (this.mAudioSwitchDisplay != null) {
                this.mAudioSwitchDisplay.stop();
                this.mAudioSwitchDisplay = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One call removes the receiver from both filters.
     */
    private void unregisterBroadcastReceiver() {
        try {
            if (this.mBroadcastReceiver != null && this.mService != null && this.mService.get() != null) {
                this.mService.get().unregisterReceiver(this.mBroadcastReceiver);
                this.mBroadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * quit() discards queued messages, so any delayed message never runs. The handler field is
     * then nulled so anything that tries to post sees null and skips.
     */
    private void stopWorkHander() {
        try {
            if (this.mHandlerThread != null) {
                this.mHandlerThread.quit();
                this.mHandlerThread = null;
            }
            if (this.mHandler != null)
                this.mHandler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are only logged; the field is cleared only after the observer was removed.
     */
    private void unregisterAudioSwitchSettingsObserver() {
        try {
            if (this.mSettingObserverAudioSwitch != null && this.mService != null && this.mService.get() != null) {
                this.mService.get().getContentResolver().unregisterContentObserver(this.mSettingObserverAudioSwitch);
                this.mSettingObserverAudioSwitch = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
    }

    private void unregisterAudioShareSettingsObserver() {
        try {
            if (this.mSettingObserverAudioShare != null && this.mService != null && this.mService.get() != null) {
                this.mService.get().getContentResolver().unregisterContentObserver(this.mSettingObserverAudioShare);
                this.mSettingObserverAudioShare = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Handles a playback trigger on the worker thread; per ActiveLog, event 1 is media, 2 is VoIP
     * and 3 is a call. It acts only when no suitable output is connected, no switch is running,
     * the screen is on, Bluetooth is not half-closed and the caller is the active user. With a
     * candidate headset it connects. With none, it boosts scanning for 1 s and waits 3 s for
     * handleDeviceFound to find one.
     */
    public void triggerEvent(int triggerEvent, int pid) {
        try {
            if (!checkAudioOutputDeviceAvailable(triggerEvent) && !this.mAudioSwitching && this.mScreenOn && !this.mBTHalfclose && MiuiAutoSwitchConst.checkCallerIsActiveUser()) {
                MiuiCandidateDeviceManager.HeadsetState headsetState = this.mCandidateManager.getAlternateDevice((Context)this.mService.get());
                if (headsetState != null) {
                    int state = headsetState.getAudioState();
                    // A media trigger may not take a headset whose audio state is 2 (hfp playing).
                    // For example, event 1 with state 2 drops the candidate and falls into the
                    // scan path.
                    if (triggerEvent == 1 && state == 2)
                        headsetState = null;
                }
                if (headsetState != null) {
                    String address = headsetState.getAddress();
                    long connectTime = System.currentTimeMillis();
                    long timeDisconnected = this.mCandidateManager.getTimeDisconnected(address);
                    // Skips a headset that disconnected less than 2000 ms ago: one disconnected
                    // 1500 ms back returns here, one disconnected 2500 ms back goes on.
                    if (connectTime - timeDisconnected < 2000L) {
                        Log.d(TAG, "frequently operate");
                        return;
                    }
                    prepareConnect(headsetState, triggerEvent, (Context)this.mService.get());
                } else {
                    // Scans for 1000 ms; startLowLatencyScan uses the pid to decide whether a game
                    // process may start the scan.
                    startLowLatencyScan(1000, pid);
                    if (DEBUG)
                        Toast.makeText((Context)this.mService.get(), this.mService.get().getString(R.string.headset_autoswitch_test_no_device), 0).show();
                    // Set before message 103 is posted, so scan results that arrive within the 3 s
                    // window can still start a connect.
                    this.mWaitingAvailableDevice = true;
                    if (this.mHandler != null)
                        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(103), 3000L);
                }
            } else {
                // Calls checkAudioOutputDeviceAvailable a second time only for this log line.
                Log.d(TAG, "checkAudioOutputDeviceAvailable = " + checkAudioOutputDeviceAvailable(triggerEvent) + ", mAudioSwitching = " + this.mAudioSwitching);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Path used to take back a preempted headset. It reconnects only when that headset's audio
     * state is 0 (no play), and leaves headsets with LE audio enabled alone. Unlike the other
     * overload, it queries the screen and half-close state directly instead of using the cached
     * flags.
     */
    public void triggerEvent(int media, String address) {
        try {
            if (!checkAudioOutputDeviceAvailable(media) && !this.mAudioSwitching && isScreenOn() && !MiuiAutoSwitchConst.isBTHalfclose((Context)this.mService.get()) && MiuiAutoSwitchConst.checkCallerIsActiveUser()) {
                MiuiCandidateDeviceManager.HeadsetState headsetState = this.mCandidateManager.getAlternateDevice(address, (Context)this.mService.get());
                if (headsetState != null) {
                    if (isLeAudioEnable(address)) {
                        Log.d(TAG, "le audio enable");
                        return;
                    }
                    int audioState = headsetState.getAudioState();
                    if (audioState == 0) {
                        int connectType = media;
                        // Maps the trigger to the headset variants: media 1 becomes 4, which takes
                        // the A2DP path in startConnect, and 2 or 3 become 5, the HFP path. Any
                        // other value passes through unchanged, so startConnect picks no profile
                        // and connects nothing.
                        switch (media) {
                            case 1:
                                connectType = 4;
                                break;
                            case 2:
                            case 3:
                                connectType = 5;
                                break;
                            default:
                                Log.d(TAG, "triggerEvent, unknown event = " + media);
                                break;
                        }
                        // Marks this switch as automatic for the stram_type statistic.
                        this.mAudioSwitchType = true;
                        startConnect(headsetState, connectType, (Context)this.mService.get());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when audio already has a suitable place to go, meaning no switch is needed. A
     * connected LE audio device always counts. For media (1), an A2DP device, wired headset,
     * wireless display or mirror cast counts. For VoIP or a call (2, 3), an HFP device or wired
     * headset counts. Missing managers also count, so nothing is attempted before start(). Any
     * other event keeps the initial true.
     */
    public boolean checkAudioOutputDeviceAvailable(int eventType) {
        boolean deviceAvailable = true;
        try {
            Log.d(TAG, "checkAudioOutputDeviceAvailable event = " + eventType);
            if (this.mConnectManager != null && this.mConnectManager.isLeaDeviceConnected()) {
                return true;
            }
            switch (eventType) {
                case 1:
                    deviceAvailable = this.mAudioPlaybackManager == null || this.mWiredHeadsetOn || this.mConnectManager == null
                            || this.mConnectManager.isA2dpDeviceConnected();
                    if (this.mWirelessDisplay || this.mIsMirrorCast) deviceAvailable = true;
                    break;
                case 2:
                case 3:
                    deviceAvailable = this.mAudioPlaybackManager == null || this.mWiredHeadsetOn
                            || this.mConnectManager == null || this.mConnectManager.isHfpDeviceConnected();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "chec kAudio Output Device Available " + deviceAvailable);
        return deviceAvailable;
    }

    /**
     * From the trigger and the headset's audio state, decides whether to connect now, only show a
     * notification, or do nothing. It returns true in the first two cases, and handleDeviceFound
     * uses that to clear mWaitingAvailableDevice. Example: media (1) with state 2 returns false;
     * VoIP (2) with state 0 connects and returns true; state 3 does nothing for any trigger.
     */
    private boolean prepareConnect(MiuiCandidateDeviceManager.HeadsetState headsetState, int eventType, Context context) {
        boolean connectEnable = false;
        try {
            if (!MiuiAutoSwitchConst.checkCallerIsActiveUser()) {
                Log.d(TAG, "the thread user not current user");
                return false;
            }
            int audioState = headsetState.getAudioState();
            // Never switches to a headset that has LE audio enabled, or while any LE audio device
            // is connected.
            if (isLeAudioEnable(headsetState.getAddress()) || (this.mConnectManager != null && this.mConnectManager.isLeaDeviceConnected())) {
                Log.d(TAG, "le audio enale, or has connect leaudio device.");
                return false;
            }
            boolean startNow = false;
            switch (eventType) {
                case 1:
                    // States 0 and 1 allow an immediate connect for a media trigger, as they do
                    // for VoIP and calls below.
                    startNow = (audioState == 0 || audioState == 1);
                    break;
                case 2:
                case 3:
                    if (audioState == 0 || audioState == 1) startNow = true;
                    else if (audioState == 2) {
                        // headset busy with hfp audio: only show a notification instead of connecting
                        connectNotification(headsetState);
                        connectEnable = true;
                    }
                    break;
            }
            if (startNow) {
                connectEnable = true;
                startConnect(headsetState, eventType, context);
                // Logs phase 1 (start) for dump, with the trigger and the headset's prior audio
                // state.
                addActiveLog(1, eventType, audioState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectEnable;
    }

    /**
     * Events 1 and 4 use connect type 2, the value of BluetoothProfile.A2DP, and mute media first;
     * onAudioDevicesAdded or connectFailed undoes the mute. Events 2, 3 and 5 use type 1,
     * BluetoothProfile.HEADSET. Any other event connects nothing. If the connect manager reports
     * the profile disabled for the device, the method returns without starting.
     */
    private void startConnect(MiuiCandidateDeviceManager.HeadsetState headsetState, int eventType, Context context) {
        try {
            if (this.mConnectManager != null && headsetState != null) {
                String address = headsetState.getAddress();
                BluetoothDevice device = this.mConnectManager.getBluetoothDevice(address);
                int connectType = -1;
                switch (eventType) {
                    case 1:
                    case 4:
                        if (!this.mConnectManager.checkConnectEnable(device, 2)) {
                            Log.d(TAG, "a2dp disable for the device");
                            return;
                        }
                        connectType = 2;
                        if (this.mAudioPlaybackManager != null)
                            this.mAudioPlaybackManager.mute();
                        break;
                    case 2:
                    case 3:
                    case 5:
                        if (!this.mConnectManager.checkConnectEnable(device, 1)) {
                            Log.d(TAG, "hfp disable for the device");
                            return;
                        }
                        connectType = 1;
                        break;
                }
                if (DEBUG)
                    Toast.makeText((Context)this.mService.get(), this.mService.get().getString(R.string.headset_autoswitch_test_connecting), 0).show();
                if (connectType != -1) {
                    if (this.mHandler != null) {
                        // The failure message carries the headset so connectFailed can name it;
                        // onDeviceConnected removes the message when the connect succeeds.
                        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(102, headsetState), 20000L);
                    } else {
                        Log.d(TAG, "startConnect, mHandler is null!");
                    }
                    // onDeviceConnected, onDeviceDisConnected and onAudioDevicesAdded match
                    // against these fields, so they must be set before the connect request goes
                    // out.
                    this.mAudioSwitching = true;
                    this.mSendDeviceNameAtCmd = true;
                    this.mAudioSwitchingToConnectDevice = headsetState.getAddress();
                    this.mAudioSwitchingTime = System.currentTimeMillis();
                    connectingToast(headsetState);
                    this.mConnectManager.handleConnectDevice(headsetState, connectType, device, context);
                }
            } else {
                Log.d(TAG, "mConnectManager == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes each scan result to the candidate manager. If a trigger is waiting or a preempted
     * headset is recorded, it ranks current audio use: call (3) over VoIP (2) over media (1). A
     * waiting trigger retries prepareConnect with that state. For a preempted headset, a counter
     * kept by the candidate manager decides: at 1 it boosts scanning for 1 s, and above 5 it calls
     * triggerEvent(int, String) to take the headset back.
     */
    public void handleDeviceFound(ScanResult scanResult) {
        try {
            if (this.mAudioSwichFeatureSupport && this.mService != null && this.mService.get() != null) {
                this.mCandidateManager.handleDeviceFound(scanResult, (Context)this.mService.get());
                if (this.mWaitingAvailableDevice || !TextUtils.isEmpty(this.mCandidateManager.mPreemptedDevice)) {
                    Log.d(TAG, "state = " + this.mWaitingAvailableDevice + ", " + this.mCandidateManager.mPreemptedDevice);
                    int mediaState = -1;
                    if (this.mAudioPlaybackManager.isInCall()) {
                        mediaState = 3;
                    } else if (this.mAudioPlaybackManager.isPlayingPlaybackVOIPCall()) {
                        mediaState = 2;
                    } else if (this.mAudioPlaybackManager.isPlayingPlaybackMedia()) {
                        mediaState = 1;
                    }
                    Log.d(TAG, "media state:" + mediaState);
                    // Nothing is playing (state -1), so neither path runs.
                    if (mediaState != -1) {
                        if (this.mWaitingAvailableDevice) {
                            MiuiCandidateDeviceManager.HeadsetState headsetState = this.mCandidateManager.getAlternateDevice((Context)this.mService.get());
                            if (headsetState != null) {
                                boolean ret = prepareConnect(headsetState, mediaState, (Context)this.mService.get());
                                // The wait is cleared only when a connect or notification actually
                                // happened, so later results in the 3 s window can still try.
                                if (ret)
                                    this.mWaitingAvailableDevice = false;
                            }
                        } else if (!TextUtils.isEmpty(this.mCandidateManager.mPreemptedDevice)) {
                            if (this.mCandidateManager.mPreemptedDeviceNoPlayCount == 1) {
                                startLowLatencyScan(1000, 1000);
                            }
                            if (this.mCandidateManager.mPreemptedDeviceNoPlayCount > 5)
                                triggerEvent(mediaState, this.mCandidateManager.mPreemptedDevice);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from message 102, either after the 20 s timeout or when onDeviceDisConnected posts it
     * at once. It ends the switch, undoes the mute from startConnect, shows the failure toast and
     * logs phase 3.
     */
    private void connectFailed(MiuiCandidateDeviceManager.HeadsetState headsetState) {
        this.mAudioSwitching = false;
        this.mAudioPlaybackManager.unmute();
        connectFailedToast(headsetState);
        addActiveLog(3, -1, -1);
    }

    /**
     * Closes the 3 s window opened by triggerEvent when no device showed up.
     */
    private void waitingAvailableDeviceTimeout() {
        this.mWaitingAvailableDevice = false;
    }

    /**
     * Moves every broadcast onto the worker thread as message 109, so it is handled in order with
     * the other messages. The broadcast is dropped if the handler is gone.
     */
    private void sendOnReceiveBroadcastMsg(Intent intent) {
        if (this.mHandler != null)
            this.mHandler.sendMessage(this.mHandler.obtainMessage(109, intent));
    }

    /**
     * Dispatches forwarded broadcasts by action, and does nothing when the caller is not the
     * active user. The screen, wired-headset and half-close flags are updated here directly; the
     * other actions go to their own handlers.
     */
    private void onReceiveBroadcast(Intent intent) {
        try {
            if (intent == null || !MiuiAutoSwitchConst.checkCallerIsActiveUser())
                return;
            String action = intent.getAction();
            Log.d(TAG, "receive action= " + action);
            if ("android.intent.action.PHONE_STATE".equals(action)) {
                handleCallSateChanged(intent);
            } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action) ||
                    "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                handleConnectionStateChanged(intent);
            } else if ("com.xiaomi.bluetooth.headset.autoswitch.connect".equals(action)) {
                handleAudioSwicthConnectAction(intent);
            } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                handleBondStateChange(intent);
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                handleVolumeChange(intent);
            } else if ("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED".equals(action)) {
                handleAccountLoginStateChanged(intent);
            } else if ("com.xiaomi.bluetooth.action.SYNCED_WITH_NONE_LOCAL_DATA".equals(action)) {
                syncCompletedWithNoneLocalData(intent);
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                this.mScreenOn = false;
            } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                this.mScreenOn = true;
            } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);
                this.mBTHalfclose = MiuiAutoSwitchConst.isBTHalfclose((Context)this.mService.get());
                Log.d(TAG, "mBTHalfclose" + this.mBTHalfclose);
            } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // The HEADSET_PLUG state extra is nonzero while a wired headset is plugged in.
                this.mWiredHeadsetOn = (intent.getIntExtra("state", 0) != 0);
            } else if ("com.mi.earphone.HEADSET_MULTI_CONNECT_SWITCH_STATE_CHANGED".equals(action)) {
                onMultiConnectStateChanged(intent);
            } else if ("android.bluetooth.action.LEAUDIO_CONNECTION_STATE_CHANGED".equals(action) ||
                    "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
                onLeaDeviceConnectedStateChanged(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the connect manager's static LE audio state on connect (2) or disconnect (0);
     * connecting and other states are ignored.
     */
    private void onLeaDeviceConnectedStateChanged(Intent intent) {
        if (intent == null)
            return;
        try {
            int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
            if ((state == 2 || state == 0) && this.mConnectManager != null) {
                MiuiConnectManager.updateLeaDeviceConnectedStated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the multi-connect extra is "1", sends a fixed vendor AT command to the headset and
     * stores audio switch state "0" for it. A missing extra throws inside the try and is only
     * logged.
     */
    private void onMultiConnectStateChanged(Intent intent) {
        try {
            String multiConnectState = intent.getStringExtra("multi_connect_state");
            BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (multiConnectState.equals("1")) {
                if (this.mConnectManager != null)
                    this.mConnectManager.sendATCommand("+XIAOMI", "FF01020103020E00FF", device);
                MiuiAutoSwitchConst.saveAudioSwitchSate((Context)this.mService.get(), device, "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the account key through the connect manager after a sync that found no local data.
     */
    private void syncCompletedWithNoneLocalData(Intent intent) {
        if (this.mConnectManager != null && this.mService != null && this.mService.get() != null)
            this.mConnectManager.writeAccountKey((Context)this.mService.get());
    }

    /**
     * Reacts only to accounts of the same type isLoginMiAccount checks. Update type 1 removes
     * every alternate device and calls configAudioSwitchStateForConnectedDevces with true. Type 2
     * calls it with false; other types are ignored.
     */
    private void handleAccountLoginStateChanged(Intent intent) {
        try {
            Account account = (Account)intent.getParcelableExtra("extra_account");
            if (account == null || !TextUtils.equals(account.type, "com.xiaomi"))
                return;
            int updateType = intent.getIntExtra("extra_update_type", -1);
            Log.d(TAG, "receive login accounts change,type =" + updateType);
            if (updateType == 1) {
                if (this.mCandidateManager != null)
                    this.mCandidateManager.removeAllAlternateDevice((Context)this.mService.get());
                if (this.mConnectManager != null)
                    this.mConnectManager.configAudioSwitchStateForConnectedDevces((Context)this.mService.get(), true);
            } else if (updateType == 2 && this.mConnectManager != null) {
                this.mConnectManager.configAudioSwitchStateForConnectedDevces((Context)this.mService.get(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Going off-hook posts trigger 3 (call) with 1000 in the pid slot; ringing and idle do
     * nothing. Through message 101, it reaches triggerEvent like any playback trigger.
     */
    private void handleCallSateChanged(Intent intent) {
        try {
            String state = intent.getExtras().getString("state");
            Log.d(TAG, "handleCallSateChanged, state = " + state);
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) &&
                    this.mHandler != null) {
                this.mHandler.sendMessage(this.mHandler.obtainMessage(101, 3, 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the action to BluetoothProfile.HEADSET or A2DP. It refreshes the connect manager's
     * cached connection state first, so the checks that follow see the new state. It then
     * dispatches on STATE_CONNECTED, DISCONNECTED or CONNECTING; any other state only triggers the
     * refresh.
     */
    public void handleConnectionStateChanged(Intent intent) {
        try {
            String action = intent.getAction();
            int profile = -1;
            int connectState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
            int preState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
            Log.d(TAG, "handleConnectionStateChanged = " + connectState);
            BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                profile = BluetoothProfile.HEADSET;
            } else if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                profile = BluetoothProfile.A2DP;
            }
            updateDeviceConnectedStated();
            if (connectState == BluetoothProfile.STATE_CONNECTED) {
                onDeviceConnected(device, profile);
            } else if (connectState == BluetoothProfile.STATE_DISCONNECTED) {
                onDeviceDisConnected(device, profile, preState);
                // Drops the notification-side connect record for the device once its disconnect
                // has been handled.
                MiuiBluetoothNotificationApi.removeConnectManager(device);
            } else if (connectState == BluetoothProfile.STATE_CONNECTING) {
                onDeviceConnecting(device, profile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A connect of the preempted headset clears the preemption record, and any HFP connect
     * schedules message 110 after 1 s to push the stored audio switch state. When the address is
     * the switch target and a switch or HFP retry is running, the switch counts as done. The
     * failure timeout is cancelled, a toast and log entry are made, and for A2DP an HFP connect
     * follows 1 s later via message 106.
     */
    private void onDeviceConnected(BluetoothDevice device, int profile) {
        try {
            Log.d(TAG, "device connected profile =" + profile);
            if (device != null) {
                String address = device.getAddress();
                if (!TextUtils.isEmpty(address) && address
                        .equalsIgnoreCase(this.mCandidateManager.mPreemptedDevice)) {
                    this.mCandidateManager.mPreemptedDevice = "";
                    this.mCandidateManager.mPreemptedDeviceNoPlayCount = 0;
                }
                if (profile == BluetoothProfile.HEADSET && this.mHandler != null)
                    this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(110, device), 1000L);
                if (!TextUtils.isEmpty(this.mAudioSwitchingToConnectDevice) && this.mAudioSwitchingToConnectDevice
                        .equalsIgnoreCase(address)) {
                    if (this.mAudioSwitching || this.mHfpRetryConnect) {
                        MiuiBluetoothNotificationApi.addConnectManager(device, 1, 0);
                        this.mAudioSwitching = false;
                        connectedToast(device);
                        if (this.mHandler != null &&
                                this.mHandler.hasMessages(102))
                            this.mHandler.removeMessages(102);
                        if (profile == BluetoothProfile.A2DP && this.mHandler != null)
                            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(106, device), 1000L);
                        addActiveLog(2, -1, -1);
                    }
                    // HFP to the target sends the phone name 100 ms later via message 104, whether
                    // or not the switch was still running.
                    if (profile == BluetoothProfile.HEADSET && this.mHandler != null)
                        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(104, device), 100L);
                    // The first connect event for the target uses up the retry.
                    if (this.mHfpRetryConnect)
                        this.mHfpRetryConnect = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when an account is signed in, the id parsed from auxData names a model that
     * supports audio switch, and no state is stored yet for the device. It then stores the AT
     * version state and state "1", and pushes them to the headset via message 110 after 500 ms. A
     * device that already has any stored state is left as it is.
     */
    public void initHeadsetAudioSwitchState(BluetoothDevice device, byte[] auxData) {
        try {
            if (device == null || !isLoginMiAccount())
                return;
            String rtkId = MiuiAutoSwitchConst.getDeviceIdFromV2(auxData);
            Log.d(TAG, "initHeadsetAudioSwitchState = " + rtkId);
            if (!TextUtils.isEmpty(rtkId) && MiuiAutoSwitchConst.isSupportAudioSwitch((Context)this.mService.get(), rtkId) &&
            TextUtils.isEmpty(MiuiAutoSwitchConst.getAudioSwitchSate((Context)this.mService.get(), device))) {
                String state = MiuiAutoSwitchConst.getAudioSwitchAtVersion(rtkId);
                Log.d(TAG, "getAudioSwitchAtVersion = " + state);
                MiuiAutoSwitchConst.setAudioSwitchATState((Context)this.mService.get(), device, state);
                MiuiAutoSwitchConst.saveAudioSwitchSate((Context)this.mService.get(), device, "1");
                if (this.mHandler != null)
                    this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(110, device), 500L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored audio switch state to the headset by AT command. Unless the stored value is
     * exactly "0" (an unset null value counts as different), it also broadcasts multi-connect
     * state "0" for the device to the package set on the intent. Nothing happens when no account
     * is signed in.
     */
    private void setHeadsetAudioSwitchState(BluetoothDevice device) {
        try {
            if (isLoginMiAccount()) {
                String state = MiuiAutoSwitchConst.getAudioSwitchSate((Context)this.mService.get(), device);
                if (this.mConnectManager != null)
                    this.mConnectManager.sendAudioSwitchAT((Context)this.mService.get(), device, state);
                if (!"0".equals(state)) {
                    Intent intent = new Intent("com.xiaomi.bluetooth.HEADSET_MULTI_CONNECT_SWITCH_STATE_CHANGED");
                    intent.putExtra("android.bluetooth.device.extra.DEVICE", device);
                    intent.putExtra("multi_connect_state", "0");
                    intent.setPackage("com.mi.earphone");
                    this.mService.get().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the phone's display name to the newly connected headset, once per switch. The name
     * comes from ro.product.marketname, falling back to ro.product.model, and nothing is sent if
     * both are empty. The command is a fixed prefix, a two-digit hex length, a fixed "11", the hex
     * of the name bytes and a trailing "FF".
     */
    private void setHeadsetConnectNewDevice(BluetoothDevice device) {
        try {
            if (this.mSendDeviceNameAtCmd) {
                // Cleared before sending, so a second HFP connect within the same switch does not
                // send again; the target address is released here too.
                this.mSendDeviceNameAtCmd = false;
                this.mAudioSwitchingToConnectDevice = "";
                Log.d(TAG, "send at cmd connect reason");
                String name = SystemProperties.get("ro.product.marketname");
                if (TextUtils.isEmpty(name))
                    name = SystemProperties.get("ro.product.model");
                Log.d(TAG, "name = " + name);
                if (!TextUtils.isEmpty(name)) {
                    int byteLength = name.getBytes().length + 1;
                    // The byte count plus one, as two lowercase hex digits; for example, a 10-byte
                    // name gives 11, written "0b".
                    String nameLength = String.format("%02x", new Object[] { Integer.valueOf(byteLength) });
                    byte[] nameByte = name.getBytes(StandardCharsets.UTF_8);
                    // Names longer than 32 UTF-8 bytes are cut to their first 31 bytes; names of
                    // up to 32 bytes are sent whole.
                    if (nameByte.length > 32) {
                        byte[] copyByte = (byte[])Arrays.copyOfRange(nameByte, 0, 31);
                        name = MiuiAutoSwitchConst.bytesToHexString(copyByte);
                    } else {
                        name = MiuiAutoSwitchConst.bytesToHexString(nameByte);
                    }
                    Log.d(TAG, "name data = " + name);
                    String command = "FF01020103" + nameLength + "11" + name + "FF";
                    Log.d(TAG, "at command = " + command);
                    this.mConnectManager.sendATCommand("+XIAOMI", command, device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the disconnect time, which the 2 s repeat guard and onAudioDevicesRemoved use. If
     * the target drops during a switch or retry, any pending timeout is replaced by an immediate
     * failure message. That message runs only after this method returns, so mAudioSwitching is
     * still true below. An HFP drop during a switch therefore arms mHfpRetryConnect, and a
     * reconnect of the same headset is still matched.
     */
    private void onDeviceDisConnected(BluetoothDevice device, int profile, int preState) {
        try {
            Log.d(TAG, "device disconnected profile");
            if (device != null) {
                String address = device.getAddress();
                if (this.mCandidateManager != null)
                    this.mCandidateManager.saveDisconnectedDevice(address);
                if ((this.mAudioSwitching || this.mHfpRetryConnect) && address
                        .equalsIgnoreCase(this.mAudioSwitchingToConnectDevice)) {
                    this.mHfpRetryConnect = false;
                    if (this.mHandler != null) {
                        if (this.mHandler.hasMessages(102))
                            this.mHandler.removeMessages(102);
                        MiuiCandidateDeviceManager.HeadsetState headsetState = this.mCandidateManager.getDeviceHeadsetState(address);
                        this.mHandler.sendMessage(this.mHandler.obtainMessage(102, headsetState));
                    }
                    // Only an HFP drop during an active switch arms the retry; an A2DP drop simply
                    // fails the switch.
                    if (this.mAudioSwitching && profile == BluetoothProfile.HEADSET)
                        this.mHfpRetryConnect = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * During an HFP retry, a connecting event for the target shows the connecting toast again;
     * other connecting events are ignored.
     */
    private void onDeviceConnecting(BluetoothDevice device, int profile) {
        try {
            Log.d(TAG, "onDeviceConnecting");
            if (device != null) {
                String address = device.getAddress();
                if (this.mHfpRetryConnect && !TextUtils.isEmpty(address) && address
                        .equalsIgnoreCase(this.mAudioSwitchingToConnectDevice)) {
                    MiuiCandidateDeviceManager.HeadsetState headsetState = this.mCandidateManager.getDeviceHeadsetState(address);
                    if (headsetState != null) {
                        connectingToast(headsetState);
                    } else {
                        Log.d(TAG, "onDeviceConnecting, headset is null");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the notification and switches to the address in EXTRA_ADDRESS using event 3, the HFP
     * path in startConnect, marking the switch as not automatic. It then reports a
     * prompt_popup_click statistic. The sound status comes from the playback manager's trigger
     * event: 1 is media, 2 is call, anything else is na. The statistic also carries the triggering
     * app's package and label and the headset's cached id.
     */
    private void handleAudioSwicthConnectAction(Intent intent) {
        try {
            if (this.mAudioSwitchDisplay != null)
                this.mAudioSwitchDisplay.cancleNotification((Context)this.mService.get());
            Log.d(TAG, "handleAudioSwicthConnectAction");
            String address = intent.getStringExtra("EXTRA_ADDRESS");
            if (!TextUtils.isEmpty(address)) {
                MiuiCandidateDeviceManager.HeadsetState headsetState = this.mCandidateManager.getAlternateDevice(address, (Context)this.mService.get());
                this.mAudioSwitchType = false;
                startConnect(headsetState, 3, (Context)this.mService.get());
            } else {
                Log.d(TAG, "address is empty");
            }
            Map<String, Object> productParams = new HashMap<>();
            productParams.put("group", "headset");
            productParams.put("target_device_type", Build.IS_TABLET ? "pad" : "phone");
            productParams.put("target_market_name", SystemProperties.get("ro.product.marketname"));
            if (this.mAudioPlaybackManager.mTrigerAudioSwitchEvent == 1) {
                productParams.put("target_device_sound_status", "media");
            } else if (this.mAudioPlaybackManager.mTrigerAudioSwitchEvent == 2) {
                productParams.put("target_device_sound_status", "call");
            } else {
                productParams.put("target_device_sound_status", "na");
            }
            // getNameForUid turns the triggering uid into a package name; if that package is not
            // found, the label stays empty.
            String name = this.mService.get().getPackageManager().getNameForUid(this.mAudioPlaybackManager.mTrigerAudioSwitchAppUid);
            String appName = "";
            try {
                ApplicationInfo app = this.mService.get().getPackageManager().getApplicationInfo(name, 0);
                appName = (String)this.mService.get().getPackageManager().getApplicationLabel(app);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            productParams.put("target_device_sound_app_package_name", name);
            productParams.put("target_device_sound_app_name", appName);
            productParams.put("target_status", "true");
            String deviceId = getDeviceId(address, (Context)this.mService.get());
            productParams.put("headset_device_id", deviceId);
            MiuiAudioDataCollect.getDatCollect("prompt_popup_click", productParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a headset from the candidate lists once it is unpaired (BOND_NONE); other bond
     * states are ignored.
     */
    private void handleBondStateChange(Intent intent) {
        try {
            int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
            Log.d(TAG, "bond state changed: " + bondState);
            BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (device == null)
                return;
            if (bondState == BluetoothDevice.BOND_NONE &&
                    this.mCandidateManager != null)
                this.mCandidateManager.removeDevices(device.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any volume change clears the playback manager's isMuting flag.
     */
    private void handleVolumeChange(Intent intent) {
        try {
            if (this.mAudioPlaybackManager != null)
                this.mAudioPlaybackManager.isMuting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses an AT command value that names the phone which took this headset. A value longer than
     * 16 hex characters keeps only characters 14 up to the last two. For example, a 24-character
     * value keeps characters 14 to 21, four bytes of name, decoded as UTF-8. A value of 16
     * characters or fewer is decoded whole.
     */
    public void handleHeadsetConnectedNewDevice(BluetoothDevice device, String value) {
        try {
            if (!this.mAudioSwichFeatureSupport || !MiuiAutoSwitchConst.checkCallerIsActiveUser()) {
                Log.d(TAG, "handleHeadsetConnectedNewDevice, cloud data not permit");
                return;
            }
            if (device == null || value == null)
                return;
            String deviceAddress = device.getAddress();
            String name = device.getName();
            if (value.length() > 16)
                value = value.substring(14, value.length() - 2);
            Log.d(TAG, "sub String = " + value);
            byte[] nameBytes = MiuiAutoSwitchConst.hexStringToBytes(value);
            String phoneName = "";
            try {
                phoneName = new String(nameBytes, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "phone name" + phoneName);
            handleDeviceConnectedByOther(deviceAddress, name, phoneName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records who took the headset, and when, for the disconnect toast. If the phone is in a call
     * or VoIP call, the headset is also marked as preempted with its no-play count reset, which
     * lets handleDeviceFound take it back later.
     */
    private void handleDeviceConnectedByOther(String device, String headsetName, String phoneName) {
        try {
            Log.d(TAG, "device connect other = " + phoneName);
            this.mDeviceNameGrabHeadset = phoneName;
            this.mDeviceTimeGrabHeadset = System.currentTimeMillis();
            this.mRobbedHeadsetName = headsetName;
            if (this.mAudioPlaybackManager.isInCall() || this.mAudioPlaybackManager.isPlayingPlaybackVOIPCall()) {
                Log.d(TAG, "in call or voip call");
                this.mCandidateManager.mPreemptedDevice = device;
                this.mCandidateManager.mPreemptedDeviceNoPlayCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the character at index 15 of values longer than 16 characters; it changes no
     * state.
     */
    public void handleAudioSwitchSateChanged(BluetoothDevice device, String value) {
        try {
            if (!this.mAudioSwichFeatureSupport || !MiuiAutoSwitchConst.checkCallerIsActiveUser()) {
                Log.d(TAG, "handleAudioSwitchSateChanged, cloud data not permit");
                return;
            }
            if (!TextUtils.isEmpty(value) && value.length() > 16 && this.mService != null &&
                    this.mService.get() != null) {
                Log.d(TAG, "receive audio switch state=" + value.substring(15, 16));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one mask byte from hex characters 14 and 15: bit 0x2 means audio switch on and bit 0x1
     * means multi-connect on. Example: mask 03 sets both; mask 01 sets only multi-connect and
     * shows the dual-device toast. In every case, the audio switch bit alone decides whether "1"
     * or "0" is stored for the device.
     */
    public void handleMultiConnectWithChangedAtCmd(BluetoothDevice device, String hexStringATCmd) {
        try {
            if (!this.mAudioSwichFeatureSupport || !MiuiAutoSwitchConst.checkCallerIsActiveUser()) {
                Log.d(TAG, "handleMultiConnectWithChangedAtCmd, cloud data not permit");
                return;
            }
            if (TextUtils.isEmpty(hexStringATCmd) || hexStringATCmd.length() <= 16 || this.mService == null ||
                    this.mService.get() == null)
                return;
            Log.d(TAG, "receive cmd = " + hexStringATCmd);
            String mask = hexStringATCmd.substring(14, 16);
            byte[] maskBytes = MiuiAutoSwitchConst.hexStringToBytes(mask);
            if (maskBytes == null || maskBytes.length < 1)
                return;
            boolean isAudioSwitchOpen = false;
            if ((maskBytes[0] & 0x2) != 0)
                isAudioSwitchOpen = true;
            byte mode = maskBytes[0];
            boolean isMultiConnectOpen = false;
            if ((mode & 0x1) != 0)
                isMultiConnectOpen = true;
            if (isMultiConnectOpen && !isAudioSwitchOpen) {
                Log.d(TAG, "open audio switch lead to multi connect close");
                Toast.makeText((Context)this.mService.get(), this.mService.get().getString(R.string.headset_dual_device), 0).show();
            }
            Log.d(TAG, "handleMultiConnectWithChangedAtCmd" + isAudioSwitchOpen);
            if (isAudioSwitchOpen) {
                MiuiAutoSwitchConst.saveMultiConnectSwitchSate((Context)this.mService.get(), device, "1");
            } else {
                MiuiAutoSwitchConst.saveMultiConnectSwitchSate((Context)this.mService.get(), device, "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the connect notification through the display object, if one exists.
     */
    public void connectNotification(MiuiCandidateDeviceManager.HeadsetState headsetState) {
        try {
            if (this.mAudioSwitchDisplay != null)
                this.mAudioSwitchDisplay.connectNotification((Context)this.mService.get(), headsetState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the cached headset id under the key "saved" plus the address in the DeviceIdCached
     * preferences. Returns an empty string when the key is absent or on error.
     */
    public String getDeviceId(String address, Context context) {
        String deviceId = "";
        try {
            SharedPreferences sp = context.getSharedPreferences("DeviceIdCached", Context.MODE_MULTI_PROCESS);
            deviceId = sp.getString("saved" + address, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Shows the connecting toast and reports prompt_popup_show. Unlike the click statistic, an
     * unrecognised trigger event is reported here as unknow.
     */
    public void connectingToast(MiuiCandidateDeviceManager.HeadsetState headsetState) {
        try {
            if (this.mAudioSwitchDisplay != null)
                this.mAudioSwitchDisplay.showConnectingToast((Context)this.mService.get(), headsetState);
            Map<String, Object> productParams = new HashMap<>();
            productParams.put("group", "headset");
            productParams.put("target_device_type", Build.IS_TABLET ? "pad" : "phone");
            productParams.put("target_market_name", SystemProperties.get("ro.product.marketname"));
            if (this.mAudioPlaybackManager.mTrigerAudioSwitchEvent == 1) {
                productParams.put("target_device_sound_status", "media");
            } else if (this.mAudioPlaybackManager.mTrigerAudioSwitchEvent == 2) {
                productParams.put("target_device_sound_status", "call");
            } else {
                productParams.put("target_device_sound_status", "unknow");
            }
            String name = this.mService.get().getPackageManager().getNameForUid(this.mAudioPlaybackManager.mTrigerAudioSwitchAppUid);
            String appName = "";
            try {
                ApplicationInfo app = this.mService.get().getPackageManager().getApplicationInfo(name, 0);
                appName = (String)this.mService.get().getPackageManager().getApplicationLabel(app);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            productParams.put("target_device_sound_app_package_name", name);
            productParams.put("target_device_sound_app_name", appName);
            productParams.put("target_status", "true");
            productParams.put("headset_device_id", getDeviceId(headsetState.getAddress(), (Context)this.mService.get()));
            MiuiAudioDataCollect.getDatCollect("prompt_popup_show", productParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the connected toast and reports an auto_world_stream success record. The record
     * includes the time elapsed since startConnect and whether the switch was automatic.
     */
    public void connectedToast(BluetoothDevice device) {
        try {
            MiuiCandidateDeviceManager.HeadsetState headsetState = this.mCandidateManager.getDeviceHeadsetState(device.getAddress());
            if (this.mAudioSwitchDisplay != null)
                this.mAudioSwitchDisplay.showConnectedToast((Context)this.mService.get(), device, headsetState);
            Map<String, Object> productParams = new HashMap<>();
            productParams.put("group", "headset");
            productParams.put("stream_result", "success");
            productParams.put("stream_result_reason", "success");
            productParams.put("target_device_type", Build.IS_TABLET ? "pad" : "phone");
            productParams.put("target_device_model", SystemProperties.get("ro.product.marketname"));
            if (this.mAudioPlaybackManager.mTrigerAudioSwitchEvent == 1) {
                productParams.put("target_device_sound_status", "media");
            } else if (this.mAudioPlaybackManager.mTrigerAudioSwitchEvent == 2) {
                productParams.put("target_device_sound_status", "call");
            } else {
                productParams.put("target_device_sound_status", "na");
            }
            String name = this.mService.get().getPackageManager().getNameForUid(this.mAudioPlaybackManager.mTrigerAudioSwitchAppUid);
            String appName = "";
            try {
                ApplicationInfo app = this.mService.get().getPackageManager().getApplicationInfo(name, 0);
                appName = (String)this.mService.get().getPackageManager().getApplicationLabel(app);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            productParams.put("target_device_sound_app_package_name", name);
            productParams.put("target_device_sound_app_name", appName);
            productParams.put("target_status", "true");
            // Measured from mAudioSwitchingTime set in startConnect; a connect that lands 3400 ms
            // after the start reports 3400.
            long duration = System.currentTimeMillis() - this.mAudioSwitchingTime;
            String deviceId = getDeviceId(device.getAddress(), (Context)this.mService.get());
            productParams.put("headset_device_id", deviceId);
            productParams.put("duration", duration + "");
            productParams.put("stram_type", this.mAudioSwitchType ? "true" : "false");
            MiuiAudioDataCollect.getDatCollect("auto_world_stream", productParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same record as connectedToast, but with result failed; connectFailed calls it.
     */
    public void connectFailedToast(MiuiCandidateDeviceManager.HeadsetState headsetState) {
        try {
            if (this.mAudioSwitchDisplay != null)
                this.mAudioSwitchDisplay.showConnectedFailedToast((Context)this.mService.get(), headsetState);
            Map<String, Object> productParams = new HashMap<>();
            productParams.put("group", "headset");
            productParams.put("stream_result", "failed");
            productParams.put("stream_result_reason", "failed");
            productParams.put("target_device_type", Build.IS_TABLET ? "pad" : "phone");
            productParams.put("target_device_model", SystemProperties.get("ro.product.marketname"));
            if (this.mAudioPlaybackManager.mTrigerAudioSwitchEvent == 1) {
                productParams.put("target_device_sound_status", "media");
            } else if (this.mAudioPlaybackManager.mTrigerAudioSwitchEvent == 2) {
                productParams.put("target_device_sound_status", "call");
            } else {
                productParams.put("target_device_sound_status", "unknow");
            }
            String name = this.mService.get().getPackageManager().getNameForUid(this.mAudioPlaybackManager.mTrigerAudioSwitchAppUid);
            String appName = "";
            try {
                ApplicationInfo app = this.mService.get().getPackageManager().getApplicationInfo(name, 0);
                appName = (String)this.mService.get().getPackageManager().getApplicationLabel(app);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            productParams.put("target_device_sound_app_package_name", name);
            productParams.put("target_device_sound_app_name", appName);
            productParams.put("target_status", "true");
            String deviceId = getDeviceId(headsetState.getAddress(), (Context)this.mService.get());
            productParams.put("headset_device_id", deviceId);
            long duration = System.currentTimeMillis() - this.mAudioSwitchingTime;
            productParams.put("duration", duration + "");
            productParams.put("stram_type", this.mAudioSwitchType ? "true" : "false");
            MiuiAudioDataCollect.getDatCollect("auto_world_stream", productParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows that the headset moved to another phone. If the candidate manager does not know the
     * address, a temporary HeadsetState is built from the address and name so the toast can still
     * show.
     */
    public void disconnectToast(String device, String name, String value) {
        try {
            MiuiCandidateDeviceManager.HeadsetState headsetState = this.mCandidateManager.getDeviceHeadsetState(device);
            if (this.mAudioSwitchDisplay != null) {
                if (headsetState == null) {
                    Log.d(TAG, "disconnectToast headsetState is null");
                    headsetState = buildNewHeadset((Context)this.mService.get(), device, name);
                }
                this.mAudioSwitchDisplay.showDisConnectedToast((Context)this.mService.get(), name, value, headsetState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-runs the same three checks as onCreate. When they pass and no worker thread exists, the
     * thread is started again and message 100 runs start() again. When they fail, onStop tears the
     * feature down, while this observer stays registered.
     */
    private void audioSwitchCloudDataChanged() {
        try {
            this.mAudioSwichFeatureSupport = (checkMiuiVersionPermit() && !MiuiAutoSwitchConst.IS_INTERNATIONAL_BUILD && MiuiAutoSwitchConst.checkCallerIsActiveUser());
            if (this.mAudioSwichFeatureSupport) {
                if (this.mHandlerThread == null) {
                    startHander();
                    if (this.mHandler != null)
                        this.mHandler.sendMessage(this.mHandler.obtainMessage(100));
                }
            } else {
                onStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty audio-share address calls configAudioSwitchStateForConnectedDevces with true,
     * and an empty or missing one with false. Nothing happens before the connect manager exists.
     */
    private void audioShareFeatureChanged() {
        try {
            if (this.mService != null && this.mService.get() != null && this.mConnectManager != null) {
                String audioShareSlaveAddress = Settings.Secure.getString(((Context)this.mService.get()).getContentResolver(), "miui_store_audio_share_device_address");
                Log.d(TAG, "audioShareSlaveAddress" + audioShareSlaveAddress);
                if (!TextUtils.isEmpty(audioShareSlaveAddress)) {
                    this.mConnectManager.configAudioSwitchStateForConnectedDevces((Context)this.mService.get(), true);
                } else {
                    this.mConnectManager.configAudioSwitchStateForConnectedDevces((Context)this.mService.get(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSupport() {
        try {
            int run = 0;
            if (this.mService != null && this.mService.get() != null)
                run = Settings.Global.getInt(((Context)this.mService.get()).getContentResolver(), "mi_headset_audio_switch", 0);
            if (run == 1)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lifts the mute from startConnect when an output appears whose address equals the switch
     * target; other devices are ignored.
     */
    private void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        try {
            if (addedDevices == null || addedDevices.length <= 0) {
                Log.d(TAG, "onAudioDevicesAdded list is empty");
                return;
            }
            for (int i = 0; i < addedDevices.length; i++) {
                Log.d(TAG, "onAudioDevicesAdded: address=" + addedDevices[i].getAddress());
                if (TextUtils.isEmpty(this.mAudioSwitchingToConnectDevice) || !this.mAudioSwitchingToConnectDevice
                        .equalsIgnoreCase(addedDevices[i].getAddress()))
                    continue;
                Log.d(TAG, "on audio device add");
                this.mAudioPlaybackManager.unmute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each removed output whose headset disconnected less than 4000 ms ago, and when an AT
     * command has named the phone that took it, shows the disconnect toast and clears those names.
     * If media or a game is playing with no other media output, it also mutes and checks again
     * 2000 ms later via message 105. The disconnect record is then removed, so each disconnect is
     * handled only once.
     */
    private void onAudioDevicesRemoved(AudioDeviceInfo[] removeDevices) {
        Log.d(TAG, "onAudioDevicesRemoved");
        try {
            if (removeDevices == null || removeDevices.length <= 0) {
                Log.d(TAG, "onAudioDevicesRemoved list is empty");
                return;
            }
            for (int i = 0; i < removeDevices.length; i++) {
                long timeDisconnected = this.mCandidateManager.getTimeDisconnected(removeDevices[i].getAddress());
                Log.d(TAG, "onAudioDevicesRemoved: address=" + removeDevices[i].getAddress());
                Log.d(TAG, "onAudioDevicesRemoved, is sink = " + removeDevices[i].isSink());
                Log.d(TAG, "onAudioDevicesRemoved, is source = " + removeDevices[i].isSource());
                // A disconnect time of 0 makes the difference far above 4000, so such entries skip
                // the toast.
                if (System.currentTimeMillis() - timeDisconnected < 4000L && this.mAudioPlaybackManager != null)
                    if (!TextUtils.isEmpty(this.mRobbedHeadsetName) && !TextUtils.isEmpty(this.mDeviceNameGrabHeadset)) {
                        disconnectToast(removeDevices[i].getAddress(), this.mRobbedHeadsetName, this.mDeviceNameGrabHeadset);
                        this.mRobbedHeadsetName = "";
                        this.mDeviceNameGrabHeadset = "";
                        if (isMuteOnDeviceDisc(removeDevices[i].getAddress())) {
                            Log.d(TAG, "onAudioDevicesRemoved: mute voice");
                            this.mAudioPlaybackManager.mute();
                            if (this.mHandler != null)
                                this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(105, removeDevices[i].getAddress()), 2000L);
                        }
                    } else {
                        Log.d(TAG, "not receive at cmd, " + this.mRobbedHeadsetName + this.mDeviceNameGrabHeadset);
                    }
                if (timeDisconnected != 0L)
                    this.mCandidateManager.removeDisconnectedDevice(removeDevices[i].getAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutes only when media or a game is playing, nothing suitable for media is connected, the
     * headset's stored audio switch state is "1", and LE audio is not enabled for it.
     */
    private boolean isMuteOnDeviceDisc(String address) {
        boolean need_mute = false;
        try {
            if (this.mAudioPlaybackManager.isPlayingPlaybackMedia() || this.mAudioPlaybackManager
                    .isGameMode())
                if (!checkAudioOutputDeviceAvailable(1) && "1".equals(MiuiAutoSwitchConst.getAudioSwitchSate((Context)this.mService.get(), address)) && !isLeAudioEnable(address))
                    need_mute = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return need_mute;
    }

    /**
     * Looks the device up through the connect manager and asks BluetoothReflect whether LE audio
     * is enabled. Returns false when either is missing or on error.
     */
    private boolean isLeAudioEnable(String addr) {
        boolean mLeAudioEnable = false;
        BluetoothDevice mDeviceLEAudio = null;
        try {
            if (this.mConnectManager != null)
                mDeviceLEAudio = this.mConnectManager.getBluetoothDevice(addr);
            if (mDeviceLEAudio != null && this.mService != null)
                mLeAudioEnable = BluetoothReflect.isLeAudioEnable(mDeviceLEAudio, (Context)this.mService.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isLeAudioEnable" + mLeAudioEnable);
        return mLeAudioEnable;
    }

    /**
     * Runs 2 s after the mute in onAudioDevicesRemoved. If media or a game is still playing, the
     * mute stays and its UI is shown; otherwise sound is restored.
     */
    private void muteTimeout(String addressDisconnect) {
        try {
            Log.d(TAG, "mute time out");
            if (this.mAudioPlaybackManager != null)
                if (this.mAudioPlaybackManager.isPlayingPlaybackMedia() || this.mAudioPlaybackManager
                        .isGameMode()) {
                    this.mAudioPlaybackManager.muteAndShowUi();
                } else {
                    this.mAudioPlaybackManager.unmute();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries PowerManager directly and returns false if the service is gone; triggerEvent(int,
     * String) uses this instead of the cached mScreenOn.
     */
    private boolean isScreenOn() {
        boolean result = false;
        try {
            PowerManager pm = (PowerManager)this.mService.get().getSystemService("power");
            result = pm.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isScreenOn = " + result);
        return result;
    }

    /**
     * Removes the oldest entry whenever more than 20 are held before adding, so the list peaks at
     * 21. At 20 the add makes 21, and each later call removes one and adds one. Per ActiveLog,
     * state 1 is start, 2 is end and 3 is failed.
     */
    public void addActiveLog(int state, int trigerEventType, int preHeadsetState) {
        try {
            if (this.mActiveLogs.size() > 20)
                this.mActiveLogs.remove();
            this.mActiveLogs
                    .add(new ActiveLog(state, trigerEventType, preHeadsetState, System
              .currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the switch history oldest first, or a note that no switch was ever logged.
     */
    public void dump(PrintWriter writer) {
        try {
            writer.println("<<--- plugin audioswicth log start --->> ");
            if (this.mActiveLogs.size() == 0) {
                writer.println("\nAudio Switch never started!");
            } else {
                writer.println("\nAudio Switch log:");
                for (ActiveLog log : this.mActiveLogs)
                    writer.println("  " + log.toString());
            }
            writer.println("<<--- audioswicth log end --->> ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Month, day and time without a year, to keep dump lines short.
     */
    private static CharSequence timeToLog(long timestamp) {
        return DateFormat.format("MM-dd HH:mm:ss", timestamp);
    }

    /**
     * True when AccountManager holds at least one account of the checked type; false when the
     * service is gone or the query throws.
     */
    private boolean isLoginMiAccount() {
        boolean login = false;
        try {
            if (this.mService != null && this.mService.get() != null
                    && AccountManager.get(this.mService.get()).getAccountsByType("com.xiaomi").length != 0)
                login = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "is login miaccount" + login);
        return login;
    }

    /**
     * DEBUG always permits. Otherwise, OS code 1 becomes 15 and passes; with OS code 0 the UI code
     * is used, so 14 fails and 15 passes. Missing properties read as 0 and fail.
     */
    private static boolean checkMiuiVersionPermit() {
        if (DEBUG) {
            Log.d(TAG, "debug test");
            return true;
        }
        boolean permit = false;
        try {
            int uiVersionCode = SystemProperties.getInt("ro.miui.ui.version.code", 0);
            int osVersionCode = SystemProperties.getInt("ro.mi.os.version.code", 0);
            // the os version code is offset so it compares with the ui version code
            int versionCode = osVersionCode > 0 ? osVersionCode + 14 : uiVersionCode;
            permit = versionCode >= 15;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permit;
    }

    /**
     * One entry in the dump history; only toString reads its fields.
     */
    private static class ActiveLog {
        /**
         * 1 start, 2 end, 3 failed.
         */
        private int mState;

        /**
         * The trigger event, 1 to 5, or -1 when none applies.
         */
        private int mAudioState;

        /**
         * Headset audio state before the switch, or -1.
         */
        private int mHeadsetAudioState;

        private long mTimestamp;

        ActiveLog(int state, int trigerEventType, int headsetState, long timestamp) {
            this.mState = state;
            this.mAudioState = trigerEventType;
            this.mHeadsetAudioState = headsetState;
            this.mTimestamp = timestamp;
        }

        /**
         * Builds one line: time, phase word, trigger label, the phase number, then the headset
         * audio status. A code without a label adds nothing, and any exception yields an empty
         * string.
         */
        @Override
        public String toString() {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(MiuiAudioSwitchCoreManager.timeToLog(this.mTimestamp));
                if (this.mState == 1) {
                    builder.append("  start ");
                } else if (this.mState == 2) {
                    builder.append("  end ");
                } else if (this.mState == 3) {
                    builder.append("  failed ");
                }
                builder.append(" due to ");
                if (this.mAudioState == 1) {
                    builder.append("EVENT_MEDIA_PLAY: ");
                } else if (this.mAudioState == 2) {
                    builder.append("EVENT_VOIP_CALL_PLAY: ");
                } else if (this.mAudioState == 3) {
                    builder.append("EVENT_CALL_PLAY: ");
                } else if (this.mAudioState == 4) {
                    builder.append("EVENT_HEADSET_NO_PLAY_PHONE_MEDIA_PLAYING: ");
                } else if (this.mAudioState == 5) {
                    builder.append("EVENT_HEADSET_NO_PLAY_PHONE_MEDIA_PLAYING: ");
                }
                builder.append(this.mState);
                if (this.mHeadsetAudioState == -1) {
                    builder.append("  headset audio status: undefined");
                } else if (this.mHeadsetAudioState == 0) {
                    builder.append("  headset audio status: no play");
                } else if (this.mHeadsetAudioState == 2) {
                    builder.append("  headset audio status: hfp playing");
                } else if (this.mHeadsetAudioState == 3) {
                    builder.append("  headset audio status: lea playing");
                }
                return builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Wraps a single low-latency BLE scan with per-hour and per-day quotas stored in global
     * settings, and passes results to handleDeviceFound. mScanning keeps a second start from
     * restarting an active scan.
     */
    private class MiuiBluetoothLeScanner {
        private BluetoothLeScanner mBluetoothLeScanner = null;

        private boolean mScanning = false;

        private BluetoothAdapter mAdapter = null;

        /**
         * Forwards results only while the fast-connect service is not scanning itself.
         */
        private ScanCallback mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                try {
                    if (MiuiAudioSwitchCoreManager.this.mService != null
                            && MiuiAudioSwitchCoreManager.this.mService.get() != null
                            && !MiuiAudioSwitchCoreManager.this.mService.get().isScanning())
                        MiuiAudioSwitchCoreManager.this.handleDeviceFound(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Two filters, and a result passes if either matches: manufacturer id 911, or
         * UUID_SERVICE_FAST_PAIR service data. Both use empty data, so only the presence of the
         * field is required.
         */
        private List<ScanFilter> buildScanfilter() {
            List<ScanFilter> filters = new ArrayList<>();
            byte[] data = new byte[0];
            filters.add((new ScanFilter.Builder()).setManufacturerData(911, data).build());
            filters.add((new ScanFilter.Builder()).setServiceData(MiuiAutoSwitchConst.UUID_SERVICE_FAST_PAIR, data).build());
            return filters;
        }

        /**
         * Returns early while already scanning, with Bluetooth off, with no LE scanner, or when
         * the quota is used up. Quota counters are bumped before the scan starts, so a scan that
         * then fails still counts. Mode 2 is ScanSettings.SCAN_MODE_LOW_LATENCY.
         */
        private void startLowLatencyScan(Context context) {
            Log.d(TAG, "startLowLatencyScan");
            try {
                if (this.mScanning) {
                    Log.d(TAG, "scaning now, not restart");
                    return;
                }
                if (this.mAdapter == null)
                    this.mAdapter = BluetoothAdapter.getDefaultAdapter();
                if (this.mAdapter == null || !this.mAdapter.isEnabled()) {
                    Log.e(TAG, "adapter null or bt off");
                    return;
                }
                this.mBluetoothLeScanner = this.mAdapter.getBluetoothLeScanner();
                if (this.mBluetoothLeScanner == null || this.mScanCallback == null) {
                    Log.e(TAG, "mBluetoothLeScanner: " + this.mBluetoothLeScanner);
                    return;
                }
                if (!checkTimes(context))
                    return;
                setTodayConsume(context);
                ScanSettings scanSettings = (new ScanSettings.Builder()).setScanMode(2).build();
                List<ScanFilter> filters = buildScanfilter();
                // Set before startScan, so if startScan throws, stopBleScan in the catch still
                // sees a scan to stop.
                this.mScanning = true;
                this.mBluetoothLeScanner.startScan(filters, scanSettings, this.mScanCallback);
            } catch (Exception e) {
                e.printStackTrace();
                stopBleScan();
            }
        }

        /**
         * Acts only if this wrapper started a scan. With Bluetooth off it just clears the flag
         * without calling stopScan.
         */
        public void stopBleScan() {
            try {
                Log.d(MiuiAudioSwitchCoreManager.TAG, "stopBleScan: scanning: " + this.mScanning);
                if (this.mScanning) {
                    this.mScanning = false;
                    if (this.mAdapter == null || !this.mAdapter.isEnabled() || this.mBluetoothLeScanner == null || this.mScanCallback == null) {
                        Log.d(MiuiAudioSwitchCoreManager.TAG, "stopBleScan: bluetooth is off");
                        return;
                    }
                    this.mBluetoothLeScanner.stopScan(this.mScanCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same as stopBleScan, but calls stopScan even when mScanning is false; used during
         * teardown.
         */
        public void forceStopBleScan() {
            try {
                Log.d(MiuiAudioSwitchCoreManager.TAG, "stopBleScan: scanning: " + this.mScanning);
                this.mScanning = false;
                if (this.mAdapter == null || !this.mAdapter.isEnabled() || this.mBluetoothLeScanner == null || this.mScanCallback == null) {
                    Log.d(MiuiAudioSwitchCoreManager.TAG, "stopBleScan: bluetooth is off");
                    return;
                }
                this.mBluetoothLeScanner.stopScan(this.mScanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Refuses a scan when this hour's count is above 40 or today's count is above 180. Counts
         * of exactly 40 or 180 still pass, and setTodayConsume then raises them. A -1 error
         * reading never blocks.
         */
        private boolean checkTimes(Context context) {
            int value = getDayorHourData(context, false, true);
            if (value > 40 && value != -1) {
                Log.d(MiuiAudioSwitchCoreManager.TAG, "scan times int exceeded limit in one hour");
                return false;
            }
            value = getDayorHourData(context, true, false);
            if (value > 180 && value != -1) {
                Log.d(MiuiAudioSwitchCoreManager.TAG, "scan times exceeded limit in one day");
                return false;
            }
            return true;
        }

        /**
         * Exactly one of isDay and isHour must be true, else -1. The setting holds "prefix,count",
         * where the prefix is the first 10 characters (day) or 13 characters (day and hour) of a
         * yyyy-MM-dd HH:mm:ss time. If the current time string contains the prefix, the count is
         * returned. A stale prefix, an empty or malformed value, or a parse error gives 0, which
         * starts a new period.
         */
        private int getDayorHourData(Context context, boolean isDay, boolean isHour) {
            try {
                if (isDay == isHour || context == null) {
                    Log.e(MiuiAudioSwitchCoreManager.TAG, "ERROR !!!!!!!");
                    return -1;
                }
                String format = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                String strNow = simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
                String sss = "";
                if (isDay) {
                    sss = Settings.Global.getString(context.getContentResolver(), "audio_switch_day_scan_time");
                } else if (isHour) {
                    sss = Settings.Global.getString(context.getContentResolver(), "audio_switch_day_hour_time");
                }
                if (TextUtils.isEmpty(sss))
                    return 0;
                String[] arr = sss.split("\\,");
                if (arr.length != 2 || TextUtils.isEmpty(arr[0]) || TextUtils.isEmpty(arr[1]))
                    return 0;
                // Searches the full current time string, so the stored prefix matches only within
                // the same day or hour.
                if (strNow.indexOf(arr[0]) != -1) {
                    int countStr = Integer.parseInt(arr[1]);
                    return countStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Rewrites both counters with the current prefix and the count plus one. A new period
         * resets on its own: an old prefix reads as 0, so the first scan of a new hour stores 1.
         */
        public void setTodayConsume(Context context) {
            if (context == null)
                return;
            try {
                String format = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                String strNow = simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
                int hourorday = getDayorHourData(context, false, true) + 1;
                // First 13 characters: the date and the hour.
                Settings.Global.putString(context.getContentResolver(), "audio_switch_day_hour_time", strNow
                        .substring(0, 13) + "," + hourorday);
                int data = getDayorHourData(context, true, false) + 1;
                // First 10 characters: the date only.
                Settings.Global.putString(context.getContentResolver(), "audio_switch_day_scan_time", strNow
                        .substring(0, 10) + "," + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the manager weakly so this registration does not keep it alive; calls are dropped once
     * the manager is collected.
     */
    private static class AudioManagerAudioDeviceCallback extends AudioDeviceCallback {
        private WeakReference<MiuiAudioSwitchCoreManager> mAudioSwitchCoreManager;

        public AudioManagerAudioDeviceCallback(MiuiAudioSwitchCoreManager audioSwitchCoreManager) {
            this.mAudioSwitchCoreManager = new WeakReference<>(audioSwitchCoreManager);
        }

        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null)
                ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).onAudioDevicesAdded(addedDevices);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removeDevices) {
            Log.d(MiuiAudioSwitchCoreManager.TAG, "onAudioDevicesRemoved");
            if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null)
                ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).onAudioDevicesRemoved(removeDevices);
        }
    }

    /**
     * Routes each change by a substring of the URI text; the first match wins, so the order of the
     * checks decides which update runs.
     */
    private static class SettingsObserver extends ContentObserver {
        private WeakReference<MiuiAudioSwitchCoreManager> mAudioSwitchCoreManager;

        public SettingsObserver(Handler handler, MiuiAudioSwitchCoreManager audioSwitchCoreManager) {
            super(handler);
            this.mAudioSwitchCoreManager = new WeakReference<>(audioSwitchCoreManager);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                Log.d(MiuiAudioSwitchCoreManager.TAG, "onChange = " + selfChange + "uri = " + uri);
                String uriString = uri.toString();
                if (!TextUtils.isEmpty(uriString)) {
                    if (uriString.contains("mi_headset_audio_switch")) {
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null)
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).audioSwitchCloudDataChanged();
                    } else if (uriString.contains("miui_store_audio_share_device_address")) {
                        Log.d(MiuiAudioSwitchCoreManager.TAG, "audio share state change");
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null)
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).audioShareFeatureChanged();
                    } else if (uriString.contains("optimize_for_MiuiAudioplaybackRecorder") || uriString
                            .contains("miplay_audio_cast_state")) {
                        Log.d(MiuiAudioSwitchCoreManager.TAG, "DLNA selected device change");
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null)
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).updateWirelessDisplay();
                    } else if (uriString.contains("synergy_mode")) {
                        Log.d(MiuiAudioSwitchCoreManager.TAG, "SYNERGY_MODE change");
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null)
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).updateMirrorCast();
                    }
                }
            } catch (Exception e) {
                Log.e(MiuiAudioSwitchCoreManager.TAG, "error " + e);
            }
        }
    }

    /**
     * Dispatches by message code and holds the manager weakly, so queued messages do not keep it
     * alive. An exception from any case is logged and the looper keeps running.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<MiuiAudioSwitchCoreManager> mAudioSwitchCoreManager;

        public WorkHandler(Looper looper, MiuiAudioSwitchCoreManager audioSwitchCoreManager) {
            super(looper);
            this.mAudioSwitchCoreManager = new WeakReference<>(audioSwitchCoreManager);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Log.d(MiuiAudioSwitchCoreManager.TAG, "receive msg = " + what);
            try {
                switch (what) {
                    case 100:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null)
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).start();
                        break;
                    case 101:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null) {
                            int eventType = msg.arg1;
                            int state = msg.arg2;
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).triggerEvent(eventType, state);
                        }
                        break;
                    // obj is the HeadsetState posted by startConnect or by onDeviceDisConnected.
                    case 102:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null) {
                            MiuiCandidateDeviceManager.HeadsetState headsetState = (MiuiCandidateDeviceManager.HeadsetState)msg.obj;
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).connectFailed(headsetState);
                        }

                        break;
                    case 104:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null) {
                            BluetoothDevice device = (BluetoothDevice)msg.obj;
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).setHeadsetConnectNewDevice(device);
                        }

                        break;
                    case 105:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null) {
                            String address = (String)msg.obj;
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).muteTimeout(address);
                        }

                        break;
                    case 103:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null)
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).waitingAvailableDeviceTimeout();
                        break;
                    // Connects profile 1, BluetoothProfile.HEADSET, one second after A2DP to the
                    // target came up.
                    case 106:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null) {
                            BluetoothDevice device = (BluetoothDevice)msg.obj;
                            if (((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).mConnectManager != null)
                                ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).mConnectManager.connectProfile(1, device);
                        }
                        break;
                    case 109:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null) {
                            Intent intent = (Intent)msg.obj;
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).onReceiveBroadcast(intent);
                        }
                        break;
                    case 110:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null) {
                            BluetoothDevice device = (BluetoothDevice)msg.obj;
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).setHeadsetAudioSwitchState(device);
                        }
                        break;
                    // obj is the boxed pid posted by startLowLatencyScan(int, int).
                    case 107:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null) {
                            int pid = ((Integer)msg.obj).intValue();
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).startLowLatencyScan(pid);
                        }
                        break;
                    case 108:
                        if (this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null)
                            ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).stopBleScan();
                        break;
                    default:
                        Log.d(MiuiAudioSwitchCoreManager.TAG, "unkown msg!!!");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onReceive only forwards the intent to the worker handler, so no manager state changes on the
     * receiving thread.
     */
    private final class ServiceReceiver extends BroadcastReceiver {
        private WeakReference<MiuiAudioSwitchCoreManager> mAudioSwitchCoreManager;

        public ServiceReceiver(MiuiAudioSwitchCoreManager audioSwitchCoreManager) {
            this.mAudioSwitchCoreManager = new WeakReference<>(audioSwitchCoreManager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && this.mAudioSwitchCoreManager != null && this.mAudioSwitchCoreManager.get() != null) {
                    ((MiuiAudioSwitchCoreManager)this.mAudioSwitchCoreManager.get()).sendOnReceiveBroadcastMsg(intent);
                } else {
                    Log.d(MiuiAudioSwitchCoreManager.TAG, "onReceive, intent == null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a scan only for the active user, only between start() and onStop, and only if the
     * fast-connect service is already scanning or checkWithHandleGamesAppPid reports a game pid
     * not in the recent list.
     */
    private void startLowLatencyScan(int pid) {
        if (!MiuiAutoSwitchConst.checkCallerIsActiveUser()) {
            Log.d(TAG, "the thread user not current user when start scan");
            return;
        }
        if (this.mLeScanner == null || this.mService == null || this.mService.get() == null) {
            Log.d(TAG, "mLeScanner = " + this.mLeScanner + ", mService = " + this.mService);
            return;
        }
        boolean scanning = ((MiuiFastConnectService)this.mService.get()).isScanning();
        if (scanning || checkWithHandleGamesAppPid(pid)) {
            this.mLeScanner.startLowLatencyScan(this.mService.get());
        } else {
            Log.d(TAG, "fastconnect service not start scan, not upgrade scan frequency");
        }
    }

    /**
     * Outside game mode it returns false and leaves the queue alone. In game mode it reports
     * whether pid is new, moves pid to the tail, and trims from the head until fewer than 6
     * remain. Example: queue a,b,c,d,e plus new pid f returns true, grows to six entries, then
     * drops a.
     */
    private boolean checkWithHandleGamesAppPid(int pid) {
        boolean isNewPid = false;
        try {
            Log.d(TAG, "game permit start scan " + this.mGamesAppPid + "pid = " + pid);
            if (this.mGamesAppPid != null && this.mAudioPlaybackManager != null &&
                    this.mAudioPlaybackManager.isGameMode()) {
                if (!this.mGamesAppPid.contains(Integer.valueOf(pid)))
                    isNewPid = true;
                addGamePid(pid);
                while (this.mGamesAppPid.size() >= 6) {
                    int data = ((Integer)this.mGamesAppPid.poll()).intValue();
                    Log.d(TAG, "pull data " + data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNewPid;
    }

    /**
     * Cycles the queue once and drops every copy of pid, then appends it. Pid ends up last with no
     * duplicates, and the other entries keep their order.
     */
    private void addGamePid(int pid) {
        try {
            int size = this.mGamesAppPid.size();
            for (int i = 0; i < size; i++) {
                int old_pid = ((Integer)this.mGamesAppPid.poll()).intValue();
                if (old_pid != pid)
                    this.mGamesAppPid.offer(Integer.valueOf(old_pid));
            }
            this.mGamesAppPid.offer(Integer.valueOf(pid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a start now and a stop after stopDelay ms, so 1000 gives a one-second scan. Nothing is
     * posted while a start is still queued.
     */
    private void startLowLatencyScan(int stopDelay, int pid) {
        if (this.mHandler != null && !this.mHandler.hasMessages(107)) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(107, Integer.valueOf(pid)));
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(108), stopDelay);
        }
    }

    /**
     * Cancels a queued start before stopping, so a start posted just before cannot restart the
     * scan.
     */
    private void stopBleScan() {
        if (this.mHandler != null)
            this.mHandler.removeMessages(107);
        if (this.mLeScanner != null)
            this.mLeScanner.stopBleScan();
    }

    /**
     * Like stopBleScan, but the scanner calls stopScan even if it thinks it is idle; onStop uses
     * it.
     */
    private void forceStopBleScan() {
        if (this.mHandler != null)
            this.mHandler.removeMessages(107);
        if (this.mLeScanner != null)
            this.mLeScanner.forceStopBleScan();
    }

    /**
     * Passes game mode to the playback manager only when the feature is supported and running;
     * otherwise the change is dropped.
     */
    public void updateGameMode(boolean isGameMode) {
        try {
            if (this.mAudioPlaybackManager != null && this.mAudioSwichFeatureSupport) {
                this.mAudioPlaybackManager.setGameMode(isGameMode);
            } else {
                Log.d(TAG, "updateGameMode, cloud data not permit");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a HeadsetState not held by the candidate manager, filled with the cached device id.
     * Returns null without a context or an address.
     */
    public MiuiCandidateDeviceManager.HeadsetState buildNewHeadset(Context context, String address, String name) {
        MiuiCandidateDeviceManager.HeadsetState headsetState = null;
        try {
            if (context != null && !TextUtils.isEmpty(address)) {
                headsetState = new MiuiCandidateDeviceManager.HeadsetState();
                headsetState.setAddress(address);
                headsetState.setName(name);
                headsetState.setDeviceId(getDeviceId(address, context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headsetState;
    }
}
