/*
 * Reports headset analytics events on a Handler's looper, with one message code per event. Each of
 * the three codes runs two reports for the same input. One goes through
 * OneTrackUtilForConnectivity with the device id; the WithSn variant goes through
 * OneTrackInterfaceUtil and also adds a serial number. Both values come from the DeviceIdCached
 * preferences of the weakly held service, keyed by a prefix plus the device address. Every report
 * builds a fresh string map and catches and prints its own exceptions, so a failed report drops
 * only that event.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.OneTrackInterfaceUtil;
import com.android.bluetooth.ble.OneTrackUtilForConnectivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

import storage.SharedPrefsUtils;

public class OneTrackHandler extends Handler {
    /**
     * These codes repeat the literals that handleMessage switches on, so any change must be made
     * in both places.
     */
    public final int MSG_CLICK = 122;
    public final int MSG_CONNECT = 120;
    public final int MSG_SHOW = 121;
    private final String savedPrefix = "saved";
    /**
     * Held weakly; every report reads its preferences through it as a Context.
     */
    private WeakReference serviceRef;

    public OneTrackHandler(Looper looper, BluetoothHeadsetService bluetoothHeadsetService) {
        super(looper);
        this.serviceRef = new WeakReference<>(bluetoothHeadsetService);
    }

    /**
     * Click event, ignored when trackData is null. getRemoteDevice throws on an address the
     * adapter rejects, and the catch absorbs this and drops the event.
     */
    public void trackSettingClick(TrackData trackData) {
        if (trackData != null) {
            try {
                Log.d("OneTrackWorkHandler", "track data for " + trackData.deviceAddress);
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(trackData.deviceAddress);
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("group", "headset");
                eventInfo.put("model_type", Build.IS_TABLET ? "pad" : "phone");
                // The device id is read from key "saved" followed by the address, so each device
                // has its own cached entry.
                eventInfo.put("headset_device_id", SharedPrefsUtils.getStringPref((Context) this.serviceRef.get(), "DeviceIdCached", "saved" + trackData.deviceAddress));
                // Concatenation turns the boolean into the text true or false.
                eventInfo.put("connect_status", "" + bluetoothDevice.isConnected());
                eventInfo.put("after_click_status", trackData.afterClickStatus);
                OneTrackUtilForConnectivity.getInstance().track("auto_connect_setting_page_click", eventInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show event: a null or empty address is skipped, and unlike the click event there is no
     * after_click_status.
     */
    public void trackSettingShow(String deviceAddress) {
        try {
            if (!TextUtils.isEmpty(deviceAddress)) {
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                Log.d("OneTrackWorkHandler", "track data for " + deviceAddress);
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("group", "headset");
                eventInfo.put("model_type", Build.IS_TABLET ? "pad" : "phone");
                eventInfo.put("headset_device_id", SharedPrefsUtils.getStringPref((Context) this.serviceRef.get(), "DeviceIdCached", "saved" + deviceAddress));
                eventInfo.put("connect_status", "" + bluetoothDevice.isConnected());
                OneTrackUtilForConnectivity.getInstance().track("auto_connect_setting_page_show", eventInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as trackSettingClick with the serial number added, but sent through
     * OneTrackInterfaceUtil rather than OneTrackUtilForConnectivity.
     */
    public void trackSettingClickWithSn(TrackData trackData) {
        if (trackData != null) {
            try {
                Log.d("OneTrackWorkHandler", "track data for " + trackData.deviceAddress);
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(trackData.deviceAddress);
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("group", "headset");
                eventInfo.put("model_type", Build.IS_TABLET ? "pad" : "phone");
                eventInfo.put("headset_device_id", SharedPrefsUtils.getStringPref((Context) this.serviceRef.get(), "DeviceIdCached", "saved" + trackData.deviceAddress));
                // The serial shares the preference file with the id, under key DEVICE_SN_INFO
                // followed by the address.
                eventInfo.put("headset_device_sn", SharedPrefsUtils.getStringPref((Context) this.serviceRef.get(), "DeviceIdCached", "DEVICE_SN_INFO" + trackData.deviceAddress));
                eventInfo.put("connect_status", "" + bluetoothDevice.isConnected());
                eventInfo.put("after_click_status", trackData.afterClickStatus);
                OneTrackInterfaceUtil.getInstance().track("auto_connect_setting_page_click", eventInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serial-number counterpart of trackSettingShow, sent through OneTrackInterfaceUtil.
     */
    public void trackSettingShowWithSn(String deviceAddress) {
        try {
            if (!TextUtils.isEmpty(deviceAddress)) {
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                Log.d("OneTrackWorkHandler", "track data for " + deviceAddress);
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("group", "headset");
                eventInfo.put("model_type", Build.IS_TABLET ? "pad" : "phone");
                eventInfo.put("headset_device_id", SharedPrefsUtils.getStringPref((Context) this.serviceRef.get(), "DeviceIdCached", "saved" + deviceAddress));
                eventInfo.put("headset_device_sn", SharedPrefsUtils.getStringPref((Context) this.serviceRef.get(), "DeviceIdCached", "DEVICE_SN_INFO" + deviceAddress));
                eventInfo.put("connect_status", "" + bluetoothDevice.isConnected());
                OneTrackInterfaceUtil.getInstance().track("auto_connect_setting_page_show", eventInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connect event with serial: it does no device lookup and sends no connect_status, so an
     * address the adapter cannot resolve does not stop it.
     */
    public void trackConnectWithSn(String address) {
        try {
            if (!TextUtils.isEmpty(address)) {
                Log.d("OneTrackWorkHandler", "track data for " + address);
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("group", "headset");
                eventInfo.put("model_type", Build.IS_TABLET ? "pad" : "phone");
                eventInfo.put("headset_device_sn", SharedPrefsUtils.getStringPref((Context) this.serviceRef.get(), "DeviceIdCached", "DEVICE_SN_INFO" + address));
                eventInfo.put("headset_device_id", SharedPrefsUtils.getStringPref((Context) this.serviceRef.get(), "DeviceIdCached", "saved" + address));
                OneTrackInterfaceUtil.getInstance().track("bluetooth_connect", eventInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connect event carrying only group, model_type and the cached device id.
     */
    public void trackConnect(String deviceAddress) {
        try {
            if (!TextUtils.isEmpty(deviceAddress)) {
                Log.d("OneTrackWorkHandler", "track data for " + deviceAddress);
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("group", "headset");
                eventInfo.put("model_type", Build.IS_TABLET ? "pad" : "phone");
                eventInfo.put("headset_device_id", SharedPrefsUtils.getStringPref((Context) this.serviceRef.get(), "DeviceIdCached", "saved" + deviceAddress));
                OneTrackUtilForConnectivity.getInstance().track("bluetooth_connect", eventInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * msg.obj must be a String for codes 120 and 121 and a TrackData for 122. A wrong type throws
     * ClassCastException at the cast, before either report runs, and the catch here absorbs it.
     * Unknown codes are ignored.
     */
    public void handleMessage(Message msg) {
        try {
            int messageTopic = msg.what;
            Log.d("OneTrackWorkHandler", "receiver " + messageTopic);
            switch (messageTopic) {
                case 120:
                    // The plain report runs before the serial one; each catches its own errors, so
                    // one failing does not stop the other.
                    trackConnect((String) msg.obj);
                    trackConnectWithSn((String) msg.obj);
                    return;
                case 121:
                    trackSettingShow((String) msg.obj);
                    trackSettingShowWithSn((String) msg.obj);
                    return;
                case 122:
                    trackSettingClick((TrackData) msg.obj);
                    trackSettingClickWithSn((TrackData) msg.obj);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OneTrackWorkHandler", "handler message  " + e);
        }
    }
}
