/*
 * Keeps the headset connection state the plugin acts on and turns base requests into messages for
 * FragmentHandler. Each binder method runs on a binder thread and forwards to a public method of
 * the same purpose; most of these only post a message with the device and its arguments. The
 * HEADSET profile proxy and the HFP broadcast receiver together maintain mConnectedHfpDevice, and
 * onMmaStart replays it as connect messages. onCreate must build the handlers before the receiver
 * and proxies can post to them, and onDestroy undoes each step.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.IMiuiHeadsetCallback;
import com.android.bluetooth.ble.app.PluginServiceProxy;
import com.android.bluetooth.ble.app.headset.control.plugin.MiuiHDAudioSampleRate;
import com.android.bluetooth.ble.app.headset.ota.plugin.FirmwareUpdateController;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The headset plugin's service. The base binds it by its action and talks to it as
 * IMiuiHeadsetServicePlugin; the base's helper service also reaches its methods by name through the
 * static mBluetoothHeadsetService. The work runs on FragmentHandler, which keeps the MMA link to
 * each headset, and the listeners registered here hear what the headsets report.
 */
public class BluetoothHeadsetServicePlugin extends Service {
    private static final String TAG = "BluetoothHeadsetServicePlugin";
    /** A2DP codec setting asked for when the HD audio helper could not set the codec itself. */
    private static final String LDAC_SAMPLE_RATE_KEY = "LDAC_SAMPLE_RATE";

    /** The running instance; null while the service is not created. */
    public static BluetoothHeadsetServicePlugin mBluetoothHeadsetService;

    /** A state byte the headset reported for anti-lost, with the notification it shows under. */
    public static class DeviceAntiLostState {
        /**
         * Fixed when the entry is created; only mDeviceState changes later.
         */
        public final int mNotifyID;
        public byte mDeviceState;

        DeviceAntiLostState(int notifyId, byte state) {
            mNotifyID = notifyId;
            mDeviceState = state;
        }
    }

    /**
     * Copy-on-write, so listeners can be added or removed from binder threads while another thread
     * iterates without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<IMiuiHeadsetCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Remembers which device each listener registered for. unregister matches entries by binder,
     * not by equals.
     */
    public final Map<IMiuiHeadsetCallback, BluetoothDevice> mCallbackDeviceMap = new ConcurrentHashMap<>();
    /** Devices the settings screen asked about, with how many listeners asked. */
    public final Map<BluetoothDevice, Integer> mDevicelist = new ConcurrentHashMap<>();
    /**
     * Filled from the proxy's connected devices and from HFP broadcasts, and read from binder
     * threads through hfpConnected, hence a concurrent set.
     */
    public final Set<BluetoothDevice> mConnectedHfpDevice = ConcurrentHashMap.newKeySet();
    /**
     * One entry per device, created on the first state it reports.
     */
    public final Map<BluetoothDevice, DeviceAntiLostState> mDeviceLostState = new ConcurrentHashMap<>();
    public MiuiLeAudioStateManager mMiuiLeAudioStateManager;
    /** Set once the MMA status of the headset connecting now has been asked for. */
    public boolean hasFetchedStatusFromMma;
    /** Device reports (battery, version) go on to the detail notification. */
    public final MiuiHeadsetOfDetailInfoNotification.MiuiHeadsetNotificationCallback mMiuiHeadsetNotificationCallback =
            (deviceExt, info) -> showDetail(deviceExt, info);

    /**
     * Keyed by device address; checkSilentUpgrade looks controllers up here, and
     * onSilentUpgradeFaild removes them.
     */
    private final Map<String, FirmwareUpdateController> silentUpgrades = new ConcurrentHashMap<>();
    /**
     * Each new anti-lost entry takes the current value and increments it, so the first device gets
     * 20018 and the second 20019.
     */
    private int nextNotifyId = 20018;
    private HandlerThread workThread;
    private HandlerThread syncThread;
    private FragmentHandler workHandler;
    private SyncWorkHandler syncHandler;
    private BluetoothAdapter adapter;
    private BluetoothHeadset headsetProxy;
    private BluetoothA2dp a2dpProxy;
    private MiuiHDAudioSampleRate hdAudioSampleRate;

