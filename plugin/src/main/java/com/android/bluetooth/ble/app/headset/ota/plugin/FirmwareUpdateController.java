/*
 * Runs a headset firmware upgrade over asynchronous RCSP commands, either behind a dialog hosted
 * by FirmwareUpdateActivity or silently for BluetoothHeadsetServicePlugin. The image is
 * downloaded, or copied from a Downloads subfolder when no URL is given, and then read fully into
 * memory on a worker thread. A chain of commands follows: fetch the file-flag offset, ask whether
 * the device may update, enter update mode, send each block the device asks for, read the final
 * status and reboot. Every step reports through mHandler on the main looper, which drives the
 * dialog's positive button and title. The isSilentUpgrade flag, fixed by the constructor, decides
 * whether any UI or activity access happens at all, and onDestroy stops the chain.
 */
package com.android.bluetooth.ble.app.headset.ota.plugin;

import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bluetooth.R;
import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.app.fastconnect.InflectHelper;
import com.android.bluetooth.ble.app.headset.control.plugin.MmaCommandTools;
import com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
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
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.InquireUpdateResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import miuix.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the headset firmware download and OTA upgrade, either with a dialog in
 * FirmwareUpdateActivity or silently from BluetoothHeadsetServicePlugin.
 */
public class FirmwareUpdateController implements FirmwareDownloadManager.OnDownloadListener {

    /**
     * Hosting activity for dialog mode; it stays null in silent mode, which is why every silent
     * path returns before showUpdateMsg or a resource lookup.
     */
    private FirmwareUpdateActivity mContext;
    /**
     * Weak so the controller does not keep the service alive; rebootDevice fills it from the
     * static service instance when the dialog constructor left it null.
     */
    private WeakReference<BluetoothHeadsetServicePlugin> mServiceContext = null;
    private LayoutInflater mLayoutInflater;
    private View mCustomTitleView;
    private View mView;
    /**
     * An empty URL switches both entry points to copying a local OTA.bin instead of downloading.
     */
    private String mUrl;
    private String mMessage;
    private String mVersion;
    /**
     * Compared with the version code the device reports after rebooting; -1 when the JSON cannot
     * be parsed.
     */
    private int mVersionCode;
    private AlertDialog.Builder mAlertParams;
    private AlertDialog mAlert;
    /**
     * Gates the verbose output of Logd.
     */
    private boolean DEBUG = true;
    private TextView mMainTitle;
    /**
     * Positive dialog button, refreshed by mHandler and the disconnect handler before use so it
     * always refers to the current dialog.
     */
    private Button button;
    private FirmwareDownloadManager mDownloadManager;
    private BluetoothDeviceExt mDeviceExt;
    private String mAddress;
    private BluetoothEngineImpl mEngineImpl;
    /**
     * Whole firmware image, filled by the readFile worker thread; every offset and length the
     * device sends back indexes into it.
     */
    private byte[] mData;
    private String mOtaFile;
    private static final String TAG = "FirmwareUpdateController";
    /**
     * Set right after the enter-update-mode request is sent; elapsed-time logs and reconnect
     * timings are measured from it.
     */
    private long mBeginTime;
    private long mLastTime;
    /**
     * Offset that progress is measured from; zero until the first nonzero block offset below half
     * the image is seen.
     */
    private int mStartPos = 0;
    /**
     * True once the device accepts update mode; onDestroy uses it to decide whether an exit
     * command is needed.
     */
    private boolean mUpdateMode;
    /**
     * Taken from the enter-update-mode response; when true every block read from mData gets 4
     * extra CRC32 bytes.
     */
    private boolean mNeedCRC;
    /**
     * Set when the final status reports success and cleared on failure; onConnection consumes it
     * once to run the version check after reboot.
     */
    private boolean mIsOtaSuccess = false;
    /**
     * Set by onDestroy; each command step checks it first, so replies still in flight cannot start
     * a new step.
     */
    private boolean mIsActivityDestroyed = false;

    /**
     * Button tag for the failed or retry state; a click in that state finishes the activity.
     */
    private static final String ERROR_TAG = "error";

    /**
     * Running total of the block lengths requested so far, starting with the first block;
     * getProgressText divides it against the image size.
     */
    private int mDataSentSize = 0;
    private boolean isSilentUpgrade = false;
    /**
     * Set when the last block is acknowledged in silent mode, so onDestroy does not send an exit
     * command for a finished transfer.
     */
    private boolean mIsSilentOtaCompleted = false;
    /**
     * Command tools passed to almost every sendCmdAsync call in this class.
     */
    public CommonUtil.sendAndReceiverTools mTools;

    /**
     * Message codes for mHandler; all of them are posted from callbacks or threads and handled on
     * the main looper.
     */
    private static final int MSG_UPDATE_DOWNLOAD = 1;
    private static final int MSG_DOWNLOAD_OK = 2;
    private static final int MSG_DOWNLOAD_FAIL = 3;
    private static final int MSG_UPDATE_OK = 4;
    private static final int MSG_UPDATE_FAIL = 5;
    private static final int MSG_UPDATE_PROGRESS = 6;
    private static final int MSG_GET_UPDATE_FILE_OFFSET = 7;
    private static final int MSG_CHECK_UPDATE_FINISH = 8;
    private static final int MSG_UPDATE_SYNC = 9;

    /**
     * 240000 ms, four minutes. After a successful status read a MSG_UPDATE_FAIL carrying "timeout"
     * is delayed by this much, and only a matching version read after reconnect removes it.
     */
    private static final int UPDATE_SYNC_TIMEOUT = 240000;

    /**
     * Dialog-mode constructor. From json {"OnlineVersion":"1.2","OnlineVersionCode":12} it keeps
     * "1.2" and 12; a missing key gives "" or 0 through optString and optInt, while unparsable
     * JSON gives "" and -1.
     */
    protected FirmwareUpdateController(FirmwareUpdateActivity activity,
            BluetoothDeviceExt device,
            String url, String message, String json) {
        mContext = activity;
        mLayoutInflater = LayoutInflater.from(mContext);
        mDeviceExt = device;
        mUrl = url;
        mMessage = message;
        try {
            JSONObject jsonObject = new JSONObject(json);
            mVersion = jsonObject.optString("OnlineVersion");
            mVersionCode = jsonObject.optInt("OnlineVersionCode");
        } catch (JSONException e) {
            e.printStackTrace();
            mVersion = "";
            mVersionCode = -1;
        }
        // Shared command tools used for every command this controller sends with tools.
        mTools = MmaCommandTools.getTools();
    }

