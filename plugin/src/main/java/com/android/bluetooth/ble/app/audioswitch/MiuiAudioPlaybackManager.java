/*
 * Watches audio playback and audio focus to decide when an app's start of media or VOIP playback
 * should raise an audio-switch trigger for a registered callback, and offers helpers to query,
 * mute and unmute the music stream. start registers a playback callback, an audio-policy focus
 * listener and a foreground-app observer; each holds the manager weakly and feeds shared fields:
 * the focus listener sets mCurrentFocusUid, the observer sets mForegroundAppUid, and the playback
 * callback runs handlePlaybackChanged. That method compares the focus holder's started players
 * against the previous snapshot and hands qualifying starts to dispatchAudioSwitchTriggerEvent,
 * which filters by mute state, package lists and the last recorded pid. Hidden platform calls go
 * through reflection, and most methods catch exceptions and fall back to defaults.
 */
package com.android.bluetooth.ble.app.audioswitch;

import static com.android.bluetooth.ble.app.audioswitch.MiuiAutoSwitchConst.LOG_DEBUG;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusInfo;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.audiopolicy.AudioPolicy;
import android.os.Build;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import miui.process.ForegroundInfo;
import miui.process.IForegroundInfoListener;
import miui.process.ProcessManager;

public class MiuiAudioPlaybackManager {

    private static final String TAG = "plgin_MiuiAudioPlaybackManager";
    /**
     * Non-null while a playback callback is registered; start unregisters a leftover instance
     * before creating a new one, and stop clears it after unregistering.
     */
    private AudioManager.AudioPlaybackCallback mAudioPlaybackCallback = null;
    /**
     * Receiver of onAudioSwitchTriggerEvent; while it is null, dispatchAudioSwitchTriggerEvent
     * still records the event in mTrigerAudioSwitchEvent but notifies nobody.
     */
    private MiuiAudioSwitchCallback mAudioSwitchCallback = null;
    /**
     * Set to null by stop; the query, mute and policy helpers check it and fall back to false, an
     * empty list, null or no action once it is gone.
     */
    private AudioManager mAudioManager;
    private TelecomManager mTelecomManager;
    /**
     * Snapshot of the focus holder's players taken at the previous playback change;
     * handlePlaybackChanged replaces it on each call and uses its started count as the baseline
     * for detecting a new start.
     */
    private PlayerStateInfo mActivePlayerState = new PlayerStateInfo();

    /**
     * Set by mute and cleared by unmute; unmute does nothing while it is false, and stop calls
     * unmute only when it is true, so only a mute made through mute is undone.
     */
    public boolean isMuting = false;

    /**
     * Pid last dispatched on the game-mode or trigger-once path; both dispatch paths skip a
     * trigger whose pid equals it. Starts at 0.
     */
    protected int mTrigerAudioSwitchOnceAppPid = 0;
    /**
     * Uid of the app last dispatched on the non-game path; cleared to 0 when the focus holder
     * pauses or stops a player and on every focus loss.
     */
    public int mTrigerAudioSwitchAppUid = 0;
    /**
     * Foreground uid that already triggered from non-focus playback in game mode; cleared to 0
     * when the foreground uid changes, so the next foreground app can trigger once.
     */
    private int mForegroundAppTrigerAudioSwitchUid = 0;
    private IForegroundInfoListener mForegroundAppObserver = null;
    /**
     * Uid last reported by the foreground observer, 0 until the first report; lets the foreground
     * app trigger from non-focus playback and exempts it from the background playing list.
     */
    private int mForegroundAppUid = 0;
    /**
     * Event of the latest dispatchAudioSwitchTriggerEvent call, stored before any filtering, so it
     * also holds events that were then dropped.
     */
    public int mTrigerAudioSwitchEvent = 0;

    /**
     * Held weakly; once it is cleared, package lookups return an empty name and initGameMode
     * leaves mGameMode unchanged.
     */
    private WeakReference<Context> mContext;
    private AudioPolicy mAudioPolicy = null;
    /**
     * Uid last granted audio focus, or -1 before any grant and after that uid loses focus; written
     * only by AudioPolicyFocusListener.
     */
    private int mCurrentFocusUid = -1;
    private boolean isMutedWithUi = false;
    protected boolean mTrigerReason = false;
    /**
     * Loaded by initGameMode during start and overwritable through setGameMode; selects the
     * game-mode branches in handlePlaybackChanged and dispatchAudioSwitchTriggerEvent.
     */
    private boolean mGameMode = false;

    /**
     * Only stores the services; nothing is observed until start is called.
     */
    public MiuiAudioPlaybackManager(AudioManager am, TelecomManager tm, Context context) {
        mAudioManager = am;
        mTelecomManager = tm;
        mContext = new WeakReference<>(context);
    }

