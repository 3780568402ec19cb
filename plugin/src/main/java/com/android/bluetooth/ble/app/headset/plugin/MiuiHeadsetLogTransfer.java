/*
 * Downloads a log dump from a pair of earbuds over a command channel and writes it to files in the
 * app's external cache. start sends an enter-log-mode command. Its reply gives the total size,
 * start offset, CRC value and master side, and then a file is opened and the first block
 * requested. Each block reply appends data and requests the next block until nothing remains. A
 * role-switch command then follows, and after a delay log mode is entered again to fetch the other
 * side. After the second side, or on failure, exit-log-mode is sent and a result code is posted to
 * the work handler, with progress kept in instance fields shared by all the asynchronous
 * callbacks.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.bluetooth.ble.app.headset.control.plugin.MmaCommandTools;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterLogReadingModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ExitLogReadingModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.LogReadingModeToSwitchRoleCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReadLogUploadBlockCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReadLogUploadBlockParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.EnterLogReadingModeResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.LogReadingModeToSwitchRoleResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ReadLogUploadBlockResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Callers construct it with a context and a work handler, call start with the connected device,
 * and may call stop to abort; results come back only as handler messages.
 */
public class MiuiHeadsetLogTransfer {
    private static final String TAG = "MiuiHeadsetLogTransfer";
    /**
     * Result codes posted as arg1 of the handler message; on device-reported failures the raw
     * device status is posted instead, so the handler can receive values outside this list.
     */
    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_LOW_POWER = 1;
    public static final int ERROR_CODE_NOT_IN_CASE = 2;
    public static final int ERROR_CODE_TWS_QUEUE_LOST = 3;
    public static final int ERROR_CODE_UNKNOW_SOURCE = 4;
    public static final int ERROR_CODE_DISCONNECTED = 5;
    public static final int ERROR_CODE_CMD_NO_RESPONSE = 6;
    public static final int ERROR_CODE_ROLE_SWITCH_FAILED = 7;
    private static final String folderName = "debug_log";
    /**
     * Largest block requested per read command, in bytes; getNextBlockSize caps each request at
     * this.
     */
    private final int DEFAULT_SINGLE_BLOCK_SIZE = 960;
    /**
     * Milliseconds to wait after a successful role switch before entering log mode again for the
     * other side.
     */
    private final int ROLE_SWITCH_DELAY_TIME = 5000;
    /**
     * Side reported as master by the last enter reply (0 shown as "R", 1 as "L"); -1 before any
     * reply. On the second entry it is compared with the new reply to detect whether the role
     * switch took effect.
     */
    private int mSourceOfCurrentLog = -1;
    /**
     * Device-side address of the next block; starts at the offset from the enter reply and grows
     * by each received block size.
     */
    private int mLogTransferOffset = 0;
    /**
     * Bytes received for the current side; reset to 0 when the second side begins so
     * getNextBlockSize starts over.
     */
    private int mLogTransferReceivedSize = 0;
    private int mLogTransferTotalSize = 0;
    private int mCrc32 = 0;
    /**
     * Counts sides fully downloaded: 1 after the first side, and reaching 2 ends the whole
     * transfer.
     */
    private int mLogTransferFinished = 0;
    /**
     * Wall-clock time when start ran, used for the elapsed-time log lines; mTimeSecondCost marks
     * when the second side's download began.
     */
    private long mTimeTotalCost = 0;
    private long mTimeSecondCost = 0;
    /**
     * Retries of the role switch after the master side came back unchanged; at most two retries
     * before giving up with ERROR_CODE_ROLE_SWITCH_FAILED.
     */
    private int mRoleSwitchTimes=0;
    /**
     * Set by stop; only the block-read callback checks it, so once set no further block is
     * requested from there.
     */
    private boolean mLogTransferAbort = false;
    private FileOutputStream mOutput = null;
    private String mFileTimeStamp;
    private final String logPath;
    private BluetoothDevice mDevice;
    /**
     * Weak references keep this object from holding the handler, command tools or engine alive;
     * every send first checks that engine and tools are still reachable and returns without a
     * message otherwise.
     */
    private final WeakReference<Handler> mWorkHandler;
    private WeakReference<CommonUtil.sendAndReceiverTools> mTools;
    private WeakReference<BluetoothEngineImpl> mEngineImpl;
    /**
     * Shared callback for every block-read command; it drives the read loop by issuing the next
     * request from inside each response.
     */
    private CommandCallback mCommandCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(BluetoothDeviceExt device, CommandBase command) {
            try {
                if(mLogTransferAbort){
                    Log.d(TAG,"Abort, ignore msg");
                    return;
                }
                ReadLogUploadBlockCmd cmd = (ReadLogUploadBlockCmd) command;
                ReadLogUploadBlockResponse response = cmd.getResponse();
                // Status 0 means the block is valid; any other status is posted to the handler as
                // the result and log mode is exited.
                if (response.getDeviceStatus() == 0) {
                    // Offset and received count advance together so the next request starts right
                    // after this block.
                    mLogTransferOffset += response.getlogUploadBlockSize();
                    mLogTransferReceivedSize += response.getlogUploadBlockSize();
                    logSave(response.getlogUploadBlockData());
                    Log.d(TAG, "ReadLogUploadBlockResponse " + String.format("%.2f",(float)mLogTransferReceivedSize / mLogTransferTotalSize * 100) + "%  offset:" + mLogTransferOffset + " received:" + mLogTransferReceivedSize + " next:" + getNextBlockSize());
                    // Example: total 2000 bytes, after two blocks of 960 received is 1920, so the
                    // next request is 80 bytes; after that block the size is 0 and this side is
                    // finished.
                    if (getNextBlockSize() > 0) {
                        getNextLogPacket( device);
                    } else {
                        closeFileOutput();
                        // Elapsed seconds since start; for example 125 s is logged as 2min5s, and
                        // speed is total bytes / 1024 / seconds.
                        long timeCost = (System.currentTimeMillis() - mTimeTotalCost) / 1000;
                        mLogTransferFinished++;
                        // The second completion ends the transfer; the first one triggers a role
                        // switch to download the other earbud's log.
                        if(mLogTransferFinished == 2){
                            exitEarbudLogcatMode(device);
                            long secondTimeCost = (System.currentTimeMillis() - mTimeSecondCost) / 1000;
                            Log.d(TAG, "log transfer finished " + timeCost / 60 + "min" + timeCost % 60 + "s " + String.format("%.2fkbps",((float)mLogTransferTotalSize) / 1024 / secondTimeCost));
                        }else{
                            Log.d(TAG, "finish once " + timeCost / 60 + "min" + timeCost % 60 + "s " + String.format("%.2fkbps",((float)mLogTransferTotalSize) / 1024 / timeCost));
                            callRoleSwitch(device);
                        }
                    }
                } else {
                    Log.d(TAG, "ReadLogUploadBlockResponse failed status:" + response.getDeviceStatus());
                    sendMessage(response.getDeviceStatus());
                    exitEarbudLogcatMode(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrCode(BluetoothDeviceExt device, BaseError baseError) {
            // No reply or a transport error during block reads closes the partial file and posts
            // ERROR_CODE_CMD_NO_RESPONSE without sending the exit command.
            Log.d(TAG, "ReadLogUploadBlockResponse failed" + baseError);
            closeFileOutput();
            sendMessage(ERROR_CODE_CMD_NO_RESPONSE);
        }
    };


    /**
     * Command tools and engine are fetched from static accessors once; if they are later
     * collected, every command becomes a no-op.
     */
    public MiuiHeadsetLogTransfer(Context context, Handler workHandler) {
        mWorkHandler = new WeakReference<>(workHandler);
        this.mTools = new WeakReference<>(MmaCommandTools.getTools());
        this.mEngineImpl = new WeakReference(MiuiMMAService.getMMAService().getMMARegisterManager().getBluetoothEngineImpl());
        // Logs go into a debug_log folder inside the app's external cache directory.
        logPath = context.getExternalCacheDir().getPath() + "/" + folderName;
        Log.d(TAG, "logPath:" + logPath);
        // Creates the folder, or trims it to the eight newest files, before any new log is
        // written.
        checkPath();
    }

    /**
     * One timestamp names both files of this run, so the two sides share a prefix and differ only
     * in the -R or -L suffix.
     */
    public void start(BluetoothDeviceExt device) {
        mFileTimeStamp = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        mTimeTotalCost = System.currentTimeMillis();
        enterEarbudLogcatMode(device);
        // The classic device is attached as obj to every result message posted by sendMessage.
        mDevice = device.getEdrDevice();
    }
    /**
     * Marks the transfer aborted and exits log mode; with a null device it only posts
     * ERROR_CODE_DISCONNECTED. The exit reply later posts ERROR_CODE_NONE.
     */
    public void stop(BluetoothDeviceExt device){
        mLogTransferAbort = true;
        Log.d(TAG,"stop!" +device);
        if(device != null){
            exitEarbudLogcatMode(device);
        }else{
            sendMessage(ERROR_CODE_DISCONNECTED);
        }
    }

    /**
     * Remaining bytes clamped to one block: more than 960 left gives 960, 1 to 960 left gives
     * exactly that, and zero or a negative remainder gives 0, which callers treat as the end of a
     * side.
     */
    public int getNextBlockSize() {
        int size;
        if (mLogTransferTotalSize - mLogTransferReceivedSize > DEFAULT_SINGLE_BLOCK_SIZE) {
            size = DEFAULT_SINGLE_BLOCK_SIZE;
        } else if (mLogTransferTotalSize - mLogTransferReceivedSize > 0) {
            size = mLogTransferTotalSize - mLogTransferReceivedSize;
        } else {
            size = 0;
        }
        return size;
    }

    /**
     * Used for the first entry and again after each role switch; the reply handler tells the two
     * apart by mLogTransferFinished.
     */
    private void enterEarbudLogcatMode(BluetoothDeviceExt device){
        if(this.mEngineImpl == null || this.mEngineImpl.get() == null ||this.mTools == null || this.mTools.get() == null || device == null){
            return;
        }
        Log.d(TAG, "startEarbudLogcat ");
        // 193: enter log reading mode
        this.mEngineImpl.get().sendCmdAsync(device, this.mEngineImpl.get().createCmdByType(device, 193, null), 2000, new CommandCallback() {

            @Override
            public void onCommandResponse(BluetoothDeviceExt device, CommandBase command) {
                // A null device or command produces no action and no message.
                if(device != null && command != null) {
                    try {
                        EnterLogReadingModeCmd cmd = (EnterLogReadingModeCmd) command;
                        EnterLogReadingModeResponse response = cmd.getResponse();
                        // A false flag means the earbuds refused log reading; their device status
                        // is posted as the result and no exit command is sent here.
                        if (response.getCanReadLogFlag()) {
                            // True only between the first side finishing and the second side
                            // starting, i.e. right after a role switch.
                            if (mLogTransferFinished == 1) {
                                // The same master side as before means the switch did not happen,
                                // so the same log would be read again.
                                if (mSourceOfCurrentLog == response.getmasterIsLeftOrRightFlag()) {
                                    // Counts 0 and 1 allow a retry, so up to three switch commands
                                    // are sent in total before failing.
                                    if(mRoleSwitchTimes < 2){
                                        Log.d(TAG, "call role switch failed. Try again");
                                        mRoleSwitchTimes++;
                                        callRoleSwitch(device);
                                    }else{
                                        Log.d(TAG, "call role switch failed. End");
                                        sendMessage(ERROR_CODE_ROLE_SWITCH_FAILED);
                                        exitEarbudLogcatMode(device);
                                    }
                                    return;
                                }else{
                                    Log.d(TAG, "call role switch succeed,start logcat");
                                    // Offset is not reset here because it is taken from this reply
                                    // below; only the received count must start over.
                                    mLogTransferReceivedSize = 0;
                                    mTimeSecondCost = System.currentTimeMillis();
                                }
                            }
                            // These values describe the current master's log and feed every
                            // following block request.
                            mLogTransferTotalSize = response.getTotaltDataLen();
                            mLogTransferOffset = response.getFirstDataOffsetAddr();
                            mSourceOfCurrentLog = response.getmasterIsLeftOrRightFlag();
                            mCrc32 = response.getCRC32Flag();
                            Log.d(TAG, "Total " + mLogTransferTotalSize + " side " + getBesideString() + " crc " + mCrc32);
                            // If the file cannot be opened, no block is requested and no message
                            // is posted.
                            if (logSaveInit()) {
                                getNextLogPacket( device);
                            }
                        } else {
                            Log.d(TAG, "startEarbudLogcat failed status:" + "+" + response.getDeviceStatus());
                            sendMessage(response.getDeviceStatus());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrCode(BluetoothDeviceExt device, BaseError error) {
                Log.e(TAG, "startEarbudLogcat failed" + error);
                closeFileOutput();
                sendMessage(ERROR_CODE_CMD_NO_RESPONSE);
            }
        }, this.mTools.get());
    }
    /**
     * Builds the block request from the current side, offset, clamped size and CRC value; the size
     * fits the short cast because it never exceeds 960.
     */
    private void getNextLogPacket(BluetoothDeviceExt device) {
        try {
            if (this.mEngineImpl == null || this.mEngineImpl.get() == null || this.mTools == null || this.mTools.get() == null || device == null) {
                return;
            }
            ReadLogUploadBlockParam param = new ReadLogUploadBlockParam((int) mSourceOfCurrentLog, mLogTransferOffset, (short) getNextBlockSize(), mCrc32);
            // 194: read one log upload block
            this.mEngineImpl.get().sendCmdAsync(device, this.mEngineImpl.get().createCmdByType(device, 194, param), 2000, mCommandCallback, this.mTools.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the earbuds to swap roles so that the other side reports as master on the next entry.
     */
    private void callRoleSwitch(BluetoothDeviceExt device) {
        try {
            if (this.mEngineImpl == null || this.mEngineImpl.get() == null || this.mTools == null || this.mTools.get() == null || device == null) {
                return;
            }
            CommandCallback roleSwitchCallback = new CommandCallback() {
                @Override
                public void onCommandResponse(BluetoothDeviceExt device, CommandBase command) {
                    try {
                        LogReadingModeToSwitchRoleCmd cmd = (LogReadingModeToSwitchRoleCmd) command;
                        LogReadingModeToSwitchRoleResponse response = cmd.getResponse();
                        if (response.getSucesseFlag()) {
                            if (mWorkHandler != null && mWorkHandler.get() != null) {
                                // A new Handler on the work handler's looper runs the re-entry
                                // after ROLE_SWITCH_DELAY_TIME; if the work handler was collected,
                                // nothing is scheduled and no message is posted.
                                Handler delayHandler = new Handler(mWorkHandler.get().getLooper());
                                delayHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            enterEarbudLogcatMode(device);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }, ROLE_SWITCH_DELAY_TIME);
                            }
                        } else {
                            // A refused switch posts ERROR_CODE_ROLE_SWITCH_FAILED and sends the
                            // exit command, whose reply posts ERROR_CODE_NONE as well.
                            Log.d(TAG, "callRoleSwitch failed " + response.getSucesseFlag());
                            sendMessage(ERROR_CODE_ROLE_SWITCH_FAILED);
                            exitEarbudLogcatMode(device);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrCode(BluetoothDeviceExt device, BaseError baseError) {
                    Log.d(TAG, "callRoleSwitch failed " + baseError);
                    sendMessage(ERROR_CODE_CMD_NO_RESPONSE);
                }
            };
            // 196: switch role while in log reading mode
            this.mEngineImpl.get().sendCmdAsync(device, this.mEngineImpl.get().createCmdByType(device, 196, null), 2000, roleSwitchCallback, this.mTools.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Both outcomes of the exit command post ERROR_CODE_NONE, so the handler gets a final message
     * whether or not the earbuds confirm.
     */
    private void exitEarbudLogcatMode(BluetoothDeviceExt device) {
        if(this.mEngineImpl == null || this.mEngineImpl.get() == null ||this.mTools == null || this.mTools.get() == null || device == null){
            return;
        }
        CommandCallback exitCallback = new CommandCallback() {

            @Override
            public void onCommandResponse(BluetoothDeviceExt device, CommandBase command) {
                try {
                    ExitLogReadingModeCmd cmd = (ExitLogReadingModeCmd) command;
                    Log.d(TAG, "exitEarbudLogcatMode succeed " + cmd.getResponse().getExitFlag());
                    sendMessage(ERROR_CODE_NONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrCode(BluetoothDeviceExt device, BaseError baseError) {
                Log.d(TAG, "exitEarbudLogcatMode failed " + baseError);
                sendMessage(ERROR_CODE_NONE);
            }
        };
        try {
            // 195: exit log reading mode
            this.mEngineImpl.get().sendCmdAsync(device, this.mEngineImpl.get().createCmdByType(device, 195, null), 2000, exitCallback, this.mTools.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts message 152 with the code in arg1, 0 in arg2 and the classic device in obj; nothing is
     * sent if the work handler is gone.
     */
    private void sendMessage(int message){
        try {
            if (mWorkHandler != null && mWorkHandler.get() != null) {
                // 152: result message for the work handler
                mWorkHandler.get().sendMessage(mWorkHandler.get().obtainMessage(152, message, 0, mDevice));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps the master side to the file-name suffix: 0 is "R", 1 is "L", anything else "unknow".
     */
    private String getBesideString() {
        switch (mSourceOfCurrentLog) {
            case 0:
                return "R";
            case 1:
                return "L";
            default:
                return "unknow";
        }
    }

    /**
     * Keeps at most eight files: with eleven present, they are sorted oldest first by modification
     * time and the three oldest are deleted.
     */
    private void checkPath() {
        File file = new File(logPath);
        // A newly created folder is empty, so trimming is skipped.
        if (!file.exists()) {
            file.mkdirs();
            return;
        }
        try {
            File[] files = file.listFiles();
            if (files.length > 8) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
                    }
                });
                for (int i = 0; i < files.length - 8; i++) {
                    Log.d(TAG, "delete :" + files[i].getName());
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            // Any failure while listing or deleting, including listFiles returning null, is only
            // logged.
            Log.d(TAG, "delete log Exception");
        }
    }

    /**
     * Opens the file for the current side, closing any previous stream first; returns false on I/O
     * failure so the caller stops before requesting blocks.
     */
    private boolean logSaveInit() {
        File file = new File(logPath, mFileTimeStamp + "-" + getBesideString() + ".txt");
        try {
            if (!file.exists())
                file.createNewFile();
            closeFileOutput();
            // FileOutputStream without append truncates, so a reused name starts as an empty file.
            mOutput = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Appends one block; returns false when no stream is open, the data is null or the write
     * fails.
     */
    private boolean logSave(byte[] logUpload) {
        if (mOutput != null && logUpload != null) {
            try {
                mOutput.write(logUpload);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Once mOutput has been cleared, a further call does nothing.
     */
    private void closeFileOutput() {
        if (mOutput != null) {
            try {
                mOutput.close();
                mOutput = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
