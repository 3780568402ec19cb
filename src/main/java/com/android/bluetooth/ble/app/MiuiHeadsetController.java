/*
 * Drives the fast-connect dialog for headsets: checkParameters resolves the device's resource
 * record, name and drawables from its advertisement digest, createDialogView inflates a layout
 * chosen by resourceRecord.layout, and the layout setters switch between the connecting animation
 * and the battery or success views. Settings decisions rely on two lookups: a content-provider row
 * keyed by the device MAC (deviceId and supportfeature), and a per-user global setting holding the
 * installed plugin version. updateView combines them to tell the base class whether to offer more
 * settings and enable the plugin, and launchHeadsetSettings uses the same lookups to pick which
 * settings activity to open. The other methods read pendingName, deviceName and the icon arrays
 * that checkParameters fills in.
 */
package com.android.bluetooth.ble.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.os.Process;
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
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import com.android.bluetooth.ble.app.miuibluetoothprovider.MiuiDataBaseUtils;
import deviceform.DeviceFormHelper;

public class MiuiHeadsetController extends BaseFastConnectController {
    private static final Uri DEVICE_PLUGIN_INFO_URI = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider" + "/deviceplugininfo");
    private static final Uri GRAY_RELEASE_PLUGIN_INFO_URI = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider" + "/grayreleaseplugininfo");
    // Prefix of the per-user qigsaw plugin settings key
    public static final int userHandleHash = Process.myUserHandle().hashCode();
    /**
     * Set once in the constructor from whether the tag is loggable at VERBOSE. When true,
     * onViewReady forces the same-account title and may mark the connected phase.
     */
    private boolean debugLogEnabled;
    /**
     * Advertisement digests that skip the plugin-version checks in updateView. For these, the
     * plugin button depends only on whether the provider has a row for the device.
     */
    private LinkedList supportedDeviceIds;
    private Context context;
    private ContentResolver contentResolver;

    /**
     * Seeds the two digests that updateView compares pendingName against. It also caches the
     * content resolver used by every provider query in this class.
     */
    public MiuiHeadsetController(MiuiFastConnectActivity context) {
        super(context);
        this.context = context;
        this.supportedDeviceIds = new LinkedList();
        this.debugLogEnabled = Log.isLoggable("MiuiFCControllerV2Test", Log.VERBOSE);
        this.contentResolver = context.getContentResolver();
        this.supportedDeviceIds.add("0201010000");
        this.supportedDeviceIds.add("0201010001");
    }

    /**
     * Reads the provider row whose deviceMac equals address and returns either the deviceId alone
     * or "deviceId,supportFeature". For example, deviceId 0201 with feature abc gives "0201,abc".
     * It returns "" when there is no row, more than one row, or an empty supportfeature column.
     * Any exception during the query or read is logged and also yields "". The cursor is closed in
     * finally on every path.
     */
    private String queryProviderInfo(String address, boolean isDeviceId) {
        String provider_info = "";
        String[] deviceMacAddress = new String[]{address};
        Cursor cursor = null;

        String result;
        try {
            cursor = this.contentResolver.query(Constants.deviceInfoUri, null, "deviceMac = ? ", deviceMacAddress, null);
            // Exactly one matching row is required. Zero rows or duplicates are treated the same
            // as an unknown device.
            if (!cursor.moveToFirst() || cursor.getCount() != 1) {
                return "";
            }

            String supportFeature = cursor.getString(cursor.getColumnIndex("supportfeature"));
            String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
            Log.d("MiuiControllerCommonV2", "provider info = " + supportFeature + "," + deviceId);
            // An empty feature string counts as "not supported", even when isDeviceId asks only
            // for the id.
            if (TextUtils.isEmpty(supportFeature)) {
                return "";
            }

            if (isDeviceId) {
                provider_info = deviceId;
                return provider_info;
            }

            provider_info = deviceId + "," + supportFeature;
            return provider_info;
        } catch (Exception e) {
            Log.e("MiuiControllerCommonV2", " " + e);
            result = "";
        } finally {
            this.closeQuietly(cursor);
        }

        return result;
    }

