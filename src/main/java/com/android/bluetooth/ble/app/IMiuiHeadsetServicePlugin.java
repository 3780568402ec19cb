/*
 * Binder contract for a headset plugin service. Almost every operation names its target
 * BluetoothDevice; getDeviceInfo takes an address string instead, and register takes only a
 * callback. Clients register an IMiuiHeadsetCallback, either globally or for one device, to
 * receive status updates, and unregister it per device. Only checkSupport, getDeviceInfo and
 * setCommonCommand return a value; the rest return void. Every call can throw RemoteException
 * because it crosses a process boundary.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMiuiHeadsetServicePlugin extends IInterface {
    /**
     * Interface token that identifies this contract in Binder transactions.
     */
    public static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin";

    void changeAncLevel(String level, BluetoothDevice bluetoothDevice) throws RemoteException;

    void changeAncMode(int mode, BluetoothDevice bluetoothDevice) throws RemoteException;

    void changePlayStatus(int status, BluetoothDevice bluetoothDevice) throws RemoteException;

    String checkSupport(BluetoothDevice bluetoothDevice) throws RemoteException;

    void connect(BluetoothDevice bluetoothDevice) throws RemoteException;

    void disconnect(BluetoothDevice bluetoothDevice) throws RemoteException;

    void getCommonConfig(BluetoothDevice bluetoothDevice, String config) throws RemoteException;

    void getDeviceConfig(BluetoothDevice bluetoothDevice) throws RemoteException;

    String getDeviceInfo(String address) throws RemoteException;

    void localOta(BluetoothDevice bluetoothDevice) throws RemoteException;

    void register(IMiuiHeadsetCallback iMiuiHeadsetCallback) throws RemoteException;

    void registerCallbackDevice(IMiuiHeadsetCallback iMiuiHeadsetCallback, BluetoothDevice bluetoothDevice) throws RemoteException;

    String setCommonCommand(int command, String value, BluetoothDevice bluetoothDevice) throws RemoteException;

    void setFunKey(int key, int function, BluetoothDevice bluetoothDevice) throws RemoteException;

    void startOta(BluetoothDevice bluetoothDevice, String path, String version, String options) throws RemoteException;

    void unregister(IMiuiHeadsetCallback iMiuiHeadsetCallback, BluetoothDevice bluetoothDevice) throws RemoteException;
}
