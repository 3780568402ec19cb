/*
 * Runs the fast-connect dialog for a detected headset on top of the base controller.
 * checkParameters loads the device's resource record, pictures and title, and fails if a required
 * picture is missing; createDialogView and the layout methods then inflate and switch views by the
 * record's layout value. updateView chooses the dialog buttons from the Settings plugin version in
 * global settings, the voice assistant version, the region tag and provider data, and stores
 * isQigsawPlugin. startSetupActivity runs when the dialog is shown and reads that flag to open the
 * Settings headset page, the voice assistant screen, a broadcast or a market page.
 */
package com.android.bluetooth.ble.app;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import miui.os.Build;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import com.android.bluetooth.ble.app.miuibluetoothprovider.MiuiDataBaseUtils;
import deviceform.DeviceFormHelper;

public class MiuiFastConnectController extends BaseFastConnectController {
    /**
     * Per-user prefix of the global settings key "<userId>#bt_plugin_settings_qigsaw", which
     * updateView and isQigsawSettingsSupported read as the plugin version.
     */
    public static final int userId = android.os.Process.myUserHandle().hashCode();
    protected static String voiceAssistPackage = "com.miui.voiceassist";
    /**
     * Advertised ids for which updateView forces the headphone flag on and keeps the settings
     * entry, provided the voice assistant is new enough and the region tag is [CN].
     */
    private static final List<String> supportedDeviceIds = Arrays.asList("00001100", "00001500",
            "00001600", "00001601", "00001603", "01010100", "01010101", "01010102", "01010103",
            "01010300", "01010301", "01010302", "01010303");
    /**
     * Minimum voice assistant version code for that forced case; setVersionForDevice raises it for
     * three of the ids.
     */
    protected long minVoiceAssistMoreSettingsVersion = 304011000;
    private ContentResolver contentResolver;
    /**
     * Set on every updateView call and read by startSetupActivity; it stays false until updateView
     * first runs.
     */
    private boolean isQigsawPlugin;
    private Context context;

    public MiuiFastConnectController(MiuiFastConnectActivity activity) {
        super(activity);
        context = activity;
        contentResolver = activity.getContentResolver();
    }

    /**
     * Looks up the provider row whose deviceMac equals the argument and builds a string from its
     * deviceid and supportfeature columns. It returns "" when there is not exactly one row or when
     * any step throws. With a non-empty supportfeature, logFlag true gives only the device id and
     * false gives "deviceid,supportfeature", so "X" and "Y" give "X,Y". With an empty
     * supportfeature, only ids 0101210002 and 0101210003 are returned; any other id yields "".
     */
    private String getDeviceInfo(String deviceMac, boolean logFlag) {
        String[] strArr = {deviceMac};
        Cursor cursor = null;
        String result;
        String info;
        try {
            cursor = contentResolver.query(Constants.deviceInfoUri, null, "deviceMac = ? ", strArr, null);
            // Zero rows and duplicate rows for one MAC are both treated as no data.
            if (!cursor.moveToFirst() || cursor.getCount() != 1) {
                result = "";
            } else {
                String checkString = cursor.getString(cursor.getColumnIndex("supportfeature"));
                info = cursor.getString(cursor.getColumnIndex("deviceid"));
                Log.d("MiuiControllerCommon", "provider info = " + checkString + "," + info);
                if (!TextUtils.isEmpty(checkString)) {
                    if (logFlag) {
                        result = info;
                    } else {
                        result = info + "," + checkString;
                    }
                } else if (!info.equals("0101210002") && !info.equals("0101210003")) {
                    result = "";
                } else {
                    result = info;
                }
            }
            return result;
        } catch (Exception e) {
            info = "MiuiControllerCommon";
            Log.e(info, " " + e);
            return "";
        } finally {
            // Runs on every exit path, including the returns above; closeQuietly accepts the null
            // cursor left when the query throws.
            closeQuietly(cursor);
        }
    }

