/*
 * Runs a color calibration session against a Bluetooth LE device and drives the calibration screen
 * and dialog from it. The constructor starts a main-thread handler and a worker thread. After
 * that, initAlgorithm sets up the sensor-backed TvCalibrationManager, the animation path and the
 * GATT callback, and connect opens the LE link. User choices arrive as string tags on dialog
 * buttons. dispatchTag and handleCancelTag turn these into numbered messages for the worker
 * handler and post view tasks to the main looper. The many static accessors expose private state
 * and methods to the task, listener, callback and handler classes that are built with this
 * controller, and release tears everything down.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Path;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.android.bluetooth.ble.app.mitvcalibrate.TvConstants;
import com.android.bluetooth.ble.app.mitvcalibrate.TvUtils;
import app.whitebalance.TvCalibrationManager;

import miuix.appcompat.app.AlertDialog;

/**
 * Controller shared by one activity and its helper classes; every view change goes through a task
 * posted to the main looper, while protocol steps go through workHandler messages 0 (cancel), 1
 * (verify), 2 (start) and 4 (init).
 */
public class MiuiTVCalibrationColorController {

    private BluetoothDevice device;

    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    /**
     * dialogShown, finishing, startPending, isFinishing, calibrateReady and workingFlag are set
     * and read only through the static accessors below, so their meaning lives in the classes that
     * call those accessors.
     */
    private boolean dialogShown = false;
    private boolean finishing = false;
    private boolean startPending = false;
    private boolean isFinishing = false;
    private boolean calibrateReady = false;
    private boolean workingFlag = false;
    public boolean autoReconnect = false;
    public boolean skipVerify = false;
    /**
     * The four path coordinates stay zero until initAlgorithm scales them from the display size,
     * and startPointerAnimation reads them.
     */
    private float pathStartX;
    private float pathEndX;
    private float pathStartY;
    private float pathEndY;

    /**
     * Replaced only inside connect under gattLock, and cleared by connect or release after
     * disconnect and close.
     */
    private BluetoothGatt gatt;


    /**
     * Held by connect while it tears down the old GATT client and opens a new one.
     */
    private Object gattLock = new Object();

    /**
     * Held by sendWorkMessage so that its check, removal and send happen as one step relative to
     * other sendWorkMessage calls.
     */
    private Object handlerLock = new Object();

    /**
     * Weak reference to the activity; get() returns null once the activity is collected, and
     * several methods here call it without a check.
     */
    private WeakReference activityRef;

    private View rootView;
    private LinearLayout centerLayout;
    private RelativeLayout topPanel;
    private RelativeLayout bottomPanel;
    private LinearLayout bottomLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView statusText;
    private TextView actionText;
    private TextView valueText;
    private TextView hintText;
    private TextView footerText;
    private ImageView indicatorOne;
    private ImageView indicatorTwo;
    private ImageView pointerImage;
    private ImageView indicatorThree;
    private ImageView indicatorFour;
    private BluetoothGattCallback gattCallback;
    /**
     * Created in initHandlers; each posting method below recreates it on the main looper if it is
     * ever null.
     */
    private Handler mainHandler;
    private HandlerThread workThread;
    private Handler workHandler;
    private Button positiveButton;
    private Button cancelButton;
    private TvCalibrationManager algorithmManager;
    /**
     * Gates the verify tag in dispatchTag: unless a helper has set it true, pressing verify does
     * nothing.
     */
    private boolean verityReady;

    /**
     * initHandlers runs here, so both handlers exist before any tag or message can be sent.
     */
    public MiuiTVCalibrationColorController(MiuiTVCalibrationColorActivity miuiTVCalibrationColorActivity, BluetoothDevice bluetoothDevice) {
        this.activityRef = new WeakReference(miuiTVCalibrationColorActivity);
        this.device = bluetoothDevice;
        initHandlers();
    }

    /**
     * The static methods from here on take the controller as an argument, so the helper classes
     * that hold this controller can reach its private fields and methods.
     */
    static void setCalibrateReady(MiuiTVCalibrationColorController controller, boolean calibrateReady) {
        controller.calibrateReady = calibrateReady;
    }

