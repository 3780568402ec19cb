/*
 * Implements every remote-service method as a no-op, so a caller can hold an object of the
 * interface type with no Binder behind it. Each boolean method returns false without looking at
 * its arguments, and each void method returns at once. asBinder returns null. No body here throws
 * RemoteException despite the declared clause, nothing reaches another process, and since nothing
 * is stored, calls may come in any order.
 */
package com.xiaomi.bluetooth.peripheral;

public class IPeripheralConnectionServiceReal$Default implements com.xiaomi.bluetooth.peripheral.IPeripheralConnectionServiceReal {

    /**
     * Reports failure to register by returning false. The device, type, uuid, name and callback
     * are ignored, so a null for any of them is accepted.
     */
    @Override
    public boolean registerPCService(android.bluetooth.BluetoothDevice device, int type, String uuid, String name, com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback callback) throws android.os.RemoteException {
        return false;
    }

    @Override
    public void setCallback(android.bluetooth.BluetoothDevice device, com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback callback) throws android.os.RemoteException {
    }

    @Override
    public boolean isRegisted(android.bluetooth.BluetoothDevice device, int type) throws android.os.RemoteException {
        return false;
    }

    @Override
    public void unRegisterPCService(android.bluetooth.BluetoothDevice device, int type) throws android.os.RemoteException {
    }

    @Override
    public boolean sendData(android.bluetooth.BluetoothDevice device, byte[] data) throws android.os.RemoteException {
        return false;
    }

    @Override
    public boolean writeCharacteristic(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, byte[] data) throws android.os.RemoteException {
        return false;
    }

    @Override
    public boolean readCharacteristic(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID) throws android.os.RemoteException {
        return false;
    }

    @Override
    public boolean writeDescriptor(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, String descUUID, byte[] data, int writeType) throws android.os.RemoteException {
        return false;
    }

    @Override
    public boolean readDescriptor(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, String descUUID, int writeType) throws android.os.RemoteException {
        return false;
    }

    @Override
    public boolean requestMTU(android.bluetooth.BluetoothDevice device, int mtu) throws android.os.RemoteException {
        return false;
    }

    @Override
    public boolean setCharacteristicNotification(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, boolean enable) throws android.os.RemoteException {
        return false;
    }

    /**
     * Starts no discovery and invokes no callback, so a caller waiting for a discovery result
     * through a callback never receives one from this object.
     */
    @Override
    public void discoverServices(android.bluetooth.BluetoothDevice device) throws android.os.RemoteException {
    }

    @Override
    public boolean readRemoteRssi(android.bluetooth.BluetoothDevice device) throws android.os.RemoteException {
        return false;
    }

    @Override
    public boolean refresh(android.bluetooth.BluetoothDevice device) throws android.os.RemoteException {
        return false;
    }

    @Override
    public void notifyBluetoothOn() throws android.os.RemoteException {
    }

    @Override
    public void notifyBluetoothOff() throws android.os.RemoteException {
    }

    /**
     * Returns null because no Binder backs this object, so code that asks it for a Binder, for
     * example to send it to another process, gets none.
     */
    @Override
    public android.os.IBinder asBinder() {
        return null;
    }

}
