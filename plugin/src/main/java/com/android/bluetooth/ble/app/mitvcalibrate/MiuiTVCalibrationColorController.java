/*
 * Runs a Bluetooth LE color-calibration session with a TV from inside a staged dialog. A
 * background handler thread builds the sensor algorithm manager, opens the GATT connection and
 * builds the dialog; it also serializes button commands and incoming data. The GATT callback asks
 * for a 512-byte MTU and then discovers services. It turns on notifications for the calibrate
 * characteristic and replays any button press made before discovery finished. The positive
 * button's tag marks the current stage (verify, start, finish), and main-thread posts swap which
 * of four layouts is shown. Bytes notified by the TV go to the algorithm manager, whose callbacks
 * write framed replies back and close the activity.
 */
package com.android.bluetooth.ble.app.mitvcalibrate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Path;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import miuix.appcompat.app.AlertDialog;

/**
 * The activity is held weakly, GATT state and stage flags are shared between the worker thread,
 * the main thread and the GATT callback, and onDestroy releases the connection, the thread and the
 * manager.
 */
public class MiuiTVCalibrationColorController {

    private static final String TAG = "MiuiTVCalibrationColorController_plugin";

    /**
     * Public tag on the negative button; onNegativeButtonClicked acts only when the button still
     * carries this value.
     */
    public static final String TAG_CANCEL = "TV_TAG_CANCEL_BLE";
    /**
     * Positive-button tags that onPositiveButtonClicked switches on; startDialog and finishDialog
     * move the button from one tag to the next.
     */
    private static final String TAG_STAGE2_VERITY_CALIBRATE = "TV_TAG_VERITY_CALIBRATE";
    private static final String TAG_STAGE3_START_CALIBRATE = "TV_TAG_START_CALIBRATE";
    private static final String TAG_STAGE4_FINISH_CALIBRATE = "TV_TAG_FINISH_CALIBRATE";

    /**
     * Message codes handled by MessageHandler; only MSG_PROCESS_DATA carries a payload in msg.obj.
     */
    private static final int MSG_CANCEL = 0;
    private static final int MSG_VERITY = 1;
    private static final int MSG_START = 2;
    private static final int MSG_PROCESS_DATA = 3;
    private static final int MSG_INIT_RESOURCE = 4;
    /**
     * Single payload byte sent with every command; sendCalibrateData tells the commands apart only
     * by TLV type (1 cancel, 2 verify, 3 start).
     */
    private static final byte DEFAULT_VALUE = 0x01;

    /**
     * Set in onServicesDiscovered; until then MessageHandler sends nothing and only records the
     * request in the flags below.
     */
    private boolean isDiscoverServices = false;
    /**
     * Set when a start request arrives before discovery; the next MSG_VERITY then sends the start
     * command right after the verify command.
     */
    private boolean waitConfirmCalibrate = false;
    /**
     * Pending verify and cancel requests; onServicesDiscovered replays verify first and replays
     * cancel only when no verify is pending.
     */
    private boolean clickConfirmCalibrate = false;
    private boolean clickCancelCalibrate = false;
    /**
     * Marks that at least one request was made before discovery, so onServicesDiscovered checks
     * the two click flags.
     */
    private boolean startInDiscoverServices = false;
    // 各个dialog的渲染界面
    private LinearLayout mPrepareLinearLayout;
    private RelativeLayout mstartLinearLayout;
    private RelativeLayout mWorkingLinearLayout;
    private LinearLayout mDoneLinearLayout;

    private TextView mPrepareTextView;
    private TextView mStartTextView;

    private TextView mWorkingTextView;
    private TextView mDoneTextView;

    private TextView mPrepareContentView;
    private TextView mWorkingContentView;
    private TextView mDoneContentView;

    private ImageView mPrepareImageView;
    private ImageView mStartBackgroundImageView;
    private ImageView mStartPhoneImageView;
    private ImageView mWorkingImageView;
    private ImageView mDoneImageView;
    // buttonView
    private Button mPositiveButton;
    private Button mNegativeButton;

    private AlertDialog.Builder mAlertBuilder;
    private AlertDialog mAlert;
    /**
     * get() returns null once the activity is collected; onActivityCreated, initDialog and the
     * delayed finish in the sendData callback check for that before use.
     */
    private WeakReference<MiuiTVCalibrationColorActivity> mActivityWeakReference;