    static void setFinishing(MiuiTVCalibrationColorController controller, boolean finishing) {
        controller.finishing = finishing;
    }

    static void invokeShowFinishDialog(MiuiTVCalibrationColorController controller) {
        controller.showFinishDialog();
    }

    static void invokeBindViews(MiuiTVCalibrationColorController controller) {
        controller.bindViews();
    }

    static void invokeShowInitDialog(MiuiTVCalibrationColorController controller) {
        controller.showInitDialog();
    }

    static void invokeSetupDialogButtons(MiuiTVCalibrationColorController controller) {
        controller.setupDialogButtons();
    }

    static void invokeInitAlgorithm(MiuiTVCalibrationColorController controller) {
        controller.initAlgorithm();
    }

    static void invokeDispatchTag(MiuiTVCalibrationColorController controller, String tag) {
        controller.dispatchTag(tag);
    }

    static void invokePostDelayedStep(MiuiTVCalibrationColorController controller, int delayMillis) {
        controller.postDelayedStep(delayMillis);
    }

    static void invokeSendCalibrateData(MiuiTVCalibrationColorController controller, byte value, int type) {
        controller.sendCalibrateData(value, type);
    }

    static void invokeSetNotificationEnabled(MiuiTVCalibrationColorController controller,
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        controller.setNotificationEnabled(characteristic, enabled);
    }

    static void invokeShowCalibrateDialog(MiuiTVCalibrationColorController controller) {
        controller.showCalibrateDialog();
    }

    static void invokeStartPointerAnimation(MiuiTVCalibrationColorController controller) {
        controller.startPointerAnimation();
    }

    static void invokeWriteBleData(MiuiTVCalibrationColorController controller, byte[] data) {
        controller.writeBleData(data);
    }

    /**
     * The finish view work happens in FinishViewTask on the main thread, so this method can be
     * called from any thread; a failure to post is logged and not rethrown.
     */
    private void showFinishDialog() {
        Log.d("MiuiTVCalibrationColorController", "fininsh ...");
        try {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            this.mainHandler.post(new FinishViewTask(this));
        } catch (Exception e) {
            Log.d("MiuiTVCalibrationColorController", "finishDialog error: " + e);
        }
    }

    /**
     * Needs rootView to be set first through setRootView; while it is null every view field stays
     * null and later view tasks get nothing to work on.
     */
    private void bindViews() {
        if (rootView != null) {
            this.centerLayout = rootView.findViewById(R.id.center_image_layout);
            this.topPanel = rootView.findViewById(R.id.top_half_layout);
            this.bottomPanel = rootView.findViewById(R.id.bottom_half_layout);
            this.bottomLayout = rootView.findViewById(R.id.bottom_top_layout);
            this.titleText = rootView.findViewById(R.id.center_title_text);
            this.subtitleText = rootView.findViewById(R.id.center_subtitle);
            this.statusText = rootView.findViewById(R.id.center_status_text);
            this.actionText = rootView.findViewById(R.id.action_hint_text);
            this.valueText = rootView.findViewById(R.id.center_value_text);
            this.hintText = rootView.findViewById(R.id.center_hint_text);
            this.footerText = rootView.findViewById(R.id.action_hint_value_text);
            this.indicatorOne = (ImageView) rootView.findViewById(R.id.appliance_image3);
            this.indicatorTwo = (ImageView) rootView.findViewById(R.id.left_policy_image);
            this.pointerImage = (ImageView) rootView.findViewById(R.id.pointer_image);
            this.indicatorThree = (ImageView) rootView.findViewById(R.id.ambient_light_image);
            this.indicatorFour = (ImageView) rootView.findViewById(R.id.hint_image);
        }
    }


