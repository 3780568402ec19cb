/*
 * Bound service that coordinates firmware updates for Bluetooth HID devices. onCreate starts a
 * background HandlerThread and posts message 208 at once. That thread's looper drives the
 * OtaMessageHandler and, when the device nickname matches a USB entry, an OtaManager. Devices that
 * report a qualifying vid/pid pair are recorded in the "deviceInfo" preferences under "MI_VID_PID"
 * plus the address, and OtaReceiver acts only on recorded devices. firmwareUpdateMap holds one
 * FirmwareUpdater per address, managed by the helper methods. Removing an updater also clears the
 * "MiuiBTOTAFW" global setting. onDestroy stops the handler and its thread, then releases the
 * updaters, the receiver and the OtaManager.
 */
package com.android.bluetooth.ble.app.mihandle;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.DeviceUtils2;
import com.xiaomi.bluetooth.R;

import firmware.ota.FirmwareUpdater;
import usb.ota.OtaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MiuiBleOTAService extends Service {
    /**
     * Each entry is matched as a substring of the device nickname by isUsbHandleSupported; any
     * match enables the OtaManager.
     */
    private static final String[] usbHandleSupportedTimes = new String[]{"1692950400", "1724673600"};
    /**
     * Substrings checked against the device nickname by isBleOtaSupported, which gates receiver
     * registration.
     */
    private static final String[] bleOtaSupportedTimes = new String[]{"1668672000"};
    BluetoothAdapter bluetoothAdapter;
    private OtaBinder binder;
    Context context;
    /**
     * Keyed by device address, one FirmwareUpdater each. It is built in onCreate, and the add and
     * get helpers return early while it is null.
     */
    HashMap<String, FirmwareUpdater> firmwareUpdateMap;
    /**
     * Set to this in onCreate, handed to each new FirmwareUpdater, and cleared in
     * releaseResources.
     */
    private MiuiBleOTAService serviceInstance;
    private OtaMessageHandler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Built only when isUsbHandleSupported holds, so it stays null on other devices; OtaBinder
     * calls it directly.
     */
    OtaManager otaController;
    /**
     * Created lazily by registerBleOtaReceiver and unregistered in releaseResources; non-null
     * means registered.
     */
    private BroadcastReceiver otaReceiver;

    /**
     * context refers to the service itself; the handler, map, adapter and binder are built in
     * onCreate.
     */
    public MiuiBleOTAService() {
        this.otaReceiver = null;
        this.firmwareUpdateMap = null;
        this.context = this;
        this.mHandlerThread = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("MiuiBleOTAService", "onBind event");
        // Returns null if onCreate threw before the binder was built.
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MiuiBleOTAService", "onCreate event");
        try {
            this.serviceInstance = this;
            // One looper serves both the message handler and the OtaManager, so their messages are
            // handled one at a time off the main thread.
            this.mHandlerThread = new HandlerThread("HandleOobHelperServiceHandler");
            this.mHandlerThread.start();
            Looper looper = this.mHandlerThread.getLooper();
            this.mHandler = new OtaMessageHandler(this, looper);
            // The null check keeps a controller that already exists.
            if (this.otaController == null && this.isUsbHandleSupported()) {
                this.otaController = new OtaManager(this.context, looper);
            }
            this.firmwareUpdateMap = new HashMap<>();
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            this.binder = new OtaBinder(this,this);
            // Posted last, with no delay, so every field above is set before the handler thread
            // can pick the message up.
            this.mHandler.sendEmptyMessageDelayed(208, 0L);
        } catch (Exception e) {
            Log.e("MiuiBleOTAService", "error " + e);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("MiuiBleOTAService", "onDestroy event");
        try {
            if (this.mHandler != null) {
                // Dropping pending messages and callbacks first means nothing queued runs against
                // a service being torn down.
                this.mHandler.removeCallbacksAndMessages(null);
                this.mHandler = null;
            }
            if (this.mHandlerThread != null) {
                this.mHandlerThread.quit();
                this.mHandlerThread = null;
            }
            this.releaseResources();
            super.onDestroy();
        }
        catch (Exception e) {
            Log.e("MiuiBleOTAService", "error " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MiuiBleOTAService", "onStartCommand event");
        // 1 is Service.START_STICKY, so the system recreates the service after its process is
        // killed.
        return 1;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("MiuiBleOTAService", "onUnbind event");
        return super.onUnbind(intent);
    }


    /* accessors for the helper classes of this package */
    static boolean addFirmwareUpdate(MiuiBleOTAService service, String address) {
        // Returns false when the map is missing or already holds the address.
        return service.addFirmwareUpdateForDevice(address);
    }

    static FirmwareUpdater getFirmwareUpdate(MiuiBleOTAService service, String address) {
        return service.getFirmwareUpdateForDevice(address);
    }

    static void removeFirmwareUpdate(MiuiBleOTAService service, String address) {
        service.removeFirmwareUpdateForDevice(address);
    }

    static HashMap<String, FirmwareUpdater> getFirmwareUpdateMap(MiuiBleOTAService service) {
        return service.firmwareUpdateMap;
    }

    static Context getServiceContext(MiuiBleOTAService service) {
        return service.context;
    }

    static BluetoothAdapter getBluetoothAdapter(MiuiBleOTAService service) {
        return service.bluetoothAdapter;
    }

    static void showToastStatic(MiuiBleOTAService service, int index) {
        service.showToast(index);
    }

    static void registerOtaReceiver(MiuiBleOTAService service) {
        service.registerBleOtaReceiver();
    }

    void savePidVid(String deviceAddress, Context context, String vid, String pid) {
        try {
            // Known handle (vid 1528, pid 377) or a device listed in the OTA config file
            if (!TextUtils.isEmpty(deviceAddress) && context != null && (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(pid)
                    && "1528".equals(vid) && "377".equals(pid) || this.isDeviceInFirmwareFile(vid, pid))) {
                // Mode 4 is Context.MODE_MULTI_PROCESS; isPidVidSaved and removeDevicePrefs open
                // the same file with the same mode.
                SharedPreferences sp = context.getSharedPreferences("deviceInfo", 4);
                if (sp != null) {
                    SharedPreferences.Editor edit = sp.edit();
                    // Key and value example: address 00:11:22:33:44:55 with vid 1528 and pid 377
                    // stores "MI_VID_PID00:11:22:33:44:55" = "1528,377".
                    edit.putString("MI_VID_PID" + deviceAddress, vid + "," + pid);
                    // commit writes synchronously, so the record exists before DeviceCheckTask
                    // queues its follow-up message.
                    edit.commit();
                    Log.d("MiuiBleOTAService", "update device pid: " + pid + ", vid: " + vid);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPidVidSaved(String deviceAddress) {
        try {
            if (TextUtils.isEmpty(deviceAddress) || this.context == null) {
                return false;
            }
            SharedPreferences sp = this.context.getSharedPreferences("deviceInfo", 4);
            if (sp != null) {
                String value = sp.getString("MI_VID_PID" + deviceAddress, "");
                // A device counts as saved only when its entry is non-empty and holds a comma,
                // matching the "vid,pid" form savePidVid writes.
                if (!TextUtils.isEmpty(value) && value.contains(",")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }


    public void sendDelayedMessage(int index, int arg, int delay, String deviceAddress) {
        // Any pending message with the same code is dropped first, whatever its address, so only
        // the latest request of each code is delivered.
        if (mHandler.hasMessages(index)) {
            mHandler.removeMessages(index);
        }
        Log.d("MiuiBleOTAService", "msg: " + index + ", address: " + deviceAddress + " " + arg);
        // arg goes in arg1; arg2 is always 0.
        Message messageObj = mHandler.obtainMessage(index, arg, 0);
        // With an empty address the message carries no data bundle, so the handler finds no
        // deviceAddress key.
        if (!TextUtils.isEmpty(deviceAddress)) {
            Bundle bundle = new Bundle();
            bundle.putString("deviceAddress", deviceAddress);
            messageObj.setData(bundle);
        }
        // delay is in milliseconds.
        mHandler.sendMessageDelayed(messageObj, delay);
    }

    public void sendMessage(int index, int delay, String deviceAddress) {
        // Delegates with arg1 set to 0.
        this.sendDelayedMessage(index, 0, delay, deviceAddress);
    }


    /**
     * Any value other than BluetoothDevice.BOND_NONE, BOND_BONDING and BOND_BONDED prints as
     * UNKNOWN(n).
     */
    String bondStateToString(int state) {
        if (state == BluetoothDevice.BOND_NONE) {
            return "BOND_NONE";
        }
        if (state == BluetoothDevice.BOND_BONDING) {
            return "BOND_BONDING";
        }
        if (state == BluetoothDevice.BOND_BONDED) {
            return "BOND_BONDED";
        }
        return "UNKNOWN(" + state + ")";
    }


    private boolean isUsbHandleSupported() {
        // Substring match: a nickname containing either entry qualifies, and an empty nickname
        // never does.
        String nickName = DeviceNickNameUtils.getDeviceNickName(context);
        if (!TextUtils.isEmpty(nickName)) {
            for (String s: usbHandleSupportedTimes) {
                if (nickName.contains(s)) {
                    return true;
                }
            }
        }
        Log.w("MiuiBleOTAService", "This device is not support USB Handle service");
        return false;
    }

    void registerBleOtaReceiver() {
        // Does nothing unless the nickname matches an entry of bleOtaSupportedTimes.
        if (this.isBleOtaSupported()) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
                intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                intentFilter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
                intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                // Custom action whose intent carries the device plus "pid" and "vid" string
                // extras, read by OtaReceiver.
                intentFilter.addAction("miui.bluetooth.hid.profile.action.PID_VID");
                // Prevents a second registration; a repeat call only logs.
                if (this.otaReceiver == null) {
                    this.otaReceiver = new OtaReceiver(this);
                    // Only senders holding BLUETOOTH_PRIVILEGED can deliver these broadcasts; the
                    // last argument 2 is Context.RECEIVER_EXPORTED.
                    this.registerReceiver(this.otaReceiver, intentFilter,
                            android.Manifest.permission.BLUETOOTH_PRIVILEGED, null, 2);
                } else {
                    Log.d("MiuiBleOTAService", "mBleOTAServiceReceiver is not null!!");
                }
            } catch (Exception e) {
                Log.e("MiuiBleOTAService", "error " + e);
            }
        }
    }

    private boolean isBleOtaSupported() {
        String nickName = DeviceNickNameUtils.getDeviceNickName(context);
        if (!TextUtils.isEmpty(nickName)) {
            for (String s: bleOtaSupportedTimes) {
                if (nickName.contains(s)) {
                    return true;
                }
            }
        }
        Log.w("MiuiBleOTAService", "This device is not support bleOTA service");
        return false;
    }

    private static String readFile(String fileName) {
        // Returns null for an empty name or any read error, otherwise the whole file as text.
        if (TextUtils.isEmpty(fileName)){
            return null;
        }
        String fileContent = "";
        File file = null;
        InputStreamReader fileReader = null;
        FileReader reader = null;
        try {
            file = new File(fileName);
            reader = new FileReader(file);
            fileReader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            StringBuffer buffer = new StringBuffer();
            int i;
            // Reads UTF-8 characters one at a time until read returns -1 at end of stream.
            while ((i = fileReader.read()) != -1) {
                buffer.append((char) i);
            }
            fileContent = buffer.toString();
        } catch (Exception e) {
            Log.e("MiuiBleOTAService", "File Not Found");
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileContent;
    }

    void showToast(int index) {
        Toast mini =  null;
        try {
            Log.d("MiuiBleOTAService", "toast for msg " + index);
            // Codes 103 and 203 fall through to the update-failed toast, 202 shows the finished
            // toast, and every other code shows nothing.
            if (index != 103) {
                if (index != 202) {
                    if (index != 203) {
                        return;
                    }
                } else {
                    // 1 is Toast.LENGTH_LONG.
                    mini = Toast.makeText(this.context, R.string.headset_finish_fw, 1);
                    mini.show();
                    return;
                }
            }
            Toast toast = Toast.makeText(this.context, R.string.headset_update_failed, 1);
            toast.show();
            return;
        } catch (Exception e) {
            Log.e("MiuiBleOTAService", "toast " + e);
        }
    }

    void clearFirmwareSetting(BluetoothDevice device) {
        try {
            if (device != null) {
                // The setting is read as "address;value". With a device it is cleared only when
                // there are exactly two non-empty parts and the first equals the device address,
                // ignoring case. With a null device it is cleared unconditionally. Example:
                // "aa:bb;x" clears for AA:BB, while "aa:bb;" splits to one part and is kept.
                String upgradeSetting= Settings.Global.getString(this.context.getContentResolver(), "MiuiBTOTAFW");
                if (!TextUtils.isEmpty(upgradeSetting)) {
                    String[] arr = upgradeSetting.split(";");
                    if (arr != null && arr.length == 2 && !TextUtils.isEmpty(arr[0]) && !TextUtils.isEmpty(arr[1]) &&
                            arr[0].equalsIgnoreCase(device.getAddress())) {
                        Settings.Global.putString(context.getContentResolver(), "MiuiBTOTAFW", "");
                    }
                }
            } else {
                Settings.Global.putString(context.getContentResolver(), "MiuiBTOTAFW", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean addFirmwareUpdateForDevice(String deviceAddress) {
        // Keeps one updater per address: a repeat call returns false and leaves the existing
        // updater in place.
        if (this.firmwareUpdateMap != null && !this.firmwareUpdateMap.containsKey(deviceAddress)) {
            Log.d("MiuiBleOTAService", "add firmwareUpdate address: " + deviceAddress + ", firmwareUpdateList: " + this.firmwareUpdateMap);
            // The updater receives serviceInstance, which is only set once onCreate has run.
            FirmwareUpdater firmwareUpdater = new FirmwareUpdater(deviceAddress, this.context, this.serviceInstance);
            this.firmwareUpdateMap.put(deviceAddress, firmwareUpdater);
            return true;
        }
        return false;
    }

    FirmwareUpdater getFirmwareUpdateForDevice(String deviceAddress) {
        Log.d("MiuiBleOTAService", "firmwarelist: " + this.firmwareUpdateMap + ", address: " + deviceAddress);
        // An empty map or a null address returns null without a lookup.
        if (this.firmwareUpdateMap == null || this.firmwareUpdateMap.size() == 0 || deviceAddress == null) {
            return null;
        }
        return this.firmwareUpdateMap.get(deviceAddress);
    }

    boolean checkFirmwareUpdateForDevice(String deviceAddress) {
        try {
            FirmwareUpdater firmwareUpdateForDevice = this.getFirmwareUpdateForDevice(deviceAddress);
            if (firmwareUpdateForDevice != null) {
                // Result of checkUpdate; false when the device has no updater or the check throws.
                return firmwareUpdateForDevice.checkUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    void removeFirmwareUpdateForDevice(String deviceAddress) {
        try {
            if (!TextUtils.isEmpty(deviceAddress)) {
                // The updater is disconnected and released before it leaves the map, so no removed
                // entry keeps a connection.
                FirmwareUpdater firmwareUpdateForDevice = this.getFirmwareUpdateForDevice(deviceAddress);
                if (firmwareUpdateForDevice != null) {
                    firmwareUpdateForDevice.disconnect();
                    firmwareUpdateForDevice.release();
                }
                // The map entry is removed even when no updater was found.
                this.firmwareUpdateMap.remove(deviceAddress);
            } else {
                Log.d("MiuiBleOTAService", "address is null  when destory " + deviceAddress);
            }
            // Clears the global OTA setting on every call, whichever device was removed.
            this.clearFirmwareSetting(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isDeviceInFirmwareFile(String vid, String pid) {
        try {
            if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(pid)) {
                return false;
            }
            // The config file is read again on every call; nothing is cached.
            String fileContent = readFile(this.getFirmwareFilePath(this));
            if (!TextUtils.isEmpty(fileContent)) {
                // Region "cn" (case ignored) looks for the CN marker, any other region for the GL
                // one, as a plain substring. Example: vid 1528 and pid 377 outside cn searches for
                // "MiBleOtaDeviceGL1528-377".
                return "cn".equalsIgnoreCase(DeviceUtils2.getRegion()) ? fileContent.contains("MiBleOtaDeviceCN" + vid + "-" + pid) : fileContent.contains("MiBleOtaDeviceGL" + vid + "-" + pid);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private String getFirmwareFilePath(Context context) {
        // Resolved from the passed context's data directory, not from the context field.
        return context.getDataDir().getAbsolutePath() + "/files/fc_resources/00000101/fc_ble_hid_ota.json";
    }

    void removeDevicePrefs(String deviceAddress) {
        try {
            if (!TextUtils.isEmpty(deviceAddress) && this.context != null) {
                SharedPreferences sp = this.context.getSharedPreferences("deviceInfo", 4);
                if (sp != null) {
                    SharedPreferences.Editor edit = sp.edit();
                    Map<String, ?> all = sp.getAll();
                    if (all != null && all.keySet() != null && all.keySet().size() > 0) {
                        // Removes every key that contains the address, not only the MI_VID_PID
                        // entry, so all per-device entries go.
                        for (String key : all.keySet()) {
                            if (!TextUtils.isEmpty(key) && key.contains(deviceAddress)) {
                                edit.remove(key);
                            }
                        }
                        // Edits are committed once after the loop; an empty preference file skips
                        // the commit.
                        edit.commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseResources() {
        try {
            if (this.firmwareUpdateMap != null && !this.firmwareUpdateMap.isEmpty()) {
                // Each updater is disconnected and released before the map is cleared.
                for (FirmwareUpdater updater : this.firmwareUpdateMap.values()) {
                    if (updater != null) {
                        updater.disconnect();
                        updater.release();
                    }
                }
                this.firmwareUpdateMap.clear();
            }
            if (this.otaReceiver != null) {
                this.unregisterReceiver(this.otaReceiver);
                this.otaReceiver = null;
            }
            this.serviceInstance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try, so an exception above does not skip the OtaManager teardown.
        try {
            if (this.otaController != null) {
                this.otaController.onDestroy();
                this.otaController = null;
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
