// Stand-in: MIUI framework's binder interface of the Mi BLE device manager service (miui.bluetooth.ble.IMiBleDeviceManager); the app's MiBleManagerBinder implements it.
package miui.bluetooth.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IMiBleDeviceManager extends IInterface {
    boolean deleteSettings(String device) throws RemoteException;

    List getBoundDevices() throws RemoteException;

    Map getDeviceSettings(String device) throws RemoteException;

    int getDeviceType(String device) throws RemoteException;

    String getRegisterAppForBleEvent(String device, int event) throws RemoteException;

    ScanResult getScanResult(String device) throws RemoteException;

    int getServiceVersion() throws RemoteException;

    int getSettingInteger(String device, String key) throws RemoteException;

    String getSettingString(String device, String key) throws RemoteException;

    boolean isRegisted(String device) throws RemoteException;

    boolean registerAppForBleEvent(String device, int event) throws RemoteException;

    boolean registerBleEventListener(String device, int event, IBleEventCallback callback) throws RemoteException;

    boolean registerSysNotificationService(String device, String action, ISystemNotificationCallback callback) throws RemoteException;

    boolean setSettingInteger(String device, String key, int value) throws RemoteException;

    boolean setSettingString(String device, String key, String value) throws RemoteException;

    void setSysNotificationCallback(String device, ISystemNotificationCallback callback) throws RemoteException;

    boolean setToken(String device, byte[] token) throws RemoteException;

    boolean startScanDevice(IBinder token, ParcelUuid uuid, int event, IScanDeviceCallback callback) throws RemoteException;

    void stopScanDevice(ParcelUuid uuid) throws RemoteException;

    boolean unRegisterSysNotificationService(String device) throws RemoteException;

    boolean unregisterAppForBleEvent(String device, int event) throws RemoteException;

    boolean unregisterBleEventListener(String device, int event, IBleEventCallback callback) throws RemoteException;

    /**
     * No onTransact is overridden, so incoming transactions fall to Binder's default and reach
     * none of these methods, unlike an AIDL-generated stub.
     */
    abstract class Stub extends Binder implements IMiBleDeviceManager {
        public static final String DESCRIPTOR = "miui.bluetooth.ble.IMiBleDeviceManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiBleDeviceManager asInterface(IBinder obj) {
            // A binder from another process gives null here, since queryLocalInterface finds
            // nothing there, whereas AIDL-generated code wraps it in a proxy.
            return obj == null ? null : (IMiBleDeviceManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
