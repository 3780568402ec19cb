// Stand-in for settingslib's com.android.settingslib.bluetooth.LocalBluetoothManager (not served by any registry):
// the process-wide holder of the device cache, the event manager and the profile manager.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class LocalBluetoothManager {
    /** Called once, when the manager is first made. */
    public interface BluetoothManagerCallback {
        void onBluetoothManagerInitialized(Context appContext, LocalBluetoothManager bluetoothManager);
    }

    private static LocalBluetoothManager sInstance;
    private static Context sContext;

    private final LocalBluetoothProfileManager mProfileManager;
    private final CachedBluetoothDeviceManager mCachedDeviceManager;
    private final BluetoothEventManager mEventManager;

    private LocalBluetoothManager(Context context) {
        mProfileManager = new LocalBluetoothProfileManager(context);
        mCachedDeviceManager = new CachedBluetoothDeviceManager(mProfileManager);
        mEventManager = new BluetoothEventManager(context, mCachedDeviceManager);
    }

    /** One manager per application; null when the device has no Bluetooth adapter, as callers expect. */
    public static synchronized LocalBluetoothManager getInstance(Context context, BluetoothManagerCallback onInitCallback) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the instance here and runs the init callback
        // again, whereas settingslib builds its instance once and returns it for every later call.
        if (sInstance == null || sContext != appContext) {
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return null;
            }
            sInstance = new LocalBluetoothManager(appContext);
            sContext = appContext;
            if (onInitCallback != null) {
                onInitCallback.onBluetoothManagerInitialized(appContext, sInstance);
            }
        }
        return sInstance;
    }

    public CachedBluetoothDeviceManager getCachedDeviceManager() {
        return mCachedDeviceManager;
    }

    public BluetoothEventManager getEventManager() {
        return mEventManager;
    }

    public LocalBluetoothProfileManager getProfileManager() {
        return mProfileManager;
    }
}
