/*
 * Keeps one BleDevice notifier per Bluetooth address held in the settings store, plus the address
 * set for unlocking. onCreate registers receivers for adapter state, boot and alarm broadcasts,
 * and a content observer on the settings provider and the unlock address setting. Those helpers
 * reach the service's private state through the static accessors here. onStartCommand cancels any
 * pending cleanup and rebuilds all notifiers. syncNotifiers, while the adapter is on, updates
 * existing notifiers, creates new ones and releases those for addresses no longer stored.
 * onDestroy unregisters everything, closes the store and releases all notifiers.
 */
package com.android.bluetooth.ble.app;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MiuiBleAppService extends Service {
    private static final String TAG = MiuiBleAppService.class.getSimpleName();
    private BroadcastReceiver alarmReceiver;
    private ServiceBinder binder;
    private Runnable cleanupRunnable;
    private Handler handler = new Handler();
    private ContentObserver settingsObserver;
    private BroadcastReceiver stateReceiver;
    private BleSettingsStore store;
    private boolean registered = false;
    /**
     * Maps a device address to its BleDevice; only syncNotifiers adds to it.
     */
    private HashMap notifiers = new HashMap();

    static HashMap getNotifiers(MiuiBleAppService s) {
        return s.notifiers;
    }

    static Handler getHandler(MiuiBleAppService s) {
        return s.handler;
    }

    static Runnable getCleanupRunnable(MiuiBleAppService s) {
        return s.cleanupRunnable;
    }

    static void closeAllNotifiers(MiuiBleAppService s) {
        s.closeAllNotifiers();
    }

    static void syncNotifiers(MiuiBleAppService s) {
        s.syncNotifiers();
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Releases every notifier and then empties the map, so a later sync connects each device
     * afresh.
     */
    private void closeAllNotifiers() {
        Iterator iterator = this.notifiers.values().iterator();
        while (iterator.hasNext()) {
            AbsBleDevice item = (BleDevice) iterator.next();
            if (item != null) {
                item.release();
            }
        }
        this.notifiers.clear();
    }

    /**
     * Works as a diff. With notifiers for A and B and stored devices B and C, B gets its settings
     * refreshed, C is created and connected, and A is released and removed. Nothing happens while
     * the adapter is off.
     */
    private void syncNotifiers() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled()) {
            HashSet<String> gone = new HashSet();
            gone.addAll(this.notifiers.keySet());
            List<String> allDevices = this.store.getAllDevices();
            // The unlock address is added even when it is not among the stored devices, so it gets
            // a notifier too.
            String unlockAddr = BleSettingsStore.getUnlockAddress(this);
            if (!TextUtils.isEmpty(unlockAddr)) {
                if (!allDevices.contains(unlockAddr)) {
                    allDevices.add(unlockAddr);
                }
            }
            for (String item : allDevices) {
                if (this.notifiers.containsKey(item)) {
                    ((BleDevice) this.notifiers.get(item)).setSettings(this.store.getDeviceSettings2(item));
                } else {
                    AbsBleDevice notifier = new BleDevice(this, item);
                    notifier.setSettings(this.store.getDeviceSettings2(item));
                    notifier.connect();
                    this.notifiers.put(item, notifier);
                }
            }
            gone.removeAll(allDevices);
            Iterator<String> iter = gone.iterator();
            while (iter.hasNext()) {
                String item = iter.next();
                if (this.notifiers.containsKey(item)) {
                    ((BleDevice) this.notifiers.remove(item)).release();
                    this.notifiers.remove(item);
                }
            }
        }
    }

    /**
     * Does nothing when no notifier exists for the address.
     */
    public void clearNotificationCallback(String address) {
        Log.d(TAG, "clearSysNotificationCallback, address = ");
        BleDevice notifier = (BleDevice) this.notifiers.get(address);
        if (notifier != null) {
            notifier.clearSysNotificationCallback(address);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BleUtils.migrateDataIfNecessary(this);
        Log.d(TAG, "onCreate()");
        this.cleanupRunnable = new ServiceCallbackRunnable(this);
        this.stateReceiver = new BluetoothStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
        // Flag 2 is RECEIVER_EXPORTED, so these system broadcasts can be received from other apps.
        registerReceiver(this.stateReceiver, intentFilter, 2);
        this.binder = new ServiceBinder(this);
        this.store = new BleSettingsStore(this);
        this.store.reset();
        try {
            this.settingsObserver = new SettingsObserver2(this, new Handler());
            getContentResolver().registerContentObserver(BleSettingsProvider.CONTENT_URI, true, this.settingsObserver);
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor("bluetooth_address_to_unlock"), true, this.settingsObserver);
            this.alarmReceiver = new ServiceActionReceiver(this);
            IntentFilter receiver = new IntentFilter();
            receiver.addAction("miui.deskclock.ACTION_ALARM");
            receiver.addAction("miui.phone.ACTION_ALARM");
            receiver.addAction("miui.sms.ACTION_ALARM");
            receiver = new IntentFilter(receiver);
            // Only senders holding the alert permission can reach this receiver. The registered
            // flag set after it tells onDestroy whether to unregister.
            registerReceiver(this.alarmReceiver, receiver, "miui.permission.BLE_IMMEDIATE_ALERT", null, 2);
            this.registered = true;
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver error", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        unregisterReceiver(this.stateReceiver);
        this.stateReceiver = null;
        getContentResolver().unregisterContentObserver(this.settingsObserver);
        this.settingsObserver = null;
        if (this.registered) {
            try {
                unregisterReceiver(this.alarmReceiver);
            } catch (Exception e) {
                Log.e(TAG, "unregisterReceiver error", e);
            }
            this.registered = false;
            this.alarmReceiver = null;
        }
        this.store.close();
        // Removes the pending cleanup before releasing notifiers, so it cannot run against a
        // stopped service.
        this.handler.removeCallbacks(this.cleanupRunnable);
        closeAllNotifiers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        this.handler.removeCallbacks(this.cleanupRunnable);
        closeAllNotifiers();
        syncNotifiers();
        // Returns START_STICKY, asking the system to restart the service if it is killed.
        return 1;
    }
}
