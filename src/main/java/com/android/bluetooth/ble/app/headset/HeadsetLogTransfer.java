/*
 * Fetches a debug log from one earbud through a command engine and writes it to a timestamped file
 * in the app's external cache "debug_log" folder. startLog sends command type 193 with a
 * StartLogcatCallback. Blocks are then requested with type 194, built from side, blockIndex,
 * getBlockLength and blockSize, and the callbacks read and advance those fields through the static
 * accessors at the end; type 195 ends logging and 196 queries status. Results go to the caller's
 * Handler as message 152 with a status and the EDR device. Handler, send tools and engine are held
 * weakly, so once any of them is collected, each command is skipped without error.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.util.MmaCommandTools2;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReadLogUploadBlockParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.bluetooth.mma.MiuiMMAService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class HeadsetLogTransfer {
    private final String logPath;
    private final WeakReference handlerRef;
    private WeakReference toolsRef;
    private WeakReference engineRef;
    /**
     * Upper bound for one block request; getBlockLength never asks for more.
     */
    private final int maxChunk = 960;
    private final int timeout = 5000;

    /**
     * Stays -1 until a callback sets it; until then getSideName yields "unknow".
     */
    private int side = -1;
    private int blockIndex = 0;
    private int bytesRead = 0;
    private int totalSize = 0;
    private int blockSize = 0;
    private int retries = 0;
    private long startTime = 0;
    private long lastReceiveTime = 0;
    private int ackCount = 0;
    /**
     * Set by stopLog and never cleared here; callbacks read it through isStopped.
     */
    private boolean stopped = false;
    private FileOutputStream outputStream = null;
    /**
     * One instance serves every block read, while start, stop and status commands each get a fresh
     * callback.
     */
    private CommandCallback commandCallback = new ReadLogBlockCallback(this);
    private String logTimestamp;
    private BluetoothDevice device;

    public HeadsetLogTransfer(Context context, Handler handler) {
        handlerRef = new WeakReference(handler);
        toolsRef = new WeakReference(MmaCommandTools2.getSendReceiveTools());
        engineRef = new WeakReference(MiuiMMAService.getInstance().getRegisterManager().getEngine());
        logPath = context.getExternalCacheDir().getPath() + "/debug_log";
        android.util.Log.d("MiuiHeadsetLogTransfer", "logPath:" + logPath);
        // Old files are pruned once, at construction, before this transfer creates its own file.
        cleanOldLogs();
    }

    private void cleanOldLogs() {
        File folder = new File(logPath);
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            try {
                // If listFiles returns null the length check throws, and the catch only logs.
                File[] files = folder.listFiles();
                boolean count = files.length > 8;
                if (count) {
                    // Keep at most 8 files: delete the leading ones after sorting
                    Arrays.sort(files, new LogFileComparator(this));
                    byte maxFiles = 8;
                    // Deletes the first files.length - 8 entries in the comparator's order; e.g.
                    // 11 files remove indices 0 to 2 and leave 8.
                    for (int i = 0; i < files.length - maxFiles; ++i) {
                        Log.d("MiuiHeadsetLogTransfer", "delete :" + files[i].getName());
                        files[i].delete();
                    }
                }
            } catch (Exception e) {
                Log.d("MiuiHeadsetLogTransfer", "delete log Exception");
            }
        }
    }

    private void closeLogFile() {
        if (outputStream != null) {
            try {
                outputStream.close();
                // The field is cleared only after a successful close; if close throws, it still
                // refers to the stream.
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean openLogFile() {
        // Names look like "<timestamp>-L.txt"; side must be set beforehand, or the name ends in
        // "unknow".
        String fname = logTimestamp + "-" + getSideName() + ".txt";
        File file = new File(logPath, fname);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            // A stream still open from an earlier side is closed first, and the new
            // FileOutputStream truncates any existing file of the same name.
            closeLogFile();
            outputStream = new FileOutputStream(file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean writeLogData(byte[] data) {
        // Returns false without writing when no file is open or data is null.
        if (outputStream != null && data != null) {
            try {
                outputStream.write(data);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Fixes the timestamp used for every file of this transfer and records the start time before
     * the start command goes out.
     */
    public void startLog(BluetoothDeviceExt deviceExt) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        // The pattern has one-second resolution, so two transfers started in the same second for
        // the same side write to the same file name.
        logTimestamp = sdf.format(date);
        startTime = System.currentTimeMillis();
        sendStartLogcatCmd(deviceExt);
        device = deviceExt.getEdrDevice();
    }

    public void stopLog(BluetoothDeviceExt deviceExt) {
        // Set before any command is sent, so callbacks already in flight can see it.
        stopped = true;
        Log.d("MiuiHeadsetLogTransfer", "stop!" + deviceExt);
        if (deviceExt != null) {
            sendStopLogcatCmd(deviceExt);
        } else {
            // With no device, no stop command is sent and the Handler gets status 5 at once.
            sendStateMessage(5);
        }
    }

    private void sendStartLogcatCmd(BluetoothDeviceExt deviceExt) {
        if (engineRef != null && engineRef.get() != null && toolsRef != null && toolsRef.get() != null && deviceExt != null) {
            Log.d("MiuiHeadsetLogTransfer", "startEarbudLogcat ");
            ((BluetoothEngineImpl)engineRef.get()).sendCmdAsync(deviceExt, ((BluetoothEngineImpl)engineRef.get()).createCmdByType(deviceExt, 193, null), 2000, new StartLogcatCallback(this), (CommonUtil.sendAndReceiverTools)toolsRef.get());
        }
    }

    private void sendReadLogBlockCmd(BluetoothDeviceExt deviceExt) {
        try {
            if (engineRef != null && engineRef.get() != null && toolsRef != null && toolsRef.get() != null && deviceExt != null) {
                // The length fits the short cast because getBlockLength is at most 960.
                ReadLogUploadBlockParam param = new ReadLogUploadBlockParam(side, blockIndex, (short) getBlockLength(), blockSize);
                ((BluetoothEngineImpl)engineRef.get()).sendCmdAsync(deviceExt, ((BluetoothEngineImpl)engineRef.get()).createCmdByType(deviceExt, 194, param), 2000, commandCallback, (CommonUtil.sendAndReceiverTools)toolsRef.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendStopLogcatCmd(BluetoothDeviceExt deviceExt) {
        if (engineRef != null && engineRef.get() != null && toolsRef != null && toolsRef.get() != null && deviceExt != null) {
            ExitLogcatCallback callback = new ExitLogcatCallback(this);

            try {
                ((BluetoothEngineImpl)engineRef.get()).sendCmdAsync(deviceExt, ((BluetoothEngineImpl)engineRef.get()).createCmdByType(deviceExt, 195, null), 2000, callback, (CommonUtil.sendAndReceiverTools)toolsRef.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void sendStateMessage(int status) {
        try {
            // arg1 carries the status and obj the device set in startLog, which is null before the
            // first startLog.
            if (handlerRef != null && handlerRef.get() != null) {
                ((Handler)handlerRef.get()).sendMessage(((Handler)handlerRef.get()).obtainMessage(152, status, 0, device));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendLogStatusCmd(BluetoothDeviceExt deviceExt) {
        try {
            if (engineRef != null && engineRef.get() != null && toolsRef != null && toolsRef.get() != null && deviceExt != null) {
                RoleSwitchCallback callback = new RoleSwitchCallback(this);
                ((BluetoothEngineImpl)engineRef.get()).sendCmdAsync(deviceExt, ((BluetoothEngineImpl)engineRef.get()).createCmdByType(deviceExt, 196, null), 2000, callback, (CommonUtil.sendAndReceiverTools)toolsRef.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getSideName() {
        switch(side) {
            case 0:
                return "R";
            case 1:
                return "L";
            default:
                return "unknow";
        }
    }

    // Length of the next block to request, capped at maxChunk
    public int getBlockLength() {
        // Example: totalSize 2500 and bytesRead 2000 give 500; bytesRead 1000 gives 960; bytesRead
        // at or past totalSize gives 0.
        if (totalSize - bytesRead > maxChunk) {
            return maxChunk;
        } else {
            return totalSize - bytesRead > 0 ? totalSize - bytesRead : 0;
        }
    }

    // Reached by the command callbacks of one transfer.
    static WeakReference getHandlerRef(HeadsetLogTransfer t) { return t.handlerRef; }
    static void notifyState(HeadsetLogTransfer t, int status) { t.sendStateMessage(status); }
    static void closeLog(HeadsetLogTransfer t) { t.closeLogFile(); }
    static boolean tryOpenLogFile(HeadsetLogTransfer t) { return t.openLogFile(); }
    static boolean writeLogBytes(HeadsetLogTransfer t, byte[] data) { return t.writeLogData(data); }
    static void startEarbudLog(HeadsetLogTransfer t, BluetoothDeviceExt deviceExt) { t.sendStartLogcatCmd(deviceExt); }
    static void stopEarbudLogcat(HeadsetLogTransfer t, BluetoothDeviceExt deviceExt) { t.sendStopLogcatCmd(deviceExt); }
    static void queryLogState(HeadsetLogTransfer t, BluetoothDeviceExt deviceExt) { t.sendLogStatusCmd(deviceExt); }
    static void requestLogBlock(HeadsetLogTransfer t, BluetoothDeviceExt deviceExt) { t.sendReadLogBlockCmd(deviceExt); }
    static String getSideName(HeadsetLogTransfer t) { return t.getSideName(); }
    static int getSide(HeadsetLogTransfer t) { return t.side; }
    /**
     * The side set here is used both in the next block request and in the file name, so it must be
     * set before tryOpenLogFile.
     */
    static void setSide(HeadsetLogTransfer t, int side) { t.side = side; }
    static int getBlockIndex(HeadsetLogTransfer t) { return t.blockIndex; }
    static void setBlockIndex(HeadsetLogTransfer t, int index) { t.blockIndex = index; }
    static int getBytesRead(HeadsetLogTransfer t) { return t.bytesRead; }
    static void setBytesRead(HeadsetLogTransfer t, int bytes) { t.bytesRead = bytes; }
    static int getTotalSize(HeadsetLogTransfer t) { return t.totalSize; }
    static void setTotalSize(HeadsetLogTransfer t, int size) { t.totalSize = size; }
    static int getBlockSize(HeadsetLogTransfer t) { return t.blockSize; }
    static void setBlockSize(HeadsetLogTransfer t, int size) { t.blockSize = size; }
    static int getRetries(HeadsetLogTransfer t) { return t.retries; }
    static void setRetries(HeadsetLogTransfer t, int retries) { t.retries = retries; }
    /**
     * startTime is set only in startLog and has no setter, so callbacks can only measure elapsed
     * time from it.
     */
    static long getStartTime(HeadsetLogTransfer t) { return t.startTime; }
    static long getLastReceiveTime(HeadsetLogTransfer t) { return t.lastReceiveTime; }
    static void setLastReceiveTime(HeadsetLogTransfer t, long time) { t.lastReceiveTime = time; }
    static int getAckCount(HeadsetLogTransfer t) { return t.ackCount; }
    static void setAckCount(HeadsetLogTransfer t, int count) { t.ackCount = count; }
    static boolean isStopped(HeadsetLogTransfer t) { return t.stopped; }
}
