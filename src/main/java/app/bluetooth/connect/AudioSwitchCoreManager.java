/*
 * Switches a Bluetooth headset's audio onto this phone when media or a call starts and the needed
 * output is missing. onCreate decides whether the feature applies from system properties, build
 * flags and the current user, then starts a handler thread and posts message 100; stopAll and
 * onDestroy tear the setup down again. Intents go through handleAction, playback changes through
 * handlePlaybackEvent and scan results through onScanResult. The last two pick a candidate from
 * CandidateDeviceManager and go through trySwitchAudio to startConnect. Connection broadcasts are
 * matched against connectingAddress to end the attempt in success or, through the 102 timeout, in
 * failure, with toasts and tracked events. Plain fields hold the shared state and are read from
 * the handler thread, audio callbacks and receivers; the static call methods let the package's
 * helper classes reach the private steps.
 */
package app.bluetooth.connect;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.android.bluetooth.ble.app.MiuiBluetoothNotificationApi;
import com.android.bluetooth.ble.app.MiuiFastConnectService;
import com.android.bluetooth.ble.app.R;
import com.android.bluetooth.ble.app.audioswitch.MiuiAudioPlaybackManager;
import com.android.bluetooth.ble.app.audioswitch.MiuiAudioSwitchCallback;
import com.android.settingslib.bluetooth.LeAudioProfile;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfileManager;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import miui.os.Build;

/**
 * Drives automatic headset switching. It tracks playback and call state, scans for candidate
 * headsets, connects over A2DP or HFP when the needed output is missing, and reports the result.
 */
public class AudioSwitchCoreManager {

    /**
     * Created by initCallback as a DefaultSwitchCallback when still null, then registered with the
     * playback manager in initAudioComponents, so it must be set before that step runs.
     */
    public MiuiAudioSwitchCallback callback = null;
    /**
     * Obtained in initAudioComponents and used there to register the device watcher;
     * releaseAudioPlayback uses it again to unregister that watcher.
     */
    AudioManager audioManager = null;
    /**
     * When set, isAudioSwitchSupported skips its property checks and returns true, and
     * startConnect and handlePlaybackEvent show test toasts.
     */
    private static final boolean DEBUG = AudioSwitchConst.debugAudioSwitch;
    // TAG
    private static final String TAG = "MiuiAudioSwitchCoreManager";

    // connectManager
    private ProfileConnectManager connectManager = null;
    /**
     * Created and started in initAudioComponents and set back to null by releaseAudioPlayback. Its
     * call, media, VoIP and game-mode queries drive most of the decisions below, and its trigger
     * event and uid fill the tracked events.
     */
    private MiuiAudioPlaybackManager audioPlaybackManager = null;

    /**
     * Built by initLeScanner with this manager as owner; releaseLeScanner stops any scan and drops
     * it.
     */
    private BleScanner leScanner = null;

    /**
     * Holds scan candidates, per-address disconnect timestamps, and the preempted device with its
     * no-play count, which recordConnectAttempt, handleDeviceConnected and onScanResult read and
     * write.
     */
    private CandidateDeviceManager candidateManager = null;
    /**
     * Created and cleared together with handler by startHandlerThread and quitHandlerThread; a
     * null value is what lets onCreate and updateFeatureSupport start it again.
     */
    private HandlerThread handlerThread = null;
    /**
     * Every delayed step (messages 100 to 110) is posted here, and each post first checks for
     * null, so work is dropped silently once the thread has quit.
     */
    private AudioSwitchHandler2 handler = null;
    /**
     * Shows the connecting, connected, failed and disconnected toasts and the notifications;
     * created once by initSwitchTracker and not cleared by stopAll.
     */
    private AudioSwitchDisplay switchTracker = null;
    /**
     * Watches the global switch setting; registered in onCreate and removed only in onDestroy.
     */
    private ContentObserver audioSwitchObserver = null;
    /**
     * One observer for the four settings registered in registerAudioShareObserver; stopAll removes
     * it.
     */
    private ContentObserver audioShareObserver = null;

    /**
     * Set by startConnect and cleared on success in handleDeviceConnected or by
     * resetAndReportSwitchFailed. While it is true, handlePlaybackEvent and triggerEvent do not
     * start another attempt.
     */
    public boolean audioSwitching = false;
    /**
     * Address of the headset being connected, compared case-insensitively by the connect,
     * disconnect and audio-device handlers. sendDeviceNameAtCommand empties it.
     */
    private String connectingAddress = "";
    /**
     * Start of the current attempt in wall-clock milliseconds; both stream reports subtract it to
     * get the duration.
     */
    private long connectStartTime = 0;
    /**
     * Set to true by triggerEvent and to false by handleAudioSwitchConnectAction before each
     * startConnect; both stream reports send it as a string.
     */
    private boolean eventTriggered = false;
    /**
     * Weak, so this manager does not keep the service alive; most paths check get() for null
     * first.
     */
    private WeakReference serviceRef;
    /**
     * The AudioSwitchReceiver registered for both filters; unregisterReceiver2 clears it only
     * while the service is still reachable.
     */
    private BroadcastReceiver receiver = null;
    /**
     * Armed by startConnect so the next sendDeviceNameAtCommand sends the name frame once for that
     * attempt.
     */
    private boolean waitingForConnectReason = false;
    /**
     * Set by handlePlaybackEvent when no candidate fits. onScanResult keeps retrying while it is
     * set and clears it when trySwitchAudio succeeds; clearPendingSwitch clears it from outside.
     */
    public boolean pendingDeviceSwitch = false;

    /**
     * Registered with audioManager in initAudioComponents; its callbacks reach
     * handleAudioDevicesAdded and handleAudioDevicesRemoved through the static bridges.
     */
    AudioDeviceWatcher audioDeviceCallback = null;

    /**
     * These three are filled by recordConnectAttempt. latestName holds the decoded name of the
     * other phone; handleAudioDevicesRemoved needs both strings non-empty to show its toast and
     * then empties them.
     */
    private String latestName = "";
    private long latestTime = 0;
    private String latestAddress = "";
    /**
     * Result of the support check in onCreate or updateFeatureSupport. onScanResult,
     * updateGameMode and the headset command handlers return early while it is false.
     */
    private boolean featureSupported = false;
    /**
     * Bounded to 21 entries by recordLog and printed by dumpLog.
     */
    private final LinkedList switchLogs = new LinkedList<>();
    // 切换过程中HFP断开后，等待重新连接
    private boolean awaitingReconnect = false;
    /**
     * True while a wireless display is active, refreshed by updateShareBlocked; it forces
     * checkAudioOutputAvailable to report media output as present.
     */
    private boolean shareBlocked = false;
    /**
     * Bluetooth restriction state, set by initStates and on every adapter state broadcast; while
     * true, handlePlaybackEvent does nothing.
     */
    private boolean btHalfClosed = false;
    /**
     * Cached screen state from initStates and the screen on/off broadcasts; handlePlaybackEvent
     * needs it true.
     */
    private boolean screenOn = false;
    /**
     * Wired headset state from initStates and HEADSET_PLUG broadcasts; while true,
     * checkAudioOutputAvailable does not report media or call output as missing.
     */
    private boolean headsetPlugged = false;
    /**
     * Mirror casting state from updateCastState; like shareBlocked, it makes media output count as
     * present.
     */
    private boolean castActive = false;
    /**
     * Recent values for allowGameScan, latest at the tail, trimmed to 5 after each grant check.
     */
    private ConcurrentLinkedQueue recentPids = new ConcurrentLinkedQueue<>();

    /**
     * Only stores the weak reference to the service; nothing starts until onCreate.
     */
    public AudioSwitchCoreManager(MiuiFastConnectService service) {
        this.serviceRef = new WeakReference<>(service);
    }

