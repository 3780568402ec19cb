/*
 * Builds four frame-by-frame headset animations (find, connecting, connect success, reset) and
 * plays them on an ImageView. Frames come either from bitmaps decoded out of the app's files
 * directory or from drawable resources in a named package, and each finished animation is cached
 * in a field guarded by its own lock. initParameter must run first: it stores frame counts and
 * intervals, starts a background HandlerThread and sets up one shared fade-in AlphaAnimation.
 * After a start, checkAnimationStop posts a delayed message, and the handler thread polls the
 * frame index, reporting completion through the callback only while the dialog state set by
 * updateDialogState matches. cleanUp ends the thread.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.util.Locale;

public class MiuiFastConnectResource {
    /**
     * Frame offset used in the stop check: polling ends once the current index reaches the frame
     * count minus this value, and the cloud-record initializer also trims counts by it.
     */
    static final int PIC_ANIMATION_CHECK_IGNORE_NUM = 1;
    static final int PIC_ANIMATION_ALPHA_START = 15;
    static final int PIC_ANIMATION_ALPHA_END = 255;

    /**
     * Animation type codes, passed as message arg1, to getAnimationDrawable and to the callback.
     */
    static final int ANIMATION_UNKNOWN = 0;
    static final int ANIMATION_FIND_HEADSET = 1;
    static final int ANIMATION_CONNECTING = 2;
    static final int ANIMATION_CONNECT_SUCCESS = 3;
    static final int ANIMATION_RESET_HEADSET = 4;

    /**
     * Values held in mAlphaAnimationState; ALPHA_ANIMATION_CONNECT_SUCCESS is also passed to
     * onAnimationRunFinish when the fade check ends.
     */
    static final int ALPHA_ANIMATION_UNKNOWN = 0;
    static final int ALPHA_ANIMATION_START = 1;
    static final int ALPHA_ANIMATION_STOP = 2;
    static final int ALPHA_ANIMATION_START_STATIC_PIC = 3;
    static final int ALPHA_ANIMATION_STOP_STATIC_PIC = 4;
    static final int ALPHA_ANIMATION_FIND_HEADSET = 5;
    static final int ALPHA_ANIMATION_CONNECTING = 6;
    static final int ALPHA_ANIMATION_CONNECT_SUCCESS = 7;
    static final int ALPHA_ANIMATION_RESET_HEADSET = 8;

    /**
     * Message codes for mThreadHandler; sendMessageDelay keeps at most one pending message per
     * code.
     */
    static final int MESSAGE_STOP_ANIMATION = 1;
    static final int MESSAGE_CHECK_ANIMATION_STOP = 2;
    static final int MESSAGE_CHECK_ALPHA_ANIMATION_STOP = 3;

    /**
     * Read once per instance, so changing the log level later has no effect on this object.
     */
    private boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    private static final String TAG = "MiuiFastConnectResource_Plugin";

    /**
     * Per-frame durations in milliseconds given to addFrame; mIntervalAnimationCheck is the
     * polling period of the handler and mIntervalAlphaAnimation is both the fade duration and the
     * delay before the fade check.
     */
    private int mIntervalFind;
    private int mIntervalConnecting;
    private int mIntervalSuccess;
    private int mIntervalReset;
    private int mIntervalAnimationCheck;
    private int mIntervalAlphaAnimation;

    /**
     * Frame counts per animation; a count below 2 means the matching getter builds nothing and
     * returns null.
     */
    private int mPicNum1FindHeadset;
    private int mPicNum2Connecting;
    private int mPicNum3ConnectSuccess;
    private int mPicNum4ResetHeadset;

    /**
     * Lazily built caches: null until first loaded, and set back to null after a failed load or
     * when startAnimation drops the find animation.
     */
    AnimationDrawable mAnimationFindHeadset;
    AnimationDrawable mAnimationConnecting;
    AnimationDrawable mAnimationConnectSuccess;
    AnimationDrawable mAnimationResetHeadset;

    protected Object mAnimationFindHeadsetLock = new Object();
    protected Object mAnimationConnectingLock = new Object();
    protected Object mAnimationConnectSuccessLock = new Object();
    protected Object mAnimationResetHeadsetsLock = new Object();

    /**
     * Set only by initParameter and reported by isInit.
     */
    private boolean mInit;
    private boolean mFindStartIndexZero;
    private boolean mGoToConnectingDirect;
    private boolean mDynamicLoading;
    private boolean mFindAnimationOneShot;

    /**
     * When true, the find step reuses the connecting animation and the success getter returns its
     * field without loading anything.
     */
    protected boolean mIsExsitTwoAnimation;

    private Context mContext;
    /**
     * Fades from fully transparent to opaque; one instance is reused, so setAlphaAnimationState
     * cancels and resets it before each start.
     */
    private AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
    /**
     * Starts as STOP so that the first checkConnectSuccessAlphaAnimation call is allowed to begin
     * the fade.
     */
    private int mAlphaAnimationState = ALPHA_ANIMATION_STOP;
    private MiuiAnimationCallback mAnimationCallBack;

    protected HandlerThread mHandlerThread;
    protected Object mThreadHandlerLock = new Object();
    protected Handler mThreadHandler;
    /**
     * -1 until updateDialogState is called; the handler only reports find completion at 1 and
     * success or fade completion at 3.
     */
    private int mDialogState = -1;

    /**
     * Empty by default; it names the subfolder of fc_resources and also forms the picture prefix
     * in getPicPrefix.
     */
    private String mFolderName = "";
    private String mPicSuffix = "";
    /**
     * Package that getIdentifier searches for static frames; the constructor overwrites this
     * default.
     */
    protected String mResourcesPackage = "com.xiaomi.bluetooth";

    /**
     * Only stores references; nothing is loaded and no thread exists until initParameter runs.
     */
    public MiuiFastConnectResource(Context context, String pkg, MiuiAnimationCallback cb) {
        mContext = context;
        mResourcesPackage = pkg;
        mAnimationCallBack = cb;
    }

    /**
     * Copies every setting and then starts a new handler thread, so each call replaces
     * mThreadHandler with a fresh thread.
     */
    public void initParameter(String folderName, String picSuffix, boolean dynamicLoading,
            int picNum1FindHeadset, int picNum2Connecting,
            int picNum3ConnectSuccess, int picNum4ResetHeadset, int intervalFind,
            int intervalConnecting, int intervalSuccess, int intervalReset,
            int intervalAnimationCheck, int intervalAlphaAnimation, boolean findStartIndexZero,
            boolean goToConnectingDirect, boolean findAnimationOneShot) {
        mFindAnimationOneShot = findAnimationOneShot;
        mFolderName = folderName;
        mPicSuffix = picSuffix;
        mDynamicLoading = dynamicLoading;

        mPicNum1FindHeadset = picNum1FindHeadset;
        mPicNum2Connecting = picNum2Connecting;
        mPicNum3ConnectSuccess = picNum3ConnectSuccess;
        mPicNum4ResetHeadset = picNum4ResetHeadset;

        mIntervalFind = intervalFind;
        mIntervalConnecting = intervalConnecting;
        mIntervalSuccess = intervalSuccess;
        mIntervalReset = intervalReset;
        mIntervalAnimationCheck = intervalAnimationCheck;

        mIntervalAlphaAnimation = intervalAlphaAnimation;
        mFindStartIndexZero = findStartIndexZero;
        mGoToConnectingDirect = goToConnectingDirect;

        mInit = true;

        // The thread must exist before checkAnimationStop or checkConnectSuccessAlphaAnimation,
        // because sendMessageDelay silently drops messages while the handler is null.
        initThreadHandler();
        initAlphaAnimation();
    }

    /**
     * Passes false for the one-shot flag, so the find animation's one-shot setting follows
     * goToConnectingDirect.
     */
    public void initParameter(String folderName, String picSuffix, boolean dynamicLoading,
            int picNum1FindHeadset, int picNum2Connecting,
            int picNum3ConnectSuccess, int picNum4ResetHeadset, int intervalFind,
            int intervalConnecting, int intervalSuccess, int intervalReset,
            int intervalAnimationCheck, int intervalAlphaAnimation, boolean findStartIndexZero,
            boolean goToConnectingDirect) {
        initParameter(folderName, picSuffix, dynamicLoading, picNum1FindHeadset,
                 picNum2Connecting, picNum3ConnectSuccess,
                 picNum4ResetHeadset, intervalFind, intervalConnecting, intervalSuccess,
                 intervalReset, intervalAnimationCheck, intervalAlphaAnimation,
                 findStartIndexZero, goToConnectingDirect, false);
    }

    /**
     * The folder name is the device id and dynamic loading is the inverse of the disable flag. The
     * find count is cut by one, so a record count of 20 is stored as 19 and, with start-at-zero
     * off, the loader reads indices 1 to 19. The reset count is cut only when a background picture
     * is used.
     */
    public void initParameter(MiuiCloudResRecord mResourcesRecord) {
        initParameter(mResourcesRecord.mDeviceId, mResourcesRecord.mPicSuffix,
                !mResourcesRecord.mDisableDynamic, mResourcesRecord.mPicNum1FindHeadset - PIC_ANIMATION_CHECK_IGNORE_NUM,
                 mResourcesRecord.mPicNum2Connecting, mResourcesRecord.mPicNum3ConnectSuccess,
                 (mResourcesRecord.mUseBackgroundPicture ?
                        (mResourcesRecord.mPicNum4ResetHeadset - PIC_ANIMATION_CHECK_IGNORE_NUM) :
                            mResourcesRecord.mPicNum4ResetHeadset),
                 mResourcesRecord.mIntervalFind, mResourcesRecord.mIntervalConnecting,
                 mResourcesRecord.mIntervalSuccess, mResourcesRecord.mIntervalReset,
                 mResourcesRecord.mIntervalAnimationCheck, mResourcesRecord.mIntervalAlphaAnimation,
                 mResourcesRecord.mFindIndexZero, mResourcesRecord.mGoConnectingDirect,
                 mResourcesRecord.mFindAnimationOneShot);
    }

    /**
     * handleMessage runs on the background looper, not the UI thread, so callbacks invoked from it
     * arrive off the main thread.
     */
    private void initThreadHandler() {
        mHandlerThread = new HandlerThread("ResourceHandlerThread");
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (VDBG) Log.d(TAG, "Thread handleMessage: what: " + msg.what
                    + ", msg.arg1: " + msg.arg1 + ", msg.arg2: " + msg.arg2);
                switch (msg.what) {
                    // Drops any pending stop message so that only this polling chain stays alive
                    // before it reaches the shared frame check.
                    case MESSAGE_CHECK_ANIMATION_STOP:
                        synchronized (mThreadHandlerLock) {
                            if (mThreadHandler != null &&
                                mThreadHandler.hasMessages(MESSAGE_STOP_ANIMATION)) {
                                mThreadHandler.removeMessages(MESSAGE_STOP_ANIMATION);
                            }
                        }
                        // fall through: the same frame check as MESSAGE_STOP_ANIMATION
                    case MESSAGE_STOP_ANIMATION:
                        switch (msg.arg1) {
                            case ANIMATION_FIND_HEADSET:
                                // If the dialog has moved to another state, the check only logs
                                // and polling ends without a callback.
                                if (1 == mDialogState) {
                                    synchronized (mAnimationFindHeadsetLock) {
                                        // With 19 find frames the animation counts as finished
                                        // once the index reaches 18; below that, the check is
                                        // re-posted after mIntervalAnimationCheck and returns
                                        // without calling back.
                                        if (mAnimationFindHeadset != null &&
                                            InflectHelper.toGetCurrentIndex(mAnimationFindHeadset)
                                                < (mPicNum1FindHeadset - PIC_ANIMATION_CHECK_IGNORE_NUM)) {
                                            sendMessageDelay(MESSAGE_CHECK_ANIMATION_STOP,
                                                    ANIMATION_FIND_HEADSET, mIntervalAnimationCheck);
                                            return;
                                        }
                                    }

                                    if (mAnimationCallBack != null) {
                                        mAnimationCallBack.onAnimationRunFinish(ANIMATION_FIND_HEADSET);
                                    }
                                } else {
                                    Log.e(TAG, "Dialog Connect State" + mDialogState);
                                }
                                break;
                            case ANIMATION_CONNECT_SUCCESS:
                                // Same polling as the find case, but it is tied to dialog state 3
                                // and the success animation's frame count.
                                if (3 == mDialogState) {
                                    synchronized (mAnimationConnectSuccessLock) {
                                        if (mAnimationConnectSuccess != null &&
                                            InflectHelper.toGetCurrentIndex(mAnimationConnectSuccess)
                                                < (mPicNum3ConnectSuccess - PIC_ANIMATION_CHECK_IGNORE_NUM)) {
                                            sendMessageDelay(MESSAGE_CHECK_ANIMATION_STOP,
                                                    ANIMATION_CONNECT_SUCCESS, mIntervalAnimationCheck);
                                            return;
                                        }
                                    }

                                    // Returning the fade state to STOP lets a later
                                    // checkConnectSuccessAlphaAnimation start the fade.
                                    mAlphaAnimationState = ALPHA_ANIMATION_STOP;
                                    if (mAnimationCallBack != null) {
                                        mAnimationCallBack.onAnimationRunFinish(ANIMATION_CONNECT_SUCCESS);
                                    }
                                } else {
                                    Log.e(TAG, "Dialog Connect State" + mDialogState);
                                }
                                break;
                        }
                        break;
                    case MESSAGE_CHECK_ALPHA_ANIMATION_STOP:
                        // The fade result is reported only while the dialog is still in state 3
                        // and a callback exists; otherwise the state is left unchanged.
                        if (3 != mDialogState || mAnimationCallBack == null) {
                            break;
                        }

                        mAlphaAnimationState = ALPHA_ANIMATION_STOP_STATIC_PIC;
                        mAnimationCallBack.onAnimationRunFinish(ALPHA_ANIMATION_CONNECT_SUCCESS);
                        break;
                }
            }
        };
    }

    /**
     * Always returns true, whatever the getters load. In sync mode the four loads run in order on
     * the caller's thread; otherwise two new threads each load a pair, and any failure shows only
     * as a null field and a log line.
     */
    public boolean loadAnimationPictures(boolean isSync) {
        if (isSync) {
            getAnimationConnectSuccess();

            getAnimationResetHeadset();

            getAnimationConnecting();

            getAnimationFindHeadset();
        } else {
            // Each getter synchronizes on its own animation lock, so when the two threads reach
            // the same field, one waits and then receives the cached object instead of building a
            // second copy.
            if (mIsExsitTwoAnimation) {
                new Thread() {
                    @Override
                    public void run() {
                        getAnimationFindHeadset();
                        getAnimationConnecting();
                    }
                }.start();

                new Thread() {
                    @Override
                    public void run() {
                        getAnimationResetHeadset();
                        getAnimationConnectSuccess();
                    }
                }.start();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        getAnimationFindHeadset();
                        getAnimationConnectSuccess();
                    }

                }.start();

                new Thread() {
                    @Override
                    public void run() {
                        getAnimationConnecting();
                        getAnimationResetHeadset();
                    }
                }.start();
            }
        }
        return true;
    }

    /**
     * In two-animation mode the connecting animation stands in for the find animation.
     * onInitAnimationEnd fires when the count is too small or after a fresh build, but not when a
     * cached object is returned early.
     */
    private AnimationDrawable getAnimationFindHeadset() {
        if (VDBG) Log.d(TAG, "getAnimationFindHeadset start");

        if (mIsExsitTwoAnimation) {
            // The connecting frame count decides here, because that is the animation actually
            // returned.
            if (mPicNum2Connecting < 2) {
                if (mAnimationCallBack != null) {
                    mAnimationCallBack.onInitAnimationEnd(ANIMATION_FIND_HEADSET);
                }
                return null;
            }

            // A cached connecting animation is returned without firing onInitAnimationEnd.
            synchronized (mAnimationConnectingLock) {
                if (mAnimationConnecting != null) {
                    return mAnimationConnecting;
                }
            }

            AnimationDrawable animationDrawable = getAnimationConnecting();
            if (mAnimationCallBack != null && animationDrawable != null) {
                mAnimationCallBack.onInitAnimationEnd(ANIMATION_FIND_HEADSET);
            }
            return animationDrawable;
        }

        // Fewer than two frames cannot animate, so the callback is told initialization ended and
        // null is returned.
        if (mPicNum1FindHeadset < 2) {
            if (mAnimationCallBack != null) {
                mAnimationCallBack.onInitAnimationEnd(ANIMATION_FIND_HEADSET);
            }
            return null;
        }

        // The first caller builds the animation while holding the lock; later callers get the
        // cached object and return before the callback.
        synchronized (mAnimationFindHeadsetLock) {
            if (mAnimationFindHeadset != null) {
                return mAnimationFindHeadset;
            }

            mAnimationFindHeadset = new AnimationDrawable();

            if (mDynamicLoading) {
                // With start-at-zero on, indices run from 0 to count minus 1; otherwise from 1 to
                // count. For example, folder "x", index 1 and suffix ".png" produce the name
                // fc_x_1001.png.
                if (!loadDynamicPicture(mAnimationFindHeadset, "1%03d",
                    (mFindStartIndexZero ? 0 : PIC_ANIMATION_CHECK_IGNORE_NUM), (mFindStartIndexZero ? mPicNum1FindHeadset : mPicNum1FindHeadset + PIC_ANIMATION_CHECK_IGNORE_NUM), mIntervalFind)) {
                    // Clearing the field discards any partially filled frames and lets a later
                    // call try the whole load again.
                    mAnimationFindHeadset = null;
                    return null;
                }
            } else {
                if (!loadStaticPicture(mAnimationFindHeadset, "1%03d",
                    (mFindStartIndexZero ? 0 : PIC_ANIMATION_CHECK_IGNORE_NUM), (mFindStartIndexZero ? mPicNum1FindHeadset : mPicNum1FindHeadset + PIC_ANIMATION_CHECK_IGNORE_NUM), mIntervalFind)) {
                    mAnimationFindHeadset = null;
                    return null;
                }
            }

            // An explicit one-shot setting wins; otherwise the find animation plays once only when
            // the flow goes straight on to connecting.
            if (mFindAnimationOneShot) {
                mAnimationFindHeadset.setOneShot(mFindAnimationOneShot);
            } else {
                mAnimationFindHeadset.setOneShot(mGoToConnectingDirect);
            }
        }

        if (mAnimationCallBack != null) {
            mAnimationCallBack.onInitAnimationEnd(ANIMATION_FIND_HEADSET);
        }
        if (VDBG) Log.d(TAG, "getAnimationFindHeadset end");
        return mAnimationFindHeadset;
    }

    /**
     * Unlike the find and success getters, this one never calls onInitAnimationEnd.
     */
    private AnimationDrawable getAnimationConnecting() {
        if (VDBG) Log.d(TAG, "getAnimationConnecting start");
        if(mPicNum2Connecting < 2) {
            return null;
        }

        synchronized (mAnimationConnectingLock) {
            if (mAnimationConnecting != null) {
                return mAnimationConnecting;
            }

            mAnimationConnecting = new AnimationDrawable();

            if (mDynamicLoading) {
                if (!loadDynamicPicture(mAnimationConnecting, "2%03d",
                    0, mPicNum2Connecting, mIntervalConnecting)) {
                    mAnimationConnecting = null;
                    return null;
                }
            } else {
                if (!loadStaticPicture(mAnimationConnecting, "2%03d",
                    0, mPicNum2Connecting, mIntervalConnecting)) {
                    mAnimationConnecting = null;
                    return null;
                }
            }

            // Loops until stopped, because connecting has no natural end.
            mAnimationConnecting.setOneShot(false);
        }

        if (VDBG) Log.d(TAG, "getAnimationConnecting end");
        return mAnimationConnecting;
    }

    /**
     * Fewer than two frames reports initialization ended and returns null before the two-animation
     * check is reached.
     */
    private AnimationDrawable getAnimationConnectSuccess() {
        if (VDBG) Log.d(TAG, "getAnimationConnectSuccess start");

        if (mPicNum3ConnectSuccess < 2) {
            if (mAnimationCallBack != null) {
                mAnimationCallBack.onInitAnimationEnd(ANIMATION_CONNECT_SUCCESS);
            }
            return null;
        }

        // In two-animation mode nothing is loaded here; the current field, which may be null, is
        // returned after the callback fires.
        if (mIsExsitTwoAnimation) {
            if (mAnimationCallBack != null) {
                mAnimationCallBack.onInitAnimationEnd(ANIMATION_CONNECT_SUCCESS);
            }
            if (VDBG) Log.d(TAG, "getAnimationConnectSuccess end");
            return mAnimationConnectSuccess;
        }

        synchronized (mAnimationConnectSuccessLock) {
            if (mAnimationConnectSuccess != null) {
                return mAnimationConnectSuccess;
            }

            mAnimationConnectSuccess = new AnimationDrawable();
            if (mDynamicLoading) {
                if (!loadDynamicPicture(mAnimationConnectSuccess, "3%03d",
                    0, mPicNum3ConnectSuccess, mIntervalSuccess)) {
                    mAnimationConnectSuccess = null;
                    return null;
                }
            } else {
                if (!loadStaticPicture(mAnimationConnectSuccess, "3%03d",
                    0, mPicNum3ConnectSuccess, mIntervalSuccess)) {
                    mAnimationConnectSuccess = null;
                    return null;
                }
            }

            // Plays once, so the frame index stops at the last frame and the handler's polling can
            // reach its threshold.
            mAnimationConnectSuccess.setOneShot(true);
        }

        if (mAnimationCallBack != null) {
            mAnimationCallBack.onInitAnimationEnd(ANIMATION_CONNECT_SUCCESS);
        }
        if (VDBG) Log.d(TAG, "getAnimationConnectSuccess end");
        return mAnimationConnectSuccess;
    }

    /**
     * Like the connecting getter, this one has no init callback and loops once built.
     */
    private AnimationDrawable getAnimationResetHeadset() {
        if (VDBG) Log.d(TAG, "getAnimationResetHeadset start");

        if (mPicNum4ResetHeadset < 2) {
            return null;
        }

        synchronized (mAnimationResetHeadsetsLock) {
            if (mAnimationResetHeadset != null) {
                return mAnimationResetHeadset;
            }

            mAnimationResetHeadset = new AnimationDrawable();
            if (mDynamicLoading) {
                if (!loadDynamicPicture(mAnimationResetHeadset, "4%03d",
                    0, mPicNum4ResetHeadset, mIntervalReset)) {
                    mAnimationResetHeadset = null;
                    return null;
                }
            } else {
                if (!loadStaticPicture(mAnimationResetHeadset, "4%03d",
                    0, mPicNum4ResetHeadset, mIntervalReset)) {
                    mAnimationResetHeadset = null;
                    return null;
                }
            }

            mAnimationResetHeadset.setOneShot(false);
        }

        if (VDBG) Log.d(TAG, "getAnimationResetHeadset end");
        return mAnimationResetHeadset;
    }

    public boolean isInit() {
        return mInit;
    }

    public boolean isDynamicLoading(){
        return mDynamicLoading;
    }

    /**
     * Folder "abc" gives "fc_abc_", and an empty folder gives just "fc_" with no trailing
     * underscore.
     */
    private String getPicPrefix() {
        return "fc_" + mFolderName + (!"".equals(mFolderName) ? "_" : "");
    }

    /**
     * Reads frames startnum up to endnum minus 1 and stops at the first file that fails to decode.
     * Frames added before that stay in ad, so the caller throws the object away.
     */
    private boolean loadDynamicPicture(AnimationDrawable ad, String name, int startnum, int endnum, int timeinterval) {
        BitmapDrawable bd;
        for (int i = startnum; i < endnum; i++) {
            bd = getDrawableFromFile(getPicPrefix() + String.format(Locale.US, name, i) + mPicSuffix);
            if (bd != null) {
                ad.addFrame(bd, timeinterval);
            } else {
                Log.e(TAG, "load dynamic picture "+ getPicPrefix() + String.format(Locale.US, name, i) + mPicSuffix + " error");
                return false;
            }
        }
        return true;
    }

    /**
     * getIdentifier returns 0 for a missing resource, so that ends the loop with false, just as a
     * missing file does in the dynamic loader.
     */
    private boolean loadStaticPicture(AnimationDrawable ad, String name, int startnum, int endnum, int timeinterval) {
        Drawable drawable;
        int id = 0;
        for (int i = startnum; i < endnum; i++) {
            id = getDrawableIdentifier(getPicPrefix() + String.format(Locale.US, name, i) + mPicSuffix);
            if (id != 0) {
                drawable = mContext.getResources().getDrawable(id, null);
                ad.addFrame(drawable, timeinterval);
            } else {
                Log.e(TAG, "load static picture "+ getPicPrefix() + String.format(Locale.US, name, i) + mPicSuffix + " error");
                return false;
            }
        }
        return true;
    }

    /**
     * Only builds the path files/fc_resources/pkgName/name; it does not check whether the file
     * exists.
     */
    public File getCloudResourceRecordXml(String pkgName, String name) {
        if (pkgName == null || name == null) {
            return null;
        }

        return new File(mContext.getFilesDir() + File.separator + "fc_resources",
                pkgName + File.separator + name);
    }

    /**
     * Looks in files/fc_resources/pkgName and returns null when that folder is missing or the
     * decode fails.
     */
    public BitmapDrawable  getDrawableFromFile(String pkgName, String name) {
        File picDir = new File(mContext.getFilesDir() + File.separator + "fc_resources", pkgName);
        if (!picDir.exists()) {
            Log.e(TAG, pkgName + " folder not exit");
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(picDir.getAbsolutePath() + File.separator
                + name);
        if (bitmap == null) {
            Log.e(TAG, name + " picture not exit");
            return null;
        }

        return new BitmapDrawable(mContext.getResources(), bitmap );
    }

    /**
     * Same lookup as the public overload, but the folder is the configured mFolderName; the
     * dynamic frame loader uses this one.
     */
    private BitmapDrawable  getDrawableFromFile(String name) {
        File picDir = new File(mContext.getFilesDir() + File.separator + "fc_resources", mFolderName);
        if (!picDir.exists()) {
            Log.e(TAG, mFolderName + " folder not exit");
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(picDir.getAbsolutePath() + File.separator
                + name);
        if (bitmap == null) {
            Log.e(TAG, name + " picture not exit");
            return null;
        }

        return new BitmapDrawable(mContext.getResources(), bitmap );
    }

    /**
     * Reads from files/plugin_res instead of the per-device resource folders.
     */
    public BitmapDrawable getDrawableFromPluginFile(String name) {
        File picDir = new File(mContext.getFilesDir() + File.separator + "plugin_res");
        if (!picDir.exists()) {
            Log.e(TAG, "plugin_res folder not exit");
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(picDir.getAbsolutePath() + File.separator
                + name);
        if (bitmap == null) {
            Log.e(TAG, name + " picture not exit");
            return null;
        }

        return new BitmapDrawable(mContext.getResources(), bitmap );
    }

    private int getDrawableIdentifier(String name) {
        int id = 0;

        id = mContext.getResources().getIdentifier(name , "drawable", mResourcesPackage);
        return id;
    }

    public Drawable getDrawable(int id) {
        return mContext.getResources().getDrawable(id, null);
    }

    /**
     * The name must already carry prefix and suffix. The source is chosen by mDynamicLoading: a
     * decoded file or a drawable resource.
     */
    private Drawable getDrawableAbsoluteName(String name) {
        if (mDynamicLoading) {
            return getDrawableFromFile(name);
        } else {
            return getDrawableRelativeNameStatic(name, false);
        }
    }

    /**
     * Adds both prefix and suffix; for example, name "bg" in folder "x" with suffix ".png" becomes
     * fc_x_bg.png.
     */
    public Drawable getDrawableRelativeName(String name) {
        return getDrawableAbsoluteName(getPicPrefix() + name + mPicSuffix);
    }

    /**
     * needPrefix adds only the prefix and never the suffix, so static names are looked up without
     * mPicSuffix.
     */
    public Drawable getDrawableRelativeNameStatic(String name, boolean needPrefix) {
        if (needPrefix) {
            name = getPicPrefix() + name;
        }

        int id = getDrawableIdentifier(name);
        if (id == 0) {
            Log.e(TAG, "getDrawableRelativeNameStatic name: " + name);
            return null;
        } else {
            return mContext.getResources().getDrawable(id, null);
        }
    }

    /**
     * The animation may be loaded lazily here on the caller's thread. A null view or animation
     * returns false without touching any state.
     */
    public boolean startAnimation(ImageView imageVeiw, int type) {
        AnimationDrawable animationDrawable = getAnimationDrawable(type);
        if (imageVeiw == null || animationDrawable == null) {
            Log.e(TAG, "startAnimation imageVeiw: " + imageVeiw + ", animationDrawable: " + animationDrawable);
            return false;
        }

        // Moving away from the find step stops and drops its cache, so a later find request loads
        // the frames again.
        if (ANIMATION_FIND_HEADSET != type) {
            synchronized (mAnimationFindHeadsetLock) {
                if (mAnimationFindHeadset != null) {
                    mAnimationFindHeadset.stop();
                    mAnimationFindHeadset = null;
                }
            }
        }

        imageVeiw.setImageDrawable(animationDrawable);
        // AnimationDrawable.start does nothing while running, so stopping first makes every call
        // replay from the first frame.
        animationDrawable.stop();
        animationDrawable.start();
        return true;
    }

    /**
     * Unknown type codes return null, which makes startAnimation fail.
     */
    private AnimationDrawable getAnimationDrawable(int type) {
        switch (type) {
            case ANIMATION_FIND_HEADSET:
                return getAnimationFindHeadset();
            case ANIMATION_CONNECTING:
                return getAnimationConnecting();
            case ANIMATION_CONNECT_SUCCESS:
                return getAnimationConnectSuccess();
            case ANIMATION_RESET_HEADSET:
                return getAnimationResetHeadset();
        }
        return null;
    }

    /**
     * Written without a lock and read by the handler thread on its next message.
     */
    public void updateDialogState(int dialogState) {
        mDialogState = dialogState;
    }

    /**
     * Schedules the stop check after about five sixths of a run: count minus count/6 frames, times
     * the frame interval. For example, 24 frames at 40 ms give (24 - 4) * 40 = 800 ms. The find
     * step schedules only when going straight to connecting. The handler acts only on the find and
     * success types.
     */
    public void checkAnimationStop(int type) {
        int delay = -1;
        switch (type) {
            case ANIMATION_FIND_HEADSET:
                if (mIsExsitTwoAnimation) {
                    if (mGoToConnectingDirect && mPicNum2Connecting != 0) {
                        delay = (mPicNum2Connecting - (mPicNum2Connecting / 6))
                                * mIntervalConnecting;
                    }
                } else {
                    if (mGoToConnectingDirect && mPicNum1FindHeadset != 0) {
                        delay = (mPicNum1FindHeadset - (mPicNum1FindHeadset / 6))
                                * mIntervalFind;
                    }
                }
                break;
            case ANIMATION_CONNECTING:
                if (mPicNum2Connecting != 0) {
                    delay = (mPicNum2Connecting - (mPicNum2Connecting / 6))
                            * mIntervalConnecting;
                }
                break;
            case ANIMATION_CONNECT_SUCCESS:
                if (mPicNum3ConnectSuccess != 0) {
                    delay = (mPicNum3ConnectSuccess - (mPicNum3ConnectSuccess / 6))
                            * mIntervalSuccess;
                }
                break;
            case 5:
                if (mPicNum4ResetHeadset != 0) {
                    delay = (mPicNum4ResetHeadset - (mPicNum4ResetHeadset / 6))
                            * mIntervalReset;
                }
                break;
            default:
                break;
        }
        // A delay of -1 means no frames or no matching case, so nothing is posted.
        if (delay > -1) {
            sendMessageDelay(MESSAGE_STOP_ANIMATION, type, delay);
        }
    }

    /**
     * removeMessages drops every pending message with this code, whatever its arg1, so posting for
     * one type cancels a pending check for another type.
     */
    private void sendMessageDelay(int what, int type, long delay) {
        synchronized (mThreadHandlerLock) {
            if (mThreadHandler != null) {
                if (mThreadHandler.hasMessages(what)) {
                    mThreadHandler.removeMessages(what);
                }

                Message msg = mThreadHandler.obtainMessage(what, type, 0, null);
                mThreadHandler.sendMessageDelayed(msg, delay);
            }
        }
    }

    /**
     * Uses the interval stored by initParameter, so this must run after the fields are set. The
     * listener only logs.
     */
    private void initAlphaAnimation() {
        mAlphaAnimation.setDuration(mIntervalAlphaAnimation);
        mAlphaAnimation.setFillBefore(false);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(TAG, "mAlphaAnimation onAnimationStart: " + animation
                    + ", dilog state: " + mDialogState);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(TAG, "mAlphaAnimation onAnimationEnd: " + animation
                    + ", dilog state: " + mDialogState);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d(TAG, "mAlphaAnimation onAnimationRepeat: " + animation
                    + ", dilog state: " + mDialogState);
            }
        });
    }

    public int getAlphaAnimationState() {
        if (VDBG) {
            Log.d(TAG, "get animationState: " + mAlphaAnimationState);
        }
        return mAlphaAnimationState;
    }

    /**
     * The running fade is always cancelled. A fade starts only for the two START states with a
     * non-null group, but the new state is stored either way.
     */
    public void setAlphaAnimationState(int animationState, ViewGroup viewGroup) {
        if (VDBG) {
            Log.d(TAG, "set animationState: " + animationState);
        }
        mAlphaAnimation.cancel();
        mAlphaAnimation.reset();
        if ((ALPHA_ANIMATION_START == animationState
                || ALPHA_ANIMATION_START_STATIC_PIC == animationState)
                && viewGroup != null) {
            viewGroup.startAnimation(mAlphaAnimation);
        }
        mAlphaAnimationState = animationState;
    }

    /**
     * Runs only from STOP and otherwise returns false. It starts the static-picture fade and, one
     * fade duration later, the handler moves the state to STOP_STATIC_PIC and calls back if the
     * dialog is still in state 3.
     */
    public boolean checkConnectSuccessAlphaAnimation(ViewGroup viewGroup) {
        if (VDBG) {
            Log.d(TAG, "checkConnectSuccessAlphaAnimation mAlphaAnimationState: " + mAlphaAnimationState);
        }

        if (ALPHA_ANIMATION_STOP != mAlphaAnimationState) {
            return false;
        }

        setAlphaAnimationState(ALPHA_ANIMATION_START_STATIC_PIC, viewGroup);
        sendMessageDelay(MESSAGE_CHECK_ALPHA_ANIMATION_STOP,
                ALPHA_ANIMATION_START_STATIC_PIC, mIntervalAlphaAnimation);
        return true;
    }

    /**
     * The looper is quit and pending messages are cleared. Nulling the handler turns later
     * sendMessageDelay calls into no-ops, and a second cleanUp does nothing.
     */
    public void cleanUp() {
        synchronized (mThreadHandlerLock) {
            if (mThreadHandler != null) {
                mHandlerThread.quit();
                mThreadHandler.removeCallbacksAndMessages(null);
                mThreadHandler = null;
                mHandlerThread = null;
            }
        }
    }
}