    /**
     * Posts DialogShowTask to the main looper; the dialog and its buttons are only usable after
     * that task has run.
     */
    private void showInitDialog() {
        try {
            Log.d("MiuiTVCalibrationColorController", "initDialog ");
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new DialogShowTask(this));
        } catch (Exception e) {
            Log.d("MiuiTVCalibrationColorController", "initDialog error: " + e);
        }
    }

    /**
     * The ids -1 and -2 are the positive and negative button ids of DialogInterface. Each button
     * carries a tag: the negative one is later routed through handleCancelTag, and the positive
     * one gets ConfirmButtonListener with the verify tag.
     */
    private void setupDialogButtons() {
        if (dialog == null) {
            return;
        }
        this.positiveButton = dialog.getButton(-1);
        Button button = dialog.getButton(-2);
        this.cancelButton = button;
        button.setTag("TV_TAG_CANCEL_BLE");
        Button button2 = this.positiveButton;
        if (button2 != null) {
            button2.setVisibility(View.VISIBLE);
            this.positiveButton.setTag("TV_TAG_VERITY_CALIBRATE");
            this.positiveButton.setOnClickListener(new ConfirmButtonListener(this));
        }
    }

    /**
     * Must run before connect, because connect passes gattCallback to connectGatt and would pass
     * null otherwise.
     */
    private void createGattCallback() {
        this.gattCallback = new CalibrationGattCallback(this);
    }

    /**
     * Creates the calibration manager only once, so repeated calls do not register the sensor
     * again. The dialog builder, display metrics and GATT callback are taken again on every call.
     */
    private void initAlgorithm() {
        if (this.algorithmManager == null) {
            this.algorithmManager = new TvCalibrationManager((Context) this.activityRef.get(), new CalibrationDataCallback(this));
            this.algorithmManager.registerSensor();
        }
        this.dialogBuilder = ((MiuiTVCalibrationColorActivity)this.activityRef.get()).getDialogBuilder();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((MiuiTVCalibrationColorActivity)this.activityRef.get()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For a 1080 x 2400 display the path starts at (800.28, 273.6) and ends at (486.0, 112.8)
        // pixels.
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Start and end points of the pointer animation, relative to the screen size
        this.pathStartX = width * 0.741f;
        this.pathEndX = width * 0.45f;
        this.pathStartY = height * 0.114f;
        this.pathEndY = height * 0.047f;
        createGattCallback();
    }

    /**
     * The worker thread is started before its looper is read; getLooper on a thread that has not
     * started would not return a usable looper.
     */
    private void initHandlers() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        HandlerThread handlerThread = new HandlerThread("MiTvCalibrate");
        this.workThread = handlerThread;
        handlerThread.start();
        this.workHandler = new CalibrationMessageHandler(this, this.workThread.getLooper());
    }

    static boolean getIsFinishing(MiuiTVCalibrationColorController controller) {
        return controller.isFinishing;
    }

    /**
     * Each case first compares the tag's hash and then confirms with equals, so two strings that
     * share a hash cannot be mixed up. Any other tag leaves c at 65535 and falls through without
     * action.
     */
    private void dispatchTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        char c = 65535;
        switch (tag.hashCode()) {
            case -1842054827:
                if (tag.equals("TV_TAG_VERITY_CALIBRATE")) {
                    c = 0;
                }
                break;
            case -139680024:
                if (tag.equals("TV_TAG_START_CALIBRATE")) {
                    c = 1;
                }
                break;
            case 1848351165:
                if (tag.equals("TV_TAG_FINISH_CALIBRATE")) {
                    c = 2;
                }
                break;
        }
        switch (c) {
            case 0:
                // Message 1 is queued before the start view is posted, so the worker sees the
                // verify step no later than the screen shows it.
                if (this.verityReady) {
                    Log.d("MiuiTVCalibrationColorController", "send verity calibrate. enter stage 2");
                    this.workHandler.sendMessage(this.workHandler.obtainMessage(1));
                    showStartDialog();
                }
                break;
            case 1:
                // Message 2 is sent without a verityReady check, unlike the verify tag.
                Log.d("MiuiTVCalibrationColorController", "send start calibrate. enter stage 3");
                this.workHandler.sendMessage(this.workHandler.obtainMessage(2));
                showWorkingDialog();
                break;
            case 2:
                ((MiuiTVCalibrationColorActivity)this.activityRef.get()).finish();
                break;
        }
    }

    static boolean getStartPending(MiuiTVCalibrationColorController controller) {
        return controller.startPending;
    }

    static boolean getDialogShown(MiuiTVCalibrationColorController controller) {
        return controller.dialogShown;
    }

    static WeakReference getActivityRef(MiuiTVCalibrationColorController controller) {
        return controller.activityRef;
    }

    /**
     * Pending ActivityFinishTask posts are dropped if release runs first, because release clears
     * every callback on mainHandler.
     */
    private void postDelayedStep(int delayMillis) {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        // delayMillis is the delay in milliseconds before ActivityFinishTask runs on the main thread.
        this.mainHandler.postDelayed(new ActivityFinishTask(this), delayMillis);
    }

    static AlertDialog getDialog(MiuiTVCalibrationColorController controller) {
        return controller.dialog;
    }

    /**
     * The type selects the TLV field for the one-byte payload. The packet reaches the device only
     * if writeBleData finds the calibration service and characteristic.
     */
    private void sendCalibrateData(byte value, int type) {
        // The single byte value is packed with a header for the given type, and a zero byte is put in front
        // before the write.
        byte[] dataToSend = TvConstants.addPackgeHeader(TvUtils.getTlvData(new byte[]{value}, type));
        Log.d("MiuiTVCalibrationColorController", "send calibrate data , type: " + type + "result: " + dataToSend);
        writeBleData(dataToSend);
    }

    static AlertDialog.Builder getDialogBuilder(MiuiTVCalibrationColorController controller) {
        return controller.dialogBuilder;
    }

    static BluetoothGatt getGatt(MiuiTVCalibrationColorController controller) {
        return controller.gatt;
    }

    /**
     * setCharacteristicNotification only turns on local delivery to the callback; it does not
     * write the remote descriptor itself. Returns quietly when the characteristic or gatt is null.
     */
    private void setNotificationEnabled(BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean enabled) {
        BluetoothGatt bluetoothGatt;
        if (bluetoothGattCharacteristic == null || (bluetoothGatt = this.gatt) == null) {
            return;
        }
        bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, enabled);
    }

    static View getRootView(MiuiTVCalibrationColorController controller) {
        return controller.rootView;
    }

    /**
     * Unlike the other show methods, this post is not wrapped in try/catch, so a failure here
     * reaches the caller.
     */
    private void showCalibrateDialog() {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        this.mainHandler.post(new VerifyButtonDisableTask(this));
    }

    static LinearLayout getBottomLayout(MiuiTVCalibrationColorController controller) {
        return controller.bottomLayout;
    }

    /**
     * The path values become translationX and translationY, which are offsets from the pointer's
     * layout position, not screen coordinates. Before initAlgorithm has run, both ends are (0, 0)
     * and the pointer does not move.
     */
    private void startPointerAnimation() {
        Path path = new Path();
        path.moveTo(this.pathStartX, this.pathStartY);
        path.lineTo(this.pathEndX, this.pathEndY);
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.pointerImage, "alpha", new float[]{0.0f, 1.0f});
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.pointerImage, "translationX", "translationY", path);
        // -1 is ValueAnimator.INFINITE, so both the fade and the move repeat until the view or
        // animator is torn down. The 2200 ms duration set on the set applies to each cycle of both
        // animators.
        ofFloat2.setRepeatCount(-1);
        ofFloat.setRepeatCount(-1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ofFloat, ofFloat2);
        animatorSet.setDuration(2200L);
        animatorSet.start();
    }

    static Handler getMainHandler(MiuiTVCalibrationColorController controller) {
        return controller.mainHandler;
    }

    /**
     * Called after message 1 is queued for the verify tag; StartCalibrationViewTask does its view
     * work on the main thread.
     */
    private void showStartDialog() {
        Log.d("MiuiTVCalibrationColorController", "startDialog...");
        try {
            if (this.mainHandler == null) {
                this.mainHandler = new Handler(Looper.getMainLooper());
            }
            this.mainHandler.post(new StartCalibrationViewTask(this));
        } catch (Exception e) {
            Log.d("MiuiTVCalibrationColorController", "workingDialog error: " + e);
        }
    }

    static TvCalibrationManager getAlgorithmManager(MiuiTVCalibrationColorController controller) {
        return controller.algorithmManager;
    }

    /**
     * Called after message 2 is queued for the start tag; CalibratingViewTask does its view work
     * on the main thread.
     */
    private void showWorkingDialog() {
        Log.d("MiuiTVCalibrationColorController", "working ...");
        try {
            if (this.mainHandler == null) {
                this.mainHandler = new Handler(Looper.getMainLooper());
            }
            this.mainHandler.post(new CalibratingViewTask(this));
        } catch (Exception e) {
            Log.d("MiuiTVCalibrationColorController", "workingDialog error: " + e);
        }
    }

    static Button getCancelButton(MiuiTVCalibrationColorController controller) {
        return controller.cancelButton;
    }

    /**
     * The value is stored on the characteristic object and then the gatt writes it. The boolean
     * result of writeCharacteristic is not checked, so a write that is refused is not reported
     * here.
     */
    private void writeCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] value) {
        BluetoothGatt bluetoothGatt;
        if (bluetoothGattCharacteristic == null || (bluetoothGatt = this.gatt) == null) {
            return;
        }
        bluetoothGattCharacteristic.setValue(value);
        this.gatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    static Button getPositiveButton(MiuiTVCalibrationColorController controller) {
        return controller.positiveButton;
    }

    /**
     * getService returns null until service discovery has finished on this gatt, so writes before
     * then only log. A null gatt is skipped silently, and a missing characteristic is skipped
     * silently inside writeCharacteristic.
     */
    private void writeBleData(byte[] data) {
        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt != null) {
            BluetoothGattService service = bluetoothGatt.getService(TvConstants.TV_CALIBRATE_SERVICE_UUID);
            if (service != null) {
                writeCharacteristic(service.getCharacteristic(TvConstants.TV_CALIBRATE_CHARACTERISTIC_UUID), data);
                return;
            }
            Log.d("MiuiTVCalibrationColorController", "gatt service is null, when write.");
        }
    }

    static LinearLayout getCenterLayout(MiuiTVCalibrationColorController controller) {
        return controller.centerLayout;
    }

    static Handler getWorkHandler(MiuiTVCalibrationColorController controller) {
        return controller.workHandler;
    }

    static ImageView getIndicatorThree(MiuiTVCalibrationColorController controller) {
        return controller.indicatorThree;
    }

    static RelativeLayout getBottomPanel(MiuiTVCalibrationColorController controller) {
        return controller.bottomPanel;
    }

    static RelativeLayout getTopPanel(MiuiTVCalibrationColorController controller) {
        return controller.topPanel;
    }

    static boolean getWorkingFlag(MiuiTVCalibrationColorController controller) {
        return controller.workingFlag;
    }

    static void setWorkingFlag(MiuiTVCalibrationColorController controller, boolean workingFlag) {
        controller.workingFlag = workingFlag;
    }

    static boolean getCalibrateReady(MiuiTVCalibrationColorController controller) {
        return controller.calibrateReady;
    }

    static boolean getFinishing(MiuiTVCalibrationColorController controller) {
        return controller.finishing;
    }

    static void setIsFinishing(MiuiTVCalibrationColorController controller, boolean isFinishing) {
        controller.isFinishing = isFinishing;
    }

    static void setStartPending(MiuiTVCalibrationColorController controller, boolean startPending) {
        controller.startPending = startPending;
    }

    static void setDialogShown(MiuiTVCalibrationColorController controller, boolean dialogShown) {
        controller.dialogShown = dialogShown;
    }

    static void setDialog(MiuiTVCalibrationColorController controller, AlertDialog dialog) {
        controller.dialog = dialog;
    }

    static void setRootView(MiuiTVCalibrationColorController controller, View view) {
        controller.rootView = view;
    }

    static void setVerityReady(MiuiTVCalibrationColorController controller, boolean verityReady) {
        controller.verityReady = verityReady;
    }

    /**
     * With no device nothing happens. Otherwise any existing client is disconnected and closed
     * before a new one is opened, so at most one client is held at a time.
     */
    public void connect() {
        Log.d("MiuiTVCalibrationColorController", "mDevice: " + this.device);
        if (this.device == null) {
            return;
        }
        synchronized (this.gattLock) {
            if (this.gatt != null) {
                Log.d("MiuiTVCalibrationColorController", "mBluetoothGatt is not null");
                BluetoothGatt bluetoothGatt = this.gatt;
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    this.gatt.close();
                    this.gatt = null;
                }
                // The 200 ms sleep blocks the calling thread and separates the teardown from the
                // new connect attempt. It runs only when an old client was present.
                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                    Log.d("MiuiTVCalibrationColorController", "sleep error" + e);
                }
            }
            // autoConnect is false, so Android tries a direct connection once rather than waiting
            // in the background for the device.
            if (this.gatt == null) {
                // Transport 2 connects over LE
                this.gatt = this.device.connectGatt((Context) this.activityRef.get(), false, this.gattCallback, 2);
            }
        }
    }

    /**
     * Sends message 4 only while the activity is still reachable. replace=true drops an init
     * message that is still pending, so repeated calls queue just one.
     */
    protected void sendInitMessage() {
        try {
            if (this.activityRef != null && this.activityRef.get() != null) {
                sendWorkMessage(4, 0L, true);
            }
        } catch (Exception e) {
            Log.d("MiuiTVCalibrationColorController", "init dialog error" + e);
        }
    }

    /**
     * Each teardown step has its own try block, so a failure in one still lets the later steps
     * run. Quitting the worker looper discards messages not yet delivered, and the last step
     * removes every main-thread task still waiting, including delayed finish tasks.
     */
    public void release() {
        Log.d("MiuiTVCalibrationColorController", "onDestroy");
        try {
            BluetoothGatt bluetoothGatt = this.gatt;
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                this.gatt.close();
                this.gatt = null;
            }
        } catch (Exception e) {
            Log.d("MiuiTVCalibrationColorController", "BluetoothGatt close error: " + e);
        }
        try {
            HandlerThread workThread2 = this.workThread;
            if (workThread2 != null) {
                workThread2.quit();
                this.workThread = null;
            }
        } catch (Exception e2) {
            Log.d("MiuiTVCalibrationColorController", "Thread quit error: " + e2);
        }
        try {
            TvCalibrationManager miuiTVAlgorithmManager = this.algorithmManager;
            if (miuiTVAlgorithmManager != null) {
                miuiTVAlgorithmManager.stopCalibration();
                this.algorithmManager = null;
            }
        } catch (Exception e3) {
            Log.d("MiuiTVCalibrationColorController", "MiuiTVAlgorithmManager destroy error: " + e3);
        }
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only the exact tag TV_TAG_CANCEL_BLE acts: it queues message 0 for the worker and then
     * finishes the activity. Any other tag is ignored.
     */
    public void handleCancelTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        char c = 65535;
        if (tag.hashCode() == 870799160 && tag.equals("TV_TAG_CANCEL_BLE")) {
            c = 0;
        }
        if (c != 0) {
            return;
        }
        Log.d("MiuiTVCalibrationColorController", "send cancel calibrate. quit calibrate");
        this.workHandler.sendMessage(this.workHandler.obtainMessage(0));
        ((MiuiTVCalibrationColorActivity)this.activityRef.get()).finish();
    }

    /**
     * The lifecycle hooks are empty; cleanup is done only in release.
     */
    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    /**
     * what is the message code and delayMillis the delay in ms. When replace is true, pending messages with the same
     * code are dropped first, so only the newest one runs.
     */
    protected void sendWorkMessage(int what, long delayMillis, boolean replace) {
        // Example: sendWorkMessage(4, 0, true) while a message 4 is still queued removes it and
        // queues one new message 4 to run at once; with replace=false both would run.
        synchronized (this.handlerLock) {
            if (this.workHandler != null) {
                if (replace && this.workHandler.hasMessages(what)) {
                    this.workHandler.removeMessages(what);
                }
                // If release has already quit the worker looper, the send is not delivered;
                // workHandler itself is never nulled in this class.
                this.workHandler.sendMessageDelayed(this.workHandler.obtainMessage(what), delayMillis);
            } else {
                Log.e("MiuiTVCalibrationColorController", " thread Handler is null");
            }
        }
    }
}
