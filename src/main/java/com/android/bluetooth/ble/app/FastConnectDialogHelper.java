/*
 * Drives the fast-connect dialog for true-wireless headsets. checkParameters reads the type id and
 * feature flags from the advertisement, and from them picks a device name, a picture layout, a
 * minimum voice assistant version and the battery icons; it also decides whether local or cloud
 * resource records are applied. updateView enables the connect action only when the assistant app
 * is new enough, the region tag is empty and earphone mode is off. When the dialog is shown, the
 * installed assistant's version chooses between a settings broadcast and launching the assistant's
 * activity, with an app market page as the fallback. earphoneMode and voiceAssistMinVersion are
 * set in checkParameters and read in updateView, so they hold their device-specific values only
 * after checkParameters has run.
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

import java.io.File;
import java.util.Locale;

import miui.util.FeatureParser;

import org.w3c.dom.Document;

public class FastConnectDialogHelper extends BaseFastConnectController {
    /**
     * Package of the voice assistant app, assigned in the static block. It is used for the version
     * checks, the explicit activity intent and the market link.
     */
    protected static String VOICE_ASSIST_PACKAGE;
    /**
     * Set to true by several type and flag cases in checkParameters. While it is true, updateView
     * always disables the connect action.
     */
    private boolean earphoneMode;
    /**
     * Lowest assistant version for which the connect action is enabled. The constructor sets the
     * default, and some flag values of type 65793 replace it with a higher one.
     */
    protected long voiceAssistMinVersion;
    /**
     * Version threshold in onDialogShown: below it the helper broadcasts to the older settings
     * receiver, and at or above it it launches the assistant activity directly.
     */
    protected long voiceAssistNewVersion;

    public FastConnectDialogHelper(final MiuiFastConnectActivity activity) {
        super(activity);
        this.voiceAssistMinVersion = 304011000L;
        this.voiceAssistNewVersion = 305001000L;
        this.earphoneMode = false;
    }

    /**
     * Broadcasts an intent named by the given action, carrying the BLE device, the advertisement
     * data and the manufacturer data. It goes to all users, receivers need the Bluetooth
     * permission, and the flags let it reach receivers registered before boot finishes and
     * background receivers.
     */
    @Override
    protected void onAudioShareFail(final String action) {
        Log.d("", "sendConnectBroadCast: " + action);
        Log.d("", this.headsetInfo.toString());
        final Intent intent = new Intent(action);
        intent.putExtra("DEVICE_BLE_DEVICE", this.headsetInfo.getBluetoothDevice());
        intent.putExtra("DEVICE_FAST_CONNECT_DATA", this.headsetInfo.getAdvData());
        intent.putExtra("DEVICE_XIAO_AI_DATA", this.headsetInfo.getManufacturerData());
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        this.activity.sendBroadcastAsUser(intent, UserHandle.ALL, "android.permission.BLUETOOTH");
    }

    @Override
    protected void updateView(final Message message, final boolean isConnectReady) {
        final long packageVersionCode = BluetoothUtil.getPackageVersionCode(this.activity, FastConnectDialogHelper.VOICE_ASSIST_PACKAGE);
        boolean enabled = isConnectReady;
        // Any one condition disables the action. Example: installed version 305000000 passes the
        // default minimum 304011000, but for type 65793 with flags 0 the minimum becomes
        // 305006000, so the same install disables it. A non-empty region tag disables it too.
        if (this.earphoneMode || packageVersionCode < this.voiceAssistMinVersion || !"".equals(BluetoothUtil.getRegionTag())) {
            enabled = false;
        }
        Log.d("", "voiceassist version: " + packageVersionCode);
        super.updateView(message, enabled);
    }

    /**
     * Used when the installed assistant is older than voiceAssistNewVersion. Unlike
     * startVoiceAssistActivity, it sends the classic connect address and advertisement data rather
     * than the BLE device and raw scan record.
     */
    protected void sendMoreSettingsBroadcast() {
        Log.d("", "setUpAppSendBroadcast");
        final Intent intent = new Intent("com.android.bluetooth.FAST_CONNECT_MORE_SETTING");
        intent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", this.headsetInfo.getConnectAddress());
        intent.putExtra("DEVICE_FAST_CONNECT_DATA", this.headsetInfo.getAdvData());
        intent.putExtra("DEVICE_XIAO_AI_DATA", this.headsetInfo.getManufacturerData());
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        this.activity.sendBroadcastAsUser(intent, UserHandle.ALL, "android.permission.BLUETOOTH");
    }

    /**
     * Builds an explicit intent for the assistant package carrying the current address, the BLE
     * device and the raw scan record. NEW_TASK is needed because it is started from a non-activity
     * context path as well.
     */
    protected void startVoiceAssistActivity() {
        Log.d("", "setUpAppStartActivity");
        final String voice_ASSIST_PACKAGE = FastConnectDialogHelper.VOICE_ASSIST_PACKAGE;
        final Intent intent = new Intent();
        intent.setPackage(voice_ASSIST_PACKAGE);
        intent.setAction("com.miui.voiceassist.FAST_CONNECT_MORE_SETTING");
        intent.putExtra("DEVICE_CLASSIC_DEVICE_MAC", this.headsetInfo.getCurrentAddress());
        intent.putExtra("DEVICE_BLE_DEVICE", this.headsetInfo.getBluetoothDevice());
        intent.putExtra("DEVICE_ADV_ROW_BYTES", this.headsetInfo.getScanRecord());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity with MATCH_DEFAULT_ONLY checks that the package handles this action.
        // Only a successful start returns early; a thrown exception falls through to the market
        // page.
        if (this.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                this.activity.startActivity(intent);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("", "voiceassist start fail");
            }
        }
        else if (this.activity.getPackageManager().getLaunchIntentForPackage(voice_ASSIST_PACKAGE) != null) {
            Log.d("", "voiceassist app version old");
        }
        else {
            Log.d("", "voiceassist not found");
        }
        // Fall back to the app market page of the voice assistant.
        final Uri uri = Uri.parse("market://details?id=" + voice_ASSIST_PACKAGE + "&back=true");
        try {
            final Intent intent2 = new Intent("android.intent.action.VIEW", uri);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setPackage("");
            this.activity.startActivity(intent2);
        } catch (ActivityNotFoundException notFound) {
            Log.e("", "market start fail, activity not found");
            final Intent intent3 = new Intent("android.intent.action.VIEW", uri);
            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.activity.startActivity(intent3);
            } catch (Exception ex2) {
                ex2.printStackTrace();
                Log.d("", "default app start fail");
            }
        } catch (Exception ex3) {
            ex3.printStackTrace();
            Log.d("", "market start fail");
        }
    }

    @Override
    protected View createDialogView(final String title) {
        // Inflates the TWS headset layout with no parent and lets modifyView fill it with the
        // given title.
        final View inflate = this.activity.getLayoutInflater().inflate(R.layout.fc_headset_tws_view, null);
        this.modifyView(inflate, 1, -1, title);
        return inflate;
    }

    @Override
    protected void onDialogShown() {
        Log.d("", this.headsetInfo.toString());
        // Example: installed version 305000000 is below 305001000, so the settings broadcast is
        // sent; version 305001000 or higher launches the assistant activity instead.
        if (BluetoothUtil.getPackageVersionCode(this.activity, FastConnectDialogHelper.VOICE_ASSIST_PACKAGE) < this.voiceAssistNewVersion) {
            this.sendMoreSettingsBroadcast();
        }
        else {
            this.startVoiceAssistActivity();
        }
    }

    @Override
    protected void onViewReady() {
        // If either earbud is already connected, message 2 is queued with no delay. Otherwise the
        // dialog switches to the short title only when pairing cannot proceed directly: neither
        // side is bonded, or the local address does not match, and also not both buds are in the
        // ear, or the case is open.
        if (this.headsetInfo.isCurrentConnected() || this.headsetInfo.isPeerConnected()) {
            this.sendMessageDelayed(2, 0, 0L);
        }
        else if ((!(this.headsetInfo.isCurrentBonded() || this.headsetInfo.isPeerBonded()) || !this.headsetInfo.isLocalAddressMatch())
                && (!this.headsetInfo.isLeftInEar() || !this.headsetInfo.isRightInEar() || this.headsetInfo.isInCase())) {
            // Example: both sides unbonded, one bud out of the ear: both clauses hold, so the
            // short title with the device name is shown and the negative button gets the
            // fast-connect listener. With both buds in the ear and out of the case, nothing
            // changes.
            this.modifyView(this.dialogView, 1, -1, this.activity.getString(this.shortTitleResId, new Object[] { this.deviceName }));
            this.dialog.getButton(this.negativeButtonId).setOnClickListener(new FastConnectClickListener(this));
        }
    }

    @Override
    protected boolean checkParameters() {
        // Always marks the headset as TWS and clears the name before the switch, so types or flags
        // the switch does not list keep an empty device name.
        this.headsetInfo.setTws(true);
        this.deviceName = "";
        final int parseTypeId = BleAdvertisementUtil.parseTypeId(this.headsetInfo.getAdvData());
        final int parseFeatureFlags = BleAdvertisementUtil.parseFeatureFlags(this.headsetInfo.getAdvData());
        this.pendingName = this.headsetInfo.getAdvDigest();
        // The resource record file sits under the app's files directory in a fixed sub-folder. Its
        // XML is loaded once here and used by both resource branches below.
        final File resourceRecordFile = new File(this.activity.getFilesDir() + File.separator + "fc_resources" + File.separator + "00000000" + File.separator + "resource_record.xml");
        final Document xmlDocument = CloudResourceManager.getInstance().loadResourceRecordXml(resourceRecordFile);
        // 0: nothing to load, 1: use the local resource record, 2: update the cloud resource
        int downloadResourceStatus;
        // Cases that break out of this label carry their own status past the reset to 0. A plain
        // break leaves only the switch and lands on that reset. Example: type 65795 with flags 2
        // yields status 2 if the dynamic picture loads and 1 if the static layout is used; with
        // flags 0 it yields 0 either way.
        Label_0640: {
            switch (parseTypeId) {
                default: {
                    break;
                }
                // For this type, flags 0 and 1 differ only in the device name, as do flags 2 and
                // 3. Only flags 2 and 3 produce a non-zero resource status.
                case 65795: {
                    if (parseFeatureFlags == 0) {
                        this.deviceName = "Earphones";
                        this.earphoneMode = true;
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure("", "", false, 20, 2, 0, 21, 40, 850, 35, 35, 30, 800, false, false, true);
                        }
                    }
                    else if (parseFeatureFlags == 1) {
                        this.deviceName = "";
                        this.earphoneMode = true;
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure("", "", false, 20, 2, 0, 21, 40, 850, 35, 35, 30, 800, false, false, true);
                        }
                    }
                    else if (parseFeatureFlags == 2) {
                        this.deviceName = "Earphones";
                        this.earphoneMode = true;
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure("", "", false, 10, 2, 0, 20, 40, 850, 35, 35, 30, 800, false, false, true);
                            downloadResourceStatus = 1;
                            break Label_0640;
                        }
                        downloadResourceStatus = 2;
                        break Label_0640;
                    }
                    else if (parseFeatureFlags == 3) {
                        this.deviceName = "";
                        this.earphoneMode = true;
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure("", "", false, 10, 2, 0, 20, 40, 850, 35, 35, 30, 800, false, false, true);
                            downloadResourceStatus = 1;
                            break Label_0640;
                        }
                        downloadResourceStatus = 2;
                        break Label_0640;
                    }
                    break;
                }
                // Flags 0, 1 and 2 each set a different minimum assistant version; flag 3 leaves
                // the default and turns on earphone mode instead. Only flags 1 and 2 produce a
                // non-zero resource status.
                case 65793: {
                    if (parseFeatureFlags == 0) {
                        this.voiceAssistMinVersion = 305006000L;
                        this.deviceName = "";
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure(this.pendingName, "", false, 20, 2, 0, 21, 40, 850, 35, 35, 30, 800, false, false, true);
                        }
                        break;
                    }
                    if (parseFeatureFlags == 1) {
                        this.voiceAssistMinVersion = 305005000L;
                        this.deviceName = "";
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure("", "", false, 30, 2, 0, 26, 40, 850, 35, 35, 30, 800, false, true);
                            downloadResourceStatus = 1;
                            break Label_0640;
                        }
                        downloadResourceStatus = 2;
                        break Label_0640;
                    }
                    if (parseFeatureFlags == 2) {
                        this.voiceAssistMinVersion = 305012000L;
                        this.deviceName = "";
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure(this.pendingName, "", false, 10, 2, 0, 20, 40, 850, 35, 35, 30, 800, false, false, true);
                            downloadResourceStatus = 1;
                            break Label_0640;
                        }
                        downloadResourceStatus = 2;
                        break Label_0640;
                    }
                    if (parseFeatureFlags == 3) {
                        this.deviceName = "Earphones";
                        this.earphoneMode = true;
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure("", "", false, 30, 2, 0, 26, 40, 850, 35, 35, 30, 800, false, true);
                        }
                    }
                    break;
                }
                // Every configured flag of this type leaves the resource status at 0. Flag 3 also
                // sets the headset version, which the title below uses; flag 2 is not handled and
                // leaves everything unchanged.
                case 22: {
                    if (parseFeatureFlags == 0) {
                        this.deviceName = "Earphones";
                        this.earphoneMode = true;
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure(this.pendingName, "", false, 30, 2, 0, 26, 40, 850, 35, 35, 30, 800, false, true);
                        }
                        break;
                    }
                    if (parseFeatureFlags == 1) {
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure(this.pendingName, "", false, 30, 2, 0, 26, 40, 850, 35, 35, 30, 800, false, true);
                        }
                        break;
                    }
                    if (parseFeatureFlags == 3) {
                        this.deviceName = "Earphones";
                        this.headsetVersion = 3;
                        this.earphoneMode = true;
                        if (!this.loadDynamicPicture(this.pendingName)) {
                            this.pictureManager.configure(this.pendingName, "", false, 20, 2, 0, 20, 40, 850, 35, 35, 30, 800, false, true);
                        }
                    }
                    break;
                }
                // This type uses a fixed layout only for flags 0, without trying a dynamic picture
                // first. Other flag values, and type ids the switch does not list, configure
                // nothing here and are left to the isConfigured check below.
                case 21: {
                    if (parseFeatureFlags == 0) {
                        this.pictureManager.configure(this.pendingName, "", false, 66, 70, 70, 26, 33, 33, 33, 33, 30, 800, false, true);
                    }
                    break;
                }
            }
            // Reached by every plain break, so status 0 means no resource record is applied.
            downloadResourceStatus = 0;
        }
        Log.d("", "initParameter: downloadResourceStatus=" + downloadResourceStatus);
        // Status 1 fills resourceRecord from the loaded XML document, and if its reservedBoolL
        // flag is set, message 10 is queued with argument 0 after 3000 ms.
        if (downloadResourceStatus == 1) {
            CloudResourceManager.getInstance().parseCloudControlDeviceRecord(this.resourceRecord, xmlDocument);
            if (this.resourceRecord.reservedBoolL) {
                this.sendMessageDelayed(10, 0, 3000L);
            }
        }
        else if (downloadResourceStatus == 2) {
            Log.d("", "initParameter update cloud resource: " + this.resourceRecord);
            // For layout 1 the idle, connecting and connected icons all load the same file name,
            // the device id plus the picture suffix. The find icon is cleared, and the default
            // picture uses the "_box" variant.
            if (this.resourceRecord.layout == 1) {
                if (this.resourceRecord.document != null) {
                    this.batteryDrawables[idleIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "" + this.resourceRecord.deviceId + "" + this.resourceRecord.pictureSuffix);
                    this.batteryDrawables[connectingIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "" + this.resourceRecord.deviceId + "" + this.resourceRecord.pictureSuffix);
                    this.batteryDrawables[connectedIconIndex] = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "" + this.resourceRecord.deviceId + "" + this.resourceRecord.pictureSuffix);
                    this.batteryDrawables[findIconIndex] = null;
                    this.defaultDrawable = this.pictureManager.getResourceDrawableBitmapDrawable(this.resourceRecord.deviceId, "" + this.resourceRecord.deviceId + "_box" + this.resourceRecord.pictureSuffix);
                }
                // The set is all or nothing: if any one of the four drawables failed to load, all
                // four are cleared, so a partial set is never kept.
                if (this.batteryDrawables[idleIconIndex] == null || this.batteryDrawables[connectingIconIndex] == null || this.batteryDrawables[connectedIconIndex] == null || this.defaultDrawable == null) {
                    this.batteryDrawables[idleIconIndex] = null;
                    this.batteryDrawables[connectingIconIndex] = null;
                    this.batteryDrawables[connectedIconIndex] = null;
                    this.defaultDrawable = null;
                    Log.e("", "initParameter error, deviceId: " + this.pendingName + " drawable is null");
                }
            }
            // When the record is out of date, message 10 is queued after 3000 ms with the record
            // version plus one as its argument.
            if (CloudResourceManager.getInstance().needUpdateCloudResource(this.resourceRecord, xmlDocument)) {
                this.sendMessageDelayed(10, this.resourceRecord.version + 1, 3000L);
            }
        }
        // The activity is finished when no layout was configured, but the method still goes on to
        // set the icons and returns true.
        if (!this.pictureManager.isConfigured()) {
            Log.e("", "initParameter error: " + String.format(Locale.US, "", BleAdvertisementUtil.parseTypeId(this.headsetInfo.getAdvData())) + String.format(Locale.US, "", BleAdvertisementUtil.parseFeatureFlags(this.headsetInfo.getAdvData())));
            this.activity.finish();
        }
        // Defaults shared by every device: the reset text and seven connected icons, six battery
        // levels from 0 to 100 in steps of 20, then the disabled icon at index 6.
        this.pairTextResId = R.plurals.reset_headset_2;
        this.connectedIconIds[0] = R.drawable.fc_0000_battery_0;
        this.connectedIconIds[1] = R.drawable.fc_0000_battery_20;
        this.connectedIconIds[2] = R.drawable.fc_0000_battery_40;
        this.connectedIconIds[3] = R.drawable.fc_0000_battery_60;
        this.connectedIconIds[4] = R.drawable.fc_0000_battery_80;
        this.connectedIconIds[5] = R.drawable.fc_0000_battery_100;
        this.connectedIconIds[6] = R.drawable.fc_0000_battery_disable;
        // Every branch assigns the same three battery icons and box icon. The branches differ only
        // in pairTextResId and headsetVersion: version 3 for the second branch, and for type 22
        // with flags 3 through the switch; version 2 for the fourth branch.
        if (parseTypeId == 22 && parseFeatureFlags == 0) {
            this.batteryIconIds[0] = R.drawable.fc_0000_tws_hs_ok;
            this.batteryIconIds[1] = R.drawable.fc_0000_tws_hs_ok;
            this.batteryIconIds[2] = R.drawable.fc_0000_tws_hs_ok;
            this.defaultIconId = R.drawable.fc_0000_tws_box;
        }
        else if ((parseTypeId == 65793 && parseFeatureFlags == 0) || (parseTypeId == 65795 && (parseFeatureFlags == 0 || parseFeatureFlags == 1))) {
            if (FeatureParser.getBoolean("", false)) {
                this.pairTextResId = R.plurals.fc_charge_headset_with_seconds_plurals;
            }
            else {
                this.pairTextResId = R.plurals.reset_headset_3;
            }
            this.headsetVersion = 3;
            this.batteryIconIds[0] = R.drawable.fc_0000_tws_hs_ok;
            this.batteryIconIds[1] = R.drawable.fc_0000_tws_hs_ok;
            this.batteryIconIds[2] = R.drawable.fc_0000_tws_hs_ok;
            this.defaultIconId = R.drawable.fc_0000_tws_box;
        }
        else if (parseTypeId == 22 && parseFeatureFlags == 3) {
            this.batteryIconIds[0] = R.drawable.fc_0000_tws_hs_ok;
            this.batteryIconIds[1] = R.drawable.fc_0000_tws_hs_ok;
            this.batteryIconIds[2] = R.drawable.fc_0000_tws_hs_ok;
            this.defaultIconId = R.drawable.fc_0000_tws_box;
        }
        else if ((parseTypeId == 65793 && parseFeatureFlags == 2) || (parseTypeId == 65795 && (parseFeatureFlags == 2 || parseFeatureFlags == 3))) {
            this.headsetVersion = 2;
            this.batteryIconIds[0] = R.drawable.fc_0000_tws_hs_ok;
            this.batteryIconIds[1] = R.drawable.fc_0000_tws_hs_ok;
            this.batteryIconIds[2] = R.drawable.fc_0000_tws_hs_ok;
            this.defaultIconId = R.drawable.fc_0000_tws_box;
        }
        else {
            this.batteryIconIds[0] = R.drawable.fc_0000_tws_hs_ok;
            this.batteryIconIds[1] = R.drawable.fc_0000_tws_hs_ok;
            this.batteryIconIds[2] = R.drawable.fc_0000_tws_hs_ok;
            this.defaultIconId = R.drawable.fc_0000_tws_box;
        }
        // headsetVersion serves as both the plural quantity and the format argument. Example:
        // version 2 with reset_headset_2 picks the quantity-2 form and fills in 2.
        this.headsetTitle = this.activity.getResources().getQuantityString(this.pairTextResId, this.headsetVersion, new Object[] { this.headsetVersion });
        return true;
    }

    static {
        // Assigned once when the class loads, before any instance reads it.
        FastConnectDialogHelper.VOICE_ASSIST_PACKAGE = "com.miui.voiceassist";
    }

}
