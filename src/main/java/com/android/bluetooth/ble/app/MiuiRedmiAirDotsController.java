/*
 * Drives the fast-connect dialog for one TWS headset model. checkParameters must succeed first: it
 * accepts only type id 0x10102 with feature flag 0 or 1, sets the name, picture and icon
 * resources, and finishes the activity when no picture is configured. When the dialog shows, the
 * installed voice assistant's version picks either a broadcast or its setup activity, with an app
 * store page as the last fallback. updateView enables the extra setting only in the "[CN]" region
 * with a new enough voice assistant.
 */
package com.android.bluetooth.ble.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;

import java.util.Locale;

/**
 * Controller for one headset model. The voice assistant's installed version decides between the
 * broadcast and the activity for setup.
 */
public class MiuiRedmiAirDotsController extends BaseFastConnectController {
    /**
     * Both the version lookups and the setup intent and store link use this package.
     */
    protected static String voiceAssistPackage = "com.miui.voiceassist";
    /**
     * Compared against the installed voice assistant's version code: this one gates the extra
     * setting in updateView, the next one chooses the activity over the broadcast in
     * onDialogShown.
     */
    protected long minMoreSettingVersion = 304011000L;
    protected long minSetUpActivityVersion = 305001000L;
    /**
     * Starts true; while it is true, updateView hands the base class false whatever the connect
     * state.
     */
    private boolean moreSettingDisabled = true;

    public MiuiRedmiAirDotsController(MiuiFastConnectActivity activity) {
        super(activity);
    }

    @Override  // com.android.bluetooth.ble.app.BaseFastConnectController
    protected void onAudioShareFail(String action) {
        Log.d("MiuiControllerMiuiRedmiAirDots", "sendConnectBroadCast: " + action);
        Log.d("MiuiControllerMiuiRedmiAirDots", this.headsetInfo.toString());
        // The given action is rebroadcast with the headset's BLE device, advertisement data and
        // manufacturer data as extras.
        Intent intent = new Intent(action);
        intent.putExtra("DEVICE_BLE_DEVICE", this.headsetInfo.getBluetoothDevice());
        intent.putExtra("DEVICE_FAST_CONNECT_DATA", this.headsetInfo.getAdvData());
        intent.putExtra("DEVICE_XIAO_AI_DATA", this.headsetInfo.getManufacturerData());
        // Before boot completes only dynamically registered receivers get it; the background flag
        // also lets receivers of apps in the background receive it.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        // Sent to all users and delivered only to receivers holding android.permission.BLUETOOTH.
        this.activity.sendBroadcastAsUser(intent, UserHandle.ALL, "android.permission.BLUETOOTH");
    }

    @Override  // com.android.bluetooth.ble.app.BaseFastConnectController
    protected void updateView(Message msg, boolean isConnectReady) {
        // The version code is read again on every view update.
        long voiceAssistVersion = BluetoothUtil.getPackageVersionCode(this.activity, MiuiRedmiAirDotsController.voiceAssistPackage);
        // The ternary binds after the ||s: a true disabled flag, an older voice assistant or a
        // region other than "[CN]" forces false, otherwise isConnectReady passes through
        // unchanged.
        boolean readyForMoreSetting = this.moreSettingDisabled || voiceAssistVersion < this.minMoreSettingVersion
                || !"[CN]".equals(BluetoothUtil.getRegionTag()) ? false : isConnectReady;
        Log.d("MiuiControllerMiuiRedmiAirDots", "voiceassist version: " + voiceAssistVersion);
        super.updateView(msg, readyForMoreSetting);
    }

    protected void sendSetUpAppBroadcast() {
        Log.d("MiuiControllerMiuiRedmiAirDots", "setUpAppSendBroadcast");
        Intent intent = new Intent("com.android.bluetooth.FAST_CONNECT_MORE_SETTING");
        // The broadcast carries the connect address, while the activity path uses the current
        // address and the raw scan record instead of the two data arrays.
        intent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", this.headsetInfo.getConnectAddress());
        intent.putExtra("DEVICE_FAST_CONNECT_DATA", this.headsetInfo.getAdvData());
        intent.putExtra("DEVICE_XIAO_AI_DATA", this.headsetInfo.getManufacturerData());
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        this.activity.sendBroadcastAsUser(intent, UserHandle.ALL, "android.permission.BLUETOOTH");
    }

