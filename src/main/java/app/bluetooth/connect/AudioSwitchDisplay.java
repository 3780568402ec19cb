/*
 * Gives feedback for headset auto-switching in three ways: a floating overlay view added through
 * WindowManager, a system notification with connect actions, and toasts handed to
 * MiuiBluetoothNotificationApi. The show methods first record the text, device name, icon choice
 * and headset info in fields. createToastView and postConnectNotification read those fields later,
 * so the matching show call must come first. initToastHandler has to run before anything is
 * posted, because it creates the layout parameters and the main-looper AudioSwitchHandler that
 * carries out the show, remove, notify and cancel steps. The connecting flag links calls:
 * showNewConnectNotification sets it, and the next showConnectingToast passes it on and clears it.
 */
package app.bluetooth.connect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bluetooth.ble.app.MiuiBluetoothNotificationApi;
import com.xiaomi.bluetooth.R;

public class AudioSwitchDisplay {
    /**
     * channelId is both the channel id and the notification tag; together with notificationId it
     * identifies the one notification that notify posts and cancel removes.
     */
    private static String channelId = "Auto_Switch_Notification";
    /**
     * When this tag is not loggable at VERBOSE, AudioSwitchHandler skips every message and
     * showConnectingToast picks the other text.
     */
    public static final boolean debugLoggable = Log.isLoggable("MiuiBluetoothOLDUITest", Log.VERBOSE);
    /**
     * Gates requestOverlayPermission, so without it a missing permission only logs.
     */
    private static final boolean debugEnabled = AudioSwitchConst.debugAudioSwitch;
    private static int notificationId = 10083;
    private HeadsetInfo headsetInfo = null;
    private View toastView = null;
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager = null;
    private Handler handler = null;
    private String deviceName = "";
    /**
     * toastText, deviceName and showConnectedIcon are read by createToastView the next time the
     * overlay is built.
     */
    private String toastText = "";
    private boolean showConnectedIcon = true;
    /**
     * connectName and deviceAddress are filled by showNewConnectNotification and read by
     * postConnectNotification.
     */
    private String connectName = "";
    private String deviceAddress = "";
    private final int stateConnecting = 1;
    private final int stateConnected = 2;
    private final int stateDisconnected = 3;
    private final int stateFailed = 4;
    /**
     * Set by showNewConnectNotification and cleared after showConnectingToast passes it on.
     */
    private boolean connecting = false;
    private int pendingCount = 0;

