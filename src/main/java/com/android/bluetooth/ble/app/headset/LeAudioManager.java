/*
 * Tracks LE Audio state for headset devices and switches them between LE Audio and classic
 * HFP/A2DP. One shared instance comes from getOrCreateInstance and keeps weak references to the
 * headset service and handler. The BluetoothLeAudio proxy and its bound flag are static, filled in
 * by the shared service listener and checked through isLeAudioReady. Each device keeps an id
 * string in shared preferences with four '#'-separated fields: lead address, peer address, state,
 * timestamp suffix. A switch writes the global setting LEAUDIO_SWITCHING, fills switchingAddresses
 * and posts a 20 s timeout; connection callbacks remove addresses until the set is empty, which
 * ends the switch.
 */
package com.android.bluetooth.ble.app.headset;

import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothUuid;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.UserHandle;
import android.provider.Settings;
import android.sysprop.BluetoothProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.settingslib.bluetooth.LocalBluetoothProfileManager;
import com.xiaomi.bluetooth.R;

import storage.SharedPrefsUtils;
import app.bluetooth.util.AudioDeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instance state lives here, while the LE Audio proxy and bound flag are static, so destroy and
 * the listener affect every caller of getInstance.
 */
public class LeAudioManager {
    /**
     * true ^ true evaluates to false, so setLegacy(false) lets the scanner report extended
     * advertisements as well as legacy ones. Every startScan call uses these settings.
     */
    private static final ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(1).setLegacy(true ^ true).build();
    private static LeAudioManager instance;
    /**
     * Integer.MAX_VALUE means the system property has not been read yet. After the first call it
     * holds 10 when BAP unicast client is enabled and 11 otherwise, so the property is read once
     * per process.
     */
    private static int unicastClientMode = Integer.MAX_VALUE;
    /**
     * Set and cleared through setLeAudioProfile and destroy. Every use of the proxy first checks
     * isLeAudioReady, because the proxy arrives asynchronously after getProfileProxy.
     */
    private static BluetoothLeAudio leAudioProfile = null;
    private static boolean serviceBound = false;
    private final int batteryReportDelay = 60000;
    private final String secondKeyPrefix = "LEAUDIO_SECOND_KEY";
    /**
     * Weak so this manager does not keep the service alive. Many methods cast serviceRef.get()
     * without checking for null, so they expect the service to still be alive when they run.
     */
    private final WeakReference<BluetoothHeadsetService> serviceRef;
    private final WeakReference<BluetoothHeadsetHandler> handlerRef;
    private final String switchCodecKey = "MILESWITCH";
    private final int codecSwitchNone = 0;
    private final int codecSwitchOff = 1;
    private final int codecSwitchOn = 2;
    /**
     * Keyed by device; onBondStateChanged drops a device's entry when its bond is removed. Other
     * classes of the package read it through getBondStates.
     */
    private HashMap<BluetoothDevice, Boolean> bondStates = new HashMap<>();
    private TelephonyManager telephonyManager = null;
    private LeAudioConnectionReceiver receiver = null;
    private BluetoothLeScanner leScanner = null;
    /**
     * Only reachable through getPendingStates; nothing in this class reads or writes it.
     */
    private HashMap<String, Integer> pendingStates = new HashMap<>();
    private boolean bapEnabled = false;
    /**
     * Devices for which an LE Audio enable is in progress or done. enableLeAudio and switchLeAudio
     * use it to avoid sending the same request twice. It is cleared when the adapter turns off and
     * a device is removed when it unbonds. The copy-on-write list lets other threads iterate it
     * while it changes.
     */
    public CopyOnWriteArrayList enabledDevices = new CopyOnWriteArrayList();
    /**
     * Devices a scan was requested for. startScan ignores a device already listed, and stopScan
     * clears the whole list.
     */
    private ArrayList scanningDevices = new ArrayList();
    private WeakScanCallback scanCallback = null;
    /**
     * Posted 20 s after switchLeAudio starts a switch. It is removed once switchingAddresses
     * drains, in onLeAudioSwitchState or onHfpClosed.
     */
    private Runnable switchTimeout = new LeAudioSwitchTimeoutTask(this);
    /**
     * Addresses of the pair still changing state during a switch. Because it is a set, a
     * single-address device adds only one entry. An empty set means the switch has finished.
     */
    private HashSet switchingAddresses = new HashSet();
    /**
     * Static, so the same listener receives the proxy whether it is requested by the constructor
     * or again by onAdapterStateChanged.
     */
    private static BluetoothProfile.ServiceListener serviceListener = new LeAudioServiceListener();

