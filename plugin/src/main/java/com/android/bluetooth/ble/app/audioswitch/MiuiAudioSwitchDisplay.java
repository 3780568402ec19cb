/*
 * Presents headset auto-switch status to the user. The connecting, connected, disconnected and
 * failed methods forward a title and the headset's device id to the notification API, and also
 * store that title, text and icon choice in fields. A main-looper handler created by start() can
 * show an overlay toast window and a custom notification, but it acts on its messages only when
 * UI_DEBUG is on. The overlay is added through WindowManager and removed after a timeout message
 * or when it is dragged. connectNotification records the headset's name and address and marks the
 * next connecting toast as needing confirmation. Notification layout, view and icon ids are looked
 * up by name in the context's package.
 */
package com.android.bluetooth.ble.app.audioswitch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bluetooth.ble.app.fastconnect.MiuiBluetoothNotificationApi;
import com.xiaomi.bluetooth.peripheral.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiAudioSwitchDisplay {

    public static final String TAG = "plgin_MiuiAudioSwitchDisplay";
    /**
     * Read once at class load from the log property. When it is false, the handler ignores every
     * toast and notification message, and showConnectingToast uses the new-notification title.
     */
    public static final boolean UI_DEBUG = Log.isLoggable("MiuiBluetoothOLDUITest", Log.VERBOSE);
    private static final boolean DEBUG = MiuiAutoSwitchConst.DEBUG;

    /**
     * Handler message codes. MSG_SHOW_TOAST carries the Context in obj and the display time in
     * milliseconds in arg1; the other codes carry only the Context.
     */
    public static final int MSG_SHOW_TOAST = 101;
    public static final int MSG_SHOW_TOAST_TIMEOUT = 102;
    public static final int MSG_SHOW_NOTIFICATION = 103;
    public static final int MSG_CANCEL_NOTIFICATION = 104;
    /**
     * Display times in milliseconds, meant as arg1 of MSG_SHOW_TOAST.
     */
    public static final int CONNECTING_TOAST_SHOW_TIMEOUT = 10000;
    public static final int CONNECTED_TOAST_SHOW_TIMEOUT = 3000;

    /**
     * Both PendingIntents use the same action and package, and extras are ignored when intents are
     * matched, so these distinct request codes keep the button intent and the whole-notification
     * intent apart.
     */
    private static final int NOTIFI_PENDINGINTENT_REQUEST_CODE_CONNECT = 1;
    private static final int NOTIFI_PENDINGINTENT_REQUEST_CODE_CLICK = 2;

    /**
     * Used both as the channel id and as the notification tag; together with mID it is the key
     * that cancleNotificationtest cancels.
     */
    private static String mChannelName = "Auto_Switch_Notification";
    private static int mID = 10083;
    private Handler mMainHandler = null;
    /**
     * Only one overlay view is kept at a time; addShowToastView removes the previous view before
     * replacing it.
     */
    private View mToastView = null;
    private WindowManager.LayoutParams mParam = null;
    private WindowManager mWindowManager = null;

    /**
     * Title, text and light/dark icon of the last status shown, kept so buidToastView builds the
     * overlay with the same content.
     */
    private String mContenttextOfToastView = "";
    private String mTitleOfToastView = "";
    private boolean mIsLightOfImage = true;
    /**
     * Set by connectNotification and read by the no-argument showConnectNotification; both stay
     * empty until connectNotification runs.
     */
    private String mContenttextNotification = "";
    private String mAddressNotification = "";
    private MiuiCandidateDeviceManager.HeadsetState mHeadsetState = null;
    /**
     * True between connectNotification and the next showConnectingToast, which passes the value on
     * and then resets it.
     */
    private boolean mNotificationWithConfirm = false;

    private int mStatebarType = 0;

    private final int SHOW_CONNECTING_TOAST = 1;
    private final int SHOW_CONNECTED_TOAST = 2;
    private final int SHOW_DISCONNECTED_TOAST = 3;
    private final int SHOW_CONNECTED_FAIL_TOAST = 4;

    /**
     * Holds the display and the context weakly, so the view's listener does not keep them alive;
     * once either is collected, touches are ignored.
     */
    private static class ToastViewTouchListener implements View.OnTouchListener {
        private WeakReference<MiuiAudioSwitchDisplay> mAudioSwitchDisplay;
        private WeakReference<Context> mContext;

        public ToastViewTouchListener(MiuiAudioSwitchDisplay miuiAudioSwitchDisplay,
                                      Context context) {
            mAudioSwitchDisplay = new WeakReference<>(miuiAudioSwitchDisplay);
            mContext = new WeakReference<>(context);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                if (mAudioSwitchDisplay != null && mAudioSwitchDisplay.get() != null && mContext
                        != null &&
                        mContext.get() != null) {
                    mAudioSwitchDisplay.get().handleOnTouchEvent(view, event, mContext.get());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false leaves the event unconsumed, so the view's normal touch handling
            // still runs.
            return false;
        }
    }

    /**
     * Runs on the main looper. The display is held weakly, so it can be collected while messages
     * are still pending; those messages then do nothing.
     */
    private static class UiWorkHandler extends Handler {

        private WeakReference<MiuiAudioSwitchDisplay> mAudioSwitchDisplay;

        public UiWorkHandler(Looper looper, MiuiAudioSwitchDisplay miuiAudioSwitchDisplay) {
            super(looper);
            mAudioSwitchDisplay = new WeakReference<>(miuiAudioSwitchDisplay);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                int type = msg.what;
                Log.d(TAG, "handle message: " + type);
                switch (type) {

                    case MSG_SHOW_TOAST: {
                        Context context = (Context) msg.obj;
                        int showTimeout = msg.arg1;
                        // Dropping any pending timeout first gives each new toast its full time.
                        // For example, a 10000 ms toast shown at 0 s and then a 3000 ms toast
                        // shown at 2 s is removed at 5 s, not at 10 s.
                        removeMessages(MSG_SHOW_TOAST_TIMEOUT);
                        if (UI_DEBUG && mAudioSwitchDisplay != null && mAudioSwitchDisplay.get()
                                != null) {
                            mAudioSwitchDisplay.get().addShowToastView(context);
                        }
                        // The timeout is scheduled even when UI_DEBUG is off; its handling then
                        // does nothing.
                        sendMessageDelayed(obtainMessage(MSG_SHOW_TOAST_TIMEOUT, context),
                                showTimeout);
                    }
                    break;

                    case MSG_SHOW_TOAST_TIMEOUT: {
                        Context context = (Context) msg.obj;
                        if (UI_DEBUG && mAudioSwitchDisplay != null && mAudioSwitchDisplay.get()
                                != null) {
                            mAudioSwitchDisplay.get().removeShowToastView(context);
                        }
                    }
                    break;

                    case MSG_SHOW_NOTIFICATION: {
                        Context context = (Context) msg.obj;
                        if (UI_DEBUG && mAudioSwitchDisplay != null && mAudioSwitchDisplay.get()
                                != null) {
                            mAudioSwitchDisplay.get().showConnectNotification(context);
                        }
                    }
                    break;

                    case MSG_CANCEL_NOTIFICATION: {
                        Context context = (Context) msg.obj;
                        if (UI_DEBUG && mAudioSwitchDisplay != null && mAudioSwitchDisplay.get()
                                != null) {
                            mAudioSwitchDisplay.get().cancleNotificationtest(context);
                        }
                    }
                    break;

                    default: {

                    }
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Safe to call more than once. It must run before cancleNotification, which posts nothing
     * while the handler is null.
     */
    public void start() {
        try {
            if (mParam == null) {
                mParam = buildWindowParams();
            }
            if (mMainHandler == null) {
                mMainHandler = new UiWorkHandler(Looper.getMainLooper(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only drops the references. Messages already queued keep their handler and still run on the
     * main looper.
     */
    public void stop() {
        try {
            if (mMainHandler != null) {
                mMainHandler = null;
            }
            if (mHeadsetState != null) {
                mHeadsetState = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConnectingToast(Context context,
                                    MiuiCandidateDeviceManager.HeadsetState headsetState) {
        try {
            if (UI_DEBUG) {
                mTitleOfToastView = context.getString(R.string.headset_autoswitch_connecting);
            } else {
                mTitleOfToastView = context.getString(R.string.headset_new_notification_connecting);
            }
            // If headsetState is null, this call throws, and the catch ends the method with no
            // toast shown.
            mContenttextOfToastView = headsetState.getName();
            mHeadsetState = headsetState;
            mIsLightOfImage = true;
            // Passes the confirm flag and then clears it, so only the first connecting toast after
            // connectNotification is sent with true.
            MiuiBluetoothNotificationApi.showNewConnectingToast(mTitleOfToastView,
                    mNotificationWithConfirm, headsetState.getDeviceId());
            mNotificationWithConfirm = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showConnectedToast(Context context,
                                   BluetoothDevice device,
                                   MiuiCandidateDeviceManager.HeadsetState headsetState) {
        try {
            Log.d(TAG, "device: " + device);
            mTitleOfToastView = context.getString(R.string.headset_autoswitch_connected);
            mContenttextOfToastView = device.getName();
            mHeadsetState = headsetState;
            mIsLightOfImage = true;

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            Log.d(TAG, "handle headsetState: " + mHeadsetState);
            BluetoothDevice headSetDevice = null;
            // The headset device is resolved from the stored state's address, not from the device
            // argument, which supplies only the text.
            if (bluetoothAdapter != null && mHeadsetState != null) {
                headSetDevice = bluetoothAdapter.getRemoteDevice(mHeadsetState.getAddress());
            }
            // If headsetState is null, this read throws, and the catch ends the call before the
            // connected toast is sent.
            int batteryLeft = mHeadsetState.getBatteryLeft();
            int batteryRight = mHeadsetState.getBatteryRight();
            MiuiBluetoothNotificationApi.showNewConnectedToast(
                    1,
                    batteryLeft, batteryRight,
                    1, headSetDevice,
                    mHeadsetState.getDeviceId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDisConnectedToast(Context context,
                                      String headsetName,
                                      String deviceName,
                                      MiuiCandidateDeviceManager.HeadsetState headsetState) {
        try {
            // String.format inserts deviceName into the localized disconnected text.
            mTitleOfToastView = String.format(context.getString(R.string.headset_autoswitch_disconnected), deviceName);
            mContenttextOfToastView = headsetName;
            mHeadsetState = headsetState;
            mIsLightOfImage = true;
            MiuiBluetoothNotificationApi.showNewDisConnectedToast(mTitleOfToastView,
                    headsetState.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showConnectedFailedToast(Context context,
                                         MiuiCandidateDeviceManager.HeadsetState headsetState) {
        try {
            mTitleOfToastView = context.getString(R.string.headset_autoswitch_fialed);
            mContenttextOfToastView = headsetState.getName();
            mHeadsetState = headsetState;
            // False makes buidToastView use the dark headset icon for a failed connection.
            mIsLightOfImage = false;
            MiuiBluetoothNotificationApi.showNewConnectedFailedToast(mTitleOfToastView,
                    headsetState.getDeviceId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when DEBUG is on: it opens the overlay permission screen for this package and
     * shows a hint. Otherwise, a missing permission simply stops the overlay.
     */
    private void requestPermission(Context context) {
        if (DEBUG) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                    , Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
            Toast.makeText(context, context.getString(R.string.headset_autoswitch_test_no_alert_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overlay window that wraps its content and sits 100 px below the top. NOT_FOCUSABLE and
     * NOT_TOUCH_MODAL let input outside it reach the windows underneath. TYPE_APPLICATION_OVERLAY
     * needs the draw-over-apps permission that addShowToastView checks.
     */
    private WindowManager.LayoutParams buildWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP;
        params.y = 100;
        return params;
    }

    public void connectNotification(Context context,
                                    MiuiCandidateDeviceManager.HeadsetState headsetState) {

        try {
            // The button label is joined directly to the headset name with no separator.
            mTitleOfToastView =
                    context.getString(R.string.headset_autoswitch_connect_button) + headsetState.getName();
            mContenttextNotification = headsetState.getName();
            mAddressNotification = headsetState.getAddress();
            mHeadsetState = headsetState;

            MiuiBluetoothNotificationApi.showNewConnectNotification(mTitleOfToastView, mAddressNotification,
                    headsetState.getDeviceId());
            // Set only after the show call returns, so if that call throws, the flag is left
            // unchanged.
            mNotificationWithConfirm = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConnectNotificationReflect(Context context) {
        try {
            Class clazz = Class.forName("com.android.bluetooth.ble.app.headset.audioswitch" +
                    ".MiuiAudioSwitchDisplay");
            Method method = clazz.getMethod("connectNotification", Context.class, String.class,
                    (String.class));
            method.invoke(null, context, mContenttextNotification, mAddressNotification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the cancel to the main handler. The cancel itself runs only when UI_DEBUG is on, and
     * nothing is posted before start().
     */
    public void cancleNotification(Context context) {
        try {
            if (mMainHandler != null) {
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_CANCEL_NOTIFICATION,
                        context));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void cancleNotificationReflect(Context context) {
        try {
            Class clazz = Class.forName("com.android.bluetooth.ble.app.headset.audioswitch" +
                    ".MiuiAudioSwitchDisplay");
            Method method = clazz.getMethod("cancleNotification", Context.class);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConnectNotification(Context context) {
        // Uses the name and address recorded by the last connectNotification; these are empty
        // strings if it never ran.
        showConnectNotification(context, mContenttextNotification, mAddressNotification);
    }

    public void showConnectNotification(Context context, String content, String address) {
        try {
            Log.d(TAG, "connectNotification");
            // getIdentifier returns 0 for a name that is missing from the context's package, and
            // that 0 is passed on unchanged.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), MiuiAudioSwitchDisplay
                    .getLayoutId(context, "audio_switch_notification"));
            String title = context.getString(R.string.headset_autoswitch_connect_title);
            remoteViews.setTextViewText(MiuiAudioSwitchDisplay.getId(context,
                    "title"), context.getString(R.string.headset_autoswitch_connect_title));
            remoteViews.setTextViewText(MiuiAudioSwitchDisplay.getId(context, "text"),
                    content);
            remoteViews.setImageViewResource(MiuiAudioSwitchDisplay.getId(context,
                    "image"), MiuiAudioSwitchDisplay.getDrawableId(context,
                    "ic_audio_switch_headset"));

            // The button intent carries the headset address so the receiver knows which device to
            // connect. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the newest
            // address is delivered.
            Intent clickintent = new Intent("com.xiaomi.bluetooth.headset.autoswitch.connect");
            clickintent.setPackage("com.xiaomi.bluetooth");
            clickintent.putExtra("EXTRA_ADDRESS", address);
            PendingIntent connectPendingIntent =
                    PendingIntent.getBroadcast(context, NOTIFI_PENDINGINTENT_REQUEST_CODE_CONNECT
                            , clickintent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(MiuiAudioSwitchDisplay.getId(context,
                    "button"), connectPendingIntent);

            // A tap on the notification body sends the same action without an address.
            Intent clickIntent = new Intent("com.xiaomi.bluetooth.headset.autoswitch.connect");
            clickIntent.setPackage("com.xiaomi.bluetooth");
            PendingIntent clickPendingIntent =
                    PendingIntent.getBroadcast(context, NOTIFI_PENDINGINTENT_REQUEST_CODE_CLICK,
                            clickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(MiuiAudioSwitchDisplay.getId(context,
                    "audioSwitchnotification"), clickPendingIntent);

            NotificationManager mManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every call with the same id. Its null sound keeps it
            // silent despite the high importance.
            NotificationChannel notificationChannel = new NotificationChannel(mChannelName,
                    title, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            mManager.createNotificationChannel(notificationChannel);
            // Auto-cancel removes the notification when tapped, and setTimeoutAfter removes it
            // after 3000 ms otherwise.
            Notification.Builder builder = new Notification.Builder(context, mChannelName).setSmallIcon(MiuiAudioSwitchDisplay.getDrawableId(context, "ic_audio_switch_headset"))
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setCustomContentView(remoteViews)
                    .setAutoCancel(true)
                    .setTimeoutAfter(3000);

            Notification notification = builder.build();
            // Reusing the same tag and id replaces an earlier notification instead of adding a
            // second one.
            mManager.notify(mChannelName, mID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancleNotificationtest(Context context) {
        Log.d(TAG, "cancle notification");
        try {
            NotificationManager mManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by the same tag and id pair that showConnectNotification posts with.
            mManager.cancel(mChannelName, mID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a resource by name in the context's own package. Both an unknown name and an
     * exception yield 0, so callers cannot tell the two apart.
     */
    public static int getLayoutId(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "layout",
                    context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getId(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "id",
                    context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getDrawableId(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "drawable",
                    context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void addShowToastView(Context context) {
        try {
            // Without overlay permission the view cannot be added, so the method stops here, after
            // the debug-only permission prompt.
            if (!Settings.canDrawOverlays(context)) {
                Log.d(TAG, "no overly permission");
                requestPermission(context);
                return;
            }
            // Removing the earlier view first ensures that at most one overlay is on screen.
            if (mToastView != null) {
                Log.d(TAG, "mToastView is not null when showing!");
                removeView(context, mToastView);
            }

            // The new view is built from the stored title, text and icon choice, and then attached
            // with mParam.
            mToastView = buidToastView(context);
            updateView(context, mToastView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeShowToastView(Context context) {
        try {
            if (!Settings.canDrawOverlays(context)) {
                Log.d(TAG, "no overly permission");
                requestPermission(context);
                return;
            }
            if (mToastView != null) {
                removeView(context, mToastView);
            } else {
                Log.d(TAG, "mToastView is null when remove!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View buidToastView(Context context) {
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(R.layout.audio_switch_toast, null);
            ((TextView) view.findViewById(R.id.title)).setText(mTitleOfToastView);
            ((TextView) view.findViewById(R.id.text)).setText(mContenttextOfToastView);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            // Connecting, connected and disconnected set the light icon; the failed toast sets the
            // dark one.
            if (mIsLightOfImage) {
                imageView.setImageResource(R.drawable.ic_audio_switch_headset);
            } else {
                imageView.setImageResource(R.drawable.ic_audio_switch_headset_dark);
            }

            if (view != null) {
                // Lets a drag on the overlay dismiss it through handleOnTouchEvent.
                view.setOnTouchListener(new ToastViewTouchListener(this, context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void updateView(Context context, View view) {
        try {
            // The WindowManager is fetched lazily from the first context given and then reused.
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE);
            }

            if (mWindowManager != null) {
                // WindowManager throws when a view is added twice, so an attached or null view is
                // only logged.
                if (view != null && !view.isAttachedToWindow()) {
                    Log.d(TAG, "add view");
                    mWindowManager.addView(view, mParam);
                } else {
                    Log.d(TAG, "add failed, reason: " + view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeView(Context context, View view) {
        try {
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE);
            }

            // Only views still attached are removed, so a second call for the same view does
            // nothing.
            if (mWindowManager != null && view != null && view.isAttachedToWindow()) {
                Log.d(TAG, "remove view");
                mWindowManager.removeView(view);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void handleOnTouchEvent(View view, MotionEvent motionEvent, Context context) {
        try {
            if (view == null || motionEvent == null) {
                return;
            }
            int action = motionEvent.getAction();
            // Only a drag (ACTION_MOVE) dismisses the overlay; a plain tap leaves it until the
            // timeout removes it.
            if (action == MotionEvent.ACTION_MOVE) {
                removeView(context, view);
            }
            Log.d(TAG, "handleOnTouchEvent" + motionEvent.getAction());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the wear state bits from the headset service and maps them to 0 (none), 1, 2 or 3.
    private int getDeviceWearState(BluetoothDevice device) {
        int result = 0x00;
        try {
            // The service instance is read from a public static field; if it is null, the result
            // stays 0.
            Class sClass =
                    Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService");
            Field sInstanceField = sClass.getField("mBluetoothHeadsetService");
            sInstanceField.setAccessible(true);
            Object sInstance = sInstanceField.get(null);
            Log.d(TAG, "service: " + sInstance);
            if (sInstance == null) {
                return result;
            }

            Class classSingle = sInstance.getClass();
            Method getInstance = classSingle.getDeclaredMethod(
                    "getDeviceWearState",
                    BluetoothDevice.class);
            // The method returns a Byte, which is unboxed and widened to int before the bits are
            // tested.
            int deviceWearState = (Byte) getInstance.invoke(sInstance, device);
            boolean isOnLeft =
                    (deviceWearState & 2) != 0;
            boolean isOnRight =
                    (deviceWearState & 1) !=
                            0;
            boolean isOnCase =
                    (deviceWearState & 8) != 0;
            boolean isOnWare =
                    (deviceWearState & 4) != 0;

            // Worked values: 0x0C (case and wear only) gives 1, 0x08 gives 2, and 0x04 gives 3. A
            // state with the left bit and the case bit, such as 0x0A, matches no branch and stays
            // 0.
            if (isOnCase && !isOnLeft && isOnWare && !isOnRight)
                result = 1;
            else if (isOnCase && !isOnLeft && !isOnWare)
                result = 2;
            else if (!isOnCase && isOnWare && !isOnRight)
                result = 3;

        } catch (Exception e) {
            // Any reflection or cast failure is logged, and 0 is returned.
            Log.i(TAG, e.getMessage(), e);
        }
        return result;
    }


}
