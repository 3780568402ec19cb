/*
 * Takes device info strings parsed from the MMA protocol and pulls the left, right and case
 * battery levels out of them. It first picks the Bluetooth device to report against, based on the
 * BluetoothDeviceExt channel type. The left and right levels go to the service's LE Audio
 * controller. LeAudioManager creates that controller on the service's work handler if the service
 * holds none yet. All three levels also go to the detail notification when that device's detail
 * switch is on.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

/**
 * 电池信息处理器
 * 处理 MMA 协议解析后的设备信息（电池信息）
 */
class BatteryInfoHandler implements DeviceInfoCallback {
    /**
     * Owning service, used to map LE devices to classic ones, to hold the LE Audio controller and
     * to check whether MMA runs over BLE.
     */
    final BluetoothHeadsetService service;
    
    BatteryInfoHandler(BluetoothHeadsetService service) {
        this.service = service;
    }
    
    @Override
    public void onDeviceInfo(BluetoothDeviceExt device, String value) {
        // Stays null when the ext device is null. The string is still parsed and the controller is
        // still updated with a null device, but the notification step is skipped.
        BluetoothDevice remoteDevice = null;
        if (device != null) {
            // Channel type 0 means the ext carries an LE device that must be mapped to its classic
            // (EDR) counterpart. Any other type already holds the EDR device.
            if (device.getChannelType() == 0) {
                remoteDevice = service.getEdrDeviceByLeDevice(device.getBleDevice());
                device.getBleDevice();
            } else {
                remoteDevice = device.getEdrDevice();
                device.getEdrDevice();
            }
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The limit of -1 keeps trailing empty fields, so "80,75,100" followed by thirteen commas
        // still splits into exactly 16 entries. Only the first three entries are read.
        String[] leftRightBoxBatteryInfos = value.split("\\,", -1);
        if (leftRightBoxBatteryInfos.length != 16) {
            return;
        }
        boolean isLeftBatteryEmpty = TextUtils.isEmpty(leftRightBoxBatteryInfos[0]);
        boolean isRightBatteryEmpty = TextUtils.isEmpty(leftRightBoxBatteryInfos[1]);
        boolean isBoxBatteryEmpty = TextUtils.isEmpty(leftRightBoxBatteryInfos[2]);
        // Nothing is reported unless all three levels are present. Text that is not a number makes
        // parseInt throw, and that is not caught in this method.
        if (!isLeftBatteryEmpty && !isRightBatteryEmpty && !isBoxBatteryEmpty) {
            int leftBattery = Integer.parseInt(leftRightBoxBatteryInfos[0]);
            int rightBattery = Integer.parseInt(leftRightBoxBatteryInfos[1]);
            int boxBattery = Integer.parseInt(leftRightBoxBatteryInfos[2]);
            // 去掉最高位；值为 0xFF 时保持原值
            int MMA_CHARGING_MASK = 0x7F;
            int MMA_UNKNOWN_VALUE = 0xFF;

            // Example: 208 (0xD0) & 0x7F gives 80, with the top bit dropped. The value 255 passes
            // through unchanged.
            int batteryLevelLeft = leftBattery != MMA_UNKNOWN_VALUE ? leftBattery & MMA_CHARGING_MASK : leftBattery;
            int batteryLevelRight = rightBattery != MMA_UNKNOWN_VALUE ? rightBattery & MMA_CHARGING_MASK : rightBattery;
            int batteryLevelBox = boxBattery != MMA_UNKNOWN_VALUE ? boxBattery & MMA_CHARGING_MASK : boxBattery;
            Log.d("BluetoothHeadsetService", "mma Battery Info, L: " + batteryLevelLeft + " R: " + batteryLevelRight
                    + " Box: " + batteryLevelBox);
            if (BluetoothHeadsetService.getLeAudioController(service) == null) {
                BluetoothHeadsetService.setLeAudioController(service, LeAudioManager
                        .getOrCreateInstance(BluetoothHeadsetService.mBluetoothHeadsetService,
                                BluetoothHeadsetService.getWorkHandler(service)));
            }
            if (BluetoothHeadsetService.getLeAudioController(service) != null) {
                // Only the left and right levels reach the controller. The case level is used only
                // by the notification.
                BluetoothHeadsetService.getLeAudioController(service).updateBatteryLevel(remoteDevice,
                        batteryLevelLeft, batteryLevelRight);
            }
            if (remoteDevice != null && DetailInfoNotification.getSwitchStatus(
                    BluetoothHeadsetService.mBluetoothHeadsetService, remoteDevice)) {
                DetailInfoNotification.showDetailNotification(BluetoothHeadsetService.mBluetoothHeadsetService,
                        remoteDevice,
                        new int[]{batteryLevelLeft, batteryLevelRight, batteryLevelBox},
                        false, service.checkMmaConnectedOverBle(remoteDevice));
            }
        }
    }
}
