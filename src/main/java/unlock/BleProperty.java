/*
 * Base class for a BLE property that remote clients subscribe to. It keeps one callback per client
 * id and calls onAddCallback and onRemoveCallback with whether the first client just arrived or
 * the last one left. notifyAllCallbacks pushes a value to every client. getValue, transform and
 * write default to returning null or false, so subclasses override only what they support.
 * checkPermission checks the Binder caller's packages against propertyId, which subclasses set.
 */
package unlock;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import com.android.bluetooth.ble.GattPeripheral;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;

public class BleProperty {
    private static final String TAG = "BleProperty";

    /**
     * May be null; then no package manager is kept and checkPermission denies every call.
     */
    protected GattPeripheral peripheral;
    /**
     * Stays 0 unless a subclass sets it; it goes to clients with every notification and into the
     * package check.
     */
    protected int propertyId = 0;
    /**
     * Keyed by client id, so a second addCallback with the same id replaces the earlier callback;
     * every access locks the map itself.
     */
    protected HashMap<ParcelUuid, IBluetoothMiBlePropertyCallback> callbacks = new HashMap<>();

    private PackageManager packageManager;

    public BleProperty(GattPeripheral peripheral){
        this.peripheral = peripheral;
        if(peripheral != null){
            this.packageManager = peripheral.getContext().getPackageManager();
        }
    }

    public boolean addCallback(ParcelUuid clientId, IBluetoothMiBlePropertyCallback callback){
        boolean isFirstCallback = false;
        synchronized (callbacks) {
            // Emptiness is sampled under the same lock as the put, so among racing first adds only
            // the one that runs first sees true.
            isFirstCallback = callbacks.isEmpty();
            callbacks.put(clientId, callback);
        }
        onAddCallback(clientId, callback, isFirstCallback);

        return true;
    }

    protected void checkPermission() {
        // The uid is the caller's only while this runs on the Binder thread handling that call.
        int uid=Binder.getCallingUid();
        String[] packages = null;

        if (packageManager != null)
            packages = packageManager.getPackagesForUid(uid);

        boolean bRet = false;
        if (packages != null) {
            for (String e : packages) {
                // Only the text before the first colon is checked, so an entry "pkg:extra" is
                // tested as "pkg".
                String[] packageInfo = e.split(":");
                bRet = SignatureChecker.isAllowedPackage(propertyId, packageInfo[0]);
                if (bRet) {
                    break;
                }
            }
        }

        // Access is granted if any one package sharing the uid passes; with none, or no package
        // manager, SecurityException is thrown.
        if(bRet == false) {
            throw new SecurityException("Permission denied for property: " + propertyId);
        }
    }

    public void cleanup(){
        try{
            // Runs the finalize hook directly so subclasses release their resources at cleanup;
            // any exception or error is logged and not rethrown.
            finalize();
        } catch (Exception e) {
            Log.e(TAG, "Error happened when cleanup BLE properties: " + e);
        } catch (Throwable throwable) {
            Log.e(TAG, "Error happened when cleanup BLE properties: " + throwable);
        }
    }

    public byte[] getValue(){
        return null;
    }

    public byte[] transform(byte[] input){return null;}

    public final int getPropertyId(){
        return propertyId;
    }

    protected void finalize() throws Throwable{

    }

    public boolean isEnabled(){
        return true;
    }

    protected void notifyAllCallbacks(byte[] value){
        synchronized (callbacks) {
            // Iterating under the map lock keeps adds and removes out mid-loop; a RemoteException
            // from one client is printed and the rest are still notified.
            Iterator it = callbacks.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                try {
                    ((IBluetoothMiBlePropertyCallback) pairs.getValue()).notifyProperty((ParcelUuid) pairs.getKey(), propertyId, value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onAddCallback(ParcelUuid clientId, IBluetoothMiBlePropertyCallback callback, boolean isFirstCallback){

    }

    protected void onRemoveCallback(ParcelUuid clientId, boolean isLastCallback){

    }

    public boolean removeCallback(ParcelUuid clientId){
        boolean isLastCallback = false;
        synchronized (callbacks){
            callbacks.remove(clientId);
            // This is also true when the removed id was never registered, as long as the map is
            // empty afterwards.
            isLastCallback = callbacks.isEmpty();
        }
        onRemoveCallback(clientId, isLastCallback && callbacks.isEmpty());

        // Reports success even when clientId was not registered.
        return true;
    }

    public boolean write(byte[] value){
        return false;
    }
}
