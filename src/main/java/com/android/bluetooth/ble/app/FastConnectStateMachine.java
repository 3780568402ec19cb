/*
 * Decides whether a headset seen in a BLE scan should get a fast-connect popup, and then drives
 * its pairing or connection. A scan advert is held in mAdvInfo, with the device in mCurrentDevice.
 * isPreCheckPassed and checkAndStartConnecting filter it, and startProductActivity launches
 * MiuiFastConnectActivity with the advert bytes and bond flags. startConnectGatt later hands
 * account-key adverts to MiuiFastConnectV2, or bonds and connects classic devices, waiting for
 * discovery when the device is not yet cached. The five registered state objects share these
 * per-device fields through the static accessors at the end, and clearCurrentDeviceInfo resets
 * them between flows. Timeouts are posted as delayed messages, where a delay of -1 cancels the
 * pending message instead.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.android.bluetooth.ble.OneTrackInterfaceUtil;
import com.android.bluetooth.ble.PackageHelper;
import com.android.internal.util.StateMachine;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import miui.util.FeatureParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends the framework StateMachine, so its states handle messages one at a time on the looper
 * passed to create; the helpers here change shared fields without locking.
 */
public class FastConnectStateMachine extends StateMachine {
    /**
     * Identifiers for which startConnectGatt creates the bond over BR/EDR; filled in the static
     * block and compared with equals against the advert's identifier.
     */
    private static final String[] sSupportedDeviceIds;
    /**
     * Assigned by create before it checks the display manager and advert holder, so getInstance
     * can return an instance that was never started.
     */
    public static FastConnectStateMachine sInstance;
    /**
     * Neither state field is set in this class; the states write them through setLastStateStatic
     * and setCurrentStateStatic, and getStateIndex reads mCurrentState.
     */
    private FastConnectStateBase mLastState;
    private FastConnectStateBase mCurrentState;
    /**
     * The classic device the current flow is about; null between flows, and the notify and
     * adv-number helpers do nothing or return false while it is null.
     */
    private BluetoothDevice mCurrentDevice;
    /**
     * When non-null, buildAdvData takes the peer address bytes from it instead of from the scan
     * result's device; startConnectGatt only logs when it differs from mCurrentDevice.
     */
    protected BluetoothDevice mConnectingDevice;
    private DeviceIdSets mDeviceInfoManager;
    private BluetoothAdapter mBluetoothAdapter;
    private final ScanningState mIdleState;
    private final UiDisplayingState mPreCheckState;
    private final ConnectingState mConnectingState;
    /**
     * Holds a ResettingState under the name mBondingState; getStateIndex reports it as index 3.
     */
    private final ResettingState mBondingState;
    private final ConnectedState mConnectedState;
    private final MiuiFastConnectService mService;
    DisplayManager mDisplayManager;
    /**
     * Created once in the constructor with two 27-byte buffers and emptied by clear() in
     * clearCurrentDeviceInfo, so later reads do not hit null; the states can still replace it
     * through setAdvInfoStatic.
     */
    private FastConnectDevice2 mAdvInfo;
    /**
     * True from a createBond in startConnectGatt until a later startConnectGatt with a cached
     * device, or clearCurrentDeviceInfo; while true, a BONDED callback in onDeviceBondStateChanged
     * reruns startConnectGatt to connect.
     */
    private boolean mCreatingBond;
    /**
     * Set once startConnectGatt reaches the bonding step; while true, the notify methods skip the
     * extra bonded update they would otherwise send before a CONNECTED state.
     */
    protected boolean mBondPending;
    /**
     * Set when a connect was asked for before the device was in the cache; onDeviceAdded consumes
     * it and retries startConnectGatt.
     */
    private boolean mConnectPending;
    private boolean mInquiryPending;
    /**
     * Mirrored into the service by setWaitingForActivity; setWaitingForActivityPublic writes only
     * this field and does not tell the service.
     */
    private boolean mWaitingForActivity;
    /**
     * Remote callback to the popup; notifyClientState and notifyClientStateWithName skip the call
     * while it is null, and clearCurrentDeviceInfo drops it.
     */
    private FastConnectClientCallback mClientCallback;
    /**
     * True when the scan result that launched the popup was an extended (non-legacy) advert; reset
     * on the next launch with a legacy one.
     */
    private boolean mV4Result;
    private boolean mDebug;
    private boolean mDialogEnabled;
    /**
     * Last advert bytes seen; updateUIInfo sends deviceBleAdvDataUpdate only when the new bytes
     * differ from these.
     */
    private byte[] mLastAdvData;
    /**
     * Picks which map checkAdvNumChanged reads the cached advert number from;
     * clearCurrentDeviceInfo resets it to false, so the backup map is read until a state sets it.
     */
    private boolean mUseNewCache;
    /**
     * Advert number by cache key (account key or current address), a parallel backup copy, and a
     * by-classic-address copy used only for account-key adverts; all are ConcurrentHashMap, so
     * null keys and values throw.
     */
    private ConcurrentHashMap mAdvNumByKey;
    private ConcurrentHashMap mAdvNumByKeyBackup;
    private ConcurrentHashMap mAdvNumByMac;
    /**
     * Local adapter address, fetched once here and fetched again in isPreCheckPassed and
     * buildAdvData whenever it is still null.
     */
    private String mLocalAddress;
    /**
     * Not locked anywhere in this class; the states get it through getLockStatic.
     */
    private final Object mLock;
    private MiuiFastConnectV2 mFastConnectV2;

    /**
     * Builds the five states and adds them all at top level with no parent, so no state inherits
     * another's handling; scanning is the initial state. Nothing is processed until start(), which
     * create calls.
     */
    private FastConnectStateMachine(final Looper looper, final MiuiFastConnectService headsetService, final DeviceIdSets deviceInfoManager, final CloudControlManager cloudControlManager) {
        super("MiuiFastConnectStateMachine", Objects.requireNonNull(looper, "looper cannot be null"));
        this.mIdleState = new ScanningState(this);
        this.mPreCheckState = new UiDisplayingState(this);
        this.mConnectingState = new ConnectingState(this);
        this.mBondingState = new ResettingState(this);
        this.mConnectedState = new ConnectedState(this);
        // Debug logging for both the StateMachine and this class follows the VERBOSE level of the
        // MiuiFastConnect log tag, read once here.
        this.mDebug = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
        this.mClientCallback = null;
        this.mV4Result = false;
        this.mDialogEnabled = true;
        this.mAdvNumByKey = new ConcurrentHashMap();
        this.mAdvNumByKeyBackup = new ConcurrentHashMap();
        this.mAdvNumByMac = new ConcurrentHashMap();
        this.mLastAdvData = null;
        this.mLock = new Object();
        this.setDbg(this.mDebug);
        // The V2 pairing helper shares the same looper and service, so its work is serialised with
        // this machine's messages.
        this.mFastConnectV2 = MiuiFastConnectV2.createInstance(looper, headsetService, deviceInfoManager, cloudControlManager);
        this.mDeviceInfoManager = deviceInfoManager;
        Objects.requireNonNull(headsetService, "headsetService cannot be null");
        this.mService = headsetService;
        // "display" is the Context.DISPLAY_SERVICE name; a null result is only logged here, but
        // create then refuses to start the machine.
        this.mDisplayManager = (DisplayManager)headsetService.getSystemService("display");
        if (this.mDisplayManager == null) {
            Log.e("MiuiFastConnectStateMachine", "mDisplayManager: " + this.mDisplayManager);
        }
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (this.mBluetoothAdapter == null) {
            Log.e("MiuiFastConnectStateMachine", "mBluetoothAdapter null");
        }
        else {
            // mAdvInfo is built only when an adapter exists; with no adapter it stays null, and
            // create returns null without starting.
            this.mAdvInfo = new FastConnectDevice2(this.mBluetoothAdapter.getRemoteDevice("00:00:00:00:00:00"), 0, new byte[27], new byte[27]);
            this.mLocalAddress = this.mBluetoothAdapter.getAddress();
        }
        // Registration order matches the indexes getStateIndex returns, 0 through 4.
        this.addState(this.mIdleState);
        this.addState(this.mPreCheckState);
        this.addState(this.mConnectingState);
        this.addState(this.mBondingState);
        this.addState(this.mConnectedState);
        this.setInitialState(this.mIdleState);
    }

