// Stand-in: MIUI framework's client of the Mi BLE device manager service (miui.bluetooth.ble.MiBleDeviceManager).
// It binds the app's MiBleDeviceManagerService and forwards each call to its IMiBleDeviceManager binder.
package miui.bluetooth.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MiBleDeviceManager {
    private static final String TAG = "MiBleDeviceManager";
    public static final String SERVICE_PACKAGE = "com.xiaomi.bluetooth";
    public static final String SERVICE_CLASS = "com.android.bluetooth.ble.app.MiBleDeviceManagerService";

    public interface MiBleDeviceManagerListener {
        void onInit(MiBleDeviceManager manager);

        void onDestroy();
    }

    private final Context context;
    private final MiBleDeviceManagerListener listener;
    private IMiBleDeviceManager service;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // With a binder from another process the stub's asInterface gives null, so service
            // stays null while onInit still runs, and every call below returns its empty default.
            service = IMiBleDeviceManager.Stub.asInterface(binder);
            if (listener != null) {
                listener.onInit(MiBleDeviceManager.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (listener != null) {
                listener.onDestroy();
            }
        }
    };

    private MiBleDeviceManager(Context context, MiBleDeviceManagerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static MiBleDeviceManager createManager(Context context, MiBleDeviceManagerListener listener) {
        MiBleDeviceManager manager = new MiBleDeviceManager(context, listener);
        Intent intent = new Intent().setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
        return context.bindService(intent, manager.connection, Context.BIND_AUTO_CREATE) ? manager : null;
    }

    /** The settings key under which the package registered for an event is kept. */
    public static String getSettingKeyForEvent(int event) {
        return String.format("miui_ble_event_%d", event);
    }

    public void close() {
        if (service != null) {
            context.unbindService(connection);
            service = null;
        }
    }

    public List<String> getBoundDevices() {
        try {
            return service == null ? new ArrayList<>() : service.getBoundDevices();
        } catch (RemoteException e) {
            Log.e(TAG, "getBoundDevices", e);
            return new ArrayList<>();
        }
    }

    public int getDeviceType(String device) {
        try {
            return service == null ? 0 : service.getDeviceType(device);
        } catch (RemoteException e) {
            return 0;
        }
    }

    public String getRegisterAppForBleEvent(String device, int event) {
        try {
            return service == null ? null : service.getRegisterAppForBleEvent(device, event);
        } catch (RemoteException e) {
            return null;
        }
    }

    public ScanResult getScanResult(String device) {
        try {
            return service == null ? null : service.getScanResult(device);
        } catch (RemoteException e) {
            return null;
        }
    }

    public boolean registerAppForBleEvent(String device, int event) {
        try {
            return service != null && service.registerAppForBleEvent(device, event);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean unregisterAppForBleEvent(String device, int event) {
        try {
            return service != null && service.unregisterAppForBleEvent(device, event);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean setSettings(String device, String key, boolean value) {
        try {
            return service != null && service.setSettingInteger(device, key, value ? 1 : 0);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean unbindDevice(String device) {
        try {
            return service != null && service.deleteSettings(device);
        } catch (RemoteException e) {
            return false;
        }
    }

    /** Binding writes a setting for the device, which puts it among getBoundDevices. */
    public boolean bindDevice(String device) {
        try {
            return service != null && service.setSettingString(device, "bound", "1");
        } catch (RemoteException e) {
            return false;
        }
    }
}
