/*
 * Runs a headset firmware update over an asynchronous Bluetooth command engine, either behind a
 * dialog hosted by an activity or silently from a service. Firmware bytes come from a download, or
 * from a file copied out of Downloads when there is no URL. A reader thread loads them into
 * firmwareData, and they are then sent block by block. Each command's callback is a separate class
 * that calls back into the controller through the accessors at the end. mDestroyed stops every
 * outgoing command after onDestroy, and mModeEntered/mModeExited decide whether onDestroy must
 * still leave update mode.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.android.bluetooth.ble.BleUtils;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ExitUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateBlockCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetUpdateFileOffsetCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.InquireUpdateCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.RebootDeviceCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.FirmwareUpdateBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.InquireUpdateParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.RebootDeviceParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.bluetooth.mma.MiuiMMAService;

import app.bluetooth.util.MmaCommandTools2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;


import miuix.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives download events as a FirmwareDownloadListener and turns each one into a handler
 * message, so every UI reaction runs on the main looper.
 */
public class FirmwareUpdateController2 implements FirmwareDownloadListener{

    /**
     * Message codes read by FirmwareUpdateHandler; onDownloadFailed and onDownloadSuccess post the
     * literal values 3 and 2, which equal MSG_DOWNLOAD_FAIL and MSG_START_UPDATE, and
     * readFirmwareBlock posts 5, which has no named constant here.
     */
    static final int MSG_START_UPDATE = 2;
    static final int MSG_DOWNLOAD_FAIL = 3;
    static final int MSG_DOWNLOAD_PROGRESS = 1;
    static final int MSG_UPDATE_PROGRESS = 6;
    private boolean mLoggable = true;

    private TextView mTitleView;
    private View mCustomTitle;
    private View mContentView;
    private Button mUpgradeButton;
    private AlertDialog mDialog;
    private AlertDialog.Builder mDialogBuilder;

    private FirmwareUpdateActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private FirmwareDownloadManager mFirmwareDownloadManager;

    private BluetoothDeviceExt mCurrentDevice;
    private String mUrl;
    private String mDialogMessage;
    private WeakReference<BluetoothHeadsetService> mServiceRef = null;
    /**
     * Offset that progress is measured from; stays 0 until sendFirmwareBlock sees a nonzero block
     * offset below half the firmware length, and while it is 0 getProgressText always yields "0%".
     */
    private int mStartPos = 0;
    /**
     * EDR address read from the global setting "OTA_RESUME" in init(); getProgressText compares it
     * with the current link's EDR address to decide whether block offsets can be used for
     * progress.
     */
    private String mResumeAdr;

    private BluetoothEngineImpl mEngine;

    public CommonUtil.sendAndReceiverTools sender;

    private String mAddress;

    private boolean mFinished = false;
    private boolean mCrc;

    private boolean mDestroyed = false;

    /**
     * Written by callbacks through setTotalSize; getProgressText uses it in place of the block
     * offset when the resume address and the current link differ.
     */
    private int mTotalSize = 0;
    private boolean mIsSilentUpgrade = false;
    private static final String LOG_TAG = "FirmwareUpdateController";
    private boolean mModeExited = false;
    private boolean mModeEntered;
    private int mOnlineCode;
    private String mOnlineVersion;
    private long mBlockTimestamp;
    private long mStartTime;

