/*
 * Decodes incoming binder transactions by code, reads each call's arguments from the parcel in a
 * fixed order and calls the matching abstract method that a subclass implements. Three codes
 * return a string; the rest only report success. The pairing and TWS checks are outside the code
 * table, so only callers that hold the stub object can reach them.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The headset service's binder: the plugin's calls, which the settings app (another process) sends
 * through IMiuiHeadsetServicePlugin's proxy (its descriptor and transaction codes), plus the
 * pairing and TWS checks the settings screen makes. A caller in this process gets the binder itself
 * back from queryLocalInterface.
 */
public abstract class HeadsetStub extends Binder implements IMiuiHeadsetServicePlugin {

    public HeadsetStub() {
        // Registering the descriptor lets queryLocalInterface return this object, so callers in
        // this process skip parceling.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only codes in this range are checked; enforceInterface throws when the parcel names
        // another interface, before any argument is read.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(DESCRIPTOR);
        }
        // Code 1598968902 returns the descriptor alone, without the no-exception header that the
        // other codes write.
        if (code == 1598968902) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        String result = null;
        // Arguments are read in exactly the order the proxy writes them; for code 6 that is two
        // ints and then the device, and swapping the reads would assign every value to the wrong
        // parameter.
        switch (code) {
            case 1:
                result = checkSupport(data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 2:
                register(MiuiHeadsetCallbackStub.asInterface(data.readStrongBinder()));
                break;
            case 3:
                unregister(MiuiHeadsetCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 4:
                connect(data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 5:
                disconnect(data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 6:
                setFunKey(data.readInt(), data.readInt(), data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 7:
                startOta(data.readTypedObject(BluetoothDevice.CREATOR), data.readString(), data.readString(), data.readString());
                break;
            case 8:
                changePlayStatus(data.readInt(), data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 9:
                changeAncMode(data.readInt(), data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 10:
                changeAncLevel(data.readString(), data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 11:
                result = getDeviceInfo(data.readString());
                break;
            case 12:
                getDeviceConfig(data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 13:
                localOta(data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 14:
                result = setCommonCommand(data.readInt(), data.readString(), data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            case 15:
                getCommonConfig(data.readTypedObject(BluetoothDevice.CREATOR), data.readString());
                break;
            case 16:
                registerCallbackDevice(MiuiHeadsetCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(BluetoothDevice.CREATOR));
                break;
            default:
                // Unknown codes fall through to Binder's own handling and skip the reply written
                // below.
                return super.onTransact(code, data, reply, flags);
        }
        // Written before the result so the proxy's readException succeeds before it reads the
        // string.
        reply.writeNoException();
        // Codes 1, 11 and 14 answer a string; the others answer nothing.
        if (code == 1 || code == 11 || code == 14) {
            reply.writeString(result);
        }
        return true;
    }

    /**
     * No transaction code reaches this; only in-process callers holding this stub can call it.
     */
    public abstract boolean ignorePairDialog(String deviceAddress, String pkgName);

    public abstract boolean checkIsMiTWS(String deviceAddress);

    public abstract boolean isMiTWS(String deviceAddress);
}