    private View mCustomView;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCallback mGattCallback;

    /**
     * Written by onConnectionStateChange; the verify button does nothing while it is false.
     */
    private boolean mGattConnected;
    private BluetoothDevice mDevice;
    private MiuiTVAlgorithmManager mMiuiTVAlgorithmManager;
    private Handler mMainHandler;
    private Handler mWorkThreadHandler;
    private HandlerThread mThread;

    // 校准动画路径的起止坐标
    private float pictureAnimFromX;
    private float pictureAnimFromY;
    private float pictureAnimToX;
    private float pictureAnimToY;

    /**
     * Public flags set by the algorithm callbacks: mIsFinish on a finished session, mIsFail on
     * failure.
     */
    public boolean mIsFinish = false;
    public boolean mIsFail = false;
    // 保证BluetoothGatt只执行一次连接
    private Object mConnectingLock = new Object();
    // 保证获取mWorkThreadHandler是线程安全的
    private Object mThreadHandlerLock = new Object();

    /**
     * The worker thread starts here, so messages can be queued before onActivityCreated runs.
     */
    public MiuiTVCalibrationColorController(MiuiTVCalibrationColorActivity activity, BluetoothDevice device) {
        mActivityWeakReference = new WeakReference<MiuiTVCalibrationColorActivity>(activity);
        mDevice = device;
        initThread();
    }