    /**
     * Private; only getOrCreateInstance creates instances. It caches the BAP flag first, because
     * getDeviceIdInfo and the other id-based methods return nothing while the flag is false.
     */
    private LeAudioManager(final BluetoothHeadsetService svc, final BluetoothHeadsetHandler handler) {

        this.bapEnabled = isBapUnicastEnabled(svc);
        this.serviceRef = new WeakReference(svc);
        this.handlerRef = new WeakReference(handler);

        Log.d("MiuiLeAudioManager", "new MiuiLeAudioManager " + bapEnabled);
        // The proxy is requested only when none is cached. It is delivered later to
        // serviceListener, so isLeAudioReady stays false until that callback runs.
        if (leAudioProfile == null){
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(svc, serviceListener, BluetoothProfile.LE_AUDIO);
        }

        // One receiver handles LE Audio connection and active-device changes, HFP connection
        // changes and two vendor action strings.
        IntentFilter filter = new IntentFilter(BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothLeAudio.ACTION_LE_AUDIO_ACTIVE_DEVICE_CHANGED);
        filter.addAction("android.bluetooth.device.action.ADV_CONN_FAIL");
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction("android.bluetooth.action.ACTION_LE_AUDIO_LEADDEVICE_CONNECTION_EVENT");
        // receiver is always null while the constructor runs, so this only checks that the service
        // is still alive. destroy unregisters the receiver and sets it back to null.
        if (receiver == null && serviceRef.get() != null){
            receiver = new LeAudioConnectionReceiver(this);
            ((BluetoothHeadsetService)serviceRef.get()).registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Both the bound flag and the proxy must be set. Either one alone is not enough, because
     * destroy clears the proxy without resetting serviceBound.
     */
    private boolean isLeAudioReady(){
        if (!serviceBound || leAudioProfile == null){
            return false;
        }
        return true;
    }

    /**
     * Returns null before getOrCreateInstance has run and again after destroy, which clears the
     * static field.
     */
    public static synchronized LeAudioManager getInstance() {
        return instance;
    }

    /**
     * Returns true unless the device's cached UUIDs include the LE Audio UUID. A null device or a
     * null UUID array also counts as first pair, because the UUID list is then empty.
     */
    private boolean isFirstPair(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            ParcelUuid [] parcelUuidsList = bluetoothDevice.getUuids();
            List<ParcelUuid> uuidList = parcelUuidsList == null ? new ArrayList<ParcelUuid>() : new ArrayList<ParcelUuid> (Arrays.asList(parcelUuidsList));
            Log.d("MiuiLeAudioManager", "isLeaudioFirstPair uuid list:" + uuidList);
            if (uuidList.contains(BluetoothUuid.LE_AUDIO)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The context argument is not used. An empty Optional from the property counts as disabled, so
     * unicastClientMode becomes 11.
     */
    public static boolean isBapUnicastEnabled(Context context) {
        if (unicastClientMode == Integer.MAX_VALUE) {
            Optional<Boolean> isEnabled = BluetoothProperties.isProfileBapUnicastClientEnabled();
            unicastClientMode = isEnabled.orElse(false) ? 10 : 11;
        }
        return unicastClientMode == 10;
    }

    /**
     * Only levels 0 to 9 are broadcast, and only with a non-null context; anything above 9 returns
     * silently. Callers pass (battery - 1) / 10, so 100 gives 9, 55 gives 5, and 0 gives 0 because
     * Java integer division truncates toward zero.
     */
    private void sendFakeBatteryBroadcast(Context context, boolean show, int level) {
        if (level > 9 || context == null){
            return;
        }
        Log.d("MiuiLeAudioManager", "sendFakeBatteryChangedBroadcast "+show + " battery " + level);
        Intent fakeBatteryIntent = new Intent("android.intent.action.BLUETOOTH_HANDSFREE_BATTERY_CHANGED");
        fakeBatteryIntent.putExtra("android.intent.extra.show_bluetooth_handsfree_battery",show);
        fakeBatteryIntent.putExtra("android.intent.extra.bluetooth_handsfree_battery_level",level);
        context.sendBroadcastAsUser(fakeBatteryIntent, UserHandle.ALL);
    }

    /**
     * Builds the command from a fixed prefix, an enable byte and the fourth id field (the
     * timestamp suffix), followed by "FF". It then posts SendAtCommandTask on the handler 100 ms
     * later. Any exception, such as an id with fewer than four fields, is only printed.
     */
    private void sendAtCommand(BluetoothHeadset service, BluetoothDevice device, boolean enable) {

        try {
            String leaudioAddress = getDeviceIdInfo(device);
            Log.d("MiuiLeAudioManager", "sendLeaudioAtcmd:" + leaudioAddress);
            // Without a cached id there is no suffix to embed, so nothing is sent. This happens
            // always while BAP is disabled, because getDeviceIdInfo then returns null.
            if (TextUtils.isEmpty(leaudioAddress)) {
                Log.d("MiuiLeAudioManager", "eroslc3 empty leaudioAddress" + device);
                return;
            }
            String[] addresses = leaudioAddress.split("#");

            // The enable and disable commands differ only in the byte just before the suffix: 01
            // to enable, 00 to disable.
            String command = enable ? "FF01020103080D01" + addresses[3] + "FF" : "FF01020103080D00" + addresses[3] + "FF";

            // If the headset proxy or the handler is gone, the command is dropped without any log.
            if (service != null && handlerRef.get() != null) {
                ((BluetoothHeadsetHandler)handlerRef.get()).postDelayed(new SendAtCommandTask(this, command, service, device), 100L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the decimal text of value as bytes in device metadata key 18; for example, 72 is
     * stored as "72". updateBatteryLevel writes -1 first and then the real level. Exceptions are
     * printed and not rethrown.
     */
    private void setBatteryMetadata(BluetoothDevice device, int value) {
        try {
            byte[] batteryValue = Integer.toString(value).getBytes();
            if (batteryValue != null && device != null) {
                Log.d("MiuiLeAudioManager", "setBatteryMetaData" + Integer.toString(value));
                device.setMetadata(18, batteryValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Accessors used by the helper classes of this package.
    static WeakReference<BluetoothHeadsetService> getServiceRef(LeAudioManager manager) {
        return manager.serviceRef;
    }

    static HashMap<BluetoothDevice, Boolean> getBondStates(LeAudioManager manager) {
        return manager.bondStates;
    }

    static HashMap<String, Integer> getPendingStates(LeAudioManager manager) {
        return manager.pendingStates;
    }

    static ArrayList getScanningDevices(LeAudioManager manager) {
        return manager.scanningDevices;
    }

    static HashSet getSwitchingAddresses(LeAudioManager manager) {
        return manager.switchingAddresses;
    }

    static WeakReference<BluetoothHeadsetHandler> getHandlerRef(LeAudioManager manager) {
        return manager.handlerRef;
    }

    /**
     * The static helpers below let the package's receiver, listener and task classes reach private
     * state and methods without making them public.
     */
    static void handleConnectionChange(LeAudioManager manager, BluetoothDevice device, int connectState) {
        manager.onLeAudioSwitchState(device, connectState);
    }

    static void connectDevice(LeAudioManager manager, BluetoothDevice device) {
        manager.connectLeAudio(device);
    }

    static boolean isLeAudioReadyFor(LeAudioManager manager) {
        return manager.isLeAudioReady();
    }

    static void sendFakeBattery(LeAudioManager manager, Context context, boolean show, int level) {
        manager.sendFakeBatteryBroadcast(context, show, level);
    }

    static void sendAtCommand(LeAudioManager manager, BluetoothHeadset service, BluetoothDevice device, boolean enable) {
        manager.sendAtCommand(service, device, enable);
    }

    /**
     * serviceBound and leAudioProfile are changed only through these setters and destroy, which
     * keeps isLeAudioReady consistent with the listener callbacks.
     */
    static boolean isServiceBound() {
        return serviceBound;
    }

    static BluetoothLeAudio getLeAudioProfile() {
        return leAudioProfile;
    }

    static void setServiceBound(boolean bound) {
        serviceBound = bound;
    }

    static void setLeAudioProfile(BluetoothLeAudio profile) {
        leAudioProfile = profile;
    }

    /**
     * Called on LE Audio connection changes while a switch may be running. The LEAUDIO_SWITCHING
     * value has the form "leadAddress#startMillis", written by switchLeAudio. An empty value means
     * no switch is running, and nothing happens.
     */
    private void onLeAudioSwitchState(BluetoothDevice device, int connectState) {
        String lock = Settings.Global.getString(((BluetoothHeadsetService)serviceRef.get()).getContentResolver(), "LEAUDIO_SWITCHING");
        if (!TextUtils.isEmpty(lock)) {
            // isSecondary reads the third id field, so it is true when the stored state is "true".
            boolean secondDevice = isSecondary(device);
            // First case: the switch belongs to this very device, its stored state is not "true",
            // LE Audio just dropped, and HFP is not yet up. LE Audio is then forbidden on the
            // device and its peer so that it does not come back while the switch moves to classic
            // audio.
            if (lock.startsWith(device.getAddress()) && !secondDevice && connectState == BluetoothProfile.STATE_DISCONNECTED && !((BluetoothHeadsetService)serviceRef.get()).isHeadsetConnected(device)) {
                Log.d("MiuiLeAudioManager", "switching,lea disconnected before hfp connected");
                boolean isLeAudioReady = isLeAudioReady();
                if (isLeAudioReady) {
                    leAudioProfile.setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_FORBIDDEN);
                    // getPeerDevice returns the device itself when both id addresses are equal, so
                    // the policy may be set twice on the same device.
                    BluetoothDevice secondaryDevice = this.getPeerDevice(device);
                    if (secondaryDevice != null) {
                        leAudioProfile.setConnectionPolicy(secondaryDevice, BluetoothProfile.CONNECTION_POLICY_FORBIDDEN);
                    }
                } else {
                    Log.d("MiuiLeAudioManager", "lea service not connected, checkLeAudioSwitchFlag");
                }
            } else {
                // Second case: addresses[0] is the lead address from the switch value. Any device
                // whose id contains it matches, so both earbuds of a linked pair are handled here.
                String[] addresses = lock.split("#");
                String deviceId = getDeviceIdInfo(device);
                if (!TextUtils.isEmpty(deviceId) && deviceId.contains(addresses[0])) {
                    // && binds tighter than ||. A device's part of the switch is done when it is
                    // "true" and LE Audio connected, or not "true" and LE Audio disconnected.
                    // Other events leave the set unchanged.
                    if (secondDevice && connectState == BluetoothProfile.STATE_CONNECTED || !secondDevice && connectState == BluetoothProfile.STATE_DISCONNECTED) {
                        this.switchingAddresses.remove(device.getAddress());
                    }

                    // When both addresses are gone: clear the switch value, cancel the timeout,
                    // store "01" or "00" under "LEAUDIO" plus the lead address, and show the
                    // matching message. The elapsed time comes from the millis in the second field
                    // of the switch value. Example: now 20000 ms later gives "cost:20s".
                    if (this.switchingAddresses.isEmpty()) {
                        Log.d("MiuiLeAudioManager", "lea switch finished! cost:" + (System.currentTimeMillis() - Long.parseLong(addresses[1])) / 1000L + "s");

                        Settings.Global.putString(((BluetoothHeadsetService)this.serviceRef.get()).getContentResolver(), "LEAUDIO_SWITCHING", "");
                        ((BluetoothHeadsetHandler)this.handlerRef.get()).removeCallbacks(this.switchTimeout);
                        ((BluetoothHeadsetHandler)this.handlerRef.get()).putValue("LEAUDIO" + this.getLeAddressDevice(device).getAddress(), secondDevice ? "01" : "00");
                        ((BluetoothHeadsetHandler)this.handlerRef.get()).showMessage(secondDevice ? ((BluetoothHeadsetService)this.serviceRef.get()).getApplicationContext().getResources().getString(R.string.lea_enable_successfully) : ((BluetoothHeadsetService)this.serviceRef.get()).getApplicationContext().getResources().getString(R.string.lea_disable_successfully));
                    } else {
                        Log.d("MiuiLeAudioManager", "lea switch once, waiting the state of the other change" + this.switchingAddresses);
                    }
                }
            }

        }
    }

    /**
     * Synchronized so that concurrent first calls create only one manager. After creation the
     * arguments are ignored and the existing instance is returned.
     */
    public static synchronized LeAudioManager getOrCreateInstance(BluetoothHeadsetService svc, BluetoothHeadsetHandler handler) {
        if (instance == null) {
            instance = new LeAudioManager(svc, handler);
            Log.d("MiuiLeAudioManager", "get " + instance);
        }
        return instance;
    }

    /**
     * Reads the device id and treats its first field as the master address. If the master shows no
     * LE Audio UUID yet, it marks MILESWITCH 1 and broadcasts CONNECTQCOMLEAUDIO to the Bluetooth
     * package with that device. Otherwise it allows the LE Audio policy on each address. All
     * exceptions are swallowed.
     */
    private void connectLeAudio(BluetoothDevice deviceData) {
        try {
            if (serviceRef.get() != null) {
                BluetoothHeadsetService svc = (BluetoothHeadsetService)serviceRef.get();
                String deviceId = getDeviceIdInfo(deviceData);
                Log.d("MiuiLeAudioManager", "connectLeAudio: " + deviceId);
                if (!TextUtils.isEmpty(deviceId)) {
                    String[] addresses = deviceId.split("#");
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice masterDevice = adapter.getRemoteDevice(addresses[0]);
                    if (masterDevice != null && this.isFirstPair(masterDevice)) {
                        Log.d("MiuiLeAudioManager", "eroslc3 first pair lc3 " + masterDevice);
                        BluetoothReflect.setSpecificCodecStatus(masterDevice, "MILESWITCH", 1);
                        Intent intent = new Intent("CONNECTQCOMLEAUDIO");
                        intent.putExtra("android.bluetooth.device.extra.DEVICE", masterDevice);
                        intent.setPackage("com.android.bluetooth");
                        svc.sendBroadcastAsUser(intent, UserHandle.ALL);
                    } else {
                        // An id freshly written by initDeviceId repeats the same address twice, so
                        // only one device is handled. After linkSecondAddress stores two different
                        // addresses, both are handled.
                        int length = addresses[0].equals(addresses[1]) ? 1 : 2;

                        for(int i = 0; i < length; ++i) {
                            BluetoothDevice device = adapter.getRemoteDevice(addresses[i]);
                            if (device != null) {
                                // A device with no bond is only logged; the loop still sets
                                // policies on it.
                                if (device.getBondState() == BluetoothDevice.BOND_NONE && this.handlerRef.get() != null){
                                    Log.d("MiuiLeAudioManager", "eroslc3 bond_none, createbond " + device);
                                }
                                // Only the first (lead) address gets the MILESWITCH codec status.
                                if (i == 0) {
                                    BluetoothReflect.setSpecificCodecStatus(device, "MILESWITCH", 1);
                                }

                                Log.d("MiuiLeAudioManager", "eroslc3 paired, connect " + device);
                                // If the proxy is not bound, no policy is set for this device; the
                                // method only logs the flag and the proxy.
                                if (isLeAudioReady()) {
                                    leAudioProfile.setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
                                }
                                else {
                                    Log.d("MiuiLeAudioManager", "connectLeAudio" + serviceBound + leAudioProfile);
                                }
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
     * Returns the device for the second id field when it differs from the first. Otherwise, and
     * also when no id is cached, it returns the given device itself, never null.
     */
    public BluetoothDevice getPeerDevice(BluetoothDevice device) {
        String address = getDeviceIdInfo(device);
        if (!TextUtils.isEmpty(address)) {
            String[] addresses = address.split("#");
            if (!addresses[0].equals(addresses[1])) {
                return ((BluetoothAdapter)BluetoothAdapter.getDefaultAdapter()).getRemoteDevice(addresses[1]);
            }
        }

        return device;
    }

    /**
     * Acts only when BAP is enabled, the switch value starts with this device's address and
     * connectState is STATE_CONNECTED. It then stops any scan, sets MILESWITCH to 0, makes sure an
     * id exists, drops the device from enabledDevices and sends the disable AT command through
     * HFP.
     */
    public void onHfpClosed(BluetoothDevice device, int connectState, BluetoothHeadset hfpService) {
        if (this.bapEnabled) {
            String lock = Settings.Global.getString(((BluetoothHeadsetService)this.serviceRef.get()).getContentResolver(), "LEAUDIO_SWITCHING");
            if (!TextUtils.isEmpty(lock) && lock.startsWith(device.getAddress()) && connectState == BluetoothProfile.STATE_CONNECTED) {
                if (hfpService != null) {
                    Log.d("MiuiLeAudioManager", "eroslc3 handle lc3 close send close at");
                    if (this.leScanner != null) {
                        this.stopScan();
                    }

                    BluetoothReflect.setSpecificCodecStatus(device, "MILESWITCH", 0);
                    this.initDeviceId(device);
                    if (this.enabledDevices != null) {
                        this.enabledDevices.remove(device);
                    }

                    this.sendAtCommand(hfpService, device, false);
                    boolean secondDevice = this.isSecondary(device);
                    // Only a device whose state is not "true" and that is still part of the switch
                    // is removed here. That is why the message below always resolves to the
                    // disable text.
                    if (!secondDevice && this.switchingAddresses.contains(device.getAddress())) {
                        this.switchingAddresses.remove(device.getAddress());
                        // Same ending as onLeAudioSwitchState, except that the stored value is
                        // always "00".
                        if (this.switchingAddresses.isEmpty()) {
                            Settings.Global.putString(((BluetoothHeadsetService)this.serviceRef.get()).getContentResolver(), "LEAUDIO_SWITCHING", "");
                            ((BluetoothHeadsetHandler)this.handlerRef.get()).removeCallbacks(this.switchTimeout);
                            ((BluetoothHeadsetHandler)this.handlerRef.get()).putValue("LEAUDIO" + this.getLeAddressDevice(device).getAddress(), "00");
                            ((BluetoothHeadsetHandler)this.handlerRef.get()).showMessage(secondDevice ? ((BluetoothHeadsetService)this.serviceRef.get()).getApplicationContext().getResources().getString(R.string.lea_enable_successfully) : ((BluetoothHeadsetService)this.serviceRef.get()).getApplicationContext().getResources().getString(R.string.lea_disable_successfully));
                        } else {
                            Log.d("MiuiLeAudioManager", "lea switch once, waiting the state of the other change" + this.switchingAddresses);
                        }
                    }
                } else {
                    Log.d("MiuiLeAudioManager", "eroslc3 handle lc3 close null hfp");
                }
            }

        }
    }

    /**
     * Creates an id only when none is cached and BAP is enabled; an existing id is never
     * overwritten. The new id links the device to itself with state "false".
     */
    public void initDeviceId(BluetoothDevice device) {
        if (this.bapEnabled && this.serviceRef.get() != null) {
            String deviceId = SharedPrefsUtils.getStringPref((Context)this.serviceRef.get(), "DeviceIdCached", "leaudio" + device.getAddress());
            if (TextUtils.isEmpty(deviceId)) {
                String timeStamp = String.valueOf(System.currentTimeMillis());
                // Keeps the last 12 characters of the current millis as the fourth field. Example
                // for address A: "A#A#false#" followed by those 12 digits. The literal false is
                // concatenated as the text "false".
                deviceId = device.getAddress() + "#" + device.getAddress() + "#" + false + "#" + timeStamp.substring(timeStamp.length() - 12, timeStamp.length());
                SharedPrefsUtils.putLeAudioString((Context)this.serviceRef.get(), device.getAddress(), "DeviceIdCached", "leaudio", deviceId);
                Log.d("MiuiLeAudioManager", "init the initLeAudioAddress " + device.getAddress());
                // The first time, it also sets the LE_SECONDARY codec status to 2 and writes "0"
                // under LEAUDIO_SECOND_KEY plus the address. A later initDeviceId with a cached id
                // skips this step.
                if (BluetoothReflect.getSpecificCodecStatus(device, "LE_SECONDARY") != 2) {
                    BluetoothReflect.setSpecificCodecStatus(device, "LE_SECONDARY", 2);
                    Settings.Global.putString(((BluetoothHeadsetService)this.serviceRef.get()).getContentResolver(), "LEAUDIO_SECOND_KEY" + device.getAddress(), "0");
                    Log.d("MiuiLeAudioManager", "eroslc3 the device is secondary before " + device);
                }

            }
        }
    }

    /**
     * True only when the cached third field is exactly "true". A missing id, or BAP being
     * disabled, gives false.
     */
    public boolean isSecondary(BluetoothDevice device) {
        String deviceId = getDeviceIdInfo(device);
        if (!TextUtils.isEmpty(deviceId)) {
            String[] addresses = deviceId.split("#");
            return "true".equals(addresses[2]);
        } else {
            return false;
        }
    }

    /**
     * Returns false when the device is null, the proxy is not ready or the query throws.
     */
    public boolean isConnected(BluetoothDevice device) {
        try {
            if (device != null && isLeAudioReady()) {
                return leAudioProfile.getConnectionState(device) == BluetoothLeAudio.STATE_CONNECTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the address is the first field of its own cached id. After saveLeAudioAddress
     * swaps the order, the former lead address returns false.
     */
    public boolean isActiveAddress(String address) {
        boolean res = false;

        if (!TextUtils.isEmpty(address)) {
            BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            String deviceId = getDeviceIdInfo(dev);
            if (!TextUtils.isEmpty(deviceId)) {
                String[] addresses = deviceId.split("#");
                res = address.equals(addresses[0]);
            }
        }
        return res;
    }

    /**
     * Turning off clears the in-memory switch state and the global switch value, then destroy
     * closes the proxy and clears the static instance. Turning on requests the proxy again when
     * none is held. This call runs on this object even if destroy has already cleared instance.
     */
    public void onAdapterStateChanged(int state) {
        try {
            Log.d("MiuiLeAudioManager", "onAdapterChanged " + this.enabledDevices + " state:" + state);
            if (state == BluetoothAdapter.STATE_TURNING_OFF){
                this.enabledDevices.clear();
                this.switchingAddresses.clear();

                if (this.serviceRef.get() != null) {
                    Settings.Global.putString(((BluetoothHeadsetService)this.serviceRef.get()).getContentResolver(), "LEAUDIO_SWITCHING", "");
                }

                this.destroy();
            }

            if (state == BluetoothAdapter.STATE_ON && leAudioProfile == null){
                BluetoothAdapter.getDefaultAdapter().getProfileProxy((Context) this.serviceRef.get(), serviceListener, BluetoothProfile.LE_AUDIO);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only BOND_NONE is handled: the device is removed from every in-memory collection. The switch
     * value is cleared if it belongs to this device, the second key is cleared, MILESWITCH is set
     * to 2 and the cached id is deleted, so a later pairing starts from initDeviceId again.
     */
    public void onBondStateChanged(int state, BluetoothDevice device) {
        if (state == BluetoothDevice.BOND_NONE) {
            Log.d("MiuiLeAudioManager", "onBondedStateChange " + device);
            this.enabledDevices.remove(device);
            this.switchingAddresses.remove(device.getAddress());
            this.bondStates.remove(device);
            String lock = Settings.Global.getString(((BluetoothHeadsetService)this.serviceRef.get()).getContentResolver(), "LEAUDIO_SWITCHING");
            if (!TextUtils.isEmpty(lock) && lock.startsWith(device.getAddress())) {
                Settings.Global.putString(((BluetoothHeadsetService)this.serviceRef.get()).getContentResolver(), "LEAUDIO_SWITCHING", "");
            }

            Settings.Global.putString(((BluetoothHeadsetService)this.serviceRef.get()).getContentResolver(), "LEAUDIO_SECOND_KEY" + device.getAddress(), "");
            BluetoothReflect.setSpecificCodecStatus(device, "MILESWITCH", 2);
            SharedPrefsUtils.removePref((Context)this.serviceRef.get(), "DeviceIdCached", "leaudio" + device.getAddress());
        }

    }

    /**
     * Each try block stands alone, so a failure while closing the proxy or scan does not stop the
     * receiver from being unregistered. serviceBound is not reset here.
     */
    public void destroy() {
        try {
            Log.d("MiuiLeAudioManager", "onDestroy");
            if (leAudioProfile != null) {
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.LE_AUDIO, leAudioProfile);
                leAudioProfile = null;
            }

            if (this.leScanner != null) {
                this.stopScan();
                this.leScanner = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.receiver != null && this.serviceRef.get() != null) {
                ((BluetoothHeadsetService)this.serviceRef.get()).unregisterReceiver(this.receiver);
                this.receiver = null;
            } else {
                Log.e("MiuiLeAudioManager", "mBluetoothHeadsetService does not unregister");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        instance = null;
    }

    /**
     * Reorders an existing pair so that addr1 becomes the lead address. Example: stored "A#B#...",
     * call with (B, B): neither "BB" order matches "AB", A differs from B, A is not B and addr1
     * equals addr2, so "B#A#..." is stored. Any other case that is not already matching is only
     * logged.
     */
    public void saveLeAudioAddress(BluetoothDevice dev, String addr1, String addr2) {
        try {
            if (this.serviceRef.get() != null) {
                String deviceIdInfo = this.getDeviceIdInfo(dev);
                Log.d("MiuiLeAudioManager", "saveLeAudioAddress:" + deviceIdInfo);
                if (TextUtils.isEmpty(deviceIdInfo)) {
                    this.initDeviceId(dev);
                }

                // If BAP is disabled no id was created, the stored string is empty and
                // addresses[1] throws. The catch below absorbs that.
                String oldString = SharedPrefsUtils.getStringPref((Context)this.serviceRef.get(), "DeviceIdCached", "leaudio" + dev.getAddress());
                String[] addresses = oldString.split("#");
                if (!(addr1 + addr2).equals(addresses[0] + addresses[1]) && !(addr2 + addr1).equals(addresses[0] + addresses[1])) {
                    if (!addresses[0].equals(addresses[1]) && !addresses[0].equals(addr1) && addr1.equals(addr2)) {
                        Log.d("MiuiLeAudioManager", "switch 2 lea addr place:" + addresses[0] + "|" + addresses[1] + "|" + addr1 + "|" + addr2);
                        String newDeviceAddress = addresses[1] + "#" + addresses[0] + "#" + addresses[2] + "#" + addresses[3];
                        SharedPrefsUtils.putLeAudioString((Context)this.serviceRef.get(), dev.getAddress(), "DeviceIdCached", "leaudio", newDeviceAddress);
                    } else {
                        Log.d("MiuiLeAudioManager", "lea addr already exit:" + addresses[0] + "|" + addresses[1] + "|" + addr1 + "|" + addr2);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans bonded devices for the first one whose cached id mentions either address, and rewrites
     * that id as "address#secondAddress" while keeping its state and suffix. A device whose
     * address is secondAddress is skipped. Nothing is linked when both addresses are equal. The
     * loop ends after the first write.
     */
    public void linkSecondAddress(String address, String secondAddress) {
        try {
            if (this.serviceRef.get() != null) {
                Iterator iterator = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator();

                label49:
                while (true) {
                    while (true) {
                        if (!iterator.hasNext()) {
                            break label49;
                        }

                        BluetoothDevice device = (BluetoothDevice)iterator.next();
                        String deviceId = SharedPrefsUtils.getStringPref((Context)this.serviceRef.get(), "DeviceIdCached", "leaudio" + device.getAddress());
                        if (!TextUtils.isEmpty(deviceId)) {
                            String[] addresses = deviceId.split("#");
                            // Skips when both addresses are equal, when this device is the second
                            // address, or when its id mentions neither address.
                            if (address.equals(secondAddress) || device.getAddress().equals(secondAddress) || !deviceId.contains(address) && !deviceId.contains(secondAddress)) {
                                continue;
                            }

                            Log.d("MiuiLeAudioManager", "find second lea:" + address + " " + secondAddress);
                            String newDeviceAddress = address + "#" + secondAddress + "#" + addresses[2] + "#" + addresses[3];
                            SharedPrefsUtils.putLeAudioString((Context)this.serviceRef.get(), device.getAddress(), "DeviceIdCached", "leaudio", newDeviceAddress);
                            break label49;
                        }

                        // A device without an id is considered only if its type is 3 and it
                        // matches one of the addresses. initDeviceId then creates an id, and the
                        // same rewrite is applied.
                        if (device.getType() == 3 && (device.getAddress().equals(address) || device.getAddress().equals(secondAddress))) {
                            this.initDeviceId(device);
                            deviceId = SharedPrefsUtils.getStringPref((Context)this.serviceRef.get(), "DeviceIdCached", "leaudio" + device.getAddress());
                            if (!TextUtils.isEmpty(deviceId)) {
                                String[] addresses = deviceId.split("#");
                                if (!address.equals(secondAddress) && (deviceId.contains(address) || deviceId.contains(secondAddress))) {
                                    Log.d("MiuiLeAudioManager", "find second lea:" + address + " " + secondAddress);
                                    String newDeviceAddress = address + "#" + secondAddress + "#" + addresses[2] + "#" + addresses[3];
                                    SharedPrefsUtils.putLeAudioString((Context)this.serviceRef.get(), device.getAddress(), "DeviceIdCached", "leaudio", newDeviceAddress);
                                    return;
                                }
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
     * Replaces only the third (state) field and keeps the addresses and suffix. It does nothing
     * for a null device, an empty state, or while BAP is disabled.
     */
    public void saveLeAudioState(BluetoothDevice device, String state) {
        if (this.bapEnabled && this.serviceRef.get() != null && device != null && !TextUtils.isEmpty(state)) {
            String deviceIdInfo = this.getDeviceIdInfo(device);
            Log.d("MiuiLeAudioManager", "saveLeAudioState: " + deviceIdInfo);
            if (TextUtils.isEmpty(deviceIdInfo)) {
                this.initDeviceId(device);
            }

            // Read again after initDeviceId, because that call may have just created the id.
            String oldString = SharedPrefsUtils.getStringPref((Context)this.serviceRef.get(), "DeviceIdCached", "leaudio" + device.getAddress());
            if (!TextUtils.isEmpty(oldString)) {
                String[] addresses = oldString.split("#");
                String newDeviceAddress = addresses[0] + "#" + addresses[1] + "#" + state + "#" + addresses[3];
                SharedPrefsUtils.putLeAudioString((Context)this.serviceRef.get(), device.getAddress(), "DeviceIdCached", "leaudio", newDeviceAddress);
            }

            Log.d("MiuiLeAudioManager", "eroslc3 save le audio " + device.getAddress() + " current = " + state + " pre = " + oldString);
        }

    }

    /**
     * Requests a scan for the device's LE Audio service UUID. A device already in scanningDevices
     * is ignored. Otherwise any running scan is stopped and started again with the same callback,
     * so one scan covers all devices in the list.
     */
    public void startScan(BluetoothDevice device) {
        try {
            if (this.scanningDevices.contains(device)) {
                Log.d("MiuiLeAudioManager", "eroslc3 is aleardy scaning:" + this.scanningDevices);
                return;
            }

            this.scanningDevices.add(device);
            if (this.scanCallback == null) {
                // The callback is created once and reused, so stopScan can always stop the scan
                // that is running.
                this.scanCallback = new WeakScanCallback(this);
            }

            if (this.leScanner != null) {
                this.leScanner.stopScan(this.scanCallback);
                Log.d("MiuiLeAudioManager", "eroslc3 restart scan");
            }

            this.leScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            List<ScanFilter> filters = new ArrayList();
            ScanFilter filter = (new ScanFilter.Builder()).setServiceUuid(AudioDeviceUtils.leAudioServiceUuid).build();
            filters.add(filter);
            this.leScanner.startScan(filters, scanSettings, this.scanCallback);
            Log.d("MiuiLeAudioManager", "eroslc3 handler messages start to scan " + this.scanningDevices);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also removes pending handler message 151, so no queued step runs after the scan is stopped.
     * The device list is cleared even when no scanner is running.
     */
    public void stopScan() {
        if (this.handlerRef.get() != null) {
            ((BluetoothHeadsetHandler)this.handlerRef.get()).removeMessages(151);
        }

        if (this.leScanner != null) {
            Log.d("MiuiLeAudioManager", "eroslc3 stopScan!");
            this.leScanner.stopScan(this.scanCallback);
            this.leScanner = null;
        }
        this.scanningDevices.clear();
    }

    /**
     * Starts a switch for a device with a cached id. State "true" sends the enable AT command
     * through HFP, unless the lead device is already in enabledDevices or HFP is null. Any other
     * state allows A2DP and HFP on the lead device. The switch value, both addresses and a 20 s
     * timeout are then set.
     */
    public void switchLeAudio(BluetoothDevice device, BluetoothHeadset hfpService, BluetoothA2dp a2dpService) {
        try {
            String deviceIdInfo = this.getDeviceIdInfo(device);
            Log.d("MiuiLeAudioManager", "switchLeAudio:" + deviceIdInfo);
            if (!TextUtils.isEmpty(deviceIdInfo)) {
                String[] addresses = deviceIdInfo.split("#");
                String secondary = addresses[2];
                // HFP commands and the switch value always use the lead address, even when called
                // with the peer earbud.
                BluetoothDevice hfpDevice = this.getLeAddressDevice(device);
                if ("true".equals(secondary)) {
                    if (this.enabledDevices == null || this.enabledDevices.contains(hfpDevice)) {
                        Log.d("MiuiLeAudioManager", "eroslc3 onHfpChanged already send message" + hfpDevice);
                        return;
                    }

                    if (hfpService == null) {
                        return;
                    }
                    Log.d("MiuiLeAudioManager", "eroslc3 need to reconnect lc3 channel " + deviceIdInfo);
                    this.sendAtCommand(hfpService, hfpDevice, true);
                } else {
                    Log.d("MiuiLeAudioManager", "eroslc3 need to reconnect bredr channel");
                    if (a2dpService != null) {
                        a2dpService.setConnectionPolicy(hfpDevice, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
                    }
                    if (hfpService != null) {
                        hfpService.setConnectionPolicy(hfpDevice, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
                    }
                }

                // Value format "leadAddress#millis"; onLeAudioSwitchState and onHfpClosed parse it
                // in this form.
                Settings.Global.putString(((BluetoothHeadsetService)this.serviceRef.get()).getContentResolver(), "LEAUDIO_SWITCHING", hfpDevice.getAddress() + "#" + System.currentTimeMillis());
                this.switchingAddresses.add(addresses[0]);
                // The timeout is removed before it is posted again, so repeated switches keep only
                // one pending timeout.
                this.switchingAddresses.add(addresses[1]);
                ((BluetoothHeadsetHandler)this.handlerRef.get()).removeCallbacks(this.switchTimeout);
                ((BluetoothHeadsetHandler)this.handlerRef.get()).postDelayed(this.switchTimeout, 20000L);
            } else {
                Log.d("MiuiLeAudioManager", "eroslc3 connect failed for no le address found " + deviceIdInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the smaller of the two inputs, subtracts 128 when above 128, then clamps to 0..100.
     * Example: 200 and 255 give 200, then 72. Every LE Audio device of the pair that is connected
     * gets its metadata and an HF indicator broadcast, and a message 120 is scheduled 60 s later.
     */
    public void updateBatteryLevel(BluetoothDevice device, int batteryLevel, int newBatteryValue) {
        try {
            int batteryValue = batteryLevel;
            if (batteryValue > newBatteryValue) {
                batteryValue = newBatteryValue;
            }

            if (batteryValue > 128) {
                batteryValue -= 128;
            }

            if (batteryValue > 100) {
                batteryValue = 100;
            }

            if (batteryValue < 0) {
                batteryValue = 0;
            }

            Set<BluetoothDevice> devices = this.getLeAudioDevices(device);
            // getLeAudioDevices returns a new set, so adding the device here does not change any
            // stored state.
            if (devices.isEmpty()) {
                Log.d("MiuiLeAudioManager", "updateLeAudioBatteryLevel getLeAudioDevices is null, add device");
                devices.add(device);
            }
            for (BluetoothDevice dev : devices) {
                if (isLeAudioReady() && leAudioProfile.getConnectionState(dev) == BluetoothProfile.STATE_CONNECTED) {
                    int curBattery = dev.getBatteryLevel();
                    // Metadata and broadcasts are sent only when the level changed. The 60 s
                    // message is rescheduled for every connected device either way.
                    if (curBattery != batteryValue) {
                        Log.d("MiuiLeAudioManager", "updateLeAudioBatteryLevel current:" + curBattery + " new:" + batteryValue);
                        setBatteryMetadata(dev, -1);
                        setBatteryMetadata(dev, batteryValue);
                        Intent batteryIntent = new Intent(BluetoothHeadset.ACTION_HF_INDICATORS_VALUE_CHANGED);
                        batteryIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, dev);
                        batteryIntent.putExtra(BluetoothHeadset.EXTRA_HF_INDICATORS_IND_ID, 2);
                        batteryIntent.putExtra(BluetoothHeadset.EXTRA_HF_INDICATORS_IND_VALUE, batteryValue);
                        batteryIntent.putExtra("android.intent.extra.PACKAGE_NAME", "com.example.bluetooth");
                        batteryIntent.setPackage("com.android.bluetooth");
                        ((BluetoothHeadsetService)serviceRef.get()).sendBroadcastAsUser(batteryIntent, UserHandle.ALL);
                        // Example: battery 72 gives (72 - 1) / 10 = 7.
                        int level = (batteryValue - 1) / 10;
                        sendFakeBatteryBroadcast((Context)serviceRef.get(), true, level);
                    }

                    ((BluetoothHeadsetHandler)handlerRef.get()).removeMessages(120);
                    Message batteryMessage = ((BluetoothHeadsetHandler)handlerRef.get()).obtainMessage(120, device);
                    ((BluetoothHeadsetHandler)handlerRef.get()).sendMessageDelayed(batteryMessage, 60000L);
                    continue;
                }
                Log.d("MiuiLeAudioManager", "updateLeAudioBatteryLevel, " + serviceBound + ", " + leAudioProfile);
            }

            if (isLeAudioReady() && leAudioProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                // A null UUID array throws here. The outer catch absorbs it, ending the update.
                ArrayList<ParcelUuid> uuidList = new ArrayList<ParcelUuid>(Arrays.asList(device.getUuids()));
                // This second broadcast is sent only for a device that has UUIDs but no
                // coordinated-set UUID.
                if (uuidList.size() > 0 && !uuidList.contains(BluetoothUuid.COORDINATED_SET)) {
                    int level = (batteryValue - 1) / 10;
                    int curBattery = device.getBatteryLevel();
                    if (curBattery != batteryValue) {
                        setBatteryMetadata(device, -1);
                        setBatteryMetadata(device, batteryValue);
                    }
                    Intent batteryIntent = new Intent(BluetoothHeadset.ACTION_HF_INDICATORS_VALUE_CHANGED);
                    batteryIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                    batteryIntent.putExtra("android.bluetooth.headset.extra.HF_INDICATORS_IND_ID", 2);
                    batteryIntent.putExtra("android.bluetooth.headset.extra.HF_INDICATORS_IND_VALUE", batteryValue);
                    batteryIntent.putExtra("android.intent.extra.PACKAGE_NAME", "com.example.bluetooth");
                    batteryIntent.setPackage("com.android.bluetooth");
                    ((BluetoothHeadsetService)serviceRef.get()).sendBroadcastAsUser(batteryIntent, UserHandle.ALL);
                    sendFakeBatteryBroadcast((Context)serviceRef.get(), true, level);
                    ((BluetoothHeadsetHandler)handlerRef.get()).removeMessages(120);
                    Message batteryMessage = ((BluetoothHeadsetHandler)handlerRef.get()).obtainMessage(120, device);
                    ((BluetoothHeadsetHandler)handlerRef.get()).sendMessageDelayed(batteryMessage, 60000L);
                }
            } else {
                Log.d("MiuiLeAudioManager", "ACTION_HF_INDICATORS_VALUE_CHANGED, " + serviceBound + ", " + leAudioProfile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSwitchingAddress(String address) {
        if (this.switchingAddresses != null) {
            this.switchingAddresses.add(address);
        }
    }

    /**
     * Returns false when the proxy is not ready or the device is not LE Audio connected. With a
     * cached id it disconnects whichever of the two id addresses are connected and returns true.
     * Without an id it disconnects every connected device in the same LE Audio group and returns
     * true.
     */
    public boolean disconnectLeAudio(BluetoothDevice deviceData) {
        try {
            if (isLeAudioReady()) {
                int connectionStatus = leAudioProfile.getConnectionState(deviceData);
                if (connectionStatus == BluetoothProfile.STATE_CONNECTED) {
                    String deviceId = getDeviceIdInfo(deviceData);

                    if (!TextUtils.isEmpty(deviceId)) {
                        Log.d("MiuiLeAudioManager", "disconnectLeAudio: " + deviceId);
                        String[] addresses = deviceId.split("#");

                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                        // The loop always covers two indexes. For a single-address id, the second
                        // pass sees the same device again and disconnects it only if it is still
                        // reported connected.
                        for(int i = 0; i < 2; ++i) {
                            BluetoothDevice device = adapter.getRemoteDevice(addresses[i]);
                            if (device != null && leAudioProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                                device.disconnect();
                            }
                        }
                        return true;
                    }
                    if (leAudioProfile != null) {
                        // Group ids are compared exactly, so devices outside the group stay
                        // connected.
                        int groupId = leAudioProfile.getGroupId(deviceData);
                        BluetoothDevice activeDevice;
                        List<BluetoothDevice> deviceList = leAudioProfile.getConnectedDevices();
                        if (!deviceList.isEmpty()) {
                            for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
                                activeDevice = (BluetoothDevice)iterator.next();
                                if (leAudioProfile.getConnectionState(activeDevice) == BluetoothProfile.STATE_CONNECTED && leAudioProfile.getGroupId(activeDevice) == groupId) {
                                    activeDevice.disconnect();
                                }
                            }
                        }
                    }
                } else {
                    return false;
                }
                Log.d("MiuiLeAudioManager", "disconnect common leaudio");
                if (leAudioProfile != null) {
                    int groupId = leAudioProfile.getGroupId(deviceData);
                    BluetoothDevice activeDevice;
                    List<BluetoothDevice> deviceList = leAudioProfile.getConnectedDevices();
                    if (!deviceList.isEmpty()) {
                        for (Iterator iterator = deviceList.iterator(); iterator.hasNext(); ) {
                            activeDevice = (BluetoothDevice) iterator.next();
                            if (leAudioProfile.getConnectionState(activeDevice) == BluetoothProfile.STATE_CONNECTED && leAudioProfile.getGroupId(activeDevice) == groupId) {
                                activeDevice.disconnect();
                            }
                        }
                    }
                }
                Log.d("MiuiLeAudioManager", "disconnect common leaudio");
                return true;
            } else {
                Log.d("MiuiLeAudioManager", "disconnectLeAudio, Lea service not bind");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds this object's lock so that concurrent enable calls cannot interleave. If the stored
     * state differs from on, the new state is saved, and when on is true A2DP and HFP are
     * forbidden. Otherwise on adds the device and starts the connection, and off removes it. The
     * result is stored as "01" or "00".
     */
    public void enableLeAudio(BluetoothDevice offDevice, boolean on) {
        try {
            Log.d("MiuiLeAudioManager", "enableLeAudio " + offDevice + " " + on);

            synchronized (this) {
                initDeviceId(offDevice);
                // A freshly created id has state "false", so the first call with on = true takes
                // this branch and saves "true".
                if (isSecondary(offDevice) != on) {
                    Log.d("MiuiLeAudioManager", "enableLeAudio failed " + on);
                    saveLeAudioState(offDevice, on ? "true" : "false");
                    if (on) {
                        Log.d("MiuiLeAudioManager", "enableLeAudio close failed! disconnect hfp & a2dp");
                        BluetoothA2dp a2dpService = ((BluetoothHeadsetService)serviceRef.get()).getBluetoothA2dp();
                        if (a2dpService != null) {
                            a2dpService.setConnectionPolicy(offDevice, BluetoothProfile.CONNECTION_POLICY_FORBIDDEN);
                        }

                        BluetoothHeadset bluetoothHeadsetService = ((BluetoothHeadsetService)serviceRef.get()).getBluetoothHeadset();
                        if (bluetoothHeadsetService != null) {
                            bluetoothHeadsetService.setConnectionPolicy(offDevice, BluetoothProfile.CONNECTION_POLICY_FORBIDDEN);
                        }
                    } else {
                        Log.d("MiuiLeAudioManager", "enableLeAudio open failed! do nothing");
                    }
                } else if (on) {
                    // The return skips the final putValue, so a repeated enable stores nothing.
                    if (enabledDevices.contains(offDevice)) {
                        return;
                    }
                    enabledDevices.add(offDevice);
                    // A device without the LE Audio UUID is handed to the handler as message 150;
                    // any other device connects right away through connectLeAudio.
                    if (isFirstPair(offDevice) && handlerRef.get() != null) {
                        Log.d("MiuiLeAudioManager", "isLeaudioFirstPair");
                        Message btMessage = new Message();
                        btMessage.what = 150;
                        btMessage.obj = offDevice;
                        ((BluetoothHeadsetHandler)handlerRef.get()).sendMessage(btMessage);
                    } else {
                        connectLeAudio(offDevice);
                    }
                } else {
                    if (enabledDevices.contains(offDevice)) {
                        enabledDevices.remove(offDevice);
                    }
                }
                Log.d("MiuiLeAudioManager", "callbackAll " + on);
                if (offDevice != null) {
                    ((BluetoothHeadsetHandler)handlerRef.get()).putValue("LEAUDIO" + offDevice.getAddress(), on ? "01" : "00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the proxy is not ready.
     */
    public List getActiveDevices() {
        if (!isLeAudioReady()) {
            Log.e("MiuiLeAudioManager", "getActiveDevices " + serviceBound + leAudioProfile);
            return null;
        }
        return leAudioProfile.getActiveDevices();
    }

    /**
     * Builds the pair from the cached id when one exists. Otherwise it uses the CSIP_PREFIX entry
     * "peer#n" and returns the device plus that peer. Returns an empty set on errors or when
     * neither source exists. The set merges two equal addresses into one.
     */
    public Set getLeAudioDevices(BluetoothDevice device) {
        Set<BluetoothDevice> leaudioDevices = new HashSet<>();
        try {
            if (device != null && serviceRef.get() != null) {
                String deviceId = getDeviceIdInfo(device);
                if (!TextUtils.isEmpty(deviceId)) {
                    String[] addresses = deviceId.split("#");
                    // The id is stored under this device's address but may no longer contain it
                    // after linkSecondAddress rewrites it; such a device gets an empty set.
                    if (deviceId != null && deviceId.contains(device.getAddress())) {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        leaudioDevices.add(adapter.getRemoteDevice(addresses[0]));
                        leaudioDevices.add(adapter.getRemoteDevice(addresses[1]));
                    }
                } else {
                    String csipDevice = SharedPrefsUtils.getDeviceString((Context)serviceRef.get(), device.getAddress(), "DeviceIdCached", "CSIP_PREFIX");
                    if (!TextUtils.isEmpty(csipDevice)) {
                        String[] addresses = csipDevice.split("#");
                        if (addresses != null) {
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            leaudioDevices.add(device);
                            leaudioDevices.add(adapter.getRemoteDevice(addresses[0]));
                            Log.d("MiuiLeAudioManager", "getLeAudioDevices" );
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("MiuiLeAudioManager", "error " + e);
            return leaudioDevices;
        }
        return leaudioDevices;
    }

    // Stored as "address#peerAddress#state#timestampSuffix".
    public String getDeviceIdInfo(BluetoothDevice device) {
        // Returns null while BAP is disabled, even when a value is stored, so every id-based
        // method treats the device as unknown.
        if (bapEnabled && device != null && serviceRef.get() != null) {
            return SharedPrefsUtils.getStringPref((Context)serviceRef.get(), "DeviceIdCached","leaudio"+device.getAddress());
        }
        return null;
    }

    /**
     * Picks the device that should represent this one. It first checks the handler's device list
     * and the MMA BLE devices whose address matches the EDR device. Then it returns the first pair
     * member with status "2" or "4", or else the lead address. Then it follows the CSIP peer.
     * Otherwise it returns the device itself.
     */
    public BluetoothDevice getConnectedLeDevice(BluetoothDevice device) {
        Set<BluetoothDevice> devices = getLeAudioDevices(device);
        String status;
        if (handlerRef.get() != null && AudioDeviceUtils.isInListE(((BluetoothHeadsetHandler)handlerRef.get()).getDeviceId(device.getAddress()))) {
            BluetoothDevice connectedDevice = ((BluetoothHeadsetService)this.serviceRef.get()).getEdrDeviceByLeDevice(device);
            if (LeAudioStateManager.isMmaConnectedOverBle(device) && LeAudioStateManager.mmaBleDevices != null && LeAudioStateManager.mmaBleDevices.size() != 0 && LocalBluetoothProfileManager.isTbsProfileEnabled()) {
                Iterator iterator = LeAudioStateManager.mmaBleDevices.iterator();
                while (iterator.hasNext()) {
                    BluetoothDevice mmaDevice = (BluetoothDevice) iterator.next();
                    Log.d("MiuiLeAudioManager", "get mma le device" + mmaDevice);
                    if (mmaDevice != null && BleUtils.getDeviceAddress(mmaDevice).equalsIgnoreCase(connectedDevice.getAddress())) {
                        return mmaDevice;
                    }
                }
            }
        }
        // Once a cached pair exists, this never falls through: the result is either a pair member
        // with status "2" or "4" or the lead-address device.
        if (!devices.isEmpty()) {
            for (Iterator iterator = devices.iterator(); iterator.hasNext(); ) {
                BluetoothDevice dev = (BluetoothDevice) iterator.next();
                status = ((BluetoothHeadsetHandler) handlerRef.get()).getConnectStatus(dev);
                if ("2".equals(status) || "4".equals(status)) {
                    return dev;
                }

            }
            return getLeAddressDevice(device);
        }
        status = ((BluetoothHeadsetHandler)handlerRef.get()).getConnectStatus(device);
        Log.d("MiuiLeAudioManager", "connect_status " + status);

        if (!"2".equals(status) && !"4".equals(status)) {
            // Entries come in twos: "peer#1" on one device and "device#2" on the other. The device
            // stored with "#2" always maps to its peer, even when the peer's status is not "2" or
            // "4". The one stored with "#1" maps to its peer only when the peer's status is "2" or
            // "4".
            String csipDevice = SharedPrefsUtils.getDeviceString((Context) serviceRef.get(), device.getAddress(), "DeviceIdCached", "CSIP_PREFIX");
            if (!TextUtils.isEmpty(csipDevice)) {
                String[] addresses = csipDevice.split("#");
                if (addresses != null && addresses.length == 2) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice dev = adapter.getRemoteDevice(addresses[0]);
                    String csipDeviceStatus = ((BluetoothHeadsetHandler) handlerRef.get()).getConnectStatus(dev);
                    Log.d("MiuiLeAudioManager", "csipDeviceStatus " + csipDeviceStatus);
                    if ("2".equals(csipDeviceStatus) || "4".equals(csipDeviceStatus)) {
                        return dev;
                    } else if ("2".equals(addresses[1])) {
                        return dev;
                    }
                }
            } else if (isLeAudioReady()) {
                int leGroupId = leAudioProfile.getGroupId(device);
                // -1 means no group. For each other connected device in the same group, both id
                // links are written and the CSIP entries are recorded before the status is
                // checked.
                if (leGroupId != -1) {
                    List<BluetoothDevice> connectedDeviceList = leAudioProfile.getConnectedDevices();
                    for (BluetoothDevice dev : connectedDeviceList) {
                        if (!dev.equals(device) && leGroupId == leAudioProfile.getGroupId(dev)) {
                            linkSecondAddress(device.getAddress(), dev.getAddress());
                            linkSecondAddress(dev.getAddress(), device.getAddress());
                            SharedPrefsUtils.putDeviceString((Context) serviceRef.get(), device.getAddress(), "DeviceIdCached", "CSIP_PREFIX", dev.getAddress() + "#" + 1);
                            SharedPrefsUtils.putDeviceString((Context) serviceRef.get(), dev.getAddress(), "DeviceIdCached", "CSIP_PREFIX", device.getAddress() + "#" + 2);
                            String status2 = ((BluetoothHeadsetHandler) handlerRef.get()).getConnectStatus(device);
                            Log.d("MiuiLeAudioManager", "workarround for mma status " + status2);
                            if ("2".equals(status2) || "4".equals(status2)) {
                                return dev;
                            }
                        }
                    }
                }
            } else {
                Log.d("MiuiLeAudioManager", "getLeaMmaConnectedDevice, " + serviceBound + ", " + leAudioProfile);
            }
        }
        return device;
    }

    /**
     * Returns the device for the first (lead) id field, or the given device itself when no id is
     * cached or BAP is disabled.
     */
    public BluetoothDevice getLeAddressDevice(BluetoothDevice device) {
        String deviceId = getDeviceIdInfo(device);
        if (!TextUtils.isEmpty(deviceId)) {
            String[] addresses = deviceId.split("#");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter.getRemoteDevice(addresses[0]);
        }
        return device;
    }
}
