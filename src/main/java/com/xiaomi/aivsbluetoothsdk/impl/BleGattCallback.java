/*
 * Receives GATT callbacks from the Android stack and forwards their results to the owning
 * BluetoothBle. Connection changes store or drop the device's BluetoothGatt, retry once on status
 * 133 and otherwise record failure reasons. A successful MTU change sets the shared write block
 * size. Service discovery checks for the expected service and characteristics before posting a
 * notification-enable task to the main handler, while notifications and descriptor writes are
 * passed on by device and UUIDs.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.UUID;

class BleGattCallback extends BluetoothGattCallback {

    /**
     * Owner that holds the shared block size and connecting flag and receives each forwarded
     * event.
     */
    final  BluetoothBle bluetoothBle;

    BleGattCallback(BluetoothBle bluetoothBle){
        this.bluetoothBle = bluetoothBle;
    }
    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // The value is read inside this callback and passed on with the service and characteristic
        // UUIDs so BluetoothBle can route it by device and channel.
        byte[] data = characteristic.getValue();
        final UUID uuidService1 = characteristic.getService().getUuid();
        final UUID uuidCharacteristic1 = characteristic.getUuid();
        final BluetoothDevice bluetoothDevice = gatt.getDevice();
        bluetoothBle.onBleDataNotification(bluetoothDevice,uuidService1,uuidCharacteristic1,data);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (gatt == null) {
            return;
        }
        BluetoothDevice device = gatt.getDevice();
        ConnectDeviceManager connectDeviceManager = BluetoothBle.getBluetoothManager(bluetoothBle).getConnectDeviceManager();
        BluetoothDeviceInfo deviceInfo = connectDeviceManager.getBluetoothDeviceInfo(device);
        // A connection for a device not in the manager's list is closed at once so its GATT client
        // is released.
        if (deviceInfo == null) {
            gatt.close();
            XLog.i("BluetoothBle", "onConnectionStateChange get device From list not exist.");
            return;
        }
        XLog.i("BluetoothBle", "ble ConnectionStateChange device :" + deviceInfo.getName() + " , status:" + status + " newState:" + newState);
        // A non-success status and a disconnect are both treated as failure; the GATT object is
        // closed before either the retry or the failure path.
        if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothAdapter.STATE_DISCONNECTED) {
            gatt.close();
            // 133: retry the connection once
            if (status == 133 && deviceInfo.getReconnectCountBle() < 1) {
                // The counter caps the retry: it goes from 0 to 1 here, so a second 133 takes the
                // failure path. The retry runs as a DeviceRunnable posted to the main handler, not
                // inside this callback.
                deviceInfo.setReconnectCountBle(deviceInfo.getReconnectCountBle() + 1);
                CommonUtil.getMainHandler().post(new DeviceRunnable(this,deviceInfo));
            } else {
                // The failed reason depends on the channel status. Anything but 2 sets 267; with
                // 2, only statuses 22, 19 and 8 set a reason, and other statuses leave the earlier
                // reason in place.
                if (deviceInfo.getChannelStatus() != 2) {
                    deviceInfo.setFailedReason(267);
                } else if (deviceInfo.getChannelStatus() == 2) {
                    //ble connect failed
                    if (status == 22) {
                        //low ble stack of reason
                        deviceInfo.setFailedReason(1028);
                    } else if (status == 19) {
                        //deviceInfo reason
                        deviceInfo.setFailedReason(1029);
                    } else if (status == 8) {
                        //ble connect timeout reason
                        deviceInfo.setFailedReason(1030);
                    }
                }

                // A 133 that arrives after the one retry was used is flagged on the device before
                // the counter is reset to 0 for the next connection.
                if (status == 133
                        && deviceInfo.getReconnectCountBle() == 1) {
                    deviceInfo.setIsBleStatus133(true);
                }
                deviceInfo.setReconnectCountBle(0);
                // Teardown reports status 0, drops the GATT reference and the connecting flag,
                // then restores the block size to 256. The next connection therefore starts from
                // 256 until its MTU is negotiated again.
                BluetoothBle.notifyBleConnectionStatus(bluetoothBle, deviceInfo, 0);
                gatt.disconnect();
                gatt.close();
                deviceInfo.setGatt(null);
                BluetoothBle.setBleConnecting(bluetoothBle, false);
                XLog.e("BluetoothBle", "ble ConnectionStateChange: close gatt 2 " + Thread.currentThread().getName());
                BluetoothBle.setWriteDataBlockSize(bluetoothBle, 256);
            }
            return;
        }
        // On connect, the retry counter is reset and the GATT stored before status 2 is reported,
        // so listeners reacting to it find the GATT set; a connecting state only reports status 1.
        if(newState == BluetoothAdapter.STATE_CONNECTED) {
            BluetoothBle.setBleConnecting(bluetoothBle, false);
            deviceInfo.setReconnectCountBle(0);
            deviceInfo.setGatt(gatt);
            XLog.i("BluetoothBle","connectBluetoothGatt  success update gatt");
            BluetoothBle.notifyBleConnectionStatus(bluetoothBle, deviceInfo, 2);
        }else if (newState == BluetoothAdapter.STATE_CONNECTING){
            BluetoothBle.notifyBleConnectionStatus(bluetoothBle, deviceInfo, 1);
        }
    }
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                  int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        // Both UUIDs stay null when the descriptor has no characteristic and are passed on as
        // null.
        UUID uuidCharacteristic = null;
        UUID uuidService = null;

        BluetoothGattCharacteristic characteristic = descriptor
                .getCharacteristic();

        if (characteristic != null) {

            uuidCharacteristic = characteristic.getUuid();
            uuidService = characteristic.getService().getUuid();

        }

        XLog.d("onDescriptorWrite UUID", uuidCharacteristic != null ? uuidCharacteristic
                .toString() : "");

        boolean isSucess = false;

        // Only GATT_SUCCESS counts as success; any other status reports false.
        if (status == BluetoothGatt.GATT_SUCCESS) {

            isSucess = true;
        }

        bluetoothBle.onBleNotificationStatus(gatt.getDevice(), uuidService,
                uuidCharacteristic, isSucess);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The usable payload is the MTU minus the 3-byte ATT write header, e.g. 247 gives 244.
            // On failure the block size is left unchanged, and that value is still reported along
            // with the failing status.
            BluetoothBle.setWriteDataBlockSize(bluetoothBle, mtu - 3);
        }
        XLog.i("BluetoothBle", "--onMtuChanged-- WRITE_DATA_BLOCK_SIZE : "
                + BluetoothBle.getWriteDataBlockSize(bluetoothBle));
        ConnectDeviceManager connectDeviceManager = BluetoothBle.getBluetoothManager(bluetoothBle).getConnectDeviceManager();
        BluetoothDeviceInfo deviceInfo = connectDeviceManager.getBluetoothDeviceInfo(gatt.getDevice());
        if (deviceInfo != null) {
            bluetoothBle.onBleDataBlockChanged(deviceInfo, BluetoothBle.getWriteDataBlockSize(bluetoothBle), status);
        } else {
            XLog.w("BluetoothBle", "--onMtuChanged--found device info by " + gatt.getDevice() + "failed");
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);

        if (gatt != null) {
            XLog.i("onReliableWriteCompleted device", gatt.getDevice() != null ? gatt.getDevice().getName() : "null");
        }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        ConnectDeviceManager connectDeviceManager = BluetoothBle.getBluetoothManager(bluetoothBle).getConnectDeviceManager();
        BluetoothDeviceInfo deviceInfo = connectDeviceManager.getBluetoothDeviceInfo(gatt.getDevice());
        if(deviceInfo == null){
            XLog.w("BluetoothBle", "onServicesDiscovered not found connecting device :" + gatt.getDevice());
            return;
        }
        XLog.d("BluetoothBle", "onServicesDiscovered........" + status);

        super.onServicesDiscovered(gatt, status);

        // Any pending MTU change is stopped before the service check.
        bluetoothBle.stopChangeMtu();

        boolean isServiceFound = false;

        // Only the service with UUID_SERVICE is inspected. It is accepted if it has the standard
        // write and notification pair, the anbei pair, or both.
        for (BluetoothGattService itemService : gatt.getServices()) {

            if (itemService.getUuid().equals(BluetoothConstant.UUID_SERVICE)) {

                if (itemService.getCharacteristic(BluetoothConstant.UUID_WRITE) != null
                        && itemService
                        .getCharacteristic(BluetoothConstant.UUID_NOTIFICATION) != null) {

                    isServiceFound = true;

                }



                // The anbei pair also marks the device as authenticating by command, which later
                // decides which notification characteristic is enabled. Without that pair the flag
                // is cleared, even when the standard pair matched.
                if ((itemService.getCharacteristic(BluetoothConstant.UUID_WRITE_ANBEI) != null
                        && itemService
                        .getCharacteristic(BluetoothConstant.UUID_NOTIFICATION_ANBEI) != null)) {

                    deviceInfo.setAuthWithCommand(true);
                    isServiceFound = true;
                } else {
                    deviceInfo.setAuthWithCommand(false);
                }


            }

        }

        XLog.i("BluetoothBle", " AF06 bServiceFound---" + isServiceFound);

        // Without a usable service the link is dropped with failed reason 267; otherwise
        // notification setup is posted to the main handler as a BleNotifyTask.
        if (!isServiceFound) {
            XLog.w("BluetoothBle", "onServicesDiscovered service not Found---- disconnectBleDevice -----------");
            deviceInfo.setFailedReason(267);
            bluetoothBle.disconnectBleDevice(deviceInfo);
        } else {
            CommonUtil.getMainHandler().post(new BleNotifyTask(this, deviceInfo));
        }

    }
}
