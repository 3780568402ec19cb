/*
 * Drives the fast-connect popup for headset and plugin devices. It works out the device record and
 * images, builds the dialog views, and decides where the "more settings" entry leads.
 * initParameter fills mCloudResRecord, the drawables and the reset text, which createView and the
 * connect-success layout methods later read by mCloudResRecord.mLayout. updateConnectSuccessDilog
 * sets mLocalBluetoothSetting, and setUpAppStartActivity reads it later, so that decision must run
 * first; until then the field is false. getSupportFeature reads the device-info provider row for a
 * MAC and feeds both the plugin check and the extras sent to Settings.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bluetooth.ble.app.miuibluetoothprovider.MiuiDataBaseUtils;
import com.android.bluetooth.ble.app.utils.splitUtil;

import java.io.Closeable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import miui.os.Build;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Overrides hooks of MiuiFastConnectController; the parent owns the dialog, message handling and
 * the shared fields used here such as mHeadsetInfo, mCloudResRecord and mLocalResource.
 */
public class MiuiControllerCommon extends MiuiFastConnectController {
    protected static final String TAG = "MiuiControllerCommon_Plugin";

    /**
     * Prefixed to "#bt_plugin_settings_qigsaw" to build the per-user Settings.Global key that
     * holds the installed plugin version string.
     */
    public static final int PROC_USER_ID = android.os.Process.myUserHandle().hashCode();
    /**
     * Device ids for which the more-settings entry is forced on in the CN region once the
     * SETUP_PACKAGE_NAME version code reaches MINI_VERSION_CODE_MORE_SETTINGS, overriding the
     * cloud decision.
     */
    private static final List<String> MATCH_DEVICEIDS = Arrays.asList("00001100", "00001500", "00001600", "00001601", "00001603", "01010100", "01010101", "01010102", "01010103", "01010300", "01010301", "01010302", "01010303");

    /**
     * Package whose version code gates the more-settings entry; it is also the target of the
     * more-settings intent and of the market fallback link.
     */
    protected static String SETUP_PACKAGE_NAME = "com.miui.voiceassist";
    /**
     * Default minimum version code for the forced more-settings case; it is non-final so that
     * initVersionCodeInfo can raise it for particular device ids.
     */
    protected long MINI_VERSION_CODE_MORE_SETTINGS = 304011000;

    /**
     * Set by updateConnectSuccessDilog; true means the more-settings entry opens the Settings
     * headset activity instead of the SETUP_PACKAGE_NAME app.
     */
    private boolean mLocalBluetoothSetting;
    /**
     * Taken from the host activity and used for the device-info provider queries in
     * getSupportFeature and queryPluginSupport.
     */
    private ContentResolver mResolver;


    public MiuiControllerCommon(MiuiFastConnectActivity host) { // 将配对弹窗的Activity作为参数传入Controller构造器中，其主要参数是作为Context
        super(host);
        mResolver = host.getContentResolver();
    }

