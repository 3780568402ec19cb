/*
 * Specialises the fast-connect dialog controller for one family of two-earbud headsets.
 * initParameter picks the dialog name, local picture resources and icon ids from the major and
 * minor ids in the advertisement, and finishes the activity when the local resource set is not
 * ready. goToSuitableDialog either posts message 2 when an earbud is already connected, or shows a
 * pairing prompt whose button starts local pairing. goToSetUpApp hands the device data to the
 * package in SETUP_PACKAGE_NAME. Builds older than MINI_VERSION_CODE_START_ACTIVITY get a
 * broadcast; newer ones get an explicit activity, with a store page as fallback. Broadcasts go out
 * as user handle Util.ALL and require the BLUETOOTH permission.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.Locale;

public class MiuiControllerMiuiRedmiAirDots extends MiuiFastConnectController {
    protected static final String TAG = "MiuiControllerMiuiRedmiAirDots_Plugin";
    /**
     * Package used both for the version checks and as the explicit target and store-page id in
     * setUpAppStartActivity.
     */
    protected static String SETUP_PACKAGE_NAME = "com.miui.voiceassist";

    protected long MINI_VERSION_CODE_MORE_SETTINGS = 304011000;
    /**
     * An installed versionCode at or above this switches goToSetUpApp from the broadcast path to
     * the activity path; e.g. 305000999 still broadcasts, 305001000 starts the activity.
     */
    protected long MINI_VERSION_CODE_START_ACTIVITY = 305001000;

    private final boolean miuiNoMoreSettings = true;

    public MiuiControllerMiuiRedmiAirDots(MiuiFastConnectActivity context) {
        super(context);
    }

    @Override
    protected void updateConnectSuccessDilog(Message message, boolean startAddDevice) {
        // The version is only read for the log; the caller's startAddDevice is dropped and false
        // is always passed to the base dialog update.
        long versionCode = Util.getLongVersionCode(mActivityContext, SETUP_PACKAGE_NAME);
        Log.d(TAG, "voiceassist version: " + versionCode);
        super.updateConnectSuccessDilog(message, false);
    }

    @Override
    protected void goToSetUpApp() {
        Log.d(TAG, mHeadsetInfo.getAdvAllDataInfo());
        long versionCode = Util.getLongVersionCode(mActivityContext, SETUP_PACKAGE_NAME);
        // Strictly below the threshold means broadcast, so a version equal to
        // MINI_VERSION_CODE_START_ACTIVITY already takes the activity path.
        if (versionCode < MINI_VERSION_CODE_START_ACTIVITY) {
            setUpAppSendBroadcast();
        } else {
            setUpAppStartActivity();
        }
    }

    /**
     * Broadcast path: the payload carries the connected classic address, the fast-connect
     * advertisement and the extra menu data. The activity path sends the current address, the BLE
     * device and raw bytes instead.
     */
    protected void setUpAppSendBroadcast() {
        Log.d(TAG, "setUpAppSendBroadcast");
        Intent intent = new Intent("com.android.bluetooth.FAST_CONNECT_MORE_SETTING");
        intent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", mHeadsetInfo.getConnectDeviceAddress());
        intent.putExtra("DEVICE_FAST_CONNECT_DATA", mHeadsetInfo.getAdvData());
        intent.putExtra("DEVICE_XIAO_AI_DATA", mHeadsetInfo.getOtherMenuData());
        // With the first flag, a broadcast sent before boot completes reaches only
        // runtime-registered receivers; the second also includes background receivers. Only
        // receivers holding BLUETOOTH get it.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        mActivityContext.sendBroadcastAsUser(intent, Util.ALL,
                Manifest.permission.BLUETOOTH);
    }

    /**
     * Launches the companion screen by explicit package and action. If that cannot start, it opens
     * the store page for the same package instead, so the user always gets one of the two.
     */
    protected void setUpAppStartActivity() {
        Log.d(TAG, "setUpAppStartActivity");
        String pkg = SETUP_PACKAGE_NAME;
        boolean startOk = true;
        Intent intent = new Intent();
        intent.setPackage(pkg);
        intent.setAction("com.miui.voiceassist.FAST_CONNECT_MORE_SETTING");
        intent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", mHeadsetInfo.getCurrentDeviceAddress());
        intent.putExtra("DEVICE_BLE_DEVICE", mHeadsetInfo.getBleDevice());
        intent.putExtra("DEVICE_ADV_ROW_BYTES", mHeadsetInfo.getAdvRowBytes());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A null from resolveActivity means no installed activity handles this action. A launch
        // intent then tells an installed older package from a missing one; both cases only log
        // before the store fallback.
        if (mActivityContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                == null) {

            if (mActivityContext.getPackageManager().getLaunchIntentForPackage(pkg) != null) {
                Log.d(TAG, "voiceassist app version old");
            } else {
                Log.d(TAG, "voiceassist not found");
            }
            startOk = false;
        } else {
            // Even a resolvable activity can fail to start, so any exception here also falls
            // through to the store fallback rather than propagating.
            try {
                mActivityContext.startActivity(intent);
            } catch (Exception e) {
                startOk = false;
                e.printStackTrace();
                Log.d(TAG, "voiceassist start fail");
            }
        }

        if (!startOk) {

            // 失败，再启动market
            Uri uri = Uri.parse("market://details?id=" + pkg + "&back=true");
            // First try the store app by package. If it has no handler, ActivityNotFoundException
            // triggers a second attempt with the same URI and no package, so any viewer can open
            // it. Other failures from these start calls are only logged.
            try {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.xiaomi.market");
                mActivityContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "market start fail, activity not found");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mActivityContext.startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Log.d(TAG, "default app start fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "market start fail");
            }
        }
    }

    @Override
    protected void sendConnectBroadCast(String action) {
        Log.d(TAG, "sendConnectBroadCast: " + action);
        Log.d(TAG, mHeadsetInfo.getAdvAllDataInfo());
        Intent intent = new Intent(action);
        intent.putExtra("DEVICE_BLE_DEVICE", mHeadsetInfo.getBleDevice());
        intent.putExtra("DEVICE_FAST_CONNECT_DATA", mHeadsetInfo.getAdvData());
        intent.putExtra("DEVICE_XIAO_AI_DATA", mHeadsetInfo.getOtherMenuData());
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        mActivityContext.sendBroadcastAsUser(intent, Util.ALL, Manifest.permission.BLUETOOTH);
    }

    @Override
    protected void goToSuitableDialog() {
        // If either earbud is connected, message 2 is posted. The pairing prompt shows only when
        // the device is neither (bonded on either side with the local-phone bond flag advertised)
        // nor (discoverable, page-scanning and not connected to another phone). In those two cases
        // nothing happens here.
        if (mHeadsetInfo.isCurrentConnected() || mHeadsetInfo.isPeerConnected()) {
            sendMessageDelay(2, 0, 0);
        } else if (!((mHeadsetInfo.isCurrentDeviceDonded() || mHeadsetInfo.isPeerDeviceDonded())
                && mHeadsetInfo.getAdvBondedLoaclPhone())
                && !(mHeadsetInfo.getAdvCurrentDiscoveryAbleMode()
                && mHeadsetInfo.getAdvCurrentPageScanMode()
                && !mHeadsetInfo.getAdvConnectedOtherPhone())) {
            // 默认走询问配对流程
            modifyView(mView, 1, -1,
                    mActivityContext.getString(mTitleFindHeadsetOters, mDeviceNameForDialog));
            // Replaces the second button's listener, so a tap posts message 7 and then starts
            // local pairing with 3000, false, true.
            mAlert.getButton(BUTTON_TWO).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMessageDelay(7, 0, 0);
                    startPairAndConnectLocal(3000, false, true);
                }
            });
        }
    }


    @Override
    protected boolean initParameter() {
        // The headset is always marked as two-earbud. Only major id 65794 with minor 0 or 1 fills
        // mLocalResource, and then only when loadDynamicPicture returns false.
        mHeadsetInfo.setTwsHeadset(true);
        mDeviceNameForDialog = "Redmi AirDots 2S";
        int majorId = MiuiAdvDataConstantsV1.getMajorId(mHeadsetInfo.getAdvData());
        int minorId = MiuiAdvDataConstantsV1.getMinorId(mHeadsetInfo.getAdvData());
        mDeviceId = mHeadsetInfo.getDeviceId();
        boolean showConfirmBg = true;
        switch (majorId) {
            case 65794:
                switch (minorId) {
                    case 1: {
                        // Minor 1 shows a generic name and falls back to the fixed resource key
                        // "01010200" rather than its own device id.
                        this.mCloudResRecord.mUseBackgroundPicture = false;
                        this.mDeviceNameForDialog = "Earbuds";
                        if (!this.loadDynamicPicture(this.mDeviceId)) {
                            this.mLocalResource.initParameter("01010200", "", false,
                                    32, 40, 0, 38, 40, 40, 40, 40, 35, 800, false, showConfirmBg);
                        }
                    }
                    break;
                    case 0: {
                        this.mCloudResRecord.mUseBackgroundPicture = false;
                        // Minor 0 keys the local resource by its own device id; both minor
                        // branches pass the same layout numbers.
                        if (!this.loadDynamicPicture(this.mDeviceId)) {
                            this.mLocalResource.initParameter(this.mDeviceId, "", false,
                                    32, 40, 0, 38, 40, 40, 40, 40, 35, 800, false, showConfirmBg);
                        }
                    }
                    break;
                }
                break;
            default:
                break;
        }
        // If the resource is not initialised, the error logs both ids in hex: major padded to six
        // digits, minor to four, so minor 1 prints "0001:". The activity is finished and false
        // tells the caller to stop.
        if (!this.mLocalResource.isInit()) {
            Log.e(TAG, "initParameter error: "
                    + String.format(Locale.US, "%06X:", MiuiAdvDataConstantsV1.getMajorId(mHeadsetInfo.getAdvData()))
                    + String.format(Locale.US, "%04X:", MiuiAdvDataConstantsV1.getMinorId(mHeadsetInfo.getAdvData())));
            mActivityContext.finish();
            return false;
        }
        // Writes fixed slots of the inherited icon arrays; the battery array must hold at least
        // seven entries and the headset array three, or these stores throw.
        this.mBatteryIconIds[0] = R.raw.ui_miui_earphone_dialog_boxl;
        this.mBatteryIconIds[1] = R.raw.ui_miui_earphone_dialog_boxr;
        this.mBatteryIconIds[2] = R.raw.ui_miui_earphone_dialog_boxb;
        this.mBatteryIconIds[3] = R.raw.ui_miui_earphone_dialog_boxlc;
        this.mBatteryIconIds[4] = R.raw.ui_miui_earphone_dialog_boxrc;
        this.mBatteryIconIds[5] = R.raw.ui_miui_earphone_dialog_boxcharge;
        this.mBatteryIconIds[6] = -2130378700;
        this.mHeadsetIconIds[0] = R.raw.ui_miui_earphone_dialog_devicesingle;
        this.mHeadsetIconIds[1] = R.raw.ui_miui_earphone_dialog_deviceleft;
        this.mHeadsetIconIds[2] = R.raw.ui_miui_earphone_dialog_deviceright;
        // device 01010201 uses its own box icon
        if ("01010201".equals(mDeviceId)) {
            mHeadsetBoxIconId = R.raw.ui_miui_earphone_dialog_deviceboxpro;
        } else {
            mHeadsetBoxIconId = R.raw.ui_miui_earphone_dialog_devicebox;
        }

        mTextResetHeadset = R.string.earphone_dialog_reset_airdots;
        // Caches the resolved reset text alongside its resource id.
        mStringResetHeadset = mActivityContext.getString(mTextResetHeadset);
        return true;
    }

    @Override
    protected View createView(String message) {
        View rootView;
        // With a null parent the root layout params are ignored. The view is then rendered with
        // state 1, no data flag and the given message.
        rootView = mActivityContext.getLayoutInflater().inflate(R.layout.miui_earphone_fastconnect_dialog, null);
        modifyView(rootView, 1, -1, message);
        return rootView;
    }
}
