/*
 * Drives one pairing prompt for a nearby BLE device. It inflates a normal or compact dialog
 * layout, fills it with the device name, short address and icon, and wires the two buttons to
 * click listeners that hold this controller. A per-address counter lives in a content provider:
 * getTimes reads it and inserts a zero row the first time, and updateTimes writes it. Static
 * accessors let those listeners read and set the private fields. show() must run before any view
 * method, since they all use the contentView it sets.
 */
package com.android.bluetooth.ble.app.confignet;

import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.DeviceUtils2;

import java.util.Date;

import miuix.appcompat.app.AlertDialog;
import miuix.os.DeviceHelper;

public class ConfigNetController {
    /**
     * Key of the object inside each JSON asset entry that holds the bind host for each region.
     */
    private static String bindAction = "bind";
    protected View contentView;
    protected Uri contentUri;
    protected AlertDialog.Builder dialogBuilder;
    /**
     * Empty until ConnectClickListener builds the bind URL; that listener sets it before calling
     * isAppInstalled, which parses it.
     */
    private String connectUrl = "";
    private String deviceAddress;
    /**
     * Cleared by finishDialog, so a close the code caused itself does not raise the stored count
     * in onAlertDismissed.
     */
    private boolean shouldCountDismiss = true;
    private ScanResult scanResult;
    private String devPath;
    private String deviceName;
    private int productId;
    private String packageName;
    /**
     * Set by checkTinyScreen during show; it chooses the compact layout and swaps the roles of the
     * two buttons.
     */
    protected boolean tinyScreen = false;
    protected MiuiConfigNetActivity activity;
    /**
     * This drawable and titleResId are what showRetryView shows when the target app cannot open
     * the bind URL; both are protected, so a subclass may replace them.
     */
    protected int iconResId = R.drawable.alert_prompt_difficult;
    protected int titleResId = R.string.miui_config_net_describe;

    public ConfigNetController(MiuiConfigNetActivity activityin, String deviceAddressin, int devIdin, String iconPathin, ScanResult devInfoin, String deviceNamein, String packageNamein) {
        this.activity = activityin;
        this.deviceAddress = deviceAddressin;
        this.productId = devIdin;
        this.scanResult = devInfoin;
        this.devPath = iconPathin;
        this.deviceName = deviceNamein;
        this.packageName = packageNamein;
    }

    /**
     * Static accessors for the listener classes in this package, which hold a controller but
     * cannot reach its private fields.
     */
    static String getConnectUrl(ConfigNetController controller) {
        return controller.connectUrl;
    }

    static String getDeviceAddress(ConfigNetController controller) {
        return controller.deviceAddress;
    }

    static String getPackageName(ConfigNetController controller) {
        return controller.packageName;
    }

    static int getProductId(ConfigNetController controller) {
        return controller.productId;
    }

    static String getDeviceName(ConfigNetController controller) {
        return controller.deviceName;
    }

    static void setConnectUrl(ConfigNetController controller, String url) {
        controller.connectUrl = url;
    }

    static void closeDialog(ConfigNetController controller) {
        controller.finishDialog();
    }

    static void startDownload(ConfigNetController controller, String priNetPackage) {
        controller.downloadApp(priNetPackage);
    }

    static String getBindAction() {
        return bindAction;
    }

    /**
     * Clears the counting flag before finishing, so onAlertDismissed skips the counter if it runs
     * afterwards.
     */
    private void finishDialog() {
        shouldCountDismiss = false;
        activity.finish();
    }

    private void downloadApp(String priNetPackage) {
        // Region "CN", in any letter case, uses the floating market panel; every other region
        // opens the store listing or its web page.
        if (DeviceUtils2.getRegion().equalsIgnoreCase("CN")) {
            AppMarketLauncher.showDownloadFloat(priNetPackage, activity);
            Log.d("MiuiConfigNetController", "download the app by mistore");
        } else {
            AppMarketLauncher.openAppStore(priNetPackage, activity);
            Log.d("MiuiConfigNetController", "download the app by googleplay");
        }
    }