    /**
     * Closes the resource, ignoring a null argument and any exception from close, so cleanup in a
     * finally block cannot replace the method's result.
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
     * Raises the voice assistant threshold for three ids: 01010100 to 305006000, 01010101 to
     * 305005000 and 01010102 to 305012000. Any other id leaves the current value alone rather than
     * restoring 304011000, so the field keeps whatever an earlier call set.
     */
    protected void setVersionForDevice(String deviceId) {
        int i;
        switch (deviceId) {
            case "01010100":
                i = 0;
                break;
            case "01010101":
                i = 1;
                break;
            case "01010102":
                i = 2;
                break;
            default:
                i = 3;
        }
        if (i == 0) {
            minVoiceAssistMoreSettingsVersion = 305006000;
        } else if (i == 1) {
            minVoiceAssistMoreSettingsVersion = 305005000;
        } else if (i == 2) {
            minVoiceAssistMoreSettingsVersion = 305012000;
        }
    }

    @Override
    protected void onAudioShareFail(String action) {
        Log.d("MiuiControllerCommon", "sendConnectBroadCast: " + action);
        Log.d("MiuiControllerCommon", this.headsetInfo.toString());
        Intent intent = new Intent(action);
        intent.putExtra("DEVICE_BLE_DEVICE", this.headsetInfo.getBluetoothDevice());
        intent.putExtra("DEVICE_FAST_CONNECT_DATA", this.headsetInfo.getAdvData());
        intent.putExtra("DEVICE_XIAO_AI_DATA", this.headsetInfo.getManufacturerData());
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        this.activity.sendBroadcastAsUser(intent, UserHandle.ALL, "android.permission.BLUETOOTH");
    }

    /**
     * Fetches provider info with logFlag true, so only the device id is passed on, and uses it in
     * both argument positions. The second query runs only when the first returns false. Callers
     * pass a Bluetooth address as deviceId.
     */
    public boolean matchQigsawPlugin(String versionName, String deviceId) {
        String deviceInfo = getDeviceInfo(deviceId, true);
        return MiuiDataBaseUtils.queryPluginDarkSupport(versionName, deviceInfo, contentResolver,
                activity, deviceInfo) || MiuiDataBaseUtils.queryPluginGraySupport(versionName, deviceInfo, contentResolver,
                activity, deviceInfo);
    }

