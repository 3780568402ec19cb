/*
 * Shows a dialog asking the user to install a new Bluetooth plugin version and carries out the
 * restart that follows. onCreate builds the dialog from version infos and a max size read from
 * global settings, and wires OK and Cancel to helper listeners. It also creates an AlertHandler,
 * listens for adapter state changes and for the fast-connect scan setting, and sends a broadcast
 * to the app package. The static call, get and set accessors let those helpers reach the private
 * steps: going home and telling settings to stop, killing the app process, toggling or restarting
 * the adapter, and posting a notification. The static running flag is cleared by finish and
 * onDestroy.
 */
package com.android.bluetooth.ble.app.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;

import com.android.bluetooth.ble.BaseDialogActivity;
import com.android.bluetooth.ble.app.Constants;
import com.iqiyi.android.qigsaw.core.common.ProcessUtil;
import com.xiaomi.bluetooth.R;

public class MiuiUpdatePluginsAlertActivity extends BaseDialogActivity{
    private static final String TAG = MiuiUpdatePluginsAlertActivity.class.getCanonicalName();
    /**
     * Set to this in onCreate and read by helpers through getActivity; it is null until onCreate
     * runs.
     */
    private MiuiUpdatePluginsAlertActivity activity = null;
    /**
     * Static, so it is shared by every instance in the process; outside this class it changes only
     * through setRunning, and finish and onDestroy reset it to false.
     */
    private static boolean running = false;

    private BroadcastReceiver stateReceiver = null;
    /**
     * Becomes true only when restartBluetoothAdapter finds the adapter enabled and turns it off;
     * helpers read and reset it through the accessors.
     */
    private boolean bluetoothRestarting = false;
    private ContentObserver settingObserver;
    /**
     * Created in onCreate and set to null in onDestroy after pending message 1 is removed.
     */
    protected Handler handler = null;

    private static String channelId = "BTPluginUpdate";

    // Accessors used by the helper classes of this package.
    static MiuiUpdatePluginsAlertActivity getActivity(MiuiUpdatePluginsAlertActivity alertActivity) {
        return alertActivity.activity;
    }

    static boolean isBluetoothRestarting(MiuiUpdatePluginsAlertActivity alertActivity) {
        return alertActivity.bluetoothRestarting;
    }

    static void setBluetoothRestarting(MiuiUpdatePluginsAlertActivity alertActivity, boolean restarting) {
        alertActivity.bluetoothRestarting = restarting;
    }

    static boolean callReadFastConnectScanSetting(MiuiUpdatePluginsAlertActivity alertActivity) {
        return alertActivity.readFastConnectScanSetting();
    }

    static void callGoHomeAndSendStopBroadcast(MiuiUpdatePluginsAlertActivity alertActivity) {
        alertActivity.goHomeAndSendStopBroadcast();
    }

    static void callKillXiaomiBluetoothProcess(MiuiUpdatePluginsAlertActivity alertActivity) {
        alertActivity.killXiaomiBluetoothProcess();
    }

    static void callRestartBluetoothAdapter(MiuiUpdatePluginsAlertActivity alertActivity) {
        alertActivity.restartBluetoothAdapter();
    }

    static void callSetBluetoothEnabled(MiuiUpdatePluginsAlertActivity alertActivity, boolean enabled) {
        alertActivity.setBluetoothEnabled(enabled);
    }

    static void callShowUpdateNotification(MiuiUpdatePluginsAlertActivity alertActivity) {
        alertActivity.showUpdateNotification();
    }

    static String getTag() {
        return TAG;
    }

    static boolean isRunning() {
        return running;
    }

    static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    /**
     * True only when the global value is exactly 1; a missing setting reads as -1, and that or any
     * other value gives false.
     */
    private boolean readFastConnectScanSetting() {
        int enabled = Settings.Global.getInt(getContentResolver(), "is_fastconnect_scan_enable", -1);
        return enabled == 1;
    }

    /**
     * Launches the home screen with no transition animation first. The stop broadcast is then
     * limited to the settings package and to receivers holding the update permission, and
     * FLAG_RECEIVER_INCLUDE_BACKGROUND lets manifest receivers of background apps get it.
     */
    private void goHomeAndSendStopBroadcast() {
        Intent mainIntent = new Intent("android.intent.action.MAIN");
        mainIntent.addCategory("android.intent.category.HOME");
        startActivity(mainIntent);
        overridePendingTransition(0, 0);

        Intent intent = new Intent("com.android.settings.action.STOP_TO_UPDATE_BLUETOOTH_PLUGINS");
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        intent.setPackage("com.android.settings");
        sendBroadcast(intent, "com.android.settings.permission.UPDATE_NEW_BLUETOOTH_PLUGINS");
    }

    private void killXiaomiBluetoothProcess() {
        ProcessUtil.killEspecialProcess(this, new String[]{"com.xiaomi.bluetooth"});
    }

