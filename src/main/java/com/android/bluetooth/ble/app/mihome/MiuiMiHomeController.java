/*
 * Drives a dialog announcing a nearby device found in a BLE scan, offering to ignore it or start
 * binding, and switches it to an install or update prompt for the smarthome app when needed.
 * start2 must run first: it inflates contentView, configures the builder, starts a HandlerThread
 * whose PreferenceWriteHandler receives the device data, makes sure a per-address times row exists
 * in the content provider, then shows the device alert. Later prompts reuse alertDialog and
 * contentView and rebind button texts and listeners. onAlertDismissed stops the thread, raises the
 * capped times count and either reshows the alert or records a delay entry in global settings.
 */
package com.android.bluetooth.ble.app.mihome;

import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bluetooth.ble.DeviceUtils2;
import com.xiaomi.bluetooth.R;

import java.util.Date;
import java.util.Locale;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AlertDialog.Builder;

public class MiuiMiHomeController {
    private String deviceAddress;
    private ScanResult scanResult;
    private String picturePath;
    private int scType;
    private boolean scStatus;
    private String deviceName;
    private String deviceModel;
    protected Builder alertDialogBuilder;
    protected AlertDialog alertDialog;
    /**
     * These default to the platform dialog button constants. Every prompt looks up its buttons on
     * alertDialog by these ids.
     */
    protected int negativeButtonId = DialogInterface.BUTTON_NEGATIVE;
    protected int positiveButtonId = DialogInterface.BUTTON_POSITIVE;
    /**
     * Shared by queryTimes, start2 and updateTimes. Each sets its own path here just before use.
     */
    private Uri providerUri;
    /**
     * deactivateAndFinish clears this. While it is false, onAlertDismissed skips the times update
     * and the settings entry, but it still sends the disappear broadcast.
     */
    private boolean active = true;
    /**
     * Created in start2 on the background looper and nulled in onAlertDismissed, so each use
     * checks for null first.
     */
    private PreferenceWriteHandler handler = null;
    private HandlerThread handlerThread =  null;
    /**
     * Inflated once in start2 and reused by every prompt. Methods that read it assume start2 has
     * run.
     */
    protected View contentView;
    private String wifiMac;
    private int deviceId;
    protected MiuiMiHomeActivity activity;
    /**
     * Resource ids for the not-found prompt (first), the old-version prompt (second) and the logo
     * image both prompts share.
     */
    protected int firstTitleRes = R.string.mihome_download_title;
    protected int firstMessageRes = R.string.mihome_download_tips;
    protected int secondTitleRes = R.string.mihome_update_title;
    protected int secondMessageRes = R.string.mihome_update_tips;
    protected int extraTextRes = R.string.mihome_ignore_title;
    protected int extraTitleRes = R.string.mihome_ignore_tips;
    protected int imageRes = R.drawable.mihome_logo;
    //constructor
    public MiuiMiHomeController(MiuiMiHomeActivity parent, String devicemac, String deviceWifiMac, int deviceType, String drawResPath, ScanResult result,  String content, String model, int type, boolean status) {
        activity = parent;
        deviceAddress = devicemac;
        wifiMac = deviceWifiMac;
        deviceId = deviceType;
        scanResult = result;
        picturePath = drawResPath;
        deviceName = content;
        deviceModel = model;
        scType = type;
        scStatus = status;
    }

    /**
     * These package-level static accessors expose private fields and actions without making them
     * public.
     */
    static String getDeviceAddress(MiuiMiHomeController controller) {
        return controller.deviceAddress;
    }

    static PreferenceWriteHandler getHandler(MiuiMiHomeController controller) {
        return controller.handler;
    }

    static int getDeviceId(MiuiMiHomeController controller) {
        return controller.deviceId;
    }

    static ScanResult getScanResult(MiuiMiHomeController controller) {
        return controller.scanResult;
    }

    static void finishController(MiuiMiHomeController controller) {
        controller.deactivateAndFinish();
    }

    static void startMiHomeDownload(MiuiMiHomeController controller) {
        controller.downloadMiHomeApp();
    }