    /**
     * Activity-hosted constructor; mIsSilentUpgrade stays false, so errors are shown and progress
     * is drawn on the dialog. If onlineInfo is not valid JSON, the version becomes "" and the code
     * -1; if the keys are simply missing, optString gives "" and optInt gives 0.
     */
    protected FirmwareUpdateController2(FirmwareUpdateActivity activity, BluetoothDeviceExt device, String url, String message,String onlineInfo) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
        mCurrentDevice = device;
        mUrl = url;
        mDialogMessage = message;
        registerStateReceiver();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(onlineInfo);
            mOnlineVersion= jsonObject.optString("OnlineVersion");
            mOnlineCode = jsonObject.optInt("OnlineVersionCode");

        } catch (JSONException e) {
            e.printStackTrace();
            mOnlineVersion= "";
            mOnlineCode = -1;
        }
        sender = MmaCommandTools2.getSendReceiveTools();
    }



    /**
     * Field initializers run before the constructor body, so the handler exists before any
     * callback can post to it; binding it to the main looper lets threads and command callbacks
     * update views through it.
     */
    private Handler mHandler = new FirmwareUpdateHandler(this, Looper.getMainLooper());

    private void log(String msg) {
        if (this.mLoggable) {
            Log.v("FirmwareUpdateController", "====" + msg);
        }
    }


    /**
     * Wraps one hex payload into a single-element config array whose length counts the payload
     * plus two bytes; for example "0A0B" becomes 2 bytes with length 4. hexStr must be non-null,
     * because the log line calls length() on it.
     */
    private CommonConfig[] buildDeviceConfigParamete(int deviceConfigType, String deviceConfigStr)
    {
        Log.d(LOG_TAG, ("buildDeviceConfigParamete " + deviceConfigStr) + " " + deviceConfigStr.length());
        byte[] deviceConfigBytes = BleUtils.hexStringToBytes(deviceConfigStr);
        CommonConfig config = new CommonConfig();
        config.setLength(deviceConfigBytes.length + 2);
        config.setType(deviceConfigType);
        config.setValue(deviceConfigBytes);
        CommonConfig[] deviceConfigParamete = {
                config
        };
        return deviceConfigParamete;
    }


    private IBluetoothEventListener mEventListener = new DeviceEventListener(this);

    /**
     * Reads the block at offset (with a trailing CRC when mCrc is set) and sends it as the inquire
     * payload with a 2000 ms timeout; InquireUpdateCallback receives len and offset so it can
     * continue from the same position. When the read fails, nothing is sent, because
     * readFirmwareBlock has already reported the failure.
     */
    private void sendInquireUpdate(BluetoothDeviceExt device, int len, int offset) {
        if (this.mDestroyed) {
            return;
        }
        InquireUpdateParam param2 = new InquireUpdateParam();
        byte[] firmwareData = readFirmwareBlock(offset, len);
        if (firmwareData == null) {
            return;
        }
        param2.setUpdateFileFlagData(firmwareData);
        InquireUpdateCmd cmd = new InquireUpdateCmd(param2);
        this.mEngine.sendCmdAsync(device, cmd, 2000, new InquireUpdateCallback(this, len, offset), sender);
    }

    private void enterUpdateMode(BluetoothDeviceExt device) {
        log("--------------------enterUpdateMode --------------------- ");

        if (this.mDestroyed) {
            return;
        }

        EnterUpdateModeCmd cmd = new EnterUpdateModeCmd();
        this.mEngine.sendCmdAsync(device, cmd, 2000, new EnterUpdateModeCallback(this), sender);
    }

    /**
     * Not guarded by mDestroyed, because onDestroy sets that flag first and then calls this to
     * leave update mode; a null device sends nothing.
     */
    private void exitUpdateMode(BluetoothDeviceExt device) {
        log("-exitUpdateMode-");

        if (device != null) {
            ExitUpdateModeCmd cmd = new ExitUpdateModeCmd();
            log("-sendCmdAsync-  ExitUpdateModeCmd");
            this.mEngine.sendCmdAsync(device, cmd, 2000, new ContinueCommandCallback(this), sender);
        }
    }


    /**
     * Returns the CRC32 of firmwareData[offset, offset+len) as 4 big-endian bytes (ByteBuffer's
     * default order); the cast keeps the low 32 bits, so a value 0xCBF43926 becomes CB F4 39 26.
     */
    private byte[] generateCrc32Data(byte[] firmwareData, int offset, int len) {
        CRC32 crc = new CRC32();
        crc.update(firmwareData, offset, len);
        long longValue = crc.getValue();
        byte[] crcbs = new byte[(8 / 2)];
        ByteBuffer byteBuf = ByteBuffer.wrap(crcbs);
        byteBuf.putInt((int) longValue);
        log("[generateCRC32Data] long value: " + longValue + ", byte array " + crcbs.toString());
        return crcbs;
    }

    /**
     * Silent upgrades get "" for every status. Statuses 17, 18, 19, 21 and 16 each map to their
     * own string resource, whatever the command. Any other status yields the device-error string
     * when cmdType is 226, or the generic update-failed string otherwise.
     */
    private String getErrorMessage(int status, int cmdType) {
        String message = "";
        if (mIsSilentUpgrade) {
            return message;
        }
        switch (status) {
            case 17:
                return mActivity.getResources().getString(R.string.headset_device_error_box_close);
            case 18:
                return mActivity.getResources().getString(R.string.headset_device_error_no_device);
            case 19:
                return mActivity.getResources().getString(R.string.headset_device_error_single_device);
            case 21:
                return mActivity.getResources().getString(R.string.headset_device_error_multconnect);
            case 16:
                return mActivity.getResources().getString(R.string.headset_device_error_disconnect);
        }
        if (cmdType == 226) {
            return mActivity.getResources().getString(R.string.headset_device_error_failed);
        }
        return mActivity.getResources().getString(R.string.headset_update_failed);
    }


    /**
     * Percentage of the bytes after mStartPos that have been sent. For example, with a 1000-byte
     * file, mStartPos 200 and idx 600, totalLength is 800 and the progress is (600-200)/800 = 50%.
     * The value is capped at 100, and idx 0 or mStartPos 0 yields "0%"; sendLength is only logged.
     */
    private String getProgressText(int idx) {
        int currentOffSet = idx;
        if (this.mStartPos != 0) {
            if(idx ==0) return "0%";

            int totalLength = this.firmwareData.length - this.mStartPos;
            int sendLength = idx - this.mStartPos;
            String edrAddr = getEdrAddress(mCurrentDevice);
            Log.d(LOG_TAG, "totalLen:" + totalLength + "|"
                    + "Send data length:" + sendLength + "|mStartPos:" + this.mStartPos);

            //不是同一条链路，进度无法使用
            if (TextUtils.isEmpty(mResumeAdr) || TextUtils.isEmpty(edrAddr)
                    || !mResumeAdr.equals(edrAddr)) {
                currentOffSet = this.mTotalSize;
            }

            float sendProgress = ((currentOffSet - this.mStartPos) * 1.0f / totalLength) * 100;
            sendProgress = (sendProgress - 100) > 0 ? 100 : sendProgress;
            return (int) sendProgress + "%";
        } else {
            return "0%";
        }
    }

    /**
     * Asks the device for the offset to resume from; UpdateFileOffsetCallback carries the flow on,
     * and nothing is sent after onDestroy.
     */
    private void getUpdateFileOffset(BluetoothDeviceExt device) {
        if (this.mDestroyed) {
            return;
        }
        GetUpdateFileOffsetCmd cmd = new GetUpdateFileOffsetCmd();
        this.mEngine.sendCmdAsync(device, cmd, 2000, new UpdateFileOffsetCallback(this), sender);
    }

    private BluetoothStateReceiver stateReceiver;

    /**
     * Registers at most once, and only while mActivity is non-null; the service constructor leaves
     * mActivity null, so no receiver is registered on that path and onDestroy has nothing to
     * unregister.
     */
    private void registerStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new BluetoothStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            if (mActivity != null && stateReceiver != null) {
                mActivity.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
            }
        }
    }

    /**
     * Title, view and button must be set on the builder before showDialogSafely builds the dialog
     * from it. The positive button gets a null listener here and a real one afterward:
     * getButton(-1) is DialogInterface.BUTTON_POSITIVE and returns a view only once the dialog is
     * shown, and a listener set directly on that view keeps the dialog from dismissing itself on
     * click.
     */
    private void showUpgradeDialog() {

        mDialogBuilder.setCustomTitle(mCustomTitle);
        if (mCustomTitle != null) {
            mTitleView = mCustomTitle.findViewById(R.id.main_title);
            if (mTitleView != null) {
                mTitleView.setText(mActivity.getResources().getString(R.string.headset_find_new_version));
            }
            TextView onlineVertionText = mCustomTitle.findViewById(R.id.sub_title);
            if(onlineVertionText !=null)
                onlineVertionText.setText(mOnlineVersion);
        }
        setupDialogView();
        mDialogBuilder.setPositiveButton(mActivity.getResources().getString(R.string.headset_download_fw), null);
        mActivity.showDialogSafely();
        mDialog = mActivity.getAlertDialog();

        mDialog.getButton(-1).setVisibility(View.VISIBLE);
        mDialog.getButton(-1).setTag("default");
        mDialog.getButton(-1).setOnClickListener(new ButtonClickListener(this));
    }

    private byte[] firmwareData;

    private void startDownload() {
        mFirmwareDownloadManager.requestDownload();
    }

    /**
     * Copies len bytes starting at idx and, when mCrc is set, appends the 4-byte CRC of that same
     * slice; for example, idx 0 and len 512 with CRC give a 516-byte array with the CRC at
     * 512..515. A range past the end or a null firmwareData throws, which posts message 5, shows a
     * toast unless the upgrade is silent, and returns null so the caller stops the chain.
     */
    private byte[] readFirmwareBlock(int idx, int len) {
        log("offset=" + idx + " len=" + len);
        byte[] dataByte = new byte[((this.mCrc ? 4 : 0) + len)];
        try {
            System.arraycopy(firmwareData, idx, dataByte, 0, len);
            if (this.mCrc) {
                System.arraycopy(generateCrc32Data(firmwareData, idx, len), 0, dataByte, len, 4);
            }
            return dataByte;
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(5);
            if(this.mIsSilentUpgrade) return null;
            showMessage(mActivity.getResources().getString(R.string.headset_update_failed));
            return null;
        }
    }


    private String otaFilePath;


    /**
     * otaFilePath is assigned before start(), so the new thread sees it (Thread.start orders
     * earlier writes before the thread's actions).
     */
    private void downloadFile() {
        if (this.mDestroyed) {
            return;
        }
        otaFilePath = FirmwareDownloadManager.otaDir + "OTA.bin";
        new FirmwareReadThread(this).start();
    }

    /**
     * checkPin selects GetTargetInfoParam(256) instead of GetTargetInfoParam(-1);
     * TargetInfoCallback receives the same flag so it can tell which request it is answering.
     */
    private void getTargetInfo(final BluetoothDeviceExt device, final boolean checkPin) {
        GetTargetInfoCmd cmd = null;

        if (checkPin) {
            cmd = new GetTargetInfoCmd(new GetTargetInfoParam(256));
        } else {
            cmd = new GetTargetInfoCmd(new GetTargetInfoParam(-1));
        }

        mEngine.sendCmdAsync(device, cmd, 2000, new TargetInfoCallback(this, checkPin), sender);
    }

    private void getFirmwareUpdateStatus(BluetoothDeviceExt device) {
        if (this.mDestroyed) {
            return;
        }
        FirmwareUpdateStatusCmd cmd = new FirmwareUpdateStatusCmd();
        this.mEngine.sendCmdAsync(device, cmd, 2000, new StatusQueryCallback(this));
    }

    /**
     * For channel type 0, the service reference is taken lazily from the static instance if it is
     * not set yet, and onScheduleHeadTrack is called with true before the reboot command is sent.
     * Unlike the other senders, this method is not guarded by mDestroyed.
     */
    private void rebootDevice(BluetoothDeviceExt device) {
        if (device.getChannelType() == 0) {
            if (mServiceRef == null && (BluetoothHeadsetService.mBluetoothHeadsetService != null)) {
                mServiceRef = new WeakReference<BluetoothHeadsetService>(BluetoothHeadsetService.mBluetoothHeadsetService);
            }
            BluetoothHeadsetService serivce = mServiceRef != null ? mServiceRef.get() : null;
            if (serivce != null) {
                BluetoothHeadsetService.onScheduleHeadTrack(serivce, device.getBleDevice(), true);
            }
        }
        RebootDeviceCmd cmd = new RebootDeviceCmd(new RebootDeviceParam(0));
        this.mEngine.sendCmdAsync(device, cmd, 2000, new LogCommandCallback(this), sender);
    }

    /**
     * mStartPos is fixed only once: at the first nonzero idx below half the firmware length. For
     * example, with a 1000-byte file, a first nonzero block at 300 sets it to 300, while one at
     * 700 leaves it at 0. Progress is drawn only in non-silent mode, because silent mode has no
     * dialog. Blocks use a 4000 ms timeout, whereas other commands use 2000 ms.
     */
    private void sendFirmwareBlock(BluetoothDeviceExt device, int idx, int len) {
        if (this.mDestroyed) {
            return;
        }
        FirmwareUpdateBlockParam param = new FirmwareUpdateBlockParam();
        FirmwareUpdateBlockCmd cmd = new FirmwareUpdateBlockCmd(param);
        byte[] data = readFirmwareBlock(idx, len);

        if(data ==null) return ;
        param.setFirmwareUpdateBlockData(data);

        if (this.mStartPos == 0) {
            if (idx != 0 && idx < (this.firmwareData.length / 2)) {
                this.mStartPos = idx;

            }
        }
        mBlockTimestamp = System.currentTimeMillis();

        if(this.mIsSilentUpgrade ==false){
            updateProgress(idx,mStartPos==0);
        }

        this.mEngine.sendCmdAsync(device, cmd, 4000, new BlockUpdateCallback(this, idx, len), sender);
    }

    /**
     * Requires mContentView to be inflated and to contain R.id.textView; init() inflates it before
     * calling showUpgradeDialog.
     */
    private void setupDialogView() {
        mDialogBuilder.setView(mContentView);
        ((TextView) this.mContentView.findViewById(R.id.textView)).setText(this.mDialogMessage);
    }

    /**
     * Posts the toast through runOnUiThread so it can be called from any thread; it needs
     * mActivity, so silent paths return before reaching it.
     */
    private void showMessage(String msg) {
        mActivity.runOnUiThread(new ToastRunnable(this, msg));
    }

    /**
     * Posts MSG_UPDATE_PROGRESS only when the text would differ from what the button already
     * shows, so repeated blocks with the same percentage post nothing. force replaces the
     * percentage with "0%". The elapsed time since mStartTime is logged as mm:ss:mmm; for example,
     * 83456 ms prints 01:23:456. mDialog must be non-null here.
     */
    private void updateProgress(int idx, boolean force) {
        String percent = getProgressText(idx);
        Button button = this.mDialog.getButton(-1);
        if (button == null) {
            return;
        }
        String upgradeing = mActivity.getResources().getString(R.string.headset_updating);
        if (!(upgradeing + "(" + percent + ")").equals(button.getText())) {
            mHandler.sendMessage(
                    mHandler.obtainMessage(MSG_UPDATE_PROGRESS, force? "0%" : percent));

            long endTime = System.currentTimeMillis();
            long  lostTime = endTime-mStartTime;

            int seconds = (int) ((lostTime / 1000) % 60);
            int minutes = (int) ((lostTime / 1000) / 60);
            int ms = (int) (lostTime %1000);

            this.log("当前进度:" + (force  ? "0%" : percent) +
                    " 耗时："
                    +  String.format("%02d",minutes)+":"+String.format("%02d",seconds)+":"+String.format("%03d",ms)
                    );
        }
    }

    /**
     * Only channel type 1 yields an address; other types, a null EDR device, or an exception all
     * yield "".
     */
    public String getEdrAddress(BluetoothDeviceExt device) {
        if (device == null) {
            return "";
        }
        String edrAddress = "";
        try {
            BluetoothDevice bluetoothDevice  =  device.getChannelType() == 1 ? device.getEdrDevice() : null;
            if (bluetoothDevice != null)
                edrAddress = bluetoothDevice.getAddress();

        } catch (Exception e) {
            e.printStackTrace();
            edrAddress = "";
        }

        return edrAddress;
    }

    /**
     * Chooses the EDR device for channel type 1 and the BLE device for type 0; any other type, or
     * a missing device, yields "".
     */
    public String resolveAddress(BluetoothDeviceExt device) {
        if (device == null) {
            return "";
        }
        BluetoothDevice bluetoothDevice = null;
        if (device.getChannelType() == 1) {
            bluetoothDevice = device.getEdrDevice();
        } else if (device.getChannelType() == 0) {
            bluetoothDevice = device.getBleDevice();
        }
        if (bluetoothDevice == null) {
            return "";
        }

        return BleUtils.getDeviceAddress(bluetoothDevice);
    }

    @Override
    public void onDownloadFailed(int errorCode) {
        log("onDownloadFailed");
        mHandler.sendEmptyMessage(3);
    }

    @Override
    public void onDownloadProgress(int currentProgress) {
        log("onDownloadProgress " + currentProgress);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, currentProgress, 0));
    }

    @Override
    public void onDownloadSuccess() {
        log("onDownloadSuccess");
        mHandler.sendEmptyMessage(2);
    }



    /**
     * The download manager and engine listener are set up before the device check, so onDestroy
     * can always cancel and remove them. A null device leads to a toast and finishing the
     * activity. Otherwise the resume address is read, the dialog is built and shown, and, only
     * when there is no URL, a file from Downloads is copied into the app's files directory before
     * MSG_START_UPDATE is posted. A failed copy is only logged, and with a URL this method does
     * not start the download itself.
     */
    protected void init() {

        mFirmwareDownloadManager = new FirmwareDownloadManager(mActivity, mUrl);
        mFirmwareDownloadManager.setListener(this);
        mEngine = MiuiMMAService.getInstance().getRegisterManager().getEngine();
        mEngine.addEventListener(mEventListener);

        if (mCurrentDevice == null) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.headset_connect_device), Toast.LENGTH_SHORT).show();
            mActivity.finish();
            return;
        }

        mAddress = resolveAddress(mCurrentDevice);

        // 恢复使用的EDR地址
        mResumeAdr = android.provider.Settings.Global.getString(mActivity.getContentResolver(), "OTA_RESUME");
        Log.d(LOG_TAG, "mResumeAdr: " + mResumeAdr);

        mDialogBuilder = mActivity.getDialogBuilder();
        mCustomTitle = mLayoutInflater.inflate(R.layout.headset_ota_title, null);
        mContentView = mLayoutInflater.inflate(R.layout.headset_ota_content, null);

        showUpgradeDialog();

        // Without a download URL, use the OTA file already placed in the Downloads folder
        if(TextUtils.isEmpty(mUrl))
        {
            try {
                String sdcaedir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        +File.separator+ Environment.DIRECTORY_DOWNLOADS+File.separator+"miuibluetooth"+File.separator+"OTA.bin";
                String destdir = mActivity.getFilesDir().getAbsolutePath()+File.separator+"OTA.bin";
                FileUtils.copyFile(new File(sdcaedir),new File(destdir));
                mHandler.sendEmptyMessage( MSG_START_UPDATE);
            } catch (Exception e) {
                Log.e(LOG_TAG,"error "+e);
            }

        }
    }

    /**
     * mDestroyed is set first so every guarded sender drops later calls. Then the download is
     * cancelled and queued handler messages are cleared. Update mode is left only if it was
     * entered and not yet exited. Each cleanup block catches its own exceptions so the listener
     * and receiver are still released.
     */
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        mDestroyed = true;
        if (mFirmwareDownloadManager != null) {
            mFirmwareDownloadManager.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            if(mModeEntered && mModeExited ==false){
                exitUpdateMode(mCurrentDevice);
            }
        }catch (Exception e){
            Log.e(LOG_TAG,"exitUpdateMode error "+e);
        }


        try {
            if (mEngine != null) {
                mEngine.removeEventListener(this.mEventListener);
            }
            if (stateReceiver != null) {
                mActivity.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
        }
        catch (Exception e){
            Log.e(LOG_TAG,"error "+e);
        }
    }

    protected void onPause2() {
        Log.d(LOG_TAG, "onPause() !!!");
    }

    protected void onStart() {

    }

    protected void onStop() {

    }


    /**
     * Service path: when a service reference exists, a new download manager is built on the
     * service context; otherwise a manager from init() must already exist. With no URL, the local
     * file is copied and the update is started only when a service reference is present; otherwise
     * the download is requested.
     */
    public void startUpgrade() {

        if(mServiceRef !=null){
            mFirmwareDownloadManager = new FirmwareDownloadManager(mServiceRef.get(), mUrl);
        }
        mFirmwareDownloadManager.setListener(this);
        if (mCurrentDevice == null) {
            Log.d(LOG_TAG,"设备未连接");
            return;
        }

        mAddress = resolveAddress(mCurrentDevice);

        // Without a download URL, use the OTA file already placed in the Downloads folder
        if(TextUtils.isEmpty(mUrl))
        {
            try {
                String sdcaedir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        +File.separator+ Environment.DIRECTORY_DOWNLOADS+File.separator+"miuibluetooth"+File.separator+"OTA.bin";
                if(mServiceRef !=null){
                    String destdir = mServiceRef.get().getFilesDir().getAbsolutePath()+File.separator+"OTA.bin";
                    FileUtils.copyFile(new File(sdcaedir),new File(destdir));
                    mHandler.sendEmptyMessage( MSG_START_UPDATE);
                }

            } catch (Exception e) {
                Log.e(LOG_TAG,"error "+e);
            }

        }
        else
        {
            startDownload();
        }
    }

    /**
     * Fetches the engine and registers the listener, then sends a command created by type 242
     * carrying a SetDeviceConfigParam built from type and hexStr; SilentUpgradeCallback handles
     * the reply. With a null device, only the listener registration happens.
     */
    public void silentUpgrade(int type,String hexStr, BluetoothDeviceExt bluetoothDeviceExt) {
        Log.d(LOG_TAG,"silentUpgradeNotify mode = "+type+" hex = "+ hexStr);
        mEngine = MiuiMMAService.getInstance().getRegisterManager().getEngine();
        mEngine.addEventListener(mEventListener);

        if (bluetoothDeviceExt != null) {
            CommonConfig[] deviceConfigParas = buildDeviceConfigParamete(type,hexStr);
            mEngine.sendCmdAsync(bluetoothDeviceExt,mEngine.createCmdByType(bluetoothDeviceExt,242,new SetDeviceConfigParam(deviceConfigParas)),2000,new SilentUpgradeCallback(this), MmaCommandTools2.getSendReceiveTools());
        }

    }

    /**
     * Acts only when the engine and its connection manager exist and the current device's type is
     * 2; mCurrentDevice must be non-null once the engine is set.
     */
    public void requestConnectionParamUpdate() {
        if (mEngine != null && mEngine.getConnectDeviceManager() != null
                && mCurrentDevice.getType() == 2) {
            Log.d(LOG_TAG, "unlock connection para update");

            BluetoothDeviceInfo deviceInfo = mEngine.getConnectDeviceManager().getBluetoothDeviceInfo(mCurrentDevice);
            mEngine.getBluetoothBle().RequestLeConnectionParamUpdate(deviceInfo, false, false);
        }
    }

    /**
     * Service-hosted constructor: mIsSilentUpgrade is true and mActivity stays null. As a result,
     * error texts are "", progress drawing is skipped, and the receiver is not registered. The
     * service is held weakly, so it may be gone by the time startUpgrade or rebootDevice reads the
     * reference.
     */
    public FirmwareUpdateController2(BluetoothHeadsetService service, BluetoothDeviceExt device, String url, String message,String onlineInfo) {

        if(service !=null)
            mServiceRef   = new WeakReference<>(service);

        mCurrentDevice = device;
        mUrl = url;
        mDialogMessage = message;
        mIsSilentUpgrade = true;
        registerStateReceiver();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(onlineInfo);
            mOnlineVersion= jsonObject.optString("OnlineVersion");
            mOnlineCode = jsonObject.optInt("OnlineVersionCode");
        } catch (JSONException e) {
            e.printStackTrace();
            mOnlineVersion= "";
            mOnlineCode = -1;
        }
        sender = MmaCommandTools2.getSendReceiveTools();
    }

    // Members the handler, the receiver and the command callbacks of this controller reach.
    static Handler getHandler(FirmwareUpdateController2 c) { return c.mHandler; }
    static FirmwareUpdateActivity getActivity(FirmwareUpdateController2 c) { return c.mActivity; }
    static boolean isSilent(FirmwareUpdateController2 c) { return c.mIsSilentUpgrade; }
    static void logFrom(FirmwareUpdateController2 c, String msg) { c.log(msg); }
    static void showMessageFrom(FirmwareUpdateController2 c, String msg) { c.showMessage(msg); }
    static String getErrorMessageFrom(FirmwareUpdateController2 c, int status, int cmdType) { return c.getErrorMessage(status, cmdType); }
    static void sendFirmwareBlockFrom(FirmwareUpdateController2 c, BluetoothDeviceExt device, int idx, int len) { c.sendFirmwareBlock(device, idx, len); }
    static void rebootDeviceFrom(FirmwareUpdateController2 c, BluetoothDeviceExt device) { c.rebootDevice(device); }
    static void enterUpdateModeFrom(FirmwareUpdateController2 c, BluetoothDeviceExt device) { c.enterUpdateMode(device); }
    static void getFirmwareUpdateStatusFrom(FirmwareUpdateController2 c, BluetoothDeviceExt device) { c.getFirmwareUpdateStatus(device); }
    static int getTotalSize(FirmwareUpdateController2 c) { return c.mTotalSize; }
    /**
     * Recorded size used by getProgressText when the block offset cannot be trusted for progress.
     */
    static void setTotalSize(FirmwareUpdateController2 c, int size) { c.mTotalSize = size; }
    static long getStartTime(FirmwareUpdateController2 c) { return c.mStartTime; }
    static void setFinished(FirmwareUpdateController2 c, boolean finished) { c.mFinished = finished; }
    static void setCrcEnabled(FirmwareUpdateController2 c, boolean crc) { c.mCrc = crc; }
    /**
     * Paired with setModeExited; onDestroy sends ExitUpdateModeCmd only while entered is true and
     * exited is false.
     */
    static void setUpdateModeEntered(FirmwareUpdateController2 c, boolean entered) { c.mModeEntered = entered; }

    /**
     * Instance counterparts of the static accessors, for collaborators that hold a reference to
     * the controller.
     */
    Handler getHandler() { return mHandler; }
    FirmwareUpdateActivity getActivity() { return mActivity; }
    boolean isSilent() { return mIsSilentUpgrade; }
    void logFrom(String msg) { log(msg); }
    void showMessageFrom(String msg) { showMessage(msg); }
    String getErrorMessageFrom(int status, int cmdType) { return getErrorMessage(status, cmdType); }
    void sendInquireUpdateFrom(BluetoothDeviceExt device, int len, int offset) { sendInquireUpdate(device, len, offset); }
    /**
     * Sends a firmware block through sendFirmwareBlock, not an InquireUpdateCmd;
     * sendInquireUpdateFrom is the path that sends the inquire command.
     */
    void requestInquireUpdateFrom(BluetoothDeviceExt device, int idx, int len) { sendFirmwareBlock(device, idx, len); }
    void getUpdateFileOffsetFrom(BluetoothDeviceExt device) { getUpdateFileOffset(device); }
    void getTargetInfoFrom(BluetoothDeviceExt device, boolean checkPin) { getTargetInfo(device, checkPin); }
    void enterUpdateModeFrom(BluetoothDeviceExt device) { enterUpdateMode(device); }
    void getFirmwareUpdateStatusFrom(BluetoothDeviceExt device) { getFirmwareUpdateStatus(device); }
    void startDownloadFrom() { startDownload(); }
    /**
     * Starts reading the local OTA.bin through downloadFile; it does nothing after onDestroy.
     */
    void startOtaUpdate() { downloadFile(); }
    AlertDialog getDialog() { return mDialog; }
    /**
     * Returns only what setPositiveButton stored; showUpgradeDialog does not fill this field.
     */
    Button getPositiveButton() { return mUpgradeButton; }
    void setPositiveButton(Button button) { mUpgradeButton = button; }
    TextView getTitleView() { return mTitleView; }
    /**
     * Returns the download URL given to the constructor, which is "" or null when the local
     * Downloads file is used.
     */
    String getFilePath() { return mUrl; }
    String getOtaFilePath() { return otaFilePath; }
    byte[] getFirmwareData() { return firmwareData; }
    void setFirmwareData(byte[] data) { firmwareData = data; }
    BluetoothDeviceExt getDevice() { return mCurrentDevice; }
    String getDeviceAddress() { return mAddress; }
    BluetoothEngineImpl getEngine() { return mEngine; }
    WeakReference<BluetoothHeadsetService> getServiceRef() { return mServiceRef; }
    boolean isFinished() { return mFinished; }
    void setFinished(boolean finished) { mFinished = finished; }
    long getStartTime() { return mStartTime; }
    void setStartTime(long time) { mStartTime = time; }
    void setModeExited(boolean exited) { mModeExited = exited; }
    int getOnlineVersionCode() { return mOnlineCode; }
    String getOnlineVersion() { return mOnlineVersion; }
}
