package app.bridenex;

import android.hardware.bluetooth.finder.Eid;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Session with the Bluetooth finder HAL, which keeps advertising the offline-find EIDs from the
 * controller while the phone is powered off. The HAL is looked up by name; without it (no such
 * hardware) the calls are logged and dropped.
 */
class BluetoothFinder {
    private static final String TAG = "ShutDownFinder";
    private static final String SERVICE_NAME = "android.hardware.bluetooth.finder.IBluetoothFinder/default";
    private final Object lock = new Object();
    private bluetooth.finder.BluetoothFinder service;

    static BluetoothFinder open() {
        IBinder binder = ServiceManager.getService(SERVICE_NAME);
        if (binder == null) {
            Log.d(TAG, "no finder service");
            return null;
        }
        BluetoothFinder finder = new BluetoothFinder();
        finder.service = bluetooth.finder.BluetoothFinderStub.asInterface(binder);
        try {
            binder.linkToDeath(new FinderDeathRecipient(finder), 0);
        } catch (RemoteException e) {
            Log.e(TAG, "linkToDeath", e);
        }
        return finder;
    }

    static Object getLock(BluetoothFinder finder) {
        return finder.lock;
    }

    static void setService(BluetoothFinder finder, bluetooth.finder.BluetoothFinder service) {
        finder.service = service;
    }

    void setFinderEnabled(boolean enabled) {
        synchronized (lock) {
            try {
                if (service != null) {
                    service.setScanEnabled(enabled);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "setFinderEnabled", e);
            }
        }
    }

    void setEids(Eid[] eids) {
        synchronized (lock) {
            try {
                if (service != null) {
                    service.reportEids(eids);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "setEids", e);
            }
        }
    }
}
