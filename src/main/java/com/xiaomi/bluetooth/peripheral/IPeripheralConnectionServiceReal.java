/*
 * Declares the contract shared by the stub, its proxy and the no-op default: sixteen operations,
 * all but the last two taking a Bluetooth device. They cover registration with an event callback,
 * raw data sends, characteristic and descriptor access, MTU and notification requests, discovery,
 * RSSI reads, refresh, and Bluetooth on and off notices. Every method declares RemoteException
 * because the caller may hold a proxy whose call crosses processes.
 */
package com.xiaomi.bluetooth.peripheral;

public interface IPeripheralConnectionServiceReal extends android.os.IInterface {

    /**
     * Identifies this interface across processes. The proxy writes it first in every call, the
     * stub checks it with enforceInterface, and attachInterface registers the local object under
     * it, so changing it on one side only makes every call fail that check.
     */
    String DESCRIPTOR = "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionServiceReal";

    public boolean registerPCService(android.bluetooth.BluetoothDevice device, int type, String uuid, String name, com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback callback) throws android.os.RemoteException;

    void setCallback(android.bluetooth.BluetoothDevice device, com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback callback) throws android.os.RemoteException;

    boolean isRegisted(android.bluetooth.BluetoothDevice device, int type) throws android.os.RemoteException;

    void unRegisterPCService(android.bluetooth.BluetoothDevice device, int type) throws android.os.RemoteException;

    /**
     * The boolean result is whatever the implementation returns, carried back in the reply after
     * the exception status.
     */
    boolean sendData(android.bluetooth.BluetoothDevice device, byte[] data) throws android.os.RemoteException;

    boolean writeCharacteristic(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, byte[] data) throws android.os.RemoteException;

    boolean readCharacteristic(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID) throws android.os.RemoteException;

    boolean writeDescriptor(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, String descUUID, byte[] data, int writeType) throws android.os.RemoteException;

    boolean readDescriptor(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, String descUUID, int writeType) throws android.os.RemoteException;

    public boolean requestMTU(android.bluetooth.BluetoothDevice device, int mtu) throws android.os.RemoteException;


    public boolean setCharacteristicNotification(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, boolean enable) throws android.os.RemoteException;

    public void discoverServices(android.bluetooth.BluetoothDevice device) throws android.os.RemoteException;

    public boolean readRemoteRssi(android.bluetooth.BluetoothDevice device) throws android.os.RemoteException;

    public boolean refresh(android.bluetooth.BluetoothDevice device) throws android.os.RemoteException;

    void notifyBluetoothOn() throws android.os.RemoteException;

    void notifyBluetoothOff() throws android.os.RemoteException;
}