    /**
     * Queues MSG_INIT_RESOURCE with no delay, first removing any pending copy, so all setup runs
     * on the worker thread and the caller does not block on it.
     */
    protected void onActivityCreated() {
        try {
            if (mActivityWeakReference == null || mActivityWeakReference.get() == null) return;
            sendMessageDelay(MSG_INIT_RESOURCE, 0, true);
        } catch (Exception e) {
            Log.d(TAG, "init dialog error" + e);
        }
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * mMainHandler receives every UI post; mWorkThreadHandler runs on the thread named
     * "MiTvCalibrate" and handles every MSG_ code.
     */
    private void initThread() {
        mMainHandler = new Handler(Looper.getMainLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        mThread = new HandlerThread("MiTvCalibrate");
        mThread.start();
        Looper looper = mThread.getLooper();
        mWorkThreadHandler = new MessageHandler(looper);
    }

    /**
     * Handles messages one at a time on the worker thread, so commands written to the TV keep the
     * order in which they were queued.
     */
    private final class MessageHandler extends Handler {
        private MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                int what = msg.what;
                // Command messages carry no object, so value is null for them and is read only in
                // the MSG_PROCESS_DATA case.
                byte[] value = (byte[]) msg.obj;
                Log.d(TAG, "handleMessage: what: " + what);
                switch (what) {

                    case MSG_INIT_RESOURCE:
                        // initResource must run first: it builds mGattCallback, which
                        // createGattConnect passes to connectGatt, and it sets mAlertBuilder,
                        // which initDialog needs.
                        initResource();
                        createGattConnect();
                        // 初始化wait dialog UI
                        initDialog();
                        break;

                    case MSG_CANCEL:
                        // Once services are discovered, the cancel command (type 1) is written at
                        // once; otherwise it is recorded for onServicesDiscovered to replay.
                        if (isDiscoverServices) {
                            sendCalibrateData(DEFAULT_VALUE, 1);
                        } else {
                            Log.d(TAG, "click cancel calibrate, but service not discover");
                            startInDiscoverServices = true;
                            clickCancelCalibrate = true;
                        }
                        break;
                    case MSG_VERITY:
                        if (isDiscoverServices) {
                            // Writes verify (type 2); if a start was requested before discovery,
                            // start (type 3) follows on the same pass.
                            sendCalibrateData(DEFAULT_VALUE, 2);
                            if (waitConfirmCalibrate) {
                                sendCalibrateData(DEFAULT_VALUE, 3);
                            }
                        } else {
                            Log.d(TAG, "click confirm calibrate, but service not discover");
                            startInDiscoverServices = true;
                            clickConfirmCalibrate = true;
                        }
                        break;

                    case MSG_START:
                        if (isDiscoverServices) {
                            sendCalibrateData(DEFAULT_VALUE, 3);
                        } else {
                            Log.d(TAG, "click start calibrate, but service not discover");
                            startInDiscoverServices = true;
                            waitConfirmCalibrate = true;
                        }
                        break;
                    case MSG_PROCESS_DATA:
                        // Accepts 1 to 512 bytes, the same limit as the MTU requested after
                        // connecting; anything outside that range leaves the handler without
                        // processing.
                        if (value.length < 1 || value.length > 512) return;
                        Log.d(TAG, "data: " + Arrays.toString(value));
                        // Drops the first byte and keeps the rest: [h, a, b] becomes [a, b], and a
                        // single byte gives an empty array.
                        byte[] tlvData = Arrays.copyOfRange(value, 1, value.length - 1 + 1);
                        mMiuiTVAlgorithmManager.processData(tlvData);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception inside one message is logged here, so the worker thread keeps
                // handling later messages.
                Log.e(TAG, "error " + e);
            }
        }
    }

    /**
     * Called from the worker thread, so the inflation and dialog work is posted to the main
     * thread; it does nothing until mAlertBuilder has been set by initResource.
     */
    private void initDialog() {
        try {
            Log.d(TAG, "initDialog ");
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mActivityWeakReference.get() != null && mAlertBuilder != null) {
                        mCustomView = mActivityWeakReference.get().getLayoutInflater().inflate(R.layout.dialog_wait, null);

                        initCustomViewVariables();
                        mAlertBuilder.setView(mCustomView);
                        // 设置cancel ui,并注册回调
                        mAlertBuilder.setNegativeButton(mActivityWeakReference.get().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                // Reads the button's tag at click time, so the action follows
                                // whatever stage the tag currently holds.
                                String tag = (String) mAlert.getButton(AlertDialog.BUTTON_NEGATIVE).getTag();
                                onNegativeButtonClicked(tag);
                            }
                        });

                        // Registered with a null listener; initDialogButton later sets a
                        // View.OnClickListener straight on this Button, which then handles the
                        // clicks.
                        mAlertBuilder.setPositiveButton(android.R.string.ok, null);
                        // 保存非系统弹窗
                        mActivityWeakReference.get().setActivityAlert();
                        // The dialog is fetched from the activity after setActivityAlert; its
                        // buttons exist only once this returns, so initDialogButton runs after it.
                        mAlert = mActivityWeakReference.get().getAlertDialog();
                        if (mAlert != null) {
                            mAlert.setCanceledOnTouchOutside(false);
                            initDialogButton();
                        } else {
                            mActivityWeakReference.get().finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "initDialog error: " + e);
        }
    }

    /**
     * Looks up the four stage layouts and their titles, texts and images in the inflated
     * dialog_wait view; the stage methods later toggle these layouts.
     */
    private void initCustomViewVariables() {
        if (mCustomView != null) {
            mPrepareLinearLayout = (LinearLayout) mCustomView.findViewById(R.id.dialog_prepare_linearlayout);
            mstartLinearLayout = (RelativeLayout) mCustomView.findViewById(R.id.dialog_start_linearlayout);
            mWorkingLinearLayout = (RelativeLayout) mCustomView.findViewById(R.id.dialog_working_linearlayout);
            mDoneLinearLayout = (LinearLayout) mCustomView.findViewById(R.id.dialog_done_linearlayout);

            mPrepareTextView = (TextView) mCustomView.findViewById(R.id.tv_dialog_prepare_title);
            mStartTextView = (TextView) mCustomView.findViewById(R.id.tv_dialog_start_title);
            mWorkingTextView = (TextView) mCustomView.findViewById(R.id.tv_dialog_working_title);
            mDoneTextView = (TextView) mCustomView.findViewById(R.id.tv_dialog_done_title);

            mPrepareContentView = (TextView) mCustomView.findViewById(R.id.tv_dialog_prepare_content);
            mWorkingContentView = (TextView) mCustomView.findViewById(R.id.tv_dialog_working_content);
            mDoneContentView = (TextView) mCustomView.findViewById(R.id.tv_dialog_done_content);

            mPrepareImageView = (ImageView) mCustomView.findViewById(R.id.dialog_prepare_background);
            mStartBackgroundImageView = (ImageView) mCustomView.findViewById(R.id.dialog_start_background);
            mStartPhoneImageView = (ImageView) mCustomView.findViewById(R.id.dialog_start_phone);
            mWorkingImageView = (ImageView) mCustomView.findViewById(R.id.dialog_working_background);
            mDoneImageView = (ImageView) mCustomView.findViewById(R.id.dialog_done_background);
        }
    }
    /**
     * Disables the positive button only while it still holds the verify tag; the check compares
     * references, and the tag is only ever set from these same constants.
     */
    private void setPositiveButtonUnenable() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPositiveButton != null && mPositiveButton.getTag() == TAG_STAGE2_VERITY_CALIBRATE) {
                    mPositiveButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * The negative button is tagged for cancel and keeps that tag for the whole session; the
     * positive button starts at the verify stage.
     */
    private void initDialogButton() {
        if (mAlert == null) return;

        mPositiveButton = mAlert.getButton(AlertDialog.BUTTON_POSITIVE);
        mNegativeButton = mAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
        mNegativeButton.setTag(TAG_CANCEL);
        // 设置初始按钮界面，及其回调
        if (mPositiveButton != null) {
            mPositiveButton.setVisibility(View.VISIBLE);
            mPositiveButton.setTag(TAG_STAGE2_VERITY_CALIBRATE);
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) mAlert.getButton(AlertDialog.BUTTON_POSITIVE).getTag();
                    onPositiveButtonClicked(tag);
                }
            });
        }
    }

    /**
     * Drives the stages. Verify acts only while GATT is connected, otherwise the click is ignored;
     * each stage queues its command to the worker thread before posting the UI change.
     */
    private void onPositiveButtonClicked(String tag) {
        if (TextUtils.isEmpty(tag)) return;
        switch (tag) {
            case TAG_STAGE2_VERITY_CALIBRATE:
                if (mGattConnected) {
                    Log.d(TAG, "send verity calibrate. enter stage 2");
                    mWorkThreadHandler.sendMessage(mWorkThreadHandler.obtainMessage(MSG_VERITY));
                    startDialog();
                }
                break;
            case TAG_STAGE3_START_CALIBRATE:
                // Start color calibration. enter stage 3
                Log.d(TAG, "send start calibrate. enter stage 3");
                mWorkThreadHandler.sendMessage(mWorkThreadHandler.obtainMessage(MSG_START));
                workingDialog();
                break;
            case TAG_STAGE4_FINISH_CALIBRATE:
                // Final stage: the positive button now closes the activity instead of sending a
                // command.
                mActivityWeakReference.get().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Queues the cancel command and then finishes the activity at once; the command itself is
     * written later by the worker thread.
     */
    public void onNegativeButtonClicked(String tag) {
        if (TextUtils.isEmpty(tag)) return;
        switch (tag) {
            case TAG_CANCEL:
                Log.d(TAG, "send cancel calibrate. quit calibrate");
                mWorkThreadHandler.sendMessage(mWorkThreadHandler.obtainMessage(MSG_CANCEL));
                mActivityWeakReference.get().finish();
                break;

            default:
                break;
        }
    }

    /**
     * Closes the activity after a delay: 2000 ms after a lost connection, 300 ms after a failure
     * reported by the algorithm manager.
     */
    private void quitDailog(int delayMillis) {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivityWeakReference.get().finish();
            }
        }, delayMillis);
    }
    /**
     * Shows the start layout, retags the positive button for stage 3 with the start label, hides
     * cancel and starts the phone animation.
     */
    private void startDialog() {
        Log.d(TAG, "startDialog...");
        try {
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPrepareLinearLayout.setVisibility(View.GONE);
                    mstartLinearLayout.setVisibility(View.VISIBLE);
                    mWorkingLinearLayout.setVisibility(View.GONE);
                    mDoneLinearLayout.setVisibility(View.GONE);

                    if (mPositiveButton != null) {
                        mPositiveButton.setTag(TAG_STAGE3_START_CALIBRATE);
                        mPositiveButton.setText(mActivityWeakReference.get().getResources().getString(R.string.start_calibrate));
                    }
                    if (mNegativeButton != null) {
                        mNegativeButton.setVisibility(View.GONE);
                    }
                    setStartAnimate();
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "workingDialog error: " + e);
        }
    }

    /**
     * The phone image fades in from alpha 0 to 1 while its translation follows a straight line
     * between the computed points, and both repeat forever in 2200 ms cycles. On a 1080×2340
     * screen x goes from 800.28 to 486 and y from 266.76 to 109.98.
     */
    private void setStartAnimate() {
        // 动画路径
        Path pathOne = new Path();
        pathOne.moveTo(pictureAnimFromX, pictureAnimFromY);
        pathOne.lineTo(pictureAnimToX, pictureAnimToY);
        // 动画集合（组合动画）
        AnimatorSet animatorSetTest = new AnimatorSet();
        ObjectAnimator objectAnimatorTestAlpha1 = ObjectAnimator.ofFloat(mStartPhoneImageView, "alpha", 0, 1);
        // 进行路径移动动画
        ObjectAnimator objectAnimatorMove = ObjectAnimator.ofFloat(mStartPhoneImageView, "translationX", "translationY", pathOne);
        // 动画设置
        objectAnimatorMove.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimatorTestAlpha1.setRepeatCount(ValueAnimator.INFINITE);
        animatorSetTest.playTogether(objectAnimatorTestAlpha1, objectAnimatorMove);
        animatorSetTest.setDuration(2200);
        animatorSetTest.start();
    }

    /**
     * Shows the working layout and hides the positive button; the negative button reappears with
     * the working label but keeps TAG_CANCEL, so pressing it still cancels.
     */
    private void workingDialog() {
        Log.d(TAG, "working ...");
        try {
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPrepareLinearLayout.setVisibility(View.GONE);
                    mstartLinearLayout.setVisibility(View.GONE);
                    mWorkingLinearLayout.setVisibility(View.VISIBLE);
                    mDoneLinearLayout.setVisibility(View.GONE);

                    if (mPositiveButton != null) {
                        mPositiveButton.setVisibility(View.GONE);
                    }
                    if (mNegativeButton != null) {
                        mNegativeButton.setText(mActivityWeakReference.get().getResources().getString(R.string.works_calibrate));
                        mNegativeButton.setVisibility(View.VISIBLE);
                    }

                    Animation animation = AnimationUtils.loadAnimation(mActivityWeakReference.get(),
                            R.anim.rotate_animation);
                    LinearInterpolator lin = new LinearInterpolator();
                    // A linear interpolator keeps the rotation at a constant speed with no easing
                    // at the ends of each turn.
                    animation.setInterpolator(lin);

                    if (animation != null) {
                        mWorkingImageView.startAnimation(animation);
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "workingDialog error: " + e);
        }
    }

    /**
     * Shows the done layout and retags the positive button for stage 4, so the next press finishes
     * the activity.
     */
    private void finishDialog() {
        Log.d(TAG, "fininsh ...");
        try {
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPrepareLinearLayout.setVisibility(View.GONE);
                    mstartLinearLayout.setVisibility(View.GONE);
                    mWorkingLinearLayout.setVisibility(View.GONE);
                    mDoneLinearLayout.setVisibility(View.VISIBLE);

                    if (mPositiveButton != null) {
                        mPositiveButton.setTag(TAG_STAGE4_FINISH_CALIBRATE);
                        mPositiveButton.setText(
                                mActivityWeakReference.get().getResources().getString(R.string.done_calibrate));
                        mPositiveButton.setVisibility(View.VISIBLE);
                    }
                    if (mNegativeButton != null) {
                        mNegativeButton.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "finishDialog error: " + e);
        }
    }

    /**
     * Pending main-thread posts are dropped first, so no delayed finish or UI update runs after
     * teardown. Each resource is released in its own try, so a failure in one still lets the later
     * ones run.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                // disconnect comes before close, and the field is cleared so later writes find no
                // connection and return.
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "BluetoothGatt close error: " + e);
        }

        try {
            if (mThread != null) {
                // quit stops the worker looper; messages still queued on it are not handled.
                mThread.quit();
                mThread = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "Thread quit error: " + e);
        }

        try {
            if (mMiuiTVAlgorithmManager != null) {
                mMiuiTVAlgorithmManager.onDestroy();
                mMiuiTVAlgorithmManager = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "MiuiTVAlgorithmManager destroy error: " + e);
        }
    }

    /**
     * A new intent ends this session by finishing the activity.
     */
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        if (mActivityWeakReference.get() != null) {
            mActivityWeakReference.get().finish();
        }
    }

    /**
     * Connects directly (autoConnect false) over LE transport (2) and reports through
     * mGattCallback. The lock keeps to one connection: any existing one is closed first, followed
     * by a 200 ms pause before reconnecting.
     */
    public void createGattConnect() {
        Log.d(TAG, "mDevice: " + mDevice);
        if (mDevice == null) return;
        synchronized (mConnectingLock) {
            // 疑似已经连接上
            if (mBluetoothGatt != null) {
                // 执行关闭
                Log.d(TAG, "mBluetoothGatt is not null");
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    Log.d(TAG, "sleep error" + e);
                }
            }
            if (mBluetoothGatt == null) {
                mBluetoothGatt = mDevice.connectGatt(mActivityWeakReference.get(), false,
                        mGattCallback, 2);
            }
        }
    }

    /**
     * Looks up the service on each write; when the connection is null nothing is written, and when
     * the service is missing the call only logs.
     */
    private void writeCharacteristic(byte[] value) {
        if (mBluetoothGatt != null) {
            BluetoothGattService gattService = mBluetoothGatt
                    .getService(TvConstants.TV_CALIBRATE_SERVICE_UUID);
            if (gattService != null) {
                writeCharacteristic(gattService.getCharacteristic(TvConstants.TV_CALIBRATE_CHARACTERISTIC_UUID), value);
            } else {
                Log.d(TAG, "gatt service is null, when write.");
            }
        }
    }
    private void writeCharacteristic(BluetoothGattCharacteristic characteristic, String value) {
        if (characteristic == null || mBluetoothGatt == null) {
            return;
        }
        characteristic.setValue(value);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }
    /**
     * Replaces the characteristic's value before writing; the result of the write shows up only as
     * a log line in onCharacteristicWrite.
     */
    private void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic == null || mBluetoothGatt == null) {
            return;
        }

        characteristic.setValue(value);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Turns on local delivery of onCharacteristicChanged for this characteristic, provided a
     * connection exists.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (characteristic == null) {
            return;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        }
    }
    /**
     * Runs on the worker thread. The algorithm manager is created only once, and its callbacks
     * send replies to the TV. The alert builder and the animation coordinates are set up next, and
     * finally the GATT callback that createGattConnect needs.
     */
    private void initResource() {
        // 初始化传感器
        if (mMiuiTVAlgorithmManager == null) {
            mMiuiTVAlgorithmManager = new MiuiTVAlgorithmManager(mActivityWeakReference.get(), new MiuiTVAlgorithmManager.Callback() {
                @Override
                public void sendData(byte[] value, boolean finish) {
                    // On finish the done screen is posted first and the activity closes 3000 ms
                    // later; the reply below is still written right away.
                    if (finish) {
                        mIsFinish = true;
                        finishDialog();
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MiuiTVCalibrationColorActivity activity = mActivityWeakReference.get();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }, 3000);
                    }
                    // 及时给电视响应
                    value = TvConstants.addPackgeHeader(value);
                    // The reply gets the same package header as commands from sendCalibrateData
                    // before it is written to the calibrate characteristic.
                    writeCharacteristic(value);
                }

                @Override
                public void fail(byte[] value, int cause) {
                    mIsFail = true;
                    value = TvConstants.addPackgeHeader(value);
                    writeCharacteristic(value);
                    quitDailog(300);
                }
            });
            mMiuiTVAlgorithmManager.initSensor();
        }

        // initDialog needs this builder and skips its work if it is null.
        mAlertBuilder = mActivityWeakReference.get().getAlertBuilder();


        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivityWeakReference.get().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int mScreenWidth = displayMetrics.widthPixels;
        int mScreenHeight = displayMetrics.heightPixels;

        // Screen-relative path for the start animation: on 1080×2340, x runs from 800.28 to 486
        // and y from 266.76 to 109.98.
        pictureAnimFromX = mScreenWidth * 0.741f;
        pictureAnimToX = mScreenWidth * 0.450f;
        pictureAnimFromY = mScreenHeight * 0.114f;
        pictureAnimToY = mScreenHeight * 0.047f;

        // 准备gatt回调
        initGattCallback();
    }

    /**
     * Connection setup runs in order: connected, then MTU request, then service discovery on MTU
     * success, then notifications enabled and pending clicks replayed.
     */
    private void initGattCallback() {
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.d(TAG, "onConnectionStateChange: status = " + status + ", newState= " + newState);
                // 连接成功
                if (status == 0 && newState == 2) {
                    // Status 0 is GATT_SUCCESS and state 2 is STATE_CONNECTED; any other pair
                    // counts as failure, which disables verify and closes the dialog after 2000
                    // ms.
                    mGattConnected = true;
                    // 执行命令
                    if (mBluetoothGatt != null) {
                        // 设置mtu,设置mtu完成再执行发现服务
                        mBluetoothGatt.requestMtu(512);
                    }
                } else {
                    // 连接失败
                    mGattConnected = false;
                    // 校准按钮不可用
                    setPositiveButtonUnenable();

                    //连接失败，关闭弹窗
                    quitDailog(2000);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // 搜索服务成功
                if(mBluetoothGatt == null) return;
                BluetoothGattService gattService = mBluetoothGatt
                        .getService(TvConstants.TV_CALIBRATE_SERVICE_UUID);
                // Discovery counts only if it succeeded and the calibrate service is present;
                // otherwise isDiscoverServices stays false and commands go on being recorded, not
                // sent.
                if (status == BluetoothGatt.GATT_SUCCESS && gattService != null) {
                    BluetoothGattCharacteristic ch = gattService.getCharacteristic(
                            TvConstants.TV_CALIBRATE_CHARACTERISTIC_UUID);
                    Log.d(TAG, "characteristic: " + ch);
                    setCharacteristicNotification(ch, true);
                    // Set after notifications are enabled, so a replayed command can already get
                    // its reply through onCharacteristicChanged.
                    isDiscoverServices = true;
                    // 优先执行点击按钮时想要执行的内容
                    if (startInDiscoverServices) {
                        if (clickConfirmCalibrate) {
                            // Replays the click recorded before discovery; verify wins over cancel
                            // when both are set.
                            mWorkThreadHandler.sendMessage(mWorkThreadHandler.obtainMessage(MSG_VERITY));
                        } else if (clickCancelCalibrate) {
                            mWorkThreadHandler.sendMessage(mWorkThreadHandler.obtainMessage(MSG_CANCEL));
                        }
                    }

                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                characteristic.getUuid();
                Log.d(TAG, "onCharacteristicRead value: , status: " + status);

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Only logs the value that was written; no other step waits for write completion.
                byte[] value = characteristic.getValue();
                characteristic.getUuid();
                Log.d(TAG, "onCharacteristicWrite value: " + Arrays.toString(value));
            }


            // 接收
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // The characteristic's value is handed to the worker thread as msg.obj and
                // processed 2000 ms later, after the length check and the removal of its first
                // byte.
                byte[] value = characteristic.getValue();
                characteristic.getUuid();
                // 将数据同步到mMiuiTVAlgorithmManager中,延迟2s
                mWorkThreadHandler.sendMessageDelayed(mWorkThreadHandler.obtainMessage(MSG_PROCESS_DATA, 0,
                        0, value), 2000);

                Log.d(TAG, "onCharacteristicChanged value: " + Arrays.toString(value));
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            }
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            }


            // Discovery starts only after an MTU exchange with status 0; on any other status no
            // discovery follows, so no command is ever sent.
            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                if (status == 0) {
                    Log.d(TAG, "MTU change success = " + mtu);
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.discoverServices();
                    }
                }
            }
        };


    }


    /**
     * Uses the lock to read mWorkThreadHandler. With isRemove set, pending messages of the same
     * code are dropped first, so only the latest one stays queued; if no handler exists, the call
     * only logs.
     */
    protected void sendMessageDelay(int msg, long delayMillis, boolean isRemove) {
        synchronized (mThreadHandlerLock) {
            if (mWorkThreadHandler != null) {
                if (isRemove && mWorkThreadHandler.hasMessages(msg)) {
                    mWorkThreadHandler.removeMessages(msg);
                }
                Message send = mWorkThreadHandler.obtainMessage(msg);
                mWorkThreadHandler.sendMessageDelayed(send, delayMillis);
            } else {
                Log.e(TAG, " thread Handler is null");
            }
        }
    }

    /**
     * Wraps one byte into a TLV of the given type with TvUtils.getTlvData, adds the package header
     * and writes it; for example, verify sends DEFAULT_VALUE with type 2.
     */
    private void sendCalibrateData(byte value, int type) {

        byte[] byteversion = new byte[1];
        byteversion[0] = value;
        byte[] tlvData = TvUtils.getTlvData(byteversion, type);
        byte[] li = TvConstants.addPackgeHeader(tlvData);

        Log.d(TAG, "send calibrate data , type: " + type + "result: " + li);
        writeCharacteristic(li);
    }
}
