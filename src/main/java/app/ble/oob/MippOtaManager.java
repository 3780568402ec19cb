/*
 * Drives a firmware upload over BLE. loadFile reads the first .bin file of a directory into
 * memory, enableNotify subscribes to the notify characteristic, and from then on the device's
 * notifications steer every step through onNotify. A query reply sets the packet size and splits
 * the firmware into packets plus one trailing padding packet. A start reply triggers packet 1, and
 * each data reply names the next index to send, until the end command is written. Every outgoing
 * frame goes through writeFrame, which gates writes with the writing and isReadyToWrite flags and
 * retries on the main looper. setGatt and setMessenger must be called before any traffic, because
 * writes, notifications and progress messages use their values directly.
 */
package app.ble.oob;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import storage.ByteCrcUtils;

/**
 * MIPP协议固件升级管理器（MiuiMippOtaManagerV2）
 */
public class MippOtaManager {
    public static final UUID OTA_SERVICE_UUID = UUID.fromString("0000fed0-aa6c-462a-964a-7f2ed5b3e512");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fed1-aa6c-462a-964a-7f2ed5b3e512");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fed2-aa6c-462a-964a-7f2ed5b3e512");

    private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Static, so every instance shares one connection, and the last setGatt call on any instance
     * replaces it for all of them.
     */
    private static BluetoothGatt gatt = null;
    private Messenger messenger;
    private BleOobHelperService callback;
    /**
     * Set to the directory path plus the matched .bin name; it keeps its earlier value when
     * loadFile finds no match.
     */
    public String fileName = null;
    /**
     * Taken when the device acknowledges the start command; onUploadComplete measures the elapsed
     * time from it.
     */
    private long startTime;

    private InputStream inputStream;
    private byte[] fileData;                // 原始固件数据
    private byte[][] mProcessedPackets;     // 打包后的数据包
    private int packageSize;                // 单个包大小
    /**
     * Counts the firmware packets plus one trailing padding packet. It is also the packet count
     * sent in the start command and the highest valid 1-based index.
     */
    private int mPackCount = 0;             // 总包数
    /**
     * Bytes in the final firmware packet when the file length is not a multiple of packageSize;
     * zero when it divides evenly.
     */
    private int mLastPackSize = 0;


    // 状态标志
    private boolean writing = false;
    /**
     * Makes sure the last (padding) packet is written only once. A repeat request for that index
     * only refreshes progress, and the end command waits until this is true.
     */
    public boolean mIsLastPacketSent = false;
    /**
     * Public, and cleared by every write that gets past the gate. Within this class only reset()
     * and a refused write set it back to true, so after a successful write the next frame waits
     * until it is set to true from outside.
     */
    public boolean isReadyToWrite = true;

    private OtaCommandBuilder commandBuilder;
    private OtaFrameParser frameParser;
    /**
     * Retry budget shared by all frames, not kept per frame. Every wait or refused write spends
     * one, and a started write or an exhausted budget restores it to 10.
     */
    private int writeRetryCount = 10;
    /**
     * Built with the constructing thread's looper, so the manager must be created on a thread that
     * has one. It is used only to obtain progress messages.
     */
    private Handler handler = new Handler();

    /** 关闭文件流 */
    public void closeStream(){
        // The reference is cleared only after a successful close, so a failed close leaves it in
        // place.
        if(null != inputStream){
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public MippOtaManager(BleOobHelperService callback) {
        commandBuilder = new OtaCommandBuilder();
        frameParser = new OtaFrameParser();
        this.callback = callback;
    }

    // 供延时任务调用
    static void runQueryCommand(MippOtaManager manager) {
        manager.sendQueryCommand();
    }

    static void runStartCommand(MippOtaManager manager) {
        manager.sendStartCommand();
    }

    /**
     * force is boxed, and writeFrame unboxes it once the write passes the gate, so it must not be
     * null.
     */
    static void runWriteFrame(MippOtaManager manager, Boolean force, byte[] data) {
        manager.writeFrame(force, data);
    }

    /**
     * 发送OTA【开始指令】
     */
    private void sendStartCommand() {
        Log.i("MiuiMippOtaManagerV2", "发送【开始指令】");
        // The start frame carries the whole firmware length and mPackCount, which includes the
        // padding packet, so the query reply must already have built the packets.
        byte[] data = commandBuilder.buildStartCommand(fileData.length, mPackCount);
        writeFrame(true, data);
    }

    /**
     * 发送OTA【结束指令】
     */
    private void sendEndCommand() {
        Log.i("MiuiMippOtaManagerV2", "发送OTA【结束指令】");
        byte[] data = commandBuilder.buildEndCommand();
        writeFrame(true, data);
        // Completion is reported as soon as the end frame has been handed to writeFrame, without
        // waiting for a reply from the device.
        onUploadComplete();
    }

    /**
     * 发送【查询触发指令】
     */
    private void sendQueryCommand() {
        Log.i("MiuiMippOtaManagerV2", "发送【查询触发指令】");
        byte[] data = commandBuilder.buildQueryCommand();
        writeFrame(true, data);
    }


    /**
     * 发送数据包
     */
    private void sendPacket(int packIndex) {
        Log.i("MiuiMippOtaManagerV2", "发送的包序号：" + packIndex + " packCount:" + mPackCount);
        // Indices are 1-based: packet n is stored at mProcessedPackets[n - 1]. An index of 0, or
        // one above the array length, is logged and nothing is sent.
        if (mProcessedPackets == null || packIndex < 1 || packIndex > mProcessedPackets.length) {
            Log.e("MiuiMippOtaManagerV2", "包序号超出范围：" + packIndex);
            return;
        }
        try {
            // Progress is the share of packets reached. With mPackCount 5 and packIndex 3, 3 / 5.0
            // * 100 gives 60, published as "60%"; the final index gives 100.
            int progress = (int) (packIndex / (float) mPackCount * 100);
            notifyProgress(progress);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The last index holds the padding packet and is written at most once; later requests for
        // it only update progress.
        if (packIndex == mPackCount) {
            if (!mIsLastPacketSent) {
                Log.i("MiuiMippOtaManagerV2", "发送最后一包，固定帧");
                mIsLastPacketSent = true;
                byte[] data = commandBuilder.buildDataPacket(packIndex, mProcessedPackets[packIndex - 1]);
                writeFrame(true, data);
            }
        } else if (packIndex == mPackCount - 1 ) {
            Log.i("MiuiMippOtaManagerV2", "发送倒数第二包");
            if (mLastPackSize != 0) {
                byte[] data = commandBuilder.buildDataPacket(packIndex, mProcessedPackets[packIndex - 1]);
                writeFrame(true, data);
            } else {
                byte[] data = commandBuilder.buildDataPacket(packIndex, mProcessedPackets[packIndex - 1]);
                writeFrame(true, data);
            }
        } else {
            byte[] data = commandBuilder.buildDataPacket(packIndex, mProcessedPackets[packIndex - 1]);
            writeFrame(true, data);
        }
    }

    /**
     * Restores the write flags and the retry budget. loadFile calls it so that a new upload starts
     * with no pending write and the final packet marked unsent.
     */
    private void reset() {
        writing = false;
        mIsLastPacketSent = false;
        isReadyToWrite = true;
        writeRetryCount = 10;
    }

    /**
     * Sends a message with what 201 to the client messenger, with the percent text stored under
     * the key "percent". messenger must be set first; a RemoteException from send goes back to
     * sendPacket, which only logs it.
     */
    private void notifyProgress(int progress) throws RemoteException {
        Message message = handler.obtainMessage(201);
        String progressStr = progress + "%" ;
        Bundle bundle = new Bundle();
        bundle.putString("percent",progressStr);
        message.setData(bundle);

        Log.d("MiuiMippOtaManagerV2", "mPercent:"+progressStr);
        messenger.send(message);
    }

    /**
     * 写入一帧数据，不能写入时延时重试
     */
    private void writeFrame(Boolean force, byte[] data) {
        // A frame that arrives while a write is marked in progress is re-posted every 10 ms on the
        // main looper. Once the shared budget runs out, the frame is dropped with only a log and
        // the budget resets for the next frame.
        if (writing || !isReadyToWrite) {
            if (writeRetryCount > 0) {
                Log.d("MiuiMippOtaManagerV2", "write waiting...");
                writeRetryCount--;
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new WriteRetryTask(this,force,data),10);

            } else {
                writeRetryCount = 10;
                Log.d("MiuiMippOtaManagerV2", "write failed");
            }
            return;
        }

        // Set before the write, so a frame posted in the meantime waits instead of overlapping
        // this one.
        isReadyToWrite = false;

        // force only turns on the hex dump; the write below happens either way. For the bytes 0x01
        // and 0xAB the log reads Write: [01,AB,].
        if (force) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append('[');
            for (int i = 0; i < data.length; ++i) {
                stringBuilder.append(String.format(Locale.US, "%02X,", data[i]));
            }
            stringBuilder.append(']');
            Log.d("MiuiMippOtaManagerV2", "Write: " + stringBuilder.toString());
        }

        // getService returns null when service discovery has not found the OTA service, so
        // discovery must finish before any frame is written.
        BluetoothGattCharacteristic characteristic = gatt.getService(OTA_SERVICE_UUID).getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        characteristic.setValue(data);

        // A false return means the stack did not start the write. The ready flag is restored, and
        // the same frame is retried after 10 ms while budget remains.
        if (!gatt.writeCharacteristic(characteristic)) {
            Log.e("MiuiMippOtaManagerV2", "The write operation was initiated failed");
            isReadyToWrite = true;
            if (writeRetryCount > 0) {
                writeRetryCount--;
                new Handler(Looper.getMainLooper()).postDelayed(new WriteRetryTask(this, force, data), 10);
            } else {
                writeRetryCount = 10;
            }
        } else {
            // A started write refills the budget; whether the write itself completes is not
            // tracked in this class.
            writeRetryCount = 10;
            writing = false;
        }

    }

    /**
     * Notification回调，传入该方法
     */
    public void onNotify(byte[] data) {
        Log.i("MiuiMippOtaManagerV2", "Notify: " + Base64.getEncoder().encodeToString(data));

        // The checks run in this order because checkLength also guarantees the minimum size that
        // verifyChecksum and extractData index into. A frame that fails any check is dropped, with
        // only a log.
        if (!frameParser.checkHeader(data)) {
            Log.e("MiuiMippOtaManagerV2", "收到头字节错误的命令");
            return;
        }

        if (!frameParser.checkLength(data)) {
            Log.e("MiuiMippOtaManagerV2", "收到数据长度错误的命令");
            return;
        }

        if (!frameParser.verifyChecksum(data)) {
            Log.e("MiuiMippOtaManagerV2", "收到校验错误的命令");
            return;
        }

        byte[] packet = frameParser.extractData(data);

        // 提取命令序号
        int commandNo = data[2] & 0xFF;
        switch (commandNo) {
            case 1:
                Log.i("MiuiMippOtaManagerV2", "收到【查询触发命令】返回");
                Log.i("MiuiMippOtaManagerV2", "版本号: " + packet[0] + "." + packet[1] + "." + packet[2]);
                // Mode 0 stops here and sends no further request. Modes 1, 2, 3 and any other
                // value all go on to size the packets.
                byte otaMode = packet[3];
                switch (otaMode) {
                    case 0:
                        Log.e("MiuiMippOtaManagerV2", "固件升级模式未准备好");
                        return;
                    case 1:
                        Log.i("MiuiMippOtaManagerV2", "固件升级已准备好，固件需要写入到flash区域1");
                        break;
                    case 2:
                        Log.i("MiuiMippOtaManagerV2", "固件升级已准备好，固件需要写入到flash区域2");
                        break;
                    case 3:
                        Log.i("MiuiMippOtaManagerV2", "单区升级已准备好");
                        break;
                }

                // The code is an exponent: code n gives 16 << n bytes, from 16 for 0 up to 1024
                // for 6. Any other code leaves packageSize at its previous value.
                byte mtuSize = packet[4];
                switch (mtuSize) {
                    case 0:
                        packageSize = 16;
                        break;
                    case 1:
                        packageSize = 32;
                        break;
                    case 2:
                        packageSize = 64;
                        break;
                    case 3:
                        packageSize = 128;
                        break;
                    case 4:
                        packageSize = 256;
                        break;
                    case 5:
                        packageSize = 512;
                        break;
                    case 6:
                        packageSize = 1024;
                        break;
                }
                Log.i("MiuiMippOtaManagerV2", "支持的包大小: " + packageSize);

                // Example: an 868-byte file with packageSize 256 gives 3 full packets and a
                // remainder of 100. That makes 4 firmware packets, then 5 once the padding packet
                // is added.
                mLastPackSize = fileData.length % packageSize;
                mPackCount = fileData.length / packageSize;
                if (mLastPackSize  != 0) {
                    mPackCount++;
                }
                // 另增加一包，用于发送命令
                mPackCount++;
                // Every row is allocated at packageSize, so a short final firmware packet is
                // zero-filled past mLastPackSize. In the example, row 3 takes file bytes 768 to
                // 867 and its last 156 bytes stay zero, while row 4 is replaced by
                // PaddingBytes.PADDING.
                mProcessedPackets = new byte[mPackCount][packageSize];
                for (int i = 0; i < mPackCount; i++) {
                    // Index mPackCount - 2 is the last firmware packet. It is copied in full when
                    // the file divides evenly, and only mLastPackSize bytes are copied otherwise.
                    if (i == mPackCount - 2) {
                        if (mLastPackSize == 0) {
                            System.arraycopy(fileData, i * packageSize, mProcessedPackets[i], 0, packageSize);
                        } else {
                            System.arraycopy(fileData, i * packageSize, mProcessedPackets[i], 0, mLastPackSize);
                        }
                    } else if (i == (mPackCount - 1)) {
                        mProcessedPackets[i] = PaddingBytes.PADDING;
                    } else {
                        System.arraycopy(fileData, i * packageSize, mProcessedPackets[i], 0, packageSize);
                    }
                }
                Log.i("MiuiMippOtaManagerV2", "包个数：" + mPackCount);

                // The start command is not written from inside the notification; StartCommandTask
                // sends it 100 ms later.
                new Handler(Looper.getMainLooper()).postDelayed(new StartCommandTask(this), 100);
                break;
            case 2:
                Log.i("MiuiMippOtaManagerV2", "收到【开始命令】返回");
                byte flashStatus = packet[0];
                // Any nonzero status ends the upload here, and nothing is retried.
                if (flashStatus != 0) {
                    Log.e("MiuiMippOtaManagerV2", "Flash空间不足");
                    return;
                }
                Log.i("MiuiMippOtaManagerV2", "即将接收的固件无异常");
                // Timing starts at the device's start acknowledgement, and the transfer begins
                // with packet 1.
                startTime = new Date().getTime();
                sendPacket(1);
                break;
            case 3:
                // Status 1 only logs; this reply neither resumes nor completes the upload.
                if (packet[0] == 1) {
                    Log.e("MiuiMippOtaManagerV2", "接收到的包总数不足");
                } else {
                    Log.i("MiuiMippOtaManagerV2", "OTA升级成功");
                    onUploadComplete();
                }
                break;
            case 4:
                Log.i("MiuiMippOtaManagerV2", "收到【数据包（256）】返回");
                // The reply must hold at least the two requested-index bytes and the error code
                // read below.
                if (packet.length < 3) {
                    Log.e("MiuiMippOtaManagerV2", "收到数据长度错误的命令");
                    return;
                }
                byte errorCode = packet[2];
                // A CRC error returns without resending, so the transfer waits for another
                // notification. An index error still falls through and sends the packet the device
                // asks for.
                if (errorCode == 1) {
                    Log.e("MiuiMippOtaManagerV2", "CRC校验异常");
                    return;
                } else if (errorCode == 2) {
                    Log.e("MiuiMippOtaManagerV2", "包序号异常，需要：" + ByteCrcUtils.combineBytes(packet[0], packet[1]));
                }
                Log.d("MiuiMippOtaManagerV2", "data[0]:" + packet[0]);
                Log.d("MiuiMippOtaManagerV2", "data[1]:" + packet[1]);
                int needPackIndex = ByteCrcUtils.combineBytes(packet[0], packet[1]);
                Log.d("MiuiMippOtaManagerV2", "need:" + needPackIndex);
                // When the requested index is mPackCount and the padding packet has already been
                // written, the end command is sent instead of a packet. Before that, the same
                // request sends the padding packet.
                if (needPackIndex == mPackCount && mIsLastPacketSent) {
                    sendEndCommand();
                } else {
                    sendPacket(needPackIndex);
                }
                break;
        }
    }

    /**
     * 升级完成回调
     */
    protected void onUploadComplete() {
        long endTime = new Date().getTime();
        long elapsedTime = endTime - startTime;
        Log.d("MiuiMippOtaManagerV2", "Upload completed in " + (elapsedTime / 1000.0) + " seconds");
        Log.d("MiuiMippOtaManagerV2", "Connection parameters update request (balanced)");
        // Asks for balanced connection priority once the transfer is over; the result of the
        // request is not checked.
        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);

        callback.onOtaCompleted();
        closeStream();
    }

    /**
     * 开启Notification
     */
    public  void enableNotify(){
        try {
            enableNotifications();
        } catch (Exception e) {
            Log.e("MiuiMippOtaManagerV2", "打开 Notification 失败", e);
            return;
        }
        Log.i("MiuiMippOtaManagerV2", "打开 Notification 成功");
        // The follow-up task runs only when both the notification flag and the descriptor write
        // were accepted; an exception from either step is logged and the task is skipped. The
        // one-second delay counts from when the descriptor write is queued, not from when it
        // completes.
        new Handler(Looper.getMainLooper()).postDelayed(new NotifyEnableTask(this), 1000);
    }

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }



    /**
     * str must name a directory and end with a path separator, because each entry name is appended
     * to it directly. If the path does not exist, the method returns before reset().
     */
    public void loadFile(String str) throws IOException {
        Log.d("MiuiMippOtaManagerV2","getFileName filePath: " + str);
        File file = new File(str);
        if(!file.exists()){
            Log.d("MiuiMippOtaManagerV2","getFileName filepath is not exit: " + str);
            return;
        }

        String[] filesName = file.list();
        // Only the first entry in list order whose name contains .bin is loaded. With no match,
        // fileData and fileName keep their earlier values, but reset() still runs.
        for(String name : filesName){
            //匹配升级文件名
            if(name != null && name.contains(".bin")){
                fileName = str+name;
                inputStream = new FileInputStream(fileName);
                // The whole file is read in one call sized by available(), and the stream is
                // closed here, before closeStream runs later.
                int length = inputStream.available();
                Log.i("MiuiMippOtaManagerV2", "文件大小："+length);
                fileData = new byte[length];
                inputStream.read(fileData);
                inputStream.close();
                break;
            }
        }

        reset();
        Log.d("MiuiMippOtaManagerV2","getFileName** mOtaFileName:" + fileName);
    }

    public void setGatt(BluetoothGatt gatt) {
        MippOtaManager.gatt = gatt;
    }




    /**
     * 启用通知
     * @throws Exception 设置通知或写入描述符失败时
     */
    private void enableNotifications() throws Exception {
        // Both steps are needed on Android. setCharacteristicNotification only enables local
        // delivery, and writing ENABLE_NOTIFICATION_VALUE to the 0x2902 Client Characteristic
        // Configuration descriptor asks the device to start sending notifications.
        final BluetoothGattCharacteristic characteristic = gatt.getService(OTA_SERVICE_UUID).getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        final boolean success = gatt.setCharacteristicNotification(characteristic, true);
        if (!success) {
            throw new Exception("setCharacteristicNotification return false. ");
        }
        final BluetoothGattDescriptor ccd = characteristic.getDescriptor(DESCRIPTOR_UUID);
        ccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(ccd)) {
            throw new Exception("writeDescriptor return false. ");
        }
    }

}
