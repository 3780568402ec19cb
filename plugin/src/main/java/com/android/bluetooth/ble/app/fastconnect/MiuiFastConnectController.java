/*
 * Runs the fast-connect dialog for a Bluetooth headset. It reads the advertisement and device
 * states from the launching intent and binds a fast-connect service. Service callbacks, broadcasts
 * and animation events are turned into messages on mMainHandler. Each handler case redraws one
 * dialog state (find 1, connecting 2, success 3, fail 4, reset 5) or one audio-share or
 * Auracast-share state (initial 6, reset 7, connecting 8, success 9, fail 10), and reports it
 * through sendConnectBroadCast. The activity must call onActivityCreate first, then the resume and
 * stop hooks, and onActivityDestroy last, which unbinds, clears shared settings and drops the
 * handler.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bluetooth.ble.app.FastConnectClientCallback;
import com.android.bluetooth.ble.app.FastConnectClientCallbackStub;
import com.android.bluetooth.ble.app.FastConnectService;
import com.android.bluetooth.ble.app.FastConnectServiceStub;
import com.android.bluetooth.ble.app.utils.DeviceNickName;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

import miui.util.FeatureParser;

import miuix.appcompat.app.AlertDialog;

import org.w3c.dom.Document;

/**
 * Several parts share the field state: the intent parsing in onActivityCreate, the service
 * callback object, the broadcast receiver and the handler. Handler cases read fields when they
 * run, not when their message was sent. mDialogConnectState starts at -1, so the first layout call
 * always counts as a change. It is written by the layout helpers and by handler cases 2, 3, 14 and
 * 104.
 */
