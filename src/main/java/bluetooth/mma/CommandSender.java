/*
 * Runnable posted to the main thread that forwards one received command packet to the registered
 * service manager. It picks the BLE device when the channel type is 0 and the EDR device
 * otherwise. While authentication has not reached stage 3, data with opcode byte 80 or 81 is
 * dispatched a second time with target type 1.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;

class CommandSender implements Runnable {

    final DataHandlerThread owner;
    final DataPacket packet;

    CommandSender(DataHandlerThread thread, DataPacket packet) {
        this.owner = thread;
        this.packet = packet;
    }

    @Override
    public void run() {
        MmaRegisterManager mmaManager = MmaRegisterManager.peekInstance();
        // Nothing is dispatched when no manager instance exists yet; data[4] is readable because
        // only commands longer than 4 bytes are posted here.
        if (mmaManager != null) {
            BluetoothDevice curDevice;
            if (DataHandlerThread.getDeviceInfo(owner).getChannelType() == 0) {
                curDevice = DataHandlerThread.getDeviceInfo(owner).getBleDevice();
            } else {
                curDevice = DataHandlerThread.getDeviceInfo(owner).getEdrDevice();
            }
            // 将接收到的命令数据分发给已注册的服务
            mmaManager.dispatchServiceData(DataHandlerThread.getDeviceInfo(owner).getDeviceExt(),
                    curDevice, packet.data, packet.targetType);

            // 认证未完成时，opCode为80或81的数据再以目标类型1分发一次
            if (DataHandlerThread.getDeviceInfo(owner).getAuthStage() != 3
                    && (packet.data[4] == 80 || packet.data[4] == 81)) {
                mmaManager.dispatchServiceData(DataHandlerThread.getDeviceInfo(owner).getDeviceExt(),
                        curDevice, packet.data, 1);
            }
        }
    }
}
