// Stand-in: MIUI framework's client profile of one Mi BLE device (miui.bluetooth.ble.MiBleProfile).
// It binds the app's BluetoothMiBleService and forwards connect, properties and their notifications through IBluetoothMiBle.
package miui.bluetooth.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.util.UUID;

public class MiBleProfile {
    private static final String TAG = "MiBleProfile";
    public static final String SERVICE_PACKAGE = "com.xiaomi.bluetooth";
    public static final String SERVICE_CLASS = "com.android.bluetooth.ble.BluetoothMiBleService";

    public interface IProfileStateChangeCallback {
        void onState(int state);
    }

    public interface IPropertyNotifyCallback {
        void notifyProperty(int property, byte[] value);
    }

    private final Context context;
    private final String address;
    private final IProfileStateChangeCallback stateCallback;
    private final ParcelUuid clientId = new ParcelUuid(UUID.randomUUID());
    private final IBinder token = new Binder();
    private final SparseArray<IBluetoothMiBlePropertyCallback> propertyCallbacks = new SparseArray<>();
    private IBluetoothMiBle service;
    private boolean bound;

    private final IBluetoothMiBleCallback connectionCallback = new IBluetoothMiBleCallback.Stub() {
        @Override
        public void onConnectionState(ParcelUuid id, int state) {
            if (stateCallback != null) {
                stateCallback.onState(state);
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IBluetoothMiBle.Stub.asInterface(binder);
            try {
                service.registerClient(token, address, clientId, connectionCallback);
                service.connect(address, clientId);
            } catch (RemoteException e) {
                Log.e(TAG, "connect " + address, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (stateCallback != null) {
                stateCallback.onState(0);
            }
        }
    };

    public MiBleProfile(Context context, String address, IProfileStateChangeCallback callback) {
        this.context = context;
        this.address = address;
        this.stateCallback = callback;
    }

    public void connect() {
        if (service != null) {
            try {
                service.connect(address, clientId);
            } catch (RemoteException e) {
                Log.e(TAG, "connect " + address, e);
            }
        } else if (!bound) {
            Intent intent = new Intent().setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void disconnect() {
        if (service != null) {
            try {
                service.disconnect(address, clientId);
                service.unregisterClient(token, address, clientId);
            } catch (RemoteException e) {
                Log.e(TAG, "disconnect " + address, e);
            }
        }
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        service = null;
    }

    public boolean setProperty(int property, byte[] value) {
        try {
            return service != null && service.setProperty(address, clientId, property, value);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean isSupportProperty(int property) {
        try {
            return service != null && service.supportProperty(address, property);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean registerPropertyNotifyCallback(int property, IPropertyNotifyCallback callback) {
        IBluetoothMiBlePropertyCallback remote = new IBluetoothMiBlePropertyCallback.Stub() {
            @Override
            public void notifyProperty(ParcelUuid id, int prop, byte[] value) {
                callback.notifyProperty(prop, value);
            }
        };
        try {
            if (service != null && service.registerPropertyCallback(address, clientId, property, remote)) {
                propertyCallbacks.put(property, remote);
                return true;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "registerPropertyNotifyCallback " + property, e);
        }
        return false;
    }

    public boolean unregisterPropertyNotifyCallback(int property) {
        IBluetoothMiBlePropertyCallback remote = propertyCallbacks.get(property);
        propertyCallbacks.remove(property);
        try {
            return remote != null && service != null && service.unregisterPropertyCallback(address, clientId, property, remote);
        } catch (RemoteException e) {
            return false;
        }
    }
}