    /**
     * The receiver is kept in stateReceiver so onDestroy can unregister it; RECEIVER_EXPORTED lets
     * broadcasts from other apps reach it.
     */
    private void registerStateReceiver() {
        stateReceiver = new BluetoothStateReceiver(this);
        IntentFilter broadcast_filter = new IntentFilter();
        broadcast_filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, broadcast_filter, RECEIVER_EXPORTED);
    }

    /**
     * With an enabled adapter it sets bluetoothRestarting, disables the adapter and does not
     * finish here. With no adapter, or a disabled one, the flag keeps its earlier value, and only
     * if that value is false is the app process killed and the activity finished at once.
     */
    private void restartBluetoothAdapter() {

        try {
            Log.d(TAG, "restart BluetoothAdapter ");
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                bluetoothRestarting = true;
                setBluetoothEnabled(false);
            }

            if (!bluetoothRestarting) {
                killXiaomiBluetoothProcess();
                finish();
            }
        } catch (Exception e) {
            Log.d(TAG, "Error " + e);
        }
    }

    /**
     * enable and disable only start the state change, so the logged isEnabled value can still show
     * the old state.
     */
    private void setBluetoothEnabled(boolean enabled) {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                if (enabled) {
                    mBluetoothAdapter.enable();
                } else {
                    mBluetoothAdapter.disable();
                }

                Log.d(TAG, "BluetoothAdapter status: " + mBluetoothAdapter.isEnabled());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error " + e);
        }
    }

    private void showUpdateNotification(){
        Log.d(TAG, "showNotification notification: ");
        String title = getString(R.string.plugin_update_notification_title);
        String text = getString(R.string.new_version_is_installing);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // createNotificationChannel with an existing id updates that channel rather than adding a
        // second one, so calling this again is harmless.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.plugin_update_notification_title), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);

        Intent downloadIntent = new Intent(this, MiuiUpdatePluginsAlertActivity.class);
        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification reopens this activity in a new task. FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent with request code 0, and FLAG_IMMUTABLE stops
        // receivers from changing it.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, downloadIntent, flags);

        Notification.Builder builder = new Notification.Builder(this,channelId);
        builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setColor(this.getColor(android.R.color.system_notification_accent_color))
                .setPriority(Notification.PRIORITY_MAX);

        // The same tag and id on each call replace the earlier notification instead of stacking
        // another; UserHandle.ALL posts it for every user.
        notificationManager.notifyAsUser("miBTPluginupdate", 233, builder.build(), UserHandle.ALL);

    }

    @Override
    public void finish() {
        running = false;
        super.finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Every step sits in one try, so an exception part way leaves the later handler, receiver
        // and observer unset; onDestroy checks each of them for null.
        try {
            activity = this;
            dialogBuilder.setIcon(R.drawable.bluetooth_icon);
            dialogBuilder.setTitle(R.string.bt_plugin_new_version);

            String versionInfos = Settings.Global.getString(activity.getContentResolver(),
                    Constants.versionKey + "mi_bt_plugin_version_infos");
            String maxSize = Settings.Global.getString(activity.getContentResolver(),
                    Constants.versionKey +"mi_bt_plugin_version_max_size");
            // The comment joins the two setting strings with '|'. A missing setting prints as the
            // word null, so with neither set the comment reads 'null|null'.
            dialogBuilder.setComment(versionInfos + "|" + maxSize);
            dialogBuilder.setMessage(R.string.bt_plugin_new_version_alert);
            // The OK listener is attached after showDialog, directly on the button fetched from
            // the shown dialog, so a null listener is passed here.
            dialogBuilder.setPositiveButton(getString(R.string.ok),
                    null);
            dialogBuilder.setNegativeButton(getString(R.string.cancel), new AlertCancelListener(this));
            showDialog();

            Button btn_sure = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btn_sure.setOnClickListener(new AlertOkListener(this));


            handler = new AlertHandler(this);
            registerStateReceiver();
            // setPackage limits this broadcast to the app package alone.
            Intent disableIntent = new Intent("com.android.bluetooth.ble.MiuiBluetoothUpdateActivity_destroy");
            disableIntent.setPackage("com.xiaomi.bluetooth");
            activity.sendBroadcast(disableIntent);

            settingObserver = new FastConnectObserver(this, handler);
            // notifyForDescendants is true, and the observer's callbacks run on handler.
            getContentResolver().registerContentObserver(Settings.Global.getUriFor("is_fastconnect_scan_enable"), true, settingObserver);
          } catch (Exception e) {
              Log.d(TAG, "oncreat error: " + e);
          }
        }

        @Override
        public void onDestroy(){
            Log.d(TAG, "onDestroy");
            super.onDestroy();
            running = false;

            try {
                if (stateReceiver != null) {
                    unregisterReceiver(stateReceiver);
                    stateReceiver = null;
                }

                if (handler != null) {
                     if(handler.hasMessages(1)){
                          handler.removeMessages(1);
                     }
                     handler = null;
                }

                if (settingObserver != null) {
                    getContentResolver().unregisterContentObserver(settingObserver);
                    settingObserver = null;
                }
            } catch (Exception e) {
                Log.d(TAG, "onDestroy Error " + e);
            }

        }

}