    /**
     * Repeated calls create each object only once. Until this has run, postCancelNotification
     * sends nothing and addViewToWindow passes null layout parameters.
     */
    public void initToastHandler() {
        try {
            if (this.layoutParams == null) {
                this.layoutParams = createLayoutParams();
            }
            if (this.handler == null) {
                // Binding to the main looper makes every window and view step run on the UI
                // thread.
                this.handler = new AudioSwitchHandler(Looper.getMainLooper(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These package-level bridges let AudioSwitchHandler and other package classes reach the
     * private view methods.
     */
    static void showToastFromHandler(AudioSwitchDisplay display, Context context) {
        display.showToastView(context);
    }

    static void handleTouchFromHandler(AudioSwitchDisplay display, View view, MotionEvent event, Context context) {
        display.handleTouchEvent(view, event, context);
    }

    static void removeToastFromHandler(AudioSwitchDisplay display, Context context) {
        display.removeToastView(context);
    }

    private void showToastView(Context context) {
        try {
            // Without overlay permission nothing is shown, and the permission screen opens only
            // when debugEnabled is set.
            if (!Settings.canDrawOverlays(context)) {
                Log.d("MiuiAudioSwitchDisplay", "no overly permission");
                requestOverlayPermission(context);
                return;
            }
            // Any earlier overlay is removed first, so at most one is on screen; the new view
            // reflects the current field values.
            if (this.toastView != null) {
                Log.d("MiuiAudioSwitchDisplay", "mToastView is not null when showing!");
                removeViewFromWindow(context, this.toastView);
            }
            this.toastView = createToastView(context);
            addViewToWindow(context, this.toastView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createToastView(Context context) {
        View view = null;
        // If a step throws, the returned view may be null or lack its texts or touch listener;
        // addViewToWindow refuses null.
        try {
            view = LayoutInflater.from(context).inflate(R.layout.audio_switch_toast, null);
            ((TextView) view.findViewById(R.id.title)).setText(this.toastText);
            ((TextView) view.findViewById(R.id.text)).setText(this.deviceName);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            if (this.showConnectedIcon) {
                imageView.setImageResource(R.drawable.ic_audio_switch_headset);
            } else {
                imageView.setImageResource(R.drawable.ic_audio_switch_headset_dark);
            }
            view.setOnTouchListener(new AudioSwitchTouchListener(this, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Type 2038 is the application overlay window type, which is why showing and removing
        // first check canDrawOverlays. The view wraps its content and sits at the top with a 100
        // pixel vertical offset.
        layoutParams.layoutInDisplayCutoutMode = 2;
        layoutParams.width = -2;
        layoutParams.height = -2;
        layoutParams.flags = 65832;
        layoutParams.type = 2038;
        layoutParams.format = -3;
        layoutParams.gravity = 48;
        layoutParams.y = 100;
        return layoutParams;
    }

    private void handleTouchEvent(View view, MotionEvent event, Context context) {
        if (view == null || event == null) {
            return;
        }
        try {
            // Action 2 is MotionEvent.ACTION_MOVE, so dragging the overlay dismisses it; other
            // actions are only logged.
            if (event.getAction() == 2) {
                removeViewFromWindow(context, view);
            }
            Log.d("MiuiAudioSwitchDisplay", "handleOnTouchEvent" + event.getAction());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toastView is kept after removal, so a second removal does nothing because
     * removeViewFromWindow only acts on attached views.
     */
    private void removeToastView(Context context) {
        try {
            if (!Settings.canDrawOverlays(context)) {
                Log.d("MiuiAudioSwitchDisplay", "no overly permission");
                requestOverlayPermission(context);
            } else if (this.toastView != null) {
                removeViewFromWindow(context, this.toastView);
            } else {
                Log.d("MiuiAudioSwitchDisplay", "mToastView is null when remove!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestOverlayPermission(Context context) {
        // Runs only when debugEnabled is set; otherwise a missing permission leaves the overlay
        // unshown, with only a log line.
        if (debugEnabled) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
            Toast.makeText(context, context.getString(R.string.headset_autoswitch_test_no_alert_permission), 0).show();
        }
    }

    private void addViewToWindow(Context context, View view) {
        try {
            if (this.windowManager == null) {
                this.windowManager = (WindowManager) context.getSystemService("window");
            }
            if (this.windowManager != null) {
                // WindowManager throws when asked to add an already attached view, so null and
                // attached views are refused and logged.
                if (view == null || view.isAttachedToWindow()) {
                    Log.d("MiuiAudioSwitchDisplay", "add failed, reason: " + view);
                    return;
                }
                Log.d("MiuiAudioSwitchDisplay", "add view");
                this.windowManager.addView(view, this.layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postCancelNotification(Context context) {
        try {
            if (this.handler != null) {
                Handler handler = this.handler;
                // Message 104 reaches cancelNotification on the main looper, but only when
                // AudioSwitchHandler's debug check passes.
                handler.sendMessage(handler.obtainMessage(104, context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelNotification(Context context) {
        Log.d("MiuiAudioSwitchDisplay", "cancle notification");
        try {
            ((NotificationManager) context.getSystemService("notification")).cancel(channelId, notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the name and address for postConnectNotification and sets connecting for the next
     * showConnectingToast. A null headsetInfo throws before any field changes, and the catch keeps
     * the old values.
     */
    public void showNewConnectNotification(Context context, HeadsetInfo headsetInfo) {
        try {
            this.toastText = context.getString(R.string.headset_autoswitch_connect_button) + headsetInfo.getName();
            this.connectName = headsetInfo.getName();
            this.deviceAddress = headsetInfo.getAddress();
            this.headsetInfo = headsetInfo;
            MiuiBluetoothNotificationApi.showNewConnectNotification(this.toastText, this.deviceAddress, headsetInfo.getDeviceId());
            this.connecting = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeViewFromWindow(Context context, View view) {
        try {
            if (this.windowManager == null) {
                this.windowManager = (WindowManager) context.getSystemService("window");
            }
            if (this.windowManager != null && view != null && view.isAttachedToWindow()) {
                Log.d("MiuiAudioSwitchDisplay", "remove view");
                this.windowManager.removeView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postConnectNotification(Context context) {
        try {
            Log.d("MiuiAudioSwitchDisplay", "connectNotification");
            String str = this.connectName;
            String str2 = this.deviceAddress;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.audio_switch_notification);
            String string = context.getString(R.string.headset_autoswitch_connect_title);
            remoteViews.setTextViewText(R.id.title, context.getString(R.string.headset_autoswitch_connect_title));
            remoteViews.setTextViewText(R.id.text, str);
            remoteViews.setImageViewResource(R.id.image, R.drawable.ic_audio_switch_headset);
            // Both intents use the same action and package, but request codes 1 and 2 keep them as
            // separate PendingIntents. Only the button's intent carries EXTRA_ADDRESS; a tap
            // elsewhere on the notification sends none.
            Intent intent = new Intent("com.xiaomi.bluetooth.headset.autoswitch.connect");
            intent.setPackage("com.xiaomi.bluetooth");
            intent.putExtra("EXTRA_ADDRESS", str2);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 1, intent, 335544320);
            Intent intent2 = new Intent("com.xiaomi.bluetooth.headset.autoswitch.connect");
            intent2.setPackage("com.xiaomi.bluetooth");
            remoteViews.setOnClickPendingIntent(R.id.button, broadcast);
            remoteViews.setOnClickPendingIntent(R.id.audioSwitchnotification, PendingIntent.getBroadcast(context, 2, intent2, 335544320));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            // Importance 4 is high importance, and the channel is silenced by a null sound.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, string, 4);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            // Auto-cancel removes the notification on tap, and the timeout removes it after 3000
            // ms if left alone.
            Notification build = new Notification.Builder(context, channelId).setSmallIcon(R.drawable.ic_audio_switch_headset).setVisibility(1).setCustomContentView(remoteViews).setAutoCancel(true).setTimeoutAfter(3000L).build();
            notificationManager.notify(channelId, notificationId, build);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConnectedFailedToast(Context context, HeadsetInfo headsetInfo) {
        try {
            this.toastText = context.getString(R.string.headset_autoswitch_fialed);
            this.deviceName = headsetInfo.getName();
            this.headsetInfo = headsetInfo;
            // false selects the dark headset icon for the next overlay built.
            this.showConnectedIcon = false;
            MiuiBluetoothNotificationApi.showNewConnectedFailedToast(this.toastText, headsetInfo.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * device supplies the shown name, while headsetInfo supplies the address and both battery
     * levels. A null headsetInfo leaves remoteDevice null, then throws at the battery read, and
     * the catch drops the toast.
     */
    public void showConnectedToast(Context context, BluetoothDevice device, HeadsetInfo headsetInfo) {
        try {
            Log.d("MiuiAudioSwitchDisplay", "device: " + device);
            this.toastText = context.getString(R.string.headset_autoswitch_connected);
            this.deviceName = device.getName();
            this.headsetInfo = headsetInfo;
            this.showConnectedIcon = true;
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            Log.d("MiuiAudioSwitchDisplay", "handle headsetState: " + this.headsetInfo);
            BluetoothDevice remoteDevice = (defaultAdapter == null || this.headsetInfo == null) ? null : defaultAdapter.getRemoteDevice(this.headsetInfo.getAddress());
            MiuiBluetoothNotificationApi.showNewConnectedToast(1, this.headsetInfo.getBatteryLeft(), this.headsetInfo.getBatteryRight(), 1, remoteDevice, this.headsetInfo.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConnectingToast(Context context, HeadsetInfo headsetInfo) {
        try {
            // Which connecting text is used depends only on the debugLoggable tag.
            if (debugLoggable) {
                this.toastText = context.getString(R.string.headset_autoswitch_connecting);
            } else {
                this.toastText = context.getString(R.string.headset_new_notification_connecting);
            }
            this.deviceName = headsetInfo.getName();
            this.headsetInfo = headsetInfo;
            this.showConnectedIcon = true;
            MiuiBluetoothNotificationApi.showNewConnectingToast(this.toastText, this.connecting, headsetInfo.getDeviceId());
            // connecting is passed on and then cleared, so only the first connecting toast after
            // showNewConnectNotification receives true.
            this.connecting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDisconnectedToast(Context context, String deviceName, String mac, HeadsetInfo headsetInfo) {
        try {
            // The disconnected string is a format pattern filled with mac, while deviceName is
            // stored separately for the overlay.
            this.toastText = String.format(context.getString(R.string.headset_autoswitch_disconnected), mac);
            this.deviceName = deviceName;
            this.headsetInfo = headsetInfo;
            this.showConnectedIcon = true;
            MiuiBluetoothNotificationApi.showNewDisConnectedToast(this.toastText, headsetInfo.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
