/*
 * Serves the IMiBleDeviceManager binder interface for the BLE device manager service. Construction
 * stores the service and its PackageManager, then adds the hash of every signature on the
 * service's own package to PermissionWhitelist. Almost every remote call logs under the service
 * tag and passes its arguments unchanged to a static helper on MiBleDeviceManagerService, which
 * does the work and supplies the return value. Only getDeviceType, getServiceVersion and setToken
 * compute anything here.
 */
package com.android.bluetooth.ble.app;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.Map;

import com.android.bluetooth.ble.DeviceUtils2;

import app.crypto.AddressCipher;

import miui.bluetooth.ble.IBleEventCallback;
import miui.bluetooth.ble.IMiBleDeviceManager;
import miui.bluetooth.ble.IScanDeviceCallback;
import miui.bluetooth.ble.ISystemNotificationCallback;
import miui.bluetooth.ble.ScanResult;

class MiBleManagerBinder extends IMiBleDeviceManager.Stub {
    /**
     * Set once in the constructor, and read by every forwarded call through getService.
     */
    private MiBleDeviceManagerService service;
    /**
     * Taken from the service at construction and used only for the signature lookup.
     */
    private PackageManager packageManager;

    MiBleManagerBinder(MiBleDeviceManagerService miBleDeviceManagerService) {
        this.service = miBleDeviceManagerService;
        this.packageManager = this.service.getPackageManager();
        // Runs during construction, so the hashes are added before this stub can serve any call.
        this.verifySignatures();
    }

    private MiBleDeviceManagerService getService() {
        return this.service;
    }