    @Override
    protected void onAudioShareFail(String address) {
        Log.d("MiuiControllerCommonV2", "sendConnectBroadCast: " + address);
        Log.d("MiuiControllerCommonV2", this.headsetInfo.toString());
        Intent deleteIntent = new Intent(address);
        // The list always has three entries: the current address followed by two empty strings.
        ArrayList<String> list = new ArrayList();
        list.add(this.headsetInfo.getCurrentAddress());
        list.add("");
        list.add("");
        deleteIntent.putStringArrayListExtra("DEVICE_ADDR_ARRAY_INFO", list);
        deleteIntent.putExtra("DEVICE_BLE_DEVICE", this.headsetInfo.getBluetoothDevice());
        deleteIntent.putExtra("DEVICE_FAST_CONNECT_DATA", this.headsetInfo.getAdvData());
        deleteIntent.putExtra("DEVICE_XIAO_AI_DATA", this.headsetInfo.getManufacturerData());
        // Together, these flags let receivers registered before boot completes get the intent, and
        // include background receivers as well.
        deleteIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        deleteIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        this.activity.sendBroadcastAsUser(deleteIntent, UserHandle.ALL, "android.permission.BLUETOOTH");
    }

    @Override
    protected boolean setConnectingLayout(View view) {
        if (this.resourceRecord.layout == 1) {
            return super.setConnectingLayout(view);
        } else {
            // The view setup runs on the first call, and is repeated until isStateHandled is set.
            // That happens only after isStateSet is true, so earlier calls keep redoing this
            // block.
            if (this.currentState != 3 || !this.isStateHandled) {
                this.currentState = 3;
                // The visibility ints are Android's View constants: 0 is VISIBLE, 4 is INVISIBLE
                // and 8 is GONE.
                this.pictureManager.setOverrideState(3);
                ((RelativeLayout)view.findViewById(R.id.textConnectingLayout)).setVisibility(8);
                ((RelativeLayout)view.findViewById(R.id.groupConnectSuccess)).setVisibility(4);
                RelativeLayout backGroundLayout = (RelativeLayout)view.findViewById(R.id.imageConnectFirstTimeLayout);
                if (backGroundLayout != null) {
                    backGroundLayout.setVisibility(8);
                }

                ((ImageView)view.findViewById(R.id.imageViewFindHeadsetBackGround)).setVisibility(4);
                RelativeLayout layoutConnectingBackground = (RelativeLayout)view.findViewById(R.id.imageFindHeadsetLayout);
                layoutConnectingBackground.setVisibility(0);
                ImageView imageViewConnectingView = (ImageView)view.findViewById(R.id.imageViewFindHeadset);
                imageViewConnectingView.setVisibility(0);
                // Until the state is set, a static placeholder drawable is shown and false is
                // returned. No animation starts and isStateHandled stays false.
                if (!this.isStateSet) {
                    Drawable drawable = this.pictureManager.getStaticDrawableRelativeName("fc_" + "0000" + "_empty", false);
                    if (drawable != null) {
                        imageViewConnectingView.setImageDrawable(drawable);
                    }

                    return false;
                }

                this.isStateHandled = true;
                // When the animation starts, a fade-in is scheduled and the background layout is
                // tied to animation state 1. Otherwise the view is marked with state 2, so the
                // check below can move straight to the success group.
                if (this.pictureManager.startAnimation(imageViewConnectingView, 3)) {
                    this.pictureManager.scheduleFadeIn(3);
                    this.pictureManager.setAnimationStateView(1, layoutConnectingBackground);
                } else {
                    this.pictureManager.setAnimationStateView(2, null);
                }
            }

            // Animation states 1 and 3 mean the animation is still running. Any other state hides
            // the connecting views and shows groupConnectSuccess.
            int state = this.pictureManager.getAnimationState();
            if (state != 1 && state != 3) {
                ((ImageView)view.findViewById(R.id.imageViewFindHeadset)).setVisibility(4);
                ((RelativeLayout)view.findViewById(R.id.imageFindHeadsetLayout)).setVisibility(8);
                ((RelativeLayout)view.findViewById(R.id.textConnectingLayout)).setVisibility(8);
                RelativeLayout layoutSuitableBackground = (RelativeLayout)view.findViewById(R.id.groupConnectSuccess);
                layoutSuitableBackground.setVisibility(0);
                // A single-earbud layout without downloaded resources lets the success group wrap
                // its content (-2 is WRAP_CONTENT) instead of keeping a fixed height.
                if (this.resourceRecord.layout == 3 && this.resourceRecord.document == null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutSuitableBackground.getLayoutParams();
                    params.height = -2;
                    layoutSuitableBackground.setLayoutParams(params);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void setConnectSuccessLayout(View view) {
        if (this.resourceRecord.layout == 1) {
            super.setConnectSuccessLayout(view);
        } else {
            Log.d("MiuiControllerCommonV2", "connect success detial headset Info:" + this.headsetInfo);
            ImageView imageViewConnectSuccessSmallIcon = (ImageView)view.findViewById(R.id.imageViewHeadset);
            // Layout 3 without a resource document hides the small icon and moves the battery
            // block with adjustLayoutMargins. Every other case shows the icon.
            if (this.resourceRecord.layout == 3 && this.resourceRecord.document == null) {
                imageViewConnectSuccessSmallIcon.setVisibility(8);
                this.adjustLayoutMargins(view);
            } else {
                imageViewConnectSuccessSmallIcon.setVisibility(0);
            }

            imageViewConnectSuccessSmallIcon.setImageDrawable(this.batteryDrawables[findIconIndex]);
            // Layouts 0 and 4 show no battery row. The others show the right earbud's level icon,
            // its percentage and a charging marker.
            if (this.resourceRecord.layout != 0 && this.resourceRecord.layout != 4) {
                ((TextView)view.findViewById(R.id.textViewHeadset)).setText(this.activity.getString(this.connectingTextResId));
                ((ImageView)view.findViewById(R.id.imageViewHeadsetBattery)).setImageDrawable(this.pictureManager.getResourceDrawableDrawable(this.connectedIconIds[this.headsetInfo.getRightBatteryLevel()]));
                ((TextView)view.findViewById(R.id.textViewHeadsetBatteryPercent)).setText(String.valueOf(this.headsetInfo.getRightBattery()) + "%");
                ImageView imageViewBatteryCharging = (ImageView)view.findViewById(R.id.imageViewHeadsetCharge);
                // The charging marker uses GONE rather than INVISIBLE, so the row collapses when
                // the earbud is not charging.
                if (this.headsetInfo.isRightCharging()) {
                    imageViewBatteryCharging.setVisibility(0);
                } else {
                    imageViewBatteryCharging.setVisibility(8);
                }
            }

        }
    }

    @Override
    protected void updateView(Message msg, boolean hasMoreSettings) {
        boolean needToEnablePlugin;
        if (this.supportedDeviceIds != null && !this.supportedDeviceIds.contains(this.pendingName)) {
            String qigsawSettings = null;

            try {
                // A failure to read the setting leaves qigsawSettings null, and the version
                // comparison below receives null.
                qigsawSettings = Settings.Global.getString(this.activity.getContentResolver(), userHandleHash + "#bt_plugin_settings_qigsaw");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.resourceRecord.infoHeadsetSettings || this.resourceRecord.infoHeadsetSettingsT) {
                boolean bleDeviceSupportQigsaw = this.headsetInfo.isInitialized();
                if (bleDeviceSupportQigsaw) {
                    // The non-T minimum version is tried first, and the T variant only when that
                    // one fails. Either match offers more settings, and the plugin is enabled only
                    // if isQigsawPluginMatch also passes for the current address.
                    if (this.resourceRecord.infoHeadsetSettings && MiuiDataBaseUtils.comparePluginversion(this.resourceRecord.miniVersionHsSettings, qigsawSettings)) {
                        hasMoreSettings = true;
                        needToEnablePlugin = this.isQigsawPluginMatch(this.headsetInfo.getCurrentAddress());
                    } else if (this.resourceRecord.infoHeadsetSettingsT && MiuiDataBaseUtils.comparePluginversionOverT(this.resourceRecord.miniVersionHsSettingsT, qigsawSettings)) {
                        hasMoreSettings = true;
                        needToEnablePlugin = this.isQigsawPluginMatch(this.headsetInfo.getCurrentAddress());
                    } else {
                        hasMoreSettings = false;
                        needToEnablePlugin = false;
                    }
                } else {
                    hasMoreSettings = false;
                    needToEnablePlugin = false;
                }
            } else {
                hasMoreSettings = false;
                needToEnablePlugin = false;
            }
        } else {
            needToEnablePlugin = !TextUtils.isEmpty(this.queryProviderInfo(this.headsetInfo.getCurrentAddress(), false));
            if (!needToEnablePlugin) {
                Log.e("MiuiControllerCommonV2", "updateConnectSuccessDilog info null");
            }
        }

        // On the device whose ro.product.device is "sheng", a known provider row forces more
        // settings off, whichever branch set it above. The provider is queried a second time here,
        // independently of the branch above.
        String device = SystemProperties.get("ro.product.device");
        String providerInfo = this.queryProviderInfo(this.headsetInfo.getCurrentAddress(), false);
        if ("sheng".equals(device) && !TextUtils.isEmpty(providerInfo)) {
            Log.d("MiuiControllerCommonV2", "force disable more settings");
            hasMoreSettings = false;
        }

        super.updateDialogButtons(msg, hasMoreSettings, needToEnablePlugin);
    }

    /**
     * True only when the per-user plugin version setting is non-empty, the provider data says that
     * version supports this device, and pendingName is a plugin device. isPluginDevice is
     * consulted only after the version check passes. Exceptions are printed and give false.
     */
    public boolean isQigsawPluginMatch(String deviceAddress) {
        String qigsawSettingsPluginVersion = "";
        boolean isPluginVersionMatch = false;
        boolean isPluginDevice = false;

        try {
            qigsawSettingsPluginVersion = Settings.Global.getString(this.activity.getContentResolver(), "" + userHandleHash + "#bt_plugin_settings_qigsaw");
            Log.d("MiuiControllerCommonV2", "qigsawSettingsPluginVersion" + qigsawSettingsPluginVersion);
            if (!TextUtils.isEmpty(qigsawSettingsPluginVersion)) {
                isPluginVersionMatch = this.isPluginVersionMatch(qigsawSettingsPluginVersion, deviceAddress);
                isPluginDevice = isPluginVersionMatch && this.isPluginDevice(this.pendingName);
                return isPluginVersionMatch && isPluginDevice;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isPluginVersionMatch && isPluginDevice;
    }

    /**
     * Closes the resource if it is not null and swallows any exception from close, so callers in
     * finally blocks cannot be interrupted by it.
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
     * Looks up the device's deviceId by address, then accepts the version if either the
     * dark-release check or the gray-release check supports it. The deviceId is passed twice to
     * both checks. An unknown address passes "" as that id.
     */
    public boolean isPluginVersionMatch(String version, String deviceAddress) {
        String item = this.queryProviderInfo(deviceAddress, true);
        return MiuiDataBaseUtils.queryPluginDarkSupport(version, item, this.contentResolver, this.activity, item) || MiuiDataBaseUtils.queryPluginGraySupport(version, item, this.contentResolver, this.activity, item);
    }

    /**
     * Opens the headset settings screen for the current address only when the provider has a row
     * for it; otherwise it just logs. The row's "deviceId,supportFeature" string travels in the
     * MIUI_HEADSET_SUPPORT extra.
     */
    protected void launchHeadsetSettings() {
        Log.d("MiuiControllerCommonV2", "setUpAppStartActivity");
        Intent intent = new Intent();
        String providerInfo = this.queryProviderInfo(this.headsetInfo.getCurrentAddress(), false);
        if (!TextUtils.isEmpty(providerInfo)) {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("bluetoothaddress", this.headsetInfo.getCurrentAddress());
            // The plugin activity is chosen when the HeadsetPluginDefault tag is loggable at
            // VERBOSE or the installed plugin matches this device. The plugin-match lookup is
            // skipped when the tag is set.
            if (!Log.isLoggable("HeadsetPluginDefault", Log.VERBOSE) && !this.isQigsawPluginMatch(this.headsetInfo.getCurrentAddress())) {
                intent.setClassName("com.android.settings", "com.android.settings.bluetooth.MiuiHeadsetActivity");
            } else {
                intent.setClassName("com.android.settings", "com.android.settings.bluetooth.MiuiHeadsetActivityPlugin");
            }

            intent.putExtra("MIUI_HEADSET_SUPPORT", providerInfo);
            intent.putExtra("COME_FROM", "MIUI_BLUETOOTH_SETTINGS");
            intent.addCategory("android.intent.category.DEFAULT");
            // In embedded-settings mode, the intent is wrapped in a deep-link intent that carries
            // a copy of its extras. The intent itself is also serialized with flag 1
            // (URI_INTENT_SCHEME) so the settings host can rebuild it.
            if (DeviceFormHelper.isEmbeddedSettingsEnabled(this.activity)) {
                Intent embedIntent = new Intent("android.settings.SETTINGS_EMBED_DEEP_LINK_ACTIVITY");
                embedIntent.replaceExtras(intent);
                embedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                embedIntent.putExtra("android.provider.extra.SETTINGS_EMBEDDED_DEEP_LINK_INTENT_URI", intent.toUri(1));
                this.activity.startActivity(embedIntent);
            } else {
                this.activity.startActivity(intent);
            }
        } else {
            Log.e("MiuiControllerCommonV2", "setUpAppStartActivity info null");
        }

    }

    /**
     * Sets the battery block's top and bottom margins from the two fc_connect_success dimensions.
     * It is used only for layout 3 without a resource document.
     */
    protected void adjustLayoutMargins(View view) {
        RelativeLayout headsetInfoLayout = (RelativeLayout)view.findViewById(R.id.headsetBatteryInfo);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)headsetInfoLayout.getLayoutParams();
        layoutParams.topMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.fc_connect_success_height);
        layoutParams.bottomMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.fc_connect_success_merge_height);
        headsetInfoLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected View createDialogView(String address) {
        Log.d("MiuiControllerCommonV2", "isTinyScreen: " + this.isTinyScreen);
        View view;
        switch(this.resourceRecord.layout) {
        case 1:
            if (this.isTinyScreen) {
                view = this.activity.getLayoutInflater().inflate(R.layout.fc_headset_tws_small_view, null);
            } else {
                view = this.activity.getLayoutInflater().inflate(R.layout.fc_headset_tws_view, null);
            }
            break;
        case 3:
            view = this.activity.getLayoutInflater().inflate(R.layout.fc_headset_single_view, null);
            break;
        case 4:
            view = this.activity.getLayoutInflater().inflate(R.layout.fc_headset_default_view, null);
            break;
        default:
            view = this.activity.getLayoutInflater().inflate(R.layout.fc_headset_default_view, null);
        }

        this.modifyView(view, 1, -1, address);
        return view;
    }

    @Override
    protected void onDialogShown() {
        Log.d("MiuiControllerCommonV2", this.headsetInfo.toString());
        this.launchHeadsetSettings();
    }

    @Override
    protected void onViewReady() {
        if (!this.headsetInfo.isCurrentConnected() && !this.headsetInfo.isPeerConnected()) {
            // This branch is entered when the device is unbonded with headsetType other than 2, or
            // when the local address does not match.
            if ((!this.headsetInfo.isCurrentBonded() && !this.headsetInfo.isPeerBonded() && 2 != this.headsetType) || !this.headsetInfo.isLocalAddressMatch()) {
                // Not both earbuds in ear, or the case reported, leads to the retitled dialog with
                // a negative-button listener. Both in ear outside the case only updates the
                // connected-phase flag.
                if (!this.headsetInfo.isLeftInEar() || !this.headsetInfo.isRightInEar() || this.headsetInfo.isInCase()) {
                    if (2 == this.headsetType && this.resourceRecord.reservedBoolM) {
                        this.isConnectedPhase = true;
                    }

                    if (this.isTinyScreen) {
                        Log.d("MiuiControllerCommonV2", "goToSuitableDialog: " + this.isTinyScreen);
                        this.modifyView(this.dialogView, 1, -1, this.deviceName);
                    } else {
                        this.modifyView(this.dialogView, 1, -1, this.activity.getString(this.shortTitleResId, new Object[]{this.deviceName}));
                    }

                    this.dialog.getButton(this.negativeButtonId).setOnClickListener(new ActionClickListener(this));
                    Log.d("MiuiControllerCommonV2", "goToSuitableDialog 3");
                } else {
                    if (2 == this.headsetType && this.resourceRecord.reservedBoolM) {
                        this.isConnectedPhase = true;
                    }

                    Log.d("MiuiControllerCommonV2", "goToSuitableDialog 4");
                }
            } else {
                // A type-2 device with neither side bonded enters pairing and shows the
                // same-account title. The connected phase is set here only while debug logging is
                // on.
                if (2 == this.headsetType && !this.headsetInfo.isCurrentBonded() && !this.headsetInfo.isPeerBonded()) {
                    if (this.debugLogEnabled) {
                        this.isConnectedPhase = true;
                    }

                    this.isPairing = true;
                    this.modifyView(this.dialogView, 1, -1, this.activity.getString(this.sameAccountTitleResId, new Object[]{this.deviceName}));
                    Log.d("MiuiControllerCommonV2", "goToSuitableDialog 2_1");
                }

                Log.d("MiuiControllerCommonV2", "goToSuitableDialog 2");
            }
        } else {
            this.sendMessageDelayed(2, 0, 0L);
            Log.d("MiuiControllerCommonV2", "goToSuitableDialog 1");
        }

        // With debug logging on, the same-account title overwrites whatever title the branches
        // above set.
        if (this.debugLogEnabled) {
            this.modifyView(this.dialogView, 1, -1, this.activity.getString(this.sameAccountTitleResId, new Object[]{this.deviceName}));
        }

    }

    @Override
    protected boolean checkParameters() {
        this.pendingName = this.headsetInfo.getAdvDigest();
        // The record XML is always read from filesDir/fc_resources/00000000/resource_record.xml,
        // whatever the device.
        String recordFilePath = String.valueOf(this.activity.getFilesDir()) + File.separator + "fc_resources" + File.separator + "00000000" + File.separator + "resource_record.xml";
        File recordFile = new File(recordFilePath);
        Document doc = CloudResourceManager.getInstance().loadResourceRecordXml(recordFile);
        boolean ret;
        String plugin_device_info;
        // When dynamic pictures cannot be loaded, the record comes from the cloud XML. Failing
        // that, plugin devices get their deviceName, layout and tws_headset values from the plugin
        // JSON. Any other device stops here with false.
        if (!this.loadDynamicPicture(this.pendingName)) {
            Log.d("MiuiControllerCommonV2", "initParameter load local resource: " + this.resourceRecord);
            this.resourceRecord.ready = false;
            ret = CloudResourceManager.getInstance().parseCloudControlDeviceRecord(this.resourceRecord, doc);
            if (ret) {
                this.deviceName = this.resourceRecord.reservedStringC;
            } else {
                ret = this.isPluginDevice(this.pendingName);
                if (!ret) {
                    Log.e("MiuiControllerCommonV2", "initParameter error parse cloud control device record" + this.pendingName);
                    return false;
                }

                Log.d("MiuiControllerCommonV2", "initParameter: is plugin device!");

                try {
                    plugin_device_info = this.getPluginDeviceInfo();
                    JSONObject jsonObject = new JSONObject(plugin_device_info);
                    this.resourceRecord.reservedStringC = jsonObject.optString("deviceName");
                    this.resourceRecord.layout = jsonObject.optInt("layout");
                    this.resourceRecord.tweHeadset = jsonObject.optBoolean("tws_headset");
                    this.resourceRecord.reservedBoolL = true;
                    this.deviceName = this.resourceRecord.reservedStringC;
                } catch (JSONException e) {
                    Log.e("MiuiControllerCommonV2", "initParameter: e=" + e.toString());
                }
            }

            this.headsetInfo.setTws(this.resourceRecord.tweHeadset);
            // Configures the picture manager with empty names and zeros, and 800 as its only
            // nonzero number, so the isConfigured check below can pass without downloaded
            // pictures.
            this.pictureManager.configure("", "", false, 0, 0, 0, 0, 0, 0, 0, 0, 0, 800, false, false);
            if (this.resourceRecord.reservedBoolL) {
                // Both delayed posts of message 10 fire after 3000 ms. The update path passes
                // version + 1 as the argument, so a record at version 4 posts 5.
                this.sendMessageDelayed(10, 0, 3000L);
            }
        } else if (CloudResourceManager.getInstance().needUpdateCloudResource(this.resourceRecord, doc)) {
            Log.d("MiuiControllerCommonV2", "initParameter update cloud resource: " + this.resourceRecord);
            this.sendMessageDelayed(10, this.resourceRecord.version + 1, 3000L);
        }

        // A non-empty local name always overrides the name taken from the record or plugin JSON.
        if (!TextUtils.isEmpty(this.localName)) {
            this.deviceName = this.localName;
        }

        Log.d("MiuiControllerCommonV2", "initParameter cloud control device record: " + this.resourceRecord);
        if (!this.pictureManager.isConfigured()) {
            Log.e("MiuiControllerCommonV2", "initParameter error: " + this.pendingName);
            return false;
        } else {
            // The battery icons run from index 0 (0%) through 5 (100%) in 20% steps, and index 6
            // is the disabled icon. setConnectSuccessLayout picks one of them by the right
            // earbud's battery level.
            this.connectedIconIds[0] = R.drawable.fc_0000_battery_0;
            this.connectedIconIds[1] = R.drawable.fc_0000_battery_20;
            this.connectedIconIds[2] = R.drawable.fc_0000_battery_40;
            this.connectedIconIds[3] = R.drawable.fc_0000_battery_60;
            this.connectedIconIds[4] = R.drawable.fc_0000_battery_80;
            this.connectedIconIds[5] = R.drawable.fc_0000_battery_100;
            this.connectedIconIds[6] = R.drawable.fc_0000_battery_disable;
            if (this.resourceRecord.layout == 1) {
                // With a resource document, the TWS pictures are downloaded bitmaps named
                // fc_<deviceId><part><suffix>. For example, deviceId 0201 with an empty suffix
                // gives fc_0201_hs_ok for the idle icon. The find icon is left null in this case.
                if (this.resourceRecord.document != null) {
                    this.batteryDrawables[idleIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "fc_" + this.resourceRecord.deviceId + "_hs_ok" + this.resourceRecord.pictureSuffix);
                    this.batteryDrawables[connectingIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "fc_" + this.resourceRecord.deviceId + "_hs_disc_l" + this.resourceRecord.pictureSuffix);
                    this.batteryDrawables[connectedIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "fc_" + this.resourceRecord.deviceId + "_hs_disc_r" + this.resourceRecord.pictureSuffix);
                    this.batteryDrawables[findIconIndex] = null;
                    this.defaultDrawable = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "fc_" + this.resourceRecord.deviceId + "_box" + this.resourceRecord.pictureSuffix);
                } else {
                    this.batteryDrawables[idleIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_0000_tws_hs_ok);
                    this.batteryDrawables[connectingIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_0000_tws_hs_ok);
                    this.batteryDrawables[connectedIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_0000_tws_hs_ok);
                    this.batteryDrawables[findIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_0000_tws_hs_find);
                    this.defaultDrawable = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_0000_tws_box);
                }

                // The find icon is left out of this check because the document case above sets it
                // to null.
                if (this.batteryDrawables[idleIconIndex] == null || this.batteryDrawables[connectingIconIndex] == null || this.batteryDrawables[connectedIconIndex] == null || this.defaultDrawable == null) {
                    Log.e("MiuiControllerCommonV2", "initParameter error, deviceId: " + this.pendingName + " drawable is null");
                    return false;
                }
            } else {
                if (this.resourceRecord.document != null) {
                    this.batteryDrawables[findIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "fc_" + this.resourceRecord.deviceId + "_hs_ok" + this.resourceRecord.pictureSuffix);
                } else {
                    this.batteryDrawables[findIconIndex] = this.pictureManager.getResourceDrawableDrawable(R.drawable.fc_0000_default_hs_ok);
                }

                if (this.batteryDrawables[findIconIndex] == null) {
                    Log.e("MiuiControllerCommonV2", "initParameter error, deviceId: " + this.pendingName + " drawable is null");
                    return false;
                }
            }

            // A nonzero reset time uses the plural title. For example, 5 seconds selects the
            // quantity-5 form with 5 inserted. Zero uses the generic reset text.
            if (this.resourceRecord.resetSeconds != 0) {
                this.pairTextResId = R.plurals.fc_charge_headset_with_seconds_plurals;
                this.headsetTitle = this.activity.getResources().getQuantityString(this.pairTextResId, this.resourceRecord.resetSeconds, new Object[]{this.resourceRecord.resetSeconds});
            } else {
                this.pairTextResId = R.string.fast_connect_reset_common;
                this.headsetTitle = this.activity.getString(R.string.fast_connect_reset_common);
            }

            return true;
        }
    }
}