    /**
     * Updates only this device's row on the deviceaddress path. getTimes inserts that row on first
     * read, which is why callers such as SkipClickListener and onAlertDismissed read before they
     * write.
     */
    protected void updateTimes(int times) {
        contentUri = Uri.parse("content://com.android.bluetooth.ble.app.confignet.provider/confignet/deviceaddress");
        ContentValues values = new ContentValues();
        values.put("deviceaddress", this.deviceAddress);
        values.put("times", times);
        activity.getContentResolver().update(contentUri, values, "deviceaddress = ?", new String[]{deviceAddress});
    }

    public void loadPicture(View modifyViewin, String icon_paths) {
        // On any failure the ImageView keeps its current drawable; the view passed in must be an
        // ImageView, or the cast below throws.
        if ((modifyViewin == null) || (TextUtils.isEmpty(icon_paths))) {
            Log.e("MiuiConfigNetController", "picture not exist to update");
            return;
        }
        // decodeFile returns null when the file is missing or cannot be decoded as an image.
        Bitmap bitmap = BitmapFactory.decodeFile(icon_paths);
        if (bitmap == null) {
            Log.e("MiuiConfigNetController", " picture not exist for decode");
            return;
        }
        ((ImageView) modifyViewin).setImageDrawable(
                new BitmapDrawable(this.activity.getResources(), bitmap));
    }

