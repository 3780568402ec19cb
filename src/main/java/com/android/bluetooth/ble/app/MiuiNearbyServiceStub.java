/*
 * Routes incoming binder transactions to the nearby service's version 1 API, which an implementing
 * subclass supplies through the abstract methods. onTransact checks the caller's interface token,
 * maps the transaction code to one method, and reads that method's arguments from the request
 * parcel in the caller's write order. It then writes a no-exception header and the result into the
 * reply. The result's encoding is chosen by its runtime type or by the code, so null Strings, maps
 * and parcelables still take their slot.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The binder side of the nearby service's version 1 API (MiuiNearbyService, NearbyServiceBinder):
 * app scan configs, the dialog and ignore records of the MiHome pop-up, and the easy tether
 * clients' callbacks, entries and device states. Transactions are numbered in the order of the
 * methods below.
 */
public abstract class MiuiNearbyServiceStub extends Binder implements IInterface {
    /**
     * The interface token: callers write it first, enforceInterface in onTransact rejects a
     * mismatch, and INTERFACE_TRANSACTION returns it.
     */
    static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiNearbyService";

    public MiuiNearbyServiceStub() {
        // Registers this object under the descriptor, so a same-process queryLocalInterface with
        // that descriptor gets this instance rather than a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    public abstract boolean clearScanConfig() throws RemoteException;

    public abstract boolean createBondWithoutDialog(String address, int transport) throws RemoteException;

    public abstract void removeClientConfig(String deviceId) throws RemoteException;

    public abstract String getSettingValue(String key) throws RemoteException;

    public abstract int getVersionCode() throws RemoteException;

    public abstract void registerCallback(IEasyTetherCallback callback) throws RemoteException;

    public abstract void unregisterCallback(IEasyTetherCallback callback) throws RemoteException;

    public abstract int setAppConfig(AppConfig appConfig, String address, String action) throws RemoteException;

    public abstract int setConnectSourceDeviceConfig(String address, String action) throws RemoteException;

    public abstract String getDeviceExitTimeStamp(String deviceId) throws RemoteException;

    public abstract int setDeviceExitTimeStamp(String deviceId, String time) throws RemoteException;

    public abstract int getConfigValue(String key) throws RemoteException;

    public abstract int getConfigFlag(String key) throws RemoteException;

    public abstract int setDialogSwitch(boolean on) throws RemoteException;

    public abstract boolean setDialogSwitchOnOff(boolean on) throws RemoteException;

    public abstract String getWifiMacIgnoreTime(String wifiMac) throws RemoteException;

    public abstract boolean isWifiMacIgnored(String wifiMac) throws RemoteException;

    public abstract int setWifiMacIgnore(String wifiMac) throws RemoteException;

    public abstract boolean isMiuiIgnoredDevice(String deviceId) throws RemoteException;

    public abstract Map getAllConfigs() throws RemoteException;

    public abstract boolean isCallerPrivileged() throws RemoteException;

    public abstract CelluarTetherDeviceInfo getCarDeviceInfo() throws RemoteException;

    public abstract EasyTetherHotspotEntry getHotspotEntry() throws RemoteException;

    public abstract EasyTetherHotspotEntry getTetherEntry() throws RemoteException;

    public abstract int getClientStatus(String deviceId) throws RemoteException;

    public abstract void updateClientConfig(String deviceId, int method) throws RemoteException;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The interface query is answered before the range check because its code lies outside the
        // method range.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // The 26 methods take FIRST_CALL_TRANSACTION through FIRST_CALL_TRANSACTION + 25; any
        // other code falls to Binder's default handling.
        if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 25) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the request's token differs from DESCRIPTOR, so no method
        // runs for a wrong interface.
        data.enforceInterface(DESCRIPTOR);
        Object result;
        // The offset picks the method, and arguments are read in the caller's write order: offset
        // 1, for example, reads the address string and then the transport int.
        switch (code - FIRST_CALL_TRANSACTION) {
            case 0: result = clearScanConfig(); break;
            case 1: result = createBondWithoutDialog(data.readString(), data.readInt()); break;
            case 2: removeClientConfig(data.readString()); result = null; break;
            case 3: result = getSettingValue(data.readString()); break;
            case 4: result = getVersionCode(); break;
            // The raw binder is wrapped as an IEasyTetherCallback before it reaches the
            // implementation.
            case 5: registerCallback(EasyTetherCoreCallbackStub.asInterface(data.readStrongBinder())); result = null; break;
            case 6: unregisterCallback(EasyTetherCoreCallbackStub.asInterface(data.readStrongBinder())); result = null; break;
            case 7: result = setAppConfig(AppConfigProxy.asInterface(data.readStrongBinder()), data.readString(), data.readString()); break;
            case 8: result = setConnectSourceDeviceConfig(data.readString(), data.readString()); break;
            case 9: result = getDeviceExitTimeStamp(data.readString()); break;
            case 10: result = setDeviceExitTimeStamp(data.readString(), data.readString()); break;
            case 11: result = getConfigValue(data.readString()); break;
            case 12: result = getConfigFlag(data.readString()); break;
            // Booleans travel as ints and any nonzero value counts as true: 5 gives true and 0
            // gives false.
            case 13: result = setDialogSwitch(data.readInt() != 0); break;
            case 14: result = setDialogSwitchOnOff(data.readInt() != 0); break;
            case 15: result = getWifiMacIgnoreTime(data.readString()); break;
            case 16: result = isWifiMacIgnored(data.readString()); break;
            case 17: result = setWifiMacIgnore(data.readString()); break;
            case 18: result = isMiuiIgnoredDevice(data.readString()); break;
            case 19: result = getAllConfigs(); break;
            case 20: result = isCallerPrivileged(); break;
            case 21: result = getCarDeviceInfo(); break;
            case 22: result = getHotspotEntry(); break;
            case 23: result = getTetherEntry(); break;
            case 24: result = getClientStatus(data.readString()); break;
            // The range check above leaves offset 25 as the only value that reaches default.
            default: updateClientConfig(data.readString(), data.readInt()); result = null; break;
        }
        // The header goes before the value because callers read it first.
        reply.writeNoException();
        // Boolean results go out as 1 or 0, and Integer results as the int itself.
        if (result instanceof Boolean) {
            reply.writeInt((Boolean) result ? 1 : 0);
        } else if (result instanceof Integer) {
            reply.writeInt((Integer) result);
        } else if (result instanceof String || code - FIRST_CALL_TRANSACTION == 3
                || code - FIRST_CALL_TRANSACTION == 9 || code - FIRST_CALL_TRANSACTION == 15) {
            reply.writeString((String) result);
        } else if (code - FIRST_CALL_TRANSACTION == 19) {
            // Offset 19 writes the map even when it is null, which keeps the reply shape fixed.
            reply.writeMap((Map) result);
        } else if (code - FIRST_CALL_TRANSACTION >= 21 && code - FIRST_CALL_TRANSACTION <= 23) {
            // writeTypedObject writes a presence marker before the object, so a null entry or
            // device info still parses on the reading side.
            reply.writeTypedObject((android.os.Parcelable) result, 0);
        }
        // Void methods (offsets 2, 5, 6, 25) leave result null, which matches no branch, so their
        // reply holds only the header.
        return true;
    }
}
