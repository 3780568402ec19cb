/*
 * Declares the cross-process interface that clients use to drive a Bluetooth peripheral link. It
 * covers registering a device with an event callback, GATT characteristic and descriptor reads and
 * writes, MTU requests, notifications, service discovery, RSSI reads and refresh. Every method
 * declares RemoteException because calls go through a binder. PeripheralConnectionServiceStub maps
 * these methods to transaction codes 1 to 14 in declaration order.
 */
package com.xiaomi.bluetooth.peripheral;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPeripheralConnectionService extends IInterface {

    boolean registerPCService(BluetoothDevice device, int perType, String addr, String name, IPCServiceEventCallback callback) throws RemoteException;

    void setCallback(BluetoothDevice device, IPCServiceEventCallback callback) throws RemoteException;

    boolean isRegisted(BluetoothDevice device, int perType) throws RemoteException;

    void unRegisterPCService(BluetoothDevice device, int perType) throws RemoteException;

    boolean sendData(BluetoothDevice device, byte[] payload) throws RemoteException;

    /**
     * The first string parameter here is named uuid and comes before serviceString, while
     * readCharacteristic names the service first. Callers must pass arguments in this order.
     */
    boolean writeCharacteristic(BluetoothDevice device, String uuid, String serviceString, byte[] value) throws RemoteException;

    boolean readCharacteristic(BluetoothDevice device, String serviceUuid, String characteristicUuid) throws RemoteException;

    boolean writeDescriptor(BluetoothDevice device, String serviceUuid, String characteristicUuid, String descriptorUuid, byte[] value, int extra) throws RemoteException;

    boolean readDescriptor(BluetoothDevice device, String serviceUuid, String characteristicUuid, String descriptorUuid, int extra) throws RemoteException;

    boolean requestMTU(BluetoothDevice device, int mtu) throws RemoteException;

    boolean setCharacteristicNotification(BluetoothDevice device, String serviceUuid, String characteristicUuid, boolean enable) throws RemoteException;

    void discoverServices(BluetoothDevice device) throws RemoteException;

    boolean readRemoteRssi(BluetoothDevice device) throws RemoteException;

    boolean refresh(BluetoothDevice device) throws RemoteException;
}