    /**
     * Silent-mode constructor; it never sets mContext or mLayoutInflater, and isSilentUpgrade
     * makes every later step skip dialog and toast work.
     */
    public FirmwareUpdateController(BluetoothHeadsetServicePlugin context,
                                    BluetoothDeviceExt device,
                                    String url, String message, String json) {
        // A null service leaves mServiceContext null, so silent failures cannot be reported back
        // and the download manager is not created here.
        if (context != null) {
            mServiceContext = new WeakReference<BluetoothHeadsetServicePlugin>(context);
        }
        mDeviceExt = device;
        mUrl = url;
        mMessage = message;
        isSilentUpgrade = true;//静默升级不需要UI界面，只需要干活
        try {
            JSONObject jsonObject = new JSONObject(json);
            mVersion = jsonObject.optString("OnlineVersion");
            mVersionCode = jsonObject.optInt("OnlineVersionCode");
        } catch (JSONException e) {
            e.printStackTrace();
            mVersion = "";
            mVersionCode = -1;
        }
        mTools = MmaCommandTools.getTools();
    }

    /**
     * Second step of the silent flow, run from the success reply in silentUpgradeNotify after that
     * method has set mEngineImpl and registered the listener; the command chain started by
     * MSG_DOWNLOAD_OK relies on both.
     */
    public void silentDownload() {
        // 静默升级下载
        if (mServiceContext != null) {
            mDownloadManager = new FirmwareDownloadManager(mServiceContext.get(), mUrl);
        }
        mDownloadManager.registerDownloadListener(this);

        if (mDeviceExt == null) {
            Log.d(TAG, "设备未连接");
            return;
        }
        // Remembered so onConnection and onDiscovery can recognise the same headset when it comes
        // back after rebooting.
        mAddress = getEdrAddress(mDeviceExt);

        // With no URL the image is copied from Downloads/miuibluetooth/OTA.bin into the service's
        // files directory; MSG_DOWNLOAD_OK is posted only if the copy returns without throwing,
        // otherwise the error is logged and the flow stops.
        if (TextUtils.isEmpty(mUrl)){
            try {
                String sourceSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + Environment.DIRECTORY_DOWNLOADS + File.separator + "miuibluetooth" + File.separator + "OTA.bin";
                if (mServiceContext != null) {
                    String destinationPath = mServiceContext.get().getFilesDir().getAbsolutePath() + File.separator + "OTA.bin";
                    InflectHelper.CopyFile(new File(sourceSdcardPath), new File(destinationPath));
                    mHandler.sendEmptyMessage(MSG_DOWNLOAD_OK);
                }
            } catch (Exception e) {
                Log.e(TAG, "error " + e);
            }
        } else {
            processDownload();
        }
    }

    /**
     * Dialog-mode setup, run once by the activity. The listener is registered before the device
     * null check so onDestroy can always remove it, and the dialog is built before the empty-URL
     * copy because mHandler drops every message while the dialog or its button is missing.
     */
    protected void onActivityCreated() {
        mDownloadManager = new FirmwareDownloadManager(mContext, mUrl);
        mDownloadManager.registerDownloadListener(this);

        MiuiMMAService mmaService = MiuiMMAService.getMMAService();
        mEngineImpl = mmaService.getMMARegisterManager().getBluetoothEngineImpl();
        mEngineImpl.addEventListener(mIBluetoothEventListener);

        //防空保护
        if (mDeviceExt == null) {
            // Without a device the activity is closed at once; no dialog or download is started.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();
            mContext.finish();
            return;
        }

        mAddress = getEdrAddress(mDeviceExt);

        // The builder belongs to the activity; initDialog fills it, and the activity then builds
        // and shows the dialog.
        mAlertParams = mContext.getAlertParams();
        //准备CustomTitle
        mCustomTitleView = mLayoutInflater.inflate(R.layout.customtitle, null);
        //准备view
        mView = mLayoutInflater.inflate(R.layout.ota_view, null);

        initDialog();

        // With no URL the local image is copied now and MSG_DOWNLOAD_OK is posted, so the upgrade
        // starts without waiting for the update button; with a URL nothing happens until the
        // click.
        if (TextUtils.isEmpty(mUrl)){
            try {
                String sourceSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + Environment.DIRECTORY_DOWNLOADS + File.separator + "miuibluetooth" + File.separator + "OTA.bin";
                String destinationPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "OTA.bin";
                InflectHelper.CopyFile(new File(sourceSdcardPath), new File(destinationPath));
                mHandler.sendEmptyMessage(MSG_DOWNLOAD_OK);
            } catch (Exception e) {
                Log.e(TAG, "error " + e);
            }
        }
    }

