/*
 * Builds, caches and plays four frame animations (find, connecting, connect success, reset), with
 * frames from drawable resources or from bitmap files under the app's files directory, and times a
 * fade-in on a background handler. configure must run first: it stores frame counts, intervals and
 * the name prefix and suffix, then starts the handler thread and sets up the fade. Each animation
 * is built lazily under its own lock; a frame that fails to load discards the partial animation
 * and the getter returns null. startAnimation picks an animation by action number; scheduleFadeIn
 * and checkConnectSuccessAlphaAnimation post delayed handler messages until releaseResources stops
 * the thread.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.util.Locale;

public class FastConnectResource {
    private static final String TAG = "MiuiFastConnectResource";
    private int alphaAnimationFadeDelay;
    private int alphaAnimationFadeDuration;
    protected boolean alternateActionMode;
    /**
     * Fades from fully transparent to opaque; its duration and listener are set in configure
     * through initAlphaAnimation.
     */
    private AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    private DeviceStateListener callback;
    private int connectSuccessAnimationFrameCount;
    private int connectSuccessAnimationInterval;
    private int connectingAnimationFrameCount;
    private int connectingAnimationInterval;
    private Context context;
    /**
     * Read once per instance, so changing the log level later has no effect on this object.
     */
    private boolean debuggable = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    private boolean dynamic;
    private int findHeadsetAnimationFrameCount;
    private int findHeadsetAnimationInterval;
    /**
     * Fade state, also written through setAnimationState; starts at 2, the only value for which
     * checkConnectSuccessAlphaAnimation proceeds.
     */
    private int animationState = 2;
    /**
     * Set only by setOverrideState and read through getOverrideState; -1 until set.
     */
    private int overrideState = -1;
    /**
     * Each of the first four locks guards the lazy build of one cached animation, so two threads
     * asking at once load the frames only once; handlerLock guards resourceThread and
     * resourceHandler.
     */
    protected Object findAnimationLock = new Object();
    protected Object connectingAnimationLock = new Object();
    protected Object connectSuccessAnimationLock = new Object();
    protected Object resetAnimationLock = new Object();
    protected Object handlerLock = new Object();
    /**
     * True only after configure has stored the frame settings and started the handler thread.
     */
    private boolean configured = false;
    /**
     * The prefix also names the subfolder of fc_resources that dynamic frames are read from; the
     * suffix is appended after each frame number.
     */
    private String defaultPicturePrefix = "";
    private String defaultPictureSuffix = "";
    private boolean alphaAnimationReversedOrder;
    private boolean alphaAnimationOneTime;
    private boolean alphaAnimationOneTimeOverride;
    AnimationDrawable findHeadsetAnimation;
    AnimationDrawable connectingAnimation;
    AnimationDrawable connectSuccessAnimation;
    AnimationDrawable resetHeadsetAnimation;

    protected HandlerThread resourceThread;
    protected Handler resourceHandler;
    private int resetAnimationFrameCount;
    private int resetAnimationInterval;
    protected String deviceName;

    /**
     * Looks the name up as a drawable in the package named by deviceName; getIdentifier returns 0
     * when no such drawable exists, which callers treat as a missing frame.
     */
    private int getDrawableId(String name) {
        Resources res = this.context.getResources();
        String str = this.deviceName;
        return res.getIdentifier(name, "drawable", str);
    }

    /**
     * Yields "fc_" plus the configured prefix and an underscore, for example "fc_ab_" for prefix
     * "ab"; when the prefix is empty no underscore is added.
     */
    private String getDefaultPicturePrefix() {
        StringBuilder sb = new StringBuilder();
        sb.append("fc_");
        sb.append(this.defaultPicturePrefix);
        sb.append("".equals(this.defaultPicturePrefix) ? "" : "_");
        return sb.toString();
    }

    /**
     * Must run after the fade duration has been stored, since the duration is read from the field
     * here.
     */
    private void initAlphaAnimation() {
        this.alphaAnimation.setDuration(this.alphaAnimationFadeDuration);
        this.alphaAnimation.setFillBefore(false);
        this.alphaAnimation.setAnimationListener(new DialogAnimationListener(this));
    }

    /**
     * Creates and starts a new background thread whose looper backs resourceHandler;
     * sendDelayedMessage posts to this handler and releaseResources quits the thread.
     */
    private void initResourceThread() {
        this.resourceThread = new HandlerThread("ResourceHandlerThread");
        this.resourceThread.start();
        this.resourceHandler = new FastConnectHandler2(this, this.resourceThread.getLooper());
    }

    /**
     * Builds or returns the one-shot connect-success animation from frames numbered 3000 upward.
     * Under 2 frames it returns null; in alternateActionMode it returns the cached field as it is,
     * without building it. The listener's onDeviceDisconnected(3) is called on those two paths and
     * after a fresh build, but not on a cache hit or a failed load, since both return from inside
     * the lock.
     */
    private AnimationDrawable getConnectSuccessAnimation() {
        if (this.debuggable) {
            Log.d(TAG, "getAnimationConnectSuccess start");
        }
        // A frame animation needs at least two frames, so smaller counts are treated as no
        // animation.
        if (this.connectSuccessAnimationFrameCount < 2) {
            DeviceStateListener listener = this.callback;
            if (listener != null) {
                listener.onDeviceDisconnected(3);
            }
            return null;
        } else if (this.alternateActionMode) {
            DeviceStateListener listener = this.callback;
            if (listener != null) {
                listener.onDeviceDisconnected(3);
            }
            if (this.debuggable) {
                Log.d(TAG, "getAnimationConnectSuccess end");
            }
            return this.connectSuccessAnimation;
        } else {
            synchronized (this.connectSuccessAnimationLock) {
                if (this.connectSuccessAnimation != null) {
                    return this.connectSuccessAnimation;
                }
                // The field is assigned before its frames load; other getters wait on the same
                // lock, and on failure the field is reset to null so a later call retries from
                // scratch.
                this.connectSuccessAnimation = new AnimationDrawable();
                if (this.dynamic) {
                    if (!loadDynamicFrames(this.connectSuccessAnimation, "3%03d", 0, this.connectSuccessAnimationFrameCount, this.connectSuccessAnimationInterval)) {
                        this.connectSuccessAnimation = null;
                        return null;
                    }
                } else if (!loadStaticFrames(this.connectSuccessAnimation, "3%03d", 0, this.connectSuccessAnimationFrameCount, this.connectSuccessAnimationInterval)) {
                    this.connectSuccessAnimation = null;
                    return null;
                }
                // As a one-shot the success animation stops on its last frame instead of looping.
                this.connectSuccessAnimation.setOneShot(true);
            }
            DeviceStateListener listener = this.callback;
            if (listener != null) {
                listener.onDeviceDisconnected(3);
            }
            if (this.debuggable) {
                Log.d(TAG, "getAnimationConnectSuccess end");
            }
            return this.connectSuccessAnimation;
        }
    }

    /**
     * Adds frames currentValue to stopValue - 1 from packaged drawables, each shown for interval
     * ms. With prefix "ab", no suffix and format "2%03d", frame 5 is looked up as "fc_ab_2005".
     * Stops at the first missing name and returns false, leaving the frames already added in
     * curAnimation; callers then drop that object.
     */
    private boolean loadStaticFrames(AnimationDrawable curAnimation, String nameFormat, int currentValue, int stopValue, int interval) {
        // Locale.US keeps the formatted digits ASCII whatever the device's default locale, so the
        // names match resource names.
        Locale locale = Locale.US;
        while (currentValue < stopValue) {
            int id = getDrawableId(getDefaultPicturePrefix() + String.format(locale, nameFormat, new Object[]{Integer.valueOf(currentValue)}) + this.defaultPictureSuffix);
            if (id != 0) {
                curAnimation.addFrame(this.context.getResources().getDrawable(id, null), interval);
                currentValue++;
            } else {
                Log.e(TAG, "load static picture " + getDefaultPicturePrefix() + String.format(locale, nameFormat, new Object[]{Integer.valueOf(currentValue)}) + this.defaultPictureSuffix + " error");
                return false;
            }
        }
        return true;
    }

    /**
     * Same numbering as loadStaticFrames, but each frame is decoded from a file instead of a
     * resource; returns false at the first file that is missing or fails to decode.
     */
    private boolean loadDynamicFrames(AnimationDrawable curAnimation, String nameFormat, int currentValue, int stopValue, int interval) {
        Locale locale = Locale.US;
        while (currentValue < stopValue) {
            BitmapDrawable frame = loadBitmapDrawable(getDefaultPicturePrefix() + String.format(locale, nameFormat, new Object[]{Integer.valueOf(currentValue)}) + this.defaultPictureSuffix);
            if (frame != null) {
                curAnimation.addFrame(frame, interval);
                currentValue++;
            } else {
                Log.e(TAG, "load dynamic picture " + getDefaultPicturePrefix() + String.format(locale, nameFormat, new Object[]{Integer.valueOf(currentValue)}) + this.defaultPictureSuffix + " error");
                return false;
            }
        }
        return true;
    }

    /**
     * Reads filesDir/fc_resources/<prefix>/<filename>, where the folder is the raw prefix while
     * the filename already carries the "fc_" form, for example folder "ab" and file "fc_ab_2005"
     * plus the suffix. Returns null if the folder is missing or the file cannot be decoded.
     */
    private BitmapDrawable loadBitmapDrawable(String filename) {
        File imgFile = new File(this.context.getFilesDir() + File.separator + "fc_resources", this.defaultPicturePrefix);
        if (!imgFile.exists()) {
            Log.e(TAG, this.defaultPicturePrefix + " folder not exit");
            return null;
        }
        // decodeFile returns null rather than throwing when the file is absent or not an image.
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath() + File.separator + filename);
        if (myBitmap == null) {
            Log.e(TAG, filename + " picture not exit");
            return null;
        }
        return new BitmapDrawable(this.context.getResources(), myBitmap);
    }

    /**
     * Builds or returns the looping connecting animation from frames 2000 upward; unlike the find
     * and success getters it calls no listener. In alternateActionMode it also serves as the find
     * animation.
     */
    private AnimationDrawable getConnectingAnimation() {
        if (this.debuggable) {
            Log.d(TAG, "getAnimationConnecting start");
        }
        if (this.connectingAnimationFrameCount < 2) {
            return null;
        }
        synchronized (this.connectingAnimationLock) {
            if (this.connectingAnimation != null) {
                return this.connectingAnimation;
            }
            this.connectingAnimation = new AnimationDrawable();
            if (this.dynamic) {
                if (!loadDynamicFrames(this.connectingAnimation, "2%03d", 0, this.connectingAnimationFrameCount, this.connectingAnimationInterval)) {
                    this.connectingAnimation = null;
                    return null;
                }
            } else if (!loadStaticFrames(this.connectingAnimation, "2%03d", 0, this.connectingAnimationFrameCount, this.connectingAnimationInterval)) {
                this.connectingAnimation = null;
                return null;
            }
            this.connectingAnimation.setOneShot(false);
        }
        if (this.debuggable) {
            Log.d(TAG, "getAnimationConnecting end");
        }
        return this.connectingAnimation;
    }

    /**
     * Action 1 is find, 2 connecting, 3 connect success, 4 reset; any other value yields null,
     * which makes startAnimation fail and log.
     */
    private AnimationDrawable getAnimationForState(int action) {
        switch (action) {
            case 1:
                return getFindHeadsetAnimation();
            case 2:
                return getConnectingAnimation();
            case 3:
                return getConnectSuccessAnimation();
            case 4:
                return getResetHeadsetAnimation();
            default:
                return null;
        }
    }

    /**
     * Builds or returns the find animation and calls onDeviceDisconnected(1) when it reports too
     * few frames or finishes a fresh build. Outside alternateActionMode frames come from the
     * "1%03d" series: with reversed order off it loads 1 to count, for example 1001 to 1030 for
     * count 30, and with it on 0 to count - 1, 1000 to 1029.
     */
    private AnimationDrawable getFindHeadsetAnimation() {
        if (this.debuggable) {
            Log.d(TAG, "getAnimationFindHeadset start");
        }
        if (this.alternateActionMode) {
            // In this mode the connecting animation stands in for the find animation.
            if (this.connectingAnimationFrameCount < 2) {
                DeviceStateListener listener = this.callback;
                if (listener != null) {
                    listener.onDeviceDisconnected(1);
                }
                return null;
            }
            // A cached connecting animation is returned here without notifying the listener; only
            // a fresh build below, if it succeeds, calls onDeviceDisconnected(1).
            synchronized (this.connectingAnimationLock) {
                if (this.connectingAnimation != null) {
                    return this.connectingAnimation;
                }
            }
            // Another thread may build the animation between the check above and this call; this
            // call then returns that cached object and the listener is still notified.
            AnimationDrawable anim = getConnectingAnimation();
            if (!(this.callback == null || anim == null)) {
                this.callback.onDeviceDisconnected(1);
            }
            return anim;
        } else if (this.findHeadsetAnimationFrameCount < 2) {
            DeviceStateListener listener = this.callback;
            if (listener != null) {
                listener.onDeviceDisconnected(1);
            }
            return null;
        } else {
            synchronized (this.findAnimationLock) {
                if (this.findHeadsetAnimation != null) {
                    return this.findHeadsetAnimation;
                }
                this.findHeadsetAnimation = new AnimationDrawable();
                if (this.dynamic) {
                    // "alphaAnimationReversedOrder ^ true" is its negation: start at 1 unless
                    // reversed, and the stop bound shifts with it so the number of frames stays
                    // the same.
                    if (!loadDynamicFrames(this.findHeadsetAnimation, "1%03d", this.alphaAnimationReversedOrder ^ true ? 1 : 0, this.alphaAnimationReversedOrder ? this.findHeadsetAnimationFrameCount : this.findHeadsetAnimationFrameCount + 1, this.findHeadsetAnimationInterval)) {
                        this.findHeadsetAnimation = null;
                        return null;
                    }
                } else if (!loadStaticFrames(this.findHeadsetAnimation, "1%03d", this.alphaAnimationReversedOrder ^ true ? 1 : 0, this.alphaAnimationReversedOrder ? this.findHeadsetAnimationFrameCount : this.findHeadsetAnimationFrameCount + 1, this.findHeadsetAnimationInterval)) {
                    this.findHeadsetAnimation = null;
                    return null;
                }
                // The override can only force one-shot on; when it is false the configured
                // alphaAnimationOneTime decides.
                if (this.alphaAnimationOneTimeOverride) {
                    this.findHeadsetAnimation.setOneShot(this.alphaAnimationOneTimeOverride);
                } else {
                    this.findHeadsetAnimation.setOneShot(this.alphaAnimationOneTime);
                }
            }
            DeviceStateListener listener = this.callback;
            if (listener != null) {
                listener.onDeviceDisconnected(1);
            }
            if (this.debuggable) {
                Log.d(TAG, "getAnimationFindHeadset end");
            }
            return this.findHeadsetAnimation;
        }
    }

    /**
     * Builds or returns the looping reset animation from frames 4000 upward; calls no listener,
     * and returns null for fewer than two frames or a failed load.
     */
    private AnimationDrawable getResetHeadsetAnimation() {
        if (this.debuggable) {
            Log.d(TAG, "getAnimationResetHeadset start");
        }
        if (this.resetAnimationFrameCount < 2) {
            return null;
        }
        synchronized (this.resetAnimationLock) {
            if (this.resetHeadsetAnimation != null) {
                return this.resetHeadsetAnimation;
            }
            this.resetHeadsetAnimation = new AnimationDrawable();
            if (this.dynamic) {
                if (!loadDynamicFrames(this.resetHeadsetAnimation, "4%03d", 0, this.resetAnimationFrameCount, this.resetAnimationInterval)) {
                    this.resetHeadsetAnimation = null;
                    return null;
                }
            } else if (!loadStaticFrames(this.resetHeadsetAnimation, "4%03d", 0, this.resetAnimationFrameCount, this.resetAnimationInterval)) {
                this.resetHeadsetAnimation = null;
                return null;
            }
            this.resetHeadsetAnimation.setOneShot(false);
        }
        if (this.debuggable) {
            Log.d(TAG, "getAnimationResetHeadset end");
        }
        return this.resetHeadsetAnimation;
    }

    /**
     * Only stores its arguments; before configure every frame count is 0, so each animation getter
     * returns null. name is later passed as the package for drawable lookups.
     */
    public FastConnectResource(Context mContext, String name, DeviceStateListener cb) {
        this.context = mContext;
        this.deviceName = name;
        this.callback = cb;
    }

    /**
     * Reads filename from the prefix folder when dynamic, otherwise as a drawable resource name
     * with no prefix added.
     */
    private Drawable getDynamicDrawableRelativeName(String filename) {
        if (this.dynamic) {
            return loadBitmapDrawable(filename);
        }
        return getStaticDrawableRelativeName(filename, false);
    }

    /**
     * Turns filename into "fc_<prefix>_" + filename + suffix, for example "fc_ab_bg" plus the
     * suffix for "bg", before resolving it the dynamic or static way.
     */
    public Drawable getPrefixedDynamicDrawable(String filename) {
        return getDynamicDrawableRelativeName(getDefaultPicturePrefix() + filename + this.defaultPictureSuffix);
    }

    /**
     * Returns null and logs when no drawable of that name exists. usePrefix adds only the prefix,
     * never the suffix.
     */
    public Drawable getStaticDrawableRelativeName(String filename, boolean usePrefix) {
        if (usePrefix) {
            StringBuilder sb = new StringBuilder();
            sb.append(getDefaultPicturePrefix());
            sb.append(filename);
            filename = sb.toString();
        }
        int id = getDrawableId(filename);
        if (id != 0) {
            return this.context.getResources().getDrawable(id, null);
        }
        Log.e(TAG, "getDrawableRelativeNameStatic name: " + filename);
        return null;
    }

    /**
     * Maps a record onto configure: deviceId becomes the picture prefix, dynamic is the inverse of
     * disableDynamic, and findState minus 1 becomes the find frame count, so findState 31 gives 30
     * frames. resetState is reduced by one only when ready is set. The six reserved ints fill the
     * four intervals, fade delay and fade duration in that order; reservedBoolO and reservedBoolP
     * give the reversed-order and one-time flags, and findAnimationOneShot the override.
     */
    public void setConfigureRecord(ResourceRecord resourceRecord) {
        configure(resourceRecord.deviceId, resourceRecord.pictureSuffix, !resourceRecord.disableDynamic, resourceRecord.findState - 1, resourceRecord.connectingState, resourceRecord.connectedState, resourceRecord.ready ? resourceRecord.resetState - 1 : resourceRecord.resetState, resourceRecord.reservedIntH, resourceRecord.reservedIntI, resourceRecord.reservedIntJ, resourceRecord.reservedIntK, resourceRecord.reservedIntM, resourceRecord.reservedIntN, resourceRecord.reservedBoolO, resourceRecord.reservedBoolP, resourceRecord.findAnimationOneShot);
    }

    /**
     * Same as the full overload with the one-shot override turned off.
     */
    public void configure(String picturePrefix, String pictureSuffix, boolean dynamic, int findHeadsetAnimationFrameCount, int connectingAnimationFrameCount, int connectSuccessAnimationFrameCount, int resetAnimationFrameCount, int findHeadsetAnimationInterval, int connectingAnimationInterval, int connectSuccessAnimationInterval, int resetAnimationInterval, int alphaAnimationFadeDelay, int alphaAnimationFadeDuration, boolean alphaAnimationReversedOrder, boolean alphaAnimationOneTime) {
        configure(picturePrefix, pictureSuffix, dynamic, findHeadsetAnimationFrameCount, connectingAnimationFrameCount, connectSuccessAnimationFrameCount, resetAnimationFrameCount, findHeadsetAnimationInterval, connectingAnimationInterval, connectSuccessAnimationInterval, resetAnimationInterval, alphaAnimationFadeDelay, alphaAnimationFadeDuration, alphaAnimationReversedOrder, alphaAnimationOneTime, false);
    }

    /**
     * Overwrites every setting, then starts a new handler thread and sets up the fade; it must
     * come before any animation is requested, since frame counts and intervals are read from these
     * fields.
     */
    public void configure(String picturePrefix, String pictureSuffix, boolean dynamic, int findHeadsetAnimationFrameCount, int connectingAnimationFrameCount, int connectSuccessAnimationFrameCount, int resetAnimationFrameCount, int findHeadsetAnimationInterval, int connectingAnimationInterval, int connectSuccessAnimationInterval, int resetAnimationInterval, int alphaAnimationFadeDelay, int alphaAnimationFadeDuration, boolean alphaAnimationReversedOrder, boolean alphaAnimationOneTime, boolean alphaAnimationOneTimeOverride) {
        this.alphaAnimationOneTimeOverride = alphaAnimationOneTimeOverride;
        this.defaultPicturePrefix = picturePrefix;
        this.defaultPictureSuffix = pictureSuffix;
        this.dynamic = dynamic;
        this.findHeadsetAnimationFrameCount = findHeadsetAnimationFrameCount;
        this.connectingAnimationFrameCount = connectingAnimationFrameCount;
        this.connectSuccessAnimationFrameCount = connectSuccessAnimationFrameCount;
        this.resetAnimationFrameCount = resetAnimationFrameCount;
        this.findHeadsetAnimationInterval = findHeadsetAnimationInterval;
        this.connectingAnimationInterval = connectingAnimationInterval;
        this.connectSuccessAnimationInterval = connectSuccessAnimationInterval;
        this.resetAnimationInterval = resetAnimationInterval;
        this.alphaAnimationFadeDelay = alphaAnimationFadeDelay;
        this.alphaAnimationFadeDuration = alphaAnimationFadeDuration;
        this.alphaAnimationReversedOrder = alphaAnimationReversedOrder;
        this.alphaAnimationOneTime = alphaAnimationOneTime;
        this.configured = true;
        initResourceThread();
        initAlphaAnimation();
    }

    public boolean isConfigured() {
        return this.configured;
    }

    /**
     * With sync true all four animations are built on the calling thread, in the order success,
     * reset, connecting, find, which also fires the listener calls those getters make. Otherwise
     * two worker threads, chosen by alternateActionMode, are started and the method returns at
     * once. The result is always true, even when frames fail to load.
     */
    public boolean loadResourceDrawables(boolean sync) {
        if (sync) {
            getConnectSuccessAnimation();
            getResetHeadsetAnimation();
            getConnectingAnimation();
            getFindHeadsetAnimation();
        } else if (this.alternateActionMode) {
            new ResourceLoadThread(this).start();
            new InitThread(this).start();
        } else {
            new PrimaryWorkerThread(this).start();
            new SecondaryWorkerThread(this).start();
        }
        return true;
    }

    /**
     * cancel and reset restart the fade from transparent even if one is running; only states 1 and
     * 3 with a non-null view start it, but the state is recorded in every case.
     */
    public void setAnimationStateView(int state, ViewGroup mainContent) {
        if (this.debuggable) {
            Log.d(TAG, "set animationState: " + state);
        }
        this.alphaAnimation.cancel();
        this.alphaAnimation.reset();
        if ((state == 1 || state == 3) && mainContent != null) {
            mainContent.startAnimation(this.alphaAnimation);
        }
        this.animationState = state;
    }

    /**
     * Returns false and logs when the view is null or no animation exists for the action. Any
     * action other than 1 stops and drops the cached find animation, so a later find request
     * rebuilds it from its frames.
     */
    public boolean startAnimation(ImageView imageVeiw, int action) {
        AnimationDrawable animationDrawable = getAnimationForState(action);
        if (imageVeiw != null && animationDrawable != null) {
            if (action != 1) {
                synchronized (this.findAnimationLock) {
                    if (this.findHeadsetAnimation != null) {
                        this.findHeadsetAnimation.stop();
                        this.findHeadsetAnimation = null;
                    }
                }
            }
            imageVeiw.setImageDrawable(animationDrawable);
            // AnimationDrawable.start has no effect while the animation is running, so stopping
            // first makes it restart from the first frame.
            animationDrawable.stop();
            animationDrawable.start();
            return true;
        }
        String str = TAG;
        Log.e(str, "startAnimation imageVeiw: " + imageVeiw + ", animationDrawable: " + animationDrawable);
        return false;
    }

    public void setOverrideState(int state) {
        this.overrideState = state;
    }

    /**
     * Posts message 1 with the state as argument after delay = (n - n/6) * interval, so 30 frames
     * at 40 ms give (30 - 5) * 40 = 1000 ms. State 1 needs the one-time flag and uses the
     * connecting frames in alternateActionMode; state 5 uses the reset frames. A zero frame count,
     * or any other state, leaves delay at -1 and posts nothing.
     */
    public void scheduleFadeIn(int state) {
        // The fade starts once about five sixths of the frames have been shown.
        int delay = -1;
        switch (state) {
            case 1:
                if (!this.alternateActionMode) {
                    if (this.alphaAnimationOneTime && this.findHeadsetAnimationFrameCount != 0) {
                        delay = (this.findHeadsetAnimationFrameCount - (this.findHeadsetAnimationFrameCount / 6)) * this.findHeadsetAnimationInterval;
                        break;
                    }
                } else {
                    if (this.alphaAnimationOneTime && this.connectingAnimationFrameCount != 0) {
                        delay = (this.connectingAnimationFrameCount - (this.connectingAnimationFrameCount / 6)) * this.connectingAnimationInterval;
                    }
                    break;
                }
                break;
            case 2:
                if (this.connectingAnimationFrameCount != 0) {
                    delay = (this.connectingAnimationFrameCount - (this.connectingAnimationFrameCount / 6)) * this.connectingAnimationInterval;
                    break;
                }
                break;
            case 3:
                if (this.connectSuccessAnimationFrameCount != 0) {
                    delay = (this.connectSuccessAnimationFrameCount - (this.connectSuccessAnimationFrameCount / 6)) * this.connectSuccessAnimationInterval;
                    break;
                }
                break;
            case 5:
                if (this.resetAnimationFrameCount != 0) {
                    delay = (this.resetAnimationFrameCount - (this.resetAnimationFrameCount / 6)) * this.resetAnimationInterval;
                    break;
                }
                break;
        }
        if (delay > -1) {
            delegateSendDelayed(this, 1, state, delay);
        }
    }

    /**
     * Acts only while the state is 2: it switches to state 3 with a fresh fade and posts message 3
     * with argument 3 once the fade duration has passed. In any other state it changes nothing and
     * returns false.
     */
    public boolean checkConnectSuccessAlphaAnimation(ViewGroup mainContent) {
        if (this.debuggable) {
            Log.d(TAG, "checkConnectSuccessAlphaAnimation mAlphaAnimationState: " + this.animationState);
        }
        if (this.animationState != 2) {
            return false;
        }
        setAnimationStateView(3, mainContent);
        sendDelayedMessage(3, 3, this.alphaAnimationFadeDuration);
        return true;
    }

    /**
     * Holds handlerLock so sendDelayedMessage cannot post while the handler is torn down;
     * afterwards it does nothing. A second call finds the handler null and does nothing either.
     */
    public void releaseResources() {
        synchronized (this.handlerLock) {
            if (this.resourceHandler != null) {
                this.resourceThread.quit();
                // A null token removes every pending callback and message, so no scheduled fade
                // message runs after release.
                this.resourceHandler.removeCallbacksAndMessages(null);
                this.resourceHandler = null;
                this.resourceThread = null;
            }
        }
    }

    // Accessors for the listener, handler and loader classes of this package.
    static void delegateSendDelayed(FastConnectResource animCompat, int arg1, int arg2, long arg3) {
        animCompat.sendDelayedMessage(arg1, arg2, arg3);
    }

    /**
     * Despite the name, this and the other peek methods build the animation when it is not cached,
     * with the same listener calls as the getters.
     */
    static AnimationDrawable peekResetHeadsetAnimation(FastConnectResource animCompat) {
        return animCompat.getResetHeadsetAnimation();
    }

    static boolean getDebuggable(FastConnectResource fastConnectResource) {
        return fastConnectResource.debuggable;
    }

    static DeviceStateListener getCallback(FastConnectResource fastConnectResource) {
        return fastConnectResource.callback;
    }

    static int getOverrideState(FastConnectResource fastConnectResource) {
        return fastConnectResource.overrideState;
    }

    static int getFindFrames(FastConnectResource anim) {
        return anim.findHeadsetAnimationFrameCount;
    }

    static int getAlphaFadeDelay(FastConnectResource anim) {
        return anim.alphaAnimationFadeDelay;
    }

    static AnimationDrawable peekConnectSuccessAnimation(FastConnectResource fastConnectResource) {
        return fastConnectResource.getConnectSuccessAnimation();
    }

    /**
     * Changes the fade state without going through setAnimationStateView, so no fade is started.
     */
    static void setAnimationState(FastConnectResource anim, int state) {
        anim.animationState = state;
    }

    static int getConnectSuccessFrames(FastConnectResource anim) {
        return anim.connectSuccessAnimationFrameCount;
    }

    static AnimationDrawable peekFindHeadsetAnimation(FastConnectResource fastConnectResource) {
        return fastConnectResource.getFindHeadsetAnimation();
    }

    static AnimationDrawable peekConnectingAnimation(FastConnectResource fastConnectResource) {
        return fastConnectResource.getConnectingAnimation();
    }

    public int getAnimationState() {
        if (this.debuggable) {
            Log.d(TAG, "get animationState: " + this.animationState);
        }
        return this.animationState;
    }

    /**
     * Drops any pending message with the same id first, so only the latest delay for that id is
     * kept; arg1 carries msgArg and arg2 is 0. Does nothing once releaseResources has cleared the
     * handler.
     */
    private void sendDelayedMessage(int msgID, int msgArg, long delay) {
        synchronized (this.handlerLock) {
            if (this.resourceHandler != null) {
                if (this.resourceHandler.hasMessages(msgID)) {
                    this.resourceHandler.removeMessages(msgID);
                }
                this.resourceHandler.sendMessageDelayed(this.resourceHandler.obtainMessage(msgID, msgArg, 0, null), delay);
            }
        }
    }

    public File getResourceDrawableFile(String folderName, String fileName) {
        if (folderName == null || fileName == null) {
            return null;
        }
        return new File(this.context.getFilesDir() + File.separator + "fc_resources", folderName + File.separator + fileName);
    }

    /**
     * Resources.getDrawable throws Resources.NotFoundException for an id that does not exist.
     */
    public Drawable getResourceDrawableDrawable(int id) {
        return this.context.getResources().getDrawable(id, null);
    }

    /**
     * Like the dynamic frame loader, but the caller names the folder and no prefix is added to
     * filename; null when the folder is missing or the file cannot be decoded.
     */
    public BitmapDrawable getResourceDrawableBitmapDrawable(String foldName, String filename) {
        File imgFile = new File(this.context.getFilesDir() + File.separator + "fc_resources", foldName);
        if (!imgFile.exists()) {
            Log.e(TAG, foldName + " folder not exit");
            return null;
        }
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath() + File.separator + filename);
        if (myBitmap == null) {
            Log.e(TAG, filename + " picture not exit");
            return null;
        }
        return new BitmapDrawable(this.context.getResources(), myBitmap);
    }
}