    /**
     * 决定连接成功弹窗中是否显示更多设置入口
     *
     * @param msg
     */
    @Override
    protected void updateConnectSuccessDilog(Message msg, boolean showOlderShowPlugin /* unused */) {
        // Works out two flags for the parent: whether the entry is shown and whether it counts as
        // a plugin entry. As a side effect it also sets mLocalBluetoothSetting for
        // setUpAppStartActivity.
        boolean shouldShowMoreSettings;
        boolean isPlugin;
        String qigsawSettingsPluginVersion = null;
        // A failed read leaves the version null, and the comparePluginversion helpers are then
        // given null.
        try {
            qigsawSettingsPluginVersion = Settings.Global.getString(mActivityContext.getContentResolver(),
                    PROC_USER_ID + "#bt_plugin_settings_qigsaw");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Version code of SETUP_PACKAGE_NAME, compared both against the cloud minimum and against
        // MINI_VERSION_CODE_MORE_SETTINGS.
        long miniVersion = Util.getLongVersionCode(mActivityContext, SETUP_PACKAGE_NAME);
        // Local-settings branch: the cloud record offers no more-settings entry but the headset
        // advertises one. It is accepted if the plugin version passes either the normal or the
        // T-variant minimum; the && pairs bind before the ||.
        if (!mCloudResRecord.mHasMoreSettings && mHeadsetInfo.getIsHasMoreSettings()) {
            // 插件版本满足要求时使用本地耳机设置
            if (mCloudResRecord.mInfoHeadsetSettings &&
                    MiuiDataBaseUtils.comparePluginversion(mCloudResRecord.mMiniStringVersionHeadsetSettings, qigsawSettingsPluginVersion)
                    || (mCloudResRecord.mInfoHeadsetSettingsT &&
                    MiuiDataBaseUtils.comparePluginversionOverT(mCloudResRecord.mMiniStringVersionHeadsetSettingsT, qigsawSettingsPluginVersion))){
                // Here the entry is shown even when the plugin check fails; isPlugin only selects
                // the kind of entry.
                isPlugin = checkPluginForMoreSettings(mHeadsetInfo.getCurrentDeviceAddress());
                shouldShowMoreSettings = true;
                mLocalBluetoothSetting = true;
            } else {
                isPlugin = false;
                shouldShowMoreSettings = false;
                mLocalBluetoothSetting = false;
            }

        } else if (mCloudResRecord.mHasMoreSettings && miniVersion >= mCloudResRecord.mMiniVersionSettings) {
            isPlugin = "[CN]".equals(Util.getRegionBrackets());
            shouldShowMoreSettings = isPlugin;
            mLocalBluetoothSetting = false;
        } else {
            mLocalBluetoothSetting = false;
            isPlugin = false;
            shouldShowMoreSettings = isPlugin;
        }

        // Forced override that runs after all branches. For example, with device "01010101" the
        // threshold is 305005000, so a version code of 305006000 in CN turns both flags on.
        // mLocalBluetoothSetting is left as set above, so the click may still go to the setup app.
        if (MATCH_DEVICEIDS.contains(mDeviceId) && miniVersion >= MINI_VERSION_CODE_MORE_SETTINGS && "[CN]".equals(Util.getRegionBrackets())) {
            shouldShowMoreSettings = true;
            isPlugin = shouldShowMoreSettings;
        }
        Log.d(TAG, "voiceassist version: " + miniVersion + ", headset version: " + qigsawSettingsPluginVersion);
        // 使用本地设置，弹出幻灯片展示框时禁用耳机更多设置
        String test1 = SystemProperties.get("ro.product.device");
        String supportfuture = getSupportFeature(mHeadsetInfo.getCurrentDeviceAddress(), false);
        if ("sheng".equals(test1)) {
            if (mLocalBluetoothSetting && !TextUtils.isEmpty(supportfuture)) {
                shouldShowMoreSettings = false;
                Log.d(TAG, "force disable more settings");
            }
        }
        // The parent builds the success dialog from the final pair of flags.
        super.updateConnectSuccessDilog(msg, shouldShowMoreSettings, isPlugin);
    }

    @Override
    protected void goToSetUpApp() {
        // The broadcast variant is reached only from setUpAppStartActivity, when the setup app's
        // version code is below 305001000.
        Log.d(TAG, mHeadsetInfo.getAdvAllDataInfo());
        setUpAppStartActivity();
    }

    /**
     * 通过广播发送控制显示耳机设置界面
     */
    protected void setUpAppSendBroadcast() {
        Log.d(TAG, "setUpAppSendBroadcast");
        // Older setup apps get the request as a broadcast carrying the classic MAC, the
        // fast-connect advertising data and the extra menu data. It is sent as Util.ALL, and
        // receivers must hold the BLUETOOTH permission.
        Intent intent = new Intent("com.android.bluetooth.FAST_CONNECT_MORE_SETTING");
        intent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", mHeadsetInfo.getConnectDeviceAddress());
        intent.putExtra("DEVICE_FAST_CONNECT_DATA", mHeadsetInfo.getAdvData());//发送耳机广播
        intent.putExtra("DEVICE_XIAO_AI_DATA", mHeadsetInfo.getOtherMenuData());//发送小爱数据
        // Lets registered receivers get it before boot completes, and also lets background
        // receivers get it.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        mActivityContext.sendBroadcastAsUser(intent, Util.ALL, "android.permission.BLUETOOTH");
    }

    /**
     * 通过打开Activity控制显示Settings app的耳机设置界面
     */
    protected void setUpAppStartActivity() {
        // Three routes are possible: the Settings headset activity, the setup app (as an activity,
        // or as a broadcast on older versions), or only a log line.
        Log.d(TAG, "setUpAppStartActivity");
        // With flag false the string is "deviceId,features" or a bare id, and is empty when the
        // provider has no matching row.
        String supportfuture = getSupportFeature(mHeadsetInfo.getCurrentDeviceAddress(), false);
        boolean ret;
        // Local-settings route; it needs a non-empty feature string, which Settings receives as
        // MIUI_HEADSET_SUPPORT.
        if (mLocalBluetoothSetting && !TextUtils.isEmpty(supportfuture)) {
            final Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("bluetoothaddress", mHeadsetInfo.getCurrentDeviceAddress());
            // Making that tag loggable forces the plugin activity even
            // when the plugin check fails.
            if (Log.isLoggable("HeadsetPluginDefault", Log.VERBOSE) || checkPluginForMoreSettings(mHeadsetInfo.getCurrentDeviceAddress())) {
                intent.setClassName("com.android.settings", "com.android.settings.bluetooth.MiuiHeadsetActivityPlugin");
            } else {
                intent.setClassName("com.android.settings", "com.android.settings.bluetooth.MiuiHeadsetActivity");
            }
            intent.putExtra("MIUI_HEADSET_SUPPORT", supportfuture);
            intent.putExtra("COME_FROM", "MIUI_BLUETOOTH_SETTINGS");
            intent.addCategory("android.intent.category.DEFAULT");
            // In split layouts the inner intent is wrapped in the Settings embed deep-link action.
            // Its extras are copied over and its full URI is attached, so that Settings can open
            // it inside its embedded pane.
            if (splitUtil.isFitSplit(mActivityContext)) {
                Intent settingInit = new Intent("android.settings.SETTINGS_EMBED_DEEP_LINK_ACTIVITY");
                settingInit.replaceExtras(intent);
                settingInit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                settingInit.putExtra("android.provider.extra.SETTINGS_EMBEDDED_DEEP_LINK_INTENT_URI", intent.toUri(Intent.URI_INTENT_SCHEME));
                mActivityContext.startActivity(settingInit);
            } else {
                mActivityContext.startActivity(intent);
            }
        } else if ("[CN]".equals(Util.getRegionBrackets()) && !mLocalBluetoothSetting) {
            // Versions below 305001000 get the broadcast instead of the activity.
            if (Util.getLongVersionCode(mActivityContext, SETUP_PACKAGE_NAME) < 305001000L) {
                setUpAppSendBroadcast();
                return;
            }
            Intent intent = new Intent();
            intent.setPackage(SETUP_PACKAGE_NAME);
            intent.setAction("com.miui.voiceassist.FAST_CONNECT_MORE_SETTING");
            intent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", mHeadsetInfo.getCurrentDeviceAddress());
            intent.putExtra("DEVICE_BLE_DEVICE", mHeadsetInfo.getBleDevice());
            intent.putExtra("DEVICE_ADV_ROW_BYTES", mHeadsetInfo.getAdvRowBytes());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Resolving first separates the case "no activity for this action" from a failure to
            // start, so that both can lead to the market fallback.
            if (mActivityContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    mActivityContext.startActivity(intent);
                    ret = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "voiceassist start fail");
                    ret = false;
                }
            } else {
                // A launch intent without the action means the app is installed but does not
                // handle this action; the two cases differ only in the log line.
                if (mActivityContext.getPackageManager().getLaunchIntentForPackage(SETUP_PACKAGE_NAME) != null) {
                    Log.d(TAG, "voiceassist app version old");
                } else {
                    Log.d(TAG, "voiceassist not found");
                }
                ret = false;
            }
            // Fallback: open the app's market page, first in one fixed market package, then with
            // any handler for ACTION_VIEW.
            if (!ret) {
                Uri uri = Uri.parse("market://details?id=" + SETUP_PACKAGE_NAME + "&back=true");
                try {
                    final Intent intentGp = new Intent(Intent.ACTION_VIEW, uri);
                    intentGp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentGp.setPackage("com.xiaomi.market");
                    mActivityContext.startActivity(intentGp);
                } catch (ActivityNotFoundException marketNotFound) {
                    Log.e(TAG, "market start fail, activity not found");
                    try {
                        final Intent intentGp = new Intent(Intent.ACTION_VIEW, uri);
                        intentGp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // 使用默认接口启动
                        mActivityContext.startActivity(intentGp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "default app start fail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "market start fail");
                }
            }
        } else {
            // Non-CN devices without local settings, and local settings with an empty feature
            // string, end here with only a log line.
            Log.e(TAG, "setUpAppStartActivity: " + mLocalBluetoothSetting);
        }
    }

    /**
     * 判断耳机插件是否支持更多设置
     */
    public boolean checkPluginForMoreSettings(String mac) {
        // Returns false when the plugin version key is empty or missing, or when any step throws;
        // only a non-empty version goes on to the provider queries.
        try {
            String qigsawSettingsPluginVersion = Settings.Global.getString(mActivityContext.getContentResolver(),
                    PROC_USER_ID + "#bt_plugin_settings_qigsaw");
            Log.d(TAG,"qigsawSettingsPluginVersion"+qigsawSettingsPluginVersion);
            if (!TextUtils.isEmpty(qigsawSettingsPluginVersion)) {
                return queryPluginSupport(qigsawSettingsPluginVersion, mac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Passes the bare device id (getSupportFeature with flag true) to the helpers, and is true
     * when either the dark or the gray support query succeeds.
     */
    public boolean queryPluginSupport(String pluginversion, String currentDeviceAddress) {

        String supportFeature = getSupportFeature(currentDeviceAddress,true);

        return MiuiDataBaseUtils.queryPluginDarkSupport(pluginversion, currentDeviceAddress, mResolver, mActivityContext, supportFeature) || MiuiDataBaseUtils.queryPluginGraySupport(pluginversion, currentDeviceAddress, mResolver, mActivityContext, supportFeature);

    }

    /**
     * 取支持特性
     */
    private String getSupportFeature(String currentDeviceAddress, boolean flag) {
        // Builds the feature string from the single provider row for the MAC. For example, a row
        // with deviceId "0101210001" and supportfeature "anc" gives "0101210001,anc" with flag
        // false and "0101210001" with flag true.
        String supportfuture = "";
        String deviceId = "";
        // 增加插件支持查询
        Cursor cursor = null;
        try {
            cursor = mResolver.query(Constants.URI_DEVICE_INFO,
                    null, "deviceMac = ? ", new String[]{currentDeviceAddress}, null);
            // Zero rows or more than one row for the MAC leave the result empty.
            if (cursor.moveToFirst() && cursor != null && cursor.getCount() == 1) {
                supportfuture = cursor.getString(cursor.getColumnIndex("supportfeature"));
                deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
                Log.d(TAG, "provider info = " + supportfuture + "," + deviceId);
                // 做个兼容
                if (!TextUtils.isEmpty(supportfuture)) {
                    if (flag) {
                        // 插件查询明确是插件id
                        supportfuture = deviceId;
                    } else {
                        // 拼接设备id与支持特性
                        supportfuture = deviceId + "," + supportfuture;
                    }
                } else {
                    // With an empty feature column only these two ids still return their id, so
                    // they can use the local settings path; any other id gives "".
                    if (deviceId.equals("0101210002") || deviceId.equals("0101210003")) {
                        supportfuture = deviceId;
                    } else {
                        supportfuture = "";
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, " " + e);
            // Any failure during the query or a column read gives "", which callers treat as "no
            // local settings".
            supportfuture = "";
        } finally {
            // In the finally block the cursor is closed on every path, including after an
            // exception.
            closeQuietly(cursor);
        }
        return supportfuture;
    }

    /**
     * Accepts null and ignores errors from close, so it can run unguarded in finally blocks.
     */
    public void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 发送带耳机信息的广播
     */
    @Override
    protected void sendConnectBroadCast(String connectState) {
        // The connectState string is the intent action itself. Unlike setUpAppSendBroadcast, this
        // broadcast carries the BLE device rather than the classic MAC.
        Log.d(TAG, "sendConnectBroadCast: " + connectState);
        Log.d(TAG, mHeadsetInfo.getAdvAllDataInfo());
        Intent intent = new Intent(connectState);
        intent.putExtra("DEVICE_BLE_DEVICE", mHeadsetInfo.getBleDevice());
        intent.putExtra("DEVICE_FAST_CONNECT_DATA", mHeadsetInfo.getAdvData());//发送耳机广播
        intent.putExtra("DEVICE_XIAO_AI_DATA", mHeadsetInfo.getOtherMenuData());//发送小爱数据
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        mActivityContext.sendBroadcastAsUser(intent, Util.ALL, "android.permission.BLUETOOTH");
    }

    /**
     * 依据耳机广播信息显示合适的弹窗
     */
    @Override
    protected void goToSuitableDialog() {
        // If either earbud is already connected, message 2 is sent at once and the dialog is left
        // unchanged.
        if (mHeadsetInfo.isCurrentConnected() || mHeadsetInfo.isPeerConnected()) {
            // 已连接状态发消息处理
            sendMessageDelay(2, 0, 0L);
        } else if ((!(mHeadsetInfo.isCurrentDeviceDonded() || mHeadsetInfo.isPeerDeviceDonded())
                || !mHeadsetInfo.getAdvBondedLoaclPhone())
                && !(mHeadsetInfo.getAdvCurrentDiscoveryAbleMode() && mHeadsetInfo.getAdvCurrentPageScanMode()
                && !mHeadsetInfo.getAdvConnectedOtherPhone())) {
            // 耳机不能直接连接时显示提示，由按钮触发本地配对连接
            if (isTinyScreen) {
                Log.d(TAG, "goToSuitableDialog: " + isTinyScreen);
                modifyView(mView, 1, -1, mDeviceNameForDialog);
            } else {
                modifyView(mView, 1, -1, mActivityContext.getString(mTitleFindHeadsetOters, mDeviceNameForDialog));
            }
            // The button press sends message 7 and then starts local pairing and connection,
            // passing 3000 ms.
            mAlert.getButton(BUTTON_TWO).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessageDelay(7, 0, 0L);
                    startPairAndConnectLocal(3000L, false, true);
                }
            });
        }
    }

    /**
     * Only these three ids change the threshold; any other id keeps the value the field already
     * holds.
     */
    protected void initVersionCodeInfo(String deviceId) {
        switch (deviceId) {
            case "01010100":
                MINI_VERSION_CODE_MORE_SETTINGS = 305006000;
                break;
            case "01010101":
                MINI_VERSION_CODE_MORE_SETTINGS = 305005000;
                break;
            case "01010102":
                MINI_VERSION_CODE_MORE_SETTINGS = 305012000;
                break;
        }
    }

    /**
     * 初始化参数（云控信息、图片、静态及动态弹窗、plugin设置等）
     */
    @Override
    protected boolean initParameter() {
        // Returns false when no device record can be built, when the local resource is not
        // initialized, or when the required drawables are missing. Each of these cases aborts the
        // dialog.
        mDeviceId = mHeadsetInfo.getDeviceId();
        initVersionCodeInfo(mDeviceId);
        // The record file is always read from the "00000000" folder under fc_resources, whatever
        // the device id.
        String resourceRecordPath = mActivityContext.getFilesDir() + File.separator
                + "fc_resources" + File.separator + "00000000" + File.separator + "resource_record.xml";
        Document resourceRecord = MiuiCloudResource.getInstance().
                loadResourceRecordXml(new File(resourceRecordPath));
        // When dynamic pictures load, the static record parsing below is skipped. If the cloud
        // copy is newer, message 10 is scheduled 3 s later with the next version number.
        if (loadDynamicPicture(mDeviceId)) {
            if (MiuiCloudResource.getInstance().
                    needUpdateCloudResource(mCloudResRecord, resourceRecord)) {
                // 首先显示本地动态弹窗，需要更新动态弹窗继续发消息更新动态弹窗
                Log.d(TAG, "initParameter update cloud resource: " + mCloudResRecord);
                sendMessageDelay(10, mCloudResRecord.mVersion + 1, 3000L);
            }
        } else {
            // The static path turns off background pictures, then tries the cloud record, then the
            // plugin's JSON, and fails if neither applies.
            mCloudResRecord.mUseBackgroundPicture = false;
            // 解析云控文件
            if (MiuiCloudResource.getInstance().
                    parseCloudControlDeviceRecord(mCloudResRecord, resourceRecord)) {
                mDeviceNameForDialog = mCloudResRecord.mDeviceName;
            } else if (isPluginDevice(mDeviceId)) { // 判断是否为插件支持的设备
                Log.d(TAG, "initParameter: is plugin device!");
                try {
                    // Missing keys fall back to "", 0 and false. A parse error is only logged, so
                    // the record keeps its earlier values and initialization goes on.
                    JSONObject jsonObject = new JSONObject(getDeviceInfoFromPlugin());
                    String deviceName = jsonObject.optString("deviceName");
                    int layoutType = jsonObject.optInt("layout");
                    mCloudResRecord.mDeviceName = deviceName;
                    mCloudResRecord.mLayout = layoutType;
                    mCloudResRecord.mTwsHeadset = jsonObject.optBoolean("tws_headset");
                    mCloudResRecord.mAllowSync = true;
                    mDeviceNameForDialog = mCloudResRecord.mDeviceName;
                } catch (JSONException e) {
                    Log.e(TAG, "initParameter: e=" + e.toString());
                }
            } else {
                // 解析失败，退出
                Log.e(TAG, "initParameter error parse cloud control device record");
                return false;
            }
            // Runs for both the cloud and the plugin source, so the headset info always follows
            // the record's tws flag.
            mHeadsetInfo.setTwsHeadset(mCloudResRecord.mTwsHeadset);

            // 此处加载耳机配置
            mLocalResource.initParameter("", "",
                    false, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 800, false, false);

            // Message 10 with argument 0 is sent 3 s later; the plugin path always turns this on.
            if (mCloudResRecord.mAllowSync) {
                sendMessageDelay(10, 0, 3000L);
            }
        }

        // 键盘设备名称覆盖
        if ("0101210005".equals(mDeviceId)) {
            if (!TextUtils.isEmpty(mDeviceNameOverWrite)) {
                Log.d(TAG, "keyboard name overwrite" + mDeviceNameOverWrite);
                mDeviceNameForDialog = mDeviceNameOverWrite;
            }
        }
        Log.d(TAG, "initParameter cloud control device record: " + mCloudResRecord + ",  mDeviceNameForDialog = " + mDeviceNameForDialog);

        // 本地资源未初始化则失败
        if (!mLocalResource.isInit()) {
            Log.e(TAG, "initParameter error: " + mDeviceId);
            return false;
        }

        // Slots 0 to 5 are headset levels and slot 6 a separate screen icon.
        // setConnectSuccessLayoutDetail indexes this array with the right-side battery level, so
        // that level must stay between 0 and 6.
        mBatteryIconIds[0] = R.drawable.fc_ic_battery_hs_0;
        mBatteryIconIds[1] = R.drawable.fc_ic_battery_hs_1;
        mBatteryIconIds[2] = R.drawable.fc_ic_battery_hs_2;
        mBatteryIconIds[3] = R.drawable.fc_ic_battery_hs_3;
        mBatteryIconIds[4] = R.drawable.fc_ic_battery_hs_4;
        mBatteryIconIds[5] = R.drawable.fc_ic_battery_hs_5;
        mBatteryIconIds[6] = R.drawable.fc_ic_battery_screen_1;

        // 云控背景图片类型 : 背景图（tws）
        if (mCloudResRecord.mLayout == 1) {
            if (mCloudResRecord.mRecordDocument != null) {
                // 加载所有图片并判断图片是否可用
                // tws耳机：连接成功图片、左耳/右耳断开连接图片、查找耳机图片、充电盒图片
                mHeadsetIconDrawable[ICON_HEADSET_OK] = mLocalResource.
                        getDrawableFromFile(mCloudResRecord.mDeviceId,
                                "fc_" + mCloudResRecord.mDeviceId + "_hs_ok" + mCloudResRecord.mPicSuffix);
                mHeadsetIconDrawable[ICON_HEADSET_LEFT_DISCONNECT] = mLocalResource.
                        getDrawableFromFile(mCloudResRecord.mDeviceId,
                                "fc_" + mCloudResRecord.mDeviceId + "_hs_disc_l" + mCloudResRecord.mPicSuffix);
                mHeadsetIconDrawable[ICON_HEADSET_RIGHT_DISCONNECT] = mLocalResource.
                        getDrawableFromFile(mCloudResRecord.mDeviceId,
                                "fc_" + mCloudResRecord.mDeviceId + "_hs_disc_r" + mCloudResRecord.mPicSuffix);
                // tws耳机查找图片为空
                mHeadsetIconDrawable[ICON_HEADSET_FIND] = null;
                mHeadsetBoxIconDrawable = mLocalResource.
                        getDrawableFromFile(mCloudResRecord.mDeviceId,
                                "fc_" + mCloudResRecord.mDeviceId + "_box" + mCloudResRecord.mPicSuffix);
            } else {
                // 非云控图片
                mHeadsetIconDrawable[ICON_HEADSET_OK] = mLocalResource.
                        getDrawableFromFile(mDeviceId + "_1",
                                "fc_" + mDeviceId + "_1_tws_hs_ok.webp");
                if (mHeadsetIconDrawable[ICON_HEADSET_OK] != null) {
                    mHeadsetIconDrawable[ICON_HEADSET_LEFT_DISCONNECT] = mHeadsetIconDrawable[ICON_HEADSET_OK];
                    mHeadsetIconDrawable[ICON_HEADSET_RIGHT_DISCONNECT] = mHeadsetIconDrawable[ICON_HEADSET_OK];
                    mHeadsetIconDrawable[ICON_HEADSET_FIND] = mLocalResource.
                            getDrawableFromFile(mDeviceId + "_1",
                                    "fc_" + mDeviceId + "_1_tws_hs_find.webp");
                    mHeadsetBoxIconDrawable = mLocalResource.
                            getDrawableFromFile(mDeviceId + "_1",
                                    "fc_" + mDeviceId + "_1_tws_box.webp");
                }
                // 判断是否利用备选图片
                if (mHeadsetIconDrawable[ICON_HEADSET_OK] == null
                        || mHeadsetIconDrawable[ICON_HEADSET_FIND] == null
                        || mHeadsetBoxIconDrawable == null) {
                    Log.d(TAG, "initParameter don't have static picture deviceId: " + mDeviceId);
                    mHeadsetIconDrawable[ICON_HEADSET_OK] = mLocalResource.
                            getDrawable(R.drawable.fc_pic_base_hs_available_default);
                    mHeadsetIconDrawable[ICON_HEADSET_LEFT_DISCONNECT] = mLocalResource.
                            getDrawable(R.drawable.fc_pic_base_hs_available_default);
                    mHeadsetIconDrawable[ICON_HEADSET_RIGHT_DISCONNECT] = mLocalResource.
                            getDrawable(R.drawable.fc_pic_base_hs_available_default);
                    mHeadsetIconDrawable[ICON_HEADSET_FIND] = mLocalResource.
                            getDrawable(R.drawable.fc_pic_base_hs_find_default);
                    mHeadsetBoxIconDrawable = mLocalResource.
                            getDrawable(R.drawable.fc_pic_base_hs_box_default);
                }
            }
            // The find slot is not checked, because the cloud branch leaves it null on purpose.
            if (mHeadsetIconDrawable[ICON_HEADSET_OK] == null
                    || mHeadsetIconDrawable[ICON_HEADSET_LEFT_DISCONNECT] == null
                    || mHeadsetIconDrawable[ICON_HEADSET_RIGHT_DISCONNECT] == null
                    || mHeadsetBoxIconDrawable == null) {
                // 图片为空，加载失败
                Log.e(TAG, "initParameter error, deviceId: " + mDeviceId + " drawable is null");
                return false;
            }
        } else {
            // 构建静态图片背景
            if (mCloudResRecord.mRecordDocument != null) {
                mHeadsetIconDrawable[ICON_HEADSET_FIND] = mLocalResource.
                        getDrawableFromFile(mCloudResRecord.mDeviceId,
                                "fc_" + mCloudResRecord.mDeviceId + "_hs_ok" + mCloudResRecord.mPicSuffix);
            }
            // 其他为静态图片
            else if ("0101210000".equals(mDeviceId)) {
                mHeadsetIconDrawable[ICON_HEADSET_FIND] = mLocalResource.
                        getDrawable(R.drawable.fc_pic_base_hs_available_bd3_2);
            } else if ("0101210001".equals(mDeviceId)) {
                mHeadsetIconDrawable[ICON_HEADSET_FIND] = mLocalResource.
                        getDrawable(R.drawable.fc_pic_base_hs_available_destiny);
            } else if ("0101210002".equals(mDeviceId) || "0101210003".equals(mDeviceId)) {
                mHeadsetIconDrawable[ICON_HEADSET_FIND] = mLocalResource.
                        getDrawable(R.drawable.fc_pic_base_hs_available_oob1);
            } else if (mCloudResRecord.mIsSound) {
                mHeadsetIconDrawable[ICON_HEADSET_FIND] = mLocalResource.
                        getDrawable(R.drawable.fc_notify_icon_sound);
            } else {
                // 默认图片
                mHeadsetIconDrawable[ICON_HEADSET_FIND] = mLocalResource.
                        getDrawable(R.drawable.fc_pic_base_hs_available_single);
            }

            if (mHeadsetIconDrawable[ICON_HEADSET_FIND] == null) {
                // 静态图片加载错误
                Log.e(TAG, "initParameter error, deviceId: " + mDeviceId + " drawable is null");
                return false;
            }
        }

        // 加载重置耳机提示文本
        if (mCloudResRecord.mResetSeconds != 0) {
            mTextResetHeadset = R.plurals.fc_charge_headset_with_seconds_plurals;
            mStringResetHeadset = mActivityContext.getResources().getQuantityString(
                    mTextResetHeadset, mCloudResRecord.mResetSeconds, mCloudResRecord.mResetSeconds);
        } else if ("0101210002".equals(mDeviceId) || "0101210003".equals(mDeviceId)) {
            mTextResetHeadset = R.string.fc_charge_headset_with_time_plurals;
            mStringResetHeadset = String.format(mActivityContext.getResources().getString(mTextResetHeadset), 5);
        } else if ("0101210005".equals(mDeviceId) && "CN".equals(Build.getRegion())) {
            mTextResetHeadset = R.string.fc_charge_headset_with_time_plurals_keyborad_smart_cover;
            mStringResetHeadset = String.format(mActivityContext.getResources().getString(mTextResetHeadset), 10);
        } else {
            mTextResetHeadset = R.string.fc_charge_headset;
            mStringResetHeadset = mActivityContext.getString(mTextResetHeadset);
        }
        return true;
    }

    @Override
    protected View createView(String title) {
        View view = null;
        Log.d(TAG, "isTinyScreen: " + isTinyScreen);
        // Layout 1 uses the common popup, in a small form on tiny screens; layout 4, 0 and any
        // unknown value use the simple popup. Layout 3 inflates by a raw resource id.
        switch (mCloudResRecord.mLayout) {
            case 3:
                view = mActivityContext.getLayoutInflater().inflate(-2130182133, null);
                break;
            case 4:
                view = mActivityContext.getLayoutInflater().inflate(R.layout.fc_simple_popup_plugin, null);
                break;
            case 1:
                if (isTinyScreen) {
                    view = mActivityContext.getLayoutInflater().inflate(R.layout.fc_popup_plugin_common_small, null);
                } else {
                    view = mActivityContext.getLayoutInflater().inflate(R.layout.fc_popup_plugin_common, null);
                }
                break;
            case 0:
            default:
                view = mActivityContext.getLayoutInflater().inflate(R.layout.fc_simple_popup_plugin, null);
                break;
        }
        // Every new view starts in dialog state 1 with the given title.
        modifyView(view, 1, -1, title);
        return view;
    }

    @Override
    protected boolean setConnectSuccessLayout(View connectSuccess) {
        // Layout 1 is handled by the parent; other layouts use a two-phase success display, first
        // the check-mark animation and then the detail panel.
        if (mCloudResRecord.mLayout != 1) {
            // The first phase runs on entry into state 3, and again while the animation has not
            // run yet.
            if (mDialogConnectState != 3 || !mHasRunSuccessAnimation) {
                mDialogConnectState = 3;
                mLocalResource.updateDialogState(mDialogConnectState);
                RelativeLayout content_1 = (RelativeLayout) connectSuccess.findViewById(
                        R.id.fc_dialog_connect_content_1);
                content_1.setVisibility(View.GONE);
                RelativeLayout content_2 = (RelativeLayout) connectSuccess.findViewById(
                        R.id.fc_dialog_connect_content_2);
                content_2.setVisibility(View.INVISIBLE);
                RelativeLayout contentBox = (RelativeLayout) connectSuccess.findViewById(R.id.fc_dialog_connect_content_3);
                if (contentBox != null) {
                    contentBox.setVisibility(View.GONE);
                }
                ImageView content_1_img = (ImageView) connectSuccess.findViewById(R.id.fc_dialog_connect_content_1_img);
                content_1_img.setVisibility(View.INVISIBLE);
                RelativeLayout content_success = (RelativeLayout) connectSuccess.findViewById(R.id.fc_dialog_connect_success);
                content_success.setVisibility(View.VISIBLE);
                ImageView imgComplete = (ImageView) connectSuccess.findViewById(R.id.fc_dialog_connect_complete);
                imgComplete.setVisibility(View.VISIBLE);
                // Alpha state 1 marks a running animation and state 2 a failed one. When animation
                // is not allowed, an empty picture is shown and false is returned, so the detail
                // panel is not shown on this pass.
                if (mCanRunSuccessAnimation) {
                    mHasRunSuccessAnimation = true;
                    if (mLocalResource.startAnimation(imgComplete, 3)) {
                        mLocalResource.checkAnimationStop(3);
                        mLocalResource.setAlphaAnimationState(1, content_success);
                    } else {
                        mLocalResource.setAlphaAnimationState(2, null);
                    }
                } else {
                    Drawable emptyPic = mLocalResource.getDrawableRelativeNameStatic("fc_0000_empty", false);
                    if (emptyPic != null) {
                        imgComplete.setImageDrawable(emptyPic);
                    }
                    return false;
                }
            }
            // 连接状态非变化并且动画没有结束的情况下，保持动画
            int alphaState = mLocalResource.getAlphaAnimationState();
            if (alphaState == 1
                    || alphaState == 3) {
                return false;
            } else {
                ImageView imgComplete = (ImageView) connectSuccess.findViewById(R.id.fc_dialog_connect_complete);
                imgComplete.setVisibility(View.INVISIBLE);
                RelativeLayout content_success = (RelativeLayout) connectSuccess.findViewById(R.id.fc_dialog_connect_success);
                content_success.setVisibility(View.GONE);
                RelativeLayout content_1 = (RelativeLayout) connectSuccess.findViewById(
                        R.id.fc_dialog_connect_content_1);
                content_1.setVisibility(View.GONE);
                RelativeLayout contentBox = (RelativeLayout) connectSuccess.findViewById(R.id.fc_dialog_connect_content_3);
                if (contentBox != null) {
                    contentBox.setVisibility(View.GONE);
                }
                RelativeLayout content_2 = (RelativeLayout) connectSuccess.findViewById(
                        R.id.fc_dialog_connect_content_2);
                content_2.setVisibility(View.VISIBLE);
                // 无图片的简单布局使用自适应高度
                if (mCloudResRecord.mLayout == 3
                        && mCloudResRecord.mRecordDocument == null
                        && !("0101210000".equals(mDeviceId)
                        || "0101210001".equals(mDeviceId)
                        || mCloudResRecord.mIsSound)) {
                    RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams) content_2.getLayoutParams();
                    contentParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    content_2.setLayoutParams(contentParam);
                }
                return true;
            }
        } else {
            return super.setConnectSuccessLayout(connectSuccess);
        }
    }

    /**
     * 设置连接成功之后的layout中的详细信息
     */
    @Override
    protected void setConnectSuccessLayoutDetail(View connectSussess) {
        // Layout 1 again goes to the parent. Other layouts fill the title image and, for some
        // layouts, the battery row.
        if (mCloudResRecord.mLayout != 1) {
            Log.d(TAG, "connect success detial headset Info:" + mHeadsetInfo);
            // 设置 Title
            ImageView title = (ImageView) connectSussess.findViewById(R.id.fc_dialog_connect_title_img);
            // When the title image is hidden for picture-less layout 3, updateBatteryInfoMargin
            // moves the battery info down to fill the space.
            if (mCloudResRecord.mLayout == 3
                    && mCloudResRecord.mRecordDocument == null
                    && !("0101210000".equals(mDeviceId)
                    || "0101210001".equals(mDeviceId)
                    || mCloudResRecord.mIsSound)) {
                title.setVisibility(View.GONE);
                updateBatteryInfoMargin(connectSussess);
            } else {
                title.setVisibility(View.VISIBLE);
            }
            // The drawable is set even when the title is hidden, so it shows if the title is made
            // visible later.
            title.setImageDrawable(mHeadsetIconDrawable[ICON_HEADSET_FIND]);
            // 布局0和4不显示电量信息
            if (!(mCloudResRecord.mLayout == 0
                    || mCloudResRecord.mLayout == 4)) {
                TextView textHsOk = (TextView) connectSussess.findViewById(R.id.fc_dialog_connect_headset_icon);
                textHsOk.setText(mActivityContext.getString(mTextHeadset));
                ImageView icon = (ImageView) connectSussess.findViewById(R.id.fc_dialog_connected_success_battery_icon);
                icon.setImageDrawable(mLocalResource.getDrawable(mBatteryIconIds[mHeadsetInfo.getBatteryRightLevel()]));
                TextView battery = (TextView) connectSussess.findViewById(R.id.fc_dialog_connected_success_battery_percent);
                battery.setText(mHeadsetInfo.getBatteryHeadsetRPercent() + "%");
                ImageView charge = (ImageView) connectSussess.findViewById(R.id.fc_dialog_connected_success_charge_icon);
                if (mHeadsetInfo.isBatteryRightCharge()) {
                    charge.setVisibility(View.VISIBLE);
                } else {
                    charge.setVisibility(View.GONE);
                }
            }
        } else {
            super.setConnectSuccessLayoutDetail(connectSussess);
        }
    }

    /**
     * Sets the battery row's top and bottom margins from two dimension resources; it is called
     * only when the title image is hidden.
     */
    protected void updateBatteryInfoMargin(View connectSussess) {
        RelativeLayout infoLayout = (RelativeLayout) connectSussess.findViewById(R.id.meta_quest_headset_left_battery_layout);
        RelativeLayout.LayoutParams infoParam = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        infoParam.topMargin = mActivityContext.getResources().getDimensionPixelSize(R.dimen.fc_connect_success_height);
        infoParam.bottomMargin = mActivityContext.getResources().getDimensionPixelSize(R.dimen.fc_connect_success_merge_height);
        infoLayout.setLayoutParams(infoParam);
    }
}
