/*
 * Decides, for each BLE scan result passed in, whether the phone should drive automatic network
 * setup of a nearby device itself or hand the result back to
 * MiuiNearbyOnScanResult.dealWithConfigNet. All steps run in order on one HandlerThread.
 * dealWithScanData posts the result, and dealWithScanResultInternal applies its gates. The
 * advertisement is then parsed, a service token fetched, the prebind query sent through
 * NetworkRequest, and its JSON parsed. A prebound device then leads either to reading the current
 * Wi-Fi SSID and password and binding a service in MI_HOME_PACKAGE_NAME, or to a download
 * notification when that app is absent. mDeviceConfigNeting holds the single device in flight,
 * three SharedPreferences files keep cached replies, notification times and per-MAC counters, and
 * result broadcasts update counters and back-off times.
 */
package com.android.bluetooth.ble.app.autoconfignet;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.IWifiInfoCallback;
import com.android.bluetooth.ble.app.IWifiInfoService;
import com.android.bluetooth.ble.app.fastconnect.InflectHelper;
import com.android.bluetooth.ble.app.fastconnect.MiuiNearbyOnScanResult;
import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.smarthome.wugan.IWuganAIDLInterface;
import com.xiaomi.wugansdk.ble_core.BleAdvertiseItem;
import com.xiaomi.wugansdk.ble_core.BleAdvertisement;
import com.xiaomi.wugansdk.ble_core.BluetoothRecognizeResult;
import com.xiaomi.wugansdk.ble_core.BluetoothSearchResult;
import com.xiaomi.wugansdk.ble_core.MiotBleAdvPacket;
import com.xiaomi.wugansdk.ble_core.MiotPacketParser;
import com.xiaomi.wugansdk.network.NetCallback;
import com.xiaomi.wugansdk.network.NetError;
import com.xiaomi.wugansdk.network.NetResult;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class MihomeAutoConfigNetManager {
    private static final String AUTO_CONFIG_NET_NOTIFICATION_SP = "MiHomeAutoConfigNetNotification";
    /**
     * Handled on the work thread; the result code from the broadcast travels in arg1 rather than
     * obj.
     */
    private static final int MSG_PARSE_BROADCAST = 7;
    /**
     * Token data built by parseAccountResult; while null, the next recognized device first
     * triggers MSG_GET_SERVICE_TOKEN, and it is reset to null whenever no account is signed in.
     */
    public SmartTokenInfo mInfoLocal;
    /**
     * Every get() on this reference assumes the context is still alive; none of the callers check
     * for null.
     */
    private WeakReference<Context> mContextReference;
    /**
     * Fixed at construction; adjustStartConfigNet uses it to choose between fetching Wi-Fi info
     * and showing the download notification.
     */
    private boolean mMijiaInstall;
    /**
     * Receives every scan result this class declines or gives up on, so the device can still be
     * handled by the other flow.
     */
    private MiuiNearbyOnScanResult mMiuiNearbyOnScanResult;
    private static final String TAG = "MihomeAutoConfigNetManager_plugin";
    /**
     * Joins the product id and the server reply as "pid+reply"; parsing splits at the first '+',
     * which works because pid is the decimal of a positive int, e.g. "57+{...}".
     */
    private static final String SPLIT_MARK = "+";
    private static final String MI_HOME_SERVICE_ID = "xiaomiio";
    /**
     * Passed as the flags argument of registerReceiver; the exported value is used for broadcasts
     * from another package, the other for this package's own notification intent.
     */
    private static final int RECEIVER_EXPORTED = 2;
    private static final int RECEIVER_NOT_EXPORTED = 4;
    /**
     * Preferences file mapping a device MAC to the cached "pid+reply" string of a successful
     * prebind query, replayed by checkRequestRecord.
     */
    private static final String AUTO_CONFIG_NET_SP = "MiHomeAutoConfigNetDevice";
    /**
     * Key holding the time of the most recent notification for any device, used for the
     * once-per-day limit.
     */
    private static final String LAST_NOTIFICATION_TIME = "last_notification_time";
    private static final String AUTO_CONFIG_NET_BROADCAST_KEY = "resultCode";
    private static final String AUTO_CONFIG_NET_BROADCAST_ACTION = "com.xiaomi.smarthome.wugan.broadcast";
    /**
     * Preferences file mapping a MAC to an attempt counter: absent reads as -1 (never started),
     * and 3 or more makes checkBlackList skip the device.
     */
    private static final String AUTO_CONFIG_NET_BLACK_LIST = "MiHomeWuganBlackList";
    private static final String MI_HOME_PACKAGE_NAME = "com.xiaomi.smarthome";
    private static final String MI_HOME_DOWNLOAD_ACTION = "com.android.bluetooth.ble.app.autoconfignet.download_mihome_notification";
    private static final String sNotificationChannel = "MiHomeWuganNotify";
    private static final int ID_INSTALL_MIHOME = 1;
    private static final long ONE_DAY = 86400000L;    // 一天
    private static final long FIVE_MINUTE = 300000L;  // 五分钟
    private static final long TEN_MINUTE = 600000L;   // 10分钟
    private static final long THREE_MINUTE = 180000L;  // 3分钟
    private IWifiInfoService mWifiBinder;
    private IWuganAIDLInterface mWuganBinder;
    private ServiceTokenResult mServiceTokenResult;
    private WifiInfoCallBack mWifiInfoCallback;
    private HandlerThread mThread = null;
    private Handler mWorkThreadHandler;
    private static final int WIFI_INFO_DEFAULT_CODE = 100;
    private ServiceConnection mMijiaServiceConnection = null;
    private ServiceConnection mWifiServiceConnection = null;
    /**
     * Stays at -10 until WifiInfoCallBack stores the frequency reported with the SSID; passed
     * unchanged to startWuganBind.
     */
    private int mWifiFrequency = -10;
    // 正在配网的设备，每次只有一个设备在配网流程，其他设备的广播交给其他流程处理
    private ConfigNetDeviceInfo mDeviceConfigNeting;
    // 配置网络的期限, 在该时间之前不再配网
    private long mPermmitConfigNetTime;
    // 查询预绑定信息的网络请求
    private NetworkRequest mAutoConfigNetRequest = null;
    /**
     * The scan result of the device in flight, kept so that later asynchronous failures can still
     * hand it to dealWithConfigNet.
     */
    private ScanResult mScanResult;
    /**
     * While the current time is before this value, scan results are passed on untouched;
     * setWifiOkTime pushes it ten minutes ahead after a Wi-Fi read fails.
     */
    private long mWifiOkTime = 0;
    /**
     * Gate on data use checked before every scan is handled; the same instance is given to
     * NetworkRequest.
     */
    private MihomeAutoConfigNetTraffic mMihomeAutoConfigNetTraffic;
    /**
     * Both receivers are MiHomeBroadcastReceiver instances, but each is registered for only one
     * action and with different export flags.
     */
    private BroadcastReceiver mMiHomeDownloadReceiver = null;
    private BroadcastReceiver mMiHomeWuganReceiver = null;
    /**
     * Written by WifiInfoCallBack and read by startMijiaService after MSG_START_MI_HOME_SERVICE is
     * posted, so the values are in place before the bind.
     */
    private String mWifiSsid;
    private String mPassword;

    /**
     * Message codes for MessageHandler; each names one step of the pipeline run on the work
     * thread.
     */
    private static final int MSG_IS_DEVICE_IN_USER = 1;
    private static final int MSG_GET_SERVICE_TOKEN = 2;
    private static final int MSG_START_MI_HOME_SERVICE = 3;
    private static final int MSG_DEAL_WITH_RESULT = 4;
    private static final int MSG_PARSE_RESULT_JSON = 5;
    private static final int MSG_DOWNLOAD_MIJIA = 6;

    /**
     * Builds a high-importance channel and a notification whose tap sends MI_HOME_DOWNLOAD_ACTION
     * back into this package, where the download receiver posts MSG_DOWNLOAD_MIJIA. It is posted
     * for all users with a fixed tag and notifyId, so a second call replaces the first. Any
     * exception is printed and swallowed.
     */
    public static void popMiHomeNotification(Context context, int notifyId) {
        if (context == null) {
            return;
        }
        try{
            String title = context.getString(R.string.mihome_download_notification_title);
            String content = context.getString(R.string.mihome_download_notification_content);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(sNotificationChannel,
                    context.getString(R.string.mihome_download_notification_title),
                    NotificationManager.IMPORTANCE_HIGH);
            // The channel must exist before a notification on it is posted, so it is created on
            // every call.
            notificationManager.createNotificationChannel(channel);

            Intent downloadAppIntent = new Intent(MI_HOME_DOWNLOAD_ACTION); // 下载米家广播
            // Restricting the intent to this package means only the receiver registered in
            // registerMiHomeDownloadBroadcast can get it.
            downloadAppIntent.setPackage(context.getPackageName());
            PendingIntent pendingIntent;
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code and
            // intent, so only the newest notification's intent is live.
            pendingIntent = PendingIntent.getBroadcast(context, 0, downloadAppIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Bundle bundle = new Bundle();
            bundle.putParcelable("miui.appIcon", Icon.createWithResource(context, R.drawable.mx_download_mihome));
            Notification.Builder builder = new Notification.Builder(context, sNotificationChannel)
                    .setSmallIcon(R.drawable.mx_download_mihome)
                    .addExtras(bundle)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setColor(context.getColor(17170799))
                    .setPriority(Notification.PRIORITY_MAX);

            BluetoothReflect.notifyAsUser(notificationManager, "MiHomeInstallNotify", notifyId, builder.build(), InflectHelper.UserHandle_ALL());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the thread only once while mThread is set; every MSG_ step runs on its looper, so
     * the fields those steps touch are used from that one thread.
     */
    private void initThread() {
        if (mThread == null) {
            mThread = new HandlerThread("MihomeAutoConfigNetManager");
            mThread.start();
            Looper looper = mThread.getLooper();
            mWorkThreadHandler = new MessageHandler(looper);
        }
    }

    /**
     * Returns null for a null result or account, a non-zero error code, or an empty security or
     * token. A peeked result is invalidated in the account manager and fetched again before it is
     * checked. The encrypted user id comes from the account's user data, not from the token
     * result.
     */
    private SmartTokenInfo parseAccountResult(ServiceTokenResult result, Account account) {
        if (result == null) {
            Log.d(TAG, "result is null");
            return null;
        }

        if (account == null) {
            Log.d(TAG, "account is null");
            return null;
        }

        if (result.peeked) {
            //更新XiaomiAccountManager缓存的ServiceToken
            XiaomiAccountManager.get(mContextReference.get()).invalidateServiceToken(result);
            // The fresh fetch replaces result, so the error and empty checks below apply to the
            // new token, not the peeked one.
            result = XiaomiAccountManager.get(mContextReference.get()).getServiceToken(account, MI_HOME_SERVICE_ID, null).get();
        }

        if (result.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE) {
            Log.d(TAG, "result.errorCode = " + result.errorCode);
            return null;
        }

        if (TextUtils.isEmpty(result.security) || TextUtils.isEmpty(result.serviceToken)) {
            Log.e(TAG, "getServiceToken failed, security or serviceToken is null");
            return null;
        }

        // If this user data is absent, the info is still built, with whatever cUserId the account
        // manager returns.
        String cUserId = XiaomiAccountManager.get(mContextReference.get()).getUserData(account, "encrypted_user_id");
        String ssecurity = result.security;
        String serviceToken = result.serviceToken;
        SmartTokenInfo info = new SmartTokenInfo();
        info.setCUserId(cUserId);
        info.setSsecurity(ssecurity);
        info.setServiceToken(serviceToken);
        info.setMiId(result.userId);
        return info;
    }

    /**
     * Refreshes the token using the previous mServiceTokenResult and replaces mInfoLocal. On
     * success it clears the initialized flag of mAutoConfigNetRequest so the request is set up
     * again with the new token. Nothing happens when no account is signed in.
     */
    public void refreshServiceToken() {
        Account account = XiaomiAccountManager.get(mContextReference.get()).getXiaomiAccount();
        if (account != null) {
            mServiceTokenResult = XiaomiAccountManager.get(mContextReference.get()).refreshServiceToken(account, MI_HOME_SERVICE_ID, mServiceTokenResult, null).get();
            mInfoLocal = parseAccountResult(mServiceTokenResult, account);
            if(mInfoLocal != null){
                mAutoConfigNetRequest.setInitialized(false);
            }
        }
    }

    /**
     * Runs on the work thread after recognizeMiHomeDevice found mInfoLocal null. On success it
     * clears the request's initialized flag and continues straight to the prebind query for the
     * did stored in mDeviceConfigNeting. On any failure it drops the device in flight so others
     * can start, and passes the scan on.
     */
    private void getMiHomeServiceToken(ScanResult scanResult) {
        Account account = XiaomiAccountManager.get(mContextReference.get()).getXiaomiAccount();
        if (account != null) {
            mServiceTokenResult = XiaomiAccountManager.get(mContextReference.get()).getServiceToken(account, MI_HOME_SERVICE_ID, null).get();
            mInfoLocal = parseAccountResult(mServiceTokenResult, account);
            if(mInfoLocal != null){
                mAutoConfigNetRequest.setInitialized(false);
                adjustDeviceInUser(this.mDeviceConfigNeting.did);
                return;
            }
        }

        mDeviceConfigNeting = null;
        mMiuiNearbyOnScanResult.dealWithConfigNet(scanResult);
    }

    /**
     * The gates run in this order, and each one that fails ends the call. Before
     * mPermmitConfigNetTime the result is dropped outright; the traffic, account and Wi-Fi gates
     * hand it to dealWithConfigNet instead.
     */
    private void dealWithScanResultInternal(ScanResult scanResult) {
        // 检测配网时间
        if (System.currentTimeMillis() < mPermmitConfigNetTime) {
            Log.d(TAG, "config net is not allowed now. current time: " + System.currentTimeMillis() + ", mPermmitConfigNetTime: " + mPermmitConfigNetTime);
            return;
        }
        // 检测流量情况
        if (!mMihomeAutoConfigNetTraffic.checkAllowDownload(true)) {
            mMiuiNearbyOnScanResult.dealWithConfigNet(scanResult);
            Log.e(TAG, "traffic overrun");
            return;
        }
        // 配网公共条件检测
        Account account = XiaomiAccountManager.get(mContextReference.get()).getXiaomiAccount();
        if (account == null) {
            Log.d(TAG, "do not login xiaomi account, do not dealwith wugan");
            mInfoLocal = null;
            mMiuiNearbyOnScanResult.dealWithConfigNet(scanResult);
            return;
        }
        // 网络检测
        if (System.currentTimeMillis() < mWifiOkTime) {
            Log.i(TAG, "wifi is not ok");
            mMiuiNearbyOnScanResult.dealWithConfigNet(scanResult);
            return;
        }
        // 配网过程中，只允许处理配网中的设备广播
        if (mDeviceConfigNeting != null) {
            if (!mDeviceConfigNeting.mac.equalsIgnoreCase(scanResult.getDevice().getAddress())) {
                mMiuiNearbyOnScanResult.dealWithConfigNet(scanResult);
                return;
            } else {
                Log.i(TAG, "device is configing. configing device mac is : " + mDeviceConfigNeting.mac);
                return;
            }
        }
        // 黑名单检测
        if (scanResult != null && !checkBlackList(scanResult.getDevice().getAddress())) {

            // A cached prebind reply is replayed from storage instead of querying the server
            // again; either way the scan is not passed on here.
            if (checkRequestRecord(scanResult.getDevice().getAddress())) {
                Log.d(TAG, "find wugan device and has already queried");
                return;
            }

            Log.i(TAG, "dealWithScanData: " + scanResult + " , device address: "
                    + scanResult.getDevice().getAddress());
            BluetoothDevice device = scanResult.getDevice();
            byte[] scanRecord = scanResult.getScanRecord().getBytes();
            int rssi = scanResult.getRssi();
            BluetoothSearchResult result = new BluetoothSearchResult(device, rssi, scanRecord);
            result.setBleDevice();
            BluetoothRecognizeResult recognizeResult = recognizeMiHomeDevice(result, scanResult);
            // A null result means the advert was not a usable device, so the scan goes to the
            // other flow. A non-null result means the pipeline has continued asynchronously.
            if(recognizeResult == null ){
                mMiuiNearbyOnScanResult.dealWithConfigNet(scanResult);
            }
        }
    }

    /**
     * Reads the cached "pid+reply" for this MAC. If one is present it makes that MAC the device in
     * flight, takes the pid before the first '+', e.g. "1234+{...}" gives "1234", and replays the
     * reply with saveDate false so the cache is not rewritten. It returns true even when the
     * replay rejects the device, since parseResultJson then does its own hand-off and
     * black-listing.
     */
    private boolean checkRequestRecord(String mac){
        SharedPreferences spWuganDevice = mContextReference.get().getSharedPreferences(AUTO_CONFIG_NET_SP, Context.MODE_PRIVATE);
        String deviceInfo = spWuganDevice.getString(mac, "");
        if (!TextUtils.isEmpty(deviceInfo)) {
            mDeviceConfigNeting = new ConfigNetDeviceInfo();
            mDeviceConfigNeting.mac = mac;
            String pid = deviceInfo.substring(0, deviceInfo.indexOf(SPLIT_MARK));
            mDeviceConfigNeting.pid = pid;
            Log.i(TAG, "mac : " + mac + " , deviceInfo : " + deviceInfo);
            parseResultJson(deviceInfo, false);
            return true;
        }
        return false;
    }

    /**
     * Public entry point; only posts to the work thread, and results are silently dropped when the
     * handler was never created.
     */
    public void dealWithScanData(ScanResult scanResult){
        if (mWorkThreadHandler != null) {
            Message msg = mWorkThreadHandler.obtainMessage(MSG_DEAL_WITH_RESULT, scanResult);
            mWorkThreadHandler.sendMessage(msg);
        }
    }

    // 小米手机扫描到的广播数据处理
    private BluetoothRecognizeResult recognizeMiHomeDevice(BluetoothSearchResult result, ScanResult scanResult) {
        // A device qualifies only with a product id above zero, a non-empty MAC in the packet, and
        // an event whose string is used as the did. The MAC stored is the scan address, not the
        // one in the packet. On success the next step is posted: a token fetch if mInfoLocal is
        // null, otherwise the prebind query.
        byte[] scanData = result.getScanRecord();
        if (scanData != null) {
            BleAdvertisement bleAdvertisement = new BleAdvertisement(result.getScanRecord());
            MiotBleAdvPacket miotBleAdv = this.parseMiotAdvPacket(bleAdvertisement);
            if (miotBleAdv != null) {
                BluetoothRecognizeResult res = new BluetoothRecognizeResult();
                if (miotBleAdv.productId > 0) {
                    res.packet4Pid = miotBleAdv;
                } else {
                    return null;
                }

                if (TextUtils.isEmpty(miotBleAdv.mac)) {
                    return null;
                }

                if (miotBleAdv.event == null) {
                    return null;
                }

                String did = miotBleAdv.event.eventStr;
                String mac = result.getAddress();
                String pid = Integer.toString(miotBleAdv.productId);

                if (TextUtils.isEmpty(did) || TextUtils.isEmpty(mac) || TextUtils.isEmpty(pid)) {
                    return null;
                }

                //检测到【PID、mac、did】合法的广播数据
                Log.i(TAG, "find wugan device. did: " + did + ", mac: " + mac + ", pid: " + pid);
                mDeviceConfigNeting = new ConfigNetDeviceInfo();
                mDeviceConfigNeting.mac = mac;
                mDeviceConfigNeting.did = did;
                mDeviceConfigNeting.pid = pid;
                // Kept so that the network callbacks and JSON parsing, which no longer hold the
                // scan, can still pass it on when they give up.
                mScanResult = scanResult;
                // 判断用户绑定关系
                if (mInfoLocal == null) {
                    Message msg;
                    msg = mWorkThreadHandler.obtainMessage(MSG_GET_SERVICE_TOKEN, scanResult);
                    mWorkThreadHandler.sendMessage(msg);
                } else {
                    Message msg = mWorkThreadHandler.obtainMessage(MSG_IS_DEVICE_IN_USER, did);
                    mWorkThreadHandler.sendMessage(msg);
                }

                // The returned object only signals the caller that the device was taken; only
                // packet4Pid is filled.
                return res;
            }
        }
        return null;
    }

    /**
     * Walks the advertisement items and returns the first one MiotPacketParser turns into a
     * packet; returns null when none parses or any exception is thrown.
     */
    private MiotBleAdvPacket parseMiotAdvPacket(BleAdvertisement bleAdvertisement) {
        try {
            MiotBleAdvPacket miotBleAdvPacket;
            Iterator<BleAdvertiseItem> iterator = bleAdvertisement.getItems().iterator();
            do {
                if (!iterator.hasNext())
                {
                    miotBleAdvPacket = null;
                    break;
                }
                miotBleAdvPacket = MiotPacketParser.parse(iterator.next());
            } while (miotBleAdvPacket == null);
            return miotBleAdvPacket;
        } catch (Exception e ) {
            Log.e(TAG, "error parseMiotAdvPacket : " + e);
            e.printStackTrace();
        }
        return null;
    }

    // 查询设备的用户绑定关系
    private void adjustDeviceInUser(String did){
        ArrayList<String> did_list = new ArrayList<>();
        did_list.add(did);
        if(mAutoConfigNetRequest != null) {
            mAutoConfigNetRequest.queryPrebindInfo(did_list, new NetCallback<NetResult, NetError>() {
                @Override
                public void onSuccess(NetResult result) {
                    Log.d(TAG, "onSuccess get data: " + result.toString());
                    if (mWorkThreadHandler != null) {
                        // The pid prefix lets parseResultJson restore it, and the same string is
                        // what saveConfigNetDevice caches for checkRequestRecord.
                        Message msg = mWorkThreadHandler.obtainMessage(MSG_PARSE_RESULT_JSON, mDeviceConfigNeting.pid + SPLIT_MARK + result.mResponse);
                        mWorkThreadHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(NetError error) {
                    mDeviceConfigNeting = null;
                    mPermmitConfigNetTime = mPermmitConfigNetTime > (System.currentTimeMillis() + TEN_MINUTE) ? mPermmitConfigNetTime : (System.currentTimeMillis() + TEN_MINUTE);
                    mMiuiNearbyOnScanResult.dealWithConfigNet(mScanResult);
                    Log.d(TAG, "query prebind info, net inquest fail : " + error.toString());
                }
            });
        }else{
            mMiuiNearbyOnScanResult.dealWithConfigNet(mScanResult);
        }
    }

    /**
     * Expects "pid+json" and reads result.pre_bind_info_list[0]. A missing entry, a device not
     * prebound, or an empty random or confirm_message each set the MAC's counter to 3, drop the
     * device and pass the scan on. Only a complete prebind is cached, and only when saveDate is
     * true, and then it goes on to adjustStartConfigNet. Returns true only on that last path.
     */
    private boolean parseResultJson(String jsonResult, boolean saveDate) {
        try {
            if (!TextUtils.isEmpty(jsonResult)) {
                String pid = jsonResult.substring(0, jsonResult.indexOf(SPLIT_MARK));
                // Skips the pid and the '+' after it: for "57+{...}" the pid has length 2, so the
                // JSON starts at index 3.
                String json = jsonResult.substring(pid.length() + 1, jsonResult.length());
                JSONObject jsonObject = null;
                boolean is_pre_bind = false;
                try {
                    // Any missing key or empty list throws inside this block, leaving jsonObject
                    // null so the check below rejects the reply.
                    jsonObject = new JSONObject(json).optJSONObject("result").optJSONArray("pre_bind_info_list").getJSONObject(0);
                    is_pre_bind = jsonObject.optBoolean("is_pre_bind");
                } catch (Exception e) {
                    Log.e(TAG, "json parse error: " + e);
                }
                // 没有相关信息 或者 没有当前的配置设备信息
                if (jsonObject == null || mDeviceConfigNeting == null) {
                    // Passing true writes the counter straight to 3, so checkBlackList blocks this
                    // MAC from now on.
                    saveBlackList(true);
                    mDeviceConfigNeting = null;
                    mMiuiNearbyOnScanResult.dealWithConfigNet(mScanResult);
                    return false;
                }
                mDeviceConfigNeting.isPreBind = is_pre_bind;
                // 服务器没有绑定  返回 false
                if (!is_pre_bind) {
                    Log.d(TAG, "device no prebind");
                    mMiuiNearbyOnScanResult.dealWithConfigNet(mScanResult);
                    saveBlackList(true);
                    mDeviceConfigNeting = null;
                    return false;
                }

                String did = "";
                String random = "";
                String confirm_message = "";
                try {
                    did = jsonObject.optString("did");
                    random = jsonObject.optString("random");
                    confirm_message = jsonObject.optString("confirm_message");
                } catch (Exception e) {
                    Log.e(TAG, "error json parse random and confirm_message: " + e);
                }
                // The did from the server replaces the one taken from the advertisement.
                mDeviceConfigNeting.did = did;
                mDeviceConfigNeting.random = random;
                mDeviceConfigNeting.confirmMessage = confirm_message;

                // 绑定 但是重要信息不全 返回
                if (TextUtils.isEmpty(mDeviceConfigNeting.random) || TextUtils.isEmpty(mDeviceConfigNeting.confirmMessage)) {
                    mMiuiNearbyOnScanResult.dealWithConfigNet(mScanResult);
                    saveBlackList(true);
                    mDeviceConfigNeting = null;
                    return false;
                }


                // 存入 本地存储
                 if(saveDate) {
                    saveConfigNetDevice(jsonResult);
                }

                adjustStartConfigNet();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, " error parseResultJson: " + e);
            e.printStackTrace();
        }
        return false;
    }

    // 已安装米家则获取WiFi信息开始配网，否则弹出下载米家的通知
    private void adjustStartConfigNet(){
        // When the app is installed the device stays in flight while Wi-Fi info is fetched.
        // Otherwise it is dropped whether or not a notification is shown, so other devices may
        // proceed.
        if (mMijiaInstall) {
            Log.d(TAG, "mi home has installed and it support wugan");
            getWifiInfo();
        } else {
            //弹出通知
            if (checkPopNotification(mDeviceConfigNeting.mac)) {
                saveNotificationTime(mDeviceConfigNeting.mac);
                registerMiHomeDownloadBroadcast();
                popMiHomeNotification(mContextReference.get(), ID_INSTALL_MIHOME);
            }
            mDeviceConfigNeting = null;
        }
    }

    /**
     * Stores the reply under the device's MAC; commit writes synchronously on the work thread.
     * Nothing is saved when no device is in flight.
     */
    private void saveConfigNetDevice(String deviceStr) {
        if (!TextUtils.isEmpty(deviceStr) && mDeviceConfigNeting != null) {
            SharedPreferences sp = mContextReference.get().getSharedPreferences(AUTO_CONFIG_NET_SP, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(mDeviceConfigNeting.mac, deviceStr);
            editor.commit();
        }
    }

    /**
     * Removes the cached reply for the device in flight, so a later advert from it queries the
     * server again; used when the broadcast reports code 2.
     */
    private void deleteConfigNetDevice() {
        if (mDeviceConfigNeting != null) {
            SharedPreferences sp = mContextReference.get().getSharedPreferences(AUTO_CONFIG_NET_SP, Context.MODE_PRIVATE);
            String deviceInfo = sp.getString(mDeviceConfigNeting.mac, "");
            if (!TextUtils.isEmpty(deviceInfo)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(mDeviceConfigNeting.mac);
                editor.commit();
            }
        }
    }

    /**
     * Writes both the global time and a per-MAC time in one commit, the two values
     * checkPopNotification tests.
     */
    private void saveNotificationTime(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            long time = System.currentTimeMillis();
            SharedPreferences sp = mContextReference.get().getSharedPreferences(AUTO_CONFIG_NET_NOTIFICATION_SP, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(LAST_NOTIFICATION_TIME, time);
            editor.putLong(mac,time);
            editor.commit();
        }
    }

    /**
     * Both limits must pass: any non-zero time stored for the MAC blocks it forever, and the
     * global time blocks all devices for 24 hours. For example, a last notification 23 hours ago
     * gives 82,800,000 ms, below ONE_DAY, so false. An empty MAC gives false.
     */
    private boolean checkPopNotification(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            SharedPreferences sp = mContextReference.get().getSharedPreferences(AUTO_CONFIG_NET_NOTIFICATION_SP, Context.MODE_PRIVATE);
            // 同时满足：一个设备弹一次，一天最多弹一次
            // 判断设备
            if (sp.getLong(mac, 0) != 0) {
                Log.d(TAG, "has pop notification, don't pop again");
                return false;
            }

            // 判断一天一次
            long lastTime = sp.getLong(LAST_NOTIFICATION_TIME, 0);
            if (System.currentTimeMillis() - lastTime < ONE_DAY) {
                Log.d(TAG, "notifycation is only once in 24h" );
                return false;
            }
            return true;
        }
        return false;
    }

    // 解绑WiFi信息服务并清除回调
    private void unbindWifiInfoService() {
        // Clearing the callback as well makes the next getWifiInfo create a fresh one.
        if (mWifiServiceConnection != null) {
            mContextReference.get().unbindService(mWifiServiceConnection);
            mWifiServiceConnection = null;
        }
        mWifiInfoCallback = null;
    }

    // 获取WiFi信息
    private void getWifiInfo() {
        //init mWifiBinder
        try {
            // A new connection is created on each call and bound to the Wi-Fi info service in
            // com.android.settings. On connect it asks for the info with the callback, and results
            // arrive later in WifiInfoCallBack. A non-zero return ends the attempt: the device is
            // dropped and Wi-Fi back-off starts.
            mWifiServiceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    try {
                        Log.d(TAG, "mWifiServiceConnection");
                        mWifiBinder = IWifiInfoService.Stub.asInterface(service);
                        if (mWifiInfoCallback == null) {
                            mWifiInfoCallback = new WifiInfoCallBack();
                        }
                        int errorCode = mWifiBinder.getWifiInfo(mWifiInfoCallback);
                        if (errorCode != 0) {
                            Log.d(TAG, "get wifi info failed, " + "wifiStatusCode: " + errorCode);
                            mDeviceConfigNeting = null;
                            setWifiOkTime();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error wifi onServiceConnected : " + e);
                        e.printStackTrace();
                    }
                }
                public void onServiceDisconnected(ComponentName className) {
                    // 意外的连接丢失;它通常发生在服务进程崩溃或被杀死时。
                    Log.d(TAG, "onServiceDisconnected WifiService");
                }
            };

            Intent intent = new Intent();
            intent.setAction("com.android.settings.bluetooth.WifiInfoService.bind_get_wifi_info");
            intent.setPackage("com.android.settings");
            mContextReference.get().bindService(intent, mWifiServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "error getWifiInfo : " + e);
            e.printStackTrace();
        }
    }

    // 开启米家插件
    private void startMijiaService() {
        // The result receiver is registered before binding, so result broadcasts sent after the
        // bind are received.
        try {
            registerMiHomeWuganBroadcast();
            mMijiaServiceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    try {
                        Log.i(TAG, "mijia service Connected");
                        mWuganBinder = IWuganAIDLInterface.Stub.asInterface(service);

                        // The device fields are read when the connection arrives, from whatever
                        // mDeviceConfigNeting holds at that moment.
                        String mac = mDeviceConfigNeting.mac;
                        String did = mDeviceConfigNeting.did;
                        String pid = mDeviceConfigNeting.pid;
                        String random = mDeviceConfigNeting.random;
                        String confirm_message = mDeviceConfigNeting.confirmMessage;
                        // The flag before the frequency is true when the MAC already has a
                        // counter, meaning an earlier attempt was recorded.
                        mWuganBinder.startWuganBind(mac, did, pid, random, confirm_message, mWifiSsid, mPassword, !isFirstConfigNet(mac), mWifiFrequency);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A lost connection ends this device's attempt and unregisters the result
                // receiver, but sets no back-off time.
                public void onServiceDisconnected(ComponentName className) {
                    try {
                        // 意外的连接丢失;它通常发生在服务进程崩溃或被杀死时。
                        unbindMijiaService();
                        mDeviceConfigNeting = null;
                        Log.i(TAG, "service Disconnected");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            Log.i(TAG, "start Mijia WuganService");
            Intent intent = new Intent();
            // An explicit component, so only this service in that package is bound.
            intent.setComponent(new ComponentName(MI_HOME_PACKAGE_NAME, "com.xiaomi.smarthome.wugan.WuganService"));
            intent.setPackage(MI_HOME_PACKAGE_NAME);
            mContextReference.get().bindService(intent, mMijiaServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "error startMijiaService: " + e);
        }
    }

    /**
     * Reads the same counter as the black list: -1 means no attempt was ever recorded, so this is
     * the first. The log shows the attempt number as counts + 1, e.g. a stored 1 logs 2. An empty
     * MAC gives false.
     */
    private boolean isFirstConfigNet(String mac){
        if (!TextUtils.isEmpty(mac)) {
            SharedPreferences sp = mContextReference.get().getSharedPreferences(AUTO_CONFIG_NET_BLACK_LIST, Context.MODE_PRIVATE);
            boolean isFirst;
            int counts = sp.getInt(mac, -1);
            if (counts == -1) {
                isFirst = true;
                Log.i(TAG, "start wugan , mac: " + mac + ", number of times: 1");
            } else {
                isFirst = false;
                Log.i(TAG, "start wugan , mac: " + mac + ", number of times: " + (counts + 1));
            }
            return isFirst;
        }
        return false;
    }

    /**
     * Called by the Wi-Fi info service with the current SSID and frequency. The password comes
     * from the text found for that SSID, via parsePassword. If either is empty, the device is
     * dropped, Wi-Fi back-off starts and the service is unbound. Otherwise the frequency is kept,
     * the Mi Home bind step is posted to the work thread, and the service is unbound since it is
     * no longer needed.
     */
    private class WifiInfoCallBack extends IWifiInfoCallback.Stub {
        public void wifiInfoCallBack(String ssid, int frequency) {
            try {
                mWifiSsid = ssid;
                String wifiText = getWifiPassword(ssid);
                mPassword = parsePassword(wifiText);
                Log.e(TAG, "wifiInfoCallBack, wifiSsid: " + mWifiSsid + " , frequency: " + frequency);
                if (TextUtils.isEmpty(mWifiSsid) || TextUtils.isEmpty(mPassword)) {
                    Log.e(TAG, "wifi info failed, mWifiSsid: " + mWifiSsid + ", password empty: " + TextUtils.isEmpty(mPassword));
                    mDeviceConfigNeting = null;
                    setWifiOkTime();
                    unbindWifiInfoService();
                    return;
                }

                mWifiFrequency = frequency;
                Message msg = mWorkThreadHandler.obtainMessage(MSG_START_MI_HOME_SERVICE);
                mWorkThreadHandler.sendMessage(msg);
                unbindWifiInfoService();
            } catch (Exception e) {
                Log.e(TAG, "error WifiInfoCallBack: " + e);
            }
        }
    }

    // 注册米家下载插件的广播
    private void registerMiHomeDownloadBroadcast() {
        // Registered only once. The receiver is not exported, so only broadcasts from this
        // package, such as the notification's pending intent, reach it.
        if (mMiHomeDownloadReceiver == null) {
            mMiHomeDownloadReceiver = new MiHomeBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MI_HOME_DOWNLOAD_ACTION);
            mContextReference.get().registerReceiver(mMiHomeDownloadReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * One class serves both actions; each registered instance has a filter for only one action and
     * just forwards work to the work thread. A result broadcast without the extra gives -1, which
     * dealWithMijiaBroadcast treats as a ten-minute stop.
     */
    public class MiHomeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                String action;
                try {
                    action = intent.getAction();
                    //下载米家广播
                    if (MI_HOME_DOWNLOAD_ACTION.equals(action)) {
                        Log.i(TAG, "receive broadcast， download mihome app");
                        Message msg = mWorkThreadHandler.obtainMessage(MSG_DOWNLOAD_MIJIA);
                        mWorkThreadHandler.sendMessage(msg);
                    }
                    // 米家插件广播
                    else if (AUTO_CONFIG_NET_BROADCAST_ACTION.equals(action)) {
                        int resultCode = intent.getIntExtra(AUTO_CONFIG_NET_BROADCAST_KEY, -1);
                        Log.i(TAG, "receive broadcast， resultCode: " + resultCode);
                        Message msg = mWorkThreadHandler.obtainMessage(MSG_PARSE_BROADCAST, resultCode, 0);
                        mWorkThreadHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void registerMiHomeWuganBroadcast() {
        // Exported, because the result broadcast comes from another package.
        if (mMiHomeWuganReceiver == null) {
            mMiHomeWuganReceiver = new MiHomeBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AUTO_CONFIG_NET_BROADCAST_ACTION);
            mContextReference.get().registerReceiver(mMiHomeWuganReceiver, intentFilter, RECEIVER_EXPORTED);
        }
    }

    private void unregisterMiHomeDownloadBroadcast() {
        if (mMiHomeDownloadReceiver != null) {
            mContextReference.get().unregisterReceiver(mMiHomeDownloadReceiver);
            mMiHomeDownloadReceiver = null;
        }
    }

    private void unregisterMiHomeWuganBroadcast() {
        if (mMiHomeWuganReceiver != null) {
            mContextReference.get().unregisterReceiver(mMiHomeWuganReceiver);
            mMiHomeWuganReceiver = null;
        }
    }

    /**
     * Releases the bindings and receivers, then quits the work thread; messages still queued on
     * its looper are discarded by the quit.
     */
    public void cleanUp() {
        try {
            unbindWifiInfoService();
            unbindMijiaService();
            unregisterMiHomeDownloadBroadcast();
            unregisterMiHomeWuganBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // stop work thread
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    private void unbindMijiaService() {
        // The result receiver is removed together with the binding, so no results arrive for a
        // session that has ended.
        unregisterMiHomeWuganBroadcast();
        if (mMijiaServiceConnection != null) {
            mContextReference.get().unbindService(mMijiaServiceConnection);
            mMijiaServiceConnection = null;
        }
    }

    // 黑名单
    private void saveBlackList(boolean isSync) {
        // With isSync true the counter jumps straight to 3, blocking the MAC at once. Otherwise it
        // counts up: absent gives 1, then 2, then 3, so three failed sessions block the MAC. The
        // counter is keyed by the MAC of mDeviceConfigNeting, so it must be set when this is
        // called.
        SharedPreferences sp = mContextReference.get().getSharedPreferences(AUTO_CONFIG_NET_BLACK_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int lastSavedCount = sp.getInt(mDeviceConfigNeting.mac, -1);
        int currentCount;
        if (isSync) {
            currentCount = 3;
        } else if (lastSavedCount == -1) {
            currentCount = 1;
        } else {
            currentCount = lastSavedCount + 1;
        }
        Log.d(TAG, "black list put device : " + mDeviceConfigNeting.mac + " , count: " + currentCount);
        editor.putInt(mDeviceConfigNeting.mac, currentCount);
        editor.commit();
    }

    /**
     * Returns true when the MAC's counter is 3 or more; an absent entry reads as -1 and passes.
     */
    private boolean checkBlackList(String mac) {
        SharedPreferences sp = mContextReference.get().getSharedPreferences(AUTO_CONFIG_NET_BLACK_LIST, Context.MODE_PRIVATE);
        boolean limit = false;
        int counts = sp.getInt(mac, -1);
        if (counts >= 3) {
            limit = true;
            Log.d(TAG, "mac : " + mac + " in black list. do not deal with it");
        }
        return limit;
    }

    // 手机未安装米家和没有米家插件进行逻辑 通过反射主动下载米家
    private void downloadMiHomeApp() {
        // The downloader is found by reflection, built with the context, and its startDownload
        // called; any failure is only logged.
        try{
            Class<?> MiuiAppDownloadClass = Class.forName("com.android.bluetooth.ble.app.mihome.MiuiAppDownload");
            Constructor<?> MiuiAppDownloadConstructor = MiuiAppDownloadClass.getConstructor(Context.class);
            Object MiuiAppDownload = MiuiAppDownloadConstructor.newInstance(mContextReference.get());
            Method startDownloadMethod = MiuiAppDownloadClass.getDeclaredMethod("startDownload");
            startDownloadMethod.invoke(MiuiAppDownload);
            Log.d(TAG,"download the mihome app by mistore");
        }catch (Exception e){
            Log.e(TAG, "error download mihome: " + e);
        }
    }

    // 当网络连接存在异常，设置10分钟内不进行配网
    private void setWifiOkTime() {
        mWifiOkTime = System.currentTimeMillis() + TEN_MINUTE;
    }

    private void dealWithMijiaBroadcast(int resultCode) {
        // Codes 0, 3, 4, 5, 6 and 10 count a failed attempt and stop for three minutes. Codes 1
        // and 7 leave the session running. Code 2 removes the cached reply and ends the session
        // without any back-off. Codes 8, 9 and any other value, including the -1 default, stop for
        // ten minutes.
        switch (resultCode) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10: {
                saveBlackList(false);
                Log.i(TAG, "config failed, retry after 3 minute");
                stopConfigNet(THREE_MINUTE);
                break;
            }
            case 1:
            case 7:
                break;
            case 2:
                deleteConfigNetDevice();
                unbindMijiaService();
                mDeviceConfigNeting = null;
                break;
            case 8:
                stopConfigNet(TEN_MINUTE);
                break;
            case 9:
                stopConfigNet(TEN_MINUTE);
                break;
            default:
                stopConfigNet(TEN_MINUTE);
                break;
        }
    }

    /**
     * Ends the session and sets mPermmitConfigNetTime to the later of its current value and now
     * plus time. For example, a three-minute stop while a ten-minute wait is pending keeps the
     * ten-minute one.
     */
    private void stopConfigNet(long time) {
        unbindMijiaService();
        mDeviceConfigNeting = null;
        mPermmitConfigNetTime = mPermmitConfigNetTime > (System.currentTimeMillis() + time) ? mPermmitConfigNetTime : (System.currentTimeMillis() + time);
    }

    // 从 "...;P:密码;S:ssid..." 格式的文本中取出密码
    private String parsePassword(String jsonResult) {
        // Takes the text before ";S:" and keeps what follows ";P:". For "WIFI:T:WPA;P:abc;S:home;"
        // the head is "WIFI:T:WPA;P:abc", ";P:" is at index 10, and 3 + 10 = 13 gives "abc". A
        // missing marker makes indexOf return -1, substring throws, and "" is returned.
        try {
            if (!TextUtils.isEmpty(jsonResult)) {
                String pid = jsonResult.substring(0, jsonResult.indexOf(";S:"));
                return pid.substring(3 + pid.substring(0, pid.indexOf(";P:")).length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Calls getInstance(Context) on the helper class found by reflection, then getWifiText(ssid)
     * on the instance. An empty SSID or any reflection failure returns "", and only whether text
     * was found is logged.
     */
    private String getWifiPassword(String wifiSsid) {
        try {
            if (!TextUtils.isEmpty(wifiSsid)) {
                Class<?> mWifiConfigurationManagerClass = Class.forName("com.android.bluetooth.ble.app.wifiutils.WifiConfigurationManager");
                Method getInstance = mWifiConfigurationManagerClass.getDeclaredMethod("getInstance", Context.class);
                Method getWifiTextMethod = mWifiConfigurationManagerClass.getDeclaredMethod("getWifiText", String.class);
                Object wifiConfigurationManager = getInstance.invoke(null, mContextReference.get());
                String wifiText = (String) getWifiTextMethod.invoke(wifiConfigurationManager, wifiSsid);
                Log.d(TAG, "getWifiPassword: " + (TextUtils.isEmpty(wifiText) ? "empty" : "found"));
                return wifiText;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * State of the device in flight. mac and pid come from the scan or the cache, did from the
     * advert until the server reply replaces it, random and confirmMessage from the reply, and
     * isPreBind from the reply's flag.
     */
    class ConfigNetDeviceInfo {
        public String mac;
        public String did;
        public String pid;
        public String random;
        public String confirmMessage;
        boolean isPreBind;

        public ConfigNetDeviceInfo() {
        }
    }

    private final class MessageHandler extends Handler {
        private MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Catching every exception keeps one failing step from ending the work thread's
            // looper, so later messages are still handled.
            try {
                int message = msg.what;
                Log.d(TAG, "handleMessage: what: " + message);
                switch (message) {
                    // 查询设备的用户绑定关系
                    case MSG_IS_DEVICE_IN_USER:
                        String did = (String) msg.obj;
                        adjustDeviceInUser(did);
                        break;
                    // 获取小米账号等信息
                    case MSG_GET_SERVICE_TOKEN:
                        ScanResult scanResult = (ScanResult) msg.obj;
                        getMiHomeServiceToken(scanResult);
                        break;
                    // 处理米家插件
                    case MSG_START_MI_HOME_SERVICE:
                        startMijiaService();
                        break;
                    // 处理广播数据
                    case MSG_DEAL_WITH_RESULT:
                        ScanResult scanResult1 = (ScanResult) msg.obj;
                        dealWithScanResultInternal(scanResult1);
                        break;
                    // 处理网络请求数据
                    case MSG_PARSE_RESULT_JSON:
                        String jsonResult = (String) msg.obj;
                        parseResultJson(jsonResult, true);
                        break;
                    case MSG_PARSE_BROADCAST:
                        int resultCode = msg.arg1;
                        dealWithMijiaBroadcast(resultCode);
                        break;
                    case MSG_DOWNLOAD_MIJIA:
                        downloadMiHomeApp();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "error " + e);
            }
        }
    }

    /**
     * The context is held weakly, and the thread is started before NetworkRequest is built with
     * this manager and the traffic checker. An exception in any step is only logged and the rest
     * are skipped, so if initThread never runs, dealWithScanData ignores every result.
     */
    public MihomeAutoConfigNetManager(Context context, MiuiNearbyOnScanResult miuiNearbyOnScanResult, boolean mijiaInstall) {
        try {
            // 初始化参数
            this.mInfoLocal = null;
            this.mServiceTokenResult = null;
            this.mDeviceConfigNeting = null;
            this.mPermmitConfigNetTime = 0;
            this.mContextReference = new WeakReference<>(context);
            mMihomeAutoConfigNetTraffic = new MihomeAutoConfigNetTraffic(context);
            mMiuiNearbyOnScanResult = miuiNearbyOnScanResult;
            mMijiaInstall = mijiaInstall;
            XiaomiAccountManager.setup(mContextReference.get(), true);
            initThread();
            if (mAutoConfigNetRequest == null) {
                mAutoConfigNetRequest = new NetworkRequest(mContextReference.get(),this,mMihomeAutoConfigNetTraffic);
            }
        } catch (Exception e) {
            Log.e(TAG, "MiJiaAccountManager init sdk : " + e);
        }
    }
}