    // start and stop
    public void start() {
        // All registration steps share one try, so an exception in an earlier step skips the later
        // ones, for example leaving mGameMode unread.
        try {
            if (mAudioPlaybackCallback != null) {
                Log.d(TAG, "register aduido playback error");
                if (mAudioManager != null) {
                    mAudioManager.unregisterAudioPlaybackCallback(mAudioPlaybackCallback);
                }
            }
            // A null handler argument makes the platform deliver playback changes on the main
            // looper's thread.
            mAudioPlaybackCallback = new PlaybackCallback(this);
            mAudioManager.registerAudioPlaybackCallback(mAudioPlaybackCallback, null);
            registerAudioPolicy();
            registerForegroundListener();
            initGameMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (mAudioManager != null) {
                // Done before mAudioManager is cleared, because unmute needs the manager to
                // restore the music stream.
                if (isMuting) {
                    unmute();
                }

                if (mAudioPlaybackCallback != null) {
                    mAudioManager.unregisterAudioPlaybackCallback(mAudioPlaybackCallback);
                    mAudioPlaybackCallback = null;
                }

                unregisterAudioPolicy();
                unregisterForegroundListener();
                // Cleared last, since unmute and unregisterAudioPolicy still use it; afterwards
                // the helpers return their fallback values.
                mAudioManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // audio配置信息变化监听
    // 事件值: 1 媒体播放, 2 VOIP 通话, 3 电话, -1 无效
    private void handlePlaybackChanged(List<AudioPlaybackConfiguration> configs) {
        // Runs on every playback change: rebuilds the focus holder's snapshot from the new list,
        // picks one of three trigger cases, then dispatches at most once per call.
        try {
            String usages = "null";
            if (mActivePlayerState.playerStartedUsages != null) {
                usages = Arrays.toString(mActivePlayerState.playerStartedUsages.toArray());
            }
            Log.d(TAG, "activePlayerState before, uid = ,"
                    + mActivePlayerState.uid +
                    " pid = , " + mActivePlayerState.pid + " startedCount = ,"
                    + mActivePlayerState.playerStartedCount + " stopedCount = ,"
                    + mActivePlayerState.playerStopedCount + " usages=%s" + usages);
            Log.d(TAG, "activePlayerState mCurrentFocusUid="
                    + mCurrentFocusUid);
            // Baseline is the previous started count only if the old snapshot belongs to the
            // current focus uid; after a focus change it is 0. Example: snapshot uid 10100 with 2
            // started, focus still 10100, new list has 3 started, so 3 > 2 triggers; if focus had
            // moved to 10200 with 1 started, 1 > 0 triggers.
            int currentFousUidStartedCount = 0;
            if (mActivePlayerState.uid == mCurrentFocusUid) {
                currentFousUidStartedCount = mActivePlayerState.playerStartedCount;
            }

            // Started media or VOIP players of any app, used only by the two non-focus branches
            // below.
            List<AudioPlaybackConfiguration> activeMediaConfigs = new CopyOnWriteArrayList<>();
            // Built fresh from this list, so its counts describe the current configurations rather
            // than a running total.
            PlayerStateInfo currentFousUidPlayerStateInfo = new PlayerStateInfo();
            currentFousUidPlayerStateInfo.uid = mCurrentFocusUid;

            if (null != configs && configs.size() > 0) {

                for (AudioPlaybackConfiguration config : configs) {
                    if (LOG_DEBUG) {
                        Log.d(TAG, "AudioManager Player: " + config);
                    }
                    int clientUid = getPlaybackConfigUid(config);
                    int playerState = getPlayerState(config);
                    int audioEvent = getAudioEvent(config);

                    // get currentFousUidPlayerStateInfo
                    if (clientUid == mCurrentFocusUid) {
                        // Only media (1) and VOIP (2) players are counted; media muted by its
                        // client yields -1 and is skipped. The pid kept is that of the last
                        // counted player.
                        int clientPid = getPlaybackConfigPid(config);
                        if (audioEvent == 1 || audioEvent == 2) {
                            currentFousUidPlayerStateInfo.pid = clientPid;
                            if (playerState == AudioPlaybackConfiguration.PLAYER_STATE_STARTED) {
                                currentFousUidPlayerStateInfo.playerStartedCount++;
                                currentFousUidPlayerStateInfo.playerStartedUsages
                                        .add(audioEvent);
                            } else if (playerState == AudioPlaybackConfiguration.PLAYER_STATE_PAUSED || playerState == AudioPlaybackConfiguration.PLAYER_STATE_STOPPED) {
                                currentFousUidPlayerStateInfo.playerStopedCount++;
                                // Any paused or stopped player of the focus app clears the
                                // non-game trigger uid, even when another of its players is still
                                // started.
                                mTrigerAudioSwitchAppUid = 0;
                            }
                        }
                    }

                    // update activeMediaConfigs
                    if (playerState == AudioPlaybackConfiguration.PLAYER_STATE_STARTED) {
                        // Collected for every app, including the focus holder.
                        if (audioEvent == 1 || audioEvent == 2) {
                            activeMediaConfigs.add(config);
                        }
                    }
                }
            }

            // Replaced before dispatch so the next callback compares against this list.
            mActivePlayerState = currentFousUidPlayerStateInfo;

            // 获得当前pid、 事件、app uid
            int audioEvent = -1;
            int trigerAudioSwitchAppUid = currentFousUidPlayerStateInfo.uid;
            int trigerAudioSwitchOnceAppPid = currentFousUidPlayerStateInfo.pid;
            // Step 1 fires when the focus holder has more started players than the baseline; the
            // event prefers VOIP, so a list holding both 2 and 1 yields 2.
            boolean needTrigger = false;
            // step1: 当前焦点app开始播放
            if (currentFousUidPlayerStateInfo.playerStartedCount > currentFousUidStartedCount) {
                if (currentFousUidPlayerStateInfo.playerStartedUsages != null) {
                    if (currentFousUidPlayerStateInfo.playerStartedUsages
                            .contains(2)) {
                        audioEvent = 2;
                    } else if (currentFousUidPlayerStateInfo.playerStartedUsages
                            .contains(1)) {
                        audioEvent = 1;
                    }
                }

                needTrigger = true;
                Log.d(TAG, "audio focus app playing" + audioEvent);
            }
            // step2: 非当前焦点app的播放
            else if (currentFousUidPlayerStateInfo.playerStartedCount <= currentFousUidStartedCount && activeMediaConfigs.size() > 0
                    && isGameMode()) {
                // Game mode: a started player of the foreground app triggers if that uid has not
                // triggered since it came to the foreground. The uid is recorded at once, so later
                // configs of the same uid fail the check and the first match supplies pid and
                // event.
                Log.d(TAG, "other app play, mForegroundAppTrigerAudioSwitchUid=" + mForegroundAppTrigerAudioSwitchUid);
                for (AudioPlaybackConfiguration config : activeMediaConfigs) {
                    int clientUid = getPlaybackConfigUid(config);
                    if (clientUid == mForegroundAppUid && clientUid != mForegroundAppTrigerAudioSwitchUid) {
                        mForegroundAppTrigerAudioSwitchUid = clientUid;
                        trigerAudioSwitchOnceAppPid = getPlaybackConfigPid(config);
                        audioEvent = getAudioEvent(config);
                        trigerAudioSwitchAppUid = clientUid;
                        needTrigger = true;
                    }
                }
            } else if (currentFousUidPlayerStateInfo.playerStartedCount <= currentFousUidStartedCount && activeMediaConfigs.size() > 0) {
                // Outside game mode only VOIP playback by the foreground app triggers here; media
                // from a non-focus app never does. The first match ends the loop, and this branch
                // records the uid without checking it, leaving repeats to the pid check in
                // dispatch.
                Log.d(TAG, "other app play");
                for (AudioPlaybackConfiguration config : activeMediaConfigs) {
                    int clientUid = getPlaybackConfigUid(config);
                    int configEvent = getAudioEvent(config);
                    if (clientUid == mForegroundAppUid && configEvent == 2) {
                        // 当前前台游戏app语音播放起来，VOIP 切换
                        mForegroundAppTrigerAudioSwitchUid = clientUid;
                        audioEvent = configEvent;
                        trigerAudioSwitchOnceAppPid = getPlaybackConfigPid(config);
                        trigerAudioSwitchAppUid = clientUid;
                        needTrigger = true;
                        break;
                    }
                }
            }

            if (needTrigger) {
                dispatchAudioSwitchTriggerEvent(audioEvent,
                        trigerAudioSwitchAppUid, trigerAudioSwitchOnceAppPid);
            }

            String stateUsages = "null";
            if (mActivePlayerState.playerStartedUsages != null) {
                stateUsages = Arrays.toString(mActivePlayerState.playerStartedUsages.toArray());
            }
            Log.d(TAG, "activePlayerState after,, uid=" + mActivePlayerState.uid + ", pid="
                    + mActivePlayerState.pid + ", startedCount=" + mActivePlayerState.playerStartedCount
                    + ", stopedCount=" + mActivePlayerState.playerStopedCount + ", usages="
                    + stateUsages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters a candidate trigger and forwards it to the callback; called from
     * handlePlaybackChanged and directly from the focus listener when a new holder is already
     * playing.
     */
    public void dispatchAudioSwitchTriggerEvent(int audioEvent, int appUid, int onceTriggerAppPid) {
        try {
            Log.d(TAG, "dispatchAudioSwitchTriggerEvent " + audioEvent);
            // Recorded before filtering, so it reflects the latest candidate even when nothing is
            // forwarded.
            mTrigerAudioSwitchEvent = audioEvent;

            // 初步过滤场景，后续在检查场景
            if (audioEvent == 1
                    && (isMediaMute() || inBlackList(onceTriggerAppPid)
                    || (appUid != mForegroundAppUid && inBackgaroudPlayingBlackList(onceTriggerAppPid)))) {
                // Reached only for media (1) when the music stream is muted, the pid's package is
                // on inBlackList, or a non-foreground app's package is on the background playing
                // list; VOIP and call events skip this filter.
                Log.d(TAG, "media playing, pid =" + onceTriggerAppPid + ", is mute=" + isMediaMute()
                        + "uid =" + appUid + "mForegroundAppUid =" + mForegroundAppUid);
                return;
            }

            // Without a callback nothing more happens.
            if (mAudioSwitchCallback != null) {
                boolean isGameMode = isGameMode();
                Log.d(TAG, "EVENT_MEDIA_PLAY + " + isGameMode);
                boolean inTriggerOnceWhiteList = inTriggerOnceWhiteList(onceTriggerAppPid);
                // Game mode or a package on TRIGGER_ONCE_WHITE_LIST selects the once-per-process
                // path; other events fall to the plain path.
                if (isGameMode || inTriggerOnceWhiteList) {
                    // 分类两种策略，管控是否添加app限制
                    Log.d(TAG, "enter game mode");
                    // Only events 1 and 2 pass, and the pid is recorded afterwards. Example: pid
                    // 4321 triggers and is recorded, a second start from 4321 is skipped, a
                    // trigger from 5555 replaces it, and then 4321 can trigger again.
                    if (mTrigerAudioSwitchOnceAppPid != onceTriggerAppPid
                            && (audioEvent == 1
                            || audioEvent == 2)) {

                        mAudioSwitchCallback
                                .onAudioSwitchTriggerEvent(audioEvent, onceTriggerAppPid);

                        mTrigerAudioSwitchOnceAppPid = onceTriggerAppPid;
                    }

                } else {
                    // Compares against the pid recorded by the game path but never updates it, so
                    // only a pid already dispatched there is skipped.
                    if (mTrigerAudioSwitchOnceAppPid == onceTriggerAppPid) {
                        Log.d(TAG, "app has tiggered once, not trigger");
                    } else {
                        // Events other than 1 and 2, such as 3 or -1, are dropped here without a
                        // call.
                        if (audioEvent == 1) {
                            mAudioSwitchCallback.onAudioSwitchTriggerEvent(audioEvent, onceTriggerAppPid);
                            mTrigerAudioSwitchAppUid = appUid;
                        } else if (audioEvent == 2) {
                            Log.d(TAG, "dispatchAudioSwitchTriggerEvent mTrigerAudioSwitchAppUid" + mTrigerAudioSwitchAppUid + ", uid =" + appUid);
                            mTrigerAudioSwitchAppUid = appUid;
                            mAudioSwitchCallback.onAudioSwitchTriggerEvent(audioEvent, onceTriggerAppPid);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a single callback; a later call replaces the earlier one.
     */
    public void registerCallback(MiuiAudioSwitchCallback callback) {
        mAudioSwitchCallback = callback;
    }

    /**
     * Dispatch keeps filtering and recording state after this, but notifies nobody.
     */
    public void unregisterCallback() {
        mAudioSwitchCallback = null;
    }

    /**
     * Builds a policy whose only job is the focus listener and registers it reflectively; if
     * registration fails the error is only printed and mCurrentFocusUid stays at -1, so step 1 in
     * handlePlaybackChanged never matches a real uid.
     */
    private void registerAudioPolicy() {
        // audio focus changed
        AudioPolicy.AudioPolicyFocusListener afListen =
                new AudioPolicyFocusListener(this);
        AudioPolicy.Builder builder = new AudioPolicy.Builder(mContext.get());
        builder.setAudioPolicyFocusListener(afListen);
        mAudioPolicy = builder.build();
        registerAudioPolicy(mAudioManager, mAudioPolicy);
    }

    /**
     * Skipped when no policy is held, so calling stop twice does not unregister twice.
     */
    private void unregisterAudioPolicy() {
        if (mAudioPolicy != null) {
            unregisterAudioPolicy(mAudioManager, mAudioPolicy);
            mAudioPolicy = null;
        }
    }

    /**
     * The null check keeps a repeated start from adding a second observer.
     */
    private void registerForegroundListener() {
        try {
            if (mForegroundAppObserver == null) {
                mForegroundAppObserver = new ForegroundAppObserver(this);
                ProcessManager.registerForegroundInfoListener(mForegroundAppObserver);
            } else {
                Log.d(TAG, "mForegroundAppObserver != null in register error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared after unregistering so a later start can register again.
     */
    private void unregisterForegroundListener() {
        try {
            if (mForegroundAppObserver != null) {
                ProcessManager.unregisterForegroundInfoListener(mForegroundAppObserver);
                mForegroundAppObserver = null;
            } else {
                Log.d(TAG, "mForegroundAppObserver != null in register error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 是否有媒体播放
    public boolean isMedia(AudioPlaybackConfiguration audioPlaybackConfiguration) {
        // USAGE_MEDIA and USAGE_GAME both count as media; a null config throws inside the try and
        // yields false.
        try {
            int clientUsage = audioPlaybackConfiguration.getAudioAttributes().getUsage();
            if (clientUsage == AudioAttributes.USAGE_MEDIA
                    || clientUsage == AudioAttributes.USAGE_GAME) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // 是否有VOIP通话播放
    public boolean isVoipCall(AudioPlaybackConfiguration audioPlaybackConfiguration) {
        // Voice-communication usages count as VOIP only while no telecom call is active; during a
        // call getAudioEvent reports such players as 3 instead.
        try {
            int clientUsage = audioPlaybackConfiguration.getAudioAttributes().getUsage();
            if ((clientUsage == AudioAttributes.USAGE_VOICE_COMMUNICATION
                    || clientUsage == AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
                    && !isInCall()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * False when no telecom manager was given or the query throws.
     */
    public boolean isInCall() {
        try {
            if (mTelecomManager != null) {
                return mTelecomManager.isInCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Checks media first, then VOIP, then call. Example: a USAGE_MEDIA player muted by its client
     * gives -1, not 1; a USAGE_NOTIFICATION player gives 3 during a phone call and -1 without one.
     */
    private int getAudioEvent(AudioPlaybackConfiguration config) {
        int event = -1;
        try {
            if (config != null) {
                if (isMedia(config)) {
                    getPlaybackConfigPid(config);
                    boolean isMuted = isMutedByClient(config);
                    if (!isMuted) {
                        event = 1;
                    } else {
                        Log.d(TAG, "media mute by client");
                    }
                } else if (isVoipCall(config)) {
                    event = 2;
                } else {
                    if (isInCall()) {
                        event = 3;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

    /**
     * Lists started players whose event equals the argument; for media it also drops pids on
     * inBlackList and, unless owned by the foreground app, pids on the background playing list.
     * Returns an empty list when the manager is gone or nothing is active, and keeps any entries
     * already added if a lookup throws midway.
     */
    public List<AudioPlaybackConfiguration> getPlayingPlayback(int event) {
        List<AudioPlaybackConfiguration> playingConfigList = new ArrayList<>();
        try {
            if (mAudioManager != null) {
                List<AudioPlaybackConfiguration> configs = mAudioManager
                        .getActivePlaybackConfigurations();
                if (configs.size() > 0) {
                    for (AudioPlaybackConfiguration config : configs) {
                        int playerState = getPlayerState(config);
                        if (playerState == AudioPlaybackConfiguration.PLAYER_STATE_STARTED) {
                            int configEvent = getAudioEvent(config);
                            if (configEvent == event) {
                                if (configEvent == 1) {
                                    int uid = getPlaybackConfigUid(config);
                                    int pid = getPlaybackConfigPid(config);
                                    // 在 BLACK_LIST 或 后台播放但不是前台的pid， 没有播放
                                    if (inBlackList(pid)
                                            || (uid != mForegroundAppUid
                                            && inBackgaroudPlayingBlackList(pid))) {
                                        Log.d(TAG, "media playing, pid =" + pid + "uid =" + uid
                                                + "mForegroundAppUid =" + mForegroundAppUid);
                                        continue;
                                    }
                                }
                                playingConfigList.add(config);
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "active playback config is empty");
                }
            } else {
                Log.d(TAG, "mAudioManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return playingConfigList;
    }

    /**
     * True when at least one started, unfiltered media player exists.
     */
    public boolean isPlayingPlaybackMedia() {
        boolean isPlayingMediaAudio = false;

        List<AudioPlaybackConfiguration> mediaConfigList =
                getPlayingPlayback(1);
        if (mediaConfigList.size() > 0) {
            isPlayingMediaAudio = true;
        }

        return isPlayingMediaAudio;
    }

    /**
     * True when at least one started VOIP player exists while no telecom call is active.
     */
    public boolean isPlayingPlaybackVOIPCall() {
        boolean isPlayingVOIPAudio = false;

        List<AudioPlaybackConfiguration> mediaConfigList =
                getPlayingPlayback(2);
        if (mediaConfigList.size() > 0) {
            isPlayingVOIPAudio = true;
        }

        return isPlayingVOIPAudio;
    }

    /**
     * Matches by the package name derived from the pid; an unknown pid gives an empty name, which
     * never matches.
     */
    private boolean inBlackList(int pid) {
        String packagename = getPackageNameByPID(pid);

        try {
            if (!TextUtils.isEmpty(packagename)
                    && MiuiAutoSwitchConst.AUDIO_SWITCH_BLACK_LIST_PACKAGE.contains(packagename)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Scans running processes for the pid and returns the process name up to the first colon, so a
     * secondary process maps to its package: "com.example.app:remote" gives "com.example.app".
     * Returns "" when the context is gone, the service is missing or no process matches.
     */
    private String getPackageNameByPID(int pid) {
        if (mContext != null) {
            if (mContext.get() != null) {
                Context context = mContext.get();
                ActivityManager amActivityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                if (amActivityManager != null) {
                    List<ActivityManager.RunningAppProcessInfo> listInfo = amActivityManager
                            .getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo aInfo : listInfo) {
                        if (aInfo.pid == pid) {
                            StringTokenizer tok = new StringTokenizer(aInfo.processName, ":");
                            if (tok.hasMoreTokens()) {
                                return tok.nextToken();
                            }
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * False when the manager is gone or the query throws.
     */
    public boolean isMusicActive() {
        try {
            if (mAudioManager != null) {
                return mAudioManager.isMusicActive();
            } else {
                Log.d(TAG, "mAudioManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks only STREAM_MUSIC; false once the manager is gone.
     */
    private boolean isMediaMute() {
        boolean ret = false;

        if (mAudioManager != null) {
            final boolean streamMuted = mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);

            return streamMuted;
        }
        return ret;
    }

    /**
     * Mutes STREAM_MUSIC without showing UI and marks isMuting so unmute and stop can restore it.
     */
    public void mute() {
        try {
            if (mAudioManager != null) {
                Log.d(TAG, "auto switch mute volume");
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                isMuting = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only after mute set isMuting, so a mute made elsewhere, including by muteAndShowUi, is
     * left alone.
     */
    public void unmute() {
        try {
            if (mAudioManager != null && isMuting) {
                Log.d(TAG, "auto switch unmute volume");
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                isMuting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the volume panel either way: if the stream is already muted it only shows the panel
     * via ADJUST_SAME, otherwise it mutes with the panel. isMuting is not set, so stop does not
     * undo this mute.
     */
    public void muteAndShowUi() {
        try {
            if (mAudioManager != null) {
                Log.d(TAG, "auto switch muteAndShowUi");
                if (isMediaMute()) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                } else {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a wired headset or Bluetooth A2DP output is reported on; false when the manager is
     * gone or a query throws.
     */
    public boolean isMediaOutDeviceAvailable() {
        boolean isOutDeviceAvailable = false;
        try {
            if (mAudioManager != null) {
                Log.d(TAG,
                        "is wired  headset=" + mAudioManager.isWiredHeadsetOn() + ", is bt =" + mAudioManager
                                .isBluetoothA2dpOn());
                if (mAudioManager.isWiredHeadsetOn() || mAudioManager.isBluetoothA2dpOn()) {
                    isOutDeviceAvailable = true;
                }
            } else {
                Log.d(TAG, "audio manager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOutDeviceAvailable;
    }

    /**
     * False when the manager is gone or the query throws.
     */
    public boolean isWiredHeadsetOn() {
        boolean isWiredHeadsetOn = false;
        try {
            if (mAudioManager != null) {
                isWiredHeadsetOn = mAudioManager.isWiredHeadsetOn();
            } else {
                Log.d(TAG, "audio manager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWiredHeadsetOn;
    }

    /**
     * Reads the player state reflectively and parses it through its string form; returns -1 for a
     * null config, a null result or any reflective failure, which never equals
     * PLAYER_STATE_STARTED, so such configs are never counted as playing.
     */
    private int getPlayerState(AudioPlaybackConfiguration audioPlaybackConfiguration) {
        int intPlayState = -1;
        try {
            if (audioPlaybackConfiguration != null) {
                if (audioPlaybackConfiguration instanceof AudioPlaybackConfiguration) {
                    Class<?> audioPlaybackConfigurationClazz = Class.forName("android.media.AudioPlaybackConfiguration");
                    Method method = audioPlaybackConfigurationClazz.getMethod("getPlayerState");
                    Object result = method.invoke(audioPlaybackConfiguration);
                    if (result != null) {
                        intPlayState = Integer.parseInt(result.toString());
                        if (LOG_DEBUG) {
                            Log.e(TAG, "getPlayerState, String = " + result.toString() + "int = " + intPlayState);
                        }
                    } else {
                        Log.d(TAG, "result is null");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intPlayState;
    }

    /**
     * Returns the last started media or VOIP config of the uid in list order, or null; the focus
     * listener uses it to dispatch at once for a holder that is already playing.
     */
    private AudioPlaybackConfiguration getPlayConfig(int uid) {
        AudioPlaybackConfiguration playingConfig = null;
        try {
            if (mAudioManager != null) {
                List<AudioPlaybackConfiguration> configs = mAudioManager
                        .getActivePlaybackConfigurations();
                if (configs.size() > 0) {
                    for (AudioPlaybackConfiguration config : configs) {
                        int clientUid = getPlaybackConfigUid(config);
                        int playerState = getPlayerState(config);
                        int configEvent = getAudioEvent(config);
                        if (clientUid == uid && playerState == AudioPlaybackConfiguration.PLAYER_STATE_STARTED
                                && (configEvent == 1
                                || configEvent == 2)) {
                            playingConfig = config;
                        }
                    }
                } else {
                    Log.d(TAG, "active playback config is empty");
                }
            } else {
                Log.d(TAG, "mAudioManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "get definded uid audioPlaybackConfiguration, playingConfig = " + playingConfig);
        return playingConfig;
    }

    /**
     * Static so the focus listener can call it; returns -1 when the config is null or reflection
     * fails.
     */
    private static int getPlaybackConfigUid(
            AudioPlaybackConfiguration audioPlaybackConfiguration) {
        int uid = -1;
        try {
            if (audioPlaybackConfiguration != null) {
                if (audioPlaybackConfiguration instanceof AudioPlaybackConfiguration) {
                    Class<?> audioPlaybackConfigurationClazz = Class.forName("android.media.AudioPlaybackConfiguration");
                    Method method = audioPlaybackConfigurationClazz.getMethod("getClientUid");
                    Object result = method.invoke(audioPlaybackConfiguration);
                    if (result != null) {
                        uid = Integer.parseInt(result.toString());
                        if (LOG_DEBUG) {
                            Log.e(TAG, "getClientUid = " + result.toString() + "int = " + uid);
                        }
                    } else {
                        Log.d(TAG, "result is null");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Same reflective pattern as the uid lookup, returning -1 on any failure.
     */
    private static int getPlaybackConfigPid(
            AudioPlaybackConfiguration audioPlaybackConfiguration) {
        int pid = -1;
        try {
            if (audioPlaybackConfiguration != null) {
                if (audioPlaybackConfiguration instanceof AudioPlaybackConfiguration) {
                    Class<?> audioPlaybackConfigurationClazz = Class.forName("android.media.AudioPlaybackConfiguration");
                    Method method = audioPlaybackConfigurationClazz.getMethod("getClientPid");
                    Object result = method.invoke(audioPlaybackConfiguration);
                    if (result != null) {
                        pid = Integer.parseInt(result.toString());
                        if (LOG_DEBUG) {
                            Log.e(TAG, "getClientPid = " + result.toString() + "int = " + pid);
                        }
                    } else {
                        Log.d(TAG, "result is null");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pid;
    }

    /**
     * Leaves mGameMode unchanged when the context is gone or the lookup throws.
     */
    private void initGameMode() {
        try {
            if (mContext != null) {
                if (mContext.get() != null) {
                    mGameMode = MiuiAutoSwitchConst.isGameMode(mContext.get());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs on every call, including each playback change that reaches the game-mode test.
     */
    public boolean isGameMode() {
        Log.d(TAG, "isGameMode = " + mGameMode);
        return mGameMode;
    }

    /**
     * Overrides the value read at start; takes effect on the next playback change or dispatch.
     */
    public void setGameMode(boolean isGameMode) {
        mGameMode = isGameMode;
    }

    /**
     * Consulted only for pids whose uid is not the foreground app; an unknown pid never matches.
     */
    private boolean inBackgaroudPlayingBlackList(int pid) {
        String packagename = getPackageNameByPID(pid);

        try {
            if (!TextUtils.isEmpty(packagename)
                    && MiuiAutoSwitchConst.BACKGROUND_APP_PLAYING_BLACK_LIST
                    .contains(packagename)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Membership selects the once-per-process dispatch path even outside game mode.
     */
    private boolean inTriggerOnceWhiteList(int pid) {
        String packagename = getPackageNameByPID(pid);

        try {
            if (!TextUtils.isEmpty(packagename)
                    && MiuiAutoSwitchConst.TRIGGER_ONCE_WHITE_LIST.contains(packagename)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Queries the mute reason reflectively only on API levels above TIRAMISU; on older levels it
     * returns false, so media muted by its client still counts as event 1 there.
     */
    private boolean isMutedByClient(AudioPlaybackConfiguration audioPlaybackConfiguration) {
        boolean isMuted = false;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                if (audioPlaybackConfiguration != null) {
                    if (audioPlaybackConfiguration instanceof AudioPlaybackConfiguration) {
                        Class<?> audioPlaybackConfigurationClazz = Class.forName("android.media.AudioPlaybackConfiguration");
                        Method method = audioPlaybackConfigurationClazz.getMethod("getMutedBy");
                        Object result = method.invoke(audioPlaybackConfiguration);
                        if (result != null) {
                            int muteby = Integer.parseInt(result.toString());
                            // 16: muted by client volume
                            if (muteby == 16) {
                                isMuted = true;
                            }
                            if (LOG_DEBUG) {
                                Log.e(TAG, "isMuted = " + muteby);
                            }
                        } else {
                            Log.d(TAG, "isMutedByClient result is null");
                        }
                    }
                }
            } else {
                Log.d(TAG, "not support isMuted() function lower android u");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMuted;
    }

    /**
     * Snapshot of one uid's players for a single playback change; uid and pid of -1 mean unset,
     * and pid holds the pid of the last counted player.
     */
    private static class PlayerStateInfo {
        int uid = -1;
        int pid = -1;

        /**
         * One entry per started player, so values repeat; only 1 and 2 are ever added.
         */
        List<Integer> playerStartedUsages = new CopyOnWriteArrayList<>();
        int playerStartedCount = 0;
        int playerStopedCount = 0;
    }

    /**
     * Holds the manager weakly so the registered callback does not keep it alive; changes arriving
     * after it is collected are ignored.
     */
    private static class PlaybackCallback extends AudioManager.AudioPlaybackCallback {
        private WeakReference<MiuiAudioPlaybackManager> mMiuiAudioPlaybackManager;

        public PlaybackCallback(MiuiAudioPlaybackManager miuiAudioPlaybackManager) {
            mMiuiAudioPlaybackManager = new WeakReference<>(miuiAudioPlaybackManager);
        }

        /**
         * Forwards the platform's full list of current configurations, not just the one that
         * changed.
         */
        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> list) {
            try {
                if (mMiuiAudioPlaybackManager != null) {
                    if (mMiuiAudioPlaybackManager.get() != null) {
                        mMiuiAudioPlaybackManager.get().handlePlaybackChanged(list);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tracks the foreground uid for the trigger rules in handlePlaybackChanged and
     * dispatchAudioSwitchTriggerEvent.
     */
    private static class ForegroundAppObserver extends IForegroundInfoListener.Stub {
        private WeakReference<MiuiAudioPlaybackManager> mMiuiAudioPlaybackManager;

        public ForegroundAppObserver(MiuiAudioPlaybackManager miuiAudioPlaybackManager) {
            mMiuiAudioPlaybackManager = new WeakReference<>(miuiAudioPlaybackManager);
        }

        /**
         * Updates the uid only when it differs, so repeated reports for the same app keep its
         * game-mode trigger record.
         */
        @Override
        public void onForegroundInfoChanged(ForegroundInfo foregroundInfo) {
            if (LOG_DEBUG) {
                Log.d(TAG, foregroundInfo.toString());
            }

            try {
                if (ProcessManager.getForegroundInfo() != null) {
                    if (mMiuiAudioPlaybackManager.get().mForegroundAppUid
                            != foregroundInfo.mForegroundUid) {
                        mMiuiAudioPlaybackManager.get().mForegroundAppUid =
                                foregroundInfo.mForegroundUid;
                        mMiuiAudioPlaybackManager.get().mForegroundAppTrigerAudioSwitchUid = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps mCurrentFocusUid current and dispatches immediately for a new holder that is already
     * playing.
     */
    private static class AudioPolicyFocusListener extends AudioPolicy.AudioPolicyFocusListener {
        private WeakReference<MiuiAudioPlaybackManager> mMiuiAudioPlaybackManager;

        public AudioPolicyFocusListener(MiuiAudioPlaybackManager miuiAudioPlaybackManager) {
            mMiuiAudioPlaybackManager = new WeakReference<>(miuiAudioPlaybackManager);
        }

        /**
         * Acts only on granted requests that change the focus uid; if the new holder already has a
         * started media or VOIP player, it dispatches with that player's pid and event rather than
         * waiting for the next playback change.
         */
        @Override
        public final void onAudioFocusGrant(AudioFocusInfo afi, int requestResult) {
            try {
                if (afi != null) {
                    Log.d(TAG, "AudioFocusMonitor: onAudioFocusGrant, pkg: ,"
                            + afi.getPackageName()
                            + " uid: "
                            + "," + afi.getClientUid()
                            + " requestResult: " + requestResult);
                    Log.d(TAG, "AudioFocusMonitor: onAudioFocusGrant getClientId: "
                            + afi.getClientId());
                    if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                            && mMiuiAudioPlaybackManager != null) {
                        if (mMiuiAudioPlaybackManager.get() != null) {
                            int uid = afi.getClientUid();

                            // A repeated grant to the same uid is ignored, so no second dispatch
                            // happens.
                            if (mMiuiAudioPlaybackManager.get().mCurrentFocusUid != uid) {
                                mMiuiAudioPlaybackManager.get().mCurrentFocusUid = uid;
                                Log.d(TAG, "audio fouces is changed");
                                AudioPlaybackConfiguration audioPlaybackConfiguration = mMiuiAudioPlaybackManager.get()
                                        .getPlayConfig(uid);

                                if (audioPlaybackConfiguration != null) {
                                    int pid = MiuiAudioPlaybackManager.getPlaybackConfigPid(
                                            audioPlaybackConfiguration);
                                    int event = mMiuiAudioPlaybackManager.get()
                                            .getAudioEvent(audioPlaybackConfiguration);
                                    // 使用获得uid 作为 trigerAudioSwitchAppUid
                                    mMiuiAudioPlaybackManager.get().dispatchAudioSwitchTriggerEvent(event, uid, pid);
                                }
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "onAudioFocusGrant, audioFocusInfo is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears mCurrentFocusUid only when the loser is the current holder, while
         * mTrigerAudioSwitchAppUid is cleared on every loss.
         */
        @Override
        public final void onAudioFocusLoss(AudioFocusInfo afi, boolean wasNotified) {
            try {
                if (afi != null) {
                    Log.d(TAG, "AudioFocusMonitor: onAudioFocusLoss, pkg: ,"
                            + afi.getPackageName()
                            + " uid: "
                            + "," + afi.getClientUid() + " hasNotified: "
                            + wasNotified);

                    if (mMiuiAudioPlaybackManager != null) {
                        if (mMiuiAudioPlaybackManager.get() != null) {
                            if (afi.getClientUid() == mMiuiAudioPlaybackManager.get().mCurrentFocusUid) {
                                mMiuiAudioPlaybackManager.get().mCurrentFocusUid = -1;
                            }

                            mMiuiAudioPlaybackManager.get().mTrigerAudioSwitchAppUid = 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Invokes AudioManager.registerAudioPolicy through reflection; the returned status is
     * discarded and failures are only printed.
     */
    private void registerAudioPolicy(AudioManager audioManager, AudioPolicy audioPolicy) {
        if (audioManager != null && audioPolicy != null) {
            try {
                Class<?> audioManagerClz = Class
                        .forName("android.media.AudioManager");
                Method method = audioManagerClz.getMethod("registerAudioPolicy",
                        new Class[]{AudioPolicy.class});
                method.invoke(audioManager, audioPolicy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of the registration call; failures are only printed, and the caller clears
     * mAudioPolicy regardless.
     */
    private void unregisterAudioPolicy(AudioManager audioManager, AudioPolicy audioPolicy) {
        if (audioManager != null && audioPolicy != null) {
            try {
                Class<?> audioManagerClz = Class
                        .forName("android.media.AudioManager");
                Method method = audioManagerClz.getMethod("unregisterAudioPolicy",
                        new Class[]{AudioPolicy.class});
                method.invoke(audioManager, audioPolicy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