    /**
     * Starts the voice assistant's setup screen. If it cannot resolve or start, this falls through
     * to the app store page.
     */
    protected void startSetUpAppActivity() {
        Log.d("MiuiControllerMiuiRedmiAirDots", "setUpAppStartActivity");
        String packageName = MiuiRedmiAirDotsController.voiceAssistPackage;
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setAction("com.miui.voiceassist.FAST_CONNECT_MORE_SETTING");
        intent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", this.headsetInfo.getCurrentAddress());
        intent.putExtra("DEVICE_BLE_DEVICE", this.headsetInfo.getBluetoothDevice());
        intent.putExtra("DEVICE_ADV_ROW_BYTES", this.headsetInfo.getScanRecord());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 0x10000 is MATCH_DEFAULT_ONLY. A null result with a launch intent present means the app
        // is installed but lacks this action.
        if(this.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                this.activity.startActivity(intent);
                return;
            }
            catch(Exception e) {
                e.printStackTrace();
                Log.d("MiuiControllerMiuiRedmiAirDots", "voiceassist start fail");
            }
        }
        else if(this.activity.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            Log.d("MiuiControllerMiuiRedmiAirDots", "voiceassist app version old");
        }
        else {
            Log.d("MiuiControllerMiuiRedmiAirDots", "voiceassist not found");
        }
        // Fall back to the app store page of the voice assistant
        Uri marketUri = Uri.parse("market://details?id=" + packageName + "&back=true");
        // The store-pinned intent is tried first. Only ActivityNotFoundException retries with an
        // unpinned VIEW intent; any other failure is only logged.
        try {
            Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Pinning to the store package makes startActivity throw ActivityNotFoundException
            // when that store is absent, which leads to the unpinned retry below.
            marketIntent.setPackage("com.xiaomi.market");
            this.activity.startActivity(marketIntent);
        }
        catch(ActivityNotFoundException notFound) {
            Log.e("MiuiControllerMiuiRedmiAirDots", "market start fail, activity not found");
            Intent viewIntent = new Intent("android.intent.action.VIEW", marketUri);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // With no package set, any activity able to view market links may handle it.
                this.activity.startActivity(viewIntent);
            }
            catch(Exception e) {
                e.printStackTrace();
                Log.d("MiuiControllerMiuiRedmiAirDots", "default app start fail");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.d("MiuiControllerMiuiRedmiAirDots", "market start fail");
        }
    }

    @Override  // com.android.bluetooth.ble.app.BaseFastConnectController
    protected View createDialogView(String title) {
        // modifyView gets state 1 and picture state -1 with the given title before the view is
        // returned.
        View view0 = this.activity.getLayoutInflater().inflate(0x7F0D0031, null);
        this.modifyView(view0, 1, -1, title);
        return view0;
    }

    @Override  // com.android.bluetooth.ble.app.BaseFastConnectController
    protected void onDialogShown() {
        Log.d("MiuiControllerMiuiRedmiAirDots", this.headsetInfo.toString());
        // Below minSetUpActivityVersion the broadcast path runs; at or above it the setup activity
        // is started.
        if(BluetoothUtil.getPackageVersionCode(this.activity, MiuiRedmiAirDotsController.voiceAssistPackage) < this.minSetUpActivityVersion) {
            this.sendSetUpAppBroadcast();
            return;
        }
        this.startSetUpAppActivity();
    }

    @Override  // com.android.bluetooth.ble.app.BaseFastConnectController
    protected void onViewReady() {
        // Checks run in order and the first match wins: either side connected posts message 2 with
        // no delay and leaves the view unchanged.
        if(this.headsetInfo.isCurrentConnected() || this.headsetInfo.isPeerConnected()) {
            this.sendMessageDelayed(2, 0, 0L);
            return;
        }
        // A bonded side stops the retitle only when the local address also matches.
        if((this.headsetInfo.isCurrentBonded() || this.headsetInfo.isPeerBonded()) && this.headsetInfo.isLocalAddressMatch()) {
            return;
        }
        // Both earbuds worn and out of the case also leave the dialog as it is.
        if(this.headsetInfo.isLeftInEar() && this.headsetInfo.isRightInEar() && !this.headsetInfo.isInCase()) {
            return;
        }
        // Otherwise the title switches to the short title formatted with deviceName, and the
        // negative button gets a new listener bound to this controller.
        this.modifyView(this.dialogView, 1, -1, this.activity.getString(this.shortTitleResId, this.deviceName));
        this.dialog.getButton(this.negativeButtonId).setOnClickListener(new ButtonClickListener2(this));
    }

    @Override  // com.android.bluetooth.ble.app.BaseFastConnectController
    protected boolean checkParameters() {
        // The name set here is kept unless flag 1 overwrites it below; pendingName keeps the
        // advertisement digest, which also drives the default icon choice further down.
        this.headsetInfo.setTws(true);
        this.deviceName = "Redmi AirDots 2S";
        int typeId = BleAdvertisementUtil.parseTypeId(this.headsetInfo.getAdvData());
        int featureFlags = BleAdvertisementUtil.parseFeatureFlags(this.headsetInfo.getAdvData());
        String advDigest = this.headsetInfo.getAdvDigest();
        this.pendingName = advDigest;
        // Other type ids, or flags other than 0 and 1, configure nothing here, so unless the
        // picture manager was already configured, the check below fails.
        if(typeId == 0x10102) {
            switch(featureFlags) {
                case 0: {
                    this.resourceRecord.ready = false;
                    // A dynamic picture found for the digest replaces the local configuration;
                    // ready is cleared first in either case.
                    if(!this.loadDynamicPicture(advDigest)) {
                        this.pictureManager.configure(this.pendingName, "", false, 32, 40, 0, 38, 40, 40, 40, 40, 35, 800, false, true);
                    }
                    break;
                }
                case 1: {
                    this.resourceRecord.ready = false;
                    this.deviceName = "Earbuds";
                    // Flag 1 always uses model "01010200" for the local picture, not the
                    // advertised model id.
                    if(!this.loadDynamicPicture(advDigest)) {
                        this.pictureManager.configure("01010200", "", false, 32, 40, 0, 38, 40, 40, 40, 40, 35, 800, false, true);
                    }
                }
            }
        }
        // The log shows the type id as 6 hex digits and the flags as 4, so 0x10102 and 1 print as
        // "010102:0001:". Failure finishes the activity.
        if(!this.pictureManager.isConfigured()) {
            Log.e("MiuiControllerMiuiRedmiAirDots", "initParameter error: " + String.format(Locale.US, "%06X:", BleAdvertisementUtil.parseTypeId(this.headsetInfo.getAdvData())) + String.format(Locale.US, "%04X:", BleAdvertisementUtil.parseFeatureFlags(this.headsetInfo.getAdvData())));
            this.activity.finish();
            return false;
        }
        // These arrays must hold at least 7 and 3 entries.
        int[] arr_v = this.connectedIconIds;
        arr_v[0] = 0x7F0800B2;
        arr_v[1] = 0x7F0800B4;
        arr_v[2] = 0x7F0800B5;
        arr_v[3] = 0x7F0800B6;
        arr_v[4] = 0x7F0800B7;
        arr_v[5] = 0x7F0800B3;
        arr_v[6] = 0x7F0800BF;
        int[] arr_v1 = this.batteryIconIds;
        arr_v1[0] = 0x7F080147;
        arr_v1[1] = 0x7F080145;
        arr_v1[2] = 0x7F080146;
        // Model "01010201" gets its own default icon.
        this.defaultIconId = "01010201".equals(this.pendingName) ? 0x7F080148 : 0x7F080144;
        this.pairTextResId = 0x7F110138;
        this.headsetTitle = this.activity.getString(0x7F110138);
        return true;
    }
}