    /**
     * Each failed check returns false and clears the device info without resetting the adv number,
     * except the game-mode check, which returns false but keeps the device info. When the is_pad
     * feature is set, the rotation and game-mode checks are skipped and true is returned.
     */
    private boolean isPreCheckPassed() {
        if (this.mAdvInfo.isNotPairable()) {
            Log.e("MiuiFastConnectStateMachine", "Pre check box closed");
            this.clearCurrentDeviceInfo(false);
            return false;
        }
        // For encrypted adverts, the advert's short address must appear in the local address
        // string; a null local address skips this check rather than failing it.
        if (this.mAdvInfo.isEncrypted()) {
            if (this.mLocalAddress == null) {
                this.mLocalAddress = this.mBluetoothAdapter.getAddress();
            }
            if (this.mLocalAddress != null) {
                // The search starts at index 8 of the "XX:XX:XX:XX:XX:XX" form, so only the later
                // octets can match; for example, if getShortAddress returned "EE:FF" and the local
                // address were "AA:BB:CC:DD:EE:FF", indexOf would return 12 and the check would
                // pass.
                final int indexOf = this.mLocalAddress.indexOf(this.mAdvInfo.getShortAddress(), 8);
                if (indexOf == -1) {
                    Log.e("MiuiFastConnectStateMachine", "Pre check headset connected");
                    this.clearCurrentDeviceInfo(false);
                    return false;
                }
            }
            else {
                Log.e("MiuiFastConnectStateMachine", "Pre check localAddress null");
            }
        }
        if (FeatureParser.getBoolean("is_pad", false)) {
            return true;
        }
        if (this.mDisplayManager != null) {
            final Display[] displays = this.mDisplayManager.getDisplays();
            if (displays != null) {
                // Only the first display is checked; rotation 1 and 3 are Surface.ROTATION_90 and
                // ROTATION_270, the landscape rotations, which block the popup.
                final int rotation = displays[0].getRotation();
                if (rotation == 1 || rotation == 3) {
                    Log.e("MiuiFastConnectStateMachine", "Pre check phone horizontal");
                    this.clearCurrentDeviceInfo(false);
                    return false;
                }
            }
            else {
                Log.e("MiuiFastConnectStateMachine", "Pre check displays null");
            }
        }
        else {
            Log.e("MiuiFastConnectStateMachine", "Pre check displayManager null");
        }
        // The game-mode flag is read straight from the service field; it blocks the popup without
        // clearing mCurrentDevice, unlike the checks above.
        if (this.mService.mGameState) {
            Log.e("MiuiFastConnectStateMachine", "in gaming not popup");
            return false;
        }
        return true;
    }

