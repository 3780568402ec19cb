/*
 * Reacts to Bluetooth events for a BluetoothBle instance, acting only on connection changes, bond
 * changes and adapter on/off; every other callback is empty. Each handler maps the event's device
 * to its BluetoothDeviceInfo through the manager's ConnectDeviceManager. It then reads or resets
 * state held on the BluetoothBle through its static accessors: the device currently being
 * connected, the bond failure count and the bond start time. A bond that reaches BOND_BONDED
 * resumes BLE setup by connecting GATT, starting authentication or enabling notifications, while
 * repeated quick bond failures end in a status-5 connection notification.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import datahandler.NewSendDataHandler;

import java.util.Calendar;

class BleEventListener implements IBluetoothEventListener {


    /**
     * Owner whose connecting-device slot, bond counters and BLE operations every handler reads and
     * changes; the reference is final and never replaced.
     */
    final BluetoothBle bluetoothBle;
    BleEventListener(BluetoothBle bluetoothBle){
        this.bluetoothBle = bluetoothBle;
    }
    @Override
    public void onDiscoveryStatus(boolean start, boolean le) {

    }

    @Override
    public void onDiscovery(BluetoothDeviceExt deviceExt) {

    }

    @Override
    public void onConnection(BluetoothDeviceExt deviceExt, int status) {
        // Events for devices without a BLE side are ignored, so the rest of the method can rely on
        // getBleDevice() being non-null.
        if (deviceExt.getBleDevice() == null) {
            XLog.d("BluetoothBle", "Device not have ble device.no need process ble connection event");
            return;
        }
        ConnectDeviceManager connectDeviceManager = BluetoothBle.getBluetoothManager(bluetoothBle).getConnectDeviceManager();
        BluetoothDeviceInfo deviceInfo = connectDeviceManager.getBluetoothDeviceInfo(deviceExt);
        if (deviceInfo == null) {
            XLog.e("BluetoothBle", "Fatal Error.get deviceInfo by ext failed");
            return;
        }
        XLog.d("BluetoothBle", "Device " + deviceExt.getName() + " Status: " + status);
        // Any status other than 1 for the device in the connecting slot ends that attempt. The
        // slot is cleared first so later events no longer treat the device as pending, then its
        // authentication and MTU change are stopped.
        if (status != 1 && BluetoothBle.getConnectingBleDevice(bluetoothBle) != null
                && BluetoothBle.getBluetoothManager(bluetoothBle).getBluetoothBase()
                .deviceEqual(deviceExt.getBleDevice(), BluetoothBle.getConnectingBleDevice(bluetoothBle).getBleDevice())) {
            BluetoothBle.setConnectingBleDevice(bluetoothBle, null);
            BluetoothBle.getBluetoothManager(bluetoothBle).getBluetoothAuth().stopAuthBleDevice(deviceInfo);
            bluetoothBle.stopChangeMtu();
        }
        /**
         * 停止数据发送
         */
        if (status == 5 || status == 0) {
            // For status 5 or 0, a device whose BLE status is still 2 or 4 is disconnected before
            // its send handlers are torn down.
            if (deviceInfo.getBleStatus() == 2
                    || deviceInfo.getBleStatus() == 4) {
                bluetoothBle.disconnectBleDevice(deviceInfo);
            }
            // Both send handlers are stopped and then set to null so a later connection builds new
            // ones rather than reusing stopped ones; each is optional and skipped when absent.
            DataHandler mSendDataHandler = deviceInfo.getSendDataHandler();
            if (mSendDataHandler != null) {
                mSendDataHandler.stopDataHandler();
                deviceInfo.setSendDataHandler(null);
            }

            NewSendDataHandler newSendDataHandler = deviceInfo.getNewSendDataHandler();
            if (newSendDataHandler != null) {
                newSendDataHandler.release();
                deviceInfo.setNewSendDataHandler(null);
            }
        }
    }
    @Override
    public void onError(BluetoothDeviceExt deviceExt, BaseError error) {

    }
    @Override
    public void onBondStatus(BluetoothDeviceExt deviceExt, int status) {
        // Only LE or dual-mode devices with a BLE side are handled; bond events for classic-only
        // devices fall through untouched.
        if (deviceExt != null && deviceExt.getBleDevice() != null && (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE
                || deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
            ConnectDeviceManager connectDeviceManager = BluetoothBle.getBluetoothManager(bluetoothBle).getConnectDeviceManager();
            BluetoothDeviceInfo bluetoothDeviceInfo = connectDeviceManager.getBluetoothDeviceInfo(deviceExt.getBleDevice());
            if (bluetoothDeviceInfo == null) {
                //not found device
                XLog.e("BluetoothBle", "--Bond ble get device failed--");
                return;
            }
            // Bond failures are counted only for the device in the connecting slot; failures for
            // other devices are ignored here.
            if (BluetoothBle.getConnectingBleDevice(bluetoothBle) != null
                    && BluetoothBle.getBluetoothManager(bluetoothBle).getBluetoothBase().deviceEqual(
                    BluetoothBle.getConnectingBleDevice(bluetoothBle).getBleDevice(), deviceExt.getBleDevice())) {
                XLog.i("BluetoothBle", "-onBondStatus- >>>> status : " + status
                        + ", mConnectingBleDevice : " + BluetoothBle.getConnectingBleDevice(bluetoothBle) + " ,device : " + bluetoothDeviceInfo);
                if (status == BluetoothDevice.BOND_NONE) {
                    // 配对失败，或删除配对
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    // Elapsed time since the last bond attempt started; abs keeps it non-negative
                    // if the wall clock moved backwards.
                    long diff = Math.abs(endTime - BluetoothBle.getBondStartTime(bluetoothBle));
                    BluetoothBle.setFailedCount(bluetoothBle, BluetoothBle.getFailedCount(bluetoothBle) + 1);
                    // Only a quick failure is retried. With the count already incremented, counts
                    // 1 and 2 retry and the third failure gives up, e.g. three failures each
                    // within 5000 ms of their start end in the failure callback on the third. The
                    // 500 ms sleep blocks the calling thread, and the start time is reset so the
                    // next failure is timed from the new attempt.
                    if (diff < 5000 && BluetoothBle.getFailedCount(bluetoothBle) < 3) {
                        SystemClock.sleep(500);
                        BluetoothBle.setBondStartTime(bluetoothBle, Calendar.getInstance().getTimeInMillis());
                        BluetoothDevice bluetoothDevice = deviceExt.getBleDevice();
                        if (bluetoothDevice != null) {
                            boolean bool = bluetoothDevice.createBond();
                            XLog.w("BluetoothBle", "-onBondStatus- isStartBond..." + bool
                                    + " ,failedCount : " + BluetoothBle.getFailedCount(bluetoothBle));
                            // A bond that started keeps the device in the connecting slot and
                            // returns, so no failure is reported until the next BOND_NONE.
                            if (bool) {
                                BluetoothBle.setConnectingBleDevice(bluetoothBle, bluetoothDeviceInfo);
                                return;
                            }
                        }

                    }

                    // Giving up resets the count for the next device and clears the slot. It then
                    // reports status 5 with 0x100 ORed into the bond reason as the failed reason.
                    XLog.w("BluetoothBle", "-callbackConnectBleFailed- device : " + deviceExt);
                    BluetoothBle.setFailedCount(bluetoothBle, 0);
                    BluetoothBle.setConnectingBleDevice(bluetoothBle, null);
                    bluetoothDeviceInfo.setFailedReason(bluetoothDeviceInfo.getBondReason() | 0x100);
                    BluetoothBle.notifyBleConnectionStatus(bluetoothBle, bluetoothDeviceInfo, 5);

                }
            }
            // Bond success resumes setup for the LE-only device in the connecting slot, or for any
            // device whose BLE status is 2 or 4 even if it is not the connecting one. After the
            // BOND_NONE branch above, status is not BOND_BONDED, so this block does nothing.
            if ((BluetoothBle.getConnectingBleDevice(bluetoothBle) != null
                    && BluetoothBle.getBluetoothManager(bluetoothBle).getBluetoothBase().deviceEqual(
                    BluetoothBle.getConnectingBleDevice(bluetoothBle).getBleDevice(), deviceExt.getBleDevice())
                    && bluetoothDeviceInfo.getType() == BluetoothDevice.DEVICE_TYPE_LE)
                    || bluetoothDeviceInfo.getBleStatus() == 2
                    || bluetoothDeviceInfo.getBleStatus() == 4) {
                if (status == BluetoothDevice.BOND_BONDED) {
                    // 配对成功
                    BluetoothBle.setFailedCount(bluetoothBle, 0);
                    BluetoothBle.setConnectingBleDevice(bluetoothBle, null);
                    // The next step depends on how far the link got. With no GATT, GATT is
                    // connected first. With a GATT but an auth stage other than 3, authentication
                    // starts directly when notifications are on; otherwise the anbei or the
                    // standard notification characteristic is enabled first.
                    if (bluetoothDeviceInfo.getGatt() == null) {
                        //info need to connect ble
                        XLog.d("BluetoothBle", "-onBondStatus- bond success connect gatt");
                        BluetoothBle.connectBleGatt(bluetoothBle, bluetoothDeviceInfo);
                    } else if (bluetoothDeviceInfo.getAuthStage() != 3) {
                        //info ble connected,but not auth
                        if (bluetoothDeviceInfo.isEnableNotification()) {
                            BluetoothBle.startBleAuth(bluetoothBle, bluetoothDeviceInfo);
                        } else if (bluetoothDeviceInfo.isAuthWithCommand()) {
                            //anbei auth
                            BluetoothBle.enableBleNotification(bluetoothBle, bluetoothDeviceInfo, BluetoothConstant.UUID_NOTIFICATION_ANBEI);
                        } else {
                            BluetoothBle.enableBleNotification(bluetoothBle, bluetoothDeviceInfo, BluetoothConstant.UUID_NOTIFICATION);
                        }
                    }
                }
            }

        }
    }
    @Override
    public void onSppStatus(BluetoothDeviceExt deviceExt, int status) {

    }

    @Override
    public void onBleStatus(BluetoothDeviceExt deviceExt, int status) {
    }

    @Override
    public void onA2dpStatus(BluetoothDeviceExt deviceExt,
                             int status) {

    }

    @Override
    public void onHfpStatus(BluetoothDeviceExt deviceExt, int status) {

    }

    @Override
    public void onDeviceData(BluetoothDeviceExt deviceExt, byte[] data) {

    }

    @Override
    public void onDeviceVoiceData(BluetoothDeviceExt deviceExt, byte[] data) {

    }

    @Override
    public void onDeviceCommand(BluetoothDeviceExt deviceExt, CommandBase command) {

    }

    @Override
    public void onPowerMode(BluetoothDeviceExt deviceExt, int powerMode) {

    }

    @Override
    public void onSystemHfpStatus(BluetoothDevice device, int state) {
    }

    @Override
    public void onSystemA2dpStatus(BluetoothDevice device, int state) {
    }

    @Override
    public void onActiveDeviceChanged(BluetoothDevice device) {
    }

    @Override
    public void onAdapterStatus(boolean enabled, boolean discovery) {
        // Turning the adapter off abandons any pending BLE connection so a later event cannot
        // match the stale device.
        if (!enabled) {
            if (null != BluetoothBle.getConnectingBleDevice(bluetoothBle)) {
                //is connecting
                BluetoothBle.setConnectingBleDevice(bluetoothBle, null);

            }
        }
    }
}