public class MiuiFastConnectController {
    private static final String ACTION_FASTCONNECT_NOTIFICATION = "com.drariro.service.FASTCONNECT_NOTIFICATION";
    private static final String ACTION_MULTIA2DP_STATE_CHANGED = "MultiA2dp.ACTION.STATE_CHANGED";
    private static final String ACTION_MULTIA2DP_STATE_RESULT_CHANGED = "MultiA2dp.ACTION.RESET_STATE_CHANGED";
    private static final String ACTION_UNPAIR_AUDIO_SHARE_DEVICE = "com.android.settings.UNPAIR_DEVICE";
    private static final String ACTION_UNPAIR_AURACAST_SHARE_DEVICE = "com.android.settings.ACTION_UNPAIR_AURACAST_SHARE_DEVICE";
    private static final int AUDIO_SHARE_DISABLE_STATUS = 0;
    private static final int AUDIO_SHARE_ENABLE_STATUS = 1;
    /**
     * Type 1 builds the audio-share dialog and type 2 the Auracast-share dialog in
     * setAudioShareDialog; any other value is logged and rejected there.
     */
    private static final int AUDIO_SHARE_TYPE = 1;
    private static final int AURACAST_SHARE_TYPE = 2;
    public static final String BASS_ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.action.CONNECTION_STATE_CHANGED";
    public static final String BluetoothSyncHelper_ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.bc.profile.action.CONNECTION_STATE_CHANGED";
    protected static final String DEVICE_ADDR_ARRAY_INFO = "DEVICE_ADDR_ARRAY_INFO";
    protected static final String DEVICE_ADV_ROW_BYTES = "DEVICE_ADV_ROW_BYTES";
    protected static final String DEVICE_AUDIO_SHARE_CONNECTING_DIALOG = "com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_CONNECTING_DIALOG";
    protected static final String DEVICE_AUDIO_SHARE_DIALOG = "com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_DIALOG";
    protected static final String DEVICE_AUDIO_SHARE_FAIL = "com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_FAIL";
    protected static final String DEVICE_AUDIO_SHARE_RESET_DIALOG = "com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_RESET_DIALOG";
    protected static final String DEVICE_BLE_DEVICE = "DEVICE_BLE_DEVICE";
    protected static final String DEVICE_CLASSIC_DEVICE_MAC = "DEVICE_CLASSIC_DEVICE_MAC";
    protected static final String DEVICE_CLICK_IGNORE = "com.android.bluetooth.FAST_CONNECT_DEVICE_CLICK_IGNORE";
    protected static final String DEVICE_CONNECTING_DIALOG = "com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECTING_DIALOG";
    protected static final String DEVICE_CONNECT_FAIL = "com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECT_FAIL";
    protected static final String DEVICE_CONNECT_SUCCESS = "com.android.bluetooth.FAST_CONNECT_DEVICE_CONNECT_SUCCESS";
    protected static final String DEVICE_DIALOG_DISMISS = "com.android.bluetooth.FAST_CONNECT_DEVICE_DIALOG_DISMISS";
    protected static final String DEVICE_FAST_CONNECT_DATA = "DEVICE_FAST_CONNECT_DATA";
    protected static final String DEVICE_MORE_SETTING = "com.android.bluetooth.FAST_CONNECT_MORE_SETTING";
    protected static final String DEVICE_MORE_SETTING_ACTIVITY = "com.miui.voiceassist.FAST_CONNECT_MORE_SETTING";
    protected static final String DEVICE_RESET_DIALOG = "com.android.bluetooth.FAST_CONNECT_DEVICE_RESET_DIALOG";
    protected static final String DEVICE_XIAO_AI_DATA = "DEVICE_XIAO_AI_DATA";
    private static final String EMPTY_STR = "Empty";
    private static final String EXTRA_MULTIA2DP_STATE = "MultiA2dp.EXTRA.STATE";
    /**
     * Secure setting read in onActivityCreate, where it must be 0 for the audio-share dialog, and
     * in message 16, where any value other than 1 counts as a failed enable.
     */
    private static final String KEY_CURRENT_AUDIO_SHARE_STATE = "miui_current_audio_share_state";
    /**
     * Secure setting holding the current address, a comma and the peer address. Message 11 and an
     * A2DP connecting event write it. Messages 3 and 13 empty it, and so does onActivityDestroy
     * when neither side is connected.
     */
    private static final String KEY_DEVICE_ENABLE_AUDIO_SHARE = "miui_device_enable_audio_share";
    public static final int LE_ADUIO_STATE_OFF = 0;
    public static final int LE_ADUIO_STATE_ON = 1;
    /**
     * Same value as the platform's Context.RECEIVER_EXPORTED; initBroadcastReceiver passes the
     * literal 2 to registerReceiver.
     */
    public static final int RECEIVER_EXPORTED = 2;
    public static final int STATE_ENABLE = 12;
    public static final int STATE_STREAMING = 14;
    private static final String SUPPORT_AUDIO_SHARE_FEATURE = "support_audio_share";
    private static final String TAG = "MiuiFastConnectController_Plugin";
    protected static final int TEXT_FONT_SIZE_BASE_MAX = 20;
    protected static final int TEXT_FONT_SIZE_BASE_MIN = 18;
    protected static final int TEXT_FONT_SIZE_MAX = 24;
    protected static final int TEXT_FONT_SIZE_MEDIUM = 22;
    protected static final int TEXT_FONT_SIZE_MIN = 16;
    protected static final double TEXT_VIEW_LINE_FEED_RATE = 1.5d;
    /**
     * Codec key and status value matching the literals used in unpairForLEA: a bonded device is
     * unpaired there only when its status for that key is anything other than 2.
     */
    private final String MI_DEVICE_LE_SWITCH = "MILESWITCH";
    private final int MI_DEVICE_LE_STATE_REMOVE = 2;
    protected boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    protected Object mMainHandlerLock = new Object();
    protected MiuiFastConnectActivity mActivityContext = null;
    protected int mDialogConnectState = -1;
    protected FastConnectReceiver mFastConnectReceive = null;
    protected AlertDialog.Builder mAlertParams = null;
    protected AlertDialog mAlert = null;
    protected View mView = null;
    protected View mAudioShareView = null;
    protected View mAuracastShareView = null;
    /**
     * Set by messages 11 and 102 once the user starts a share. While either is true, message 2
     * leaves the success layout alone, and message 4 is rerouted to the share connecting messages
     * 14 or 104.
     */
    protected boolean mAudioSharing = false;
    protected boolean mAuracastSharing = false;
    /**
     * Records that "click_auracast_share" was written as "true", so onActivityDestroy knows to
     * empty it again.
     */
    private boolean mClickAuracastShare = false;
    /**
     * isAuracastSuccess is set by message 103 and cleared by a BASS disconnect, and while it is
     * set message 104 skips its redraw. isAuracastTimeoutAndUnpair is set by timeout 106 after it
     * sends the unpair broadcast, and a later 103 then keeps the failure layout.
     */
    private boolean isAuracastTimeoutAndUnpair = false;
    private boolean isAuracastSuccess = false;
    String storeAuracastAddr = null;
    /**
     * Parent of the dialog's negative button, cached by modifyDialogLayoutParams. It stays null
     * until that runs, so code that shows or hides the button row needs that call to have happened
     * first.
     */
    protected LinearLayout mButtonGroupLinearLayout = null;
    protected MiuiCloudResRecord mCloudResRecord = null;
    protected MiuiFastConnectResource mLocalResource = null;
    /**
     * Computed by setTinyScreen from the display size. When true, the find dialog uses the bare
     * name as title and a 90% height cap, the audio-share dialog is not chosen, and the negative
     * button is hidden on the success layout.
     */
    protected boolean isTinyScreen = false;
    protected String mDeviceId = "";
    protected String mDeviceNameForDialog = "Air 2s";
    /**
     * Third entry of the intent's address array, if present. Under protocol 2 it overrides the
     * name taken from the cloud record.
     */
    protected String mDeviceNameForDialogLocal = null;
    protected boolean mAnimationExistTwo = false;
    protected boolean mSameAccoutDevicesConnect = false;
    /**
     * Fast-pair protocol from index 3 of "headset_extra_data". 2 selects MiuiHeadsetInfoV2 and
     * lets advertisement updates replace the current address; 1 uses the V1 major-id parser.
     */
    protected int mProtocolFastPair = 1;
    /**
     * Reset on create and on every resume; startPairAndConnectLocal measures elapsed time from it
     * to fill the 3 s window.
     */
    private long mActivityStartTime = 0;
    protected int mMaxTextMeasuredWidth = 0;
    protected boolean mNeedReset = false;
    /**
     * mPairFirstTime is cleared once the device bonds or the user taps through. While it is set,
     * the success dialog shows the pair-success layout with its positive button disabled until
     * mPairFirstTimeDisplaying turns true.
     */
    protected boolean mPairFirstTime = false;
    protected boolean mPairFirstTimeDisplaying = false;
    /**
     * mCanRunFindAnimation is armed after the first dialog is built and used up by the first find
     * redraw. mCanRunSuccessAnimation is set when the success animation reports its init end, and
     * setConnectSuccessLayout waits for it.
     */
    protected boolean mCanRunFindAnimation = false;
    protected boolean mCanRunSuccessAnimation = false;
    /**
     * isN75 and mLeaConnected come from the battery broadcast. Together they let ear battery text
     * and charging icons show even when the left/right flags say disconnected, and message 9
     * rebuilds the current connect state from them.
     */
    protected boolean isN75 = false;
    protected boolean mBatteryLeftCharge = false;
    protected boolean mBatteryRightCharge = false;
    protected boolean mBatteryBoxCharge = false;
    /**
     * Lets the success animation start once per success state; setConnectSuccessLayout repeats its
     * setup while the state is not 3 or this flag is false.
     */
    protected boolean mHasRunSuccessAnimation = false;
    protected boolean mLeaConnected = false;
    /**
     * Message codes handled by mMainHandler. The switch and most senders use the literal numbers,
     * so case 1 is MESSAGE_UPDATE_FIND_DIALOG, case 9 is MESSAGE_CONNECT_TIMEOUT and so on; a
     * renumbering has to be made in both places.
     */
    protected final int MESSAGE_UPDATE_FIND_DIALOG = 1;
    protected final int MESSAGE_UPDATE_SUCCESS_DIALOG = 2;
    protected final int MESSAGE_UPDATE_FAIL_DIALOG = 3;
    protected final int MESSAGE_UPDATE_CONNECTING_DIALOG = 4;
    protected final int MESSAGE_START_PAIR_AND_CONNECT = 5;
    protected final int MESSAGE_CLOSE_DIALOG = 6;
    protected final int MESSAGE_WAIT_FOR_HS_RESET = 7;
    protected final int MESSAGE_NOTIFY_ACTIVITY_IS_FRONT = 8;
    protected final int MESSAGE_CONNECT_TIMEOUT = 9;
    protected final int MSG_SYNCCLOUD_RESOURCE = 10;
    protected final int MESSAGE_START_AUDIO_SHARE = 11;
    protected final int MESSAGE_ENABLE_AUDIO_SHARE = 12;
    protected final int MESSAGE_UPDATE_AUDIO_SHARE_DIALOG = 13;
    protected final int MESSAGE_UPDATE_AUDIO_SHARE_CONNECTING_DIALOG = 14;
    protected final int MESSAGE_WAIT_FOR_HS_RESET_AUDIO_SHARE = 15;
    protected final int MESSAGE_AUDIO_SHARE_ENABLE_TIMEOUT = 16;
    protected final int MESSAGE_START_AURACAST_SHARE = 102;
    protected final int MESSAGE_UPDATE_AURACAST_SHARE_DIALOG = 103;
    protected final int MESSAGE_UPDATE_AURACAST_SHARE_CONNECTING_DIALOG = 104;
    protected final int MESSAGE_WAIT_FOR_HS_RESET_AURACAST_SHARE = 105;
    protected final int MESSAGE_AURACAST_SHARE_ENABLE_TIMEOUT = 106;
    /**
     * Delays in milliseconds. Call sites pass the same numbers as literals, for example 15000 for
     * the connecting check and 21000 for the Auracast timeout.
     */
    protected final int DELAY_SEND_NOW = 0;
    protected final int DELAY_WAIT_FOR_CONNECT = 3000;
    protected final int DELAY_WAIT_SERVICE_BINDED = 3000;
    protected final int DELAY_CONNECT_SUCCESS_TIME_OUT = 1000;
    protected final int DELAY_CONNECT_FAIL_TIME_OUT = 5000;
    protected final int DELAY_CONNECTING_TIME_OUT = 15000;
    protected final int DELAY_WAIT_ENABLE_AUDIO_SHARE = 1000;
    protected final int DELAY_AUDIO_SHARE_ENABLE_TIME_OUT = 10000;
    protected final int DELAY_AURACAST_SHARE_ENABLE_TIME_OUT = 21000;
    /**
     * Same values as the platform's DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE. So
     * BUTTON_ONE is the button set by setNegativeButton and BUTTON_TWO the one set by
     * setPositiveButton.
     */
    protected int BUTTON_ONE = -2;
    protected int BUTTON_TWO = -1;
    protected int mLongPressSeconds = 2;
    protected int mTitleAudioShareSuccess = -2129985488;
    protected int mTitleAudioShareFail = -2129985489;
    protected int mTitleFindHeadset = -2129985485;
    protected int mTitleFindHeadsetOters = -2129985485;
    protected int mTitleConnectFail = -2129985487;
    protected int mTitleFindHeadsetSameAccount = -2129985473;
    protected int mTextConnectingHeadset = -2129985486;
    protected int mTextResetHeadset = -2129985494;
    protected String mStringResetHeadset = "";
    protected int mButtonConnectSuccess = -2129985500;
    protected int mButtonConnectCancel = -2129985501;
    protected int mTextHeadset = -2129985505;
    protected int mTextHeadsetL = -2129985496;
    protected int mTextHeadsetR = -2129985495;
    protected int mTextHeadsetBox = -2129985504;
    /**
     * Indexed by the battery level from mHeadsetInfo in setConnectSuccessLayoutDetail. Each array
     * has seven entries, so levels must stay within 0 to 6. The dark set is used when the
     * night-mode bits of uiMode are on.
     */
    protected int[] mBatteryIconIds = {-2130378693, -2130378691, -2130378690, -2130378689, -2130378688, -2130378692, -2130378680};
    protected int[] mBatteryDarkIconIds = {-2130378687, -2130378685, -2130378684, -2130378683, -2130378682, -2130378686, -2130378681};
    protected int[] mHeadsetIconIds = {-2130378694, -2130378694, -2130378694};
    /**
     * Indexes into mHeadsetIconDrawable, which has four slots. mHeadsetIconIds has three, so
     * ICON_HEADSET_FIND is used only with the drawable array.
     */
    protected int ICON_HEADSET_OK = 0;
    protected int ICON_HEADSET_LEFT_DISCONNECT = 1;
    protected int ICON_HEADSET_RIGHT_DISCONNECT = 2;
    protected int ICON_HEADSET_FIND = 3;
    protected Drawable[] mHeadsetIconDrawable = {null, null, null, null};
    protected int mHeadsetBoxIconId = -2130378696;
    protected Drawable mHeadsetBoxIconDrawable = null;
    /**
     * Set by the activity from the "device_name_over_write" extra, which may be null. It replaces
     * the dialog name only for device id "0101210005" and only when non-empty.
     */
    protected String mDeviceNameOverWrite = "";
    private int mConnectFailText = -2129985506;
    protected MiuiHeadsetInfo mHeadsetInfo = null;
    protected boolean mGoConnectingDialog = false;
    /**
     * AIDL proxy set in onServiceConnected and cleared on disconnect or destroy. Messages 5, 8 and
     * 10 use it, and messages 5 and 8 end the activity when it is still null.
     */
    protected FastConnectService mFastConnectService = null;
    /**
     * Device id lists matched by exact string equality, against mHeadsetInfo.getDeviceId() for the
     * two Auracast lists and against the battery broadcast's id for N75deviceid.
     */
    static final String[] AURACAST_SHARE_DEVICE_V1_ID_LIST = {"01011803", "01011606", "01011607", "01011703", "01011704", "01011901", "01011902", "01011903", "01011904", "01013102", "01013103"};
    private static final String[] N75deviceid = {"01011901", "01011902", "01011903", "01011904", "0201010015", "0201010016", "0201010017", "0201010018"};
    static final String[] U_SHOW_AURACAST_SHARE_PHONE_LIST = {"ctbgalo", "lamds", "udqlddq"};
    static final String[] AURACAST_SHARE_DEVICE_V2_ID_LIST = {"0201010005", "0201010006", "0201010007", "020101000B", "020101000C", "0201010015", "0201010016", "0201010017", "0201010018", "0201040054", "0201040055"};
    /**
     * Cached screen size shared by all instances. The value (-1, -1) means stale and makes
     * getScreenSize measure again; setTinyScreen marks it stale before each check.
     */
    static final Point sScreenSize = new Point(-1, -1);
    /**
     * Client callback registered with the service in onServiceConnected and removed in
     * onActivityDestroy or onServiceDisconnected. Each method updates mHeadsetInfo and posts a
     * message rather than touching views.
     */
    FastConnectClientCallback mFastConnectClientCallBack = new FastConnectClientCallbackStub() {
        // The dialog name prefers the service's name, then the keyboard override. After the state
        // is stored, a connected side posts success (2), state 1 on either side posts connecting
        // (4), and anything else posts failure (3). For example, current 0 and peer 1 gives
        // connecting.
        @Override
        public void deviceConnectionState(String deviceAddress, int state, String deviceName) {
            if (!TextUtils.isEmpty(deviceName)) {
                MiuiFastConnectController.this.mDeviceNameForDialog = deviceName;
            }
            if ("0101210005".equals(MiuiFastConnectController.this.mDeviceId) && !TextUtils.isEmpty(MiuiFastConnectController.this.mDeviceNameOverWrite)) {
                Log.d(MiuiFastConnectController.TAG, "keyboard name overwrite" + MiuiFastConnectController.this.mDeviceNameOverWrite);
                MiuiFastConnectController miuiFastConnectController = MiuiFastConnectController.this;
                miuiFastConnectController.mDeviceNameForDialog = miuiFastConnectController.mDeviceNameOverWrite;
            }
            MiuiFastConnectController.this.mHeadsetInfo.setConnectState(deviceAddress, state);
            Log.d(MiuiFastConnectController.TAG, "deviceConnectionState: deviceAddress: " + Util.getMaskAddress(deviceAddress) + ", state: " + state + " " + MiuiFastConnectController.this.mHeadsetInfo.getBondConnectStateInfo() + " " + MiuiFastConnectController.this.mHeadsetInfo.getMacAddressInfo());
            if (MiuiFastConnectController.this.mHeadsetInfo.isPeerConnected() || MiuiFastConnectController.this.mHeadsetInfo.isCurrentConnected()) {
                MiuiFastConnectController.this.sendMessageDelay(2, 0, 0L);
            } else if (MiuiFastConnectController.this.mHeadsetInfo.getPeerConnectState() == 1 || MiuiFastConnectController.this.mHeadsetInfo.getCurrentConnectState() == 1) {
                MiuiFastConnectController.this.sendMessageDelay(4, 0, 0L);
            } else {
                MiuiFastConnectController.this.sendMessageDelay(3, 0, 0L);
            }
        }

        // Bond state 12 is BluetoothDevice.BOND_BONDED. Bonding clears mPairFirstTime, so the next
        // success redraw skips the pair-success layout.
        @Override
        public void deviceBondStateUpdate(String deviceAddress, int state) {
            Log.d(MiuiFastConnectController.TAG, "deviceBondStateUpdate: deviceAddress: " + Util.getMaskAddress(deviceAddress) + ", state: " + state);
            MiuiFastConnectController.this.mHeadsetInfo.setCurrentDeviceBonded(state == 12);
            if (state == 12) {
                MiuiFastConnectController.this.mPairFirstTime = false;
            }
        }

        // Stores the new advertisement and recomputes battery and TWS state from it; only protocol
        // 2 takes the address from the advertisement. A success redraw is posted only while some
        // side is connected, so an advert alone does not move the dialog out of find or
        // connecting.
        @Override
        public void deviceBleAdvDataUpdate(String deviceAddress, BluetoothDevice bleDevice, byte[] advData, byte[] advRowBytes) {
            if (MiuiFastConnectController.this.mProtocolFastPair == 2) {
                MiuiFastConnectController.this.mHeadsetInfo.setCurrentDeviceAddress(deviceAddress);
            }
            MiuiFastConnectController.this.mHeadsetInfo.setBleDevice(bleDevice);
            MiuiFastConnectController.this.mHeadsetInfo.setAdvData(advData);
            MiuiFastConnectController.this.mHeadsetInfo.setAdvRowBytes(advRowBytes);
            MiuiFastConnectController.this.mHeadsetInfo.setAdvStateInfo(true, 0);
            MiuiFastConnectController.this.mHeadsetInfo.setAdvBatteryInfo();
            MiuiFastConnectController.this.mHeadsetInfo.setTwsConnectInfo();
            if (MiuiFastConnectController.this.mHeadsetInfo.isPeerConnected() || MiuiFastConnectController.this.mHeadsetInfo.isCurrentConnected()) {
                MiuiFastConnectController.this.sendMessageDelay(2, 0, 0L);
            }
        }

        // Advertisement battery data is applied only to TWS headsets. Other data for a TWS headset
        // only fills in a side whose stored percent is 0 and which is connected. For other
        // headsets the value is stored against the address. A success redraw follows when some
        // side is connected.
        @Override
        public void deviceBatteryStateUpdate(String address, boolean isFromAdv, int headsetState, int headsetLLevel, int headsetRLevel, int headsetBoxLevel) {
            if (isFromAdv) {
                if (MiuiFastConnectController.this.mHeadsetInfo.isTwsHeadset()) {
                    MiuiFastConnectController.this.mHeadsetInfo.setAdvStateInfo(false, headsetState);
                    MiuiFastConnectController.this.mHeadsetInfo.setBatteryLeftPercent(headsetLLevel);
                    MiuiFastConnectController.this.mHeadsetInfo.setBatteryRightPercent(headsetRLevel);
                    MiuiFastConnectController.this.mHeadsetInfo.setBatteryBoxPercent(headsetBoxLevel);
                }
            } else if (MiuiFastConnectController.this.mHeadsetInfo.isTwsHeadset()) {
                if (MiuiFastConnectController.this.mHeadsetInfo.getBatteryHeadsetRPercent() == 0 && MiuiFastConnectController.this.mHeadsetInfo.isRightConnected()) {
                    Log.e(MiuiFastConnectController.TAG, "deviceBatteryChange: modify right battery");
                    MiuiFastConnectController.this.mHeadsetInfo.setBatteryRightPercent(headsetRLevel);
                }
                if (MiuiFastConnectController.this.mHeadsetInfo.getBatteryLeftPercent() == 0 && MiuiFastConnectController.this.mHeadsetInfo.isLeftConnected()) {
                    Log.e(MiuiFastConnectController.TAG, "deviceBatteryChange: modify left battery");
                    MiuiFastConnectController.this.mHeadsetInfo.setBatteryLeftPercent(headsetRLevel);
                }
            } else {
                MiuiFastConnectController.this.mHeadsetInfo.setBatteryPercent(address, headsetRLevel);
            }
            Log.d(MiuiFastConnectController.TAG, "deviceBatteryChange: " + MiuiFastConnectController.this.mHeadsetInfo.getBatteryInfo() + ", PeerDeviceConnectState: " + MiuiFastConnectController.this.mHeadsetInfo.getPeerConnectState() + ", CurrentDeviceConnectState: " + MiuiFastConnectController.this.mHeadsetInfo.getCurrentConnectState());
            if (MiuiFastConnectController.this.mHeadsetInfo.isPeerConnected() || MiuiFastConnectController.this.mHeadsetInfo.isCurrentConnected()) {
                MiuiFastConnectController.this.sendMessageDelay(2, 0, 0L);
            }
        }

        // The service asks for the dialog to close. Message 6 sends the dismiss broadcast and
        // finishes the activity.
        @Override
        public void closeDialog() {
            Log.d(MiuiFastConnectController.TAG, "Callback closeDialog");
            MiuiFastConnectController.this.sendMessageDelay(6, 0, 0L);
        }
    };
    /**
     * Receives animation progress from the MiuiFastConnectResource built in onActivityCreate. Only
     * init end and run finish react, and both just post redraw messages.
     */
    protected MiuiAnimationCallback mAnimationCallBack = new MiuiAnimationCallback() {
        @Override
        public void onAnimationRunCheck(int layout) {
        }

        @Override
        public void onInitAnimationStart(int layout) {
        }

        @Override
        public void onInitAnimationError(int layout) {
        }

        // Layout 1 ending its init while the find state is shown reposts the find redraw with arg1
        // 1. Layout 3 ending marks the success animation as runnable; if the success state is
        // already shown, it reposts success with arg1 3 so setConnectSuccessLayout can start the
        // animation.
        @Override
        public void onInitAnimationEnd(int layout) {
            if (MiuiFastConnectController.this.VDBG) {
                Log.d(MiuiFastConnectController.TAG, "type: " + layout + ", mDialogConnectState: " + MiuiFastConnectController.this.mDialogConnectState);
            }
            if (layout != 1) {
                if (layout == 3) {
                    MiuiFastConnectController.this.mCanRunSuccessAnimation = true;
                    if (MiuiFastConnectController.this.mDialogConnectState == 3) {
                        MiuiFastConnectController.this.sendMessageDelay(2, 3, 0L);
                        return;
                    }
                    return;
                }
                return;
            }
            if (MiuiFastConnectController.this.mDialogConnectState == 1) {
                MiuiFastConnectController.this.sendMessageDelay(1, 1, 0L);
            }
        }

        // Layout 1 finishing reposts find with arg1 2, unless two animations exist;
        // setConnectLessLayout turns that 2 into a second animation. Layout 3 finishing refreshes
        // success so the battery layout can replace the animation. Layout 7 refreshes success only
        // in state 3 with an ear connected.
        @Override
        public void onAnimationRunFinish(int layout) {
            if (MiuiFastConnectController.this.VDBG) {
                Log.d(MiuiFastConnectController.TAG, "onAnimationRunFinish: type: " + layout + ",mDialogConnectState: " + MiuiFastConnectController.this.mDialogConnectState + ", mHeadsetRConnected: " + MiuiFastConnectController.this.mHeadsetInfo.isRightConnected() + ", mHeadsetLConnected: " + MiuiFastConnectController.this.mHeadsetInfo.isLeftConnected());
            }
            if (layout == 1) {
                if (!MiuiFastConnectController.this.mAnimationExistTwo) {
                    MiuiFastConnectController.this.sendMessageDelay(1, 2, 0L);
                }
            } else if (layout == 3) {
                MiuiFastConnectController.this.sendMessageDelay(2, 0, 0L);
            } else if (layout == 7 && 3 == MiuiFastConnectController.this.mDialogConnectState && (MiuiFastConnectController.this.mHeadsetInfo.isRightConnected() || MiuiFastConnectController.this.mHeadsetInfo.isLeftConnected())) {
                MiuiFastConnectController.this.sendMessageDelay(2, 0, 0L);
            }
        }
    };
    protected ServiceConnection mFastConnectServiceConnection = new MyServiceConnection();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * builds the controller. onActivityDestroy sets it to null under mMainHandlerLock; after that
     * the send helpers only log.
     */
    protected Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(MiuiFastConnectController.TAG, "handleMessage: what : " + msg.what + ", msg.arg1: " + msg.arg1 + ", msg.arg2: " + msg.arg2);
            // patchConnectSuccessGif stays -1 unless case 7 copies arg1; leAudioOn is set only in
            // case 3.
            int patchConnectSuccessGif = -1;
            boolean leAudioOn = false;
            switch (msg.what) {
                // Find redraw. It is ignored unless the find state (1) is still shown, so a late
                // message cannot pull the dialog back from connecting or success.
                case 1:
                    if (1 == MiuiFastConnectController.this.mDialogConnectState) {
                        MiuiFastConnectController miuiFastConnectController = MiuiFastConnectController.this;
                        miuiFastConnectController.modifyView(miuiFastConnectController.mView, 1, msg.arg1, null);
                        return;
                    }
                    return;
                // Success. Redraws and broadcasts only when no share is active. Then it rearms the
                // 1 s connection check (9), replacing any pending one, and marks state 3. The
                // check posts failure if both sides have dropped by then.
                case 2:
                    if (!MiuiFastConnectController.this.mAudioSharing && !MiuiFastConnectController.this.mAuracastSharing) {
                        MiuiFastConnectController.this.updateConnectSuccessDilog(msg, true);
                        MiuiFastConnectController miuiFastConnectController2 = MiuiFastConnectController.this;
                        miuiFastConnectController2.sendConnectBroadCast(miuiFastConnectController2.DEVICE_CONNECT_SUCCESS);
                    }
                    MiuiFastConnectController miuiFastConnectController3 = MiuiFastConnectController.this;
                    miuiFastConnectController3.sendMessageDelayObject(9, 0, 0, null, 1000L, true);
                    if (MiuiFastConnectController.this.mDialogConnectState != 3) {
                        MiuiFastConnectController.this.mDialogConnectState = 3;
                        return;
                    }
                    return;
                // Failure. A pending check (9) means the outcome is still open. In connecting the
                // check is pushed to 5 s, and in success to 1 s, and this failure returns without
                // drawing. In other states the pending check is cancelled and the failure is
                // shown.
                case 3:
                    if (MiuiFastConnectController.this.mMainHandler.hasMessages(9)) {
                        if (MiuiFastConnectController.this.mDialogConnectState == 2) {
                            MiuiFastConnectController miuiFastConnectController4 = MiuiFastConnectController.this;
                            miuiFastConnectController4.sendMessageDelayObject(9, 0, 0, null, 5000L, true);
                            return;
                        } else if (MiuiFastConnectController.this.mDialogConnectState == 3) {
                            MiuiFastConnectController miuiFastConnectController5 = MiuiFastConnectController.this;
                            miuiFastConnectController5.sendMessageDelayObject(9, 0, 0, null, 1000L, true);
                            return;
                        } else {
                            MiuiFastConnectController.this.mMainHandler.removeMessages(9);
                        }
                    }
                    // During audio share the failure goes to the share view (state 10) and the
                    // enable-address setting is emptied. During Auracast only the view changes.
                    // Otherwise the fail layout keeps only the positive button; its click moves to
                    // the reset layout (7) and restarts pairing with needReset set.
                    if (MiuiFastConnectController.this.mAudioSharing) {
                        if (MiuiFastConnectController.this.mDialogConnectState != 4) {
                            MiuiFastConnectController.this.mDialogConnectState = 4;
                        }
                        Settings.Secure.putString(MiuiFastConnectController.this.mActivityContext.getContentResolver(), MiuiFastConnectController.KEY_DEVICE_ENABLE_AUDIO_SHARE, "");
                        MiuiFastConnectController miuiFastConnectController6 = MiuiFastConnectController.this;
                        miuiFastConnectController6.modifyViewAudioShare(miuiFastConnectController6.mAudioShareView, 10, MiuiFastConnectController.this.mActivityContext.getString(MiuiFastConnectController.this.mTitleAudioShareFail, new Object[]{MiuiFastConnectController.this.mDeviceNameForDialog}));
                    } else if (MiuiFastConnectController.this.mAuracastSharing) {
                        if (MiuiFastConnectController.this.mDialogConnectState != 4) {
                            MiuiFastConnectController.this.mDialogConnectState = 4;
                        }
                        MiuiFastConnectController miuiFastConnectController7 = MiuiFastConnectController.this;
                        miuiFastConnectController7.modifyViewAudioShare(miuiFastConnectController7.mAuracastShareView, 10, MiuiFastConnectController.this.mActivityContext.getString(MiuiFastConnectController.this.mTitleAudioShareFail, new Object[]{MiuiFastConnectController.this.mDeviceNameForDialog}));
                    } else if (MiuiFastConnectController.this.mView != null) {
                        MiuiFastConnectController miuiFastConnectController8 = MiuiFastConnectController.this;
                        miuiFastConnectController8.modifyView(miuiFastConnectController8.mView, 4, -1, MiuiFastConnectController.this.mActivityContext.getString(MiuiFastConnectController.this.mTitleConnectFail, new Object[]{MiuiFastConnectController.this.mDeviceNameForDialog}));
                        MiuiFastConnectController.this.mButtonGroupLinearLayout.setVisibility(0);
                        MiuiFastConnectController.this.mAlert.getButton(MiuiFastConnectController.this.BUTTON_ONE).setVisibility(8);
                        MiuiFastConnectController.this.mAlert.getButton(MiuiFastConnectController.this.BUTTON_TWO).setVisibility(0);
                        MiuiFastConnectController.this.mAlert.getButton(MiuiFastConnectController.this.BUTTON_TWO).setText(-2129985499);
                        MiuiFastConnectController.this.mAlert.getButton(MiuiFastConnectController.this.BUTTON_TWO).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MiuiFastConnectController.this.sendMessageDelay(7, 0, 0L);
                                MiuiFastConnectController.this.startPairAndConnectLocal(3000L, false, true);
                            }
                        });
                    } else {
                        Log.e(MiuiFastConnectController.TAG, "get view error");
                        MiuiFastConnectController.this.mActivityContext.finish();
                    }
                    // For a dual-mode device with the TBS profile and LE audio on, the dialog is
                    // also hidden and dismissed. Any exception here, including one from a null
                    // device, is caught and printed, so the fail broadcast below is still sent.
                    try {
                        BluetoothDevice device = MiuiFastConnectController.this.mHeadsetInfo.getBleDevice();
                        boolean isDualModeDevice = BluetoothReflect.isDualModeDevice(device.getAddress(), MiuiFastConnectController.this.mActivityContext.getApplicationContext());
                        boolean isTbsProfileEnabled = BluetoothReflect.isTbsProfileEnabled();
                        Object cacheDevice = (device == null || !isDualModeDevice || !isTbsProfileEnabled) ? null : BluetoothReflect.getCachedDevice(device, MiuiFastConnectController.this.mActivityContext.getApplicationContext());
                        if (cacheDevice != null && BluetoothReflect.getLeAudioStatus(cacheDevice) == 1) {
                            leAudioOn = true;
                        }
                        Log.d(MiuiFastConnectController.TAG, "newSate = " + MiuiFastConnectController.this.mDialogConnectState);
                        if (isTbsProfileEnabled && isDualModeDevice && leAudioOn) {
                            if (MiuiFastConnectController.this.mDialogConnectState != 4) {
                                Toast.makeText(MiuiFastConnectController.this.mActivityContext, MiuiFastConnectController.this.mConnectFailText, 1).show();
                            }
                            MiuiFastConnectController.this.mAlert.hide();
                            MiuiFastConnectController.this.mAlert.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MiuiFastConnectController miuiFastConnectController9 = MiuiFastConnectController.this;
                    miuiFastConnectController9.sendConnectBroadCast(miuiFastConnectController9.DEVICE_CONNECT_FAIL);
                    return;
                // Connecting. While a share is active it becomes share connecting: 14 for audio,
                // 104 for Auracast. Otherwise it shows state 2, hides the button row if it was
                // cached, and arms a 15 s check (9).
                case 4:
                    if (MiuiFastConnectController.this.mAudioSharing || MiuiFastConnectController.this.mAuracastSharing) {
                        if (MiuiFastConnectController.this.mAudioSharing) {
                            MiuiFastConnectController.this.sendMessageDelay(14, 0, 0L);
                            return;
                        } else {
                            MiuiFastConnectController.this.sendMessageDelay(104, 0, 0L);
                            return;
                        }
                    }
                    MiuiFastConnectController miuiFastConnectController10 = MiuiFastConnectController.this;
                    miuiFastConnectController10.modifyView(miuiFastConnectController10.mView, 2, -1, MiuiFastConnectController.this.mDeviceNameForDialog);
                    if (MiuiFastConnectController.this.mButtonGroupLinearLayout != null) {
                        MiuiFastConnectController.this.mButtonGroupLinearLayout.setVisibility(8);
                    }
                    MiuiFastConnectController miuiFastConnectController11 = MiuiFastConnectController.this;
                    miuiFastConnectController11.sendMessageDelayObject(9, 0, 0, null, 15000L, true);
                    MiuiFastConnectController miuiFastConnectController12 = MiuiFastConnectController.this;
                    miuiFastConnectController12.sendConnectBroadCast(miuiFastConnectController12.DEVICE_CONNECTING_DIALOG);
                    return;
                // Starts pairing through the service; arg1 and arg2 carry the ignoreDevice and
                // needReset flags set by startPairAndConnectLocal. If the service is still unbound
                // when the delay ends, or the remote call fails, the activity finishes.
                case 5:
                    if (MiuiFastConnectController.this.mFastConnectService != null) {
                        try {
                            MiuiFastConnectController.this.mFastConnectService.startPairAndConnect(MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress(), msg.arg1 != 0, msg.arg2 != 0);
                            return;
                        } catch (RemoteException e2) {
                            Log.e(MiuiFastConnectController.TAG, "RemoteException: " + e2);
                            MiuiFastConnectController.this.mActivityContext.finish();
                            return;
                        }
                    }
                    Log.e(MiuiFastConnectController.TAG, "Bind service timeout");
                    MiuiFastConnectController.this.mActivityContext.finish();
                    return;
                // Close. Broadcasts the dismiss status and finishes; posted by the service's
                // closeDialog callback and by onServiceDisconnected.
                case 6:
                    MiuiFastConnectController miuiFastConnectController13 = MiuiFastConnectController.this;
                    miuiFastConnectController13.sendConnectBroadCast(miuiFastConnectController13.DEVICE_DIALOG_DISMISS);
                    MiuiFastConnectController.this.mActivityContext.finish();
                    return;
                // Reset. arg1 is passed on as the gif patch only for static-picture or
                // two-animation resources, otherwise -1. Device ids in
                // Constants.DEVICE_WITHOUT_RESET get the connecting layout (2) instead of the
                // reset layout (5). Both hide the button row.
                case 7:
                    if (MiuiFastConnectController.this.mCloudResRecord.mIsStaticPicture || MiuiFastConnectController.this.mAnimationExistTwo) {
                        patchConnectSuccessGif = msg.arg1;
                    }
                    if (Constants.DEVICE_WITHOUT_RESET.contains(MiuiFastConnectController.this.mDeviceId)) {
                        MiuiFastConnectController miuiFastConnectController14 = MiuiFastConnectController.this;
                        miuiFastConnectController14.modifyView(miuiFastConnectController14.mView, 2, patchConnectSuccessGif, MiuiFastConnectController.this.mDeviceNameForDialog);
                    } else {
                        MiuiFastConnectController miuiFastConnectController15 = MiuiFastConnectController.this;
                        miuiFastConnectController15.modifyView(miuiFastConnectController15.mView, 5, patchConnectSuccessGif, MiuiFastConnectController.this.mDeviceNameForDialog);
                    }
                    if (MiuiFastConnectController.this.mButtonGroupLinearLayout != null) {
                        MiuiFastConnectController.this.mButtonGroupLinearLayout.setVisibility(8);
                    }
                    MiuiFastConnectController miuiFastConnectController16 = MiuiFastConnectController.this;
                    miuiFastConnectController16.sendConnectBroadCast(miuiFastConnectController16.DEVICE_RESET_DIALOG);
                    return;
                // Tells the service whether the dialog is in front: arg1 is 1 when sent from
                // resume and 0 when sent from stop.
                case 8:
                    if (MiuiFastConnectController.this.mFastConnectService != null) {
                        try {
                            MiuiFastConnectController.this.mFastConnectService.notifyActivityIsFront(msg.arg1 != 0);
                            return;
                        } catch (RemoteException e3) {
                            Log.e(MiuiFastConnectController.TAG, "RemoteException: " + e3);
                            MiuiFastConnectController.this.mActivityContext.finish();
                            return;
                        }
                    }
                    Log.e(MiuiFastConnectController.TAG, "Bind service timeout");
                    MiuiFastConnectController.this.mActivityContext.finish();
                    return;
                // Connection check. When isN75 and LE audio is connected, the current state is
                // first rebuilt: 2 if either ear is connected, 0 otherwise. In both branches,
                // failure (3) is posted only if neither side is connected and the dialog is
                // connecting or showing success.
                case 9:
                    if (MiuiFastConnectController.this.isN75) {
                        if (MiuiFastConnectController.this.mLeaConnected) {
                            int currentState = 0;
                            if (MiuiFastConnectController.this.mHeadsetInfo.isLeftConnected() || MiuiFastConnectController.this.mHeadsetInfo.isRightConnected()) {
                                currentState = 2;
                            }
                            MiuiFastConnectController.this.mHeadsetInfo.setCurrentConnectState(currentState);
                        }
                        if (!MiuiFastConnectController.this.mHeadsetInfo.isCurrentConnected() && !MiuiFastConnectController.this.mHeadsetInfo.isPeerConnected() && (MiuiFastConnectController.this.mDialogConnectState == 2 || MiuiFastConnectController.this.mDialogConnectState == 3)) {
                            MiuiFastConnectController.this.sendMessageDelay(3, 0, 0L);
                            return;
                        }
                        return;
                    } else if (!MiuiFastConnectController.this.mHeadsetInfo.isCurrentConnected() && !MiuiFastConnectController.this.mHeadsetInfo.isPeerConnected() && (MiuiFastConnectController.this.mDialogConnectState == 2 || MiuiFastConnectController.this.mDialogConnectState == 3)) {
                        MiuiFastConnectController.this.sendMessageDelay(3, 0, 0L);
                        return;
                    } else {
                        return;
                    }
                // Asks the service to refresh cloud resources for mDeviceId, and for
                // static-picture records also for the id from Util.setStaticDiagramAdd; arg1 is
                // passed through. Nothing happens without a bound service, and remote errors are
                // only printed.
                case 10:
                    if (MiuiFastConnectController.this.mFastConnectService != null) {
                        try {
                            if (MiuiFastConnectController.this.mCloudResRecord.mIsStaticPicture) {
                                MiuiFastConnectController.this.mFastConnectService.syncCloudResourceByDeviceId(Util.setStaticDiagramAdd(MiuiFastConnectController.this.mDeviceId), msg.arg1);
                            }
                            MiuiFastConnectController.this.mFastConnectService.syncCloudResourceByDeviceId(MiuiFastConnectController.this.mDeviceId, msg.arg1);
                            return;
                        } catch (RemoteException e4) {
                            e4.printStackTrace();
                            return;
                        }
                    }
                    return;
                // Marks audio share as started and stores the current and peer addresses, comma
                // separated, in KEY_DEVICE_ENABLE_AUDIO_SHARE.
                case 11:
                    MiuiFastConnectController.this.mAudioSharing = true;
                    Settings.Secure.putString(MiuiFastConnectController.this.mActivityContext.getContentResolver(), MiuiFastConnectController.KEY_DEVICE_ENABLE_AUDIO_SHARE, MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress() + "," + MiuiFastConnectController.this.mHeadsetInfo.getPeerDeviceAddress());
                    return;
                // Sent 1 s after A2DP reports connected during audio share. It arms the 10 s
                // enable timeout (16) before broadcasting the enable request, so a result handled
                // later by message 13 finds the timeout to cancel.
                case 12:
                    MiuiFastConnectController miuiFastConnectController17 = MiuiFastConnectController.this;
                    miuiFastConnectController17.sendMessageDelayObject(16, 0, 0, null, 10000L, true);
                    MiuiFastConnectController.this.enableAudioShare();
                    return;
                // Audio share succeeded. Cancels the enable timeout, empties the enable-address
                // setting, shows the share success layout (9) and broadcasts the share status.
                case 13:
                    synchronized (MiuiFastConnectController.this.mMainHandlerLock) {
                        if (MiuiFastConnectController.this.mMainHandler != null && MiuiFastConnectController.this.mMainHandler.hasMessages(16)) {
                            MiuiFastConnectController.this.mMainHandler.removeMessages(16);
                        }
                    }
                    Settings.Secure.putString(MiuiFastConnectController.this.mActivityContext.getContentResolver(), MiuiFastConnectController.KEY_DEVICE_ENABLE_AUDIO_SHARE, "");
                    MiuiFastConnectController miuiFastConnectController18 = MiuiFastConnectController.this;
                    miuiFastConnectController18.modifyViewAudioShare(miuiFastConnectController18.mAudioShareView, 9, MiuiFastConnectController.this.mActivityContext.getString(MiuiFastConnectController.this.mTitleAudioShareSuccess, new Object[]{MiuiFastConnectController.this.mDeviceNameForDialog}));
                    MiuiFastConnectController miuiFastConnectController19 = MiuiFastConnectController.this;
                    miuiFastConnectController19.sendConnectBroadCast(miuiFastConnectController19.DEVICE_AUDIO_SHARE_DIALOG);
                    return;
                // Audio share connecting. Sets state 2, draws share layout 8 and rearms the 15 s
                // connection check (9).
                case 14:
                    if (MiuiFastConnectController.this.mDialogConnectState != 2) {
                        MiuiFastConnectController.this.mDialogConnectState = 2;
                    }
                    MiuiFastConnectController miuiFastConnectController20 = MiuiFastConnectController.this;
                    miuiFastConnectController20.modifyViewAudioShare(miuiFastConnectController20.mAudioShareView, 8, MiuiFastConnectController.this.mDeviceNameForDialog);
                    MiuiFastConnectController miuiFastConnectController21 = MiuiFastConnectController.this;
                    miuiFastConnectController21.sendMessageDelayObject(9, 0, 0, null, 15000L, true);
                    MiuiFastConnectController miuiFastConnectController22 = MiuiFastConnectController.this;
                    miuiFastConnectController22.sendConnectBroadCast(miuiFastConnectController22.DEVICE_AUDIO_SHARE_CONNECTING_DIALOG);
                    return;
                // Audio share with a headset that needs a reset. Draws share layout 7 and sends
                // the reset broadcast.
                case 15:
                    MiuiFastConnectController miuiFastConnectController23 = MiuiFastConnectController.this;
                    miuiFastConnectController23.modifyViewAudioShare(miuiFastConnectController23.mAudioShareView, 7, MiuiFastConnectController.this.mDeviceNameForDialog);
                    MiuiFastConnectController miuiFastConnectController24 = MiuiFastConnectController.this;
                    miuiFastConnectController24.sendConnectBroadCast(miuiFastConnectController24.DEVICE_AUDIO_SHARE_RESET_DIALOG);
                    return;
                // Enable timeout. If the secure share state is still not 1, it asks the Settings
                // package to unpair the current device with a targeted broadcast stamped with the
                // current time. Then it shows share failure (10) and broadcasts it.
                case 16:
                    if (Settings.Secure.getInt(MiuiFastConnectController.this.mActivityContext.getContentResolver(), MiuiFastConnectController.KEY_CURRENT_AUDIO_SHARE_STATE, 0) != 1) {
                        BluetoothDevice device2 = null;
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null) {
                            device2 = adapter.getRemoteDevice(MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress());
                        }
                        Intent unPairIntent = new Intent(MiuiFastConnectController.ACTION_UNPAIR_AUDIO_SHARE_DEVICE);
                        unPairIntent.putExtra("android.bluetooth.device.extra.DEVICE", device2);
                        unPairIntent.putExtra("CURRENT_TIME", System.currentTimeMillis());
                        unPairIntent.setPackage("com.android.settings");
                        MiuiFastConnectController.this.mActivityContext.sendBroadcast(unPairIntent);
                        MiuiFastConnectController miuiFastConnectController25 = MiuiFastConnectController.this;
                        miuiFastConnectController25.modifyViewAudioShare(miuiFastConnectController25.mAudioShareView, 10, MiuiFastConnectController.this.mActivityContext.getString(MiuiFastConnectController.this.mTitleAudioShareFail, new Object[]{MiuiFastConnectController.this.mDeviceNameForDialog}));
                        MiuiFastConnectController miuiFastConnectController26 = MiuiFastConnectController.this;
                        miuiFastConnectController26.sendConnectBroadCast(miuiFastConnectController26.DEVICE_AUDIO_SHARE_FAIL);
                        return;
                    }
                    return;
                // Auracast share started. This only sets the flag that reroutes later connecting
                // and failure messages.
                case 102:
                    MiuiFastConnectController.this.mAuracastSharing = true;
                    return;
                // BASS connected. Cancels the 21 s timeout and records success. If the timeout
                // already sent the unpair broadcast, the failure layout is kept and no success
                // broadcast goes out.
                case 103:
                    if (MiuiFastConnectController.this.mMainHandler != null && MiuiFastConnectController.this.mMainHandler.hasMessages(106)) {
                        MiuiFastConnectController.this.mMainHandler.removeMessages(106);
                    }
                    MiuiFastConnectController.this.isAuracastSuccess = true;
                    if (MiuiFastConnectController.this.isAuracastTimeoutAndUnpair) {
                        return;
                    }
                    MiuiFastConnectController miuiFastConnectController27 = MiuiFastConnectController.this;
                    miuiFastConnectController27.modifyViewAudioShare(miuiFastConnectController27.mAuracastShareView, 9, MiuiFastConnectController.this.mActivityContext.getString(MiuiFastConnectController.this.mTitleAudioShareSuccess, new Object[]{MiuiFastConnectController.this.mDeviceNameForDialog}));
                    MiuiFastConnectController miuiFastConnectController28 = MiuiFastConnectController.this;
                    miuiFastConnectController28.sendConnectBroadCast(miuiFastConnectController28.DEVICE_AUDIO_SHARE_DIALOG);
                    return;
                // Auracast connecting, skipped after success. The 21 s timeout (106) is armed only
                // if none is pending, so repeated connecting messages do not extend it: a second
                // 104 at 5 s still times out 21 s after the first. The 15 s check (9) is rearmed
                // each time.
                case 104:
                    if (MiuiFastConnectController.this.isAuracastSuccess) {
                        Log.d(MiuiFastConnectController.TAG, "isAuracastSuccess has not update UI");
                        return;
                    }
                    if (MiuiFastConnectController.this.mDialogConnectState != 2) {
                        MiuiFastConnectController.this.mDialogConnectState = 2;
                    }
                    if (MiuiFastConnectController.this.mMainHandler != null && !MiuiFastConnectController.this.mMainHandler.hasMessages(106)) {
                        MiuiFastConnectController miuiFastConnectController29 = MiuiFastConnectController.this;
                        miuiFastConnectController29.sendMessageDelayObject(106, 0, 0, null, 21000L, true);
                    }
                    MiuiFastConnectController miuiFastConnectController30 = MiuiFastConnectController.this;
                    miuiFastConnectController30.modifyViewAudioShare(miuiFastConnectController30.mAuracastShareView, 8, MiuiFastConnectController.this.mDeviceNameForDialog);
                    MiuiFastConnectController miuiFastConnectController31 = MiuiFastConnectController.this;
                    miuiFastConnectController31.sendMessageDelayObject(9, 0, 0, null, 15000L, true);
                    MiuiFastConnectController miuiFastConnectController32 = MiuiFastConnectController.this;
                    miuiFastConnectController32.sendConnectBroadCast(miuiFastConnectController32.DEVICE_AUDIO_SHARE_CONNECTING_DIALOG);
                    return;
                // Auracast with a headset that needs a reset. Draws share layout 7 and sends the
                // reset broadcast.
                case 105:
                    MiuiFastConnectController miuiFastConnectController33 = MiuiFastConnectController.this;
                    miuiFastConnectController33.modifyViewAudioShare(miuiFastConnectController33.mAuracastShareView, 7, MiuiFastConnectController.this.mDeviceNameForDialog);
                    MiuiFastConnectController miuiFastConnectController34 = MiuiFastConnectController.this;
                    miuiFastConnectController34.sendConnectBroadCast(miuiFastConnectController34.DEVICE_AUDIO_SHARE_RESET_DIALOG);
                    return;
                // Auracast timeout. Shows failure, then reads the address that
                // auracastShareStartClick stored. If that address is set, not "Empty", and its
                // per-address flag is not "1", Settings is asked to unpair the current device and
                // a later success is suppressed. The failure broadcast is sent in every branch.
                case 106:
                    MiuiFastConnectController miuiFastConnectController35 = MiuiFastConnectController.this;
                    miuiFastConnectController35.modifyViewAudioShare(miuiFastConnectController35.mAuracastShareView, 10, MiuiFastConnectController.this.mActivityContext.getString(MiuiFastConnectController.this.mTitleAudioShareFail, new Object[]{MiuiFastConnectController.this.mDeviceNameForDialog}));
                    String addre = Settings.Global.getString(MiuiFastConnectController.this.mActivityContext.getContentResolver(), "key_auracast_share_addr");
                    if (!"Empty".equals(addre) && !TextUtils.isEmpty(addre)) {
                        String result = Settings.Global.getString(MiuiFastConnectController.this.mActivityContext.getContentResolver(), "key_auracast_share" + addre);
                        Log.d(MiuiFastConnectController.TAG, " address " + addre + result);
                        if (!"1".equals(result)) {
                            BluetoothDevice device3 = null;
                            BluetoothAdapter adapter2 = BluetoothAdapter.getDefaultAdapter();
                            if (adapter2 != null) {
                                device3 = adapter2.getRemoteDevice(MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress());
                            }
                            Log.d(MiuiFastConnectController.TAG, " " + device3);
                            Intent unPairIntent2 = new Intent(MiuiFastConnectController.ACTION_UNPAIR_AURACAST_SHARE_DEVICE);
                            unPairIntent2.putExtra("android.bluetooth.device.extra.DEVICE", device3);
                            unPairIntent2.putExtra("CURRENT_TIME", System.currentTimeMillis());
                            unPairIntent2.setPackage("com.android.settings");
                            MiuiFastConnectController.this.mActivityContext.sendBroadcast(unPairIntent2);
                            MiuiFastConnectController.this.isAuracastTimeoutAndUnpair = true;
                        }
                        MiuiFastConnectController miuiFastConnectController36 = MiuiFastConnectController.this;
                        miuiFastConnectController36.sendConnectBroadCast(miuiFastConnectController36.DEVICE_AUDIO_SHARE_FAIL);
                        return;
                    }
                    Log.d(MiuiFastConnectController.TAG, "KEY_AURACAST_SHARE_ADDR is not exist");
                    MiuiFastConnectController miuiFastConnectController37 = MiuiFastConnectController.this;
                    miuiFastConnectController37.sendConnectBroadCast(miuiFastConnectController37.DEVICE_AUDIO_SHARE_FAIL);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Hooks with empty bodies here. goToSuitableDialog runs after the find dialog is built,
     * goToSetUpApp runs from the negative success button, and sendConnectBroadCast receives every
     * status string the handler sends.
     */
    protected void goToSuitableDialog() {
    }

    protected void goToSetUpApp() {
    }

    public void onActivityStart() {
    }

    protected void sendConnectBroadCast(String msg) {
    }

    /**
     * Only stores the activity; the rest of the setup waits for onActivityCreate. The field
     * initializers above, including the handler, run before this body.
     */
    public MiuiFastConnectController(MiuiFastConnectActivity activity) {
        this.mActivityContext = activity;
    }

    /**
     * Registers the receiver from onActivityResume when none exists yet; flag 2 exports it. It
     * listens for download completion, the multi-A2DP result, A2DP and both BASS connection
     * changes, and battery notifications.
     */
    public void initBroadcastReceiver() {
        Log.e(TAG, "initBroadcastReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xiaomi.bluetooth.FILE_DOWNLOAD_COMPLETE");
        intentFilter.addAction("MultiA2dp.ACTION.RESET_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.bc.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("com.xiaomi.bluetooth.action.UPDATE_NOTIFICATION_BATTERY");
        this.mFastConnectReceive = new FastConnectReceiver();
        this.mActivityContext.registerReceiver(this.mFastConnectReceive, intentFilter, 2);
    }

    /**
     * The two-argument form keeps the negative button enabled.
     */
    protected void updateConnectSuccessDilog(Message msg, boolean enableGoMarketButton) {
        updateConnectSuccessDilog(msg, enableGoMarketButton, true);
    }

    /**
     * Needs mView and the cached button row. During first pairing it shows the pair-success layout
     * with only the positive button, disabled until that layout is on screen; tapping it replays
     * success. Otherwise the positive button schedules pairing with ignoreDevice set and closes.
     * The negative button shows only when enableGoMarketButton is true and the screen is not tiny.
     */
    protected void updateConnectSuccessDilog(Message msg, boolean enableGoMarketButton, boolean enableForwardButton) {
        if (this.mView == null) {
            Log.e(TAG, "get view error");
            this.mActivityContext.finish();
            return;
        }
        this.mButtonGroupLinearLayout.setVisibility(0);
        if (this.mPairFirstTime) {
            modifyView(this.mView, 3, msg.arg1, this.mActivityContext.getString(-2129985480));
            this.mAlert.getButton(this.BUTTON_TWO).setVisibility(0);
            this.mAlert.getButton(this.BUTTON_TWO).setText(-2129985472);
            this.mAlert.getButton(this.BUTTON_TWO).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MiuiFastConnectController.this.mPairFirstTime = false;
                    MiuiFastConnectController.this.mPairFirstTimeDisplaying = false;
                    MiuiFastConnectController.this.sendMessageDelay(2, 0, 0L);
                }
            });
            if (!this.mPairFirstTimeDisplaying) {
                this.mAlert.getButton(this.BUTTON_TWO).setEnabled(false);
            }
            this.mAlert.getButton(this.BUTTON_ONE).setVisibility(8);
            return;
        }
        this.mAlert.getButton(this.BUTTON_TWO).setEnabled(true);
        modifyView(this.mView, 3, msg.arg1, this.mDeviceNameForDialog);
        this.mAlert.getButton(this.BUTTON_TWO).setVisibility(0);
        this.mAlert.getButton(this.BUTTON_TWO).setText(-2129985497);
        this.mAlert.getButton(this.BUTTON_TWO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiuiFastConnectController.this.startPairAndConnectLocal(3000L, true, false);
                MiuiFastConnectController.this.mActivityContext.finish();
            }
        });
        if (enableGoMarketButton && !isTinyScreen) {
            this.mAlert.getButton(this.BUTTON_ONE).setVisibility(0);
            this.mAlert.getButton(this.BUTTON_ONE).setText(-2129985498);
            this.mAlert.getButton(this.BUTTON_ONE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MiuiFastConnectController.this.startPairAndConnectLocal(3000L, true, false);
                    MiuiFastConnectController.this.goToSetUpApp();
                    MiuiFastConnectController.this.mActivityContext.finish();
                }
            });
            this.mAlert.getButton(this.BUTTON_ONE).setEnabled(enableForwardButton);
            return;
        }
        this.mAlert.getButton(this.BUTTON_ONE).setVisibility(8);
    }

    /**
     * Looks up resource_record.xml for the id. It accepts the record only if parsing succeeds,
     * dynamic content is not disabled and the type is 1 to 4. An accepted record replaces
     * mCloudResRecord and, for types 2 and 4, the dialog name and the TWS flag. The id is first
     * written into the current record, which keeps it on rejection or exception; its document is
     * then cleared and false returned.
     */
    protected boolean loadDynamicPicture(String deviceId) {
        this.mCloudResRecord.mDeviceId = deviceId;
        if (Constants.ENABLE_DYNAMIC_RESOURCE) {
            try {
                File file = this.mLocalResource.getCloudResourceRecordXml(deviceId, "resource_record.xml");
                MiuiCloudResRecord recourceRecord = null;
                if (file != null) {
                    Document resourRecord = MiuiCloudResource.getInstance().loadResourceRecordXml(file);
                    recourceRecord = MiuiCloudResource.getInstance().parseRecordXml(deviceId, resourRecord);
                }
                if (recourceRecord == null || recourceRecord.mDisableDynamic || !(recourceRecord.mType == 1 || recourceRecord.mType == 2 || recourceRecord.mType == 3 || recourceRecord.mType == 4)) {
                    Log.d(TAG, "loadDynamicPicture 2: " + deviceId + ", cloudResRecord: " + recourceRecord);
                } else {
                    this.mLocalResource.initParameter(recourceRecord);
                    this.mAnimationExistTwo = recourceRecord.mIsTwoAnimation;
                    this.mLocalResource.mIsExsitTwoAnimation = recourceRecord.mIsTwoAnimation;
                    if (recourceRecord.mType == 2 || recourceRecord.mType == 4) {
                        this.mDeviceNameForDialog = recourceRecord.mDeviceName;
                        // Name order for types 2 and 4: the cloud name, then the intent's local
                        // name under protocol 2, then the keyboard override below.
                        if (!TextUtils.isEmpty(this.mDeviceNameForDialogLocal) && this.mProtocolFastPair == 2) {
                            this.mDeviceNameForDialog = this.mDeviceNameForDialogLocal;
                        }
                        this.mHeadsetInfo.setTwsHeadset(recourceRecord.mTwsHeadset);
                    }
                    if ("0101210005".equals(this.mDeviceId) && !TextUtils.isEmpty(this.mDeviceNameOverWrite)) {
                        Log.d(TAG, "keyboard name overwrite" + this.mDeviceNameOverWrite);
                        this.mDeviceNameForDialog = this.mDeviceNameOverWrite;
                    }
                    this.mCloudResRecord = recourceRecord;
                    Log.d(TAG, "loadDynamicPicture 1: " + deviceId + ", cloudResRecord: " + recourceRecord + ", name : " + this.mDeviceNameForDialog);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "don't support dynamic picture");
        }
        this.mCloudResRecord.mRecordDocument = null;
        return false;
    }

    /**
     * Loads the reset text once and gives the resource loader fixed default parameters. It always
     * returns true, so the failure branch in onActivityCreate is not reached with this body.
     */
    protected boolean initParameter() {
        this.mStringResetHeadset = this.mActivityContext.getString(this.mTextResetHeadset);
        this.mLocalResource.initParameter("00001100", "", false, 59, 90, 60, 60, 33, 33, 33, 33, 30, 800, false, true);
        return true;
    }

    /**
     * Order matters here: the alert params, cloud record and resource loader must exist before
     * parsing and dialog building use them. Invalid intent data finishes the activity and returns.
     * Two later finish() calls, for a disabled service and a bonding main device, do not return,
     * so the dialog is still built before the activity closes.
     */
    public void onActivityCreate() {
        this.mAlertParams = this.mActivityContext.getAlertParams();
        this.mCloudResRecord = new MiuiCloudResRecord();
        this.mLocalResource = new MiuiFastConnectResource(this.mActivityContext, this.mActivityContext.getPackageName(), this.mAnimationCallBack);
        this.mActivityStartTime = System.currentTimeMillis();
        Intent intent = this.mActivityContext.getIntent();
        // Layout of "headset_extra_data" as read here and in parseIntentAdvData: [0] RSSI, [1]
        // bond and connect bits, [2] dynamic-resource switch, [3] protocol, [4] more-settings
        // flag. Bits in [1]: 1 current bonded, 2 current connected, 4 peer bonded, 8 peer
        // connected.
        int[] deviceStates = intent.getIntArrayExtra("headset_extra_data");
        int currentConnectedDevices = intent.getIntExtra("current_a2dp_devices", 0);
        Log.d(TAG, "currentConnectedDevices = " + currentConnectedDevices);
        int deviceId = 0;
        // Masks bits 1 and 4, so either side being bonded counts. Example: [1] = 6 gives 6 & 5 =
        // 4, so currentDeviceBonded is true even though only the peer is bonded.
        boolean currentDeviceBonded = deviceStates != null && deviceStates.length > 1 && (deviceStates[1] & 5) != 0;
        // deviceId stays 0 when the array has four or fewer entries or the protocol is neither 1
        // nor 2.
        this.mHeadsetInfo = new MiuiHeadsetInfo();
        if (deviceStates != null && deviceStates.length > 3) {
            this.mProtocolFastPair = deviceStates[3];
            if (this.mProtocolFastPair == 2) {
                this.mHeadsetInfo = new MiuiHeadsetInfoV2();
                deviceId = MiuiAdvDataConstantsV2.getMajorId(intent.getByteArrayExtra("headset_miui_data"));
            } else if (this.mProtocolFastPair == 1) {
                deviceId = MiuiAdvDataConstantsV1.getMajorId(intent.getByteArrayExtra("headset_miui_data"));
            }
        }
        // The advertisement must be stored before isValidAdvData can check it; the intent must
        // also carry the fast-connect device action.
        this.mHeadsetInfo.setAdvData(intent.getByteArrayExtra("headset_miui_data"));
        if (!"com.android.bluetooth.FAST_CONNECT_DEVICE".equals(intent.getAction()) || !this.mHeadsetInfo.isValidAdvData()) {
            Log.e(TAG, "intent or adv data error");
            this.mActivityContext.finish();
            return;
        }
        // Writes a static flag, so it affects every later loadDynamicPicture. When the array has
        // fewer than three entries the previous value is kept.
        if (deviceStates != null && deviceStates.length > 2) {
            boolean enable = true;
            if (deviceStates[2] == 0) {
                enable = false;
            }
            Constants.ENABLE_DYNAMIC_RESOURCE = enable;
            Log.d(TAG, "enable dynamic resource: " + Constants.ENABLE_DYNAMIC_RESOURCE);
        }
        byte[] rowBytes = intent.getByteArrayExtra("headset_adv_row_bytes");
        // The raw advertisement bytes also supply the advertiser address.
        this.mHeadsetInfo.setAdvRowBytes(rowBytes);
        this.mHeadsetInfo.setAdvtiserAddress(rowBytes);
        parseIntentAdvData(intent);
        if (!initParameter()) {
            Log.e(TAG, "check parameter fail");
            this.mActivityContext.finish();
            return;
        }
        // When the global switch is 1, binding is skipped and the activity finished. finish does
        // not return here, so setup continues; only an exception during binding returns early.
        try {
            if (Settings.Global.getInt(this.mActivityContext.getContentResolver(), "miui_disable_fast_connect_bt_off", 0) != 1) {
                Log.d(TAG, "bindService has return " + this.mActivityContext.bindService(new Intent(this.mActivityContext, MiuiFastConnectService.class), this.mFastConnectServiceConnection, 32));
            } else {
                Log.d(TAG, "Service has destroy ");
                this.mActivityContext.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.mActivityContext.finish();
            return;
        }
        // For V2-listed devices, a main device still bonding ends the activity, but the loop and
        // setup continue after finish. Exceptions, such as getRemoteDevice rejecting an invalid
        // main address, are printed and ignored.
        for (String str : AURACAST_SHARE_DEVICE_V2_ID_LIST) {
            if (str.equals(this.mHeadsetInfo.getDeviceId())) {
                try {
                    BluetoothAdapter adapter1 = BluetoothAdapter.getDefaultAdapter();
                    String mainDeviceAddr = this.mHeadsetInfo.getmMainAddr();
                    BluetoothDevice bluetoothDevice1 = adapter1.getRemoteDevice(mainDeviceAddr);
                    if (bluetoothDevice1.getBondState() == BluetoothDevice.BOND_BONDING) {
                        Log.d(TAG, "mainDevice is bonding");
                        this.mActivityContext.finish();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        // Auracast is considered when the "auracastShareTest" tag logs at verbose or the feature
        // manager reports the feature. The BASS list size and streaming flag come from the intent.
        boolean isAura = Log.isLoggable("auracastShareTest", Log.VERBOSE);
        boolean auracastSupported = isSupportedFeature(this.mActivityContext, "fp_plugin_auracast");
        boolean isShowAuraCast = false;
        if (isAura || auracastSupported) {
            int size = intent.getIntExtra("DATA_BASS_DEVICE_LIST_SIZE", 0);
            boolean isStream = intent.getBooleanExtra("DATA_AURACAST_ENABLE", false);
            isShowAuraCast = isShowAuracastShare(this.mHeadsetInfo, size, isStream);
            Log.d(TAG, "isShowAura " + isShowAuraCast);
        }
        // Screen size is checked before the dialog choice, because a tiny screen rules out the
        // audio-share dialog and changes the find title.
        setTinyScreen();
        this.mCanRunFindAnimation = false;
        this.mCanRunSuccessAnimation = false;
        this.mHasRunSuccessAnimation = false;
        // Broadcasts the fast-connect notification action, with no extras, each time a dialog is
        // created.
        Intent intentFaseConnect = new Intent(ACTION_FASTCONNECT_NOTIFICATION);
        this.mActivityContext.sendBroadcast(intentFaseConnect);
        int mCurrentAudioShareState = Settings.Secure.getInt(this.mActivityContext.getContentResolver(), KEY_CURRENT_AUDIO_SHARE_STATE, 0);
        String AUDIO_SHARE_UI_DEVICE = SystemProperties.get("ro.product.device", "");
        boolean refreshDialog = false;
        boolean disableAudioShareUi = "true".equals(Settings.Global.getString(this.mActivityContext.getContentResolver(), "disable_audio_share_ui"));
        // The audio-share dialog needs all of these: the UI switch not disabled, ro.product.device
        // equal to the feature string, the share feature on, exactly one A2DP device connected, an
        // id accepted by Util.isMiTws, neither side bonded, share state 0 and a normal screen.
        // Otherwise a bonded device or no Auracast offer gives the find dialog, and the rest get
        // the Auracast dialog.
        if (!disableAudioShareUi && AUDIO_SHARE_UI_DEVICE.equals(FeatureParser.getString("support_audio_share_ui")) && FeatureParser.getBoolean(SUPPORT_AUDIO_SHARE_FEATURE, false) && currentConnectedDevices == 1 && Util.isMiTws(deviceId) && !currentDeviceBonded && mCurrentAudioShareState == 0 && !isTinyScreen) {
            setAudioShareDialog(1);
        } else if (currentDeviceBonded || !isShowAuraCast) {
            setFindDeviceDialog();
            goToSuitableDialog();
            refreshDialog = true;
        } else {
            setAudioShareDialog(2);
        }
        // Armed only after the dialog is built, so the first find redraw after this point starts
        // the find animation.
        this.mCanRunFindAnimation = true;
        boolean needCheck = false;
        // needCheck is true when a success message (2) is already queued, and it is passed to
        // loadAnimationPictures.
        synchronized (this.mMainHandlerLock) {
            if (this.mMainHandler != null) {
                needCheck = this.mMainHandler.hasMessages(2);
            } else {
                Log.e(TAG, " Main Handler is null");
            }
        }
        this.mLocalResource.loadAnimationPictures(needCheck);
        if (refreshDialog) {
            modifyDialogLayoutParams();
        }
    }

    /**
     * Restarts the 3 s pairing window and reports front state, at once if bound, else after 3 s.
     * It also registers the receiver the first time.
     */
    public void onActivityResume() {
        this.mActivityStartTime = System.currentTimeMillis();
        notifyActivityIsFront(3000L, true);
        if (this.mFastConnectReceive == null) {
            initBroadcastReceiver();
        }
    }

    /**
     * Copies 'a' unchanged and moves every other character down by one code unit. Example: "bca"
     * gives "aba".
     */
    public static String convert(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == 'a') {
                sb.append(str.charAt(i));
            } else {
                sb.append((char) (str.charAt(i) - 1));
            }
        }
        return sb.toString();
    }

    /**
     * Calls MultiFeatureManager.getInstance(context).isSupportedFeature(feature) by reflection. If
     * the class is absent or any call throws, it returns false.
     */
    static boolean isSupportedFeature(Context context, String feature) {
        try {
            Class<?> clazz = Class.forName("com.xiaomi.bluetooth.qigsaw.MultiFeatureManager");
            Method getInstance = clazz.getMethod("getInstance", Context.class);
            Object instance = getInstance.invoke(null, context);
            Method isSupportedFeature = clazz.getMethod("isSupportedFeature", String.class);
            return ((Boolean) isSupportedFeature.invoke(instance, feature)).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exact match against N75deviceid; a null id gives false.
     */
    private boolean isInN75deviceid(String deviceid) {
        String[] strArr = N75deviceid;
        for (String id : strArr) {
            if (id.equals(deviceid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offered only for ids in either list, or with bit 2 set in the per-device
     * "fp_leaudio_support" global setting, and then only while streaming with one or two BASS
     * devices. Example: a setting of 3 gives 3 & 2 = 2, so isLea is true, but a size of 3 still
     * returns false.
     */
    boolean isShowAuracastShare(MiuiHeadsetInfo deviceInfo, int size, boolean state) {
        boolean v1Certified = false;
        int v1Count = AURACAST_SHARE_DEVICE_V1_ID_LIST.length;
        for (int i = 0; i < v1Count; i++) {
            String SHOW_AURACAST_SHARE_DEVICE_V1_ID = AURACAST_SHARE_DEVICE_V1_ID_LIST[i];
            if (SHOW_AURACAST_SHARE_DEVICE_V1_ID.equals(deviceInfo.getDeviceId())) {
                v1Certified = true;
            }
        }
        boolean v2Certified = false;
        int v2Count = AURACAST_SHARE_DEVICE_V2_ID_LIST.length;
        for (int i2 = 0; i2 < v2Count; i2++) {
            String SHOW_AURACAST_SHARE_DEVICE_V2_ID = AURACAST_SHARE_DEVICE_V2_ID_LIST[i2];
            if (SHOW_AURACAST_SHARE_DEVICE_V2_ID.equals(deviceInfo.getDeviceId())) {
                v2Certified = true;
            }
        }
        boolean isLea = (Settings.Global.getInt(this.mActivityContext.getContentResolver(), "fp_leaudio_support" + deviceInfo.getDeviceId(), 0) & 2) == 2;
        if (v1Certified || v2Certified || isLea) {
            Log.d(TAG, "bassSize " + size + " isStream " + state);
            if (state && size < 3 && size > 0) {
                return true;
            }
            return false;
        }
        Log.d(TAG, " is not support aurcast device id");
        return false;
    }

    /**
     * Fills mHeadsetInfo from the intent: address [0] is current and [1] peer, an optional [2] is
     * the local name, plus the bits and RSSI from "headset_extra_data" and the BLE device. Missing
     * arrays finish the activity and return here, though the caller carries on.
     */
    protected void parseIntentAdvData(Intent intent) {
        String[] addresss = intent.getStringArrayExtra("headset_addresses");
        int[] headsetData = intent.getIntArrayExtra("headset_extra_data");
        if (addresss == null || headsetData == null) {
            Log.e(TAG, "intent data error");
            this.mActivityContext.finish();
            return;
        }
        this.mHeadsetInfo.setCurrentDeviceAddress(addresss[0]);
        this.mHeadsetInfo.setPeerDeviceAddress(addresss[1]);
        if (addresss.length > 2) {
            this.mDeviceNameForDialogLocal = addresss[2];
        }
        // Connect states become 2 or 0 from the bits. Example: [1] = 10 is 8 + 2, so both current
        // and peer are connected and neither is bonded.
        this.mHeadsetInfo.setCurrentConnectState((headsetData[1] & 2) != 0 ? 2 : 0);
        this.mHeadsetInfo.setPeerConnectState((headsetData[1] & 8) == 0 ? 0 : 2);
        this.mHeadsetInfo.setCurrentDeviceBonded((headsetData[1] & 1) != 0);
        this.mHeadsetInfo.setPeerDeviceDonded((headsetData[1] & 4) != 0);
        this.mHeadsetInfo.setBleDevice((BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE"));
        this.mHeadsetInfo.setRssi(headsetData[0]);
        this.mHeadsetInfo.setAdvCurrentLocation();
        this.mHeadsetInfo.setAdvStateInfo(true, 0);
        this.mHeadsetInfo.setAdvBatteryInfo();
        this.mHeadsetInfo.setLeftRightConnected();
        if (headsetData.length > 4) {
            this.mHeadsetInfo.setIsHasMoreSettings(headsetData[4] != 0);
        }
        // unpairForLEA runs first. This block then handles the same bonded-phone value "00:00:00":
        // for a dual-mode device with TBS enabled and LE audio on, it turns LE audio off and
        // unpairs through the cached device. Exceptions, including one from a null BLE device, are
        // caught and printed.
        unpairForLEA();
        try {
            String advBondPhone = this.mHeadsetInfo.getAdvBondedPhone();
            if ("00:00:00".equals(advBondPhone)) {
                BluetoothDevice bleDevice = this.mHeadsetInfo.getBleDevice();
                boolean dualModeDevice = BluetoothReflect.isDualModeDevice(bleDevice.getAddress(), this.mActivityContext.getApplicationContext());
                boolean tbsProfileEnable = BluetoothReflect.isTbsProfileEnabled();
                Object cacheDevice = (bleDevice == null || !dualModeDevice || !tbsProfileEnable) ? null : BluetoothReflect.getCachedDevice(bleDevice, this.mActivityContext.getApplicationContext());
                boolean leAudio = cacheDevice != null && BluetoothReflect.getLeAudioStatus(cacheDevice) == 1;
                if (tbsProfileEnable && dualModeDevice && leAudio) {
                    BluetoothReflect.setLeAudioStatus(cacheDevice, 0);
                    BluetoothReflect.unpair(cacheDevice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "parse intent headset info: " + this.mHeadsetInfo + ", local name: " + this.mDeviceNameForDialogLocal);
    }

    /**
     * Runs only when several checks pass: the advertised bonded-phone value is "00:00:00",
     * ro.hardware matches the string checked, the release is 13 or later, and the unicast secure
     * setting is "true". It then removes the bond of a bonded current device whose MILESWITCH
     * status is not 2. Example: release "14" parses to 14 and passes. A release that is not an
     * integer throws and is caught.
     */
    private void unpairForLEA() {
        try {
            String advBondPhone = this.mHeadsetInfo.getAdvBondedPhone();
            if ("00:00:00".equals(advBondPhone)) {
                boolean isQcom = "qcom".equalsIgnoreCase(SystemProperties.get("ro.hardware"));
                String androidVersion = SystemProperties.get("ro.build.version.release");
                String unicast = Settings.Secure.getString(this.mActivityContext.getContentResolver(), "miui_qcom_adv_audio_unicast");
                boolean lea_bond = false;
                if (isQcom && (TextUtils.isEmpty(androidVersion) ? 0 : Integer.parseInt(androidVersion)) >= 13 && "true".equalsIgnoreCase(unicast)) {
                    BluetoothDevice device = null;
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        device = adapter.getRemoteDevice(this.mHeadsetInfo.getCurrentDeviceAddress());
                    }
                    if (InflectHelper.getSpecificCodecStatus(device, "MILESWITCH") != 2 && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        lea_bond = true;
                    }
                    if (lea_bond) {
                        InflectHelper.removeBond(device);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a foreground broadcast to the Bluetooth package asking for multi-A2DP state 1 on the
     * current device. The result arrives as the reset-state action and becomes message 13. Without
     * an adapter the device extra is null.
     */
    protected void enableAudioShare() {
        Log.d(TAG, "enable audio share!");
        BluetoothDevice bluetoothDevice = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            bluetoothDevice = adapter.getRemoteDevice(this.mHeadsetInfo.getCurrentDeviceAddress());
        }
        Intent intent = new Intent(ACTION_MULTIA2DP_STATE_CHANGED);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.setPackage("com.android.bluetooth");
        intent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
        intent.putExtra("MultiA2dp.EXTRA.STATE", 1);
        intent.putExtra("IS_START_BY_DIALOG", true);
        this.mActivityContext.sendBroadcast(intent);
    }

    /**
     * Builds the share dialog and keeps its view in mAudioShareView (type 1) or mAuracastShareView
     * (type 2). mNeedReset is set when the advert shows the headset not discoverable, not
     * page-scannable or connected to another phone; the click handler and the start methods then
     * take the reset path.
     */
    protected void setAudioShareDialog(int shareType) {
        Log.d(TAG, "setAudioShareDialog!");
        final View mShareLayout = createViewAudioShare(this.mDeviceNameForDialog);
        if (shareType == 1) {
            this.mAudioShareView = mShareLayout;
        } else if (shareType == 2) {
            this.mAuracastShareView = mShareLayout;
        } else {
            Log.e(TAG, "not support " + shareType);
            return;
        }
        this.mAlertParams.setView(mShareLayout);
        mShareLayout.setForceDarkAllowed(false);
        // setActivityAlert builds the dialog from the params, so the view must be set before it
        // and mAlert fetched after it.
        this.mActivityContext.setActivityAlert();
        this.mAlert = this.mActivityContext.getAlertController();
        this.mAlert.setCanceledOnTouchOutside(false);
        Button connectHeadsetButton = (Button) mShareLayout.findViewById(-2130313157);
        Button ignoreButton = (Button) mShareLayout.findViewById(-2130313202);
        Button shareMusicButton = (Button) mShareLayout.findViewById(-2130313154);
        connectHeadsetButton.setVisibility(0);
        ignoreButton.setVisibility(0);
        shareMusicButton.setVisibility(0);
        if (!this.mHeadsetInfo.getAdvCurrentDiscoveryAbleMode() || !this.mHeadsetInfo.getAdvCurrentPageScanMode() || this.mHeadsetInfo.getAdvConnectedOtherPhone()) {
            Log.d(TAG, "the device need reset!");
            this.mNeedReset = true;
        }
        // One listener serves all three buttons, picked by view id. Connect swaps in the find
        // view, first shrinking the old window, then takes the reset or connecting path. Ignore
        // schedules pairing with ignoreDevice set and closes. The share button starts the matching
        // share flow.
        View.OnClickListener viewOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == -2130313157) {
                    mShareLayout.setVisibility(8);
                    Window findWindow = MiuiFastConnectController.this.mAlert.getWindow();
                    if (findWindow != null) {
                        findWindow.setLayout(1, 1);
                    }
                    MiuiFastConnectController miuiFastConnectController = MiuiFastConnectController.this;
                    miuiFastConnectController.mView = miuiFastConnectController.createView(miuiFastConnectController.mActivityContext.getString(MiuiFastConnectController.this.mTitleFindHeadset, new Object[]{MiuiFastConnectController.this.mDeviceNameForDialog}));
                    MiuiFastConnectController miuiFastConnectController2 = MiuiFastConnectController.this;
                    miuiFastConnectController2.mAlertParams.setView(miuiFastConnectController2.mView);
                    MiuiFastConnectController.this.mView.setForceDarkAllowed(false);
                    MiuiFastConnectController.this.mActivityContext.setActivityAlert();
                    MiuiFastConnectController miuiFastConnectController3 = MiuiFastConnectController.this;
                    miuiFastConnectController3.mAlert = miuiFastConnectController3.mActivityContext.getAlertController();
                    // Caches the button row that later success and failure redraws use.
                    MiuiFastConnectController.this.modifyDialogLayoutParams();
                    if (MiuiFastConnectController.this.mNeedReset) {
                        Log.d(MiuiFastConnectController.TAG, "Go to reset dialog!");
                        MiuiFastConnectController.this.sendMessageDelay(7, 0, 0L);
                        MiuiFastConnectController.this.startPairAndConnectLocal(3000L, false, true);
                        return;
                    }
                    MiuiFastConnectController.this.sendMessageDelay(4, 0, 0L);
                    MiuiFastConnectController.this.startPairAndConnectLocal(3000L, false, false);
                } else if (id == -2130313202) {
                    MiuiFastConnectController.this.startPairAndConnectLocal(3000L, true, false);
                    MiuiFastConnectController miuiFastConnectController4 = MiuiFastConnectController.this;
                    miuiFastConnectController4.sendConnectBroadCast(miuiFastConnectController4.DEVICE_CLICK_IGNORE);
                    MiuiFastConnectController.this.mActivityContext.finish();
                } else if (shareType == 2) {
                    Settings.Secure.putString(MiuiFastConnectController.this.mActivityContext.getContentResolver(), "click_auracast_share", "true");
                    MiuiFastConnectController.this.mClickAuracastShare = true;
                    MiuiFastConnectController.this.auracastShareStartClick();
                } else if (shareType == 1) {
                    MiuiFastConnectController.this.audioShareStartClick();
                } else {
                    Log.e(MiuiFastConnectController.TAG, "not support " + shareType);
                }
            }
        };
        connectHeadsetButton.setOnClickListener(viewOnclickListener);
        ignoreButton.setOnClickListener(viewOnclickListener);
        shareMusicButton.setOnClickListener(viewOnclickListener);
        connectHeadsetButton.setText(-2129985492);
        ignoreButton.setText(-2129985501);
        shareMusicButton.setText(-2129985491);
    }

    /**
     * Message 11 is queued before 14 or 15 on the same handler. So the sharing flag is set before
     * the connecting or reset layout is drawn and before later connect messages are routed.
     */
    void audioShareStartClick() {
        sendMessageDelay(11, 0, 0L);
        if (this.mNeedReset) {
            Log.d(TAG, "Go to reset dialog!");
            sendMessageDelay(15, 0, 0L);
            startPairAndConnectLocal(3000L, false, true);
            return;
        }
        sendMessageDelay(14, 0, 0L);
        startPairAndConnectLocal(3000L, false, false);
    }

    /**
     * Stores the per-address and share-address settings that timeout 106 and onActivityDestroy
     * read. V1 devices use the current address and others the main address; a missing main address
     * stores "Empty", which 106 treats as absent. Message 102 is queued first so later messages
     * see the sharing flag.
     */
    void auracastShareStartClick() {
        sendMessageDelay(102, 0, 0L);
        boolean v1Certified = false;
        String[] v1IdList = AURACAST_SHARE_DEVICE_V1_ID_LIST;
        int len = v1IdList.length;
        for (int i = 0; i < len; i++) {
            String SHOW_AURACAST_SHARE_DEVICE_V1_ID = AURACAST_SHARE_DEVICE_V1_ID_LIST[i];
            if (SHOW_AURACAST_SHARE_DEVICE_V1_ID.equals(this.mHeadsetInfo.getDeviceId())) {
                v1Certified = true;
            }
        }
        if (v1Certified) {
            Settings.Global.putString(this.mActivityContext.getContentResolver(), "key_auracast_share" + this.mHeadsetInfo.getCurrentDeviceAddress(), "1");
            Settings.Global.putString(this.mActivityContext.getContentResolver(), "key_auracast_share_addr", this.mHeadsetInfo.getCurrentDeviceAddress());
        } else if (TextUtils.isEmpty(this.mHeadsetInfo.getmMainAddr())) {
            Log.d(TAG, "MainAddr is null");
            Settings.Global.putString(this.mActivityContext.getContentResolver(), "key_auracast_share_addr", EMPTY_STR);
        } else {
            Settings.Global.putString(this.mActivityContext.getContentResolver(), "key_auracast_share" + this.mHeadsetInfo.getmMainAddr(), "1");
            Settings.Global.putString(this.mActivityContext.getContentResolver(), "AURACAST_SHAER_ACCOUNT_STATE" + this.mHeadsetInfo.getmMainAddr(), "1");
            Settings.Global.putString(this.mActivityContext.getContentResolver(), "key_auracast_share_addr", this.mHeadsetInfo.getmMainAddr());
        }
        if (this.mNeedReset) {
            Log.d(TAG, "Go to reset dialog!");
            sendMessageDelay(105, 0, 0L);
            startPairAndConnectLocal(3000L, false, true);
            return;
        }
        sendMessageDelay(104, 0, 0L);
        startPairAndConnectLocal(3000L, false, false);
    }

    /**
     * Handles A2DP changes for the shared pair while audio share is active. State 0 cancels a
     * pending enable (12) and shows failure. State 2 schedules the enable 1 s later, replacing any
     * pending one.
     */
    private void handleA2dpConnectionStateChanged(int prevState, int nextState) {
        Log.d(TAG, "the oldState is : " + prevState + ",newState is : " + nextState);
        switch (nextState) {
            case 0:
                synchronized (this.mMainHandlerLock) {
                    if (this.mMainHandler != null && this.mMainHandler.hasMessages(12)) {
                        this.mMainHandler.removeMessages(12);
                    }
                }
                modifyViewAudioShare(this.mAudioShareView, 10, this.mActivityContext.getString(this.mTitleAudioShareFail, new Object[]{this.mDeviceNameForDialog}));
                sendConnectBroadCast(DEVICE_AUDIO_SHARE_FAIL);
                return;
            case 1:
                // Only a move from disconnected (0) to connecting records the addresses.
                if (prevState == 0) {
                    Settings.Secure.putString(this.mActivityContext.getContentResolver(), KEY_DEVICE_ENABLE_AUDIO_SHARE, this.mHeadsetInfo.getCurrentDeviceAddress() + "," + this.mHeadsetInfo.getPeerDeviceAddress());
                    return;
                }
                return;
            case 2:
                sendMessageDelayObject(12, 0, 0, null, 1000L, true);
                return;
            default:
                return;
        }
    }

    /**
     * Tiny screens get the bare name as title and a height cap of 90% of the display; 2000 px
     * gives 1800. The positive button starts connecting through message 4 and schedules pairing.
     * The negative button ignores the device and closes.
     */
    protected void setFindDeviceDialog() {
        Log.d(TAG, "isTinyScreen: " + this.isTinyScreen);
        if (this.isTinyScreen) {
            this.mView = createView(this.mDeviceNameForDialog);
            DisplayMetrics metrics = new DisplayMetrics();
            this.mActivityContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int heightPixels = (int) (metrics.heightPixels * 0.9d);
            Log.d(TAG, "twoThirdsHeight: " + heightPixels);
            this.mAlertParams.setNonImmersiveDialogHeight(heightPixels);
        } else {
            this.mView = createView(this.mActivityContext.getString(this.mTitleFindHeadset, new Object[]{this.mDeviceNameForDialog}));
        }
        this.mAlertParams.setView(this.mView);
        this.mView.setForceDarkAllowed(false);
        // Buttons are declared with null listeners. Their real listeners are attached after the
        // dialog is built, because getButton reads the built dialog.
        this.mAlertParams.setPositiveButton(this.mActivityContext.getString(this.mButtonConnectSuccess), null);
        this.mAlertParams.setNegativeButton(this.mActivityContext.getString(this.mButtonConnectCancel), null);
        this.mActivityContext.setActivityAlert();
        this.mAlert = this.mActivityContext.getAlertController();
        this.mAlert.getButton(this.BUTTON_ONE).setVisibility(0);
        this.mAlert.getButton(this.BUTTON_ONE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiuiFastConnectController.this.startPairAndConnectLocal(3000L, true, false);
                MiuiFastConnectController miuiFastConnectController = MiuiFastConnectController.this;
                miuiFastConnectController.sendConnectBroadCast(miuiFastConnectController.DEVICE_CLICK_IGNORE);
                MiuiFastConnectController.this.mActivityContext.finish();
            }
        });
        this.mAlert.getButton(this.BUTTON_TWO).setVisibility(0);
        this.mAlert.getButton(this.BUTTON_TWO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiuiFastConnectController.this.sendMessageDelay(4, 0, 0L);
                MiuiFastConnectController.this.startPairAndConnectLocal(3000L, false, false);
            }
        });
    }

    /**
     * Converts px to sp by dividing by scaledDensity: 48 px at 3.0 gives 16. A null view gives 0.
     */
    public float getScaledTextSize(TextView textView) {
        if (textView != null) {
            return textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity;
        }
        return 0.0f;
    }

    /**
     * Measures the title at 20 sp with the fail, other-phone and same-account titles in turn,
     * keeping the widest width. Then it puts back the title that was shown before.
     */
    private void initTitleTextLayout(int widthSpec, int heightSpec) {
        TextView mTitleNameTv = (TextView) this.mView.findViewById(-2130313144);
        String titleInfo = "";
        if (mTitleNameTv.getText() != null) {
            titleInfo = mTitleNameTv.getText().toString();
        }
        mTitleNameTv.setTextSize(2, 20.0f);
        mTitleNameTv.setText(this.mActivityContext.getString(this.mTitleConnectFail, new Object[]{this.mDeviceNameForDialog}));
        mTitleNameTv.measure(widthSpec, heightSpec);
        int mMaxConnectFailLen = mTitleNameTv.getMeasuredWidth();
        if (this.VDBG) {
            Log.d(TAG, "0 textView width: " + mTitleNameTv.getMeasuredWidth() + ", textView height: " + mTitleNameTv.getMeasuredHeight());
        }
        mTitleNameTv.setText(this.mActivityContext.getString(this.mTitleFindHeadsetOters, new Object[]{this.mDeviceNameForDialog}));
        mTitleNameTv.measure(widthSpec, heightSpec);
        if (mMaxConnectFailLen < mTitleNameTv.getMeasuredWidth()) {
            mMaxConnectFailLen = mTitleNameTv.getMeasuredWidth();
        }
        if (this.VDBG) {
            Log.d(TAG, "1 textView width: " + mTitleNameTv.getMeasuredWidth() + ", textView height: " + mTitleNameTv.getMeasuredHeight());
        }
        mTitleNameTv.setText(this.mActivityContext.getString(this.mTitleFindHeadsetSameAccount, new Object[]{this.mDeviceNameForDialog}));
        mTitleNameTv.measure(widthSpec, heightSpec);
        if (mMaxConnectFailLen < mTitleNameTv.getMeasuredWidth()) {
            mMaxConnectFailLen = mTitleNameTv.getMeasuredWidth();
        }
        if (this.VDBG) {
            Log.d(TAG, "2 textView width: " + mTitleNameTv.getMeasuredWidth() + ", textView height: " + mTitleNameTv.getMeasuredHeight());
        }
        if (!titleInfo.equals(mTitleNameTv.getText().toString())) {
            mTitleNameTv.setText(titleInfo);
        }
    }

    /**
     * Measures the negative button unconstrained (mode 0 is UNSPECIFIED), removes the margins of
     * the connect area, and caches the button row in mButtonGroupLinearLayout. mView and mAlert
     * must already be built.
     */
    protected void modifyDialogLayoutParams() {
        WindowManager windowManager = this.mActivityContext.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "widthPixels: " + metrics.widthPixels + ", heightPixels: " + metrics.heightPixels);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        RelativeLayout mLayoutHead = (RelativeLayout) this.mView.findViewById(-2130313192);
        this.mAlert.getButton(this.BUTTON_ONE).measure(widthSpec, heightSpec);
        int mGoMarketHeightAll = this.mAlert.getButton(this.BUTTON_ONE).getMeasuredHeight();
        RelativeLayout relativeLayout = (RelativeLayout) this.mView.findViewById(-2130313148);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        relativeParams.setMargins(0, 0, 0, 0);
        relativeLayout.setLayoutParams(relativeParams);
        this.mButtonGroupLinearLayout = (LinearLayout) this.mAlert.getButton(this.BUTTON_ONE).getParent();
    }

    /**
     * Queues without removing earlier messages of the same code, so repeats can stack.
     * sendMessageDelayObject with checkhas replaces a pending one instead.
     */
    protected void sendMessageDelay(int message, int param, long time) {
        synchronized (this.mMainHandlerLock) {
            if (this.mMainHandler != null) {
                Message msg = this.mMainHandler.obtainMessage(message, param, 0, null);
                this.mMainHandler.sendMessageDelayed(msg, time);
            } else {
                Log.e(TAG, " Main Handler is null");
            }
        }
    }

    /**
     * With checkhas true any pending message of this code is dropped first, so timeouts are
     * rearmed, not doubled. Example: a 15 s check rearmed after 10 s fires 15 s after the second
     * call.
     */
    protected void sendMessageDelayObject(int message, int arg1, int arg2, Object obj, long time, boolean checkhas) {
        synchronized (this.mMainHandlerLock) {
            if (this.mMainHandler != null) {
                if (checkhas && this.mMainHandler.hasMessages(message)) {
                    this.mMainHandler.removeMessages(message);
                }
                Message msg = this.mMainHandler.obtainMessage(message, arg1, arg2, obj);
                this.mMainHandler.sendMessageDelayed(msg, time);
            } else {
                Log.e(TAG, " Main Handler is null");
            }
        }
    }

    /**
     * Queues message 5, replacing any pending one, with ignoreDevice in arg1 and needReset in
     * arg2. Example: 1200 ms since start or resume gives a delay of 1800 ms. Past 3 s the delay is
     * 0 with a bound service and 3000 without one.
     */
    protected void startPairAndConnectLocal(long presetTime, boolean ignoreDevice, boolean needReset) {
        if (this.mMainHandler != null) {
            long currentTime = System.currentTimeMillis();
            long activityRunTime = currentTime - this.mActivityStartTime;
            long delayTime;
            // The delay is always measured against a fixed 3 second window from activity start
            if (this.mFastConnectService != null) {
                if (activityRunTime <= 3000L) {
                    delayTime = 3000L - activityRunTime;
                } else {
                    delayTime = 0;
                }
            } else {
                delayTime = 3000L - activityRunTime;
                if (delayTime < 0) {
                    Log.e(TAG, "start connect delay time error: " + activityRunTime);
                    delayTime = 3000;
                }
            }
            Log.d(TAG, "start connect delay time: " + activityRunTime + ", " + delayTime);
            sendMessageDelayObject(5, ignoreDevice ? 1 : 0, needReset ? 1 : 0, null, delayTime, true);
            return;
        }
        Log.e(TAG, " Main Handler is null");
    }

    /**
     * Sends message 8 at once when bound, or after the given delay when not, replacing any pending
     * one. Message 8 finishes the activity if the service is still unbound.
     */
    protected void notifyActivityIsFront(long time, boolean isFront) {
        if (this.mMainHandler != null) {
            long delayTime = this.mFastConnectService != null ? 0 : time;
            sendMessageDelayObject(8, isFront ? 1 : 0, 0, null, delayTime, true);
            return;
        }
        Log.e(TAG, " Main Handler is null");
    }

    /**
     * Inflates the share layout and draws its initial state 6, which leaves all three buttons as
     * laid out.
     */
    protected View createViewAudioShare(String name) {
        Log.d(TAG, "createView: " + name);
        View mShareLayout = this.mActivityContext.getLayoutInflater().inflate(-2130182143, null);
        modifyViewAudioShare(mShareLayout, 6, name);
        return mShareLayout;
    }

    /**
     * Share states: 6 initial, 7 reset text, 8 connecting text, 9 success, 10 failure. 9 and 10
     * hide both texts and leave the title to carry the result. A null view finishes the activity;
     * a null name keeps the current title.
     */
    protected void modifyViewAudioShare(View view, int connectState, String name) {
        if (view == null) {
            Log.e(TAG, "view is null");
            this.mActivityContext.finish();
            return;
        }
        Log.d(TAG, "modifyViewAudioShare :" + name);
        if (name != null) {
            TextView mTitleTextView = (TextView) view.findViewById(-2130313211);
            mTitleTextView.setText(name);
        }
        TextView mConnectTextView = (TextView) view.findViewById(-2130313212);
        mConnectTextView.setText(-2129985493);
        ImageView mConnectImageView = (ImageView) view.findViewById(-2130313213);
        mConnectImageView.setVisibility(0);
        TextView mSuccessText = (TextView) view.findViewById(-2130313214);
        mSuccessText.setVisibility(8);
        Log.d(TAG, "connectState = " + connectState);
        if (6 == connectState) {
            mConnectTextView.setVisibility(0);
        } else if (7 == connectState) {
            mConnectTextView.setVisibility(8);
            mSuccessText.setText(this.mStringResetHeadset);
            mSuccessText.setVisibility(0);
        } else if (8 == connectState) {
            mConnectTextView.setVisibility(8);
            mSuccessText.setText(-2129985486);
            mSuccessText.setVisibility(0);
        } else if (9 == connectState || 10 == connectState) {
            mConnectTextView.setVisibility(8);
            mSuccessText.setVisibility(8);
        }
        setButtonAudioShare(view, connectState);
    }

    /**
     * State 6 leaves the buttons untouched. Every other state hides all three. States 9 and 10
     * then bring back only the share button with 66 px margins, now scheduling pairing with
     * ignoreDevice set and finishing.
     */
    protected void setButtonAudioShare(View view, int connectState) {
        Log.d(TAG, "setButtonAudioShare!");
        if (6 == connectState) {
            return;
        }
        Button connectHeadsetButton = (Button) view.findViewById(-2130313157);
        Button ignoreButton = (Button) view.findViewById(-2130313202);
        Button shareMusicButton = (Button) view.findViewById(-2130313154);
        connectHeadsetButton.setVisibility(8);
        ignoreButton.setVisibility(8);
        shareMusicButton.setVisibility(8);
        if (9 == connectState || 10 == connectState) {
            shareMusicButton.setVisibility(0);
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) shareMusicButton.getLayoutParams();
            if (mLayoutParams != null) {
                mLayoutParams.setMargins(66, 66, 66, 0);
                shareMusicButton.setLayoutParams(mLayoutParams);
            }
            shareMusicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    MiuiFastConnectController.this.startPairAndConnectLocal(3000L, true, false);
                    MiuiFastConnectController.this.mActivityContext.finish();
                }
            });
            shareMusicButton.setText(-2129985502);
        }
    }

    /**
     * Inflates the main layout and draws the find state (1) with no gif patch.
     */
    protected View createView(String name) {
        View view = this.mActivityContext.getLayoutInflater().inflate(-2130182129, null);
        modifyView(view, 1, -1, name);
        return view;
    }

    /**
     * Sets the title and, for cloud layout 1, the feature badges. State 3 then goes to the success
     * helpers, and every other state to setConnectLessLayout. Exceptions are logged, not thrown,
     * so a broken view leaves the dialog as it was.
     */
    protected void modifyView(View view, int connectState, int patchConnectSuccessGif, String name) {
        try {
            if (view == null) {
                Log.d(TAG, "modifyView get view error");
                this.mActivityContext.finish();
                return;
            }
            if (name != null) {
                // Both badge checks reread the shared resource record from app storage on each
                // call. With both supported, a badge picked by language ("zh" or other) shows;
                // with only isSupportHarman, a third one does.
                if (this.mCloudResRecord.mLayout == 1) {
                    String curLanguage = Locale.getDefault().getLanguage();
                    if (isSupportHarman() && isSupportLossless()) {
                        Log.d(TAG, "support harman & lossless");
                        if ("zh".equalsIgnoreCase(curLanguage)) {
                            view.findViewById(-2130313165).setVisibility(0);
                        } else {
                            view.findViewById(-2130313164).setVisibility(0);
                        }
                    } else if (isSupportHarman() && !isSupportLossless()) {
                        view.findViewById(-2130313190).setVisibility(0);
                        Log.d(TAG, "support harman");
                    }
                }
                TextView mTitleNameTv = (TextView) view.findViewById(-2130313144);
                mTitleNameTv.setText(name);
            }
            if (3 == connectState) {
                // The detail fill and alpha check run only when setConnectSuccessLayout reports
                // the battery layout is shown.
                if (setConnectSuccessLayout(view)) {
                    setConnectSuccessLayoutDetail(view);
                    RelativeLayout alphaLayout = (RelativeLayout) view.findViewById(-2130313193);
                    if (this.mLocalResource.checkConnectSuccessAlphaAnimation(alphaLayout) && this.VDBG) {
                        Log.d(TAG, "start static pictrue animation");
                        return;
                    }
                    return;
                }
                return;
            }
            setConnectLessLayout(view, connectState, patchConnectSuccessGif);
        } catch (Exception e) {
            Log.e(TAG, "error modifyView: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Redraws only on a state change or when a gif patch is given; a repeated state with -1
     * returns false. Connecting starts animation 2. Fail (4) and reset (5) show the reset text and
     * an optional background picture, and fail hides the connect area. Any other state shows the
     * find picture. A missing picture finishes the activity.
     */
    protected boolean setConnectLessLayout(View view, int connectState, int patchConnectSuccessGif) {
        if (this.mDialogConnectState != connectState) {
            this.mDialogConnectState = connectState;
            this.mLocalResource.updateDialogState(connectState);
        } else if (patchConnectSuccessGif == -1) {
            return false;
        }
        this.mLocalResource.setAlphaAnimationState(2, null);
        RelativeLayout mDiagramLaout = (RelativeLayout) view.findViewById(-2130313181);
        // The diagram area is hidden only for cloud layout 3 with no record document and no sound.
        // The image area is gone for layout 3 with no document, and otherwise kept invisible but
        // still laid out.
        if (this.mCloudResRecord.mLayout != 3 || this.mCloudResRecord.mRecordDocument != null || this.mCloudResRecord.mIsSound) {
            mDiagramLaout.setVisibility(0);
        } else {
            mDiagramLaout.setVisibility(8);
        }
        RelativeLayout mDiagramImageLaout = (RelativeLayout) view.findViewById(-2130313193);
        if (this.mCloudResRecord.mLayout != 3 || this.mCloudResRecord.mRecordDocument != null) {
            mDiagramImageLaout.setVisibility(4);
        } else {
            mDiagramImageLaout.setVisibility(8);
        }
        RelativeLayout mPairSuccessLayout = (RelativeLayout) view.findViewById(-2130313182);
        if (mPairSuccessLayout != null) {
            mPairSuccessLayout.setVisibility(8);
        }
        RelativeLayout mLayoutConnect = (RelativeLayout) view.findViewById(-2130313148);
        mLayoutConnect.setVisibility(0);
        TextView mConnectTextView = (TextView) view.findViewById(-2130313149);
        ImageView mLeadImage = (ImageView) view.findViewById(-2130313175);
        mLeadImage.setVisibility(4);
        ImageView mConnectImageView = (ImageView) view.findViewById(-2130313176);
        mConnectImageView.setVisibility(0);
        if (connectState == 2) {
            if (this.mSameAccoutDevicesConnect) {
                mConnectTextView.setText(this.mActivityContext.getString(-2129985474));
            } else {
                mConnectTextView.setText(this.mActivityContext.getString(this.mTextConnectingHeadset));
            }
            setStaticPicture(null, mConnectImageView);
            this.mLocalResource.startAnimation(mConnectImageView, 2);
            this.mLocalResource.setAlphaAnimationState(1, mDiagramLaout);
        } else if (connectState == 4 || connectState == 5) {
            mConnectTextView.setText(this.mStringResetHeadset);
            Drawable pictureDrawable = null;
            // The background picture lookup tries drawable "4900", then "4100".
            if (this.mCloudResRecord.mUseBackgroundPicture) {
                Drawable findDrawable = this.mLocalResource.getDrawableRelativeName("4900");
                Drawable pictureDrawable2 = findDrawable != null ? findDrawable : this.mLocalResource.getDrawableRelativeName("4100");
                if (pictureDrawable2 != null) {
                    mLeadImage.setImageDrawable(pictureDrawable2);
                    mLeadImage.setVisibility(0);
                    pictureDrawable = pictureDrawable2;
                } else {
                    Log.e(TAG, "setConnectLessLayout get connect fail picture error");
                    this.mActivityContext.finish();
                    return false;
                }
            }
            setStaticPicture(pictureDrawable, mConnectImageView);
            this.mLocalResource.startAnimation(mConnectImageView, 4);
            if (4 == connectState) {
                mLayoutConnect.setVisibility(8);
            }
            this.mLocalResource.setAlphaAnimationState(1, mDiagramLaout);
        } else {
            mLayoutConnect.setVisibility(8);
            // Two-animation resources use drawable "2000" and others "1000", falling back to the
            // downloaded find icon.
            Drawable findDrawable2 = this.mAnimationExistTwo ? this.mLocalResource.getDrawableRelativeName("2000") : this.mLocalResource.getDrawableRelativeName("1000");
            if (findDrawable2 != null) {
                mConnectImageView.setImageDrawable(findDrawable2);
            } else if (this.mHeadsetIconDrawable[this.ICON_HEADSET_FIND] != null) {
                mConnectImageView.setImageDrawable(this.mHeadsetIconDrawable[this.ICON_HEADSET_FIND]);
            } else {
                Log.e(TAG, "setConnectLessLayout get find device picture error");
                this.mActivityContext.finish();
                return false;
            }
            // A patch of 2 plays the second animation. Otherwise the find animation plays only on
            // the first redraw after creation.
            if (2 == patchConnectSuccessGif) {
                this.mLocalResource.startAnimation(mConnectImageView, 2);
            } else if (this.mCanRunFindAnimation) {
                this.mCanRunFindAnimation = false;
                if (this.mLocalResource.startAnimation(mConnectImageView, 1)) {
                    this.mLocalResource.checkAnimationStop(1);
                }
            }
        }
        return true;
    }

    /**
     * The first call in a success state resets the view. Once mCanRunSuccessAnimation is set it
     * starts the success animation; before that it hides the diagram and returns false. True means
     * the battery layout is now visible.
     */
    protected boolean setConnectSuccessLayout(View view) {
        if (this.mDialogConnectState != 3 || !this.mHasRunSuccessAnimation) {
            this.mDialogConnectState = 3;
            this.mLocalResource.updateDialogState(this.mDialogConnectState);
            RelativeLayout mLayoutConnect = (RelativeLayout) view.findViewById(-2130313148);
            mLayoutConnect.setVisibility(8);
            RelativeLayout mDiagramImageLaout = (RelativeLayout) view.findViewById(-2130313193);
            mDiagramImageLaout.setVisibility(4);
            RelativeLayout mPairSuccessLayout = (RelativeLayout) view.findViewById(-2130313182);
            if (mPairSuccessLayout != null) {
                mPairSuccessLayout.setVisibility(8);
            }
            ImageView mLeadImage = (ImageView) view.findViewById(-2130313175);
            mLeadImage.setVisibility(4);
            RelativeLayout mDiagramLaout = (RelativeLayout) view.findViewById(-2130313181);
            mDiagramLaout.setVisibility(0);
            ImageView mConnectImageView = (ImageView) view.findViewById(-2130313176);
            mConnectImageView.setVisibility(0);
            if (!this.mCanRunSuccessAnimation) {
                mDiagramLaout.setVisibility(4);
                return false;
            }
            this.mHasRunSuccessAnimation = true;
            if (this.mLocalResource.startAnimation(mConnectImageView, 3)) {
                this.mLocalResource.checkAnimationStop(3);
                this.mLocalResource.setAlphaAnimationState(1, mDiagramLaout);
            } else {
                this.mLocalResource.setAlphaAnimationState(2, null);
            }
        }
        int alphaAnimationState = this.mLocalResource.getAlphaAnimationState();
        // Alpha states 1 and 3 keep the success picture on screen; any other state swaps in the
        // pair-success or battery layout below.
        if (alphaAnimationState == 1 || alphaAnimationState == 3) {
            return false;
        }
        ImageView mConnectImageView2 = (ImageView) view.findViewById(-2130313176);
        mConnectImageView2.setVisibility(4);
        RelativeLayout mDiagramLaout2 = (RelativeLayout) view.findViewById(-2130313181);
        mDiagramLaout2.setVisibility(8);
        RelativeLayout mBottomLayout = (RelativeLayout) view.findViewById(-2130313148);
        mBottomLayout.setVisibility(8);
        // First pairing shows the pair-success layout and enables the positive button that
        // updateConnectSuccessDilog left disabled.
        if (this.mPairFirstTime) {
            RelativeLayout mDiagramImageLaout2 = (RelativeLayout) view.findViewById(-2130313193);
            mDiagramImageLaout2.setVisibility(8);
            RelativeLayout mPairSuccessLayout2 = (RelativeLayout) view.findViewById(-2130313182);
            if (mPairSuccessLayout2 != null) {
                mPairSuccessLayout2.setVisibility(0);
            }
            this.mPairFirstTimeDisplaying = true;
            this.mAlert.getButton(this.BUTTON_TWO).setEnabled(true);
            return false;
        }
        RelativeLayout mPairSuccessLayout3 = (RelativeLayout) view.findViewById(-2130313182);
        if (mPairSuccessLayout3 != null) {
            mPairSuccessLayout3.setVisibility(8);
        }
        RelativeLayout mDiagramImageLaout3 = (RelativeLayout) view.findViewById(-2130313193);
        mDiagramImageLaout3.setVisibility(0);
        RelativeLayout mLayoutLeftSucess = (RelativeLayout) view.findViewById(-2130313138);
        mLayoutLeftSucess.setVisibility(0);
        RelativeLayout mLayoutRightSuccess = (RelativeLayout) view.findViewById(-2130313141);
        mLayoutRightSuccess.setVisibility(0);
        // Box layout rules: left-box with TWS shows the box and makes the right ear invisible but
        // still laid out. Left-box without TWS removes both. Otherwise all three show.
        if (this.mHeadsetInfo.isLeftBox()) {
            if (this.mHeadsetInfo.isTwsHeadset()) {
                RelativeLayout mBoxLayout = (RelativeLayout) view.findViewById(-2130313177);
                mBoxLayout.setVisibility(0);
                mLayoutRightSuccess.setVisibility(4);
            } else {
                RelativeLayout mBoxLayout2 = (RelativeLayout) view.findViewById(-2130313177);
                mBoxLayout2.setVisibility(8);
                mLayoutRightSuccess.setVisibility(8);
            }
        } else {
            RelativeLayout mBoxLayout3 = (RelativeLayout) view.findViewById(-2130313177);
            mBoxLayout3.setVisibility(0);
            mLayoutRightSuccess.setVisibility(0);
        }
        return true;
    }

    /**
     * uiMode & 48 == 32 is the platform's night-mode test and picks the dark battery icons. An
     * ear's percent is shown when it is connected, or when isN75 holds with LE audio connected;
     * otherwise it reads "0%". The box percent is always shown.
     */
    protected void setConnectSuccessLayoutDetail(View view) {
        Log.d(TAG, "connect success detial headset Info:" + this.mHeadsetInfo);
        TextView mTextLeft = (TextView) view.findViewById(-2130313135);
        mTextLeft.setText(this.mActivityContext.getString(this.mTextHeadsetL));
        mTextLeft.setSelected(true);
        TextView mTextRight = (TextView) view.findViewById(-2130313133);
        mTextRight.setText(this.mActivityContext.getString(this.mTextHeadsetR));
        mTextRight.setSelected(true);
        TextView mTextBox = (TextView) view.findViewById(-2130313142);
        mTextBox.setText(this.mActivityContext.getString(this.mTextHeadsetBox));
        mTextBox.setSelected(true);
        this.mHeadsetInfo.updateTwsConnectState();
        ImageView mImageViewBatteryLeft = (ImageView) view.findViewById(-2130313170);
        if ((this.mActivityContext.getResources().getConfiguration().uiMode & 48) == 32) {
            mImageViewBatteryLeft.setImageDrawable(this.mLocalResource.getDrawable(this.mBatteryDarkIconIds[this.mHeadsetInfo.getBatteryLeftLevel()]));
        } else {
            mImageViewBatteryLeft.setImageDrawable(this.mLocalResource.getDrawable(this.mBatteryIconIds[this.mHeadsetInfo.getBatteryLeftLevel()]));
        }
        TextView mTextBatteryLeft = (TextView) view.findViewById(-2130313134);
        mTextBatteryLeft.setSelected(true);
        if (this.mHeadsetInfo.isLeftConnected() || (this.isN75 && this.mLeaConnected)) {
            mTextBatteryLeft.setText(String.valueOf(this.mHeadsetInfo.getBatteryLeftPercent()) + "%");
        } else {
            mTextBatteryLeft.setText("0%");
        }
        this.mHeadsetInfo.updateTwsConnectState();
        ImageView mImageViewBatteryRight = (ImageView) view.findViewById(-2130313167);
        if ((this.mActivityContext.getResources().getConfiguration().uiMode & 48) == 32) {
            mImageViewBatteryRight.setImageDrawable(this.mLocalResource.getDrawable(this.mBatteryDarkIconIds[this.mHeadsetInfo.getBatteryRightLevel()]));
        } else {
            mImageViewBatteryRight.setImageDrawable(this.mLocalResource.getDrawable(this.mBatteryIconIds[this.mHeadsetInfo.getBatteryRightLevel()]));
        }
        TextView mTextBatteryRight = (TextView) view.findViewById(-2130313132);
        mTextBatteryRight.setSelected(true);
        if (this.mHeadsetInfo.isRightConnected() || (this.isN75 && this.mLeaConnected)) {
            mTextBatteryRight.setText(String.valueOf(this.mHeadsetInfo.getBatteryHeadsetRPercent()) + "%");
        } else {
            mTextBatteryRight.setText("0%");
        }
        ImageView mImageViewBatteryBox = (ImageView) view.findViewById(-2130313179);
        if ((this.mActivityContext.getResources().getConfiguration().uiMode & 48) == 32) {
            mImageViewBatteryBox.setImageDrawable(this.mLocalResource.getDrawable(this.mBatteryDarkIconIds[this.mHeadsetInfo.getBatteryBoxLevel()]));
        } else {
            mImageViewBatteryBox.setImageDrawable(this.mLocalResource.getDrawable(this.mBatteryIconIds[this.mHeadsetInfo.getBatteryBoxLevel()]));
        }
        TextView mTextBatteryBox = (TextView) view.findViewById(-2130313140);
        mTextBatteryBox.setSelected(true);
        mTextBatteryBox.setText(String.valueOf(this.mHeadsetInfo.getBatteryBoxPercent()) + "%");
        ImageView mImageViewChargeLeft = (ImageView) view.findViewById(-2130313169);
        if (this.mHeadsetInfo.isBatteryLeftCharge() && (this.mHeadsetInfo.isLeftConnected() || (this.isN75 && this.mLeaConnected))) {
            mImageViewChargeLeft.setVisibility(0);
        } else {
            mImageViewChargeLeft.setVisibility(8);
        }
        ImageView mImageViewChargeRight = (ImageView) view.findViewById(-2130313166);
        if (this.mHeadsetInfo.isBatteryRightCharge() && (this.mHeadsetInfo.isRightConnected() || (this.isN75 && this.mLeaConnected))) {
            mImageViewChargeRight.setVisibility(0);
        } else {
            mImageViewChargeRight.setVisibility(8);
        }
        ImageView mImageViewChargeBox = (ImageView) view.findViewById(-2130313178);
        if (this.mHeadsetInfo.isBatteryBoxCharge()) {
            mImageViewChargeBox.setVisibility(0);
        } else {
            mImageViewChargeBox.setVisibility(8);
        }
        // Left down gives LEFT_DISCONNECT; left up with right down gives RIGHT_DISCONNECT; both up
        // gives OK. Downloaded drawables are preferred over the resource ids.
        int iconId = this.ICON_HEADSET_LEFT_DISCONNECT;
        if (this.mHeadsetInfo.isLeftConnected()) {
            iconId = !this.mHeadsetInfo.isRightConnected() ? this.ICON_HEADSET_RIGHT_DISCONNECT : this.ICON_HEADSET_OK;
        }
        ImageView mImageViewHeadset = (ImageView) view.findViewById(-2130313174);
        if (this.mHeadsetIconDrawable[iconId] != null) {
            mImageViewHeadset.setImageDrawable(this.mHeadsetIconDrawable[iconId]);
        } else {
            mImageViewHeadset.setImageDrawable(this.mLocalResource.getDrawable(this.mHeadsetIconIds[iconId]));
        }
        ImageView mImageViewBox = (ImageView) view.findViewById(-2130313180);
        if (this.mHeadsetBoxIconDrawable != null) {
            mImageViewBox.setImageDrawable(this.mHeadsetBoxIconDrawable);
        } else {
            mImageViewBox.setImageDrawable(this.mLocalResource.getDrawable(this.mHeadsetBoxIconId));
        }
    }

    /**
     * Reports the dialog as not in front, through the same path as resume.
     */
    public void onActivityStop() {
        notifyActivityIsFront(3000L, false);
    }

    /**
     * Teardown order: the service gets a final pairing call with ignoreDevice set and the callback
     * is unregistered. Then share settings are cleared, the receiver and binding released and
     * resources freed. The handler is emptied and nulled under the lock, so late senders only log.
     * The enable-address setting is emptied only when neither side is connected.
     */
    public void onActivityDestroy() {
        FastConnectService iFastConnectService = this.mFastConnectService;
        if (iFastConnectService != null) {
            try {
                iFastConnectService.startPairAndConnect(this.mHeadsetInfo.getCurrentDeviceAddress(), true, false);
                this.mFastConnectService.unregister(this.mFastConnectClientCallBack);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException: " + e);
            }
            this.mFastConnectService = null;
        }
        // The address is read before the global is set to null. Per-address keys are removed only
        // if Auracast sharing started and the address is neither empty nor "Empty".
        String last_auracast_addr = Settings.Global.getString(this.mActivityContext.getContentResolver(), "key_auracast_share_addr");
        Settings.Global.putString(this.mActivityContext.getContentResolver(), "key_auracast_share_addr", null);
        if (this.mAuracastSharing && !TextUtils.isEmpty(last_auracast_addr) && !"Empty".equals(last_auracast_addr)) {
            Log.d(TAG, "reset auracast share addr " + last_auracast_addr);
            Settings.Global.putString(this.mActivityContext.getContentResolver(), "key_auracast_share" + last_auracast_addr, null);
            Settings.Global.putString(this.mActivityContext.getContentResolver(), "AURACAST_SHAER_ACCOUNT_STATE" + last_auracast_addr, null);
        }
        if (this.mClickAuracastShare) {
            Settings.Secure.putString(this.mActivityContext.getContentResolver(), "click_auracast_share", "");
            this.mClickAuracastShare = false;
        }
        try {
            this.mActivityContext.unregisterReceiver(this.mFastConnectReceive);
            this.mActivityContext.unbindService(this.mFastConnectServiceConnection);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.mLocalResource.cleanUp();
        synchronized (this.mMainHandlerLock) {
            if (this.mMainHandler != null) {
                this.mMainHandler.removeCallbacksAndMessages(null);
                this.mMainHandler = null;
            }
        }
        if (!this.mHeadsetInfo.isCurrentConnected() && !this.mHeadsetInfo.isPeerConnected()) {
            try {
                Settings.Secure.putString(this.mActivityContext.getContentResolver(), KEY_DEVICE_ENABLE_AUDIO_SHARE, "");
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Applies only to static-picture records without a second animation: it swaps in the
     * downloaded find icon when one exists.
     */
    protected void setStaticPicture(Drawable pictrue, ImageView connectImageView) {
        if (this.mCloudResRecord.mIsStaticPicture && !this.mAnimationExistTwo) {
            Drawable drawable = this.mHeadsetIconDrawable[this.ICON_HEADSET_FIND];
            if (drawable != null) {
                connectImageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Reads a boolean extra whose key is the device id itself; an absent key gives false.
     */
    boolean isPluginDevice(String deviceId) {
        Log.d(TAG, "isPluginDevice: id=" + deviceId);
        return this.mActivityContext.getIntent().getExtras().getBoolean(deviceId, false);
    }

    String getDeviceInfoFromPlugin() {
        return this.mActivityContext.getIntent().getExtras().getString("pluginDeviceInfo", "");
    }

    /**
     * Test mode follows whether the "MiuiBluetoothPluginTest" tag logs at verbose.
     */
    boolean isPluginTestMode() {
        return Log.isLoggable("MiuiBluetoothPluginTest", Log.VERBOSE);
    }

    /**
     * (-1, -1) is the stale marker that markSizeDirty sets.
     */
    private static boolean isSizeDirty(Point point) {
        return point.x == -1 && point.y == -1;
    }

    /**
     * On API 30 and later uses the context's display, falling back to the window manager's default
     * display when the context has none.
     */
    public static Display getDisplay(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                return context.getDisplay();
            } catch (UnsupportedOperationException e) {
                Log.w(TAG, "This context is not associated with a display. You should use createDisplayContext() to create a display context to work with windows.");
            }
        }
        return getWindowManager(context).getDefaultDisplay();
    }

    /**
     * On API 30 and later takes the maximum window bounds; earlier versions read the display's
     * real size.
     */
    public static void getScreenSizeWindow(WindowManager windowManager, Context context, Point point) {
        if (Build.VERSION.SDK_INT >= 30) {
            Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
            point.x = bounds.width();
            point.y = bounds.height();
        } else {
            getDisplay(context).getRealSize(point);
        }
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService("window");
    }

    public boolean getTinyScreen() {
        return this.isTinyScreen;
    }

    /**
     * Writes the shared point under its own lock.
     */
    public static void updateScreenSize(WindowManager windowManager, Context context) {
        synchronized (sScreenSize) {
            getScreenSizeWindow(windowManager, context, sScreenSize);
        }
    }

    /**
     * Measures only when stale and returns the shared Point itself, so callers see later updates
     * to it.
     */
    public static Point getScreenSize(Context context) {
        if (isSizeDirty(sScreenSize)) {
            updateScreenSize(getWindowManager(context), context);
        }
        return sScreenSize;
    }

    /**
     * Tiny means the longer side is at most 640 dp. Example: 2400 px at density 2.75 gives 872,
     * not tiny; 1440 px at 2.75 gives 523, tiny.
     */
    public static boolean isTinyScreen(Context context) {
        Point screenSize = getScreenSize(context);
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (Math.max(screenSize.x, screenSize.y) / density) <= 640;
    }

    /**
     * Skips the write when the point is already stale.
     */
    public static void markSizeDirty(Point point) {
        if (point.x != -1 || point.y != -1) {
            point.x = -1;
            point.y = -1;
        }
    }

    public static void markEnvStateDirty(Context context) {
        synchronized (sScreenSize) {
            markSizeDirty(sScreenSize);
        }
    }

    /**
     * Only devices whose stamp contains the checked string can be tiny. The size cache is marked
     * stale first, so the current display is measured again.
     */
    public void setTinyScreen() {
        boolean isN8 = DeviceNickName.getDeviceStamp(this.mActivityContext).contains("1694673642");
        markEnvStateDirty(this.mActivityContext);
        Log.d(TAG, "isN8 = " + isN8);
        if (isN8) {
            if (isTinyScreen(this.mActivityContext)) {
                this.isTinyScreen = true;
            } else {
                this.isTinyScreen = false;
            }
        } else {
            this.isTinyScreen = false;
        }
    }

    /**
     * Parses the shared record into the controller's own mCloudResRecord. As a side effect it
     * writes the local property as the SUPPORT_APTX_LOSSLESS global. It returns true only if both
     * the property is "true" and the record flag is set; any error gives false.
     */
    public boolean isSupportLossless() {
        try {
            String path = this.mActivityContext.getFilesDir() + File.separator + "fc_resources" + File.separator + "00000000" + File.separator + "resource_record.xml";
            Document document = MiuiCloudResource.getInstance().loadResourceRecordXml(new File(path));
            MiuiCloudResRecord cloudResRecord = this.mCloudResRecord;
            if (MiuiCloudResource.getInstance().parseCloudControlDeviceRecord(cloudResRecord, document)) {
                String localSupport = SystemProperties.get("persist.vendor.qcom.bluetooth.aptxadaptiver2_2_support", "false");
                Log.d(TAG, "localSupport: " + localSupport + ", earphone: " + cloudResRecord.mSupportLossless);
                Settings.Global.putString(this.mActivityContext.getContentResolver(), "SUPPORT_APTX_LOSSLESS", localSupport);
                if ("true".equals(localSupport) && cloudResRecord.mSupportLossless) {
                    return true;
                }
            } else {
                Log.e(TAG, "isLocalSupportLossless: document parse error.");
            }
        } catch (Exception e) {
            Log.w(TAG, "isLocalSupportLossless error:" + e);
        }
        return false;
    }

    /**
     * Same record parse as isSupportLossless, returning the record's flag for this feature. Parse
     * failures and errors give false.
     */
    public boolean isSupportHarman() {
        try {
            String path = this.mActivityContext.getFilesDir() + File.separator + "fc_resources" + File.separator + "00000000" + File.separator + "resource_record.xml";
            Document document = MiuiCloudResource.getInstance().loadResourceRecordXml(new File(path));
            MiuiCloudResRecord cloudResRecord = this.mCloudResRecord;
            if (MiuiCloudResource.getInstance().parseCloudControlDeviceRecord(cloudResRecord, document)) {
                Log.d(TAG, "harman: " + cloudResRecord.mSupportHarman);
                if (cloudResRecord.mSupportHarman) {
                    return true;
                }
            } else {
                Log.e(TAG, "isLocalSupportHarman: document parse error.");
            }
        } catch (Exception e) {
            Log.w(TAG, "isLocalSupportHarman error:" + e);
        }
        return false;
    }

    /**
     * Receiver registered from onActivityResume. With no handler given at registration, onReceive
     * runs on the main thread.
     */
    class FastConnectReceiver extends BroadcastReceiver {
        FastConnectReceiver() {
        }

        /**
         * Dispatch by action. Both BASS variants go to handleBassStateAction. A multi-A2DP result
         * of 1 during audio share posts success (13). A2DP changes for the current or peer address
         * during audio share go to handleA2dpConnectionStateChanged. Battery notifications update
         * TWS state, and any other action is treated as a finished download.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(MiuiFastConnectController.TAG, "receive the action: " + action);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice currentDevice = null;
            if (adapter != null) {
                currentDevice = adapter.getRemoteDevice(MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress());
            }
            if (MiuiFastConnectController.BluetoothSyncHelper_ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                Log.d(MiuiFastConnectController.TAG, "Qcom BASS State intent");
                handleBassStateAction(intent);
            } else if (MiuiFastConnectController.BASS_ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                Log.d(MiuiFastConnectController.TAG, "MTK BASS State intent");
                handleBassStateAction(intent);
            } else if (MiuiFastConnectController.ACTION_MULTIA2DP_STATE_RESULT_CHANGED.equals(action)) {
                int state = intent.getIntExtra(MiuiFastConnectController.EXTRA_MULTIA2DP_STATE, -1);
                if (MiuiFastConnectController.this.mAudioSharing && state == 1) {
                    Log.d(MiuiFastConnectController.TAG, "sendMessage: MESSAGE_UPDATE_AUDIO_SHARE_DIALOG!");
                    MiuiFastConnectController.this.sendMessageDelay(13, 0, 0L);
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int prevState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
                int nextState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (prevState == nextState) {
                    Log.d(MiuiFastConnectController.TAG, "prevState and nextState are same, break.");
                } else if (device == null) {
                } else {
                    Log.d(MiuiFastConnectController.TAG, "current device address:" + MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress() + " device address:" + device.getAddress());
                    if ((MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress().equals(device.getAddress()) || MiuiFastConnectController.this.mHeadsetInfo.getPeerDeviceAddress().equals(device.getAddress())) && MiuiFastConnectController.this.mAudioSharing) {
                        handleA2dpConnectionStateChanged(prevState, nextState);
                    }
                }
            } else if ("com.xiaomi.bluetooth.action.UPDATE_NOTIFICATION_BATTERY".equals(action)) {
                // Battery notifications count only for isN75 ids with LE audio connected, a
                // non-empty info string and an address matching the current, peer or main address.
                // The info must be three non-empty comma-separated integers: left, right and box.
                try {
                    BluetoothDevice device2 = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    String batteryInfo = intent.getStringExtra("BatteryInfo");
                    MiuiFastConnectController.this.mLeaConnected = intent.getBooleanExtra("LeaConnected", false);
                    String deviceId = "00000000";
                    if (intent.hasExtra("DeviceId")) {
                        deviceId = intent.getStringExtra("DeviceId");
                    }
                    Log.d(MiuiFastConnectController.TAG, "UPDATE_NOTIFICATION_BATTERY: device: " + device2.getAddress() + "batteryInfo: " + batteryInfo + " mLeaConnected: " + MiuiFastConnectController.this.mLeaConnected + " deviceid: " + deviceId + " mHeadsetInfo.getCurrentDeviceAddress(): " + MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress() + " mHeadsetInfo.getPeerDeviceAddress(): " + MiuiFastConnectController.this.mHeadsetInfo.getPeerDeviceAddress() + " mHeadsetInfo.getmMainAddr(): " + MiuiFastConnectController.this.mHeadsetInfo.getmMainAddr());
                    // isN75 is reassigned from every notification's id before the address check.
                    MiuiFastConnectController.this.isN75 = MiuiFastConnectController.this.isInN75deviceid(deviceId);
                    if (!TextUtils.isEmpty(batteryInfo) && MiuiFastConnectController.this.isN75 && MiuiFastConnectController.this.mLeaConnected && (MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress().equals(device2.getAddress()) || MiuiFastConnectController.this.mHeadsetInfo.getPeerDeviceAddress().equals(device2.getAddress()) || MiuiFastConnectController.this.mHeadsetInfo.getmMainAddr().equals(device2.getAddress()))) {
                        String[] mDeviceInfo = batteryInfo.split("\\,");
                        if (mDeviceInfo != null && mDeviceInfo.length == 3 && !TextUtils.isEmpty(mDeviceInfo[0]) && !TextUtils.isEmpty(mDeviceInfo[1]) && !TextUtils.isEmpty(mDeviceInfo[2])) {
                            // The value 255 for an ear or the box means it is absent. An absent
                            // ear clears its connected flag and leaves both connect states
                            // unchanged; an absent box sets left-box. Example: "60,200,255" gives
                            // both connect states 2, right charging, and the box marked left-box.
                            int leftBattery = Integer.valueOf(mDeviceInfo[0]).intValue();
                            int headsetRBattery = Integer.valueOf(mDeviceInfo[1]).intValue();
                            int headsetBoxBatter = Integer.valueOf(mDeviceInfo[2]).intValue();
                            // The high bit of each level marks charging
                            MiuiFastConnectController.this.mBatteryLeftCharge = (leftBattery & 128) != 0;
                            MiuiFastConnectController.this.mBatteryRightCharge = (headsetRBattery & 128) != 0;
                            MiuiFastConnectController.this.mBatteryBoxCharge = (headsetBoxBatter & 128) != 0;
                            MiuiFastConnectController.this.mHeadsetInfo.setBatteryLeftCharge(MiuiFastConnectController.this.mBatteryLeftCharge);
                            MiuiFastConnectController.this.mHeadsetInfo.setBatteryRightCharge(MiuiFastConnectController.this.mBatteryRightCharge);
                            MiuiFastConnectController.this.mHeadsetInfo.setBatteryBoxCharge(MiuiFastConnectController.this.mBatteryBoxCharge);
                            MiuiFastConnectController.this.mHeadsetInfo.setBatteryLeftPercent(leftBattery);
                            MiuiFastConnectController.this.mHeadsetInfo.setBatteryRightPercent(headsetRBattery);
                            MiuiFastConnectController.this.mHeadsetInfo.setBatteryBoxPercent(headsetBoxBatter);
                            MiuiFastConnectController.this.mHeadsetInfo.setTwsConnected(true);
                            if (!(leftBattery == 255 || headsetRBattery == 255)) {
                                MiuiFastConnectController.this.mHeadsetInfo.setPeerConnectState(2);
                                MiuiFastConnectController.this.mHeadsetInfo.setCurrentConnectState(2);
                            }
                            if (leftBattery == 255) {
                                MiuiFastConnectController.this.mHeadsetInfo.setLeftConnected(false);
                            } else if (leftBattery < 255) {
                                MiuiFastConnectController.this.mHeadsetInfo.setLeftConnected(true);
                            }
                            if (headsetRBattery == 255) {
                                MiuiFastConnectController.this.mHeadsetInfo.setRightConnected(false);
                            } else if (headsetRBattery < 255) {
                                MiuiFastConnectController.this.mHeadsetInfo.setRightConnected(true);
                            }
                            if (headsetBoxBatter == 255) {
                                MiuiFastConnectController.this.mHeadsetInfo.setLeftBox(true);
                                Log.d(MiuiFastConnectController.TAG, "headset left box ");
                            } else if (headsetBoxBatter < 255) {
                                MiuiFastConnectController.this.mHeadsetInfo.setLeftBox(false);
                            }
                            Log.d(MiuiFastConnectController.TAG, "battery from mma to update dialog");
                            MiuiFastConnectController.this.sendMessageDelay(2, 0, 0L);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Download completion. If both the OK picture and the box picture loaded, the
                // current state is redrawn: 1 find, 2 connecting, 3 success, 4 fail, 5 reset.
                String deviceId2 = intent.getStringExtra("DeviceId");
                if (MiuiFastConnectController.this.VDBG) {
                    Log.d(MiuiFastConnectController.TAG, "Download Complete: " + deviceId2);
                }
                // The "_1" suffix selects the static picture set. It is loaded only while the
                // record has no document, and the OK picture is also used for both disconnect
                // icons.
                if (deviceId2 != null && deviceId2.equals(MiuiFastConnectController.this.mDeviceId + "_1") && MiuiFastConnectController.this.mCloudResRecord.mRecordDocument == null) {
                    Log.d(MiuiFastConnectController.TAG, "Download Static Picture Complete: " + deviceId2);
                    MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_OK] = MiuiFastConnectController.this.mLocalResource.getDrawableFromFile(MiuiFastConnectController.this.mDeviceId + "_1", "fc_" + MiuiFastConnectController.this.mDeviceId + "_1_tws_hs_ok.webp");
                    MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_LEFT_DISCONNECT] = MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_OK];
                    MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_RIGHT_DISCONNECT] = MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_OK];
                    MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_FIND] = MiuiFastConnectController.this.mLocalResource.getDrawableFromFile(MiuiFastConnectController.this.mDeviceId + "_1", "fc_" + MiuiFastConnectController.this.mDeviceId + "_1_tws_hs_find.webp");
                    MiuiFastConnectController.this.mHeadsetBoxIconDrawable = MiuiFastConnectController.this.mLocalResource.getDrawableFromFile(MiuiFastConnectController.this.mDeviceId + "_1", "fc_" + MiuiFastConnectController.this.mDeviceId + "_1_tws_box.webp");
                    if (MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_OK] == null || MiuiFastConnectController.this.mHeadsetBoxIconDrawable == null) {
                        Log.e(MiuiFastConnectController.TAG, "Download Static Complete error ");
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 1) {
                        MiuiFastConnectController.this.sendMessageDelay(1, 0, 0L);
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 2) {
                        MiuiFastConnectController.this.sendMessageDelay(4, 0, 0L);
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 3) {
                        MiuiFastConnectController.this.sendMessageDelay(2, 0, 0L);
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 4) {
                        MiuiFastConnectController.this.sendMessageDelay(3, 0, 0L);
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 5) {
                        MiuiFastConnectController.this.sendMessageDelay(7, 0, 0L);
                    }
                } else if (deviceId2 != null && deviceId2.equals(MiuiFastConnectController.this.mDeviceId) && MiuiFastConnectController.this.mCloudResRecord.mIsStaticPicture && MiuiFastConnectController.this.loadDynamicPicture(deviceId2)) {
                    Log.d(MiuiFastConnectController.TAG, "Download Dynamic Picture Complete: " + deviceId2);
                    MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_OK] = MiuiFastConnectController.this.mLocalResource.getDrawableFromFile(MiuiFastConnectController.this.mCloudResRecord.mDeviceId, "fc_" + MiuiFastConnectController.this.mCloudResRecord.mDeviceId + "_hs_ok" + MiuiFastConnectController.this.mCloudResRecord.mPicSuffix);
                    MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_LEFT_DISCONNECT] = MiuiFastConnectController.this.mLocalResource.getDrawableFromFile(MiuiFastConnectController.this.mCloudResRecord.mDeviceId, "fc_" + MiuiFastConnectController.this.mCloudResRecord.mDeviceId + "_hs_disc_l" + MiuiFastConnectController.this.mCloudResRecord.mPicSuffix);
                    MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_RIGHT_DISCONNECT] = MiuiFastConnectController.this.mLocalResource.getDrawableFromFile(MiuiFastConnectController.this.mCloudResRecord.mDeviceId, "fc_" + MiuiFastConnectController.this.mCloudResRecord.mDeviceId + "_hs_disc_r" + MiuiFastConnectController.this.mCloudResRecord.mPicSuffix);
                    // Dynamic records clear the find icon, so the find layout no longer falls back
                    // to the static picture.
                    MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_FIND] = null;
                    MiuiFastConnectController.this.mHeadsetBoxIconDrawable = MiuiFastConnectController.this.mLocalResource.getDrawableFromFile(MiuiFastConnectController.this.mCloudResRecord.mDeviceId, "fc_" + MiuiFastConnectController.this.mCloudResRecord.mDeviceId + "_box" + MiuiFastConnectController.this.mCloudResRecord.mPicSuffix);
                    if (MiuiFastConnectController.this.mHeadsetIconDrawable[MiuiFastConnectController.this.ICON_HEADSET_OK] == null || MiuiFastConnectController.this.mHeadsetBoxIconDrawable == null) {
                        Log.e(MiuiFastConnectController.TAG, "Download Dynamic Picture Complete error ");
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 1) {
                        MiuiFastConnectController.this.sendMessageDelay(1, 2, 0L);
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 2) {
                        MiuiFastConnectController.this.sendMessageDelay(4, 0, 0L);
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 3) {
                        MiuiFastConnectController.this.sendMessageDelay(2, 0, 0L);
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 4) {
                        MiuiFastConnectController.this.sendMessageDelay(3, 0, 0L);
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 5) {
                        MiuiFastConnectController.this.sendMessageDelay(7, 0, 0L);
                    }
                }
            }
        }

        /**
         * Acts only on the current device while Auracast sharing is on; a repeated disconnected
         * state is ignored. State 0 cancels the timeout, clears the success flag and shows failure
         * with its broadcast. State 2 posts success (103).
         */
        private void handleBassStateAction(Intent intent) {
            int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
            int prevState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (state == prevState && state == 0) {
                Log.d(MiuiFastConnectController.TAG, "pre state equal state and disconnect");
            } else if (device == null) {
                Log.d(MiuiFastConnectController.TAG, "device is null");
            } else {
                String curDeviceId = MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress();
                if (!device.getAddress().equals(curDeviceId)) {
                    Log.d(MiuiFastConnectController.TAG, "device not equal " + device + " " + curDeviceId);
                } else if (!MiuiFastConnectController.this.mAuracastSharing) {
                    Log.d(MiuiFastConnectController.TAG, "mAuracastSharing not start");
                } else if (state == 0) {
                    Log.d(MiuiFastConnectController.TAG, "BASS Profile disconnect.");
                    if (MiuiFastConnectController.this.mMainHandler != null && MiuiFastConnectController.this.mMainHandler.hasMessages(106)) {
                        MiuiFastConnectController.this.mMainHandler.removeMessages(106);
                    }
                    MiuiFastConnectController.this.isAuracastSuccess = false;
                    MiuiFastConnectController miuiFastConnectController = MiuiFastConnectController.this;
                    miuiFastConnectController.modifyViewAudioShare(miuiFastConnectController.mAuracastShareView, 10, MiuiFastConnectController.this.mActivityContext.getString(MiuiFastConnectController.this.mTitleAudioShareFail, new Object[]{MiuiFastConnectController.this.mDeviceNameForDialog}));
                    MiuiFastConnectController miuiFastConnectController2 = MiuiFastConnectController.this;
                    miuiFastConnectController2.sendConnectBroadCast(miuiFastConnectController2.DEVICE_AUDIO_SHARE_FAIL);
                } else if (state == 2) {
                    Log.d(MiuiFastConnectController.TAG, "BASS Profile connect");
                    MiuiFastConnectController.this.sendMessageDelay(103, 0, 0L);
                }
            }
        }
    }

    /**
     * On connect it stores the proxy, registers the client callback and asks the service for both
     * states. If they differ from the intent's, it updates them and posts success, connecting or
     * failure, skipping the one already shown. A remote error finishes the activity and keeps the
     * intent's states.
     */
    protected class MyServiceConnection implements ServiceConnection {
        protected MyServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(MiuiFastConnectController.TAG, "onServiceConnected");
            MiuiFastConnectController.this.mFastConnectService = FastConnectServiceStub.asInterface(binder);
            int deviceState = MiuiFastConnectController.this.mHeadsetInfo.getCurrentConnectState();
            int peerDeviceState = MiuiFastConnectController.this.mHeadsetInfo.getPeerConnectState();
            try {
                MiuiFastConnectController.this.mFastConnectService.register(MiuiFastConnectController.this.mFastConnectClientCallBack);
                deviceState = MiuiFastConnectController.this.mFastConnectService.getDeviceConnectState(MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress(), false);
                peerDeviceState = MiuiFastConnectController.this.mFastConnectService.getDeviceConnectState(MiuiFastConnectController.this.mHeadsetInfo.getCurrentDeviceAddress(), true);
            } catch (RemoteException e) {
                Log.e(MiuiFastConnectController.TAG, "RemoteException: " + e);
                MiuiFastConnectController.this.mActivityContext.finish();
            }
            // Example: the intent said current 0, the service reports 2, and the find dialog is
            // shown, so success (2) is posted.
            if (peerDeviceState != MiuiFastConnectController.this.mHeadsetInfo.getPeerConnectState() || deviceState != MiuiFastConnectController.this.mHeadsetInfo.getCurrentConnectState()) {
                MiuiFastConnectController.this.mHeadsetInfo.setCurrentConnectState(deviceState);
                MiuiFastConnectController.this.mHeadsetInfo.setPeerConnectState(peerDeviceState);
                MiuiFastConnectController.this.mHeadsetInfo.setLeftRightConnected();
                if ((MiuiFastConnectController.this.mHeadsetInfo.isCurrentConnected() || MiuiFastConnectController.this.mHeadsetInfo.isPeerConnected()) && MiuiFastConnectController.this.mDialogConnectState != 3) {
                    MiuiFastConnectController.this.sendMessageDelay(2, 0, 0L);
                } else if ((MiuiFastConnectController.this.mHeadsetInfo.isCurrentConnecting() || MiuiFastConnectController.this.mHeadsetInfo.isPeerConnecting()) && MiuiFastConnectController.this.mDialogConnectState != 2) {
                    MiuiFastConnectController.this.sendMessageDelay(4, 0, 0L);
                } else if (MiuiFastConnectController.this.mHeadsetInfo.isCurrentDisconnected() && MiuiFastConnectController.this.mHeadsetInfo.isPeerDisconnected()) {
                    if (MiuiFastConnectController.this.mGoConnectingDialog) {
                        MiuiFastConnectController.this.sendMessageDelay(4, 0, 0L);
                        MiuiFastConnectController.this.startPairAndConnectLocal(3000L, false, false);
                    } else if (MiuiFastConnectController.this.mDialogConnectState == 3) {
                        MiuiFastConnectController.this.sendMessageDelay(3, 0, 0L);
                    }
                }
            }
        }

        /**
         * When the service goes away, the callback is unregistered if possible, the proxy cleared,
         * and the dialog closed through message 6.
         */
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(MiuiFastConnectController.TAG, "onServiceDisconnected");
            if (MiuiFastConnectController.this.mFastConnectService != null) {
                try {
                    MiuiFastConnectController.this.mFastConnectService.unregister(MiuiFastConnectController.this.mFastConnectClientCallBack);
                } catch (Exception e) {
                    Log.e(MiuiFastConnectController.TAG, "Exception: " + e);
                }
            }
            MiuiFastConnectController.this.mFastConnectService = null;
            MiuiFastConnectController.this.sendMessageDelay(6, 0, 0L);
        }
    }
}