    /**
     * Proxies arrive asynchronously after getProfileProxy. Until then the proxy fields and their
     * getters are null.
     */
    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                headsetProxy = (BluetoothHeadset) proxy;
                // Seeds the set with devices that were already connected, because broadcasts only
                // report changes made later.
                mConnectedHfpDevice.addAll(headsetProxy.getConnectedDevices());
            } else if (profile == BluetoothProfile.A2DP) {
                a2dpProxy = (BluetoothA2dp) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                headsetProxy = null;
                // Without the headset service no connection state is known, so the whole set is
                // dropped.
                mConnectedHfpDevice.clear();
            } else if (profile == BluetoothProfile.A2DP) {
                a2dpProxy = null;
            }
        }
    };

    /** HFP connects start the MMA link; disconnects drop it. */
    private final BroadcastReceiver hfpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            // A missing state counts as disconnected. Connecting and disconnecting states are
            // ignored.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                mConnectedHfpDevice.add(device);
                // A device connected over HFP gets an MMA connect through the same path as a
                // connect request from the base.
                send(workHandler.MSG_CONNECT, device);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectedHfpDevice.remove(device);
                send(workHandler.MSG_DISCONNECT, device);
            }
        }
    };

    private final IBinder binder = new PluginServiceProxy() {
        {
            // A caller in this process gets this object back from queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public void changeAncLevel(String level, BluetoothDevice device) {
            BluetoothHeadsetServicePlugin.this.changeAncLevel(level, device);
        }

        @Override
        public void changeAncMode(int mode, BluetoothDevice device) {
            BluetoothHeadsetServicePlugin.this.changeAncMode(mode, device);
        }

        @Override
        public void changePlayStatus(int status, BluetoothDevice device) {
            BluetoothHeadsetServicePlugin.this.changePlayStatus(status, device);
        }

        @Override
        public String checkSupport(BluetoothDevice device) {
            return checkIsSupport(device);
        }

        @Override
        public void connect(BluetoothDevice device) {
            BluetoothHeadsetServicePlugin.this.connect(device);
        }

        @Override
        public void disconnect(BluetoothDevice device) {
            BluetoothHeadsetServicePlugin.this.disconnect(device);
        }

        @Override
        public void getCommonConfig(BluetoothDevice device, String config) {
            BluetoothHeadsetServicePlugin.this.getCommonConfig(device, config);
        }

        @Override
        public void getDeviceConfig(BluetoothDevice device) {
            BluetoothHeadsetServicePlugin.this.getDeviceConfig(device);
        }

        @Override
        public String getDeviceInfo(String address) {
            return BluetoothHeadsetServicePlugin.this.getDeviceInfo(address);
        }

        @Override
        public void localOta(BluetoothDevice device) {
            BluetoothHeadsetServicePlugin.this.localOta(device);
        }

        @Override
        public void register(IMiuiHeadsetCallback callback) {
            BluetoothHeadsetServicePlugin.this.register(callback);
        }

        @Override
        public void registerCallbackDevice(IMiuiHeadsetCallback callback, BluetoothDevice device) {
            BluetoothHeadsetServicePlugin.this.registerCallbackDevice(callback, device);
        }

        @Override
        public String setCommonCommand(int command, String value, BluetoothDevice device) {
            return BluetoothHeadsetServicePlugin.this.setCommonCommand(command, value, device);
        }

        @Override
        public void setFunKey(int key, int function, BluetoothDevice device) {
            BluetoothHeadsetServicePlugin.this.setFunKey(key, function, device);
        }

        @Override
        public void startOta(BluetoothDevice device, String path, String version, String options) {
            // The base's path, version and options go to startDeviceOta's url, message and version
            // parameters in that order.
            startDeviceOta(device, path, version, options);
        }

        @Override
        public void unregister(IMiuiHeadsetCallback callback, BluetoothDevice device) {
            BluetoothHeadsetServicePlugin.this.unregister(callback, device);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first, so callers reaching the service by name find it as soon as it is being
        // created.
        mBluetoothHeadsetService = this;
        adapter = BluetoothAdapter.getDefaultAdapter();
        workThread = new HandlerThread("BluetoothHeadsetServicePlugin");
        workThread.start();
        // The work and sync handlers each have their own thread, so slow syncing does not hold up
        // headset commands.
        workHandler = new FragmentHandler(workThread.getLooper(), this, adapter, getSystemService(AudioManager.class));
        syncThread = new HandlerThread("BluetoothHeadsetPluginSync");
        syncThread.start();
        syncHandler = new SyncWorkHandler(syncThread.getLooper(), this);
        mMiuiLeAudioStateManager = new MiuiLeAudioStateManager(this, workHandler);
        if (adapter != null) {
            adapter.getProfileProxy(this, profileListener, BluetoothProfile.HEADSET);
            adapter.getProfileProxy(this, profileListener, BluetoothProfile.A2DP);
        }
        // Registered after the handlers exist, because the receiver posts straight to workHandler.
        registerReceiver(hfpReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED), Context.RECEIVER_EXPORTED);
        // Hands this service to MiuiMMAService; onDestroy clears it with null.
        MiuiMMAService.setStartCallback(this);
        // Sends MSG_CONNECT for every device the HFP set already holds at this point.
        onMmaStart();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops broadcasts from posting to the threads that are about to quit.
        unregisterReceiver(hfpReceiver);
        if (adapter != null) {
            if (headsetProxy != null) {
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
            }
            if (a2dpProxy != null) {
                adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
            }
        }
        // quitSafely lets messages already due run and drops later ones, so sends made after this
        // are lost.
        workThread.quitSafely();
        syncThread.quitSafely();
        MiuiMMAService.setStartCallback(null);
        // From here on, callers that reach the service by name see null.
        mBluetoothHeadsetService = null;
        super.onDestroy();
    }

    /** The MMA service is up: every headset already on HFP gets its MMA link. */
    public void onMmaStart() {
        for (BluetoothDevice device : mConnectedHfpDevice) {
            send(workHandler.MSG_CONNECT, device);
        }
    }

    private void send(int what, Object obj) {
        if (workHandler != null) {
            workHandler.sendMessage(workHandler.obtainMessage(what, obj));
        }
    }

    /**
     * Two int arguments travel in arg1 and arg2; the device travels in obj.
     */
    private void send(int what, int arg1, int arg2, Object obj) {
        if (workHandler != null) {
            workHandler.sendMessage(workHandler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    // What the base calls, through the binder or by name.

    public void register(IMiuiHeadsetCallback callback) {
        // A listener already present by equals is not added again.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void registerCallbackDevice(IMiuiHeadsetCallback callback, BluetoothDevice device) {
        register(callback);
        if (callback != null && device != null) {
            mCallbackDeviceMap.put(callback, device);
            // The first listener for a device stores 1 and each further one adds 1, so two
            // listeners on one device give 2.
            mDevicelist.merge(device, 1, Integer::sum);
        }
    }

    public void unregister(IMiuiHeadsetCallback callback, BluetoothDevice device) {
        if (callback != null) {
            // A caller in another process comes in a new proxy on each call, so its binder is what matches.
            mCallbacks.removeIf(item -> item.asBinder() == callback.asBinder());
            mCallbackDeviceMap.keySet().removeIf(item -> item.asBinder() == callback.asBinder());
        }
        if (device != null) {
            // A count of 2 drops to 1, and a count of 1 removes the entry. An unknown device is
            // left alone.
            mDevicelist.computeIfPresent(device, (d, count) -> count > 1 ? count - 1 : null);
        }
    }

    public void connect(BluetoothDevice device) {
        send(workHandler.MSG_CONNECT, device);
    }

    public void disconnect(BluetoothDevice device) {
        // arg1 is 1 here, while a disconnect posted by the HFP receiver has arg1 0, so the handler
        // can tell the two apart.
        send(workHandler.MSG_DISCONNECT, 1, 0, device);
    }

    public void changePlayStatus(int status, BluetoothDevice device) {
        send(workHandler.MSG_CHANGE_PLAY, status, 0, device);
    }

    public void changeAncMode(int mode, BluetoothDevice device) {
        send(workHandler.MSG_CHANGE_ANC_MODE, mode, 0, device);
    }

    public void changeAncLevel(String level, BluetoothDevice device) {
        if (workHandler == null) {
            return;
        }
        Message message = workHandler.obtainMessage(workHandler.MSG_CHANGE_ANC_LEVEL, device);
        // The level is a string, which cannot go in the int fields, so it travels in the message's
        // Bundle under "ANC_LEVEL".
        message.getData().putString("ANC_LEVEL", level);
        workHandler.sendMessage(message);
    }

    public void setFunKey(int key, int function, BluetoothDevice device) {
        send(workHandler.MSG_CHANGE_FUNKEY, key, function, device);
    }

    public void getCommonConfig(BluetoothDevice device, String config) {
        // A null config becomes "", so the handler always receives a non-null string.
        send(workHandler.MSG_GET_DEVICE_CONFIG, new FragmentHandler.CommonCommand(0, config == null ? "" : config, device));
    }

    public void getDeviceConfig(BluetoothDevice device) {
        getCommonConfig(device, "");
    }

    /** Sends a device command; the answer comes back to the listeners. */
    public String setCommonCommand(int command, String value, BluetoothDevice device) {
        // A null device returns before anything is queued. Either way the result is "", because
        // the real answer arrives later.
        if (device == null) {
            return "";
        }
        send(workHandler.MSG_SET_DEVICE_MODE, new FragmentHandler.CommonCommand(command, value, device));
        return "";
    }

    /** The device's id when the plugin serves it, "" when it does not. */
    public String checkIsSupport(BluetoothDevice device) {
        if (device == null || workHandler == null) {
            return "";
        }
        String deviceId = workHandler.getDeviceId(device.getAddress());
        // The id comes from FragmentHandler's lookup by address and is returned only when
        // HeadsetConst.checkPlugin accepts it.
        return new HeadsetConst().checkPlugin(deviceId) ? deviceId : "";
    }

    public String getDeviceInfo(String address) {
        return workHandler == null || TextUtils.isEmpty(address) ? "" : workHandler.getDeviceId(address);
    }

    public void startDeviceOta(BluetoothDevice device, String url, String message, String version) {
        send(workHandler.MSG_START_OTA, new FragmentHandler.VersionInfo(device, url, message, version));
    }

    public void localOta(BluetoothDevice device) {
        send(workHandler.MSG_LOCAL_OTA, device);
    }

    // What FragmentHandler and the plugin's managers ask of the service.

    public BluetoothHeadset getBluetoothHeadsetProxy() {
        return headsetProxy;
    }

    public BluetoothA2dp getBluetoothA2dpProxy() {
        return a2dpProxy;
    }

    public boolean hfpConnected(BluetoothDevice device) {
        // Reflects only the set maintained by the profile listener and the HFP receiver.
        return device != null && mConnectedHfpDevice.contains(device);
    }

    /** An LE audio device maps to the classic device of the same headset, any other to itself. */
    public BluetoothDevice getEdrDeviceByLeDevice(BluetoothDevice device) {
        return FragmentHandler.getPrimaryDevice(device, this);
    }

    public MiuiHDAudioSampleRate getHDAudioSampleRate() {
        return hdAudioSampleRate;
    }

    public void setHDAudioSampleRate(MiuiHDAudioSampleRate sampleRate) {
        hdAudioSampleRate = sampleRate;
    }

    /** Applies the HD codec the active headset asked for; false when there is nothing to apply. */
    public boolean setCodecInfo() {
        BluetoothDevice active = a2dpProxy == null ? null : a2dpProxy.getActiveDevice();
        // Gives false when there is no A2DP proxy, no active device or no HD audio helper;
        // otherwise it returns setSamplerate96K's result for the active device's LHDC status.
        return active != null && hdAudioSampleRate != null
                && hdAudioSampleRate.setSamplerate96K(active, hdAudioSampleRate.getLHDC4Status(active), null);
    }

    public void updateLDACSampleRate() {
        BluetoothDevice active = a2dpProxy == null ? null : a2dpProxy.getActiveDevice();
        if (active != null) {
            // setPackage keeps the broadcast inside this package.
            sendBroadcast(new Intent("com.android.bluetooth.headset.LDAC_SAMPLE_RATE")
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, active).putExtra(LDAC_SAMPLE_RATE_KEY, true)
                    .setPackage(getPackageName()));
        }
    }

    public boolean startVoiceRecognition(BluetoothDevice device) {
        // Without the headset proxy this gives false and sends nothing.
        return headsetProxy != null && headsetProxy.startVoiceRecognition(device);
    }

    public boolean stopVoiceRecognition(BluetoothDevice device) {
        return headsetProxy != null && headsetProxy.stopVoiceRecognition(device);
    }

    /** Seconds since the epoch, as the headset's time sync command. */
    public void syncTimeToDevice(BluetoothDevice device) {
        if (device != null) {
            // Lowercase hex with no padding. For example, 255999 ms gives 255 s, which is sent as
            // "ff".
            setCommonCommand(28, Long.toHexString(System.currentTimeMillis() / 1000L), device);
        }
    }

    public void initGyrCmd(BluetoothDevice device, String value) {
        if (device != null && !TextUtils.isEmpty(value)) {
            // An empty or null value sends nothing.
            setCommonCommand(29, value, device);
        }
    }

    public void setDeviceInEarOrBoxStateInfo(BluetoothDevice device, byte state) {
        // The first report creates an entry with the next notification id. Later reports change
        // only the state byte, so the id stays stable.
        DeviceAntiLostState lostState = mDeviceLostState.get(device);
        if (lostState == null) {
            mDeviceLostState.put(device, new DeviceAntiLostState(nextNotifyId++, state));
        } else {
            lostState.mDeviceState = state;
        }
    }

    /** In ear or in the box: any anti-lost timer for the device stops. */
    public void checkHeadsetState(BluetoothDevice device, byte state) {
        // Bit 0 means in the ear and bit 1 means in the box. For example, 0x02 cancels the timers,
        // while 0x00 leaves them running.
        boolean inEar = (state & 1) != 0;
        boolean inBox = (state & 2) != 0;
        if (inEar || inBox) {
            removeDelayMessage(device);
        }
    }

    public void removeDelayMessage(BluetoothDevice device) {
        if (workHandler != null && device != null) {
            // Handler matches a message's obj by identity, so only timers posted with this same
            // BluetoothDevice instance are removed.
            workHandler.removeMessages(workHandler.MSG_START_TIMING, device);
        }
    }

    public boolean supportCloseBoxSilentUpgrade(String address) {
        // The stored list is one string, so an address counts as listed when it appears anywhere
        // in it.
        String devices = com.android.bluetooth.ble.app.utils.MiuiSharedPreferencesUtils.getString(this, "DeviceIdCached", "closeBoxSilentUpgradeDevice");
        return !TextUtils.isEmpty(address) && devices != null && devices.contains(address);
    }

    /** In the closed box, charging: a silent upgrade waiting for the device can run. */
    public void checkSilentUpgrade(String address) {
        // Runs only for a listed address while the sync handler exists, and only when a controller
        // is waiting for that address.
        if (supportCloseBoxSilentUpgrade(address) && syncHandler != null) {
            FirmwareUpdateController controller = silentUpgrades.get(address);
            if (controller != null) {
                controller.silentDownload();
            }
        }
    }

    public void onSilentUpgradeFaild(BluetoothDeviceExt deviceExt) {
        if (deviceExt != null) {
            // After removal, checkSilentUpgrade finds no controller for the address and starts
            // nothing.
            silentUpgrades.remove(deviceExt.getAddress());
        }
    }

    public void saveLc3ModeOtaRebootFlag(BluetoothDevice device, boolean rebooting) {
        if (mMiuiLeAudioStateManager != null && device != null) {
            mMiuiLeAudioStateManager.setLc3ModeOtaRebootFlag(device, rebooting);
        }
    }

    /** The online version the sync handler asks for: the last one the server gave for the device. */
    public void getOnlineVersionInfoRunnable(SyncWorkHandler.OnlineDeviceInfo info, int mode, BluetoothDevice device) {
        if (workHandler == null || device == null) {
            return;
        }
        // The preference key is "lastOnlineVerion" plus the device address, spelled exactly as
        // stored.
        String version = com.android.bluetooth.ble.app.utils.MiuiSharedPreferencesUtils.getString(this, "DeviceIdCached", "lastOnlineVerion" + device.getAddress());
        workHandler.notifyOnlineVersion(version, device);
    }

    private void showDetail(BluetoothDeviceExt deviceExt, String info) {
        BluetoothDevice device = deviceExt == null ? null : deviceExt.getEdrDevice();
        if (device == null || TextUtils.isEmpty(info)) {
            return;
        }
        // A limit of -1 keeps trailing empty fields. "90,85,100" gives {90, 85, 100}. Fewer than
        // three fields, or a field that is not a number, throws and is only logged.
        String[] fields = info.split(",", -1);
        try {
            int[] battery = {Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2])};
            MiuiHeadsetOfDetailInfoNotification.UpdateHeadsetDetailNotification(this, device, battery, false, false);
        } catch (RuntimeException e) {
            Log.w(TAG, "no battery in " + info);
        }
    }

    /** "0A1B" gives {0x0A, 0x1B}; an odd length or a non-hex digit gives null. */
    public static byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts both cases and gives -1 for a non-hex character, which
            // triggers the null return below.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // For "1B" this is (1 << 4) | 11 = 0x1B. Values above 0x7F become negative bytes, so
            // "FF" gives -1.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
