/*
 * Binder interface to a remote call-device service, offering status queries, a check of two byte
 * arrays as a key pair, and registration of a found-device listener such as a CallDeviceListener
 * subclass. Every method can throw RemoteException when the remote process fails.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface VirtualCallController extends IInterface {
    boolean isReady() throws RemoteException;

    void registerListener(IVirtualCallDeviceFoundListener2 listener)
            throws RemoteException;

    void unregisterListener(IVirtualCallDeviceFoundListener2 listener)
            throws RemoteException;

    boolean verifyKeyPair(byte[] code1, byte[] code2)
            throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isPaired() throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isSupported(int code) throws RemoteException;
}
