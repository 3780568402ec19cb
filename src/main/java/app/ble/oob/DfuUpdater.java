package app.ble.oob;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Firmware update of pens that carry the SUOTA service instead of the MIPP OTA one. The GATT
 * callback turns the pen's answers into "BluetoothGattUpdate" intents: "step" 1 starts, 2 means the
 * status notifications are on, 3 that the pen accepted the memory setting, 4 that the memory
 * device was written, 5 that the pen is ready for (more) image data; "suotaPatchDataSize" and
 * "suotaMtu" size the blocks and chunks. The image goes out in blocks of patchSize bytes, each
 * in chunks that fit the link; a patch length write is answered before the chunks that follow it
 * go out. After the last block the end signal is written, finished is set and the service
 * completes the update (its time limit off, the 202 reply).
 */
class DfuUpdater {
    private static final String TAG = "MiuiBleOobHelperService";
    static final UUID SPOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    static final UUID SPOTA_MEM_CTRL_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    static final UUID SPOTA_MEM_INFO_UUID = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Memory type 3 is the external SPI flash; the image goes to bank 0. */
    private static final int MEMORY_TYPE_SPI = 3;
    /** The end-of-image value of the memory device characteristic. */
    private static final int END_SIGNAL = 0xFE000000;
    /** MISO P0.5, MOSI P0.6, CS P0.3, SCK P0.0 in the GPIO map's nibbles. */
    private static final int SPI_GPIO_MAP = 0x05060300;

    private final BleOobHelperService service;
    private BluetoothGatt gatt;
    private Messenger messenger;
    byte[] fileData;
    int memoryType = MEMORY_TYPE_SPI;
    boolean finished;
    /** The block in flight, or -1 when none is. */
    int blockIndex = -1;
    private int patchSize = 240;
    private int chunkSize = 20;
    private int chunkOffset;
    private boolean patchLengthSent;

    DfuUpdater(BleOobHelperService service) {
        this.service = service;
    }

    void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    void onServiceFound(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /** Reads the first .img or .bin file of the folder (or the file itself). */
    void loadFile(String path) throws IOException {
        fileData = null;
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles((dir, name) -> name.endsWith(".img") || name.endsWith(".bin"));
            file = files == null || files.length == 0 ? null : files[0];
        }
        if (file == null || !file.isFile()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            fileData = data;
        }
        finished = false;
        blockIndex = -1;
        chunkOffset = 0;
        patchLengthSent = false;
    }

    void handleUpdate(Intent intent) {
        onGattUpdate(intent);
    }

    void onGattUpdate(Intent intent) {
        if (intent.hasExtra("suotaPatchDataSize")) {
            int size = intent.getIntExtra("suotaPatchDataSize", 0);
            if (size > 0) {
                patchSize = size;
            }
        }
        if (intent.hasExtra("suotaMtu")) {
            chunkSize = Math.max(20, intent.getIntExtra("suotaMtu", 23) - 3);
        }
        int step = intent.getIntExtra("step", -1);
        Log.d(TAG, "DfuUpdater step " + step);
        switch (step) {
            case 1:
                enableStatusNotifications();
                break;
            case 2:
                write(SPOTA_MEM_CTRL_UUID, (memoryType << 24));
                break;
            case 3:
                if (memoryType == MEMORY_TYPE_SPI) {
                    write(SPOTA_GPIO_MAP_UUID, SPI_GPIO_MAP);
                } else {
                    sendNextBlock();
                }
                break;
            case 5:
                sendNextBlock();
                break;
            default:
                break;
        }
    }

    /** A chunk of the block in flight went out: the next one follows, or the block is complete. */
    void onPatchDataWritten() {
        if (blockIndex < 0 || fileData == null) {
            return;
        }
        int blockStart = blockIndex * patchSize;
        int blockEnd = Math.min(blockStart + patchSize, fileData.length);
        if (blockStart + chunkOffset < blockEnd) {
            writeChunk(blockStart, blockEnd);
        }
        // Otherwise the pen confirms the block with a status notification (step 5).
    }

    /** Called again while the update has not finished: sends whatever is due next. */
    void process() {
        if (!finished) {
            sendNextBlock();
        }
    }

    void close() {
        gatt = null;
        fileData = null;
        blockIndex = -1;
    }

    private void sendNextBlock() {
        if (fileData == null || finished) {
            return;
        }
        if (!patchLengthSent) {
            patchLengthSent = true;
            blockIndex = -1;
            writeShort(SPOTA_PATCH_LEN_UUID, patchSize);
            // The first block follows when the pen has answered the length write.
            return;
        }
        int next = blockIndex + 1;
        int blockStart = next * patchSize;
        if (blockStart >= fileData.length) {
            blockIndex = -1;
            finished = true;
            write(SPOTA_MEM_CTRL_UUID, END_SIGNAL);
            service.onOtaCompleted();
            return;
        }
        int blockEnd = Math.min(blockStart + patchSize, fileData.length);
        blockIndex = next;
        chunkOffset = 0;
        progress(blockStart);
        if (blockEnd - blockStart < patchSize) {
            // A short block's chunks follow when the pen has answered its length write.
            writeShort(SPOTA_PATCH_LEN_UUID, blockEnd - blockStart);
            return;
        }
        writeChunk(blockStart, blockEnd);
    }

    private void writeChunk(int blockStart, int blockEnd) {
        int from = blockStart + chunkOffset;
        int len = Math.min(chunkSize, blockEnd - from);
        byte[] chunk = new byte[len];
        System.arraycopy(fileData, from, chunk, 0, len);
        chunkOffset += len;
        BluetoothGattCharacteristic c = characteristic(SPOTA_PATCH_DATA_UUID);
        if (c != null) {
            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            c.setValue(chunk);
            gatt.writeCharacteristic(c);
        }
    }

    private void enableStatusNotifications() {
        BluetoothGattCharacteristic c = characteristic(SPOTA_SERV_STATUS_UUID);
        if (c == null) {
            Log.e(TAG, "DfuUpdater: no SUOTA service");
            return;
        }
        gatt.setCharacteristicNotification(c, true);
        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(d);
        }
    }

    private void write(UUID uuid, int value) {
        BluetoothGattCharacteristic c = characteristic(uuid);
        if (c != null) {
            c.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            gatt.writeCharacteristic(c);
        }
    }

    private void writeShort(UUID uuid, int value) {
        BluetoothGattCharacteristic c = characteristic(uuid);
        if (c != null) {
            c.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            gatt.writeCharacteristic(c);
        }
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        if (gatt == null) {
            gatt = BleOobHelperService.getMainGatt(service);
        }
        BluetoothGattService s = gatt == null ? null : gatt.getService(SPOTA_SERVICE_UUID);
        return s == null ? null : s.getCharacteristic(uuid);
    }

    private void progress(int offset) {
        Message msg = Message.obtain(null, 201);
        Bundle bundle = new Bundle();
        bundle.putString("percent", (offset * 100 / fileData.length) + "%");
        msg.setData(bundle);
        send(msg);
    }

    private void send(Message msg) {
        if (messenger == null) {
            return;
        }
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "DfuUpdater reply failed", e);
        }
    }
}