    public boolean isNetworkConnected(MiuiConfigNetActivity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Checks whether the target package has an activity for the bind URL, not merely whether the
     * package is installed. connectUrl is parsed into an intent, pinned to packageName and matched
     * with MATCH_DEFAULT_ONLY. With no match, a package that still has a launch intent is logged
     * as an old version and a missing one as not found. Both cases, and any parse error, return
     * false.
     */
    protected boolean isAppInstalled() {
        try {
            Intent intent = new Intent();
            intent = Intent.parseUri(connectUrl, 0);
            intent.setPackage(packageName);
            if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                return true;
            }
            if (activity.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                Log.d("MiuiConfigNetController", "app version old");
            } else {
                Log.d("MiuiConfigNetController", "app not found");
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected int getTimes() {
        // -1 comes back only when an exception is caught; an address seen for the first time
        // returns 0 after its row is inserted.
        int i = -1;
        Uri uri = Uri.parse("content://com.android.bluetooth.ble.app.confignet.provider/confignet");
        this.contentUri = uri;
        Cursor cursor = null;
        try {
                    cursor = activity.getContentResolver().query (this.contentUri,
                            new String[]{"times"},
                            "deviceaddress = ?",
                            new String[]{this.deviceAddress},
                            null);
                    // First sight of this address: create its row with a count of 0, so that later
                    // updates have a row to change.
                    if (cursor.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        values.put("deviceaddress", this.deviceAddress);
                        values.put("times", 0);
                        activity.getContentResolver().insert(this.contentUri, values);
                        return 0;
                    }
                    // the last matching row wins
                    while (cursor.moveToNext()) {
                        i = cursor.getInt(cursor.getColumnIndex("times"));
                    }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close ();
            }
        }

        return i;
    }

    /**
     * Turns the dialog into a message-only view by hiding both buttons and the address line and
     * putting the string resource in the name field. showRetryView shows the buttons again after
     * calling this.
     */
    protected void showMessage(View contentin, int titleResIn) {
        contentin.findViewById(R.id.bt_secondary).setVisibility(View.GONE);
        contentin.findViewById(R.id.bt_primary).setVisibility(View.GONE);
        contentin.findViewById(R.id.device_address).setVisibility(View.GONE);

        ((TextView) contentin.findViewById(R.id.device_name)).setText(titleResIn);
    }

    /**
     * s2 is the name shown and s3 a colon-separated address, of which only the last two groups are
     * displayed: AA:BB:CC:DD:EE:FF shows as EEFF. s3 therefore needs at least two groups.
     */
    protected void updateDeviceView(View viewin, String s2, String s3) {
        if (viewin == null || TextUtils.isEmpty(s2)) {
            Log.d("MiuiConfigNetController", "modifyView null");
            return;
        }
        Log.d("MiuiConfigNetController", "Device Address:" + s3);
        String[] array = s3.split(":");
        int length = array.length;
        String temp = array[length - 2] + array[length - 1];
        Log.d("MiuiConfigNetController", "Device Address show: " + temp);

        ((TextView) viewin.findViewById(R.id.device_name)).setText(s2);
        ((TextView) viewin.findViewById(R.id.device_address)).setText(temp);

    }

    public void show() {
        try {
            // If any of these is missing, the method returns from inside the try and nothing is
            // built.
            if (activity == null || TextUtils.isEmpty(deviceAddress) || scanResult == null || TextUtils.isEmpty(deviceName)) {
                return;
            }

            // Must come before inflation: tinyScreen picks the layout here and later sets the
            // button order in showFindDeviceView.
            checkTinyScreen();
            Log.d("MiuiConfigNetController", "isTinyScreen: " + this.tinyScreen);

            if (this.tinyScreen) {
                contentView = activity.getLayoutInflater().inflate(R.layout.comfirm_dialog_activity_mini, null);
            } else {
                contentView = activity.getLayoutInflater().inflate(R.layout.comfirm_dialog_activity, null);
            }


            Log.d("MiuiConfigNetController", "onActivityCreate start" + this.deviceName);

            dialogBuilder = activity.getDialogBuilder();

            dialogBuilder.setView(contentView);
            activity.dismiss();

        } catch (Exception e) {
            e.printStackTrace ();
        }
        // Sits outside the try, so exceptions thrown while filling the view reach the caller.
        showFindDeviceView();
    }

    /**
     * Unless finishDialog ran first, this counts the dismissal as an ignored prompt. The count
     * rises by one up to a cap of 3: 2 becomes 3, 3 stays 3, and a failed read of -1 becomes 0. In
     * every case it stores "address,millis" in the global setting miui_config_nearby_delay_device,
     * the same format the click listeners and the home-key receiver write.
     */
    public void onAlertDismissed() {
        if (shouldCountDismiss) {
            Log.e("MiuiConfigNetController", "error ignore");
            int currentTimes = getTimes();
            if (currentTimes < 3) {
                currentTimes++;
            }
            updateTimes(currentTimes);
        }
        String str = String.valueOf(new Date().getTime());
        Settings.Global.putString(activity.getContentResolver(), "miui_config_nearby_delay_device", this.deviceAddress + ',' + str);
        Log.d("MiuiConfigNetController", "indicate the disappear of alert to app");
    }

    /**
     * Named for roles, not positions: on tiny screens showFindDeviceView passes the secondary
     * button here, so the connect action follows the connect text.
     */
    protected void bindPrimaryButton(Button primaryButton) {
        primaryButton.setOnClickListener(new ConnectClickListener(this));
    }

    protected void bindSecondaryButton(Button secondaryButton) {
        secondaryButton.setOnClickListener(new SkipClickListener(this));
    }

    /**
     * Re-reads the icon path from the download manager. It redraws the icon only while the primary
     * button's text equals the connect string, which showRetryView replaces with the download
     * label.
     */
    public void refreshResources() {
        Log.d("MiuiConfigNetController", "update resource");
        String primaryText = ((Button) this.contentView.findViewById(R.id.bt_primary)).getText().toString();
        devPath = MiuiConfigNetDownloadManager.getDevPathWithoutDownload(activity, productId);
        Log.d("MiuiConfigNetController", "path " + devPath);
        if (primaryText.equals(activity.getString(R.string.connect_device))) {
            loadPicture((ImageView) this.contentView.findViewById(R.id.device_icon), devPath);
        }
    }

    /**
     * Hides device_icon and shows the reminder image in its place, so later loadPicture calls draw
     * into a hidden view.
     */
    protected void showIcon(View contentInc, int iconResIn) {
        contentInc.findViewById(R.id.device_icon).setVisibility(View.GONE);
        contentInc.findViewById(R.id.device_reminder).setVisibility(View.VISIBLE);
        ((ImageView) contentInc.findViewById(R.id.device_reminder)).setImageDrawable(this.activity.getDrawable(iconResIn));
    }

    /**
     * Reached from ConnectClickListener when no activity of the target package matches the bind
     * URL. It shows the reminder icon and up to four lines of message. The secondary button gets
     * the delay text and DelayClickListener, and the primary button gets the download text and
     * RetryClickListener.
     */
    protected void showRetryView() {
        showLayout(this.contentView, true);
        showIcon(this.contentView, this.iconResId);
        ((TextView) this.contentView.findViewById(R.id.device_name)).setMaxLines(4);
        showMessage(this.contentView, this.titleResId);
        Button secondary = (Button) this.contentView.findViewById(R.id.bt_secondary);
        secondary.setText(R.string.miui_config_net_delay);
        secondary.setVisibility(View.VISIBLE);
        Button primary = (Button) this.contentView.findViewById(R.id.bt_primary);
        primary.setText(R.string.miui_config_net_go_download);
        primary.setVisibility(View.VISIBLE);
        secondary.setOnClickListener(new DelayClickListener(this));
        primary.setOnClickListener(new RetryClickListener(this));
    }

    /**
     * Limits the name to one line; showRetryView raises the limit to four for its longer message.
     */
    protected void showFindDeviceView() {
        Log.d("MiuiConfigNetController", " start find device");

        ((TextView) this.contentView.findViewById(R.id.device_name)).setMaxLines(1);
        showLayout(this.contentView, true);
        updateDeviceView(this.contentView, this.deviceName, this.deviceAddress);
        loadPicture((ImageView) this.contentView.findViewById(R.id.device_icon), this.devPath);

        Button primaryButton = (Button) this.contentView.findViewById(R.id.bt_primary);
        Button secondaryButton = (Button) this.contentView.findViewById(R.id.bt_secondary);
        // On tiny screens the texts and the listeners swap between the two buttons together, so
        // the connect text always carries the connect action.
        if (this.tinyScreen) {
            primaryButton.setText(R.string.miui_config_net_skip);
            secondaryButton.setText(R.string.connect_device);
            bindPrimaryButton(secondaryButton);
            bindSecondaryButton(primaryButton);
        } else {
            primaryButton.setText(R.string.connect_device);
            secondaryButton.setText(R.string.miui_config_net_skip);
            bindPrimaryButton(primaryButton);
            bindSecondaryButton(secondaryButton);
        }
    }

    /**
     * isHandsfree only ever adds visibility; nothing here hides the handsfree detail when it is
     * false.
     */
    protected void showLayout(View contentInc, boolean isHandsfree) {
        ((RelativeLayout) contentInc.findViewById(R.id.buttons)).setVisibility(View.VISIBLE);
        if(isHandsfree) {
            ((RelativeLayout) contentInc.findViewById(R.id.device_detail_handsfree)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the compact layout only when the device nickname contains a fixed marker string and
     * DeviceHelper reports a tiny screen; every other device gets the full layout.
     */
    public void checkTinyScreen() {
        String deviceNickName = DeviceNickNameUtils.getDeviceNickName(activity);
        boolean isN8 = deviceNickName.contains("1694673642");
        Log.d("MiuiConfigNetController", "isN8 = " + isN8);
        if (isN8) {
            if (DeviceHelper.isTinyScreen(activity)) {
                this.tinyScreen = true;
            } else {
                this.tinyScreen = false;
            }
        } else {
            this.tinyScreen = false;
        }
    }
}
