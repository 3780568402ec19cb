/*
 * Implements every engine listener method as a no-op except five that record: discoveries, device
 * commands, raw data, voice data and power modes. All of them go into one list in arrival order,
 * so tests find what an action produced by comparing the list's size before and after.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what the engine tells its listeners: discoveries, device commands, power modes, voice. */
final class EngineListener implements IBluetoothEventListener {
    /**
     * A CopyOnWriteArrayList because the engine can call back on its own threads while the test
     * thread polls its size and reads entries.
     */
    final List<Object> heard = new CopyOnWriteArrayList<>();

    @Override public void onAdapterStatus(boolean enabled, boolean changed) { }
    @Override public void onDiscoveryStatus(boolean discovery, boolean ble) { }
    /**
     * Null discoveries are dropped, so a discovery entry can always be cast to BluetoothDeviceExt.
     */
    @Override public void onDiscovery(BluetoothDeviceExt d) { if (d != null) heard.add(d); }
    @Override public void onBondStatus(BluetoothDeviceExt d, int status) { }
    @Override public void onConnection(BluetoothDeviceExt d, int status) { }
    /**
     * Stored as a string so a test can compare it with equals, for example "power 1".
     */
    @Override public void onPowerMode(BluetoothDeviceExt d, int mode) { heard.add("power " + mode); }
    @Override public void onA2dpStatus(BluetoothDeviceExt d, int status) { }
    @Override public void onHfpStatus(BluetoothDeviceExt d, int status) { }
    @Override public void onSppStatus(BluetoothDeviceExt d, int status) { }
    @Override public void onBleStatus(BluetoothDeviceExt d, int status) { }
    @Override public void onDeviceCommand(BluetoothDeviceExt d, CommandBase cmd) { heard.add(cmd); }
    /**
     * Raw data is kept as the array itself, while voice data becomes a String in the platform
     * charset, so the two can be told apart by type in the list.
     */
    @Override public void onDeviceData(BluetoothDeviceExt d, byte[] data) { heard.add(data); }
    @Override public void onDeviceVoiceData(BluetoothDeviceExt d, byte[] data) { heard.add(new String(data)); }
    @Override public void onError(BluetoothDeviceExt d, BaseError error) { }
    @Override public void onSystemA2dpStatus(BluetoothDevice d, int state) { }
    @Override public void onSystemHfpStatus(BluetoothDevice d, int state) { }
    @Override public void onActiveDeviceChanged(BluetoothDevice d) { }
}