    @Override
    protected boolean setConnectingLayout(View contentView) {
        RelativeLayout connectSuccessLayout;
        ImageView connectingBg;
        if (this.resourceRecord.layout == 1) {
            return super.setConnectingLayout(contentView);
        }
        // The setup block runs again while isStateHandled is false, so a call that returned early
        // for lack of isStateSet is repeated in full on the next call.
        if (this.currentState != 3 || !this.isStateHandled) {
            this.currentState = 3;
            this.pictureManager.setOverrideState(3);
            contentView.findViewById(R.id.layout_connect_success).setVisibility(View.GONE);
            contentView.findViewById(R.id.layout_connecting).setVisibility(View.INVISIBLE);
            RelativeLayout bottomLayout = contentView.findViewById(R.id.layout_name);
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
            contentView.findViewById(R.id.icon_container_success).setVisibility(View.INVISIBLE);
            connectSuccessLayout = contentView.findViewById(R.id.layout_connect_failure);
            connectSuccessLayout.setVisibility(View.VISIBLE);
            connectingBg = contentView.findViewById(R.id.failed_background);
            connectingBg.setVisibility(View.VISIBLE);
            // When no state is set, only the static empty background is shown and false is
            // returned, with isStateHandled still false.
            if (!this.isStateSet) {
                Drawable current = this.pictureManager.getStaticDrawableRelativeName("fc_0000_empty", false);
                if (current != null) {
                    connectingBg.setImageDrawable(current);
                }
                return false;
            }
            // Set before the animation starts, so later calls in state 3 go straight to the
            // animation-state check.
            this.isStateHandled = true;
            // If the animation starts, the failure layout is registered as the view for state 1
            // and its fade-in is scheduled; otherwise state 2 is recorded with no view.
            if (this.pictureManager.startAnimation(connectingBg, 3)) {
                this.pictureManager.scheduleFadeIn(3);
                this.pictureManager.setAnimationStateView(1, connectSuccessLayout);
            } else {
                this.pictureManager.setAnimationStateView(2, null);
            }
        }
        int animationState = this.pictureManager.getAnimationState();
        // States 1 and 3 leave the failure views in place; any other state swaps them for the
        // connecting layout.
        if (animationState != 1 && animationState != 3) {
            contentView.findViewById(R.id.failed_background).setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.layout_connect_failure).setVisibility(View.GONE);
            contentView.findViewById(R.id.layout_connect_success).setVisibility(View.GONE);
            RelativeLayout bottomLayout = contentView.findViewById(R.id.layout_name);
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
            connectSuccessLayout = contentView.findViewById(R.id.layout_connecting);
            connectSuccessLayout.setVisibility(View.VISIBLE);
            ResourceRecord resourceRecord = this.resourceRecord;
            if (resourceRecord.layout == 3 && resourceRecord.document == null && !resourceRecord.isSound) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) connectSuccessLayout.getLayoutParams();
                // -2 is WRAP_CONTENT, so with no picture document and no sound the connecting
                // layout shrinks to its content instead of keeping its declared height.
                lp.height = -2;
                connectSuccessLayout.setLayoutParams(lp);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void setConnectSuccessLayout(View dialogView) {
        if (this.resourceRecord.layout == 1) {
            super.setConnectSuccessLayout(dialogView);
            return;
        }
        Log.d("MiuiControllerCommon", "connect success detial headset Info:" + this.headsetInfo);
        ImageView successImage = dialogView.findViewById(R.id.success_image);
        ResourceRecord resourceRecord = this.resourceRecord;
        if (resourceRecord.layout == 3 && resourceRecord.document == null && !resourceRecord.isSound) {
            successImage.setVisibility(View.GONE);
            adjustLayoutMargins(dialogView);
        } else {
            successImage.setVisibility(View.VISIBLE);
        }
        successImage.setImageDrawable(this.batteryDrawables[this.findIconIndex]);
        int resourceRecord2 = this.resourceRecord.layout;
        // Runs for layouts 2, 3 and any value other than 0 and 4. getRightBatteryLevel indexes
        // connectedIconIds, whose entries 0 to 6 are filled by checkParameters; a right battery of
        // 80 shows "80%".
        if (resourceRecord2 != 0 && resourceRecord2 != 4) {
            ((TextView) dialogView.findViewById(R.id.name)).setText(this.activity.getString(this.connectingTextResId));
            ((ImageView) dialogView.findViewById(R.id.icon)).setImageDrawable(this.pictureManager.getResourceDrawableDrawable(this.connectedIconIds[this.headsetInfo.getRightBatteryLevel()]));
            ((TextView) dialogView.findViewById(R.id.battery_level)).setText(String.valueOf(this.headsetInfo.getRightBattery()) + "%");
            ImageView batteryImage = dialogView.findViewById(R.id.battery_image);
            if (this.headsetInfo.isRightCharging()) {
                batteryImage.setVisibility(View.VISIBLE);
            } else {
                batteryImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void updateView(Message message, boolean mIsQigsaw) {
        long voiceAssistVersionCode;
        String qigsawPluginVersion;
        try {
            // A failing settings read is treated the same as a missing value, null.
            qigsawPluginVersion = Settings.Global.getString(this.activity.getContentResolver(), userId + "#bt_plugin_settings_qigsaw");
        } catch (Exception e) {
            e.printStackTrace();
            qigsawPluginVersion = null;
        }

        voiceAssistVersionCode = BluetoothUtil.getPackageVersionCode(this.activity, voiceAssistPackage);

        boolean showMoreSettings = this.resourceRecord.hasMoreSettings;
        boolean showQigsawSettings = true;
        boolean isHeadphone;
        boolean hasSettingsEntry;
        ResourceRecord resourceRecord = this.resourceRecord;
        // Headset settings come from the Settings plugin when its version is supported
        if (!showMoreSettings && this.headsetInfo.isInitialized()
                && ((resourceRecord.infoHeadsetSettings && MiuiDataBaseUtils.comparePluginversion(resourceRecord.miniVersionHsSettings, qigsawPluginVersion))
                || (resourceRecord.infoHeadsetSettingsT && MiuiDataBaseUtils.comparePluginversionOverT(resourceRecord.miniVersionHsSettingsT, qigsawPluginVersion)))) {
            // Plugin path: the headphone flag depends on the provider-backed plugin match for the
            // current address, and the settings entry starts out offered.
            isHeadphone = isQigsawSettingsSupported(this.headsetInfo.getCurrentAddress());
            this.isQigsawPlugin = true;
            hasSettingsEntry = true;
        } else {
            // Voice assistant path: both flags need the record's more-settings support, a version
            // code of at least miniVersionSettings, and the [CN] region tag. With
            // miniVersionSettings 305000000, version 306000000 in [CN] gives true.
            isHeadphone = resourceRecord.hasMoreSettings && voiceAssistVersionCode >= resourceRecord.miniVersionSettings
                    && "[CN]".equals(BluetoothUtil.getRegionTag());
            hasSettingsEntry = isHeadphone;
            this.isQigsawPlugin = false;
        }

        // A listed id with a new enough voice assistant in [CN] forces the headphone flag and
        // leaves showQigsawSettings true; every other device takes its settings entry from the
        // branch above. For example, pendingName 01010101 needs at least 305005000.
        if (supportedDeviceIds.contains(this.pendingName)
                && voiceAssistVersionCode >= minVoiceAssistMoreSettingsVersion
                && "[CN]".equals(BluetoothUtil.getRegionTag())) {
            isHeadphone = true;
        } else {
            showQigsawSettings = hasSettingsEntry;
        }
        Log.d("MiuiControllerCommon", "voiceassist version: " + voiceAssistVersionCode
                + ", headset version: " + qigsawPluginVersion);

        String model = SystemProperties.get("ro.product.device");
        String supportFeature = getDeviceInfo(this.headsetInfo.getCurrentAddress(), false);
        // On the device model "sheng", the settings entry is dropped when the plugin path was
        // taken and the provider has data for this address.
        if ("sheng".equals(model) && this.isQigsawPlugin && !TextUtils.isEmpty(supportFeature)) {
            Log.d("MiuiControllerCommon", "force disable more settings");
            showQigsawSettings = false;
        }

        super.updateDialogButtons(message, showQigsawSettings, isHeadphone);
    }

    /**
     * Returns true only when the plugin version stored for this user is non-empty and
     * matchQigsawPlugin accepts it for the given deviceId, which callers pass as a Bluetooth
     * address. Any exception gives false.
     */
    public boolean isQigsawSettingsSupported(String deviceId) {
        try {
            String settingsPluginVersion = Settings.Global.getString(this.activity.getContentResolver(), userId + "#bt_plugin_settings_qigsaw");
            Log.d("MiuiControllerCommon", "qigsawSettingsPluginVersion" + settingsPluginVersion);
            if (!TextUtils.isEmpty(settingsPluginVersion)) {
                return matchQigsawPlugin(settingsPluginVersion, deviceId);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Used by startSetupActivity when the voice assistant is older than 305001000; asks receivers
     * to open more settings through a broadcast carrying the classic address and advertisement
     * data.
     */
    protected void sendMoreSettingsBroadcast() {
        Log.d("MiuiControllerCommon", "setUpAppSendBroadcast");
        Intent settingIntent = new Intent("com.android.bluetooth.FAST_CONNECT_MORE_SETTING");
        settingIntent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", this.headsetInfo.getCurrentAddress());
        settingIntent.putExtra("DEVICE_FAST_CONNECT_DATA", this.headsetInfo.getAdvData());
        settingIntent.putExtra("DEVICE_XIAO_AI_DATA", this.headsetInfo.getManufacturerData());
        settingIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        settingIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        this.activity.sendBroadcastAsUser(settingIntent, UserHandle.ALL, "android.permission.BLUETOOTH");
    }

    /**
     * Opens a settings screen for the current headset. It opens the Settings headset page when
     * updateView took the plugin path and the provider has data. Otherwise, in [CN] without the
     * plugin, it opens the voice assistant screen or sends the broadcast, and falls back to a
     * market page when the screen cannot be started. In all other cases nothing is launched and
     * only an error is logged.
     */
    protected void startSetupActivity() {
        Log.d("MiuiControllerCommon", "setUpAppStartActivity");
        Intent intent = new Intent();
        String moreSettingApps = getDeviceInfo(this.headsetInfo.getCurrentAddress(), false);
        // The provider string is "deviceid,supportfeature" or a bare id. An empty one sends even
        // plugin devices into this branch, where the !isQigsawPlugin check then stops them.
        if (!this.isQigsawPlugin || TextUtils.isEmpty(moreSettingApps)) {
            if ("[CN]".equals(BluetoothUtil.getRegionTag()) && !this.isQigsawPlugin) {
                // Versions below 305001000 get the broadcast instead of an activity.
                if (BluetoothUtil.getPackageVersionCode(this.activity, voiceAssistPackage) < 305001000L) {
                    sendMoreSettingsBroadcast();
                    return;
                }
                String moreSettingApp = voiceAssistPackage;
                intent.setPackage(moreSettingApp);
                intent.setAction("com.miui.voiceassist.FAST_CONNECT_MORE_SETTING");
                intent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", this.headsetInfo.getCurrentAddress());
                intent.putExtra("DEVICE_BLE_DEVICE", this.headsetInfo.getBluetoothDevice());
                intent.putExtra("DEVICE_ADV_ROW_BYTES", this.headsetInfo.getScanRecord());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The activity starts only when one resolves for the explicit package and action;
                // a failed start falls through to the market page below.
                if (this.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    try {
                        this.activity.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("MiuiControllerCommon", "voiceassist start fail");
                    }
                } else if (this.activity.getPackageManager().getLaunchIntentForPackage(moreSettingApp) != null) {
                    Log.d("MiuiControllerCommon", "voiceassist app version old");
                } else {
                    Log.d("MiuiControllerCommon", "voiceassist not found");
                }
                Uri uri = Uri.parse("market://details?id=" + moreSettingApp + "&back=true");
                try {
                    Intent marketIntent = new Intent("android.intent.action.VIEW", uri);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The intent is first pinned to the store package; if that has no matching
                    // activity, the same URI is offered to any VIEW handler.
                    marketIntent.setPackage("com.xiaomi.market");
                    this.activity.startActivity(marketIntent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    Log.e("MiuiControllerCommon", "market start fail, activity not found");
                    Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        this.activity.startActivity(viewIntent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Log.d("MiuiControllerCommon", "default app start fail");
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    Log.d("MiuiControllerCommon", "market start fail");
                }
                return;
            }
            // Reached in a non-[CN] region without the plugin, or for a plugin device whose
            // provider entry is empty.
            Log.e("MiuiControllerCommon", "setUpAppStartActivity: " + this.isQigsawPlugin);
        } else {
            Intent realIntent = new Intent();
            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            realIntent.putExtra("bluetoothaddress", this.headsetInfo.getCurrentAddress());
            // Verbose logging for the HeadsetPluginDefault tag forces the plugin variant of the
            // Settings activity even when the plugin check fails.
            if (Log.isLoggable("HeadsetPluginDefault", Log.VERBOSE) || isQigsawSettingsSupported(this.headsetInfo.getCurrentAddress())) {
                realIntent.setClassName("com.android.settings", "com.android.settings.bluetooth.MiuiHeadsetActivityPlugin");
            } else {
                realIntent.setClassName("com.android.settings", "com.android.settings.bluetooth.MiuiHeadsetActivity");
            }
            // Passes the full provider string, such as "deviceid,supportfeature", to the Settings
            // page.
            realIntent.putExtra("MIUI_HEADSET_SUPPORT", moreSettingApps);
            realIntent.putExtra("COME_FROM", "MIUI_BLUETOOTH_SETTINGS");
            realIntent.addCategory("android.intent.category.DEFAULT");
            // With embedded settings on, the extras are copied onto a deep-link intent, which also
            // carries the target as a URI; flag 1 is Intent.URI_INTENT_SCHEME.
            if (DeviceFormHelper.isEmbeddedSettingsEnabled(this.activity)) {
                Intent embedIntent = new Intent("android.settings.SETTINGS_EMBED_DEEP_LINK_ACTIVITY");
                embedIntent.replaceExtras(realIntent);
                embedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                embedIntent.putExtra("android.provider.extra.SETTINGS_EMBEDDED_DEEP_LINK_INTENT_URI", realIntent.toUri(1));
                this.activity.startActivity(embedIntent);
            } else {
                this.activity.startActivity(realIntent);
            }
        }
    }

    /**
     * Expects the view to contain the button-bar RelativeLayout with RelativeLayout layout params;
     * a missing view or another params type throws.
     */
    protected void adjustLayoutMargins(View bottomView) {
        RelativeLayout mainLayout = (RelativeLayout) bottomView.findViewById(R.id.miuix_appcompat_btnbar_main_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        lp.topMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.dialog_btnbar_layout_margin_big);
        lp.bottomMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.dialog_btnbar_layout_button_margin_big);
        mainLayout.setLayoutParams(lp);
    }

    @Override
    protected View createDialogView(String deviceName) {
        Log.d("MiuiControllerCommon", "isTinyScreen: " + this.isTinyScreen);
        View dialogView;
        switch (this.resourceRecord.layout) {
            case 1:
                if (this.isTinyScreen) {
                    dialogView = this.activity.getLayoutInflater().inflate(R.layout.fc_tws_small_size_view, null);
                } else {
                    dialogView = this.activity.getLayoutInflater().inflate(R.layout.fc_tws_view, null);
                }
                break;
            case 2:
            default:
                dialogView = this.activity.getLayoutInflater().inflate(R.layout.fc_single_view, null);
                break;
            case 3:
                dialogView = this.activity.getLayoutInflater().inflate(R.layout.fc_single_default_view, null);
                break;
            case 4:
                dialogView = this.activity.getLayoutInflater().inflate(R.layout.fc_single_view, null);
                break;
        }
        modifyView(dialogView, 1, -1, deviceName);
        return dialogView;
    }

    @Override
    protected void onDialogShown() {
        Log.d("MiuiControllerCommon", this.headsetInfo.toString());
        startSetupActivity();
    }

    @Override
    protected void onViewReady() {
        if (this.headsetInfo.isCurrentConnected() || this.headsetInfo.isPeerConnected()) {
            sendMessageDelayed(2, 0, 0);
        } else if ((this.headsetInfo.isCurrentBonded() || this.headsetInfo.isPeerBonded()) && this.headsetInfo.isLocalAddressMatch()) {
        } else {
            if (!this.headsetInfo.isLeftInEar() || !this.headsetInfo.isRightInEar() || this.headsetInfo.isInCase()) {
                if (this.isTinyScreen) {
                    Log.d("MiuiControllerCommon", "goToSuitableDialog: " + this.isTinyScreen);
                    modifyView(this.dialogView, 1, -1, this.deviceName);
                } else {
                    modifyView(this.dialogView, 1, -1, this.activity.getString(this.shortTitleResId, this.deviceName));
                }
                this.dialog.getButton(this.positiveButtonId).setOnClickListener(new ClickListener(this));
            }
        }
    }

    @Override
    protected boolean checkParameters() {
        this.pendingName = this.headsetInfo.getAdvDigest();
        setVersionForDevice(this.pendingName);
        String dirPrefix = this.activity.getFilesDir() + File.separator + "fc_resources" + File.separator + "00000000";
        File file = new File(dirPrefix + File.separator + "resource_record.xml");
        Document doc = CloudResourceManager.getInstance().loadResourceRecordXml(file);
        if (loadDynamicPicture(this.pendingName)) {
            if (CloudResourceManager.getInstance().needUpdateCloudResource(this.resourceRecord, doc)) {
                Log.d("MiuiControllerCommon", "initParameter update cloud resource: " + this.resourceRecord);
                // Requests a cloud refresh after 3 seconds, passing version + 1, so version 4
                // passes 5.
                sendMessageDelayed(10, this.resourceRecord.version + 1, 3000L);
            }
        } else {
            // Cleared before the fallback sources fill in the record.
            this.resourceRecord.ready = false;
            if (CloudResourceManager.getInstance().parseCloudControlDeviceRecord(this.resourceRecord, doc)) {
                this.deviceName = this.resourceRecord.reservedStringC;
            } else if (isPluginDevice(this.pendingName)) {
                Log.d("MiuiControllerCommon", "initParameter: is plugin device!");
                try {
                    JSONObject json = new JSONObject(getPluginDeviceInfo());
                    this.resourceRecord.reservedStringC = json.optString("deviceName");
                    this.resourceRecord.layout = json.optInt("layout");
                    this.resourceRecord.tweHeadset = json.optBoolean("tws_headset");
                    this.resourceRecord.reservedBoolL = true;
                    this.deviceName = this.resourceRecord.reservedStringC;
                } catch (JSONException e) {
                    Log.e("MiuiControllerCommon", "initParameter: e=" + e.toString());
                }
            } else {
                Log.e("MiuiControllerCommon", "initParameter error parse cloud control device record");
                return false;
            }
            this.headsetInfo.setTws(this.resourceRecord.tweHeadset);
            this.pictureManager.configure("", "", false, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 800, false, false);
            // Plugin devices also schedule message 10, with argument 0, after 3 seconds.
            if (this.resourceRecord.reservedBoolL) {
                sendMessageDelayed(10, 0, 3000L);
            }
        }
        Log.d("MiuiControllerCommon", "initParameter cloud control device record: " + this.resourceRecord);
        // Reached by both paths; an unconfigured picture manager stops setup.
        if (!this.pictureManager.isConfigured()) {
            Log.e("MiuiControllerCommon", "initParameter error: " + this.pendingName);
            return false;
        }
        this.connectedIconIds[0] = R.drawable.fc_ic_connected_green;
        this.connectedIconIds[1] = R.drawable.fc_ic_connected_high;
        this.connectedIconIds[2] = R.drawable.fc_ic_connected_sound_leak;
        this.connectedIconIds[3] = R.drawable.fc_ic_connected_transparent;
        this.connectedIconIds[4] = R.drawable.fc_ic_connected_active_noise;
        this.connectedIconIds[5] = R.drawable.fc_ic_connected_noise_cancel;
        this.connectedIconIds[6] = R.drawable.fc_ic_connected_vocal;
        if (this.resourceRecord.layout == 1) {
            if (this.resourceRecord.document != null) {
                this.batteryDrawables[this.idleIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "fc_" + this.resourceRecord.deviceId + "_hs_ok" + this.resourceRecord.pictureSuffix);
                this.batteryDrawables[this.connectingIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "fc_" + this.resourceRecord.deviceId + "_hs_disc_l" + this.resourceRecord.pictureSuffix);
                this.batteryDrawables[this.connectedIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "fc_" + this.resourceRecord.deviceId + "_hs_disc_r" + this.resourceRecord.pictureSuffix);
                // With a picture document the find slot is left null, and the check below does not
                // require it for layout 1.
                this.batteryDrawables[this.findIconIndex] = null;
                this.defaultDrawable = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "fc_" + this.resourceRecord.deviceId + "_box" + this.resourceRecord.pictureSuffix);
            } else {
                // Without a document, one bundled tws picture fills the idle, connecting and
                // connected slots, with separate find and box pictures.
                this.batteryDrawables[this.idleIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.pendingName + "_1", "fc_" + this.pendingName + "_1_tws_hs_ok.webp");
                if (this.batteryDrawables[this.idleIconIndex] != null) {
                    this.batteryDrawables[this.connectingIconIndex] = this.batteryDrawables[this.idleIconIndex];
                    this.batteryDrawables[this.connectedIconIndex] = this.batteryDrawables[this.idleIconIndex];
                    this.batteryDrawables[this.findIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.pendingName + "_1", "fc_" + this.pendingName + "_1_tws_hs_find.webp");
                    this.defaultDrawable = this.pictureManager.getResourceDrawableBitmapDrawable(this.pendingName + "_1", "fc_" + this.pendingName + "_1_tws_box.webp");
                }
                // If any of the three packaged pictures is missing, all five slots switch to the
                // built-in empty pictures together, so packaged and built-in images are never
                // mixed.
                if (this.batteryDrawables[this.idleIconIndex] == null || this.batteryDrawables[this.findIconIndex] == null || this.defaultDrawable == null) {
                    Log.d("MiuiControllerCommon", "initParameter don't have static picture deviceId: " + this.pendingName);
                    this.batteryDrawables[this.idleIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_empty_tws_hs_ok);
                    this.batteryDrawables[this.connectingIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_empty_tws_hs_ok);
                    this.batteryDrawables[this.connectedIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_empty_tws_hs_ok);
                    this.batteryDrawables[this.findIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_empty_tws_hs_find);
                    this.defaultDrawable = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_empty_tws_box);
                }
            }
            if (this.batteryDrawables[this.idleIconIndex] == null || this.batteryDrawables[this.connectingIconIndex] == null
                    || this.batteryDrawables[this.connectedIconIndex] == null || this.defaultDrawable == null) {
                Log.e("MiuiControllerCommon", "initParameter error, deviceId: " + this.pendingName + " drawable is null");
                return false;
            }
        } else {
            // Picture order: the cloud document first, then a built-in picture for ids 0101210002
            // and 0101210003, then a transparent headphone for sound devices, and otherwise the
            // plain headphone.
            if (this.resourceRecord.document != null) {
                this.batteryDrawables[this.findIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "fc_" + this.resourceRecord.deviceId + "_hs_ok" + this.resourceRecord.pictureSuffix);
            } else if ("0101210002".equals(this.pendingName) || "0101210003".equals(this.pendingName)) {
                this.batteryDrawables[this.findIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_empty_zero_breath_earphone);
            } else if (this.resourceRecord.isSound) {
                this.batteryDrawables[this.findIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_empty_headphone_transparent);
            } else {
                this.batteryDrawables[this.findIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_empty_headphone);
            }
            if (this.batteryDrawables[this.findIconIndex] == null) {
                Log.e("MiuiControllerCommon", "initParameter error, deviceId: " + this.pendingName
                        + " drawable is null");
                return false;
            }
        }
        // A non-zero resetSeconds picks the plural form by that count and inserts it, so 3 gives
        // the form for 3. The two listed ids use a fixed 5, and 0101210005 in region CN uses a
        // fixed 10.
        if (this.resourceRecord.resetSeconds != 0) {
            this.pairTextResId = R.plurals.fc_title_single_headset_reset_seconds;
            Resources resources = this.activity.getResources();
            int i = this.pairTextResId;
            Object[] objArr = new Object[1];
            objArr[0] = Integer.valueOf(this.resourceRecord.resetSeconds);
            this.headsetTitle = resources.getQuantityString(i, this.resourceRecord.resetSeconds, objArr);
        } else if ("0101210002".equals(this.pendingName) || "0101210003".equals(this.pendingName)) {
            this.pairTextResId = R.string.fc_title_single_zero_breath_earphone_reset;
            Resources resources2 = this.activity.getResources();
            int i2 = this.pairTextResId;
            Object[] objArr2 = new Object[1];
            objArr2[0] = Integer.valueOf(5);
            this.headsetTitle = String.format(resources2.getString(i2), objArr2);
        } else if ("0101210005".equals(this.pendingName) && "CN".equals(Build.getRegion())) {
            this.pairTextResId = R.string.fc_title_single_battery_reminder;
            this.headsetTitle = String.format(this.activity.getResources().getString(this.pairTextResId), Integer.valueOf(10));
        } else {
            this.pairTextResId = R.string.fc_title_single_headset;
            this.headsetTitle = this.activity.getString(R.string.fc_title_single_headset);
        }
        return true;
    }
}
