/*
 * Receiving side of the callback binder. asInterface turns an IBinder into a
 * FastConnectClientCallback, and onTransact unpacks each incoming Parcel into a call on the
 * abstract interface methods that a subclass implements. Codes 1 to 5 map to
 * deviceConnectionState, deviceBondStateUpdate, deviceBleAdvDataUpdate, deviceBatteryStateUpdate
 * and closeDialog. The sender must write the arguments in the same order that onTransact reads
 * them.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class FastConnectClientCallbackStub extends Binder implements FastConnectClientCallback {
    public FastConnectClientCallbackStub() {
        // Registering the descriptor lets queryLocalInterface on this binder return the object
        // itself when the caller is in the same process.
        this.attachInterface(this, "com.android.bluetooth.ble.app.IFastConnectClientCallBack");
    }

    /**
     * A null binder gives null. A binder with a matching local interface is returned directly with
     * no marshalling; any other binder is wrapped in a FastConnectClientCallBackProxy.
     */
    public static FastConnectClientCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterface = iBinder.queryLocalInterface("com.android.bluetooth.ble.app.IFastConnectClientCallBack");
        if (iInterface != null && iInterface instanceof FastConnectClientCallback) {
            return (FastConnectClientCallback)iInterface;
        }
        return new FastConnectClientCallBackProxy(iBinder);
    }

    /**
     * Codes outside 1 to 5 give null, for example transactionCodeName(6).
     */
    public static String transactionCodeName(int n) {
        if (n == 1) {
            return "deviceConnectionState";
        }
        if (n == 2) {
            return "deviceBondStateUpdate";
        }
        if (n == 3) {
            return "deviceBleAdvDataUpdate";
        }
        if (n == 4) {
            return "deviceBatteryStateUpdate";
        }
        if (n != 5) {
            return null;
        }
        return "closeDialog";
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public int getMaxTransactionId() {
        return 4;
    }

    public String getTransactionName(int n) {
        return transactionCodeName(n);
    }

    @Override
    public boolean onTransact(int n, Parcel parcel, Parcel parcel2, int n2) throws RemoteException {
        // For every code from 1 through 16777215, the interface token is checked before dispatch,
        // so a Parcel written for another descriptor is rejected here.
        if (n >= 1 && n <= 16777215) {
            parcel.enforceInterface("com.android.bluetooth.ble.app.IFastConnectClientCallBack");
        }
        // This code is answered by writing the descriptor into the reply instead of calling any
        // callback.
        if (n == 1598968902) {
            parcel2.writeString("com.android.bluetooth.ble.app.IFastConnectClientCallBack");
            return true;
        }
        if (n != 1) {
            if (n != 2) {
                if (n != 3) {
                    if (n != 4) {
                        if (n != 5) {
                            // Codes this class does not handle go to Binder's default handling,
                            // and its result is returned.
                            return super.onTransact(n, parcel, parcel2, n2);
                        }
                        this.closeDialog();
                    } else {
                        String string2 = parcel.readString();
                        boolean bl = parcel.readBoolean();
                        int n3 = parcel.readInt();
                        int n4 = parcel.readInt();
                        int n5 = parcel.readInt();
                        int n6 = parcel.readInt();
                        // Throws if bytes remain after the six fields, so a sender that writes
                        // extra or reordered data fails instead of being read wrongly.
                        parcel.enforceNoDataAvail();
                        this.deviceBatteryStateUpdate(string2, bl, n3, n4, n5, n6);
                    }
                } else {
                    String string3 = parcel.readString();
                    BluetoothDevice bluetoothDevice = parcel.readTypedObject(BluetoothDevice.CREATOR);
                    byte[] byArray = parcel.createByteArray();
                    byte[] byArray2 = parcel.createByteArray();
                    parcel.enforceNoDataAvail();
                    this.deviceBleAdvDataUpdate(string3, bluetoothDevice, byArray, byArray2);
                }
            } else {
                String string4 = parcel.readString();
                // n is reused to hold the bond state; the transaction code is not needed after
                // this branch is chosen.
                n = parcel.readInt();
                parcel.enforceNoDataAvail();
                this.deviceBondStateUpdate(string4, n);
            }
        } else {
            String string5 = parcel.readString();
            n = parcel.readInt();
            String string6 = parcel.readString();
            parcel.enforceNoDataAvail();
            this.deviceConnectionState(string5, n, string6);
        }
        return true;
    }
}