    private void verifySignatures() {
        try {
            Signature[] signatureArray = this.packageManager.getPackageInfo(this.service.getPackageName(), 64).signatures;
            // Every signature of the package is added, so a package with several signers
            // contributes several hashes.
            for (Signature signature : signatureArray) {
                PermissionWhitelist.addSignatureHash(signature);
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            // A failed package lookup is only printed: the whitelist gets no hashes from here, and
            // construction still completes.
            nameNotFoundException.printStackTrace();
        }
    }

    @Override
    public boolean deleteSettings(String string) throws RemoteException {
        return MiBleDeviceManagerService.callDeleteSettings(this.getService(), string);
    }

    @Override
    public List getBoundDevices() throws RemoteException {
        Log.d("MiBleDeviceManagerService", "getBoundDevices()");
        return MiBleDeviceManagerService.callGetBoundDevices(this.getService());
    }

    @Override
    public Map getDeviceSettings(String string) throws RemoteException {
        return MiBleDeviceManagerService.callGetDeviceSettings(this.getService(), string);
    }

    @Override
    public int getDeviceType(String string) throws RemoteException {
        // Answered locally from the address string alone, without consulting any service state.
        return DeviceUtils2.detectDeviceTypeByAddress(string);
    }

    @Override
    public String getRegisterAppForBleEvent(String string, int n) throws RemoteException {
        Log.d("MiBleDeviceManagerService", String.format("getRegisterAppForBleEvent() device = %s, event = %d", string, n));
        // The event number is passed straight through with the device to callGetSettingValue, and
        // whatever string the helper holds for that pair is returned.
        return MiBleDeviceManagerService.callGetSettingValue(this.getService(), string, n);
    }

    @Override
    public ScanResult getScanResult(String string) throws RemoteException {
        Log.d("MiBleDeviceManagerService", String.format("getScanResult() device = %s", string));
        return MiBleDeviceManagerService.callGetRemoteScanResult(this.getService(), string);
    }

    @Override
    public int getServiceVersion() throws RemoteException {
        // A constant answer that involves no service state.
        return 16;
    }

    @Override
    public int getSettingInteger(String string, String string2) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "getSettingInteger() " + string2);
        return MiBleDeviceManagerService.callGetSettingInt(this.getService(), string, string2);
    }

    @Override
    public String getSettingString(String string, String string2) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "getSettingString() " + string2);
        return MiBleDeviceManagerService.callGetSettingString(this.getService(), string, string2);
    }

    @Override
    public boolean isRegisted(String string) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "isRegisted()");
        // Unlike its neighbours, this call goes through an instance method on the service rather
        // than a static helper.
        return this.getService().isRegistered(string);
    }

    @Override
    public boolean registerAppForBleEvent(String string, int n) throws RemoteException {
        Log.d("MiBleDeviceManagerService", String.format("registerAppForBleEvent() device = %s, event = %d", string, n));
        // Returns whatever callHasDeviceAccess reports for the device and event; nothing else is
        // recorded here.
        return MiBleDeviceManagerService.callHasDeviceAccess(this.getService(), string, n);
    }

    @Override
    public boolean registerBleEventListener(String string, int n, IBleEventCallback iBleEventCallback) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "registerMiKeyEventListener() " + iBleEventCallback);
        return MiBleDeviceManagerService.callRegisterEventCallback(this.getService(), string, n, iBleEventCallback);
    }

    @Override
    public boolean registerSysNotificationService(String string, String string2, ISystemNotificationCallback iSystemNotificationCallback) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "registerSysNotificationService()");
        return MiBleDeviceManagerService.callRegisterSysNotification(this.getService(), string, string2, iSystemNotificationCallback);
    }

    @Override
    public boolean setSettingInteger(String string, String string2, int n) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "setSettingInteger() " + string2);
        return MiBleDeviceManagerService.callSetSettingInt(this.getService(), string, string2, n);
    }

    @Override
    public boolean setSettingString(String string, String string2, String string3) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "setSettingString() " + string2);
        return MiBleDeviceManagerService.callSetSettingString(this.getService(), string, string2, string3);
    }

    @Override
    public void setSysNotificationCallback(String string, ISystemNotificationCallback iSystemNotificationCallback) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "setSysNotificationCallback()");
        // Goes through the service's setSysNotificationCallback2 instance method, and nothing is
        // returned to the caller.
        this.getService().setSysNotificationCallback2(string, iSystemNotificationCallback);
    }

    @Override
    public boolean setToken(String string, byte[] byArray) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "setToken()");
        // The settings key is built from the address by AddressCipher.buildToken. The token bytes
        // become a Base64 string from encryptToBase64 and are stored through the same helper that
        // setSettingString uses.
        String string2 = AddressCipher.buildToken(string);
        String string3 = AddressCipher.encryptToBase64(byArray);
        return MiBleDeviceManagerService.callSetSettingString(this.getService(), string, string2, string3);
    }

    @Override
    public boolean startScanDevice(IBinder iBinder, ParcelUuid parcelUuid, int n, IScanDeviceCallback iScanDeviceCallback) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "startScanDevice() " + parcelUuid);
        // The caller's IBinder is passed along unchanged, together with the UUID, the int argument
        // and the callback.
        return MiBleDeviceManagerService.callStartScan(this.getService(), iBinder, parcelUuid, n, iScanDeviceCallback);
    }

    @Override
    public void stopScanDevice(ParcelUuid parcelUuid) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "stopScanDevice() " + parcelUuid);
        // Stopping is keyed only by the UUID, so no binder token or callback is needed.
        MiBleDeviceManagerService.callStopScan(this.getService(), parcelUuid);
    }

    @Override
    public boolean unRegisterSysNotificationService(String string) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "unRegisterSysNotificationService()");
        return MiBleDeviceManagerService.callUnregisterSysNotification(this.getService(), string);
    }

    @Override
    public boolean unregisterAppForBleEvent(String string, int n) throws RemoteException {
        Log.d("MiBleDeviceManagerService", String.format("registerAppForBleEvent() device = %s, event = %d", string, n));
        // The boolean result comes from callCheckDeviceOwner for the same device and event.
        return MiBleDeviceManagerService.callCheckDeviceOwner(this.getService(), string, n);
    }

    @Override
    public boolean unregisterBleEventListener(String string, int n, IBleEventCallback iBleEventCallback) throws RemoteException {
        Log.d("MiBleDeviceManagerService", "unregisterMiKeyEventListener() " + iBleEventCallback);
        return MiBleDeviceManagerService.callUnregisterEventCallback(this.getService(), string, n, iBleEventCallback);
    }
}
