/*
 * Represents one BLE peripheral, identified by its address. It owns a profile object whose state
 * and property callbacks arrive in onState and notifyProperty. Those callbacks become numeric
 * events, delivered to remote callbacks registered per event id and, for event 6, also broadcast
 * to a package named in the settings map. setSettings supplies that map and the stored login key,
 * so the key is written only if setSettings ran before the profile reports state 4. Subclasses map
 * properties to events in parseEvent, and release disconnects and drops every registered callback.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.crypto.AddressCipher;

import com.android.bluetooth.ble.DeviceUtils2;

import java.util.Arrays;
import java.util.Map;

import miui.bluetooth.ble.IBleEventCallback;
import miui.bluetooth.ble.MiBleDeviceManager;
import miui.bluetooth.ble.MiBleProfile;

public abstract class AbsBleDevice implements MiBleProfile.IProfileStateChangeCallback, MiBleProfile.IPropertyNotifyCallback {
    /**
     * One-byte payloads sent with event 6 when the state becomes 4 or 0; the same shared arrays
     * reach every listener and intent.
     */
    private static final byte[] CONNECTED_FLAG = new byte[]{(byte) 0};
    private static final byte[] DISCONNECTED_FLAG = new byte[]{(byte) 1};
    protected String address;
    protected Context context;
    protected final int deviceType;
    /**
     * Per-event callback lists, created on the first registration for an id and emptied by
     * release.
     */
    private SparseArray<RemoteCallbackList<IBleEventCallback>> eventCallbacks = new SparseArray();
    protected Handler handler;
    private byte[] loginKey = null;
    protected MiBleProfile profile;
    private Map<String, String> settings;
    /**
     * Starts at -1 so the first reported state always counts as a change.
     */
    private int state = -1;

    protected abstract int parseEvent(int i, byte[] bArr);

    protected abstract void onStart();

    protected abstract void onStop();

    public AbsBleDevice(Context context, String address) {
        this.context = context;
        this.address = address;
        this.deviceType = DeviceUtils2.detectDeviceTypeByAddress(address);
        this.profile = new MiBleProfile(context, address, this);
        // A no-argument Handler binds to the constructing thread's Looper, so both runnables
        // posted from state changes run on that thread.
        this.handler = new Handler();
    }

    public void setProperty(int property, byte[] value) {
        this.profile.setProperty(property, value);
    }

    public String getSetting(String key) {
        if (this.settings == null) {
            return null;
        }
        return this.settings.get(key);
    }

    protected void onSettingsLoaded() {
    }

    /**
     * The settings field is assigned before the lookup because getSetting reads it; a missing or
     * empty entry under the address token leaves loginKey null, which skips the login write later.
     */
    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
        String key = getSetting(AddressCipher.buildToken(this.address));
        if (TextUtils.isEmpty(key)) {
            this.loginKey = null;
        } else {
            this.loginKey = AddressCipher.decryptString(key);
        }
        onSettingsLoaded();
    }

    public void notifyProperty(int property, byte[] value) {
        Log.d("AbsBleDevice", "Property = " + property + " data: " + Arrays.toString(value));
        // Whatever event id parseEvent returns, the raw value goes out as its payload; an id with
        // no registered list is dropped without notice.
        dispatchEvent(parseEvent(property, value), value);
    }

    public void connect() {
        this.profile.connect();
    }

    public void onState(int newState) {
        Log.d("AbsBleDevice", "BaseBleDevice.onState(): current state: " + this.state + " , new State: " + newState);
        // Repeats are ignored: reports of 4 then 4 run the state-4 work once. States other than 4
        // and 0 are only recorded.
        if (this.state != newState) {
            this.state = newState;
            if (this.state == 4) {
                onLoginAndReady();
                byte[] flag = CONNECTED_FLAG;
                sendEventBroadcast(6, flag);
                dispatchEvent(6, flag);
            } else if (this.state == 0) {
                onConnected();
                byte[] flag = DISCONNECTED_FLAG;
                sendEventBroadcast(6, flag);
                dispatchEvent(6, flag);
            }
        }
    }

    void onConnected() {
        this.handler.post(new QueueRunnable(this));
    }

    void onLoginAndReady() {
        // With no key the owner runnable is posted at once; with a key it is posted only if
        // writing the key to property 1025 returns true, otherwise nothing is posted.
        if (this.loginKey == null || this.profile.setProperty(1025, this.loginKey)) {
            this.handler.post(new OwnerRunnable(this));
        } else {
            Log.w("AbsBleDevice", "BLE deice login failed");
        }
    }

    public boolean registerEventCallback(int event, IBleEventCallback callback) {
        RemoteCallbackList<IBleEventCallback> callbacks = (RemoteCallbackList) this.eventCallbacks.get(event);
        if (callbacks == null) {
            callbacks = new RemoteCallbackList();
            this.eventCallbacks.put(event, callbacks);
        }
        // RemoteCallbackList returns false for a dead binder or a killed list; registering the
        // same binder again replaces its entry.
        return callbacks.register(callback);
    }

    public boolean unregisterEventCallback(int event, IBleEventCallback callback) {
        Log.d("AbsBleDevice", "registerBleEventCallback: ");
        RemoteCallbackList<IBleEventCallback> callbacks = (RemoteCallbackList) this.eventCallbacks.get(event);
        if (callbacks != null) {
            return callbacks.unregister(callback);
        }
        return false;
    }

    void dispatchEvent(int event, byte[] payload) {
        RemoteCallbackList<IBleEventCallback> remoteCallbacks = (RemoteCallbackList) this.eventCallbacks.get(event);
        if (remoteCallbacks != null) {
            // beginBroadcast snapshots the list and must be paired with finishBroadcast, which is
            // still reached because RemoteException is caught per callback, so one dead client
            // does not stop the rest.
            int c = remoteCallbacks.beginBroadcast();
            for (int j = 0; j < c; j++) {
                try {
                    remoteCallbacks.getBroadcastItem(j).onEvent(this.address, event, payload);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            remoteCallbacks.finishBroadcast();
        }
    }

    public void release() {
        this.profile.disconnect();
        // kill unregisters every callback on each list; clearing the array afterwards makes later
        // registrations start fresh lists instead of hitting killed ones.
        for (int i = 0; i < this.eventCallbacks.size(); i++) {
            RemoteCallbackList<IBleEventCallback> list = (RemoteCallbackList) this.eventCallbacks.valueAt(i);
            if (list != null) {
                list.kill();
            }
        }
        this.eventCallbacks.clear();
    }

    public String getAddress() {
        return this.address;
    }

    public boolean getBooleanSetting(String key, boolean defaultResult) {
        if (this.settings == null) {
            return defaultResult;
        }
        String val = this.settings.get(key);
        if (TextUtils.isEmpty(val)) {
            return defaultResult;
        }
        // Only the exact text "0" is false, so "false" or "no" read as true.
        if ("0".equals(val)) {
            return false;
        }
        return true;
    }

    public int getIntSetting(String key) {
        if (this.settings == null) {
            return 0;
        }
        String val = this.settings.get(key);
        if (TextUtils.isEmpty(val)) {
            return 0;
        }
        // Missing, empty or unparsable values all give 0; for example "12" gives 12 and "abc"
        // gives 0 with a log.
        try {
            return Integer.valueOf(val).intValue();
        } catch (Exception e) {
            Log.e("AbsBleDevice", "getSettingsInteter:", e);
            return 0;
        }
    }

    public boolean sendEventBroadcast(int event, byte[] payload) {
        if (this.settings == null) {
            return false;
        }
        // The target package comes from settings under the per-event key; without it nothing is
        // sent and false is returned. True means the broadcast was handed off, not that it was
        // received.
        String pkg = this.settings.get(MiBleDeviceManager.getSettingKeyForEvent(event));
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Intent intent = new Intent("miui.bluetooth.BLE_EVENT");
        intent.setPackage(pkg);
        intent.putExtra("miui.bluetooth.extras.DEVICE", this.address);
        intent.putExtra("miui.bluetooth.extras.EVENT", event);
        intent.putExtra("miui.bluetooth.extras.EVENT_DATA", payload);
        this.context.sendBroadcast(intent);
        return true;
    }
}