    /**
     * 初始化alert
     */
    private void initDialog() {
        //设置CustomTitle
        mAlertParams.setCustomTitle(mCustomTitleView);
        //设置主标题
        if (mCustomTitleView != null) {
            // Title shows the online-version label, and the subtitle below shows mVersion, which
            // is empty when the JSON could not be parsed.
            mMainTitle = mCustomTitleView.findViewById(R.id.dialog_title);
            if (mMainTitle != null) {
                mMainTitle.setText(mContext.getResources().getString(R.string.online_version_text));
            }
            //设置副标题版本
            TextView subMainTitle = mCustomTitleView.findViewById(R.id.online_title);
            if (subMainTitle != null) {
                subMainTitle.setText(mVersion);
            }
        }
        // Puts the release notes into the dialog body before the builder is used.
        setItems();
        // The builder gets a null listener; the real listener is set on the button view after the
        // dialog exists, so a click does not dismiss the dialog and the same button can move
        // through several states.
        mAlertParams.setPositiveButton(mContext.getResources().getString(R.string.update_button), null);
        // Show
        mContext.setActivityAlert();
        // The controller is fetched after setActivityAlert; all the button calls below depend on
        // it having been built by then.
        mAlert = mContext.getAlertController();

        mAlert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        // The tag acts as the dialog's state: "default", then "downloading", "updating", "sync",
        // and finally "ok" or ERROR_TAG. Clicks act only on "default", "ok" and ERROR_TAG.
        mAlert.getButton(AlertDialog.BUTTON_POSITIVE).setTag("default");
        mAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当用户点击更新时
                if ("default".equals(mAlert.getButton(AlertDialog.BUTTON_POSITIVE).getTag())) {
                    mAlert.getButton(AlertDialog.BUTTON_POSITIVE).setText(mContext.getResources().getString(R.string.downloading_text) + "...");
                    mAlert.getButton(AlertDialog.BUTTON_POSITIVE).setTag("downloading");
                    mAlert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    //下载更新文件
                    if (TextUtils.isEmpty(mUrl)){
                        mHandler.sendEmptyMessage(MSG_DOWNLOAD_OK);
                    } else {
                        processDownload();
                    }
                } else if ("ok".equals(mAlert.getButton(AlertDialog.BUTTON_POSITIVE).getTag())
                        || ERROR_TAG.equals(mAlert.getButton(AlertDialog.BUTTON_POSITIVE).getTag())) {
                    mContext.finish();
                }
            }
        });
    }

    /**
     * Puts mView, the body inflated from R.layout.ota_view, into the dialog and shows mMessage in
     * its update_detail text.
     */
    private void setItems() {
        //显示升级详情
        mAlertParams.setView(mView);
        TextView updateDetail = mView.findViewById(R.id.update_detail);
        updateDetail.setText(mMessage);
    }

    /**
     * Download callbacks only post to mHandler, so all button and title changes happen on the main
     * looper whatever thread reports them.
     */
    @Override
    public void onDownloadSuccess() {
        Logd("onDownloadSuccess");
        mHandler.sendEmptyMessage(MSG_DOWNLOAD_OK);
    }

    @Override
    public void onDownloadProgress(int progress) {
        Logd("onDownloadProgress " + progress);
        // The percentage travels in arg1; for example 42 becomes the label downloading_text +
        // "(42%)".
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DOWNLOAD, progress, 0));
    }

    @Override
    public void onDownloadFailed(int reason) {
        Logd("onDownloadFailed");
        // The reason code is dropped; every download failure is handled the same way.
        mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
    }

    /**
     * Starts the network download; completion comes back through the three listener methods above.
     */
    private void processDownload() {
        mDownloadManager.handleDownload();
    }

    /**
     * Entry point of the silent flow. It takes the engine from the MMA service, registers the
     * event listener and sends command type 0xF2 carrying one config entry, with a 2000 ms
     * timeout. Status 0 starts silentDownload, status 3 posts MSG_UPDATE_FAIL, and any other
     * status is ignored. The parameter mDeviceExt shadows the field: the command goes to the
     * argument, while silentDownload works on the field given to the constructor.
     */
    public void silentUpgradeNotify(int type, String value, BluetoothDeviceExt mDeviceExt) {
        Log.d(TAG, "silentUpgradeNotify mode = " + type + " hex = " + value);
        MiuiMMAService mmaService = MiuiMMAService.getMMAService();
        mEngineImpl = mmaService.getMMARegisterManager().getBluetoothEngineImpl();
        mEngineImpl.addEventListener(mIBluetoothEventListener);
        if (mDeviceExt != null) {

            CommonConfig[] commonConfigs = buildDeviceConfigParamete(type, value);
            mEngineImpl.sendCmdAsync(mDeviceExt,
                    mEngineImpl.createCmdByType(mDeviceExt, 0xF2,
                            new SetDeviceConfigParam(commonConfigs)),
                    2000,
                    new CommandCallback() {
                        @Override
                        public void onCommandResponse(BluetoothDeviceExt device, CommandBase cmd) {
                            if (cmd.getStatus() == 0){
                                Log.d(TAG, "headset reply success. start silent download");
                                silentDownload();
                            } else if (cmd.getStatus() == 3) {
                                Log.d(TAG, "headset reply busy, stop silent upgrade");
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                                }
                            }
                        }

                        @Override
                        public void onErrCode(BluetoothDeviceExt device, BaseError error) {
                            Log.d(TAG, "setDeviceConfig failed " + error + " stop silent upgrade");
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                            }
                        }
                    }, MmaCommandTools.getTools());
        }
    }

    /**
     * Wraps the value in a single CommonConfig whose length is the decoded byte count plus 2 for
     * the type, matching the type-2bytes value-nbytes layout; a 3-byte value gives a length of 5.
     */
    private CommonConfig[] buildDeviceConfigParamete(int type, String value) {
        //type-2bytes value-nbytes
        Log.d(TAG, "buildDeviceConfigParamete " + value + " " + value.length());
        CommonConfig[] commonConfigs = new CommonConfig[1];
        byte[] bytes = BleUtils.hexStringToBytes(value);
        CommonConfig commonConfig = new CommonConfig();
        commonConfig.setLength(bytes.length + 2);
        commonConfig.setType(type);
        commonConfig.setValue(bytes);
        commonConfigs[0] = commonConfig;
        return commonConfigs;
    }


    /**
     * @param middleUpdate true:中途获取一次升级标志位,false:重连回来获取一次升级标志位
     */
    private void readUpdateFlag(BluetoothDeviceExt device, boolean middleUpdate) {

        GetTargetInfoCmd targetInfoCmd;
        if(middleUpdate) {
            targetInfoCmd = new GetTargetInfoCmd(new GetTargetInfoParam(0x0100));
        } else {
            targetInfoCmd = new GetTargetInfoCmd(new GetTargetInfoParam(-1));
        }
        mEngineImpl.sendCmdAsync(device, targetInfoCmd,
                2000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt device, CommandBase cmd) {
                        final GetTargetInfoResponse response = ((GetTargetInfoCmd) cmd).getResponse();
                        if (response != null && response.getRawData() != null) {
                            Logd("raw mData : " + CHexConver.byte2HexStr(response.getRawData(), response.getRawData().length));
                            if (middleUpdate) {
                                return;
                            }
                            Log.d(TAG, "GetTargetInfo VersionCode=" + mVersionCode + " " + response.getVersionCode() + " Version=" + mVersion + " " + response.getVersionName());

                            // The version matched: the four-minute timeout is removed before
                            // MSG_UPDATE_OK is posted, so the dialog cannot flip back to failed
                            // later.
                            if (mVersionCode == response.getVersionCode()) {
                                mHandler.removeMessages(MSG_UPDATE_FAIL);
                                //显示更新状态UI
                                mHandler.sendEmptyMessage(MSG_UPDATE_OK);
                                if (isSilentUpgrade) return;
                                showUpdateMsg(mContext.getResources().getString(R.string.update_finished));
                            } else {
                                // Any other device version counts as a failed upgrade, for example
                                // 11 reported against 12 expected.
                                mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                                if (isSilentUpgrade) return;
                                showUpdateMsg(mContext.getResources().getString(R.string.update_fail));
                            }

                        } else {
                            Log.e(TAG, "读取升级是否需要重连标志位失败！");
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt device, BaseError error) {
                        Log.e(TAG, "-onErrCode- err : " + error);
                        Log.e(TAG, "读取升级是否需要重连标志位失败！");
                    }
                }, mTools
        );
    }

    /**
     * Reads the image on a new thread so file I/O never blocks the main looper, then posts
     * MSG_GET_UPDATE_FILE_OFFSET to continue the chain on the handler. It reads from
     * FirmwareDownloadManager.FILE_PATH, whichever path produced the file.
     */
    private void readFile() {
        if (mIsActivityDestroyed) {
            return;
        }
        mOtaFile = FirmwareDownloadManager.FILE_PATH + "OTA.bin";
        new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = new FileInputStream(mOtaFile);
                    // The whole image is held in memory, so every later block is an array copy
                    // from mData with no further file access.
                    mData = new byte[is.available()];
                    is.read(mData);
                    is.close();
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_UPDATE_FILE_OFFSET));
                    }
                    Logd("read bfu:" + CHexConver.byte2HexStr(mData, 30));
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "升级文件读取失败");
                    // A read failure ends the chain here without posting MSG_UPDATE_FAIL; only
                    // dialog mode shows a toast.
                    if (isSilentUpgrade) return;
                    showUpdateMsg(mContext.getResources().getString(R.string.update_readming_fail));
                }
            }
        }.start();
    }

    /***
     *  输入一个 byte[] 为的数据（full）,计算 其中 一部分数据 (start, start+len)的 CRC32 校验.
     * @param bfu byte[]
     * @param start   起始位置
     * @param len     数据长度
     */
    private byte[] generateCRC32Data(byte[] bfu, int start, int len) {
        // CRC32 covers only bfu[start, start+len). getValue returns a long in the unsigned 32-bit
        // range; the int cast keeps those 32 bits, and ByteBuffer writes them big-endian, so
        // 0x12345678 becomes 12 34 56 78.
        CRC32 crc32 = new CRC32();
        crc32.update(bfu, start, len);
        long value = crc32.getValue();

        byte[] bytes = new byte[4];
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.putInt((int)value);
        Logd("[generateCRC32Data] long value: " + value + ", byte array " + bytes.toString());
        return bytes;
    }

    /**
     * 根据起始位置及数据长度读取并计算数据块
     */
    private byte[] readBlockData(int startIndex, int len) {
        // The slice is copied first and the CRC, when needed, is appended after it. For offset
        // 100, length 512 and CRC on, the buffer is 516 bytes, with bytes 512 to 515 holding the
        // CRC of mData[100..611].
        Logd("offset=" + startIndex + " len=" + len);
        byte[] buffer = new byte[len + (mNeedCRC ? 4 : 0)];
        try {
            // A range outside mData throws here; the catch posts MSG_UPDATE_FAIL and returns null,
            // and callers stop on null.
            System.arraycopy(mData, startIndex, buffer, 0, len);
            if (mNeedCRC) {
                byte[] crc32 = generateCRC32Data(mData, startIndex, len);
                System.arraycopy(crc32, 0, buffer, len, 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
            if (isSilentUpgrade) return null;
            showUpdateMsg(mContext.getResources().getString(R.string.update_fail));
            return null;
        }
        return buffer;
    }

    /**
     * 获取升级文件头标志长度、偏移
     */
    private void getUpdateFileOffsetCmd(BluetoothDeviceExt device) {
        // First device command. Status 0 passes the flag length and offset to
        // checkInquireUpdateCmd, status 3 resends the same request at once, and any other status
        // or an error fails the upgrade.
        if (mIsActivityDestroyed) {
            return;
        }
        GetUpdateFileOffsetCmd getUpdateFileOffsetCmd = new GetUpdateFileOffsetCmd();
        mEngineImpl.sendCmdAsync(device, getUpdateFileOffsetCmd, 2000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt device,
                                                  CommandBase cmd) {
                        Logd(cmd.toString());
                        GetUpdateFileOffsetCmd getUpdateFileOffsetCmd = (GetUpdateFileOffsetCmd) cmd;
                        if (cmd.getStatus() == 0) {
                            int len = getUpdateFileOffsetCmd.getResponse()
                                    .getUpdateFileFlagLen();
                            int index = getUpdateFileOffsetCmd.getResponse()
                                    .getUpdateFileFlagOffset();
                            checkInquireUpdateCmd(device, len, index);
                        } else if (cmd.getStatus() == 3) {
                            getUpdateFileOffsetCmd(device);
                        } else {
                            Log.e(TAG, "获取设备所需升级文件标识信息偏移取设备所需升级文件标识信息偏移失败");
                            mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                            if (isSilentUpgrade) return;
                            showUpdateMsg(mContext.getResources().getString(R.string.device_update_invalid));
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt device,
                                          BaseError error) {
                        Log.e(TAG, error.getMessage());
                        mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                        if (isSilentUpgrade) return;
                        showUpdateMsg(mContext.getResources().getString(R.string.device_update_invalid));
                    }
                }, mTools);
    }

    /**
     * 询问设备是否可以升级
     *
     * @param len   升级文件头标识符长度
     * @param index 升级文件头偏移
     */
    private void checkInquireUpdateCmd(BluetoothDeviceExt device, int len,
                                       int index) {
        // Sends the file-flag bytes from the image so the device can judge the upgrade. mNeedCRC
        // is set only later, in enterUpdateMode, so a new controller sends these bytes without a
        // CRC.
        if (mIsActivityDestroyed) {
            return;
        }
        InquireUpdateParam param = new InquireUpdateParam();
        byte[] buffer = readBlockData(index, len);
        if (buffer == null) {
            return;
        }
        // Sends the flag bytes read from the image inside the inquiry parameter.
        param.setUpdateFileFlagData(buffer);

        InquireUpdateCmd inquireUpdateCmd = new InquireUpdateCmd(param);
        mEngineImpl.sendCmdAsync(device, inquireUpdateCmd, 2000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt device,
                                                  CommandBase cmd) {
                        Logd("-checkInquireUpdateCmd- > " + cmd.toString());
                        if (cmd.getStatus() == 0) {
                            InquireUpdateCmd inquireUpdateCmd = (InquireUpdateCmd) cmd;
                            InquireUpdateResponse response = inquireUpdateCmd.getResponse();
                            // 标志位为 0、3、35 时可以升级
                            if (inquireUpdateCmd.getResponse().getCanUpdateFlag() == 0
                                    || inquireUpdateCmd.getResponse().getCanUpdateFlag() == 3
                                    || inquireUpdateCmd.getResponse().getCanUpdateFlag() == 35) {
                                // backupFlag is 1 only for flag 3 and is only logged; the same
                                // enterUpdateMode call follows for all three accepted flags.
                                int backupFlag = inquireUpdateCmd.getResponse().getCanUpdateFlag() == 3 ? 1 : 0;
                                //进入升级模式
                                Logd("-checkInquireUpdateCmd- >>>>> enterUpdateMode, backupFlag: " + backupFlag);
                                enterUpdateMode(device);
                                // Timing starts when the enter request is sent; the reply arrives
                                // later.
                                mBeginTime = System.currentTimeMillis();
                            } else {
                                mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                                if (response.getCanUpdateFlag() == 1) {
                                    Log.e(TAG, "设备电量低，不可升级");
                                    if (isSilentUpgrade) return;
                                    showUpdateMsg(mContext.getResources().getString(R.string.device_update_low_bat));
                                } else if (response.getCanUpdateFlag() == 2) {
                                    Log.e(TAG, "升级固件信息错误，设备不可升级");
                                    if (isSilentUpgrade) return;
                                    showUpdateMsg(mContext.getResources().getString(R.string.device_update_sn_no_match));
                                } else {
                                    // Flags other than 1 and 2 go through getMsg with marker 226,
                                    // so known codes such as 18 get their own text and unknown
                                    // codes fall back to inquire_device_fail.
                                    String msg = getMsg(response.getCanUpdateFlag(), 226);
                                    Log.e(TAG, "不可升级 flag="
                                            + response.getCanUpdateFlag() + "msg: " + msg);
                                    if (isSilentUpgrade) return;
                                    showUpdateMsg(msg);
                                }
                                mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                            }
                        } else if (cmd.getStatus() == 3) {
                            // Status 3 repeats the inquiry with the same length and offset,
                            // without delay.
                            checkInquireUpdateCmd(device, len, index);
                        } else {
                            Log.e(TAG, "查询设备是否可升级失败");
                            mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                            if (isSilentUpgrade) return;
                            showUpdateMsg(mContext.getResources().getString(R.string.inquire_update_fail));
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt device,
                                          BaseError error) {
                        Log.e(TAG, error.toString());
                        mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                        if (isSilentUpgrade) return;
                        showUpdateMsg(mContext.getResources().getString(R.string.inquire_update_fail));
                    }
                }, mTools);
    }

    /**
     * 进入设备升级模式
     */
    private void enterUpdateMode(BluetoothDeviceExt device) {
        Logd("--------------------enterUpdateMode --------------------- ");
        if (mIsActivityDestroyed) {
            return;
        }
        // The reply gives the CRC flag, whether update mode was entered, and the offset and length
        // of the first block the device wants.
        EnterUpdateModeCmd enterUpdateModeCmd = new EnterUpdateModeCmd();
        mEngineImpl.sendCmdAsync(device, enterUpdateModeCmd, 2000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt device,
                                                  CommandBase cmd) {
                        Logd("enterUpdateMode >>> status : " + cmd.getStatus());
                        if (cmd.getStatus() == 0) {
                            EnterUpdateModeCmd enterUpdateModeCmd = (EnterUpdateModeCmd) cmd;
                            // Set before the first block is read, so that block already carries
                            // its CRC when the device asks for one.
                            mNeedCRC = enterUpdateModeCmd.getResponse()
                                    .getCRC32Flag() == 1;
                            if (enterUpdateModeCmd.getResponse()
                                    .getCanUpdateFlag() == 0) {
                                //设备进入升级模式
                                mUpdateMode = true;
                                //获取第一包数据
                                int index = enterUpdateModeCmd.getResponse()
                                        .getFirstDataOffsetAddr();
                                int len = enterUpdateModeCmd.getResponse()
                                        .getFirstDataLen();
                                Logd("enterUpdateModeCmd.getResponse()=" + enterUpdateModeCmd.getResponse().toString());
                                Logd("请保持不要移动设备，保证设备不要断电。");
                                //发送第一包数据
                                mDataSentSize = len;
                                sendDataBlock(device, index, len);
                                if (isSilentUpgrade) return;
                                showUpdateMsg(mContext.getResources().getString(R.string.keep_not_move));
                            } else {
                                Log.e(TAG, "进入升级模式失败");
                                mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                                if (isSilentUpgrade) return;
                                showUpdateMsg(mContext.getResources().getString(R.string.enter_update_fail));
                            }
                        } else if (cmd.getStatus() == 3) {
                            // Status 3 repeats the request without delay.
                            enterUpdateMode(device);
                        } else {
                            Log.e(TAG, "进入升级模式失败");
                            mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                            if (isSilentUpgrade) return;
                            showUpdateMsg(mContext.getResources().getString(R.string.enter_update_fail));
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt device,
                                          BaseError error) {
                        Log.e(TAG, error.toString());
                        mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                        if (isSilentUpgrade) return;
                        showUpdateMsg(mContext.getResources().getString(R.string.enter_update_fail));
                    }
                }, mTools);
    }

    /**
     * 发送数据块
     *
     * @param device
     * @param offset 起始位置
     * @param len    数据长度
     */
    private void sendDataBlock(BluetoothDeviceExt device, final int offset, final int len) {
        // Sends one block and chains the next one. A zero result gives the next offset, length and
        // delay, and MSG_CHECK_UPDATE_FINISH is posted after that delay with the device in obj. A
        // nonzero result fails with getMsg marker 229. Status 3 resends this same block after 1000
        // ms. The 4000 ms timeout is twice that of the other commands.
        if (mIsActivityDestroyed) {
            return;
        }
        FirmwareUpdateBlockParam param = new FirmwareUpdateBlockParam();
        final FirmwareUpdateBlockCmd firmwareUpdateBlockCmd = new FirmwareUpdateBlockCmd(
                param);
        byte[] buffer = readBlockData(offset, len);
        if (buffer == null) {
            return;
        }
        param.setFirmwareUpdateBlockData(buffer);

        // The first nonzero offset below half the image becomes the progress start. For a
        // 100000-byte image, a first offset of 4096 sets mStartPos to 4096; an offset of 60000
        // leaves it 0 until a later offset below 50000 arrives.
        if (mStartPos == 0 && offset != 0) {
            if (offset < mData.length / 2) {
                mStartPos = offset;
            }
        }
        mLastTime = System.currentTimeMillis();
        // Progress touches mAlert, so it runs only in dialog mode; silent mode shows no progress.
        if (!isSilentUpgrade) {
            updateProgress(offset, mStartPos == 0);
        }

        mEngineImpl.sendCmdAsync(device, firmwareUpdateBlockCmd, 4000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt device,
                                                  CommandBase cmd) {
                        if (cmd.getStatus() == 0) {
                            FirmwareUpdateBlockCmd firmwareUpdateBlockCmd = (FirmwareUpdateBlockCmd) cmd;
                            if (firmwareUpdateBlockCmd.getResponse().getResult() != 0) {
                                Log.e(TAG, "firmwareUpdateBlockCmd.getResponse()=" + firmwareUpdateBlockCmd.getResponse().toString());
                                Log.e(TAG, "数据块发送失败1");
                                mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                                if (isSilentUpgrade) return;
                                if (mContext == null) return;
                                // Known result codes get their own text, and any other result
                                // falls back to update_fail because the marker is not 226.
                                String msg = getMsg(firmwareUpdateBlockCmd.getResponse()
                                        .getResult(), 229);
                                showUpdateMsg(msg);
                            } else {
                                //设备告诉下一包数据的起始位置与长度
                                int index = firmwareUpdateBlockCmd.getResponse()
                                        .getNextUpdateBlockOffsetAddr();
                                int len = firmwareUpdateBlockCmd.getResponse()
                                        .getNextUpdateBlockLen();
                                //设备告诉下一包数据发送需要等待时间
                                int sendDelay = firmwareUpdateBlockCmd
                                        .getResponse().getSendDelayMs();

                                Logd("ota progress delay:" + sendDelay + " ms");
                                // The length of the block just requested is added now, before it
                                // is sent, so progress runs one block ahead of what the device has
                                // received.
                                mDataSentSize += len;
                                // 延迟发送下一包
                                mHandler.sendMessageDelayed(
                                        mHandler.obtainMessage(MSG_CHECK_UPDATE_FINISH, index,
                                                len, device), sendDelay);
                            }
                        } else if (cmd.getStatus() == 3) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendDataBlock(device, offset, len);
                                }
                            }, 1000);
                        } else {
                            Log.e(TAG, "数据块发送失败2");
                            mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                            if (isSilentUpgrade) return;
                            showUpdateMsg(mContext.getResources().getString(R.string.update_fail));
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt device,
                                          BaseError error) {
                        Log.e(TAG, error.toString());
                        mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                        if (isSilentUpgrade) return;
                        showUpdateMsg(mContext.getResources().getString(R.string.update_fail));
                    }
                }, mTools);
    }

    /**
     * 获取设备升级状态
     */
    private void readUpdateState(BluetoothDeviceExt device) {
        // Reads the device's final verdict once the last block has been acknowledged. Elapsed time
        // is logged as mm:ss:mmm; 125340 ms gives 125 s, 2 min 5 s, shown as 02:05:340. Result 0
        // starts the reboot-and-verify path; results 1 to 5 are logged with their meanings and
        // fail the upgrade.
        if (mIsActivityDestroyed) {
            return;
        }
        FirmwareUpdateStatusCmd firmwareUpdateStatusCmd = new FirmwareUpdateStatusCmd();
        mEngineImpl.sendCmdAsync(device, firmwareUpdateStatusCmd, 2000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt device,
                                                  CommandBase cmd) {
                        Logd(cmd.toString() + "\tthread name="
                                + Thread.currentThread().getName()
                                + "\n cmd.getStatus()=" + cmd.getStatus());
                        long cost = System.currentTimeMillis() - mBeginTime;
                        long totalSeconds;
                        int minutes, seconds, ms;
                        totalSeconds = cost / 1000;
                        minutes = (int) (totalSeconds / 60);
                        seconds = (int) (totalSeconds % 60);
                        ms = (int) (cost % 1000);
                        String costInfo = "\n耗时：" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ":" + String.format("%03d", ms);
                        if (cmd.getStatus() == 0) {
                            FirmwareUpdateStatusCmd firmwareUpdateStatusCmd = (FirmwareUpdateStatusCmd) cmd;
                            if (firmwareUpdateStatusCmd.getResponse().getResult() == 0) {
                                //显示更新状态UI
                                mIsOtaSuccess = true;
                                // The order matters: mIsOtaSuccess is set, the dialog shows the
                                // sync state, and the timeout is armed before the reboot, so the
                                // reconnect handled in onConnection can verify the version or the
                                // timeout ends the wait.
                                mHandler.sendEmptyMessage(MSG_UPDATE_SYNC);
                                Message msg = new Message();
                                msg.what = MSG_UPDATE_FAIL;
                                msg.obj = "timeout";
                                mHandler.sendMessageDelayed(msg, UPDATE_SYNC_TIMEOUT);
                                rebootDevice(device);
                                if (isSilentUpgrade) return;
                                showUpdateMsg(mContext.getResources().getString(R.string.FOTA_file_have_done_and_reboot_your_device));
                            } else {
                                if (firmwareUpdateStatusCmd.getResponse()
                                        .getResult() == 1) {
                                    Log.e(TAG, costInfo + "数据校验失败");
                                } else if (firmwareUpdateStatusCmd
                                        .getResponse().getResult() == 2) {
                                    Log.e(TAG, costInfo + "升级失败");
                                } else if (firmwareUpdateStatusCmd
                                        .getResponse().getResult() == 3) {
                                    Log.e(TAG, costInfo + "升级失败，加密key不匹配");
                                } else if (firmwareUpdateStatusCmd
                                        .getResponse().getResult() == 4) {
                                    Log.e(TAG, costInfo + "升级失败，升级文件出错");
                                } else if (firmwareUpdateStatusCmd
                                        .getResponse().getResult() == 5) {
                                    Log.e(TAG, costInfo + "升级失败，升级类型出错，仅code,type");
                                } else {
                                    Log.e(TAG, costInfo + "升级状态为未定义");
                                }
                                mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                                if (isSilentUpgrade) return;
                                showUpdateMsg(mContext.getResources().getString(R.string.put_it));
                            }
                        } else if (cmd.getStatus() == 3) {
                            // Status 3 repeats the status read without delay.
                            readUpdateState(device);
                        } else {
                            Log.e(TAG, costInfo + "读取升级状态失败");
                            mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                            if (isSilentUpgrade) return;
                            showUpdateMsg(mContext.getResources().getString(R.string.read_update_state_fail));
                        }
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt device,
                                          BaseError error) {
                        Log.e(TAG, error.toString());
                        mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
                        if (isSilentUpgrade) return;
                        showUpdateMsg(mContext.getResources().getString(R.string.read_update_state_fail));
                    }
                });
    }

    /**
     * 重启设备
     */
    private void rebootDevice(BluetoothDeviceExt device) {
        // For channel type 0, the type whose BLE device getEdrAddress uses, a reboot flag is saved
        // on the service for that BLE device before the reboot command is sent; dialog mode gets
        // the service from the static instance.
        if (device.getChannelType() == 0) {
            if (mServiceContext == null && BluetoothHeadsetServicePlugin.mBluetoothHeadsetService != null) {
                mServiceContext = new WeakReference<>(BluetoothHeadsetServicePlugin.mBluetoothHeadsetService);
            }
            BluetoothHeadsetServicePlugin service = mServiceContext.get();
            if (service != null) {
                service.saveLc3ModeOtaRebootFlag(device.getBleDevice(), true);
            }
        }
        // Reboot parameter 0; the reply is only logged, and the next step comes from the reconnect
        // event.
        RebootDeviceCmd rebootDeviceCmd = new RebootDeviceCmd(
                new RebootDeviceParam(0));
        mEngineImpl.sendCmdAsync(device, rebootDeviceCmd, 2000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt device,
                                                  CommandBase cmd) {
                        Log.d(TAG, cmd.toString());
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt device,
                                          BaseError error) {
                        Log.e(TAG, error.toString());
                    }
                }, mTools);
    }

    /**
     * 发送退出升级模式操作
     */
    private void exitUpdateMode(BluetoothDeviceExt device) {
        Logd("-exitUpdateMode-");
        // Called from onDestroy; a null device skips the command, and only a successful reply
        // unlocks the connection parameters.
        if (device == null) {
            return;
        }
        ExitUpdateModeCmd exitUpdateModeCmd = new ExitUpdateModeCmd();
        Logd("-sendCmdAsync-  ExitUpdateModeCmd");
        mEngineImpl.sendCmdAsync(device, exitUpdateModeCmd, 2000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(BluetoothDeviceExt device,
                                                  CommandBase cmd) {
                        FirmwareUpdateController.this.Logd(cmd.toString());
                        unlockConnectionPara();
                    }

                    @Override
                    public void onErrCode(BluetoothDeviceExt device,
                                          BaseError error) {
                        FirmwareUpdateController.this.Logd(error.toString());
                    }
                }, mTools);
    }

    /**
     * 更新进度
     *
     * @param offset 偏移值，进度
     */
    private void updateProgress(int offset, boolean start) {
        // Skips posting when the button already shows this percentage, so repeated blocks at the
        // same percentage do not flood the handler; start forces "0%" while no progress start is
        // known.
        String progressMsg = getProgressText(offset);
        Button button = mAlert.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button == null) {
            return;
        }
        if ((mContext.getResources().getString(R.string.update_updating_text) + "(" + progressMsg + ")")
                .equals(button.getText())) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_PROGRESS, start ? "0%" : progressMsg));
        // Elapsed time since entering update mode, formatted mm:ss:mmm for the debug log only.
        long cost = System.currentTimeMillis() - mBeginTime;
        long totalSeconds = cost / 1000;
        int minutes = (int) (totalSeconds / 60);
        int seconds = (int) (totalSeconds % 60);
        int ms = (int) (cost % 1000);
        String msg = "当前进度:" + (start ? "0%" : progressMsg)
                + " 耗时：" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ":" + String.format("%03d", ms);
        Logd(msg);
    }

    /**
     * 提示升级状态和错误信息
     *
     * @param msg
     */
    private void showUpdateMsg(final String msg) {
        // Toasts must be shown on the UI thread, and callers include the readFile worker thread
        // and command callbacks. mContext must be set, so silent paths return before reaching
        // here.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getProgressText(int offset) {
        // Progress is sent bytes past mStartPos over image bytes past mStartPos. With a
        // 100000-byte image, mStartPos 4096 and 52048 sent, 47952/95904 gives "50%". Results above
        // 100 are shown as 100, and it reads "0%" while mStartPos or offset is 0.
        if (mStartPos == 0 || offset == 0) {
            return "0%";
        }
        int d = mData.length - mStartPos;
        int s = mDataSentSize - mStartPos;
        float ff = s * 1.0f / d * 100;
        int f = ff - 100 > 0 ? 100 : (int) ff;
        return f + "%";
    }

    /**
     * Start and stop do nothing; the upgrade keeps running and only onDestroy stops it.
     */
    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onPause() {
        Log.d(TAG, "onPause() !!!");
    }

    /**
     * The flag is set first so command replies still arriving start no new step. Then the download
     * is cleaned up and every pending message is dropped, including the timeout and the delayed
     * next block. Update mode is exited unless a silent transfer already finished, and finally the
     * listener is removed.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mIsActivityDestroyed = true;
        if (mDownloadManager != null) {
            mDownloadManager.cleanUp();
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mUpdateMode && !mIsSilentOtaCompleted) {
            exitUpdateMode(mDeviceExt);
        }

        if (mEngineImpl != null) {
            mEngineImpl.removeEventListener(mIBluetoothEventListener);
        }

    }

    /**
     * Verbose log gated by DEBUG, with a marker prefix so these lines stand out.
     */
    private void Logd(String msg) {
        if (DEBUG)
            Log.v(TAG, "====" + msg);
    }

    /**
     * 根据错误码获取消息
     */
    private String getMsg(int errCode, int message) {
        // Silent mode returns "" before mContext is touched. Codes 16, 17, 18, 19 and 21 have
        // their own text; any other code gives inquire_device_fail for marker 226 and update_fail
        // for any other marker, such as 229 from block sending.
        if (isSilentUpgrade) {
            return "";
        }

        String msg;
        switch (errCode) {
            case 16:
                msg = mContext.getResources().getString(R.string.device_Power_less);
                break;
            case 17:
                msg = mContext.getResources().getString(R.string.device_not_match);
                break;
            case 18:
                msg = mContext.getResources().getString(R.string.device_busy_wait);
                break;
            case 19:
                msg = mContext.getResources().getString(R.string.device_last_version);
                break;
            case 21:
                msg = mContext.getResources().getString(R.string.device_version_too_low);
                break;
            default:
                if (message == 226) {
                    msg = mContext.getResources().getString(R.string.inquire_device_fail);
                } else {
                    msg = mContext.getResources().getString(R.string.update_fail);
                }
                break;
        }
        return msg;
    }

    /**
     * Lets the service plugin tell a silent controller from a dialog one.
     */
    public boolean isSilentUpgrade() {
        return isSilentUpgrade;
    }

    /**
     * 解锁连接参数更新
     */
    public void unlockConnectionPara() {
        // Only for device type 2 with an engine present: asks for an LE connection parameter
        // update with both flags false. Called after a failed download, after the last block and
        // after exiting update mode.
        if (mEngineImpl != null && mEngineImpl.getConnectDeviceManager() != null &&
                mDeviceExt.getType() == 2) {
            Log.d(TAG, "unlock connection para update");
            BluetoothDeviceInfo info = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(mDeviceExt);
            mEngineImpl.getBluetoothBle().RequestLeConnectionParamUpdate(info, false, false);
        }
    }

    /**
     * Engine events for the whole engine, not one device, so handlers compare addresses. It is
     * registered by onActivityCreated or silentUpgradeNotify and removed in onDestroy.
     */
    private IBluetoothEventListener mIBluetoothEventListener = new IBluetoothEventListener() {

        // Milliseconds from mBeginTime until the headset was found again after rebooting; with a
        // total of 9000 and a scan of 6000, 3000 ms is logged as connection time.
        private int scanTime = 0;

        @Override
        public void onError(BluetoothDeviceExt device, BaseError error) {
            // Any engine error, for any device, fails the upgrade.
            Log.e(TAG,"IBluetoothEventListener onError: " + error.getMessage());
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_UPDATE_FAIL);
            }
        }

        @Override
        public void onConnection(BluetoothDeviceExt device, int state) {
            Log.e(TAG, "---------onConnection-------------  " + device + "\tstatus=" + state);
            // State 4 for the same address: once SPP or BLE is up and a successful OTA is pending,
            // the version is checked exactly once because the flag is cleared first. Otherwise the
            // engine is asked to connect again, but only when it knows the device.
            if (state == 4 && device != null && getEdrAddress(device).equals(mAddress)) {
                BluetoothDeviceInfo info = mEngineImpl.getConnectDeviceManager().getBluetoothDeviceInfo(device);
                if (info != null && (info.getSppStatus() == 4 || info.getBleStatus() == 4)) {
                    if (mIsOtaSuccess) {
                        mIsOtaSuccess = false;
                        //成功连接上后立即读取升级标志位
                        readUpdateFlag(device, false);
                    }
                } else {
                    if (info != null) {
                        mEngineImpl.connect(device);
                    }
                }
                int totalTime = (int) (System.currentTimeMillis() - mBeginTime);
                Log.e(TAG, "---------回连连接耗时： -------------  " + (totalTime - scanTime));
                Log.e(TAG, "---------回连总耗时： -------------  " + totalTime);
            } else if (state == 0) {

                // Silent mode only logs a disconnect; the upgrade fails later through another path
                // or not at all.
                if(isSilentUpgrade) {
                    Log.e(TAG, "device disconnect when silent updating!!");
                    return;
                }

                button = mAlert.getButton(AlertDialog.BUTTON_POSITIVE);
                // Only a disconnect during the "updating" state fails, after 200 ms. The expected
                // disconnect after the reboot happens in the "sync" state and waits for the
                // reconnect check or the timeout.
                if ("updating".equals(button.getTag())) {
                    Log.e(TAG, "device disconnect when updating!");
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_FAIL, 200);
                }
            }
        }

        @Override
        public void onDiscovery(BluetoothDeviceExt device) {
            Log.e(TAG, "---------onDiscovery-------------  " + device);
            // Address matching goes through getEdrAddress, so the EDR and BLE forms of the same
            // headset compare equal.
            if (device != null && getEdrAddress(device).equals(mAddress)) {
                scanTime = (int) (System.currentTimeMillis() - mBeginTime);
                Log.e(TAG, "---------回连扫描耗时： -------------  " + scanTime);
            }
        }

        @Override
        public void onDiscoveryStatus(boolean supported, boolean enable) {

        }

        @Override
        public void onBondStatus(BluetoothDeviceExt device, int state) {

        }

        @Override
        public void onSppStatus(BluetoothDeviceExt device, int state) {

        }

        @Override
        public void onBleStatus(BluetoothDeviceExt device, int state) {

        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt device, int state) {

        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt device, int state) {


        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int state) {

        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int state) {

        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice device) {

        }

        @Override
        public void onPowerMode(BluetoothDeviceExt device, int mode) {

        }

        @Override
        public void onAdapterStatus(boolean supported, boolean enable) {

        }

        @Override
        public void onDeviceData(BluetoothDeviceExt device, byte[] data) {

        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] data) {

        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt device, CommandBase command) {

        }
    };

    /**
     * Runs on the main looper and is the only place that changes dialog state. In dialog mode a
     * missing dialog or button drops the message entirely, including the messages that continue
     * the command chain.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!isSilentUpgrade) {
                if (null == mAlert || null == mAlert.getButton(AlertDialog.BUTTON_POSITIVE)) {
                    Log.e(TAG, "mAlert or BUTTON_POSITIVE is null");
                    return;
                }
                //避免多次调用getButton
                button = mAlert.getButton(AlertDialog.BUTTON_POSITIVE);
            }

            switch (msg.what) {
                case MSG_UPDATE_DOWNLOAD:
                    if (isSilentUpgrade) {
                        break;
                    }
                    int prog = msg.arg1;
                    button.setText(mContext.getResources().getString(R.string.downloading_text) + "(" + prog + "%" + ")");
                    break;
                // Dialog mode disables outside-tap cancel and marks the button "updating".
                // readUpdateFlag with true only logs device info, and readFile starts the command
                // chain.
                case MSG_DOWNLOAD_OK:
                    if (!isSilentUpgrade) {
                        //ota文件获取成功后切换为升级中状态，并禁止点击外部取消
                        mAlert.setCanceledOnTouchOutside(false);
                        button.setText(mContext.getResources().getString(R.string.update_progress_text));
                        button.setTag("updating");
                    }
                    //启动升级文件读取
                    readUpdateFlag(mDeviceExt, true);
                    readFile();
                    break;
                case MSG_DOWNLOAD_FAIL:
                    // The connection parameters are unlocked in both modes; only dialog mode
                    // offers a retry.
                    unlockConnectionPara();
                    if (isSilentUpgrade) {
                        break;
                    }
                    button.setText(mContext.getResources().getString(R.string.retry_text));
                    button.setTag(ERROR_TAG);
                    button.setEnabled(true);
                    break;
                case MSG_UPDATE_OK:
                    if (isSilentUpgrade) {
                        break;
                    }
                    button.setText(mContext.getResources().getString(R.string.queding_text));
                    button.setTag("ok");
                    button.setEnabled(true);
                    //Alert界面显示更新完成
                    if (mMainTitle != null && !mContext.getResources().getString(R.string.update_finished).equals(mMainTitle.getText())) {
                        mMainTitle.setText(mContext.getResources().getString(R.string.update_finished));
                    }
                    break;
                case MSG_UPDATE_FAIL:
                    // Only the delayed four-minute timeout carries "timeout" in obj, and only that
                    // case adds a toast.
                    if ("timeout".equals(msg.obj) && !isSilentUpgrade && null != mContext)
                        showUpdateMsg(mContext.getResources().getString(R.string.update_fail));
                    // Cleared so that a reconnect after a failure does not start the version
                    // check.
                    mIsOtaSuccess = false;

                    // Silent failures are reported to the service, which still has to be alive
                    // through the weak reference.
                    if (isSilentUpgrade) {
                        Log.e(TAG, "MSG_UPDATE_FAIL silent upgrade failed");
                        if (mServiceContext != null) {
                            BluetoothHeadsetServicePlugin servicePlugin = mServiceContext.get();
                            if (servicePlugin != null) {
                                servicePlugin.onSilentUpgradeFaild(mDeviceExt);
                            }
                        }
                        break;
                    }
                    button.setText(mContext.getResources().getString(R.string.put_it));
                    button.setTag(ERROR_TAG);
                    button.setEnabled(true);
                    //Alert界面显示更新失败
                    if (mMainTitle != null && !mContext.getResources().getString(R.string.update_fail).equals(mMainTitle.getText())) {
                        mMainTitle.setText(mContext.getResources().getString(R.string.update_fail));
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    if (isSilentUpgrade) {
                        //静默升级不需要显示UI
                        break;
                    }
                    if (mMainTitle != null && !mContext.getResources().getString(R.string.update_updating_text).equals(mMainTitle.getText())) {
                        mMainTitle.setText(mContext.getResources().getString(R.string.update_updating_text));
                    }
                    button.setText(mContext.getResources().getString(R.string.update_updating_text) + "(" + msg.obj + ")");
                    break;
                case MSG_GET_UPDATE_FILE_OFFSET:
                    // An empty or unread image stops the chain here without any failure message.
                    if (mData != null && mData.length > 0) {
                        getUpdateFileOffsetCmd(mDeviceExt);
                    }
                    break;

                case MSG_CHECK_UPDATE_FINISH:
                    int pos = msg.arg1;
                    int len = msg.arg2;
                    // Offset 0 with length 0 from the device marks the end of the transfer. Silent
                    // mode only records completion, with no status read or reboot; dialog mode
                    // reads the final status.
                    if (pos == 0 && len == 0) {//数据更新完毕
                        unlockConnectionPara();
                        if (isSilentUpgrade) {
                            Log.d(TAG, "silent upgrade send ota finished");
                            mIsSilentOtaCompleted = true;
                        } else {
                            //查询升级状态
                            readUpdateState((BluetoothDeviceExt) msg.obj);
                        }
                    } else {
                        //下一包数据内容消息发送
                        sendDataBlock((BluetoothDeviceExt) msg.obj, pos, len);
                    }
                    break;

                case MSG_UPDATE_SYNC:
                    if (isSilentUpgrade) {
                        //静默升级不需要显示UI
                        break;
                    }
                    // A disabled button waits for the reboot and reconnect; the version check or
                    // the timeout moves it on.
                    button.setText(mContext.getResources().getString(R.string.update_sync_msg));
                    button.setTag("sync");
                    button.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Channel type 1 takes the EDR device and type 0 the BLE device; any other type, or a null
     * device or extension, gives "" before BleUtils is consulted.
     */
    public String getEdrAddress(BluetoothDeviceExt deviceex) {
        if (deviceex == null) {
            return "";
        }

        BluetoothDevice device = null;
        if (deviceex.getChannelType() == 1) {
            device = deviceex.getEdrDevice();
        } else if (deviceex.getChannelType() == 0) {
            device = deviceex.getBleDevice();
        }
        if (device == null) {
            return "";
        }

        return BleUtils.getEdrAddress(device);
    }
}