    /**
     * Null in gives null out; otherwise the service's cache lookup decides, and a device not yet
     * discovered also gives null.
     */
    private CachedBluetoothDevice getCachedDevice(final BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return null;
        }
        return this.mService.getCachedDevice(bluetoothDevice);
    }

    /**
     * Runs its gates in order: RSSI threshold, adv-number change, flag 0x80, then a recent share
     * dialog for the same address. Any gate failure clears the device info without resetting the
     * adv number; only a failed launch resets it, so the same advert can retry. On success it
     * records V4 use, restarts discovery for uncached devices and arms two timeouts.
     */
    private boolean checkAndStartConnecting(final ScanResult scanResult) {
        // Stores the bytes seen at launch, so a later updateUIInfo only pushes adverts that
        // actually differ.
        if (!Arrays.equals(this.mLastAdvData, this.mAdvInfo.getAdvData())) {
            this.mLastAdvData = this.mAdvInfo.getAdvData();
        }
        // A non-zero extra byte at or below -30 is taken as the device's own RSSI and offset by
        // the tuning value. For example, extraByte -60 with tuning 5 gives a threshold of -55, so
        // RSSI -58 fails; an extra byte of 0 or -20 uses the service's fixed threshold instead.
        final byte extraByte = this.mAdvInfo.getExtraByte();
        int rssiThresdhold;
        if (extraByte != 0 && extraByte <= -30) {
            rssiThresdhold = extraByte + this.mService.getTuningRssi();
        }
        else {
            rssiThresdhold = this.mService.getRssiThresdhold();
        }
        if (this.mAdvInfo.getRssi() < rssiThresdhold) {
            Log.d("MiuiFastConnectStateMachine", "can't start activity rssi=" + this.mAdvInfo.getRssi() + ", rssiThreshold=" + rssiThresdhold);
            this.clearCurrentDeviceInfo(false);
            return false;
        }
        // Called with false, so it also stores the new advert number; an unchanged number, or no
        // current device, ends the flow.
        if (!this.checkAdvNumChanged(false)) {
            Log.d("MiuiFastConnectStateMachine", "can't start activity same adv number");
            this.clearCurrentDeviceInfo(false);
            return false;
        }
        if (this.mAdvInfo.isFlag80Set()) {
            Log.d("MiuiFastConnectStateMachine", "can't start activity left box");
            this.clearCurrentDeviceInfo(false);
            return false;
        }
        // showing_dialog_time holds milliseconds; when it is within the last 60000 ms and
        // is_showing_audio_share_dialog names this same address, no second popup is started.
        final long long1 = Settings.Global.getLong(this.mService.getContentResolver(), "showing_dialog_time", 0L);
        if (System.currentTimeMillis() - long1 < 60000L && this.mCurrentDevice != null && this.mCurrentDevice.getAddress() != null && this.mCurrentDevice.getAddress().equals(Settings.Global.getString(this.mService.getContentResolver(), "is_showing_audio_share_dialog"))) {
            Log.d("MiuiFastConnectStateMachine", "pairing dialog has showing, device is " + this.mCurrentDevice.getAddress());
            this.clearCurrentDeviceInfo(false);
            return false;
        }
        // Bit 0 is set when bonded and bit 1 when the profile state is CONNECTED; for example, a
        // bonded and connected headset gives 3, and an uncached one gives 0.
        int connectBondFlag;
        String deviceName = null;
        final CachedBluetoothDevice cachedDevice = this.getCachedDevice(this.mCurrentDevice);
        if (cachedDevice != null) {
            final int connectState = this.getConnectState(cachedDevice);
            connectBondFlag = 0;
            if (connectState == BluetoothProfile.STATE_CONNECTED) {
                connectBondFlag = 2;
            }
            final int bondFlags = 0 | ((cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) ? 1 : 0) | connectBondFlag;
            final String name = cachedDevice.getName();
            // The name is dropped when it is just the address, or when the advert's own device is
            // this device and it is not yet bonded, so the popup does not show a stale or
            // placeholder-like name.
            if (this.mCurrentDevice.getAddress().equals(name) || (this.mAdvInfo.getDevice() != null && this.mCurrentDevice.equals(this.mAdvInfo.getDevice()) && (bondFlags & 0x1) == 0x0)) {
                Log.e("MiuiFastConnectStateMachine", "checkAndStartConnecting device name is null");
                deviceName = null;
            }
            else {
                deviceName = name;
            }
            connectBondFlag = bondFlags;
        }
        else {
            connectBondFlag = 0;
        }
        Log.d("MiuiFastConnectStateMachine", "check state for MSG_CONNECT connectBondFlag: " + connectBondFlag + ", strDeviceName: " + deviceName);
        final String string = Settings.Global.getString(this.mService.getContentResolver(), "miui_nearby_show_dialog");
        // A non-empty miui_nearby_show_dialog value is only logged; the launch below still goes
        // ahead.
        if (!TextUtils.isEmpty(string)) {
            Log.e("MiuiFastConnectStateMachine", "current already show dialog: " + string);
        }
        // A failed launch clears with resetAdvNum true, which stores "1000" for the key, so the
        // next advert counts as changed and can retry.
        if (!this.startProductActivity(connectBondFlag, deviceName, scanResult)) {
            this.clearCurrentDeviceInfo(true);
            return false;
        }
        // Non-legacy results come from extended advertising; the isShowAuxTestV4 VERBOSE tag also
        // shows a toast for testing.
        if (!scanResult.isLegacy()) {
            this.mV4Result = true;
            Log.d("MiuiFastConnectStateMachine", "aux result " + scanResult);
            if (Log.isLoggable("isShowAuxTestV4", Log.VERBOSE)) {
                Toast.makeText(this.mService, "FastPair with V4", 0).show();
            }
        }
        else {
            this.mV4Result = false;
        }
        // Discovery is restarted only for uncached devices, so that onDeviceAdded can fire;
        // cancel, a 10 ms pause, then start. The sleep runs on the state machine thread and holds
        // up its messages for that time.
        if (this.getCachedDevice(this.mCurrentDevice) == null) {
            this.mBluetoothAdapter.cancelDiscovery();
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            this.mBluetoothAdapter.startDiscovery();
        }
        // Message 3 is posted after 2.5 s and message 4 after 15 s; onDeviceAdded cancels message
        // 4 with a delay of -1.
        this.mInquiryPending = true;
        this.sendDelayedMessageAt(3, 2500L);
        this.sendDelayedMessageAt(4, 15000L);
        return true;
    }

    /**
     * Returns false when Bluetooth is off or the launch block throws. When checkStartActivity
     * declines, no activity starts but it still returns true, posts message 26 after 5 s and marks
     * the service as waiting.
     */
    private boolean startProductActivity(final int connectBondFlag, final String deviceName, final ScanResult scanResult) {
        this.mService.setProtocol(2);
        // The device id comes from the protocol 2 scan data; when the resource XML maps it to a V1
        // id, the plugin checks use that id instead, while the bundle key and plugin info still
        // use the raw id.
        String deviceId = this.mService.getDeviceId(2, this.mAdvInfo.getScanData());
        String mappingV1DeviceId = null;
        if (!TextUtils.isEmpty(deviceId)) {
            // Parsing the resource XML also updates Constants.initialized, read into extraData[2]
            // below; with an empty device id the previous value is reused.
            mappingV1DeviceId = this.getMappingV1DeviceId(deviceId);
        }
        Log.d("MiuiFastConnectStateMachine", "startProductActivity: mappingV1DeviceId=" + mappingV1DeviceId);
        final Intent intent = new Intent(this.mService, MiuiFastConnectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setAction("com.android.bluetooth.FAST_CONNECT_DEVICE");
        intent.putExtra("android.bluetooth.device.extra.DEVICE", this.mAdvInfo.getDevice());
        // Three entries: the current address, the all-zero address, and the display name chosen by
        // the caller, which may be null.
        intent.putExtra("headset_addresses", new String[] { this.mCurrentDevice.getAddress(), "00:00:00:00:00:00", deviceName });
        intent.putExtra("headset_miui_data", this.mAdvInfo.getScanData());
        intent.putExtra("headset_adv_row_bytes", this.mAdvInfo.getAdvData());
        // Layout: [0] advert RSSI, [1] bond flags from checkAndStartConnecting, [2] 1 when the
        // resource XML is enabled, [3] the constant 2, [4] 1 when the plugin more-setting is
        // enabled for the chosen id.
        final int[] extraData = new int[5];
        extraData[0] = this.mAdvInfo.getRssi();
        extraData[1] = connectBondFlag;
        extraData[2] = (Constants.initialized ? 1 : 0);
        extraData[3] = 2;
        int pluginMoreSetting;
        if (this.mService.isPluginmoreSettingEnable(TextUtils.isEmpty(mappingV1DeviceId) ? deviceId : mappingV1DeviceId)) {
            pluginMoreSetting = 1;
        }
        else {
            pluginMoreSetting = 0;
        }
        extraData[4] = pluginMoreSetting;
        intent.putExtra("headset_extra_data", extraData);
        intent.putExtra("current_a2dp_devices", this.mService.getHeadsetNum());
        final boolean pluginDeviceSupport = this.mService.isPluginDeviceSupport(TextUtils.isEmpty(mappingV1DeviceId) ? deviceId : mappingV1DeviceId);
        Log.d("MiuiFastConnectStateMachine", "startProductActivity: isPluginDevice=" + pluginDeviceSupport);
        final Bundle bundle = new Bundle();
        // The bundle key is the device id itself, holding whether a plugin supports it; plugin
        // info is added only for supported devices.
        bundle.putBoolean(deviceId, pluginDeviceSupport);
        if (pluginDeviceSupport) {
            bundle.putString("pluginDeviceInfo", this.mService.getDeviceInfoFromPlugin(deviceId));
        }
        intent.putExtras(bundle);
        if (this.mBluetoothAdapter != null && this.mBluetoothAdapter.isEnabled()) {
            // Battery data from this scan result is saved before the popup is decided on.
            this.mService.saveBattery(scanResult);
            try {
                Log.d("MiuiFastConnectStateMachine", "startProductActivity: mCurrentDevice=" + this.mCurrentDevice.getAddress());
                final CachedBluetoothDevice cachedDevice = this.getCachedDevice(this.mCurrentDevice);
                boolean leAudioConnected = false;
                if (cachedDevice != null) {
                    leAudioConnected = cachedDevice.isConnectedLeAudioDevice();
                }
                Log.d("MiuiFastConnectStateMachine", "startProductActivity: getHFPConnectState = " + this.getHfpConnectState(this.mCurrentDevice) + ",getNotifyFlags = " + NotifyFlagReader.getNotifyFlags(deviceId, this.mService) + ", getLEAConnectState = " + leAudioConnected);
                // The notify bar is wanted only when the notify flag is set for this id and the
                // service has a cached id for the current address.
                final boolean showNotifyBar = NotifyFlagReader.getNotifyFlags(deviceId, this.mService) && !TextUtils.isEmpty(this.mService.getCachedDeviceId(this.mCurrentDevice.getAddress()));
                if (this.mService.checkStartActivity(this.mCurrentDevice, showNotifyBar, leAudioConnected)) {
                    // On supported base versions the connect manager is told a dialog is showing;
                    // updateUIInfo later resets this with false when the advert becomes
                    // unpairable.
                    if (this.mService != null && this.mService.checkBaseVersionForMiuiNotification()) {
                        this.mService.saveShowDialogToConnectManager(this.mCurrentDevice, true);
                    }
                    this.mService.startActivity(intent);
                }
            }
            catch (Exception ex) {
                Log.e("MiuiFastConnectStateMachine", "checkAndStartConnecting: Exception " + ex);
                return false;
            }
            // Message 26 is armed after 5000 ms, and the waiting flag is set and passed to the
            // service, whether or not the activity was actually started above.
            this.sendDelayedMessageAt(26, 5000L);
            this.setWaitingForActivity(true);
            OneTrackInterfaceUtil.getInstance().trackBluetoothFastConnectInternal(this.mAdvInfo.getIdentifier());
            return true;
        }
        Log.d("MiuiFastConnectStateMachine", "startProductActivity: bluetooth is off");
        return false;
    }

    /**
     * True when either the right or left MAC of the current advert is non-empty and equals the new
     * advert's one, ignoring case. Any exception is printed and yields false.
     */
    private boolean isSameDevice(FastConnectDevice2 currentAdvInfo, FastConnectDevice2 tempAdvInfo) {
        boolean retVal = false;
        try {
            if (this.mDebug) {
                Log.d("MiuiFastConnectStateMachine", "rightMac: " + currentAdvInfo.getRightMac() + ", leftMac: " + currentAdvInfo.getLeftMac());
            }
            if (currentAdvInfo != null && tempAdvInfo != null && ((!TextUtils.isEmpty(currentAdvInfo.getRightMac()) && currentAdvInfo.getRightMac().equalsIgnoreCase(tempAdvInfo.getRightMac())) || (!TextUtils.isEmpty(currentAdvInfo.getLeftMac()) && currentAdvInfo.getLeftMac().equalsIgnoreCase(tempAdvInfo.getLeftMac())))) {
                retVal = true;
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        return retVal;
    }

    /**
     * With no current device or advert it returns false. Account-key adverts are accepted when the
     * key equals the current one; with a different key they are accepted when the RSSI is exactly
     * -900 and the device address matches, when a right or left MAC equals the current address, or
     * when isSameDevice matches. Other adverts are accepted only when their full address equals
     * the current address.
     */
    private boolean allowUpdateUIInfo(final FastConnectDevice2 advInfo) {
        boolean allowUpdate = false;
        if (this.mCurrentDevice != null && advInfo != null) {
            if (advInfo.isVerified()) {
                if (!advInfo.getKey().equals(this.mAdvInfo.getKey())) {
                    if (advInfo.getRssi() == -900 && advInfo.getDevice() != null && this.mCurrentDevice.getAddress().equals(advInfo.getDevice().getAddress())) {
                        Log.d("MiuiFastConnectStateMachine", "1 allowUpdateUIInfo Temp Account Key: " + advInfo.getKey() + ", Current Account Key: " + this.mAdvInfo.getKey());
                        allowUpdate = true;
                    }
                    else {
                        final String rightMac = advInfo.getRightMac();
                        final String leftMac = advInfo.getLeftMac();
                        if (this.mDebug) {
                            Log.d("MiuiFastConnectStateMachine", "rightMac: " + rightMac + ", leftMac: " + leftMac + ", mCurrentDevice:" + this.mCurrentDevice);
                        }
                        // For example, a current address "AA:BB:CC:DD:EE:01" and a leftMac
                        // "aa:bb:cc:dd:ee:01" match through equalsIgnoreCase, so the update is
                        // allowed despite the different account key.
                        if (!TextUtils.isEmpty(this.mCurrentDevice.getAddress()) && (this.mCurrentDevice.getAddress().equalsIgnoreCase(rightMac) || this.mCurrentDevice.getAddress().equalsIgnoreCase(leftMac))) {
                            Log.d("MiuiFastConnectStateMachine", "2 allowUpdateUIInfo due to br/edr address are equal");
                            allowUpdate = true;
                        }
                        else if (this.isSameDevice(this.mAdvInfo, advInfo)) {
                            Log.d("MiuiFastConnectStateMachine", "2 allowUpdateUIInfo, currentAdvDataInfo equals temAdvInfo");
                            allowUpdate = true;
                        }
                        if (this.mDebug) {
                            Log.d("MiuiFastConnectStateMachine", "2 allowUpdateUIInfo Temp Account Key: " + advInfo.getKey() + ", Current Account Key: " + this.mAdvInfo.getKey());
                        }
                    }
                }
                else {
                    allowUpdate = true;
                }
            }
            else if (advInfo.getFullAddress().equals(this.mCurrentDevice.getAddress())) {
                allowUpdate = true;
            }
            Log.d("MiuiFastConnectStateMachine", "current device: " + BluetoothUtil.maskMacAddress(this.mCurrentDevice.getAddress()) + ", updateData: " + allowUpdate);
        }
        return allowUpdate;
    }

    /**
     * Protocol 2 is passed to match the setProtocol(2) and getDeviceId(2, …) calls in
     * startProductActivity.
     */
    private boolean checkAdvData(final byte[] advData) {
        return this.mService.checkAdvData(advData, 2);
    }

    /**
     * Keeps the field and the service's copy in step; setWaitingForActivityStatic goes through
     * here, but setWaitingForActivityPublic does not.
     */
    private void setWaitingForActivity(final boolean waiting) {
        this.mWaitingForActivity = waiting;
        if (this.mService != null) {
            this.mService.setWaitingForActivityStarted(this.mWaitingForActivity);
        }
    }

    /**
     * With resetAdvNum true, this stores "1000" as the advert number for the current key, so the next real
     * number always counts as changed. With resetAdvNum false, it compares the advert's number with the
     * cached one and stores it when different. Returns false when there is no current device or
     * the number is unchanged.
     */
    private boolean checkAdvNumChanged(final boolean resetAdvNum) {
        if (this.mCurrentDevice == null) {
            return false;
        }
        // key holds the advert number being compared, not a map key; the value from
        // getDeviceAddress is what gets stored.
        String key = "1000";
        if (!resetAdvNum) {
            key = this.mAdvInfo.getDeviceAddress();
        }
        String cacheKey;
        // The cache key is the account key for account-key adverts, otherwise the current address.
        // ConcurrentHashMap rejects null keys and values, so cacheKey and key must not be null when they
        // are stored.
        if (this.mAdvInfo.isVerified()) {
            cacheKey = this.mAdvInfo.getKey();
        }
        else {
            cacheKey = this.mCurrentDevice.getAddress();
        }
        // The classic address indexes mAdvNumByMac, the fallback used when the account-key map has
        // no entry.
        String key2 = null;
        if (this.mCurrentDevice != null) {
            key2 = this.mCurrentDevice.getAddress();
        }
        ConcurrentHashMap concurrentHashMap;
        if (this.mUseNewCache) {
            concurrentHashMap = this.mAdvNumByKey;
        }
        else {
            concurrentHashMap = this.mAdvNumByKeyBackup;
        }
        // A reset writes both key maps whatever mUseNewCache is, and the by-address map only for
        // account-key adverts with an address.
        if (resetAdvNum) {
            this.mAdvNumByKey.put(cacheKey, key);
            this.mAdvNumByKeyBackup.put(cacheKey, key);
            if (!TextUtils.isEmpty(key2) && this.mAdvInfo.isVerified()) {
                this.mAdvNumByMac.put(key2, key);
            }
            else {
                Log.d("MiuiFastConnectStateMachine", "address is empty, when put cachedadvnum");
            }
            return true;
        }
        if (concurrentHashMap != null) {
            String cachedAdvNum = (String)concurrentHashMap.get(cacheKey);
            // An empty or missing entry falls back to the by-address map, for account-key adverts
            // only; if that is also missing, cachedAdvNum stays empty and the number counts as
            // changed.
            if (TextUtils.isEmpty(cachedAdvNum)) {
                Log.d("MiuiFastConnectStateMachine", "cachedAdvNum with accountkeyId is empty, check cachedAdvNum with mac");
                if (!TextUtils.isEmpty(key2) && this.mAdvInfo.isVerified()) {
                    cachedAdvNum = (String)this.mAdvNumByMac.get(key2);
                }
                else {
                    Log.d("MiuiFastConnectStateMachine", "address is empty, when get cachedadvnum");
                }
            }
            Log.d("MiuiFastConnectStateMachine", "mClientCallBack: " + this.mClientCallback + ", cachedAdvNum: " + cachedAdvNum + ", advNum: " + key + ", r: " + this.mUseNewCache);
            // For example, cached "5" against advert "5" returns false; advert "6" stores "6" and
            // returns true. With mUseNewCache false, only the backup map, the one read here, is
            // written.
            if (cachedAdvNum == null || !cachedAdvNum.equals(key)) {
                if (this.mUseNewCache) {
                    this.mAdvNumByKey.put(cacheKey, key);
                    this.mAdvNumByKeyBackup.put(cacheKey, key);
                }
                else {
                    concurrentHashMap.put(cacheKey, key);
                }
                if (!TextUtils.isEmpty(key2) && this.mAdvInfo.isVerified()) {
                    this.mAdvNumByMac.put(key2, key);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the work is handed to V2 or deferred until discovery finds the device;
     * every other path returns true, including the one that only reports a connecting state. The
     * uncached branch below is reached only by account-key adverts called with connectGatt false,
     * since the other uncached cases return earlier.
     */
    private boolean startConnectGatt(final boolean connectGatt, final boolean forceUseFastPairV1) {
        Log.d("MiuiFastConnectStateMachine", "3 start connect gatt: " + connectGatt + ", accountKeyProtocal: " + this.mAdvInfo.isVerified() + ", connect device: " + this.mConnectingDevice);
        // Account-key devices pair through V2 when connectGatt is true. Scanning and discovery stop so they
        // do not compete with pairing.
        if (this.mAdvInfo.isVerified() && connectGatt) {
            // Before V2 pairing, an unbonded device with a supported major id gets an
            // address-to-identifier record in the service with an empty middle field.
            final int bondState = this.mCurrentDevice.getBondState();
            if (this.mService != null && bondState == BluetoothDevice.BOND_NONE) {
                final String identifier = this.mAdvInfo.getIdentifier();
                final int hexPrefix = BluetoothUtil.parseHexPrefix(identifier);
                Log.d("MiuiFastConnectStateMachine", "AccountKeyProtocal device = " + this.mCurrentDevice + " deviceId = " + identifier + " majorId = " + hexPrefix);
                if (BluetoothUtil.isSupportedMajorId(hexPrefix)) {
                    Log.d("MiuiFastConnectStateMachine", "updateOrInsert");
                    this.mService.updateOrInsert(this.mCurrentDevice.getAddress(), "", identifier);
                }
            }
            // BLE scanning and discovery stop after V2 starts, so they do not compete with
            // pairing.
            this.mFastConnectV2.startPair(this.mAdvInfo.getDevice(), this.mAdvInfo.getIdentifier());
            this.stopBleScan();
            this.mBluetoothAdapter.cancelDiscovery();
            return false;
        }
        if (!this.mCurrentDevice.equals(this.mConnectingDevice)) {
            Log.e("MiuiFastConnectStateMachine", "connect address may be error");
        }
        final CachedBluetoothDevice cachedDevice = this.getCachedDevice(this.mCurrentDevice);
        // Not-cached classic devices wait for discovery: mConnectPending tells onDeviceAdded to
        // call back here, and messages 3 and 4 are re-armed with arg1 0.
        if (cachedDevice == null && !this.mAdvInfo.isVerified()) {
            this.mConnectPending = true;
            this.mBluetoothAdapter.cancelDiscovery();
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            this.mBluetoothAdapter.startDiscovery();
            this.sendDelayedMessageSimple(3, 0, 2500L);
            this.sendDelayedMessageSimple(4, 0, 15000L);
            return false;
        }
        // The bond broadcast goes out first, then BLE scanning restarts with a 5 s timeout and
        // discovery is cancelled.
        this.sendBondIntent(false, forceUseFastPairV1);
        this.stopBleScan();
        this.startBleScan(5000L);
        this.mBluetoothAdapter.cancelDiscovery();
        this.mInquiryPending = false;
        this.mConnectPending = false;
        final String identifier2 = this.mAdvInfo.getIdentifier();
        // non-zero: create the bond over BR/EDR
        int bondEdr = 0;
        // The loop does not stop at the first match; a match anywhere in the list sets bondEdr.
        for (final String supportedId : FastConnectStateMachine.sSupportedDeviceIds) {
            if (supportedId.equals(identifier2)) {
                Log.d("MiuiFastConnectStateMachine", "start createBond EDR: " + this.mCurrentDevice);
                bondEdr = 1;
            }
        }
        int flags = 0;
        // Bit 0 of the id's minor id also forces BR/EDR; for example, a minor id of 3 sets it and
        // 2 does not.
        if (this.mDeviceInfoManager != null && this.mDeviceInfoManager.getDeviceIdInfo(identifier2) != null) {
            flags = this.mDeviceInfoManager.getDeviceIdInfo(identifier2).getMinorId();
        }
        if ((flags & 0x1) == 0x1) {
            Log.d("MiuiFastConnectStateMachine", "Leaudio need createBond EDR. ");
            bondEdr = 1;
        }
        this.mBondPending = true;
        // mCreatingBond makes the later BONDED callback in onDeviceBondStateChanged come back here
        // and connect.
        if (cachedDevice == null) {
            Log.d("MiuiFastConnectStateMachine", "start connect createBond: " + BluetoothUtil.maskMacAddress(this.mCurrentDevice.getAddress()));
            this.mCreatingBond = true;
            if (!TextUtils.isEmpty(identifier2) && this.mService != null && this.mCurrentDevice.getBondState() == BluetoothDevice.BOND_NONE && BluetoothUtil.isSupportedMajorId(BluetoothUtil.parseHexPrefix(identifier2))) {
                Log.d("MiuiFastConnectStateMachine", "strMac updateOrInsert deviceId = " + identifier2);
                this.mService.updateOrInsert(this.mCurrentDevice.getAddress(), "", identifier2);
            }
            if (bondEdr != 0) {
                this.mCurrentDevice.createBond(BluetoothDevice.TRANSPORT_BREDR);
                return true;
            }
            this.mCurrentDevice.createBond();
            return true;
        }
        else {
            final int connectState = this.getConnectState(cachedDevice);
            // A device already connecting, outside a bond this class started, is only reported to
            // the client, with nothing else started.
            if (!this.mCreatingBond && connectState == BluetoothProfile.STATE_CONNECTING) {
                Log.e("MiuiFastConnectStateMachine", "start connect device not disconnected");
                this.notifyClientState(this.mCurrentDevice.getAddress(), connectState);
                return true;
            }
            this.mCreatingBond = false;
            Log.d("MiuiFastConnectStateMachine", "start connect connect: " + BluetoothUtil.maskMacAddress(this.mCurrentDevice.getAddress()));
            final int bondState3 = cachedDevice.getBondState();
            // Bonded devices report state 1, STATE_CONNECTING, before connect(true); unbonded ones
            // pair, over BR/EDR when bondEdr is set. A device still BONDING falls through with no
            // action and returns true.
            if (bondState3 == BluetoothDevice.BOND_BONDED) {
                this.notifyClientState(this.mCurrentDevice.getAddress(), 1);
                cachedDevice.connect(true);
            }
            else if (bondState3 == BluetoothDevice.BOND_NONE) {
                if (this.mService != null) {
                    final String identifier3 = this.mAdvInfo.getIdentifier();
                    final int hexPrefix3 = BluetoothUtil.parseHexPrefix(identifier3);
                    Log.d("MiuiFastConnectStateMachine", "device = " + this.mCurrentDevice + " deviceId = " + identifier3 + " majorId = " + hexPrefix3);
                    if (BluetoothUtil.isSupportedMajorId(hexPrefix3)) {
                        Log.d("MiuiFastConnectStateMachine", "updateOrInsert");
                        this.mService.updateOrInsert(this.mCurrentDevice.getAddress(), "", identifier3);
                    }
                }
                if (bondEdr != 0) {
                    this.mCurrentDevice.createBond(BluetoothDevice.TRANSPORT_BREDR);
                    return true;
                }
                cachedDevice.startPairing();
            }
            return true;
        }
    }

    /**
     * Logs the raw record as upper-case hex with a comma after every byte, for example
     * "[02,01,06,]"; results without a scan record log nothing.
     */
    private void dumpScanRecord(final ScanResult scanResult, final String prevState) {
        final ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord == null) {
            return;
        }
        final byte[] bytes = scanRecord.getBytes();
        if (this.mDebug) {
            Log.d("MiuiFastConnectStateMachine", "dumpScanRecord: scanRecord: " + scanRecord + ", device: " + scanResult.getDevice());
        }
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < bytes.length; ++i) {
            sb.append(String.format(Locale.US, "%02X,", bytes[i]));
        }
        sb.append(']');
        Log.d("MiuiFastConnectStateMachine", "dumpScanRecord " + prevState + " getBytes: " + sb.toString());
    }

    /**
     * Needs service data longer than 14 bytes, a device, and a peer address that parses to 6
     * bytes; otherwise null. Byte 0 is set to 19, bytes 1–20 are copied or derived from the
     * service data and addresses, and bytes 21–23 stay zero.
     */
    private byte[] buildAdvData(final ScanResult scanResult) {
        final ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord == null) {
            return null;
        }
        final byte[] serviceData = scanRecord.getServiceData(AdvDataUtils.HEADSET_SERVICE_UUID);
        if (scanResult.getDevice() != null && serviceData != null && serviceData.length > 14) {
            // Service data bytes 0–3 go to 1–4, byte 15 (or 0 when absent) to 5, byte 12 to 6,
            // bytes 4–5 to 7–8, and bytes 11, 13 and 14 to 18–20.
            final byte[] array = new byte[24];
            array[1] = serviceData[0];
            array[2] = serviceData[1];
            array[3] = serviceData[2];
            array[4] = serviceData[3];
            if (serviceData.length > 15) {
                array[5] = serviceData[15];
            }
            else {
                array[5] = 0;
            }
            array[6] = serviceData[12];
            array[7] = serviceData[4];
            array[8] = serviceData[5];
            array[9] = 0;
            array[10] = 0;
            array[11] = 0;
            final String parseDeviceIdFromServiceData = AdvDataUtils.getAccountKey(serviceData);
            // The bonded-device lookup returns an address string, upper-cased for getRemoteDevice;
            // a malformed address throws and is only printed, leaving the local address unused.
            final String bondedDeviceAccountKey = this.mService.getBondedDeviceAccountKey(parseDeviceIdFromServiceData);
            // bonded devices and results without RSSI carry the local address
            boolean useLocalAddress = false;
            if (bondedDeviceAccountKey != null) {
                try {
                    final CachedBluetoothDevice cachedDevice = this.getCachedDevice(this.mBluetoothAdapter.getRemoteDevice(bondedDeviceAccountKey.toUpperCase()));
                    if (cachedDevice != null && cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        useLocalAddress = true;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (!useLocalAddress && scanResult.getRssi() == 0) {
                useLocalAddress = true;
            }
            if (useLocalAddress) {
                if (this.mLocalAddress == null) {
                    this.mLocalAddress = this.mBluetoothAdapter.getAddress();
                }
                // Octets 3, 4 and 5 of the local address are written reversed into bytes 11, 10
                // and 9; without the local address these stay zero.
                final byte[] localAddress = BluetoothUtil.parseMacAddress(this.mLocalAddress);
                if (localAddress != null) {
                    array[11] = localAddress[3];
                    array[10] = localAddress[4];
                    array[9] = localAddress[5];
                }
            }
            byte[] parseMacAddress = BluetoothUtil.parseMacAddress(scanResult.getDevice().getAddress());
            final BluetoothDevice connectingDevice = this.mConnectingDevice;
            if (connectingDevice != null) {
                parseMacAddress = BluetoothUtil.parseMacAddress(connectingDevice.getAddress());
            }
            // Peer octets are placed in the order 1, 0, 2, 5, 4, 3; if the parser returned
            // "11:22:33:44:55:66" as its six octets in order, bytes 12–17 would be 22, 11, 33, 66,
            // 55, 44.
            if (parseMacAddress != null && parseMacAddress.length == 6) {
                array[12] = parseMacAddress[1];
                array[13] = parseMacAddress[0];
                array[14] = parseMacAddress[2];
                array[15] = parseMacAddress[5];
                array[16] = parseMacAddress[4];
                array[17] = parseMacAddress[3];
                array[18] = serviceData[11];
                array[19] = serviceData[13];
                array[20] = serviceData[14];
                array[0] = 19;
                return array;
            }
        }
        return null;
    }

    /**
     * Two broadcast forms share the same action and target package and go to all users. The V1
     * form, used when forced or for non-account-key adverts, sends the all-zero peer, XFPS false
     * and the current time; the account-key form sends the current address as both devices, unless
     * clear is true.
     */
    private void sendBondIntent(final boolean clear, final boolean forceUseFastPairV1) {
        Log.d("MiuiFastConnectStateMachine", "Ignore Intent AccountKeyProtocal: " + this.mAdvInfo.isVerified() + ", clear: " + clear + ", forceUseFastPairV1: " + forceUseFastPairV1);
        if (forceUseFastPairV1 || !this.mAdvInfo.isVerified()) {
            String address = "00:00:00:00:00:00";
            if (this.mCurrentDevice != null) {
                address = this.mCurrentDevice.getAddress();
            }
            Settings.Global.putLong(this.mService.getContentResolver(), "fast_connect_show_dialog", System.currentTimeMillis());
            final Intent intent = new Intent("miui.bluetooth.FAST_CONNECT_DEVICE_BOND");
            intent.putExtra("FAST_CONNECT_CURRENT_DEVICE", address);
            intent.putExtra("FAST_CONNECT_PEER_DEVICE", "00:00:00:00:00:00");
            intent.putExtra("android.intent.extra.PACKAGE_NAME", "com.xiaomi.bluetooth");
            intent.putExtra("XFPS_SUPPORTED", false);
            // Setting an explicit package limits delivery to the package PackageHelper picks for
            // this service.
            intent.setPackage(PackageHelper.getBroadcastPackage(this.mService));
            this.mService.sendBroadcastAsUser(intent, UserHandle.ALL);
            return;
        }
        String address2 = "00:00:00:00:00:00";
        // With clear true, the broadcast clears state: a zero address, a dialog timestamp of 0, and
        // XFPS false.
        if (this.mCurrentDevice != null && !clear) {
            address2 = this.mCurrentDevice.getAddress();
        }
        Settings.Global.putLong(this.mService.getContentResolver(), "fast_connect_show_dialog", clear ? 0L : System.currentTimeMillis());
        final Intent intent2 = new Intent("miui.bluetooth.FAST_CONNECT_DEVICE_BOND");
        intent2.putExtra("FAST_CONNECT_CURRENT_DEVICE", address2);
        intent2.putExtra("FAST_CONNECT_PEER_DEVICE", address2);
        intent2.putExtra("android.intent.extra.PACKAGE_NAME", "com.xiaomi.bluetooth");
        intent2.putExtra("XFPS_SUPPORTED", !clear);
        intent2.setPackage(PackageHelper.getBroadcastPackage(this.mService));
        this.mService.sendBroadcastAsUser(intent2, UserHandle.ALL);
    }

    /**
     * Turns a hex string into bytes, SHA-1 hashes them and keeps the first 10 hex characters, i.e.
     * 5 bytes of the digest. For example, "0A1B" hashes the bytes 0x0A and 0x1B. Null or blank
     * input returns null, a non-hex pair throws and also returns null, and an odd trailing
     * character is ignored.
     */
    private String scrambleAccountKey(final String accountKey) {
        String hashKey = null;
        if (accountKey != null) {
            if (!accountKey.trim().equals("")) {
                try {
                    final byte[] keyBytes = new byte[accountKey.length() / 2];
                    for (int i = 0; i < accountKey.length() / 2; ++i) {
                        keyBytes[i] = (byte)Integer.parseInt(accountKey.substring(i * 2, i * 2 + 2), 16);
                    }
                    final byte[] digest = MessageDigest.getInstance("SHA1").digest(keyBytes);
                    if (this.mDebug) {
                        Log.d("MiuiFastConnectStateMachine", "getScrambledAccountKey " + BluetoothUtil.bytesToDebugString(digest));
                    }
                    hashKey = BluetoothUtil.toHexString(digest).substring(0, 10);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    hashKey = null;
                }
            }
        }
        return hashKey;
    }

    /**
     * Three thin delegates to the service: profile connect state by cached device, by
     * BluetoothDevice, and HFP state.
     */
    private int getConnectState(final CachedBluetoothDevice cachedBluetoothDevice) {
        return this.mService.getDeviceConnectState(cachedBluetoothDevice);
    }

    private int getDeviceConnectState(BluetoothDevice bluetoothDevice) {
        return this.mService.getDeviceConnectState(bluetoothDevice);
    }

    private int getHfpConnectState(BluetoothDevice bluetoothDevice) {
        return this.mService.getHFPConnectState(bluetoothDevice);
    }

    /**
     * With resetAdvNum true the advert number is reset here. That needs mCurrentDevice and mAdvInfo, so it
     * must run before they are cleared below.
     */
    private void clearCurrentDeviceInfo(final boolean resetAdvNum) {
        // Called on every failed gate, failed launch and remote error; it detaches the callback
        // from the service too, so no stale client keeps getting updates.
        Log.e("MiuiFastConnectStateMachine", "Clear Current Device All Info, resetAdvNum:" + resetAdvNum);
        this.mClientCallback = null;
        this.mService.setClientCallBackStateMachine(null);
        this.mConnectPending = false;
        this.mInquiryPending = false;
        this.mCreatingBond = false;
        if (resetAdvNum) {
            this.checkAdvNumChanged(true);
        }
        this.mLastAdvData = null;
        this.mCurrentDevice = null;
        this.mConnectingDevice = null;
        this.mBondPending = false;
        // Cleared in place rather than set to null, so code that reads mAdvInfo after a reset
        // still has an object.
        this.mAdvInfo.clear();
        this.mUseNewCache = false;
    }

    /**
     * Before a CONNECTED report for the current device outside bonding, it first sends BOND_BONDED
     * when the cache shows the device bonded. A RemoteException is only logged and does not clear
     * the flow, unlike updateUIInfo.
     */
    private void notifyClientState(final String address, final int connectionState) {
        if (this.mClientCallback != null && this.mCurrentDevice != null) {
            try {
                if (connectionState == BluetoothProfile.STATE_CONNECTED && address.equals(this.mCurrentDevice.getAddress()) && !this.mBondPending) {
                    final CachedBluetoothDevice cachedDevice = this.getCachedDevice(this.mCurrentDevice);
                    if (cachedDevice != null && cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        this.mClientCallback.deviceBondStateUpdate(address, BluetoothDevice.BOND_BONDED);
                    }
                }
                this.mClientCallback.deviceConnectionState(address, connectionState, null);
            }
            catch (RemoteException ex) {
                Log.e("MiuiFastConnectStateMachine", "RemoteException: " + ex);
            }
        }
    }

    /**
     * Same sequence as notifyClientState, but passes the device name with the connection state
     * instead of null.
     */
    private void notifyClientStateWithName(final String address, final int connectionState, final String deviceName) {
        if (this.mClientCallback != null && this.mCurrentDevice != null) {
            try {
                if (connectionState == BluetoothProfile.STATE_CONNECTED && address.equals(this.mCurrentDevice.getAddress()) && !this.mBondPending) {
                    final CachedBluetoothDevice cachedDevice = this.getCachedDevice(this.mCurrentDevice);
                    if (cachedDevice != null && cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        this.mClientCallback.deviceBondStateUpdate(address, BluetoothDevice.BOND_BONDED);
                    }
                }
                this.mClientCallback.deviceConnectionState(address, connectionState, deviceName);
            }
            catch (RemoteException ex) {
                Log.e("MiuiFastConnectStateMachine", "RemoteException: " + ex);
            }
        }
    }

    /**
     * An unpairable advert tells the connect manager the dialog is gone and asks the client to
     * close it. Otherwise it refreshes the stored advert number and pushes the advert to the
     * client only when its bytes changed. A RemoteException on either call clears the flow and
     * resets the adv number.
     */
    private void updateUIInfo() {
        if (this.mAdvInfo.isNotPairable()) {
            Log.e("MiuiFastConnectStateMachine", "updateUIInfo check box closed");
            if (this.mService != null && this.mService.checkBaseVersionForMiuiNotification()) {
                this.mService.saveShowDialogToConnectManager(this.mCurrentDevice, false);
            }
            try {
                this.mClientCallback.closeDialog();
            }
            catch (RemoteException ex) {
                this.clearCurrentDeviceInfo(true);
                Log.e("MiuiFastConnectStateMachine", "RemoteException: " + ex);
            }
        }
        else {
            boolean b;
            if (!Arrays.equals(this.mLastAdvData, this.mAdvInfo.getAdvData())) {
                this.mLastAdvData = this.mAdvInfo.getAdvData();
                b = true;
            }
            else {
                b = false;
            }
            this.checkAdvNumChanged(false);
            if (b) {
                try {
                    this.mClientCallback.deviceBleAdvDataUpdate(this.mCurrentDevice.getAddress(), this.mAdvInfo.getDevice(), this.mAdvInfo.getScanData(), this.mAdvInfo.getAdvData());
                }
                catch (RemoteException ex2) {
                    Log.e("MiuiFastConnectStateMachine", "RemoteException: " + ex2);
                    this.clearCurrentDeviceInfo(true);
                }
            }
        }
    }

    /**
     * Reacts only to the current device: it cancels the pending message 4, stops discovery when a
     * client is attached, clears the inquiry flag and resumes a connect deferred by
     * startConnectGatt.
     */
    private void onDeviceAdded(final CachedBluetoothDevice cachedBluetoothDevice) {
        if (cachedBluetoothDevice == null) {
            return;
        }
        final BluetoothDevice device = cachedBluetoothDevice.getDevice();
        if (this.mCurrentDevice != null && device != null && device.equals(this.mCurrentDevice)) {
            this.sendDelayedMessageAt(4, -1L);
            Log.d("MiuiFastConnectStateMachine", "onDeviceAdded: wait for inquery result: " + this.mInquiryPending + ", connect: " + this.mConnectPending);
            if (this.mClientCallback != null) {
                this.mBluetoothAdapter.cancelDiscovery();
            }
            this.mInquiryPending = false;
            if (this.mConnectPending) {
                this.mConnectPending = false;
                this.startConnectGatt(false, false);
            }
        }
    }

    /**
     * BONDING reports 1 and NONE reports 0, the BluetoothProfile CONNECTING and DISCONNECTED
     * values; BONDED continues to the connect step only when this class started the bond. Events
     * for other devices are ignored.
     */
    private void onDeviceBondStateChanged(final CachedBluetoothDevice cachedBluetoothDevice, final int bondState) {
        if (cachedBluetoothDevice != null) {
            if (cachedBluetoothDevice.getDevice().equals(this.mCurrentDevice)) {
                Log.d("MiuiFastConnectStateMachine", "onDeviceBondStateChanged: cachedDevice: " + BluetoothUtil.maskMacAddress(cachedBluetoothDevice.getDevice().getAddress()) + ", bondState: " + bondState + ", device: " + BluetoothUtil.maskMacAddress(this.mCurrentDevice.getAddress()));
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING: {
                        this.notifyClientState(cachedBluetoothDevice.getDevice().getAddress(), 1);
                        break;
                    }
                    case BluetoothDevice.BOND_NONE: {
                        this.notifyClientState(cachedBluetoothDevice.getDevice().getAddress(), 0);
                        break;
                    }
                    default: {
                        if (this.mCreatingBond) {
                            this.startConnectGatt(false, false);
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }

    private void startBleScan(final long timeout) {
        if (this.mService != null) {
            this.mService.startBleScan(timeout);
        }
    }

    private void stopBleScan() {
        if (this.mService != null) {
            this.mService.stopBleScan();
        }
    }

    /**
     * All three senders share one rule: a delay of -1 removes every pending message of that what
     * instead of posting, and any other delay, including 0, posts. They differ only in which
     * arguments they pass.
     */
    private void sendDelayedMessage(final int what, final int arg1, final int arg2, final Object obj, final long delay) {
        if (delay == -1L) {
            this.removeMessages(what);
        }
        else {
            this.sendMessageDelayed(what, arg1, arg2, obj, delay);
        }
    }

    private void sendDelayedMessageSimple(final int what, final int arg1, final long delay) {
        if (delay == -1L) {
            this.removeMessages(what);
        }
        else {
            this.sendMessageDelayed(what, arg1, 0, null, delay);
        }
    }

    private void sendDelayedMessageAt(final int what, final long delay) {
        if (delay == -1L) {
            this.removeMessages(what);
        }
        else {
            this.sendMessageDelayed(what, 0, 0, null, delay);
        }
    }

    /**
     * The XML lives under filesDir/fc_resources/00000000/resource_record.xml; loadResourceXml
     * creates fc_resources but not the inner folder.
     */
    private String getMappingV1DeviceId(final String deviceId) {
        final String string = this.mService.getFilesDir() + File.separator + "fc_resources" + File.separator + "00000000" + File.separator + "resource_record.xml";
        return this.parseMappingV1Id(this.loadResourceXml(new File(string)), deviceId);
    }

    /**
     * Synchronized, so concurrent lookups do not interleave their update of Constants.initialized.
     * Requires a cloudControlRecord element and a device_00000000 element with a disabled child.
     * When disabled is "true", initialized becomes false and null is returned. Otherwise it scans
     * the root's direct child elements and returns the mapping_to_v1 text of the first whose
     * deviceId matches. A missing tag throws NullPointerException, which is caught and gives null.
     */
    private synchronized String parseMappingV1Id(final Document document, final String deviceId) {
        if (document == null) {
            Log.e("MiuiFastConnectStateMachine", "parseCloudControlXml document null");
            return null;
        }
        final Element element = (Element)document.getElementsByTagName("cloudControlRecord").item(0);
        if (element == null) {
            Log.e("MiuiFastConnectStateMachine", "parseCloudControlXml root node null error!");
            return null;
        }
        final Element documentElement = document.getDocumentElement();
        if (documentElement == null) {
            Log.e("MiuiFastConnectStateMachine", "parseCloudControlXml rootElement null");
            return null;
        }
        try {
            // Boolean.parseBoolean treats anything but "true", ignoring case, as false, so a
            // missing or odd value enables the resources.
            Constants.initialized = !Boolean.parseBoolean(((Element)documentElement.getElementsByTagName("device_00000000").item(0)).getElementsByTagName("disabled").item(0).getTextContent());
            if (!Constants.initialized) {
                Log.e("MiuiFastConnectStateMachine", "parseCloudControlXml disable dynamic resource");
                return null;
            }
            final NodeList childNodes = documentElement.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); ++i) {
                final Node item = childNodes.item(i);
                // Text and comment nodes between elements are skipped, logged only in debug.
                if (item.getNodeType() != Node.ELEMENT_NODE) {
                    if (this.mDebug) {
                        Log.d("MiuiFastConnectStateMachine", "not an element node: " + i + ", " + item.getNodeType() + ", " + item.getNodeName() + ", " + item.getNodeValue());
                    }
                }
                else {
                    final Element itemElement = (Element)item;
                    final String trim = itemElement.getElementsByTagName("deviceId").item(0).getTextContent();
                    if (!TextUtils.isEmpty(trim) && trim.equals(deviceId)) {
                        return itemElement.getElementsByTagName("mapping_to_v1").item(0).getTextContent();
                    }
                }
            }
            return null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Makes sure fc_resources is a directory, deleting a plain file of that name first. Returns
     * null when the folder cannot be created, or the file is missing, empty or unparsable. A
     * SecurityException leaves folderReady true, so parsing is still attempted.
     */
    private Document loadResourceXml(final File file) {
        Document parse = null;
        if (file == null) {
            return null;
        }
        final File folder = new File(this.mService.getFilesDir() + File.separator + "fc_resources");
        boolean folderReady = true;
        try {
            if (folder.exists() && !folder.isDirectory()) {
                folderReady = folder.delete();
            }
            if (folderReady && !folder.exists()) {
                folderReady = folder.mkdir();
            }
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }
        if (!folderReady) {
            Log.e("MiuiFastConnectStateMachine", "loadCloudControlXml folder fc_resources not exists");
            return null;
        }
        try {
            final DocumentBuilder newDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // A missing or zero-length file is not parsed and gives null without an exception;
            // parse errors are printed and also give null.
            if (file.exists() && file.length() != 0L) {
                parse = newDocumentBuilder.parse(file);
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        return parse;
    }

    static {
        // startConnectGatt scans the whole array, so the order of these ids does not matter.
        sSupportedDeviceIds = new String[] { "0201030047", "0201030048", "0201030049", "0201040057", "0201010005", "0201010006", "0201010007", "020101000B", "020101000C", "0201010015", "0201010016", "0201010017", "0201010018" };
    }

    static FastConnectStateMachine getInstance() {
        return FastConnectStateMachine.sInstance;
    }

    /**
     * A null return means the machine was built but not started, because there was no display
     * manager or no adapter; sInstance still points to it.
     */
    static FastConnectStateMachine create(final Looper looper, final MiuiFastConnectService miuiFastConnectService, final DeviceIdSets deviceIdMap, final CloudControlManager cloudControlManager) {
        final FastConnectStateMachine sInstance = new FastConnectStateMachine(looper, miuiFastConnectService, deviceIdMap, cloudControlManager);
        FastConnectStateMachine.sInstance = sInstance;
        if (sInstance.mDisplayManager != null && sInstance.mAdvInfo != null) {
            sInstance.start();
            return FastConnectStateMachine.sInstance;
        }
        return null;
    }

    /**
     * The state number is not looked up; every value gives "UNKNOWN(n)", e.g. 3 gives
     * "UNKNOWN(3)".
     */
    static String stateToString(final int state) {
        return "UNKNOWN(" + state + ")";
    }

    /**
     * Unlike setWaitingForActivity, this does not update the service's copy of the flag.
     */
    public void setWaitingForActivityPublic(final boolean waiting) {
        this.mWaitingForActivity = waiting;
    }

    /**
     * Returns false when no V2 helper exists; otherwise the helper's upload result.
     */
    public boolean pairWithAccountKey(final BluetoothDevice device, final String accountKey, final String deviceId) {
        final MiuiFastConnectV2 fastConnectV2 = this.mFastConnectV2;
        if (fastConnectV2 != null) {
            return fastConnectV2.uploadAccountKey(device, accountKey, deviceId);
        }
        return false;
    }

    /**
     * Clears the V2 state and the by-address advert numbers, but keeps both account-key maps, so
     * the same advert number there still counts as unchanged.
     */
    public void clearCache() {
        final MiuiFastConnectV2 fastConnectV2 = this.mFastConnectV2;
        if (fastConnectV2 != null) {
            fastConnectV2.cleanUp();
        }
        final ConcurrentHashMap advNumByMac = this.mAdvNumByMac;
        if (advNumByMac != null) {
            advNumByMac.clear();
        }
    }

    public byte[] getDeviceInfo(final BluetoothDevice bluetoothDevice) {
        final MiuiFastConnectV2 fastConnectV2 = this.mFastConnectV2;
        if (fastConnectV2 != null) {
            return fastConnectV2.getOrCreateAccountKey(bluetoothDevice);
        }
        return null;
    }

    /**
     * Compares the current state object against each registered state by equals and returns its
     * registration index, or -1; mCurrentState must already be set by a state.
     */
    public int getStateIndex() {
        if (this.mCurrentState.equals(this.mIdleState)) {
            return 0;
        }
        if (this.mCurrentState.equals(this.mPreCheckState)) {
            return 1;
        }
        if (this.mCurrentState.equals(this.mConnectingState)) {
            return 2;
        }
        if (this.mCurrentState.equals(this.mBondingState)) {
            return 3;
        }
        if (this.mCurrentState.equals(this.mConnectedState)) {
            return 4;
        }
        return -1;
    }

    public BluetoothDevice getCurrentDevice() {
        return this.mCurrentDevice;
    }

    public boolean isV4Result() {
        return this.mV4Result;
    }

    public void setV4Result(final boolean mv4Result) {
        this.mV4Result = mv4Result;
    }

    // Accessors the states (ScanningState, UiDisplayingState, ConnectingState, ResettingState,
    // ConnectedState) and FastConnectStateBase use.
    static FastConnectDevice2 getAdvInfoStatic(FastConnectStateMachine sm) { return sm.mAdvInfo; }
    /**
     * These accessors read or write the private fields directly, so a state's changes are visible
     * to every helper here and to the other states.
     */
    static void setAdvInfoStatic(FastConnectStateMachine sm, FastConnectDevice2 advInfo) { sm.mAdvInfo = advInfo; }
    static BluetoothDevice getCurrentDeviceStatic(FastConnectStateMachine sm) { return sm.mCurrentDevice; }
    static void setCurrentDeviceStatic(FastConnectStateMachine sm, BluetoothDevice device) { sm.mCurrentDevice = device; }
    static MiuiFastConnectService getServiceStatic(FastConnectStateMachine sm) { return sm.mService; }
    static FastConnectClientCallback getClientCallbackStatic(FastConnectStateMachine sm) { return sm.mClientCallback; }
    static void setClientCallbackStatic(FastConnectStateMachine sm, FastConnectClientCallback callback) { sm.mClientCallback = callback; }
    static BluetoothAdapter getBluetoothAdapterStatic(FastConnectStateMachine sm) { return sm.mBluetoothAdapter; }
    static String getLocalAddressStatic(FastConnectStateMachine sm) { return sm.mLocalAddress; }
    static void setLocalAddressStatic(FastConnectStateMachine sm, String address) { sm.mLocalAddress = address; }
    static Object getLockStatic(FastConnectStateMachine sm) { return sm.mLock; }
    static boolean isDebugStatic(FastConnectStateMachine sm) { return sm.mDebug; }
    static boolean isWaitingForActivityStatic(FastConnectStateMachine sm) { return sm.mWaitingForActivity; }
    /**
     * Goes through setWaitingForActivity, so the service is also told, unlike
     * setWaitingForActivityPublic.
     */
    static void setWaitingForActivityStatic(FastConnectStateMachine sm, boolean waiting) { sm.setWaitingForActivity(waiting); }
    static void setUseNewCacheStatic(FastConnectStateMachine sm, boolean useNewCache) { sm.mUseNewCache = useNewCache; }
    static MiuiFastConnectV2 getFastConnectV2Static(FastConnectStateMachine sm) { return sm.mFastConnectV2; }
    static FastConnectStateBase getCurrentStateStatic(FastConnectStateMachine sm) { return sm.mCurrentState; }
    static void setCurrentStateStatic(FastConnectStateMachine sm, FastConnectStateBase state) { sm.mCurrentState = state; }
    static FastConnectStateBase getLastStateStatic(FastConnectStateMachine sm) { return sm.mLastState; }
    static void setLastStateStatic(FastConnectStateMachine sm, FastConnectStateBase state) { sm.mLastState = state; }
    static ScanningState getIdleStateStatic(FastConnectStateMachine sm) { return sm.mIdleState; }
    static UiDisplayingState getPreCheckStateStatic(FastConnectStateMachine sm) { return sm.mPreCheckState; }
    static ConnectingState getConnectingStateStatic(FastConnectStateMachine sm) { return sm.mConnectingState; }
    static ResettingState getBondingStateStatic(FastConnectStateMachine sm) { return sm.mBondingState; }
    static ConnectedState getConnectedStateStatic(FastConnectStateMachine sm) { return sm.mConnectedState; }
    static CachedBluetoothDevice getCachedDeviceStatic(FastConnectStateMachine sm, BluetoothDevice device) { return sm.getCachedDevice(device); }
    static int getDeviceConnectStateStatic(FastConnectStateMachine sm, CachedBluetoothDevice device) { return sm.getConnectState(device); }
    static int getDeviceConnectStateStatic(FastConnectStateMachine sm, BluetoothDevice device) { return sm.getDeviceConnectState(device); }
    static boolean isPreCheckPassedStatic(FastConnectStateMachine sm) { return sm.isPreCheckPassed(); }
    static boolean allowUpdateUIInfoStatic(FastConnectStateMachine sm, FastConnectDevice2 advInfo) { return sm.allowUpdateUIInfo(advInfo); }
    static byte[] buildAdvDataStatic(FastConnectStateMachine sm, ScanResult scanResult) { return sm.buildAdvData(scanResult); }
    static boolean checkAdvDataStatic(FastConnectStateMachine sm, byte[] advData) { return sm.checkAdvData(advData); }
    static void dumpScanRecordStatic(FastConnectStateMachine sm, ScanResult scanResult, String tag) { sm.dumpScanRecord(scanResult, tag); }
    /**
     * Runs the full gate-and-launch sequence of checkAndStartConnecting; true means the popup was
     * attempted and the timeouts are armed.
     */
    static boolean processScanResult(FastConnectStateMachine sm, ScanResult scanResult) { return sm.checkAndStartConnecting(scanResult); }
    static void clearCurrentDeviceInfoStatic(FastConnectStateMachine sm, boolean clear) { sm.clearCurrentDeviceInfo(clear); }
    static void notifyClientStateStatic(FastConnectStateMachine sm, String address, int state) { sm.notifyClientState(address, state); }
    static void notifyClientStateWithNameStatic(FastConnectStateMachine sm, String address, int state, String name) { sm.notifyClientStateWithName(address, state, name); }
    static void updateUIInfoStatic(FastConnectStateMachine sm) { sm.updateUIInfo(); }
    static void onDeviceAddedStatic(FastConnectStateMachine sm, CachedBluetoothDevice device) { sm.onDeviceAdded(device); }
    /**
     * The int passed is a bond state, handled by onDeviceBondStateChanged.
     */
    static void onCachedDeviceStateChangedStatic(FastConnectStateMachine sm, CachedBluetoothDevice device, int state) { sm.onDeviceBondStateChanged(device, state); }
    static String scrambleAccountKeyStatic(FastConnectStateMachine sm, String accountKey) { return sm.scrambleAccountKey(accountKey); }
    static void sendBondIntentStatic(FastConnectStateMachine sm, boolean clear, boolean forceUseFastPairV1) { sm.sendBondIntent(clear, forceUseFastPairV1); }
    static boolean startConnectGattStatic(FastConnectStateMachine sm, boolean connectGatt, boolean forceUseFastPairV1) { return sm.startConnectGatt(connectGatt, forceUseFastPairV1); }
    /**
     * Starts a BLE scan through the service with the given timeout; nothing happens when the
     * service is null.
     */
    static void startScanTimeoutStatic(FastConnectStateMachine sm, long timeout) { sm.startBleScan(timeout); }
    static void stopBleScanStatic(FastConnectStateMachine sm) { sm.stopBleScan(); }
    /**
     * As with the private senders, a delay of -1 cancels pending messages of that what.
     */
    static void sendDelayedMessageAtStatic(FastConnectStateMachine sm, int what, long delay) { sm.sendDelayedMessageAt(what, delay); }
    static boolean hasMessagesStatic(FastConnectStateMachine sm, int what) { return sm.hasMessages(what); }
    static void sendDelayedMessageStatic(FastConnectStateMachine sm, int what, int arg1, int arg2, Object obj, long delay) { sm.sendDelayedMessage(what, arg1, arg2, obj, delay); }
}