    /**
     * Reads two system properties; any exception while reading them leaves the result false.
     */
    private static boolean isAudioSwitchSupported() {
        if (DEBUG) {
            Log.d(TAG, "debug test");
            return true;
        }

        boolean result = false;
        try {
            int uiCodeInt = SystemProperties.getInt("ro.miui.ui.version.code", 0);
            int osCodeInt = SystemProperties.getInt("ro.mi.os.version.code", 0);
            int finalApiLevel = uiCodeInt;
            if (osCodeInt > 0) {
                // A positive OS code takes precedence over the UI code and is shifted by 14 before
                // the shared threshold. OS code 1 gives 1 + 14 = 15 and passes; a UI code of 14
                // with no OS code fails. Both properties default to 0, which yields false.
                finalApiLevel = osCodeInt + 14;
            }
            if (finalApiLevel >= 15) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a hex frame holding this phone's display name and sends it as a vendor command to the
     * given device. callSendConnectReason reaches it under a different name.
     */
    private void sendDeviceNameAtCommand(BluetoothDevice device) {
        try {
            // Runs at most once per startConnect. The flag is cleared before anything else, so an
            // empty name or a throw still uses it up; connectingAddress is cleared here as well.
            if (waitingForConnectReason) {
                waitingForConnectReason = false;
                connectingAddress = "";
                Log.d(TAG, "send at cmd connect reason");
                // The market name is tried first and the model name is the fallback; if both are
                // empty, nothing is sent, though the flag is already spent.
                String name = SystemProperties.get("ro.product.marketname");
                if (TextUtils.isEmpty(name)) {
                    name = SystemProperties.get("ro.product.model");
                }
                Log.d(TAG, "name = " + name);
                if (!TextUtils.isEmpty(name)) {
                    //设备名称的 16进制长度，可计算
                    String atName = String.format("%02x", new Object[]{Integer.valueOf(name.getBytes().length + 1)});
                    String deviceType = "11";
                    byte[] nameByteArray = name.getBytes(StandardCharsets.UTF_8);
                    //数据段的16进制数
                    String deviceInfo;

                    // Names of 32 bytes or fewer are sent whole; longer ones contribute only their
                    // first 31 bytes.
                    if (nameByteArray.length > 32) {
                        deviceInfo = AudioSwitchConst.bytesToHex(Arrays.copyOfRange(nameByteArray, 0, 31));
                    } else {
                        deviceInfo = AudioSwitchConst.bytesToHex(nameByteArray);
                    }
                    Log.d(TAG, "name data = " + deviceInfo);
                    // The frame is the fixed prefix, the length field, the type "11", the hex of
                    // the name bytes and a closing "FF", sent as a vendor command to the device.
                    String atCommand = "FF01020103" + atName + deviceType + deviceInfo + "FF";
                    Log.d(TAG, "at command = " + atCommand);
                    // The command prefix string is passed as it stands; connectManager delivers
                    // the frame to the device passed in.
                    connectManager.sendVendorCommand("+XIAOMI", atCommand, device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a scan upgrade is granted for a value while game mode is on, and records the
     * value in recentPids. A null queue, a missing playback manager or game mode off all give
     * false without recording anything.
     */
    private boolean allowGameScan(int scan_freq) {
        boolean result = false;
        try {
            Log.d(TAG, "game permit start scan " + this.recentPids + "pid = " + scan_freq);
            if (!(this.recentPids == null || this.audioPlaybackManager == null || !this.audioPlaybackManager.isGameMode())) {
                // Granted only while a game is running and the value is not already in the queue.
                // The value is recorded either way, then the queue is trimmed from the head to at
                // most 5 entries.
                result = !this.recentPids.contains(scan_freq);
                recordScanPid(scan_freq);
                // With [1, 2, 3, 4, 5] and a new value 6, recordScanPid leaves six entries, and
                // one pass drops 1, giving [2, 3, 4, 5, 6].
                while (this.recentPids.size() >= 6) {
                    Log.d(TAG, "pull data " + ((Integer) this.recentPids.poll()).intValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds every component in one pass. Each step either skips or logs when its component
     * already exists, and an exception that escapes a step reaches the outer catch, so the steps
     * after it do not run.
     */
    private void initComponents() {
        try {
            // The callback is created before the playback manager, which receives it in
            // setCallback. initStates runs last because updateWiredHeadset reads the playback
            // manager.
            initCallback();
            initAudioComponents();
            initConnectManager();
            initCandidateManager();
            initSwitchTracker();
            registerBroadcastReceiver();
            registerAudioShareObserver();
            initLeScanner();
            initStates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the switching flag and unmutes before reporting, so a failed attempt does not leave
     * playback muted or keep handlePlaybackEvent from starting the next switch.
     */
    private void resetAndReportSwitchFailed(HeadsetInfo headsetInfo) {
        audioSwitching = false;
        audioPlaybackManager.unmute();
        reportStreamFailed(headsetInfo);
        // Log entry type 3 marks a failed attempt; trySwitchAudio writes type 1 and
        // handleDeviceConnected writes type 2.
        recordLog(3, -1, -1);
    }

    /**
     * Starts one connection attempt for a headset and an output code. It needs connectManager and
     * the headset; the context is passed through to handleConnectDevice.
     */
    private void startConnect(HeadsetInfo headsetInfo, int audioOutput, Context context) {
        try {
            if (this.connectManager == null || headsetInfo == null) {
                Log.d(TAG, "mConnectManager == null");
                return;
            }
            boolean connectProfileValid;
            String address = headsetInfo.getAddress();
            // The looked-up device is passed unchecked to canConnectProfile and to
            // handleConnectDevice.
            BluetoothDevice deviceByAddress = this.connectManager.getDeviceByAddress(address);
            int profileType = 2;
            // Outputs 1 and 4 go over A2DP (profile 2) and mute playback first; 2, 3 and 5 go over
            // HFP (profile 1). A disabled profile returns before any state changes. Any other
            // value leaves profileType at -1, and nothing is started.
            switch (audioOutput) {
                case 1:
                case 4:
                    connectProfileValid = this.connectManager.canConnectProfile(deviceByAddress, 2);
                    if (!connectProfileValid) {
                        Log.d(TAG, "a2dp disable for the device");
                        return;
                    }
                    // Muting happens before the connect is issued. It is undone by
                    // handleAudioDevicesAdded when the target appears, or by
                    // resetAndReportSwitchFailed.
                    MiuiAudioPlaybackManager audioPlaybackManager = this.audioPlaybackManager;
                    if (audioPlaybackManager != null) {
                        audioPlaybackManager.mute();
                        break;
                    }
                    break;
                case 2:
                case 3:
                case 5:
                    profileType = 1;
                    connectProfileValid = this.connectManager.canConnectProfile(deviceByAddress, 1);
                    if (!connectProfileValid) {
                        Log.d(TAG, "hfp disable for the device");
                        return;
                    }
                    break;
                default:
                    profileType = -1;
                    break;
            }
            // Test toast only; it reads the service without a null check, inside the method's
            // catch.
            if (DEBUG) {
                Toast.makeText((Context) serviceRef.get(), ((MiuiFastConnectService) serviceRef.get()).getString(R.string.start_connect), 0).show();
            }
            // Output codes outside 1 to 5 reach this point with profileType -1 and leave every
            // attempt field untouched.
            if (profileType != -1) {
                if (this.handler != null) {
                    // Timeout for this attempt: message 102 carries the headset and fires after
                    // 20000 ms, unless handleDeviceConnected removes it or
                    // handleDeviceDisconnected replaces it.
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(102, headsetInfo), 20000);
                } else {
                    Log.d(TAG, "startConnect, mHandler is null!");
                }
                // These fields mark the attempt in progress. Connection events are matched against
                // connectingAddress, and connectStartTime feeds the duration in the stream
                // reports.
                this.audioSwitching = true;
                this.waitingForConnectReason = true;
                this.connectingAddress = headsetInfo.getAddress();
                this.connectStartTime = System.currentTimeMillis();

                // The connecting toast and the prompt event are issued before the connect request,
                // so they come first even if the connect fails at once.
                reportPromptShow(headsetInfo);
                connectManager.handleConnectDevice(headsetInfo, profileType, deviceByAddress, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the thread and handler once; a second call only logs. quitHandlerThread resets both,
     * so a later call can start again.
     */
    private void startHandlerThread() {
        try {
            if (this.handlerThread == null) {
                this.handlerThread = new HandlerThread("AutoSwitchHandlerThread");
                this.handlerThread.start();
                // HandlerThread.getLooper waits until the started thread has prepared its looper,
                // so the handler is always bound to a live looper.
                Looper looper = this.handlerThread.getLooper();
                this.handler = new AudioSwitchHandler2(looper, this);
            } else {
                Log.d(TAG, "mHandlerThread != null  error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upgrades BLE scanning to low latency. It needs the current user, a scanner and a live
     * service; otherwise it only logs.
     */
    private void startLeScan(int scan_freq) {
        if (!AudioSwitchConst.isCurrentUser()) {
            Log.d(TAG, "the thread user not current user when start scan");
        } else if (leScanner == null || serviceRef == null || serviceRef.get() == null) {
            Log.d(TAG, "mLeScanner = " + leScanner + ", mService = " + this.serviceRef);
        } else {
            // A restart needs the service to be scanning already or allowGameScan to grant it.
            // When the service is scanning, allowGameScan is never reached, so nothing is recorded
            // then.
            if (((MiuiFastConnectService) serviceRef.get()).isScanning() || allowGameScan(scan_freq)) {
                BleScanner.requestLowLatencyScan(leScanner, (Context) serviceRef.get());
            } else {
                Log.d(TAG, "fastconnect service not start scan, not upgrade scan frequency");
            }
        }
    }

    private void scheduleScanReset(int scan_freq, int audioOutput) {
        // Posts 107 at once and 108 after scan_freq ms, but only when no 107 is queued, so
        // repeated playback events do not stack scan windows. stopLeScan and pauseLeScan remove
        // 107 but leave 108 queued.
        if (this.handler != null && !this.handler.hasMessages(107)) {
            // Message 107 carries the output code boxed as an Integer; onScanResult passes 1000
            // here as that payload.
            this.handler.sendMessage(this.handler.obtainMessage(107, Integer.valueOf(audioOutput)));
            this.handler.sendMessageDelayed(this.handler.obtainMessage(108), scan_freq);
        }
    }

    /**
     * Stops and unregisters the playback manager, then removes the device watcher. Both fields
     * become null, so initAudioComponents builds fresh ones on the next start.
     */
    private void releaseAudioPlayback() {
        try {
            if (this.audioPlaybackManager != null) {
                this.audioPlaybackManager.stop();
                this.audioPlaybackManager.unregisterCallback();
                this.audioPlaybackManager = null;
            }
            if (this.audioDeviceCallback != null) {
                // audioManager is set whenever the watcher exists, since both are assigned in
                // initAudioComponents.
                this.audioManager.unregisterAudioDeviceCallback(this.audioDeviceCallback);
                this.audioDeviceCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through callStopLeScan. It drops any queued 107 and stops only a scan that is
     * active; pauseLeScan uses the unconditional stop instead.
     */
    private void stopLeScan() {
        if (this.handler != null) {
            this.handler.removeMessages(107);
        }
        if (this.leScanner != null) {
            this.leScanner.stopBleScanIfActive();
        }
    }

    /**
     * Clears all candidate data before dropping the manager, so a later initCandidateManager
     * starts empty.
     */
    private void releaseCandidateManager() {
        try {
            if (this.candidateManager != null) {
                this.candidateManager.clearAll();
                this.candidateManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by releaseLeScanner; it cancels the pending 107 so no new scan window opens after the
     * stop.
     */
    private void pauseLeScan() {
        if (this.handler != null) {
            this.handler.removeMessages(107);
        }
        if (this.leScanner != null) {
            this.leScanner.stopBleScan();
        }
    }

    /**
     * Resets the connect manager and drops it; initConnectManager creates and initialises a new
     * one.
     */
    private void releaseConnectManager() {
        try {
            if (this.connectManager != null) {
                this.connectManager.reset();
                this.connectManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops scanning through pauseLeScan before dropping the scanner; an exception from the stop
     * leaves the field set.
     */
    private void releaseLeScanner() {
        try {
            pauseLeScan();
            this.leScanner = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to account changes broadcast before they take effect.
     */
    private void handleAccountsChanged(Intent intent) {
        try {
            Account accounts = (Account) intent.getParcelableExtra("extra_account");
            // Only the account type also checked by isXiaomiAccountLoggedIn matters. Update type 1
            // reloads candidates and sets the connect state true, type 2 sets it false, and any
            // other type is ignored.
            if (accounts != null && TextUtils.equals(accounts.type, "com.xiaomi")) {
                int updateType = intent.getIntExtra("extra_update_type", -1);
                Log.d(TAG, "receive login accounts change,type =" + updateType);
                if (updateType == 1) {
                    if (this.candidateManager != null) {
                        // Candidates are reloaded against the service's context; a missing service
                        // passes null to clearSyncedData.
                        this.candidateManager.clearSyncedData((Context) serviceRef.get());
                    }
                    if (this.connectManager != null) {
                        this.connectManager.configAudioSwitchStates((Context) this.serviceRef.get(), true);
                    }
                } else if (updateType == 2) {
                    if (this.connectManager != null) {
                        this.connectManager.configAudioSwitchStates((Context) this.serviceRef.get(), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looper.quit discards queued messages, so pending timeouts and delayed steps are lost when
     * the thread stops. The handler is then dropped so no further posts are made.
     */
    private void quitHandlerThread() {
        try {
            if (this.handlerThread != null) {
                this.handlerThread.quit();
                this.handlerThread = null;
            }
            if (this.handler != null) {
                this.handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a wall-clock time as two-digit month, day, 24-hour hour, minute and second, for the
     * log entries reached through callFormatTime.
     */
    private static CharSequence formatTime(long time) {
        return DateFormat.format("MM-dd HH:mm:ss", time);
    }


    /**
     * Handles the connect action from the switch notification: the notification is cancelled, a
     * connect over HFP is started with output code 3, and a click event is tracked.
     */
    private void handleAudioSwitchConnectAction(Intent intent) {
        try {
            if (this.switchTracker != null) {
                this.switchTracker.postCancelNotification((Context) serviceRef.get());
            }
            Log.d(TAG, "handleAudioSwicthConnectAction");
            String address = intent.getStringExtra("EXTRA_ADDRESS");
            if (!TextUtils.isEmpty(address)) {
                // getConnectedDevice may give null, in which case startConnect returns without
                // doing anything, but the click event below is still tracked.
                HeadsetInfo headsetInfo = this.candidateManager.getConnectedDevice(address, (Context) this.serviceRef.get());
                this.eventTriggered = false;
                startConnect(headsetInfo, 3, (Context) this.serviceRef.get());
            } else {
                Log.d(TAG, "address is empty");
            }
            Map<String, String> eventInfo = new HashMap();
            eventInfo.put("group", "headset");
            eventInfo.put("target_device_type", Build.IS_TABLET ? "pad" : "phone");
            eventInfo.put("target_market_name", SystemProperties.get("ro.product.marketname"));
            // Trigger event 1 is labelled media, 2 call, and anything else "na".
            if (audioPlaybackManager.mTrigerAudioSwitchEvent == 1) {
                eventInfo.put("target_device_sound_status", "media");
            } else if (audioPlaybackManager.mTrigerAudioSwitchEvent == 2) {
                eventInfo.put("target_device_sound_status", "call");
            } else {
                eventInfo.put("target_device_sound_status", "na");
            }
            // Resolves the uid that triggered the switch to a package name; the label lookup below
            // is wrapped on its own so a missing package only leaves the app name empty.
            String name = ((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getNameForUid(this.audioPlaybackManager.mTrigerAudioSwitchAppUid);
            String pName = "";
            try {
                pName = (String) ((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getApplicationLabel(((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getApplicationInfo(name, 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            eventInfo.put("target_device_sound_app_package_name", name);
            eventInfo.put("target_device_sound_app_name", pName);
            eventInfo.put("target_status", "true");
            // With an empty address the id lookup uses the key "saved" alone.
            eventInfo.put("headset_device_id", getDeviceId(address, (Context) this.serviceRef.get()));
            OneTrackReporter.trackEvent("prompt_popup_click", eventInfo);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    /**
     * The intent contents are not read; any sync notice with no local data pushes account keys to
     * the headsets.
     */
    private void handleSyncedWithNoneLocalData(Intent intent) {
        if (this.connectManager != null && this.serviceRef != null && this.serviceRef.get() != null) {
            this.connectManager.sendAccountKeysToHeadsets((Context) this.serviceRef.get());
        }
    }
    /**
     * An absent bond state extra reads Integer.MIN_VALUE and so matches nothing.
     */
    private void handleBondStateChanged(Intent intent) {
        try {
            int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
            Log.d(TAG, "bond state changed: " + state);
            BluetoothDevice mBluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // Bond state 10 is BluetoothDevice.BOND_NONE: an unpaired device leaves the candidate
            // list.
            if (mBluetoothDevice != null && state == 10 && this.candidateManager != null) {
                this.candidateManager.removeDevice(mBluetoothDevice.getAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the off-hook transition acts; ringing and idle states are logged and ignored.
     */
    private void handleCallStateChanged(Intent intent) {
        try {
            String state = intent.getExtras().getString("state");
            Log.d(TAG, "handleCallSateChanged, state = " + state);
            // Going off-hook posts 101 with arg1 3, the value onScanResult uses for a cellular
            // call, and arg2 1000.
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && this.handler != null) {
                // Message 101 is posted at once, with no delay.
                this.handler.sendMessage(this.handler.obtainMessage(101, 3, 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the share observer only while the service is reachable; otherwise the field stays
     * set and the call only logs.
     */
    private void unregisterAudioShareObserver() {
        try {
            if (this.audioShareObserver != null && this.serviceRef != null && this.serviceRef.get() != null) {
                ((MiuiFastConnectService) this.serviceRef.get()).getContentResolver().unregisterContentObserver(this.audioShareObserver);
                this.audioShareObserver = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Parameters as passed by handleHeadsetConnectedNewDevice: the device address, the headset's
     * Bluetooth name and the decoded name of the other phone.
     */
    private void recordConnectAttempt(String address, String name, String otherName) {
        try {
            Log.d(TAG, "device connect other = " + otherName);
            this.latestName = otherName;
            // latestTime is written here for the latest connect-elsewhere message.
            this.latestTime = System.currentTimeMillis();
            this.latestAddress = name;
            // During a cellular or VoIP call, this headset is recorded as preempted with a zero
            // count, which makes onScanResult watch for a chance to take it back.
            if (this.audioPlaybackManager.isInCall() || this.audioPlaybackManager.isPlayingPlaybackVOIPCall()) {
                Log.d(TAG, "in call or voip call");
                this.candidateManager.preemptedDevice = address;
                this.candidateManager.preemptedNoPlayCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paired with registerAudioSwitchObserver and called only from onDestroy.
     */
    private void unregisterAudioSwitchObserver() {
        try {
            if (this.audioSwitchObserver != null && this.serviceRef != null && this.serviceRef.get() != null) {
                ((MiuiFastConnectService) this.serviceRef.get()).getContentResolver().unregisterContentObserver(this.audioSwitchObserver);
                this.audioSwitchObserver = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Both filters share one receiver object, so a single unregister removes both registrations.
     */
    private void unregisterReceiver2() {
        try {
            if (this.receiver != null && this.serviceRef != null && this.serviceRef.get() != null) {
                ((MiuiFastConnectService) this.serviceRef.get()).unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Any volume change broadcast clears the playback manager's muting flag; the intent's extras
     * are not read.
     */
    private void handleVolumeChanged(Intent intent) {
        try {
            if (this.audioPlaybackManager != null) {
                this.audioPlaybackManager.isMuting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs serviceRef to be live; otherwise the cast or system service call throws into the catch
     * and neither component is created.
     */
    private void initAudioComponents() {
        try {
            audioManager = (AudioManager) ((MiuiFastConnectService) serviceRef.get()).getSystemService(Context.AUDIO_SERVICE);
            TelecomManager telecomManager = (TelecomManager) ((MiuiFastConnectService) serviceRef.get()).getSystemService(Context.TELECOM_SERVICE);
            if (this.audioPlaybackManager == null) {
                //初始化播放回调
                this.audioPlaybackManager = new MiuiAudioPlaybackManager(audioManager, telecomManager, (Context) serviceRef.get());
                this.audioPlaybackManager.start();
                // The callback registered here is the one initCallback set just before, in
                // initComponents.
                this.audioPlaybackManager.registerCallback(callback);
            } else {
                Log.d(TAG, "initAudioPlaybackManager, mAudioPlaybackManager != null, error");
            }
            //初始化设备回调
            if (this.audioDeviceCallback == null) {
                this.audioDeviceCallback = new AudioDeviceWatcher(this);
                // With a null handler, AudioManager delivers device callbacks on the main looper,
                // not on the switch handler thread.
                this.audioManager.registerAudioDeviceCallback(this.audioDeviceCallback, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Built once and not released by stopAll, so a restart reuses the same instance.
     */
    private void initSwitchTracker() {
        try {
            if (this.switchTracker == null) {
                this.switchTracker = new AudioSwitchDisplay();
                // Prepares the tracker's toast handler before any toast is requested.
                this.switchTracker.initToastHandler();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no try block; an exception here reaches the catch in initComponents and stops the whole
     * setup.
     */
    private void initCallback() {
        if (this.callback == null) {
            this.callback = new DefaultSwitchCallback(this);
        } else {
            Log.d(TAG, "initCallback, mCallback != null error");
        }
    }


    /**
     * 初始化CandidateDeviceManager
     */
    private void initCandidateManager() {
        try {
            if (this.candidateManager == null) {
                // Created empty; candidates arrive through onScanResult and the sync paths.
                this.candidateManager = new CandidateDeviceManager();
            } else {
                Log.d(TAG, "initCandidateManager, mCandidateManager != null, error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化connectManager
     */
    private void initConnectManager() {
        try {
            if (this.connectManager == null) {
                this.connectManager = new ProfileConnectManager();
                // init takes the service as it is now; a cleared reference passes null.
                this.connectManager.init((Context) this.serviceRef.get());
            } else {
                Log.d(TAG, "initConnectManager, mConnectManager != null, error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The only other reset of the pending flag besides a successful trySwitchAudio in
     * onScanResult.
     */
    private void clearPendingSwitch() {
        this.pendingDeviceSwitch = false;
    }


    /**
     * 初始化扫描仪
     */
    private void initLeScanner() {
        // Has no try block, like initCallback.
        if (leScanner == null) {
            this.leScanner = new BleScanner(this);
        } else {
            Log.d(TAG, "mLeScanner is not null, when init");
        }
    }

    /**
     * Reads each system state once at startup; later changes come from broadcasts and the
     * observers. It runs after initAudioComponents because updateWiredHeadset reads the playback
     * manager.
     */
    private void initStates() {
        try {
            updateShareBlocked();
            updateBtHalfClosed();
            updateScreenState();
            updateWiredHeadset();
            updateCastState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLeAudioEnabled(BluetoothDevice bluetoothDevice, Context context) {
        boolean isLeAudioEnable = false;
        // False for null arguments, when any settingslib layer is missing, or on an exception.
        if (bluetoothDevice != null && context != null) {
            try {
                // The settingslib manager is fetched on each call rather than kept in a field.
                LocalBluetoothManager mLocalBluetoothManager = LocalBluetoothManager.getInstance(context, null);
                if (mLocalBluetoothManager != null) {
                    LocalBluetoothProfileManager mProfileManager = mLocalBluetoothManager.getProfileManager();
                    if (mProfileManager != null) {
                        LeAudioProfile leAudioProfile = mProfileManager.getLeAudioProfile();
                        if (leAudioProfile != null) {
                            isLeAudioEnable = leAudioProfile.isEnabled(bluetoothDevice);
                        } else {
                            Log.d(TAG, "isLeAudioEnable, LeAudioProfile is null");
                        }
                    } else {
                        Log.d(TAG, "isLeAudioEnable, LocalBluetoothProfileManager is null");
                    }
                } else {
                    Log.d(TAG, "isLeAudioEnable, LocalBluetoothManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "isLeAudioEnable" + isLeAudioEnable);
        return isLeAudioEnable;
    }

    /**
     * False when there is no connect manager, the address maps to no device, or serviceRef is
     * null; a cleared reference passes null and also gives false.
     */
    private boolean isLeAudioEnabledForAddress(String address) {
        boolean isEnable = false;
        try {
            BluetoothDevice bluetoothDevice = null;
            if (this.connectManager != null) {
                bluetoothDevice = this.connectManager.getDeviceByAddress(address);
            }
            if (bluetoothDevice != null && this.serviceRef != null) {
                isEnable = isLeAudioEnabled(bluetoothDevice, (Context) this.serviceRef.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isLeAudioEnable = " + isEnable);
        return isEnable;
    }

    /**
     * True when at least one account of the type handled in handleAccountsChanged exists; a
     * missing service or any error gives false.
     */
    private boolean isXiaomiAccountLoggedIn() {
        boolean result = false;
        try {
            if (this.serviceRef != null && this.serviceRef.get() != null && AccountManager.get((Context) this.serviceRef.get()).getAccountsByType("com.xiaomi").length != 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "is login miaccount" + result);
        return result;
    }

    /**
     * Live query through PowerManager.isScreenOn. triggerEvent calls it directly, while
     * handlePlaybackEvent uses the cached screenOn field.
     */
    private boolean isScreenOn() {
        boolean result = false;
        try {
            PowerManager powerManager = (PowerManager) ((MiuiFastConnectService) serviceRef.get()).getSystemService(Context.POWER_SERVICE);
            result = powerManager.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isScreenOn = " + result);
        return result;
    }

    /**
     * Reached through callHandleMuteTimeout. The address is not used; the decision rests only on
     * what is playing now.
     */
    private void handleMuteTimeout(String address) {
        try {
            Log.d(TAG, "mute time out");
            if (this.audioPlaybackManager != null) {
                // If media or a game is still playing after the wait, it stays muted with the
                // volume panel shown; otherwise playback is unmuted.
                if (this.audioPlaybackManager.isPlayingPlaybackMedia() || this.audioPlaybackManager.isGameMode()) {
                    this.audioPlaybackManager.muteAndShowUi();
                } else {
                    this.audioPlaybackManager.unmute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lifts the mute that startConnect applied once the target shows up as an audio device.
     */
    private void handleAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        try {
            if (addedDevices == null || addedDevices.length <= 0) {
                Log.d(TAG, "onAudioDevicesAdded list is empty");
                return;
            }
            for (int i = 0; i < addedDevices.length; i++) {
                Log.d(TAG, "onAudioDevicesAdded: address=" + addedDevices[i].getAddress());
                // Unmutes when the device being connected shows up as an audio device, compared
                // case-insensitively; other devices are ignored.
                if (!TextUtils.isEmpty(this.connectingAddress) && this.connectingAddress.equalsIgnoreCase(addedDevices[i].getAddress())) {
                    Log.d(TAG, "on audio device add");
                    // The target may appear as several entries, for example sink and source; each
                    // match calls unmute again.
                    this.audioPlaybackManager.unmute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the disconnect toast when a headset that was just disconnected from here is removed as
     * an audio device. It may also mute playback until a delayed recheck.
     */
    private void handleAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        Log.d(TAG, "onAudioDevicesRemoved");
        try {
            if (removedDevices == null || removedDevices.length <= 0) {
                Log.d(TAG, "onAudioDevicesRemoved list is empty");
                return;
            }
            for (int i = 0; i < removedDevices.length; i++) {
                // The timestamp comes from handleDeviceDisconnected. A disconnect at time t
                // followed by the audio removal at t + 1500 ms gives 1500, which is under 4000, so
                // the toast path runs.
                long remove_time = this.candidateManager.getTimestamp(removedDevices[i].getAddress());

                Log.d(TAG, "onAudioDevicesRemoved: address=" + removedDevices[i].getAddress());
                Log.d(TAG, "onAudioDevicesRemoved, is sink = " + removedDevices[i].isSink());
                Log.d(TAG, "onAudioDevicesRemoved, is source = " + removedDevices[i].isSource());
                // Acts only when the removed device's timestamp is under 4000 ms old. A stored 0
                // never passes, since the difference is then the whole clock value.
                if (System.currentTimeMillis() - remove_time < 4000 && this.audioPlaybackManager != null) {
                    // Both values are filled by handleHeadsetConnectedNewDevice. They are cleared
                    // once used, so one message yields one toast.
                    if (TextUtils.isEmpty(this.latestAddress) || TextUtils.isEmpty(this.latestName)) {
                        Log.d(TAG, "not receive at cmd, " + this.latestAddress + this.latestName);
                    } else {
                        showDisconnectToast(removedDevices[i].getAddress(), this.latestAddress, this.latestName);
                        this.latestAddress = "";
                        this.latestName = "";
                        if (shouldMuteVoice(removedDevices[i].getAddress())) {
                            Log.d(TAG, "onAudioDevicesRemoved: mute voice");
                            this.audioPlaybackManager.mute();

                            if (this.handler != null) {
                                // Playback muted on removal is revisited after 2000 ms through
                                // message 105.
                                this.handler.sendMessageDelayed(this.handler.obtainMessage(105, removedDevices[i].getAddress()), 2000);
                            }
                        }
                    }
                }
                // The timestamp is removed whether or not the toast path ran, so it is checked for
                // only one removal.
                if (remove_time != 0) {
                    this.candidateManager.removeTimestamp(removedDevices[i].getAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要静音
     */
    private boolean shouldMuteVoice(String address) {
        boolean result = false;
        try {
            // Mutes only when media or a game is playing with no A2DP output left, the headset's
            // stored switch state is "1", and it is not LE Audio enabled.
            if ((this.audioPlaybackManager.isPlayingPlaybackMedia() || this.audioPlaybackManager.isGameMode()) && !checkAudioOutputAvailable(1)) {
                // The stored per-address switch state must be exactly "1"; null or any other value
                // counts as off.
                boolean isSwitchOn = "1".equals(AudioSwitchConst.getAudioSwitchStateByAddress((Context) this.serviceRef.get(), address));
                if (isSwitchOn && !isLeAudioEnabledForAddress(address)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void handleAction(Intent intent) {
        try {
            // Events are dropped unless this process runs for the current user.
            if (intent != null && AudioSwitchConst.isCurrentUser()) {
                String action = intent.getAction();
                Log.d(TAG, "receive action= " + action);
                // Each branch returns after handling; actions not listed fall through with no
                // effect.
                if ("android.intent.action.PHONE_STATE".equals(action)) {
                    handleCallStateChanged(intent);
                    return;
                } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action) ||
                        "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                    handleConnectionStateChanged(intent);
                    return;
                } else if ("com.xiaomi.bluetooth.headset.autoswitch.connect".equals(action)) {
                    handleAudioSwitchConnectAction(intent);
                    return;
                } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                    handleBondStateChanged(intent);
                    return;
                } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                    handleVolumeChanged(intent);
                    return;
                } else if ("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED".equals(action)) {
                    handleAccountsChanged(intent);
                    return;
                } else if ("com.xiaomi.bluetooth.action.SYNCED_WITH_NONE_LOCAL_DATA".equals(action)) {
                    handleSyncedWithNoneLocalData(intent);
                    return;
                } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                    // The screen flags set here gate handlePlaybackEvent.
                    this.screenOn = false;
                    return;
                } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                    this.screenOn = true;
                    return;
                } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                    intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);
                    // The state is re-read from the system through AudioSwitchConst, not taken
                    // from the intent's extra.
                    this.btHalfClosed = AudioSwitchConst.isBluetoothRestricted((Context) this.serviceRef.get());
                    Log.d(TAG, "mBTHalfclose" + this.btHalfClosed);
                    return;
                } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                    // HEADSET_PLUG sends 1 for plugged and 0 for unplugged; a missing extra reads
                    // 0, which counts as unplugged.
                    this.headsetPlugged = intent.getIntExtra("state", 0) != 0;
                    return;
                } else if ("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
                    handleLeAudioConnectionState(intent);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 * Returns true when a connect was started or, for call output, when the headset's bitmap 2 needs
 * only the end notification. onScanResult uses true to clear pendingDeviceSwitch;
 * handlePlaybackEvent ignores the result.
 */
private boolean trySwitchAudio(HeadsetInfo headsetInfo, int audioOutput, Context context) {
    //最终的结果
    boolean result = false;
    // 是否需要真正去连接
    boolean needConnect = false;
    try {
        if (!AudioSwitchConst.isCurrentUser()) {
            Log.d(TAG, "the thread user not current user");
            return false;
        }
        // The bitmap is the headset's audio state as kept by HeadsetInfo; only 0, 1 and 2 are
        // acted on below.
        int bitmap = headsetInfo.getAudioState();

        // An LE Audio enabled target, or any connected LE Audio device, stops the classic switch
        // before the profile bitmap is examined.
        if (isLeAudioEnabledForAddress(headsetInfo.getAddress())) {
            Log.d(TAG, "le audio enale, or has connect leaudio device.");
            return false;
        }
        if (this.connectManager != null && this.connectManager.getLeaConnected()) {
            Log.d(TAG, "le audio enale, or has connect leaudio device.");
            return false;
        } else {
            // Media (1) connects only for bitmap 0 or 1. Calls (2, 3) end at once through
            // notifySwitchEnd for bitmap 2 and connect for 0 or 1. Any other bitmap or output
            // value returns false without connecting.
            switch (audioOutput) {
                // Example: media output 1 with bitmap 2 matches neither branch, so the method
                // returns false and nothing connects.
                case 1:
                    if (bitmap == 0 || bitmap == 1) {
                        needConnect = true;
                        result = true;
                    }
                    break;
                case 2:
                case 3:
                    if (bitmap == 2) {
                        notifySwitchEnd(headsetInfo);
                        result = true;
                    } else if (bitmap == 0 || bitmap == 1) {
                        needConnect = true;
                        result = true;
                    }
                    break;
            }

            if (!needConnect) {
                return result;
            }

            //走到这里表示需要去真正的连接了
            startConnect(headsetInfo, audioOutput, context);
            // The start entry is recorded after startConnect returns, with the output code and the
            // bitmap as its second and third values.
            recordLog(1, audioOutput, bitmap);
            return result;
        }
    } catch (Exception ex) {
        ex.printStackTrace();
        return result;
    }
}

    /**
     * Moves a value to the tail of recentPids.
     */
    private void recordScanPid(int scan_freq) {
        try {
            // Rotates the queue once, dropping every copy of the value and putting the others back
            // in order, then appends the value at the tail. [3, 5, 7] with 5 becomes [3, 7, 5], so
            // the tail is always the latest value and duplicates never remain.
            int size = this.recentPids.size();
            for (int i = 0; i < size; i++) {
                // The loop runs exactly the starting size, so entries put back during the pass are
                // not visited twice.
                Integer val = (Integer) this.recentPids.poll();
                if (val.intValue() != scan_freq) {
                    this.recentPids.offer(val);
                }
            }
            this.recentPids.offer(Integer.valueOf(scan_freq));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * One observer covers all four settings keys, with notifyForDescendants false. It registers
     * only when none exists yet and the service is live; otherwise it only logs.
     */
    private void registerAudioShareObserver() {
        try {
            if (this.audioShareObserver == null && this.serviceRef != null && this.serviceRef.get() != null) {
                this.audioShareObserver = new SettingsObserver(null, this);
                ((MiuiFastConnectService) this.serviceRef.get()).getContentResolver().registerContentObserver(Settings.Secure.getUriFor("miui_store_audio_share_device_address"), false, this.audioShareObserver);
                ((MiuiFastConnectService) this.serviceRef.get()).getContentResolver().registerContentObserver(Settings.Global.getUriFor("optimize_for_MiuiAudioplaybackRecorder"), false, this.audioShareObserver);
                ((MiuiFastConnectService) this.serviceRef.get()).getContentResolver().registerContentObserver(Settings.Global.getUriFor("miplay_audio_cast_state"), false, this.audioShareObserver);
                ((MiuiFastConnectService) this.serviceRef.get()).getContentResolver().registerContentObserver(Settings.Secure.getUriFor("synergy_mode"), false, this.audioShareObserver);
                return;
            }
            Log.d(TAG, "rigister error, mSettingObserverAudioShare = " + this.audioShareObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through callSyncAudioShareState. It needs the service and connectManager, or it does
     * nothing.
     */
    private void syncAudioShareState() {
        try {
            if (!(this.serviceRef == null || this.serviceRef.get() == null || this.connectManager == null)) {
                String audioShareSlaveAddress = Settings.Secure.getString(((MiuiFastConnectService) this.serviceRef.get()).getContentResolver(), "miui_store_audio_share_device_address");
                Log.d(TAG, "audioShareSlaveAddress" + audioShareSlaveAddress);
                // A non-empty share address turns the connect state on; an empty or missing one
                // turns it off.
                if (!TextUtils.isEmpty(audioShareSlaveAddress)) {
                    this.connectManager.configAudioSwitchStates((Context) this.serviceRef.get(), true);
                } else {
                    this.connectManager.configAudioSwitchStates((Context) this.serviceRef.get(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered from onCreate even when the feature is off, and left in place by stopAll, so
     * changes to the setting keep arriving after a teardown.
     */
    private void registerAudioSwitchObserver() {
        try {
            if (this.audioSwitchObserver == null && this.serviceRef != null && this.serviceRef.get() != null) {
                this.audioSwitchObserver = new SettingsObserver(null, this);
                ((MiuiFastConnectService) this.serviceRef.get()).getContentResolver().registerContentObserver(Settings.Global.getUriFor("mi_headset_audio_switch"), false, this.audioSwitchObserver);
                return;
            }
            Log.d(TAG, "rigister error, mSettingObserverAudioSwitch = " + this.audioSwitchObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Re-runs the support test used in onCreate and starts or stops everything to match. Reached
     * through callUpdateFeatureSupport.
     */
    private void updateFeatureSupport() {
        try {
            boolean newSupport = false;

            if (isAudioSwitchSupported()) {
                if (!AudioSwitchConst.isInternationalBuild) {
                    if (AudioSwitchConst.isCurrentUser()) {
                        newSupport = true;
                    }
                }
            }
            this.featureSupported = newSupport;
            // Turning support on starts the handler thread and queues component setup once;
            // turning it off tears everything
            // down through stopAll. The audio switch observer stays registered, since stopAll does
            // not remove it.
            if (newSupport) {
                // A handler thread that is already running means setup was already queued, so
                // message 100 is not posted twice.
                if (this.handlerThread == null) {
                    startHandlerThread();
                    if (this.handler != null) {
                        this.handler.sendMessage(this.handler.obtainMessage(100));
                    }
                }
            } else {
                // stopAll runs even when the feature was already off; each of its steps finds null
                // fields and does nothing.
                stopAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one receiver for two filters: platform and system broadcasts in the first, the
     * notification's connect action in the second.
     */
    private void registerBroadcastReceiver() {
        try {
            if (this.receiver == null) {
                this.receiver = new AudioSwitchReceiver(this, this);
                Log.d(TAG, "registerBroadcastReceiver: " + this.receiver);
                /**
                 * 监听一些特定的广播
                 */
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PHONE_STATE");
                filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
                filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
                filter.addAction("android.media.VOLUME_CHANGED_ACTION");
                filter.addAction("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED");
                filter.addAction("com.xiaomi.bluetooth.action.SYNCED_WITH_NONE_LOCAL_DATA");
                filter.addAction("android.intent.action.HEADSET_PLUG");
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                filter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
                IntentFilter connectFilter = new IntentFilter();
                connectFilter.addAction("com.xiaomi.bluetooth.headset.autoswitch.connect");
                if (this.serviceRef != null && this.serviceRef.get() != null) {
                    ((MiuiFastConnectService) this.serviceRef.get()).registerReceiver(this.receiver, filter, 2);
                    ((MiuiFastConnectService) this.serviceRef.get()).registerReceiver(this.receiver, connectFilter, Context.RECEIVER_NOT_EXPORTED);
                    return;
                }
                return;
            }
            Log.d(TAG, "registerBroadcastReceiver, mBroadcastReceiver == null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands a received intent to the handler thread as message 109; with no handler, it is
     * dropped.
     */
    private void postIntentMessage(Intent intent) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(109, intent));
        }
    }

    /**
     * Reacts to LE Audio connection state broadcasts.
     */
    private void handleLeAudioConnectionState(Intent intent) {
        if (intent != null) {
            try {
                int device_state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                // Only connected (2) and disconnected (0) LE Audio states are forwarded.
                if ((device_state == 2 || device_state == 0) && this.connectManager != null) {
                    // The static call is made only while a connect manager instance exists.
                    ProfileConnectManager.updateLeaConnectedState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Package-level bridges that let the helper classes in this package reach private members.
     */
    static void callClearPendingSwitch(AudioSwitchCoreManager manager) {
        manager.clearPendingSwitch();
    }

    static void callInitComponents(AudioSwitchCoreManager manager) {
        manager.initComponents();
    }

    static void callHandleAction(AudioSwitchCoreManager manager, Intent intent) {
        manager.handleAction(intent);
    }

    static void callHandleAudioDevicesRemoved(AudioSwitchCoreManager manager, AudioDeviceInfo[] removedDevices) {
        manager.handleAudioDevicesRemoved(removedDevices);
    }
    static void callHandleAudioDevicesAdded(AudioSwitchCoreManager manager, AudioDeviceInfo[] addedDevices) {
        manager.handleAudioDevicesAdded(addedDevices);
    }

    static void callHandleMuteTimeout(AudioSwitchCoreManager manager, String address) {
        manager.handleMuteTimeout(address);
    }
    /**
     * 已登录小米账号时，将耳机的开关状态交给连接管理
     */
    private void sendLoginDeviceInfo(BluetoothDevice bluetoothDevice) {
        try {
            // Without a logged-in account of that type, nothing is sent.
            if (isXiaomiAccountLoggedIn()) {
                // The stored switch state for this device is passed as it is, even if empty.
                String audioSwitchAt = AudioSwitchConst.getAudioSwitchState((Context) this.serviceRef.get(), bluetoothDevice);
                if (this.connectManager != null) {
                    this.connectManager.applySavedAudioState((Context) this.serviceRef.get(), bluetoothDevice, audioSwitchAt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void callSendLoginDeviceInfo(AudioSwitchCoreManager manager, BluetoothDevice bluetoothDevice) {
        manager.sendLoginDeviceInfo(bluetoothDevice);
    }

    /**
     * The bridge name differs from the method it calls, which sends the name frame.
     */
    static void callSendConnectReason(AudioSwitchCoreManager manager, BluetoothDevice bluetoothDevice) {
        manager.sendDeviceNameAtCommand(bluetoothDevice);
    }

    static void callStartLeScan(AudioSwitchCoreManager manager, int scan_freq) {
        manager.startLeScan(scan_freq);
    }

    static void callResetAndReportSwitchFailed(AudioSwitchCoreManager manager, HeadsetInfo headsetInfo) {
        manager.resetAndReportSwitchFailed(headsetInfo);
    }


    static void callUpdateShareBlocked(AudioSwitchCoreManager manager) {
        manager.updateShareBlocked();
    }

    static void callUpdateFeatureSupport(AudioSwitchCoreManager manager) {
        manager.updateFeatureSupport();
    }

    static void callUpdateCastState(AudioSwitchCoreManager manager) {
        manager.updateCastState();
    }

    static void callSyncAudioShareState(AudioSwitchCoreManager manager) {
        manager.syncAudioShareState();
    }

    static CharSequence callFormatTime(long currentTimeMillis) {
        return formatTime(currentTimeMillis);
    }

    static void callStopLeScan(AudioSwitchCoreManager manager) {
        manager.stopLeScan();
    }

    /**
     * Returns null after stopAll or before initComponents, so callers must check.
     */
    static ProfileConnectManager getConnectManager(AudioSwitchCoreManager manager) {
        return manager.connectManager;
    }

    static AudioSwitchHandler2 getHandler(AudioSwitchCoreManager manager) {
        return manager.handler;
    }

    static void callPostIntentMessage(AudioSwitchCoreManager manager, Intent intent) {
        manager.postIntentMessage(intent);
    }

    /**
     * Returns the weak reference itself; callers must call get() and check for null.
     */
    static WeakReference getServiceRef(AudioSwitchCoreManager manager) {
        return manager.serviceRef;
    }

    /**
     * Shows the failure toast and tracks a failed stream event for the headset.
     */
    public void reportStreamFailed(HeadsetInfo headsetInfo) {
        try {
            if (this.switchTracker != null) {
                this.switchTracker.showConnectedFailedToast((Context) this.serviceRef.get(), headsetInfo);
            }
            Map<String, String> eventInfo = new HashMap();
            eventInfo.put("group", "headset");
            eventInfo.put("stream_result", "failed");
            eventInfo.put("stream_result_reason", "failed");
            eventInfo.put("target_device_type", Build.IS_TABLET ? "pad" : "phone");
            eventInfo.put("target_device_model", SystemProperties.get("ro.product.marketname"));
            // Unknown trigger events are labelled "unknow" here and in reportPromptShow, and "na"
            // in the success and click events.
            if (this.audioPlaybackManager.mTrigerAudioSwitchEvent == 1) {
                eventInfo.put("target_device_sound_status", "media");
            } else if (this.audioPlaybackManager.mTrigerAudioSwitchEvent == 2) {
                eventInfo.put("target_device_sound_status", "call");
            } else {
                eventInfo.put("target_device_sound_status", "unknow");
            }
            String name = ((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getNameForUid(this.audioPlaybackManager.mTrigerAudioSwitchAppUid);
            String pName = "";

            try {
                pName = (String) ((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getApplicationLabel(((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getApplicationInfo(name, 0));
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            eventInfo.put("target_device_sound_app_package_name", name);
            eventInfo.put("target_device_sound_app_name", pName);
            eventInfo.put("target_status", "true");
            String address = headsetInfo.getAddress();
            eventInfo.put("headset_device_id", getDeviceId(address, (Context) this.serviceRef.get()));
            // Time since connectStartTime, which startConnect sets.
            long duration = System.currentTimeMillis() - this.connectStartTime;
            eventInfo.put("duration", "" + duration);
            // "true" only when the attempt was started by triggerEvent;
            // handleAudioSwitchConnectAction resets it to false.
            eventInfo.put("stram_type", !this.eventTriggered ? "false" : "true");
            OneTrackReporter.trackEvent("auto_world_stream", eventInfo);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Called by trySwitchAudio when call output finds the headset at bitmap 2; no connect is
     * attempted.
     */
    public void notifySwitchEnd(HeadsetInfo headsetInfo) {
        try {
            if (this.switchTracker != null) {
                this.switchTracker.showNewConnectNotification((Context) this.serviceRef.get(), headsetInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the success toast and tracks a successful stream event. The headset lookup may be
     * null, and the tracker receives it as is.
     */
    public void reportStreamSuccess(BluetoothDevice bluetoothDevice) {
        try {
            HeadsetInfo headsetInfo = this.candidateManager.getHeadsetState(bluetoothDevice.getAddress());

            if (this.switchTracker != null) {
                this.switchTracker.showConnectedToast((Context) this.serviceRef.get(), bluetoothDevice, headsetInfo);
            }
            Map<String, String> eventInfo = new HashMap<>();
            eventInfo.put("group", "headset");
            eventInfo.put("stream_result", "success");
            eventInfo.put("stream_result_reason", "success");
            eventInfo.put("target_device_type", Build.IS_TABLET ? "pad" : "phone");
            eventInfo.put("target_device_model", SystemProperties.get("ro.product.marketname"));
            if (this.audioPlaybackManager.mTrigerAudioSwitchEvent == 1) {
                eventInfo.put("target_device_sound_status", "media");
            } else if (this.audioPlaybackManager.mTrigerAudioSwitchEvent == 2) {
                eventInfo.put("target_device_sound_status", "call");
            } else {
                eventInfo.put("target_device_sound_status", "na");
            }
            String name = ((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getNameForUid(this.audioPlaybackManager.mTrigerAudioSwitchAppUid);


            String pName = "";
            try {
                pName = (String) ((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getApplicationLabel(((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getApplicationInfo(name, 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            eventInfo.put("target_device_sound_app_package_name", name);
            eventInfo.put("target_device_sound_app_name", pName);
            eventInfo.put("target_status", "true");
            // Duration is measured when the success is handled, after the toast has been
            // requested.
            long duration = System.currentTimeMillis() - connectStartTime;
            eventInfo.put("headset_device_id", getDeviceId(bluetoothDevice.getAddress(), (Context) serviceRef.get()));
            eventInfo.put("duration", "" + duration);
            eventInfo.put("stram_type", !this.eventTriggered ? "false" : "true");

            OneTrackReporter.trackEvent("auto_world_stream", eventInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by startConnect for each attempt and by handleDeviceConnecting when a reconnect
     * begins, so one attempt can produce two prompt events.
     */
    public void reportPromptShow(HeadsetInfo headsetInfo) {
        try {
            if (this.switchTracker != null) {
                this.switchTracker.showConnectingToast((Context) this.serviceRef.get(), headsetInfo);
            }
            Map<String, String> eventInfo = new HashMap<>();
            eventInfo.put("group", "headset");
            eventInfo.put("target_device_type", Build.IS_TABLET ? "pad" : "phone");
            eventInfo.put("target_market_name", SystemProperties.get("ro.product.marketname"));
            if (this.audioPlaybackManager.mTrigerAudioSwitchEvent == 1) {
                eventInfo.put("target_device_sound_status", "media");
            } else if (this.audioPlaybackManager.mTrigerAudioSwitchEvent == 2) {
                eventInfo.put("target_device_sound_status", "call");
            } else {
                eventInfo.put("target_device_sound_status", "unknow");
            }
            String name = ((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getNameForUid(this.audioPlaybackManager.mTrigerAudioSwitchAppUid);

            String pName = "";
            try {
                pName = (String) ((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getApplicationLabel(((MiuiFastConnectService) this.serviceRef.get()).getPackageManager().getApplicationInfo(name, 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            eventInfo.put("target_device_sound_app_package_name", name);
            eventInfo.put("target_device_sound_app_name", pName);
            eventInfo.put("target_status", "true");
            eventInfo.put("headset_device_id", getDeviceId(headsetInfo.getAddress(), (Context) this.serviceRef.get()));

            // Tracked under a different event name from the click event in
            // handleAudioSwitchConnectAction.
            OneTrackReporter.trackEvent("prompt_popup_show", eventInfo);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Shows the toast saying the headset moved to another phone. With no switchTracker, nothing is
     * shown and no HeadsetInfo is built.
     */
    public void showDisconnectToast(String address, String headsetName, String otherPhoneName) {
        try {
            HeadsetInfo headsetInfo = this.candidateManager.getHeadsetState(address);

            if (this.switchTracker != null) {
                if (headsetInfo == null) {
                    Log.d(TAG, "disconnectToast headsetState is null");
                    // The headset name doubles as the model for the built HeadsetInfo; it is still
                    // null if the service is gone.
                    headsetInfo = createHeadsetState((Context) this.serviceRef.get(), address, headsetName);
                }
                this.switchTracker.showDisconnectedToast((Context) this.serviceRef.get(), headsetName, otherPhoneName, headsetInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints entries oldest first through SwitchLogEntry.toString, framed by start and end
     * markers.
     */
    public void dumpLog(PrintWriter pw) {
        try {
            pw.println("<<--- plugin audioswicth log start --->> ");
            if (this.switchLogs.size() == 0) {
                pw.println("\nAudio Switch never started!");
            } else {
                pw.println("\nAudio Switch log:");
                Iterator it = this.switchLogs.iterator();
                while (it.hasNext()) {
                    pw.println("  " + ((SwitchLogEntry) it.next()).toString());
                }
            }
            pw.println("<<--- audioswicth log end --->> ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDeviceId(String address, Context context) {
        String device_id = "";
        try {
            // Keys are "saved" followed by the address.
            // A missing entry or any error yields an empty string.
            device_id = context.getSharedPreferences("DeviceIdCached", Context.MODE_MULTI_PROCESS).getString("saved" + address, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device_id;
    }

    /**
     * 处理耳机发来的音频切换状态
     */
    public void handleSwitchStateChanged(BluetoothDevice bluetoothDevice, String msg) {
        try {
            if (!this.featureSupported || !AudioSwitchConst.isCurrentUser()) {
                Log.d(TAG, "handleAudioSwitchSateChanged, cloud data not permit");
            } else if (!TextUtils.isEmpty(msg) && msg.length() > 16 && this.serviceRef != null && this.serviceRef.get() != null) {
                // Only the character at index 15 is read, kept in range by the length check above
                // 16. The state is logged, not stored.
                Log.d(TAG, "receive audio switch state=" + msg.substring(15, 16));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理耳机发来的多连接状态指令，保存多连接开关状态
     */
    public void handleMultiConnectCmd(BluetoothDevice bluetoothDevice, String msg) {
        try {
            if (!this.featureSupported || !AudioSwitchConst.isCurrentUser()) {
                Log.d(TAG, "handleMultiConnectWithChangedAtCmd, cloud data not permit");
            } else if (!TextUtils.isEmpty(msg) && msg.length() > 16 && this.serviceRef != null && this.serviceRef.get() != null) {
                Log.d(TAG, "receive cmd = " + msg);
                boolean result = false;
                // Characters 14 and 15 hold one hex byte, and the length check above keeps the
                // substring in range. Bit 0x2 saves multi-connect state "1", otherwise "0". Bit
                // 0x1 without 0x2 also shows the alert. "03" saves "1"; "01" shows the alert and
                // saves "0".
                byte[] state_data = AudioSwitchConst.hexToBytes(msg.substring(14, 16));
                if (state_data != null && state_data.length >= 1) {
                    byte tmp = state_data[0];
                    if ((tmp & 2) != 0) {
                        result = true;
                    }
                    if ((tmp & 1) != 0 && !result) {
                        Log.d(TAG, "open audio switch lead to multi connect close");
                        // The alert is a short toast in the service's context.
                        Toast.makeText((Context) this.serviceRef.get(), ((MiuiFastConnectService) this.serviceRef.get()).getString(R.string.setting_alert_text), 0).show();
                    }
                    Log.d(TAG, "handleMultiConnectWithChangedAtCmd" + result);
                    if (result) {
                        AudioSwitchConst.saveMultiConnectSwitchState((Context) this.serviceRef.get(), bluetoothDevice, "1");
                    } else {
                        AudioSwitchConst.saveMultiConnectSwitchState((Context) this.serviceRef.get(), bluetoothDevice, "0");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Game mode feeds allowGameScan, shouldMuteVoice and handleMuteTimeout; calls made while
     * support is off or before setup are dropped.
     */
    public void updateGameMode(boolean gameMode) {
        try {
            if (this.audioPlaybackManager == null || !this.featureSupported) {
                Log.d(TAG, "updateGameMode, cloud data not permit");
            } else {
                this.audioPlaybackManager.setGameMode(gameMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //从headset获取的值，初始化AudioSwitchState
    public void initHeadsetAudioSwitchState(BluetoothDevice bluetoothDevice, byte[] extra_msg) {
        try {
            if (bluetoothDevice != null && isXiaomiAccountLoggedIn()) {
                String audioSwitchAt = AudioSwitchConst.formatDeviceId(extra_msg);
                Log.d(TAG, "initHeadsetAudioSwitchState = " + audioSwitchAt);
                // The identifier must be non-empty and supported by AudioSwitchConst before
                // anything is stored.
                if (!TextUtils.isEmpty(audioSwitchAt) && AudioSwitchConst.isAudioSwitchSupported((Context) this.serviceRef.get(), audioSwitchAt)) {
                    // Seeds local state only when none is stored yet: the type code is recorded,
                    // the switch state is set to "1", and 110 is queued after 500 ms.
                    if (TextUtils.isEmpty(AudioSwitchConst.getAudioSwitchState((Context) this.serviceRef.get(), bluetoothDevice))) {
                        //设备支持该特性，但是本地不存存在开关值
                        String deviceNameOx = AudioSwitchConst.getDeviceTypeCode(audioSwitchAt);
                        Log.d(TAG, "getAudioSwitchAtVersion = " + deviceNameOx);

                        AudioSwitchConst.setNewAudioSwitchAt((Context) this.serviceRef.get(), bluetoothDevice, deviceNameOx);
                        AudioSwitchConst.saveAudioSwitchState((Context) this.serviceRef.get(), bluetoothDevice, "1");

                        if (this.handler != null) {
                            this.handler.sendMessageDelayed(this.handler.obtainMessage(110, bluetoothDevice), 500);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate() {
        Log.d(TAG, "onCreate");
        try {
            //支持该特性，且非国际版，且是当前用户
            this.featureSupported = isAudioSwitchSupported() && !AudioSwitchConst.isInternationalBuild && AudioSwitchConst.isCurrentUser();
            Log.d(TAG, "mAudioSwichFeatureSupport = " + this.featureSupported);
            if (this.featureSupported) {
                startHandlerThread();
                if (this.handler != null) {
                    this.handler.sendMessage(this.handler.obtainMessage(100));
                }
            }
            // Registered whatever the support result, so the setting is watched even while the
            // feature is off.
            registerAudioSwitchObserver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the setting observer first, then tears down everything else through stopAll.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            unregisterAudioSwitchObserver();
            stopAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases in a fixed order: the scanner stops before the playback and connect managers go,
     * and the handler thread quits after them, discarding queued messages. A second call finds the
     * fields null and only logs.
     */
    public void stopAll() {
        Log.d(TAG, "onStop()");
        try {
            //停止ble扫描
            releaseLeScanner();
            //释放播放管理
            releaseAudioPlayback();
            //释放连接管理
            releaseConnectManager();
            //释放候选设备管理
            releaseCandidateManager();
            //注销广播
            unregisterReceiver2();
            //停止handler thread
            quitHandlerThread();
            unregisterAudioShareObserver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordLog(int connectType, int deviceType, int audioOutput) {
        try {
            // Keeps at most 21 entries: at 21 the head is dropped to 20 before the add brings it
            // back to 21. Entries stay oldest first, in the order dumpLog prints them.
            if (this.switchLogs.size() > 20) {
                this.switchLogs.remove();
            }
            // Each entry takes the current wall-clock time.
            this.switchLogs.add(new SwitchLogEntry(connectType, deviceType, audioOutput, System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fallback HeadsetInfo from an address and name, with the device id looked up from
     * cached preferences.
     */
    public HeadsetInfo createHeadsetState(Context context, String address, String model) {
        HeadsetInfo headsetInfo = null;
        try {
            // Returns null for a null context or an empty address.
            if (!(context == null || TextUtils.isEmpty(address))) {
                headsetInfo = new HeadsetInfo();
                headsetInfo.setAddress(address);
                headsetInfo.setName(model);
                headsetInfo.setDeviceId(getDeviceId(address, context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headsetInfo;
    }

    public boolean checkAudioOutputAvailable(int audioOutput) {
        boolean result = true;
        try {
            // The starting value is true, so an exception before any branch reports the output as
            // present and no switch follows.
            Log.d(TAG, "checkAudioOutputDeviceAvailable event = " + audioOutput);
            // A connected LE Audio device always counts as available, so no classic switch is
            // attempted while one is up.
            if (this.connectManager != null && this.connectManager.getLeaConnected()) {
                return true;
            }
            if (audioOutput == 1) {
                // For media, the result is false only when a playback manager exists, no wired
                // headset is plugged and connectManager reports no A2DP device. Wireless display
                // or mirror casting forces true regardless. A false result is what lets
                // handlePlaybackEvent and triggerEvent go on.
                if (this.audioPlaybackManager != null && !this.headsetPlugged) {
                    result = this.connectManager == null || this.connectManager.getA2dpConnected();
                }
                if (this.shareBlocked || this.castActive) {
                    result = true;
                }
            } else if ((audioOutput == 2 || audioOutput == 3) && this.audioPlaybackManager != null && !this.headsetPlugged && this.connectManager != null && !this.connectManager.getHeadsetConnected()) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "chec kAudio Output Device Available " + result);
        return result;
    }

    /**
     * Each update keeps its previous value while the service is unreachable.
     */
    private void updateShareBlocked() {
        try {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
                this.shareBlocked = AudioSwitchConst.isWirelessDisplay((Context) this.serviceRef.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCastState() {
        try {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
                this.castActive = AudioSwitchConst.isMirrorCasting((Context) this.serviceRef.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBtHalfClosed() {
        try {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
                this.btHalfClosed = AudioSwitchConst.isBluetoothRestricted((Context) this.serviceRef.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateScreenState() {
        try {
            this.screenOn = isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateWiredHeadset() {
        try {
            if (this.audioPlaybackManager != null) {
                this.headsetPlugged = this.audioPlaybackManager.isWiredHeadsetOn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only refreshes the connect manager's connection states; nothing is stopped.
     */
    private void stopConnectManager() {
        try {
            if (this.connectManager != null) {
                this.connectManager.refreshConnectionStates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The profile argument is not used; any connecting profile for the target counts.
     */
    private void handleDeviceConnecting(BluetoothDevice device, int profile) {
        try {
            Log.d(TAG, "onDeviceConnecting");
            if (device != null) {
                String targetAddress = device.getAddress();
                // A connecting event for the target while awaiting a reconnect shows the prompt
                // again.
                if (this.awaitingReconnect && !TextUtils.isEmpty(targetAddress) && targetAddress.equalsIgnoreCase(this.connectingAddress)) {
                    HeadsetInfo headsetInfo = this.candidateManager.getHeadsetState(targetAddress);
                    if (headsetInfo != null) {
                        reportPromptShow(headsetInfo);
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
     * Records a disconnect timestamp for every device. handleAudioDevicesRemoved checks it against
     * a 4000 ms window and handlePlaybackEvent against a 2000 ms throttle. previousState is not
     * read.
     */
    private void handleDeviceDisconnected(BluetoothDevice bluetoothDevice, int profileType, int previousState) {
        try {
            Log.d(TAG, "device disconnected profile");
            if (bluetoothDevice != null) {
                String targetAddress = bluetoothDevice.getAddress();
                if (this.candidateManager != null) {
                    this.candidateManager.recordTimestamp(targetAddress);
                }
                // While switching or awaiting a reconnect, only the target device matters here.
                // Its pending 20 s timeout is swapped for an immediate 102.
                if (this.audioSwitching || this.awaitingReconnect) {
                    if (!targetAddress.equalsIgnoreCase(this.connectingAddress)) {
                        return;
                    }
                    this.awaitingReconnect = false;
                    if (this.handler != null) {
                        if (this.handler.hasMessages(102)) {
                            this.handler.removeMessages(102);
                        }
                        if (this.candidateManager != null) {
                            HeadsetInfo headsetInfo = this.candidateManager.getHeadsetState(targetAddress);
                            // The looked-up HeadsetInfo may be null, and it is sent with message
                            // 102 as is.
                            this.handler.sendMessage(this.handler.obtainMessage(102, headsetInfo));
                        }
                    }
                    // An HFP (1) drop during a switch sets awaitingReconnect after the immediate
                    // 102 is queued, so a later connect of the same address still counts as
                    // success.
                    if (this.audioSwitching) {
                        if (profileType == 1) {
                            this.awaitingReconnect = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a profile connect: clears a preempted entry, schedules follow-up work, and for the
     * target of an attempt reports success.
     */
    private void handleDeviceConnected(BluetoothDevice bluetoothDevice, int connectType) {
        try {
            Log.d(TAG, "device connected profile =" + connectType);
            if (bluetoothDevice != null) {
                boolean isHfp = false;
                String targetConnectAddress = bluetoothDevice.getAddress();
                // Any connection of the preempted device clears it, so onScanResult stops trying
                // to take it back.
                if (!TextUtils.isEmpty(targetConnectAddress) && targetConnectAddress.equalsIgnoreCase(this.candidateManager.preemptedDevice)) {
                    this.candidateManager.preemptedDevice = "";
                    this.candidateManager.preemptedNoPlayCount = 0;
                }
                if (connectType == 1) {
                    isHfp = true;
                }
                // Every HFP connection, whether target or not, queues 110 after 1000 ms.
                if (isHfp && this.handler != null) {
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(110, bluetoothDevice), 1000);
                }
                // Success counts only for the address of the current attempt and only while
                // switching or awaiting a reconnect. The timeout 102 is removed so it cannot fire
                // after the success.
                if (!TextUtils.isEmpty(this.connectingAddress) && this.connectingAddress.equalsIgnoreCase(targetConnectAddress)) {
                    if (this.audioSwitching || this.awaitingReconnect) {
                        // The notification API is told about the connect before the success toast
                        // and event.
                        MiuiBluetoothNotificationApi.addConnectManager(bluetoothDevice, 1, 0);
                        this.audioSwitching = false;
                        reportStreamSuccess(bluetoothDevice);
                        if (this.handler != null && this.handler.hasMessages(102)) {
                            this.handler.removeMessages(102);
                        }
                        // An A2DP success queues 106 after 1000 ms.
                        if (connectType == 2 && this.handler != null) {
                            this.handler.sendMessageDelayed(this.handler.obtainMessage(106, bluetoothDevice), 1000);
                        }
                        recordLog(2, -1, -1);
                    }
                    // For the target, an HFP connect also queues 104 after 100 ms, whether or not
                    // a switch was in progress.
                    if (isHfp && this.handler != null) {
                        this.handler.sendMessageDelayed(this.handler.obtainMessage(104, bluetoothDevice), 100);
                    }
                    if (this.awaitingReconnect) {
                        this.awaitingReconnect = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the broadcast action to profile 1 for HFP or 2 for A2DP, and -1 for any other action.
     */
    public void handleConnectionStateChanged(Intent intent) {
        try {
            String action = intent.getAction();
            int newState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
            int previousState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
            Log.d(TAG, "handleConnectionStateChanged = " + newState);
            BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            int connectType;
            if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                connectType = 1;
            } else if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                connectType = 2;
            } else {
                connectType = -1;
            }
            // connectManager.refreshConnectionStates() runs on every HFP or A2DP state change, before the new state
            // is handled.
            stopConnectManager();
            // States follow BluetoothProfile: 2 is connected, 0 is disconnected and 1 is
            // connecting. Disconnecting (3) is ignored.
            if (newState == 2) {
                handleDeviceConnected(bluetoothDevice, connectType);
                return;
            } else if (newState == 0) {
                handleDeviceDisconnected(bluetoothDevice, connectType, previousState);
                // The notification API entry is removed after the disconnect has been handled.
                MiuiBluetoothNotificationApi.removeConnectManager(bluetoothDevice);
                return;
            } else if (newState == 1) {
                handleDeviceConnecting(bluetoothDevice, connectType);
                return;
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every scan result first updates the candidate list; the switch logic below runs only when
     * support is on and the service is live.
     */
    public void onScanResult(ScanResult result) {
        int finalAudioState = -1;
        try {
            if (this.featureSupported && this.serviceRef != null && this.serviceRef.get() != null) {
                this.candidateManager.onScanResult(result, (Context) this.serviceRef.get());
                // Acts only while a switch is pending or a preempted device is recorded. The scan
                // result itself is always handed to candidateManager first.
                if (this.pendingDeviceSwitch || !TextUtils.isEmpty(this.candidateManager.preemptedDevice)) {
                    Log.d(TAG, "state = " + this.pendingDeviceSwitch + ", " + this.candidateManager.preemptedDevice);
                    // A cellular call (3) wins over a VoIP call (2), which wins over media (1).
                    // With none of them the state stays -1 and nothing happens.
                    if (this.audioPlaybackManager.isInCall()) {
                        finalAudioState = 3;//正在通话
                    } else if (this.audioPlaybackManager.isPlayingPlaybackVOIPCall()) {
                        finalAudioState = 2;//正在网络通话
                    } else if (this.audioPlaybackManager.isPlayingPlaybackMedia()) {
                        finalAudioState = 1;//正在播放音乐
                    }

                    Log.d(TAG, "media state:" + finalAudioState);
                    if (finalAudioState != -1) {
                        if (this.pendingDeviceSwitch) {
                            //正在切换
                            HeadsetInfo headsetInfo = this.candidateManager.findAlternateDevice((Context) this.serviceRef.get());
                            // pendingDeviceSwitch is cleared only when trySwitchAudio returns
                            // true; otherwise the next scan result tries again.
                            if (headsetInfo != null && trySwitchAudio(headsetInfo, finalAudioState, (Context) this.serviceRef.get())) {
                                this.pendingDeviceSwitch = false;
                            }
                        } else if (!TextUtils.isEmpty(this.candidateManager.preemptedDevice)) {
                            // At a count of exactly 1, a 1000 ms low-latency scan window is
                            // scheduled. Once the count exceeds 5, the preempted device is taken
                            // back through triggerEvent.
                            if (this.candidateManager.preemptedNoPlayCount == 1) {
                                // Here 1000 is both the window length and the message payload.
                                scheduleScanReset(1000, 1000);
                            }
                            if (this.candidateManager.preemptedNoPlayCount > 5) {
                                triggerEvent(finalAudioState, this.candidateManager.preemptedDevice);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point when playback or a call starts. audioOutput is the needed output code, and
     * scanMode becomes the payload of the scan-window message when no candidate is found.
     */
    public void handlePlaybackEvent(int audioOutput, int scanMode) {
        try {
            // Switching needs the output missing, no switch in progress, screen on, Bluetooth not
            // restricted and the current user. The cached screen and restriction fields are kept
            // current by handleAction.
            if (!checkAudioOutputAvailable(audioOutput) && !this.audioSwitching && this.screenOn && !this.btHalfClosed && AudioSwitchConst.isCurrentUser()) {
                // findAlternateDevice picks the candidate from the scan data kept so far.
                HeadsetInfo headsetInfo = this.candidateManager.findAlternateDevice((Context) this.serviceRef.get());
                if (headsetInfo != null) {
                    int bitmap = headsetInfo.getAudioState();
                    // A candidate with profile bitmap 2 is dropped for media output (1), which
                    // sends this event down the scan-and-wait path instead.
                    if (audioOutput == 1 && bitmap == 2) {
                        headsetInfo = null;
                    }
                }
                if (headsetInfo != null) {
                    String address = headsetInfo.getAddress();
                    // Throttle: a candidate whose stored timestamp is under 2000 ms old is skipped
                    // for this event, and pendingDeviceSwitch is not set.
                    if (System.currentTimeMillis() - this.candidateManager.getTimestamp(address) < 2000) {
                        Log.d(TAG, "frequently operate");
                        return;
                    }
                    // The return value is ignored here; a false result leaves no pending retry.
                    trySwitchAudio(headsetInfo, audioOutput, (Context) this.serviceRef.get());
                } else {
                    // No usable candidate. Scanning is widened and pendingDeviceSwitch set, so
                    // onScanResult retries with fresh results; message 103 follows after 3000 ms.
                    scheduleScanReset(1000, scanMode);
                    if (DEBUG) {
                        Toast.makeText((Context) this.serviceRef.get(), ((MiuiFastConnectService) this.serviceRef.get()).getString(R.string.headset_autoswitch_test_no_device), 0).show();
                    }
                    this.pendingDeviceSwitch = true;
                    if (this.handler != null) {
                        // Message 103 is posted each time this branch runs, with a 3000 ms delay.
                        this.handler.sendMessageDelayed(this.handler.obtainMessage(103), 3000);
                    }
                }
            } else {
                Log.d(TAG, "checkAudioOutputDeviceAvailable = " + checkAudioOutputAvailable(audioOutput) + ", mAudioSwitching = " + this.audioSwitching);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes back a specific headset by address, as onScanResult does for a preempted device.
     * Screen and restriction state are read live here instead of from the cached fields.
     */
    public void triggerEvent(int audioOutput, String address) {
        try {
            //不需要改变，判断checkAudioOutputDeviceAvailable
            if (!checkAudioOutputAvailable(audioOutput) && !this.audioSwitching && isScreenOn() && !AudioSwitchConst.isBluetoothRestricted((Context) this.serviceRef.get()) && AudioSwitchConst.isCurrentUser()) {
                HeadsetInfo headsetInfo = this.candidateManager.getConnectedDevice(address, (Context) this.serviceRef.get());
                if (headsetInfo != null) {
                    if (!isLeAudioEnabledForAddress(address)) {
                        int i = headsetInfo.getAudioState();
                        //当前设备是否是可用的
                        if (i == 0) {
                            int audioOutput2;
                            if (audioOutput == 1) {
                                //媒体播放
                                audioOutput2 = 4;
                            } else if (audioOutput == 2 || audioOutput == 3) {
                                //视频通话、语音通话
                                audioOutput2 = 5;
                            } else {
                                Log.d(TAG, "triggerEvent, unknown event = " + audioOutput);
                                // An unknown code passes through, and startConnect then starts
                                // nothing, though eventTriggered is already set.
                                audioOutput2 = audioOutput;
                            }
                            this.eventTriggered = true;
                            startConnect(headsetInfo, audioOutput2, (Context) this.serviceRef.get());
                            return;
                        }
                        return;
                    }
                    Log.d(TAG, "le audio enable");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the headset's notice that it connected to another phone, recording both names for
     * the later disconnect toast.
     */
    public void handleHeadsetConnectedNewDevice(BluetoothDevice bluetoothDevice, String msg) {
        String otherPhoneName = "";
        try {
            if (!this.featureSupported || !AudioSwitchConst.isCurrentUser()) {
                Log.d(TAG, "handleHeadsetConnectedNewDevice, cloud data not permit");
                return;
            }
            if (bluetoothDevice != null && msg != null) {
                // getName is the headset's Bluetooth name, not this phone's.
                String phoneName = bluetoothDevice.getName();
                if (msg.length() > 16) {
                    // Longer messages drop a 14-character head and a 2-character tail, leaving the
                    // hex of the other phone's name. A 20-character message leaves 4 hex digits,
                    // which is 2 bytes. Messages of 16 characters or fewer are decoded whole.
                    msg = msg.substring(14, msg.length() - 2);
                }
                Log.d(TAG, "sub String = " + msg);
                byte[] otherPhoneNameBinaryArray = AudioSwitchConst.hexToBytes(msg);
                // A decode failure, including a null byte array, leaves otherPhoneName empty, and
                // the attempt is still recorded.
                try {
                    otherPhoneName = new String(otherPhoneNameBinaryArray, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "phone name" + otherPhoneName);
                // The headset's own Bluetooth name goes second. recordConnectAttempt stores it in
                // latestAddress, which handleAudioDevicesRemoved later passes to
                // showDisconnectToast as headsetName.
                recordConnectAttempt(bluetoothDevice.getAddress(), phoneName, otherPhoneName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
