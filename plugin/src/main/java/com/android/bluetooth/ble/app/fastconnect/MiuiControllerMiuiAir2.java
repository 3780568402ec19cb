/*
 * Sets up the fast-connect dialog for a family of true-wireless headsets. initParameter reads the
 * major and minor ids from the advertising data and uses them to pick the dialog name, the
 * built-in image parameters, the reset text and the long-press seconds. It also decides whether
 * cloud-downloaded images are loaded or a cloud sync is scheduled. Whether the connect-success
 * dialog offers more settings depends on the installed version of the SETUP_PACKAGE_NAME app,
 * miuiNoMoreSettings and the region; that app version also decides whether goToSetUpApp broadcasts
 * or starts an activity. If the activity cannot be started, the app's market page is opened
 * instead.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.Locale;

import org.w3c.dom.Document;

public class MiuiControllerMiuiAir2 extends MiuiFastConnectController {
    protected static final String TAG = "MiuiControllerMiuiAir2_Plugin";
    /**
     * Minimum setup-app version for offering more settings. It is neither static nor final because
     * initParameter raises it for minors 0, 1 and 2 of major 65793, so it only takes effect after
     * initParameter has run.
     */
    protected long MINI_VERSION_CODE_MORE_SETTINGS = 304011000;
    /**
     * Setup-app versions at or above this value get an explicit activity intent in goToSetUpApp;
     * lower versions get the broadcast.
     */
    protected long MINI_VERSION_CODE_START_ACTIVITY = 305001000;
    protected static String SETUP_PACKAGE_NAME = "com.miui.voiceassist";
    /**
     * Set to true by initParameter for several models; once true, updateConnectSuccessDilog turns
     * more settings off whatever the app version or region.
     */
    private boolean miuiNoMoreSettings = false;

    public MiuiControllerMiuiAir2(MiuiFastConnectActivity activityContext) {
        super(activityContext);
    }

    @Override
    protected void updateConnectSuccessDilog(Message msg, boolean needMoreSettings) {
        long versionCode = Util.getLongVersionCode(mActivityContext, SETUP_PACKAGE_NAME);
        // More settings stay on only if all three hold: the flag is unset, the version is at least
        // the threshold, and the region brackets are exactly "[CN]". With the default threshold
        // 304011000, a version of 304010999 turns it off.
        if (miuiNoMoreSettings || versionCode < MINI_VERSION_CODE_MORE_SETTINGS
                || !"[CN]".equals(Util.getRegionBrackets())) {
            needMoreSettings = false;
        }

        Log.d(TAG, "voiceassist version: " + versionCode);
        super.updateConnectSuccessDilog(msg, needMoreSettings);
    }

    @Override
    protected void goToSetUpApp() {

        Log.d(TAG, mHeadsetInfo.getAdvAllDataInfo());

        // Example: version 305000999 is below 305001000, so the broadcast is sent; version
        // 305001000 or higher starts the activity.
        if (Util.getLongVersionCode(mActivityContext, SETUP_PACKAGE_NAME) < MINI_VERSION_CODE_START_ACTIVITY) {
            setUpAppSendBroadcast();
        } else {
            setUpAppStartActivity();
        }
    }

    /**
     * Broadcasts the classic device address, the fast-connect advertising data and the other-menu
     * data to every user. Only receivers holding the Bluetooth permission get it.
     */
    protected void setUpAppSendBroadcast() {
        Log.d(TAG, "setUpAppSendBroadcast");
        Intent intent = new Intent("com.android.bluetooth.FAST_CONNECT_MORE_SETTING");
        intent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", mHeadsetInfo.getConnectDeviceAddress());

        intent.putExtra("DEVICE_FAST_CONNECT_DATA", mHeadsetInfo.getAdvData());
        intent.putExtra("DEVICE_XIAO_AI_DATA", mHeadsetInfo.getOtherMenuData());

        // Before boot completes, only registered receivers are called; INCLUDE_BACKGROUND also
        // lets background apps' manifest receivers get this implicit broadcast.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);

        mActivityContext.sendBroadcastAsUser(intent, Util.ALL, "android.permission.BLUETOOTH");

    }

    /**
     * Unlike the broadcast, this explicit intent carries the current device address, the BLE
     * device and the raw advertising bytes.
     */
    protected void setUpAppStartActivity() {
        Log.d(TAG, "setUpAppStartActivity");

        boolean isStart = false;
        // The do/while(false) exists only so that break can jump to the market fallback; isStart
        // stays true only if the activity resolves and starts without an exception.
        do {
            isStart = true;
            Intent setUpIntent = new Intent();
            setUpIntent.setPackage(SETUP_PACKAGE_NAME);
            setUpIntent.setAction("com.miui.voiceassist.FAST_CONNECT_MORE_SETTING");

            setUpIntent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", mHeadsetInfo.getCurrentDeviceAddress());

            setUpIntent.putExtra("DEVICE_BLE_DEVICE", mHeadsetInfo.getBleDevice());
            setUpIntent.putExtra("DEVICE_ADV_ROW_BYTES", mHeadsetInfo.getAdvRowBytes());

            setUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ResolveInfo info = mActivityContext.getPackageManager().resolveActivity(setUpIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            // No activity matches the action. The launch-intent lookup only chooses between the
            // "installed but old" and "not installed" log messages; both cases fall through to the
            // market page.
            if (info == null) {
                isStart = false;

                Intent intent = mActivityContext.getPackageManager().getLaunchIntentForPackage(SETUP_PACKAGE_NAME);
                if (intent != null) {
                    Log.d(TAG, "voiceassist app version old");
                } else {
                    Log.d(TAG, "voiceassist not found");
                }
                break;
            }

            // Any exception from startActivity also clears isStart, so the market page is tried.
            try {
                mActivityContext.startActivity(setUpIntent);
            } catch (Exception e) {
                isStart = false;
                e.printStackTrace();
                Log.d(TAG, "voiceassist start fail");
            }
        } while (false);

        if (!isStart) {
            String pkgName = SETUP_PACKAGE_NAME;
            Uri marketUrl = Uri.parse("market://details?id=" + pkgName + "&back=true");

            // First tries the intent restricted to the market package. On
            // ActivityNotFoundException it retries without a package, so any ACTION_VIEW handler
            // for the market: URI can open it. Any other exception is only logged.
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUrl);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.setPackage("com.xiaomi.market");
                mActivityContext.startActivity(marketIntent);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "market start fail, activity not found");
                Intent newMarketIntent = new Intent(Intent.ACTION_VIEW, marketUrl);
                newMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mActivityContext.startActivity(newMarketIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "default app start fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "market start fail");
            }
        }


    }

    /**
     * Sends the caller's action with the BLE device, not the classic address used in
     * setUpAppSendBroadcast, plus the same advertising and menu data, permission and flags.
     */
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
        mActivityContext.sendBroadcastAsUser(intent, Util.ALL, "android.permission.BLUETOOTH");
    }

    @Override
    protected void goToSuitableDialog() {
        // If either earbud is already connected, message 2 is posted at once. Otherwise the dialog
        // switches to the find-headset title only when two things hold: the headset is not bonded
        // to this phone (a local bond plus the advertised bonded flag), and it is not pairable
        // (discoverable, page-scanning and not connected to another phone). In any other case
        // nothing changes here.
        if (mHeadsetInfo.isCurrentConnected() || mHeadsetInfo.isPeerConnected()) {
            sendMessageDelay(2, 0, 0);
        } else if (!((mHeadsetInfo.isCurrentDeviceDonded() || mHeadsetInfo.isPeerDeviceDonded())
                && mHeadsetInfo.getAdvBondedLoaclPhone())
                && !(mHeadsetInfo.getAdvCurrentDiscoveryAbleMode() && mHeadsetInfo.getAdvCurrentPageScanMode()
                && !mHeadsetInfo.getAdvConnectedOtherPhone())) {
            String title = mActivityContext.getString(mTitleFindHeadsetOters, mDeviceNameForDialog);
            modifyView(mView, 1, -1, title);

            // Replaces button two's handler: it posts message 7, then starts pair-and-connect with
            // 3000 as its first argument.
            mAlert.getButton(BUTTON_TWO).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessageDelay(7, 0, 0);
                    startPairAndConnectLocal(3000, false, true);
                }

            });
        }
    }

    /**
     * The record XML is loaded before the switch, but only the status 1 and status 2 paths use it.
     * Any major/minor pair not listed leaves mLocalResource as it was, so unless it was already
     * initialized, the isInit check below finishes the activity.
     */
    @Override
    protected boolean initParameter() {
        mHeadsetInfo.setTwsHeadset(true);
        mDeviceNameForDialog = "Air 2";
        int major = MiuiAdvDataConstantsV1.getMajorId(mHeadsetInfo.getAdvData());
        int minor = MiuiAdvDataConstantsV1.getMinorId(mHeadsetInfo.getAdvData());
        mDeviceId = mHeadsetInfo.getDeviceId();
        // 0: nothing to sync, 1: built-in resource used, sync from cloud, 2: downloaded resource loaded
        int downloadResourceStatus = 0;
        String recordPath = mActivityContext.getFilesDir() + File.separator + "fc_resources" + File.separator +
                "00000000" + File.separator + "resource_record.xml";
        Document doc = MiuiCloudResource.getInstance().loadResourceRecordXml(new File(recordPath));
        switch (major) {
            case 21: {
                switch (minor) {
                    case 0: {
                        mLocalResource.initParameter(mDeviceId, "",
                                false, 66, 70,
                                70,
                                26, 33, 33,
                                33, 33, 30, 800,
                                false, true);
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            case 22: {
                switch (minor) {
                    case 0: {
                        mDeviceNameForDialog = "Earphones";
                        miuiNoMoreSettings = true;
                        // When loadDynamicPicture returns false, the built-in local parameters are
                        // used instead.
                        if (!loadDynamicPicture(mDeviceId)) {
                            mLocalResource.initParameter(mDeviceId, "",
                                    false, 30, 2,
                                    0,
                                    26, 40, 850,
                                    35, 35, 30, 800,
                                    false, true);
                        }

                    }
                    break;
                    case 1: {
                        if (!loadDynamicPicture(mDeviceId)) {
                            mLocalResource.initParameter(mDeviceId, "",
                                    false, 30, 2,
                                    0,
                                    26, 40, 850,
                                    35, 35, 30, 800,
                                    false, true);
                        }

                    }
                    break;
                    case 3: {
                        mDeviceNameForDialog = "Earphones";
                        // Set here because the later long-press branch does not cover major 22;
                        // this value survives into the plural text.
                        mLongPressSeconds = 3;
                        miuiNoMoreSettings = true;
                        if (!loadDynamicPicture(mDeviceId)) {
                            mLocalResource.initParameter(mDeviceId, "",
                                    false, 20, 2,
                                    0,
                                    20, 40, 850,
                                    35, 35, 30, 800,
                                    false, true);
                        }

                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            case 65793: {
                switch (minor) {
                    case 0: {
                        // This model needs a newer setup app than the default threshold before
                        // more settings are offered.
                        MINI_VERSION_CODE_MORE_SETTINGS = 305006000;
                        mDeviceNameForDialog = "Mi Air2 SE";

                        if (!loadDynamicPicture(mDeviceId)) {
                            mLocalResource.initParameter(mDeviceId, "",
                                    false, 20, 2,
                                    0,
                                    21, 40, 850,
                                    35, 35, 30, 800,
                                    false, false, true);
                        }
                    }
                    break;
                    case 1: {
                        // Starts as status 2, meaning downloaded resources are loaded, and drops
                        // to 1 if loadDynamicPicture fails, so a cloud sync is considered.
                        downloadResourceStatus = 2;

                        MINI_VERSION_CODE_MORE_SETTINGS = 305005000;
                        mDeviceNameForDialog = "Air 2s";

                        if (!loadDynamicPicture(mDeviceId)) {
                            downloadResourceStatus = 1;

                            // Initializes with the fixed id "00001601" instead of mDeviceId, so
                            // this model reuses that id's built-in resources.
                            mLocalResource.initParameter("00001601", "",
                                    false, 30, 2,
                                    0,
                                    26, 40, 850,
                                    35, 35, 30, 800,
                                    false, true);
                        }
                    }
                    break;
                    case 2: {
                        downloadResourceStatus = 2;

                        MINI_VERSION_CODE_MORE_SETTINGS = 305012000;
                        mDeviceNameForDialog = "Mi Air 2 Pro";

                        if (!loadDynamicPicture(mDeviceId)) {
                            downloadResourceStatus = 1;

                            mLocalResource.initParameter(mDeviceId, "",
                                    false, 10, 2,
                                    0,
                                    20, 40, 850,
                                    35, 35, 30, 800,
                                    false, false, true);
                        }
                    }
                    break;
                    case 3: {
                        miuiNoMoreSettings = true;
                        mDeviceNameForDialog = "Earphones";

                        if (!loadDynamicPicture(mDeviceId)) {
                            // Also uses a fixed id for built-in resources instead of mDeviceId.
                            mLocalResource.initParameter("00001600", "",
                                    false, 30, 2,
                                    0,
                                    26, 40, 850,
                                    35, 35, 30, 800,
                                    false, true);
                        }

                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            case 65795: {
                switch (minor) {
                    // Minors 0 and 1 share the same resources and the more-settings block; only
                    // the dialog name differs.
                    case 0:
                    case 1: {
                        miuiNoMoreSettings = true;
                        if (minor == 1) {
                            mDeviceNameForDialog = "Mi TWE 2C";
                        } else {
                            mDeviceNameForDialog = "Earphones";
                        }
                        if (!loadDynamicPicture(mDeviceId)) {
                            mLocalResource.initParameter("01010100", "",
                                    false, 20, 2,
                                    0,
                                    21, 40, 850,
                                    35, 35, 30, 800,
                                    false, false, true);
                        }
                    }
                    break;
                    case 2:
                    case 3: {
                        // Minors 2 and 3 use the same status logic as 65793 minors 1 and 2, but
                        // also block more settings.
                        downloadResourceStatus = 2;

                        miuiNoMoreSettings = true;

                        if (minor == 3) {
                            mDeviceNameForDialog = "Mi TWE 2 Pro";
                        } else {
                            mDeviceNameForDialog = "Earphones";
                        }
                        if (!loadDynamicPicture(mDeviceId)) {
                            downloadResourceStatus = 1;
                            mLocalResource.initParameter("01010102", "",
                                    false, 10, 2,
                                    0,
                                    20, 40, 850,
                                    35, 35, 30, 800,
                                    false, false, true);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;
        }

        Log.d(TAG, "initParameter: downloadResourceStatus=" + downloadResourceStatus);

        // Status 1: parses the cloud-control record for this device from the XML into
        // mCloudResRecord, and posts message 10 after 3000 ms only if that record allows sync.
        if (downloadResourceStatus == 1) {
            MiuiCloudResource.getInstance().parseCloudControlDeviceRecord(mCloudResRecord, doc);
            if (mCloudResRecord.mAllowSync) {
                sendMessageDelay(10, 0, 3000L);
            }
        } else if (downloadResourceStatus == 2) {
            Log.d(TAG, "initParameter update cloud resource: " + mCloudResRecord);
            // Layout 1 loads four drawables named "fc_" + deviceId + part + mPicSuffix, with parts
            // "_hs_ok", "_hs_disc_l", "_hs_disc_r" and "_box". Without a record document, nothing
            // is loaded here, but the null check below still runs.
            if (mCloudResRecord.mLayout == 1) {
                if (mCloudResRecord.mRecordDocument != null) {
                    mHeadsetIconDrawable[ICON_HEADSET_OK] = (mLocalResource.getDrawableFromFile(mCloudResRecord.mDeviceId,
                            "fc_" + mCloudResRecord.mDeviceId + "_hs_ok" + mCloudResRecord.mPicSuffix));
                    mHeadsetIconDrawable[ICON_HEADSET_LEFT_DISCONNECT] = (mLocalResource.getDrawableFromFile(mCloudResRecord.mDeviceId,
                            "fc_" + mCloudResRecord.mDeviceId + "_hs_disc_l" + mCloudResRecord.mPicSuffix));
                    mHeadsetIconDrawable[ICON_HEADSET_RIGHT_DISCONNECT] = (mLocalResource.getDrawableFromFile(mCloudResRecord.mDeviceId,
                            "fc_" + mCloudResRecord.mDeviceId + "_hs_disc_r" + mCloudResRecord.mPicSuffix));
                    mHeadsetIconDrawable[ICON_HEADSET_FIND] = null;
                    mHeadsetBoxIconDrawable = (mLocalResource.getDrawableFromFile(mCloudResRecord.mDeviceId,
                            "fc_" + mCloudResRecord.mDeviceId + "_box" + mCloudResRecord.mPicSuffix));
                }
                // All-or-nothing: if any of the four images is missing, all four are cleared, so
                // either the full cloud set is kept or none of it is.
                if ((mHeadsetIconDrawable[ICON_HEADSET_OK] == null
                        || mHeadsetIconDrawable[ICON_HEADSET_LEFT_DISCONNECT] == null
                        || mHeadsetIconDrawable[ICON_HEADSET_RIGHT_DISCONNECT] == null
                        || mHeadsetBoxIconDrawable == null)) {
                    mHeadsetIconDrawable[ICON_HEADSET_OK] = null;
                    mHeadsetIconDrawable[ICON_HEADSET_LEFT_DISCONNECT] = null;
                    mHeadsetIconDrawable[ICON_HEADSET_RIGHT_DISCONNECT] = null;
                    mHeadsetBoxIconDrawable = null;
                    Log.e(TAG, "initParameter error, deviceId: " + mDeviceId + " drawable is null");
                }
            }
            // Schedules message 10 after 3000 ms, passing the record version plus one as its
            // argument.
            if (MiuiCloudResource.getInstance().needUpdateCloudResource(mCloudResRecord, doc)) {
                sendMessageDelay(10, mCloudResRecord.mVersion + 1, 3000L);
            }
        }

        // The log shows the major as six hex digits and the minor as four; for example, major
        // 65793 and minor 2 give "010101:0002:".
        if (!mLocalResource.isInit()) {
            Log.e(TAG, "initParameter error: " +
                    String.format(Locale.US, "%06X:", MiuiAdvDataConstantsV1.getMajorId(mHeadsetInfo.getAdvData()))
                    + String.format(Locale.US, "%04X:", MiuiAdvDataConstantsV1.getMinorId(mHeadsetInfo.getAdvData())));
            // finish() only asks the activity to close; the assignments below still run and the
            // method returns true.
            mActivityContext.finish();

        }

        // Defaults that apply to every model; the seven battery icon slots 0 to 6 get fixed
        // resource ids.
        mTextResetHeadset = R.plurals.reset_headset_2;
        mBatteryIconIds[0] = -2130378713;

        mBatteryIconIds[1] = -2130378711;

        mBatteryIconIds[2] = -2130378710;

        mBatteryIconIds[3] = -2130378709;

        mBatteryIconIds[4] = -2130378708;
        mBatteryIconIds[5] = -2130378712;
        mBatteryIconIds[6] = -2130378700;

        // && binds tighter than ||, so this matches (65793, 0) or (65795, 0 or 1). Pairs that
        // match neither branch keep the earlier mLongPressSeconds, for example 3 for major 22
        // minor 3.
        if (major == 65793 && minor == 0 ||
                major == 65795 && (minor == 0 || minor == 1)) {
            mTextResetHeadset = R.plurals.reset_headset_3;
            mLongPressSeconds = 3;
            mHeadsetIconIds[0] = R.drawable.fc_hs_ok_null;
            mHeadsetIconIds[1] = R.drawable.fc_hs_ok_null;
            mHeadsetIconIds[2] = R.drawable.fc_hs_ok_null;
            mHeadsetBoxIconId = R.drawable.fc_hs_box_null;
        } else if (major == 65793 && minor == 2 ||
                major == 65795 && (minor == 2 || minor == 3)) {
            mLongPressSeconds = 2;
            mHeadsetIconIds[0] = R.drawable.fc_hs_ok_null;
            mHeadsetIconIds[1] = R.drawable.fc_hs_ok_null;
            mHeadsetIconIds[2] = R.drawable.fc_hs_ok_null;
            mHeadsetBoxIconId = R.drawable.fc_hs_box_null;
        } else {
            mHeadsetIconIds[0] = R.drawable.fc_hs_ok_null;
            mHeadsetIconIds[1] = R.drawable.fc_hs_ok_null;
            mHeadsetIconIds[2] = R.drawable.fc_hs_ok_null;
            mHeadsetBoxIconId = R.drawable.fc_hs_box_null;
        }

        // mLongPressSeconds both picks the plural form and fills the format argument; for example,
        // 3 chooses the quantity form for 3 and inserts "3".
        mStringResetHeadset = mActivityContext.getResources().getQuantityString(mTextResetHeadset, mLongPressSeconds, mLongPressSeconds);
        return true;
    }

    /**
     * Inflates the dialog layout and draws it in connect state 1, with lastState -1 and the given
     * title.
     */
    @Override
    protected View createView(String title) {
        View view = mActivityContext.getLayoutInflater().inflate(R.layout.fast_connect_miuimini_dialog, null);
        modifyView(view, 1, -1, title);
        return view;
    }
}
