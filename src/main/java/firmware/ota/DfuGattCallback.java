/*
 * Receives the platform's GATT callbacks for one device connection and drives a FirmwareUpdater
 * through its static accessors and delayed messages. A successful connect either posts message
 * 1005 or starts service discovery. An MTU change schedules message 1006. Service discovery
 * records the revision, control and packet characteristics and stages the control descriptor.
 * Descriptor-write completion posts 1009 or 1015, and control-characteristic notifications go to
 * the manager's onDataReceived. Any state other than a successful connect resets the shared flags,
 * closes the GATT handle and releases the manager.
 */
package firmware.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class DfuGattCallback extends BluetoothGattCallback {
    /**
     * Set once in the constructor; every callback reads or changes the updater's state through it.
     */
    final FirmwareUpdater manager;

    DfuGattCallback(FirmwareUpdater dfuUpdateManager) {
        this.manager = dfuUpdateManager;
    }

    /**
     * Only notifications from the control characteristic reach the manager, with their raw value
     * bytes. Packet-characteristic notifications are only logged, and any other characteristic is
     * ignored.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Callbacks with a null GATT or characteristic are dropped before the UUID is read.
        if (gatt == null || characteristic == null) {
            return;
        }
        String mCharateUUIDStr = characteristic.getUuid().toString();
        if (mCharateUUIDStr.equals("8ec90001-f315-4f60-9fb8-838830daea50")) {
            Log.d("MiuiFirmwareUpdate", "onCharacteristicChanged ** DFU control:" + Arrays.toString(characteristic.getValue()));
            this.manager.onDataReceived(characteristic, characteristic.getValue());
        } else if (mCharateUUIDStr.equals("8ec90002-f315-4f60-9fb8-838830daea50")) {
            Log.d("MiuiFirmwareUpdate", "onCharacteristicChanged ** DFU packet");
        }
    }

    /**
     * Only a read of the revision characteristic is acted on, and the status argument is not
     * checked. A null value is only logged.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        if (gatt == null || characteristic == null) {
            return;
        }
        if (characteristic.getValue() == null) {
            Log.d("MiuiFirmwareUpdate", "onCharacteristicRead ** getValue is null ** ");
        } else if (characteristic.getUuid().toString().equals("00002a28-0000-1000-8000-00805f9b34fb")) {
            // new String(byte[]) decodes with the platform default charset.
            String mReVision = new String(characteristic.getValue());
            Log.d("MiuiFirmwareUpdate", "onCharacteristicRead ** FW mReVision ** " + mReVision);
            if (!TextUtils.isEmpty(mReVision)) {
                FirmwareUpdater.storeVersion(this.manager, mReVision);
                // While a DFU is running, the version is still stored, but reply 205 is not sent.
                if (!FirmwareUpdater.isDfuRunning(this.manager)) {
                    this.manager.sendReply(205);
                }
            }
        }
    }

    /**
     * Write completions are only logged. Neither the status nor the characteristic is passed to
     * the manager here.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (gatt == null || characteristic == null) {
            return;
        }
        String mCharateUUIDStr = characteristic.getUuid().toString();
        if (mCharateUUIDStr.equals("8ec90001-f315-4f60-9fb8-838830daea50")) {
            Log.d("MiuiFirmwareUpdate", "onCharacteristicWrite ** DFU control **");
        } else if (mCharateUUIDStr.equals("8ec90002-f315-4f60-9fb8-838830daea50")) {
            Log.d("MiuiFirmwareUpdate", "onCharacteristicWrite ** DFU Send Packet **" + status);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Log.d("MiuiFirmwareUpdate", "onConnectionStateChange: status = " + status + " newState = " + newState);
        // On the first connect, message 1005 is posted after 2 s. Once the send-ready flag is set, a
        // later connect goes straight to service discovery.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            // The ready flag is set on every successful connect, whichever branch follows.
            FirmwareUpdater.setReady(this.manager, true);
            if (!FirmwareUpdater.isSendReady(this.manager)) {
                FirmwareUpdater.setSendReady(this.manager, true);
                Log.d("MiuiFirmwareUpdate", "** send the DFU mtu change**");
                this.manager.sendMessageDelayed(1005, 2000, null);
                return;
            }
            Log.d("MiuiFirmwareUpdate", "MTU has been try to set, discovery service!!!");
            gatt.discoverServices();
            return;
        }
        // Reached on a disconnect and also on STATE_CONNECTED with a failed status. Clearing
        // send-ready makes the next connect take the 1005 path again. Clearing the cancelled flag
        // lets the next MTU change schedule discovery. The retry count goes back to 5.
        FirmwareUpdater.setSendReady(this.manager, false);
        FirmwareUpdater.setCancelled(this.manager, false);
        FirmwareUpdater.setDfuRetry(this.manager, 5);
        // The GATT handle is closed before release() runs.
        this.manager.closeGatt();
        // The ready flag is cleared only when a device is recorded; otherwise it keeps its value.
        if (FirmwareUpdater.getDevice(this.manager) != null) {
            FirmwareUpdater.setReady(this.manager, false);
            Log.d("MiuiFirmwareUpdate", "onConnectionStateChange set isConnect is false");
        }
        Log.d("MiuiFirmwareUpdate", "mDisconnectTime" + System.currentTimeMillis());
        this.manager.release();
    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        // Only logs the new connection parameters; the superclass method is not called.
        Log.d("MiuiFirmwareUpdate", "onConnectionUpdated() interval=" + interval + " latency=" + latency + " timeout=" + timeout + " status=" + status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        Log.d("MiuiFirmwareUpdate", "onDescriptorRead event");
    }

    /**
     * The descriptor is compared by reference with the one stored in onServicesDiscovered, and the
     * write status is ignored. Any exception is printed and swallowed.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        try {
            Log.d("MiuiFirmwareUpdate", "onDescriptorWrite event descriptor:" + descriptor + " mDfuDescriptor: " + FirmwareUpdater.getDescriptor(this.manager));
            // Outside a DFU, message 1009 is posted immediately, but only if the revision
            // characteristic was found. Otherwise nothing happens.
            if (!FirmwareUpdater.isDfuRunning(this.manager) && FirmwareUpdater.getDescriptor(this.manager) == descriptor) {
                if (FirmwareUpdater.getNotifyCharacteristic(this.manager) != null) {
                    this.manager.sendMessageDelayed(1009, 0, null);
                    return;
                }
                return;
            }
            if (FirmwareUpdater.getDescriptor(this.manager) == descriptor) {
                Message notifyCMDMsg = new Message();
                notifyCMDMsg.what = 1015;
                // With no handler, message 1015 is dropped silently.
                if (FirmwareUpdater.getHandler(this.manager) != null) {
                    FirmwareUpdater.getHandler(this.manager).sendMessage(notifyCMDMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The MTU is stored whatever the status is. The cancelled flag marks that discovery is already
     * scheduled. The first change posts 1006 after 5000 ms and sets the flag. A later change while
     * 1006 is still pending moves it up to 500 ms. For example, callbacks at 0 s and 1 s give
     * discovery at 1.5 s instead of 5 s. A later change with nothing pending does nothing.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        Log.d("MiuiFirmwareUpdate", "onMtuChanged mtu:" + mtu);
        FirmwareUpdater.setMtu(this.manager, mtu);
        if (gatt != null && !FirmwareUpdater.isCancelled(this.manager)) {
            Log.d("MiuiFirmwareUpdate", "try to discovery service!!");
            this.manager.sendMessageDelayed(1006, 5000, null);
            FirmwareUpdater.setCancelled(this.manager, true);
        } else if (gatt != null && FirmwareUpdater.getHandler(this.manager).hasMessages(1006)) {
            FirmwareUpdater.getHandler(this.manager).removeMessages(1006);
            this.manager.sendMessageDelayed(1006, 500, null);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.d("MiuiFirmwareUpdate", "** onServicesDiscovered ** status:" + status + " gatt:" + gatt);
        // Only GATT_SUCCESS is handled; any other status sets no state.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The GATT handle is stored only on success.
            FirmwareUpdater.setGatt(this.manager, gatt);
            List<BluetoothGattService> mServices = gatt.getServices();
            for (BluetoothGattService gattService : mServices) {
                List<BluetoothGattCharacteristic> mGattCharacteristics = gattService.getCharacteristics();
                String mServiceUUIDStr = gattService.getUuid().toString();
                Log.d("MiuiFirmwareUpdate", "** find the service** " + mServiceUUIDStr);
                // From the device info service, only the revision characteristic is kept, and it
                // is stored as the notify characteristic.
                if (mServiceUUIDStr.equals("0000180a-0000-1000-8000-00805f9b34fb")) {
                    Log.d("MiuiFirmwareUpdate", "** find the device info service**");
                    for (BluetoothGattCharacteristic characte : mGattCharacteristics) {
                        String characteUUIDStr = characte.getUuid().toString();
                        Log.d("MiuiFirmwareUpdate", "** characteUUIDStr: " + characteUUIDStr);
                        if (characteUUIDStr.equals("00002a28-0000-1000-8000-00805f9b34fb")) {
                            FirmwareUpdater.setNotifyCharacteristic(this.manager, characte);
                        }
                    }
                } else if (mServiceUUIDStr.equals("0000fe59-0000-1000-8000-00805f9b34fb")) {
                    Log.d("MiuiFirmwareUpdate", "** find the DFU service**");
                    for (BluetoothGattCharacteristic characte2 : mGattCharacteristics) {
                        String characteUUIDStr2 = characte2.getUuid().toString();
                        Log.d("MiuiFirmwareUpdate", "** characteUUIDStr: " + characteUUIDStr2);
                        if (characteUUIDStr2.equals("8ec90001-f315-4f60-9fb8-838830daea50")) {
                            FirmwareUpdater.setControlCharacteristic(this.manager, characte2);
                            // This turns on local delivery of notifications only. The remote side
                            // is enabled by the staged descriptor write.
                            gatt.setCharacteristicNotification(characte2, true);
                            Log.d("MiuiFirmwareUpdate", "** find the DFU control characteristic**" + characteUUIDStr2);
                            // WRITE_TYPE_DEFAULT is acknowledged. The packet characteristic uses
                            // WRITE_TYPE_NO_RESPONSE.
                            characte2.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            // setValue only stages the CCCD bytes locally
                            // and issues no descriptor write here; message 1003 follows 100 ms
                            // later.
                            if ((characte2.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                FirmwareUpdater.setDescriptor(this.manager, characte2.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")));
                                // Message 1003 is posted only when the characteristic has the
                                // descriptor.
                                if (FirmwareUpdater.getDescriptor(this.manager) != null) {
                                    FirmwareUpdater.getDescriptor(this.manager).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    this.manager.sendMessageDelayed(1003, 100, null);
                                    Log.d("MiuiFirmwareUpdate", "** find the DFU control descriptor**");
                                }
                            }
                            // Stages the first reset command on the control characteristic object.
                            // No write is issued here.
                            characte2.setValue(FirmwareUpdater.CMD_RESET_STAGE1);
                        } else if (characteUUIDStr2.equals("8ec90002-f315-4f60-9fb8-838830daea50")) {
                            FirmwareUpdater.setDataCharacteristic(this.manager, characte2);
                            Log.d("MiuiFirmwareUpdate", "** find the DFU packet characteristic**" + characteUUIDStr2);
                            characte2.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        }
                    }
                    // Returning after the first DFU service stops the loop. Services listed after
                    // it, including a later device info service, are not examined during this
                    // discovery.
                    return;
                }
            }
        }
    }
}
