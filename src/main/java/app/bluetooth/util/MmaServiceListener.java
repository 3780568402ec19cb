/*
 * Session callback that BluetoothConnectManager registers with the MMA service. Incoming data is
 * fed into the engine's receive path, and service errors are reported to each device the engine
 * lists as connected. Status changes add entries to or remove them from the manager's tracked
 * list, notify the event sink and trigger status broadcasts.
 */
package app.bluetooth.util;

import bluetooth.mma.MmaEventListener;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class MmaServiceListener implements MmaEventListener {
    final BluetoothConnectManager manager;

    MmaServiceListener(BluetoothConnectManager manager) {
        this.manager = manager;
    }

    /**
     * Uses the engine's BluetoothDeviceInfo for the device and feeds the bytes into the receive
     * interface of that info's send-data handler. Nothing happens when the engine or the handler
     * is null.
     */
    @Override
    public void onData(BluetoothDevice device, byte[] data) {
        if (BluetoothConnectManager.getEngine(this.manager) != null) {
            BluetoothDeviceInfo bluetoothDeviceInfo = BluetoothConnectManager.getEngine(this.manager).getConnectDeviceManager().getBluetoothDeviceInfo(device);
            DataHandler dataHandler = bluetoothDeviceInfo.getSendDataHandler();
            if (dataHandler != null)
                dataHandler.getRecvDataInterFace().addData(bluetoothDeviceInfo, data);
        }
    }

    /**
     * Builds one BaseError from the three values and reports it through the engine's BluetoothBase
     * for each connected device's ext. With no devices or no BluetoothBase, only the log line is
     * written.
     */
    @Override
    public void onError(int code, int subCode, String message) {
        Log.e(BluetoothConnectManager.getTag(this.manager), "some happened for mma service" + message);
        if (BluetoothConnectManager.getEngine(this.manager) != null) {
            List<BluetoothDeviceInfo> list = BluetoothConnectManager.getEngine(this.manager).getConnectDeviceManager().getConnectedDevices();
            BaseError baseError = new BaseError(code, subCode, message);
            BluetoothBase bluetoothBase = BluetoothConnectManager.getEngine(this.manager).getBluetoothBase();
            if (list != null && list.size() > 0 && bluetoothBase != null)
                for (BluetoothDeviceInfo bluetoothDeviceInfo : list)
                    bluetoothBase.onError(bluetoothDeviceInfo.getDeviceExt(), baseError);
        }
    }

    /**
     * Status 2 or 4 takes the add path and returns. Status 5 first reports the bond, then falls
     * into the removal path below, which status 0 reaches directly. Any other status returns
     * without doing anything.
     */
    @Override
    public void onStatusChanged(BluetoothDevice device, int status) {
        // Taken from the engine before branching and may be null. This is the object that gets
        // added to the list and passed to onConnectionState.
        BluetoothDeviceExt bluetoothDeviceExt = this.manager.findConnectedDevice(device);
        if (status != 0) {
            if (status == 2 || status == 4) {
                // The duplicate scan runs only when no tracked entry matches the address. If one
                // does match, control goes straight to the add below.
                if (device != null && this.manager.findDeviceByAddress(device.getAddress()) == null) {
                    synchronized (BluetoothConnectManager.getConnectedDevices(this.manager)) {
                        for (BluetoothDeviceExt knownExt : (Vector<BluetoothDeviceExt>) BluetoothConnectManager.getConnectedDevices(this.manager)) {
                            BluetoothDevice knownDevice;
                            // Picks the BLE device for channel type 0 and the EDR device
                            // otherwise, the same choice release makes.
                            if (knownExt != null && knownExt.getChannelType() == 0) {
                                knownDevice = knownExt.getBleDevice();
                            } else {
                                knownDevice = knownExt.getEdrDevice();
                            }
                            if (knownExt != null &&
                                    knownDevice != null && knownDevice.equals(device)) {
                                Log.d(BluetoothConnectManager.getTag(this.manager), "device has been connected");
                                return;
                            }
                        }
                    }
                }
                // The feature query comes before the entry is added, for every status 2 or 4 that
                // passes the scan.
                BluetoothConnectManager.getMmaService(this.manager).queryDeviceFeature(device, 1);
                Log.d(BluetoothConnectManager.getTag(this.manager), "device has not added ,add to list");
                synchronized (BluetoothConnectManager.getConnectedDevices(this.manager)) {
                    // Only a non-null ext is added, but onConnectionState below is called even
                    // when it is null.
                    if (bluetoothDeviceExt != null)
                        BluetoothConnectManager.getConnectedDevices(this.manager).add(bluetoothDeviceExt);
                }
                if (BluetoothConnectManager.getEventSink(this.manager) != null)
                    BluetoothConnectManager.getEventSink(this.manager).onConnectionState(bluetoothDeviceExt);
                // Only channel type 0 gets the ANC status callback and a broadcast with status 4,
                // whether the incoming status was 2 or 4.
                if (bluetoothDeviceExt != null && bluetoothDeviceExt.getChannelType() == 0) {
                    if (BluetoothConnectManager.getEventSink(this.manager) != null)
                        BluetoothConnectManager.getEventSink(this.manager).onAncStatus(bluetoothDeviceExt, status);
                    BluetoothConnectManager.dispatchStatus(this.manager, 4, device);
                }
                return;
            }
            if (status != 5)
                return;
            // Status 5 notifies the bond first and then continues into the removal path.
            if (BluetoothConnectManager.getEventSink(this.manager) != null)
                BluetoothConnectManager.getEventSink(this.manager).onDeviceBonded(device);
        }
        Log.d(BluetoothConnectManager.getTag(this.manager), "device has disconnect");
        // The local tracked entry decides the channel type here; the broadcast below is sent only
        // for status 0, never for 5.
        if (this.manager.findDeviceExt(device).getChannelType() == 0) {
            if (BluetoothConnectManager.getEventSink(this.manager) != null)
                BluetoothConnectManager.getEventSink(this.manager).onAncStatus(this.manager.findDeviceExt(device), status);
            if (status == 0)
                BluetoothConnectManager.dispatchStatus(this.manager, 0, device);
        }
        synchronized (BluetoothConnectManager.getConnectedDevices(this.manager)) {
            Iterator iterator = BluetoothConnectManager.getConnectedDevices(this.manager).iterator();
            while (iterator.hasNext()) {
                // Each tracked entry is compared with the engine's current object for the device.
                // Only the first match is removed, and the method returns right after.
                if (((BluetoothDeviceExt) iterator.next()).equals(this.manager.findConnectedDevice(device))) {
                    iterator.remove();
                    Log.d(BluetoothConnectManager.getTag(this.manager), "device has removed");
                    return;
                }
            }
        }
    }
}