    /**
     * Tries the store app with a market URI first. If that fails, it falls back to the web page in
     * a browser. If neither resolves, it only logs. Any exception from starting the activity is
     * caught and logged.
     */
    private void openGooglePlay() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.xiaomi.smarthome"));
            intent.setPackage("com.android.vending");
            // resolveActivity checks that a handler exists, so startActivity is never called on an
            // intent nothing can take.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.xiaomi.smarthome"));
                if (webIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(webIntent);
                } else {
                    Log.e("MiuiMiHomeController", "Neither google play nor browser");
                }
            }
        } catch (Exception e) {
            Log.e("MiuiMiHomeController", "GoogleMarket Intent not found" + e);
        }
    }

    /**
     * Clearing active before finish stops the dismissal that follows from counting this alert or
     * writing the delay entry.
     */
    private void deactivateAndFinish() {
        active = false;
        activity.finish();
    }

    /**
     * Region "CN" downloads through MiuiAppDownload. Every other region goes to the Play store.
     */
    private void downloadMiHomeApp() {
        String region = DeviceUtils2.getRegion();
        if (region.equals("CN")) {
            new MiuiAppDownload(activity).startDownload();
            Log.d("MiuiMiHomeController", "download the mihome app by mistore");
        } else {
            openGooglePlay();
            Log.d("MiuiMiHomeController", "download the mihome app by googleplay");
        }
    }

    /**
     * Removes the logo's top margin and shrinks it for the app prompts. Integer math truncates.
     * For example, a 90 px height becomes 80 for Chinese locales (90*8/9) and 67 otherwise
     * (270/4).
     */
    protected void adjustImageLayout() {
        ImageView imageView = (ImageView) this.contentView.findViewById(R.id.imageViewBox);
        MarginLayoutParams marginParam = (MarginLayoutParams) imageView.getLayoutParams();
        marginParam.topMargin = 0;
        // This is the same LayoutParams object as marginParam, so the zeroed top margin survives
        // setLayoutParams.
        LayoutParams param = imageView.getLayoutParams();
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            param.height = (param.height * 8) / 9;
            param.width = (param.width * 8) / 9;
        } else {
            param.height = (param.height * 3) / 4;
            param.width = (param.width * 3) / 4;
        }
        imageView.setLayoutParams(param);
    }

    /**
     * Reads the times column for deviceAddress from the times path. If several rows match, the
     * last one wins. Returns -1 when no row matches or the query fails.
     */
    protected int queryTimes() {
        int times = -1;
        Cursor cursorQuery = null;
        providerUri = Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome/times");
        try {
            cursorQuery = activity.getContentResolver().query(providerUri, null, "deviceaddress = ?", new String[]{deviceAddress}, null);
            while (cursorQuery.moveToNext()) {
                times = cursorQuery.getInt(cursorQuery.getColumnIndex("times"));//get the times
            }
        } catch (Exception e) {
            Log.d("MiuiMiHomeController", "Exception" + e);
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
        return times;
    }

    /**
     * Returns true only when an activity in the smarthome package handles the miconnect action.
     * Otherwise it returns false after switching the dialog: to the update prompt if the package
     * has a launch intent, or else to the download prompt after sending message code 5. Both
     * prompts touch alertDialog, so showDeviceAlert must have run.
     */
    protected boolean isSmartHomeInstalled() {
        Intent intent = new Intent();
        intent.setPackage("com.xiaomi.smarthome");
        intent.setAction("com.xiaomi.smarthome.miconnect");
        if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        }
        if (activity.getPackageManager().getLaunchIntentForPackage("com.xiaomi.smarthome") != null) {
            Log.d("MiuiMiHomeController", "smarthome app version old");
            showOldVersionPrompt();
        } else {
            Log.d("MiuiMiHomeController", "smarthome not found");
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(5));  
            }
            showSmartHomeNotFound();
        }
        return false;
    }

    /**
     * When first is true, the message goes into the device-name view; otherwise it goes into the
     * ignore-tips view. Size unit 2 is scaled pixels and gravity 3 is left.
     */
    protected void bindTitleAndMessage(View contentView, int titleId, int messageId, boolean first) {
        ((TextView) contentView.findViewById(R.id.textTitle)).setText(titleId);
        TextView messageView = first ? (TextView) contentView.findViewById(R.id.textViewDeviceName) : (TextView) contentView.findViewById(R.id.textViewIgnoreTips);
        messageView.setTextSize(2, 15.0f);
        messageView.setText(messageId);
        messageView.setGravity(3);
        return;
    }

    /**
     * Sets the found-device title in bold and shows the name. Does nothing on a null view or an
     * empty name.
     */
    protected void modifyView(View convertView, String deviceName2) {
        if (convertView == null || TextUtils.isEmpty(deviceName2)) {
            Log.d("MiuiMiHomeController", "modifyView null");
            return;
        }
        TextView title = (TextView) convertView.findViewById(R.id.textTitle);
        title.setText(R.string.mi_home_device_find);
        title.getPaint().setFakeBoldText(true);
        ((TextView) convertView.findViewById(R.id.textViewDeviceName)).setText(deviceName2);
    }

    //public method
    public void start2() {
        if (activity == null || TextUtils.isEmpty(deviceAddress) || scanResult == null || TextUtils.isEmpty(deviceName)) {
            return;
        }
        contentView = activity.getLayoutInflater().inflate(R.layout.mihome_dialog, null);
        alertDialogBuilder = activity.getAlertDialogBuilder();
        alertDialogBuilder.setView(contentView);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.mi_home_device_ignore), null);
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.mi_home_device_start_binding), null);
        activity.showDialog3();
        //Thread
        handlerThread = new HandlerThread("MiuiMiHomeController");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new PreferenceWriteHandler(looper, activity);
        Cursor cursor = null;
        providerUri = Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome");
        try {
            cursor = activity.getContentResolver().query(providerUri, new String[]{"times"}, "deviceaddress = ?", new String[]{deviceAddress}, null);
            // No row exists for this address yet, so one is inserted with times 0 and the Wi-Fi
            // MAC; queryTimes and updateTimes can then find it. A failing query or insert is only
            // logged, and the alert is still shown.
            if (cursor.getCount() == 0) {  // first request
                //when the count is 0, we first set the value to 0
                ContentValues values = new ContentValues();
                values.put("deviceaddress", deviceAddress);
                values.put("times", 0);
                values.put("wifimac", wifiMac);
                activity.getContentResolver().insert(providerUri, values);
            }
        } catch (Exception e) {
            Log.e("MiuiMiHomeController", "error " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This is the same device bundle that showDeviceAlert gives the button listeners. Message
        // code 1 hands it to the handler thread.
        Bundle bundle = new Bundle();
        bundle.putInt("sctype", scType);
        bundle.putString("did", String.valueOf(deviceId));
        bundle.putString("device_model", deviceModel);
        bundle.putString("mac", deviceAddress);
        bundle.putBoolean("scstatus", scStatus);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1, bundle));
        }
        showDeviceAlert();
    }

    /**
     * Reads the positive button label first, then stops the handler thread and drops any messages
     * still queued for it.
     */
    public void onAlertDismissed() {
        String btnText = alertDialog.getButton(this.positiveButtonId).getText().toString();
        String downloadString = activity.getString(R.string.mi_home_device_ignore);
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (active) {
            int timesFinsh = queryTimes();
            // Capped increment: -1 (no row) becomes 0, 2 becomes 3, and 3 stays 3.
            if (timesFinsh < 3) {
                timesFinsh++;
            }
            updateTimes(timesFinsh);//the device times plus 1, the largest is 3
            // If the positive label equals the ignore string, the device alert is shown again. Any
            // other label stores "<address>,<epoch millis>" under miui_nearby_delay_device,
            // replacing the previous value.
            if (btnText.equals(downloadString)) {
                showDeviceAlert();
            } else {
                //we put the current time miliseconds into settings.global
                String timeMills = String.valueOf(new Date().getTime());
                Settings.Global.putString(activity.getContentResolver(), "miui_nearby_delay_device", deviceAddress + "," + timeMills);
            }
        }
        // Sent on every dismissal, whether active or not, and addressed only to the smarthome
        // package.
        Intent disappearIntent = new Intent("miui.intent.action.NEARBY_MIHOME_DISAPPEAR");
        disappearIntent.setPackage("com.xiaomi.smarthome");
        activity.sendBroadcast(disappearIntent);
        Log.d("MiuiMiHomeController", "indicate the disappear of alert to mihome");
    }

    /**
     * Refreshes picturePath from files already on disk without starting a download. It redraws the
     * image only while the positive button shows the start-binding label, so the app prompts keep
     * their logo.
     */
    public void updateResource() {
        Log.d("MiuiMiHomeController", "update resource");
        String btnText = alertDialog.getButton(this.positiveButtonId).getText().toString();
        picturePath = MiuiMiHomeDownloadManager.getDevPathWithoutDownload(activity, deviceId);
        if (btnText.equals(activity.getString(R.string.mi_home_device_start_binding))) {
            loadPicture((ImageView) this.contentView.findViewById(R.id.imageViewBox), picturePath);  //if exist, updateResource, or keep the default picture.
        }
    }

    protected void setImage(View view, int resId) {
        ((ImageView) view.findViewById(R.id.imageViewBox)).setImageDrawable(activity.getDrawable(resId));
    }

    /**
     * Turns the dialog into a download prompt: logo, up to four message lines, the positive button
     * hidden, and the negative button relabelled to download with FindDeviceClickListener.
     */
    protected void showSmartHomeNotFound() {
        toggleLayouts(contentView, true);
        setImage(contentView, imageRes);
        TextView messageView = (TextView) contentView.findViewById(R.id.textViewDeviceName);
        messageView.setMaxLines(4);
        bindTitleAndMessage(contentView, firstTitleRes, firstMessageRes, true);
        adjustImageLayout();
        alertDialog.getButton(positiveButtonId).setVisibility(View.GONE);
        alertDialog.getButton(negativeButtonId).setVisibility(View.VISIBLE);
        alertDialog.getButton(negativeButtonId).setText(R.string.mihome_app_download);
        alertDialog.getButton(negativeButtonId).setOnClickListener(new FindDeviceClickListener(this));
    }

    /**
     * Restores the device view: one-line name, found-device title and device picture. alertDialog
     * is fetched from the activity before the buttons are relabelled. The visible labels therefore
     * come from these setText calls: negative shows ignore with CancelClickListener, positive
     * shows start binding with ConnectClickListener.
     */
    protected void showDeviceAlert() {
        alertDialogBuilder.setView(contentView);
        TextView messageView = (TextView) contentView.findViewById(R.id.textViewDeviceName);
        messageView.setMaxLines(1);
        toggleLayouts(contentView, true);
        modifyView(contentView, deviceName);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.mi_home_device_ignore), null);
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.mi_home_device_start_binding), null);
        loadPicture((ImageView) this.contentView.findViewById(R.id.imageViewBox), picturePath);
        alertDialog = activity.getAlertDialog();
        alertDialog.getButton(negativeButtonId).setVisibility(View.VISIBLE);
        alertDialog.getButton(negativeButtonId).setText(R.string.mi_home_device_ignore);
        alertDialog.getButton(positiveButtonId).setVisibility(View.VISIBLE);
        alertDialog.getButton(positiveButtonId).setText(R.string.mi_home_device_start_binding);
        // Mirrors the bundle sent to the handler in start2.
        Bundle bundle = new Bundle();
        bundle.putInt("sctype", scType);
        bundle.putString("did", String.valueOf(deviceId));
        bundle.putString("device_model", deviceModel);
        bundle.putString("mac", deviceAddress);
        bundle.putBoolean("scstatus", scStatus);
        alertDialog.getButton(negativeButtonId).setOnClickListener(new CancelClickListener(this, bundle));
        alertDialog.getButton(positiveButtonId).setOnClickListener(new ConnectClickListener(this, bundle));
        return;
    }

    /**
     * true shows groupConnectSuccess and hides groupConnectIgnore; false does the reverse. Every
     * caller here passes true.
     */
    protected void toggleLayouts(View contentView, boolean z) {
        RelativeLayout layoutNext = (RelativeLayout) contentView.findViewById(R.id.groupConnectSuccess);
        RelativeLayout layoutFind = (RelativeLayout) contentView.findViewById(R.id.groupConnectIgnore);
        if (z) {
            layoutNext.setVisibility(View.VISIBLE);
            layoutFind.setVisibility(View.GONE);
        } else {
            layoutNext.setVisibility(View.GONE);
            layoutFind.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as showSmartHomeNotFound, but with the update title, message and button text and
     * SilentFindClickListener.
     */
    protected void showOldVersionPrompt() {
        toggleLayouts(contentView, true);
        TextView messageView = (TextView) contentView.findViewById(R.id.textViewDeviceName);
        messageView.setMaxLines(4);
        bindTitleAndMessage(contentView, secondTitleRes, secondMessageRes, true);
        setImage(contentView, imageRes);
        adjustImageLayout();
        alertDialog.getButton(positiveButtonId).setVisibility(View.GONE);
        alertDialog.getButton(negativeButtonId).setVisibility(View.VISIBLE);
        alertDialog.getButton(negativeButtonId).setText(R.string.mihome_app_update);
        alertDialog.getButton(negativeButtonId).setOnClickListener(new SilentFindClickListener(this));
    }
    //set the times
    protected void updateTimes(int times) {
        // Rows are matched by address, so this update changes nothing unless start2 inserted a row
        // first.
        providerUri = Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome/deviceaddress");
        ContentValues values = new ContentValues();
        values.put("deviceaddress", deviceAddress);
        values.put("times", times);
        activity.getContentResolver().update(providerUri, values, "deviceaddress = ?", new String[]{deviceAddress});
    }
    //load the picture from local path
    public void loadPicture(View imageView, String deviceName2) {
        // deviceName2 is used as a file path. The current drawable stays in place when the view or
        // path is missing or the file does not decode.
        if (imageView == null || TextUtils.isEmpty(deviceName2)) {
            Log.e("MiuiMiHomeController", "picture not exist to update");
            return;
        }
        Bitmap bm = BitmapFactory.decodeFile(deviceName2);
        if (bm == null) {
            Log.e("MiuiMiHomeController", " picture not exist for decode");
            return;
        }
        ((ImageView) imageView).setImageDrawable(new BitmapDrawable(activity.getResources(), bm));
    }
}
