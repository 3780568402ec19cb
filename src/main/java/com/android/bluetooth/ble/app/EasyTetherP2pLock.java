/*
 * Holds one shared P2P lock in a process-wide singleton and reports or changes who owns it.
 * initLock must run first: until it does, the holder tag is empty, getLockState returns 4 and
 * preemptLock answers nothing. Every query reads the lock's current holder tag afresh instead of
 * caching it. PreemptLockCallback, which receives this instance, uses the static accessors to
 * reach the stored listener and to set the locked and preempted flags.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drariro.kit.lock.LockProviderFacade;
import com.drariro.kit.lock.DrariRoLock;

public class EasyTetherP2pLock {

    private static final String LOCK_URN = "urn:mi-lock:local-device:P2P";
    private static final String TAG = "EasyTetherP2pLock";
    private static final String LOCK_TAG = "easytether";
    private static final String VTCAMERA_TAG = "vtcamera";
    private static final String MIRROR_TAG = "mirror";
    private EasyTetherLockListener callback;
    private DrariRoLock lock;
    private boolean locked = false;
    private static EasyTetherP2pLock instance;
    private boolean preempted;


    private EasyTetherP2pLock() {
    }

    /**
     * Static so the callback object built in initLock can read the listener stored by the latest
     * preemptLock call.
     */
    static EasyTetherLockListener getCallback(EasyTetherP2pLock p2pLock) {
        return p2pLock.callback;
    }

    static void setLocked(EasyTetherP2pLock p2pLock, boolean locked) {
        p2pLock.locked = locked;
    }

    static void setPreempted(EasyTetherP2pLock p2pLock, boolean preempted) {
        p2pLock.preempted = preempted;
    }

    public static EasyTetherP2pLock getInstance() {
        if (instance == null) {
            synchronized (EasyTetherP2pLock.class) {
                if (instance == null) {
                    instance = new EasyTetherP2pLock();
                }
            }
        }
        return instance;
    }

    public void initLock(Context context) {
        // Requires the lock only once; later calls keep the first lock and its callback whatever
        // context they pass.
        if (lock == null) {
            lock = LockProviderFacade.requireLock(context, LOCK_URN, LOCK_TAG,new PreemptLockCallback(this));
        }
    }

    /**
     * Checks run in precedence order: a vtcamera holder gives 2 even before mirror is checked, a
     * mirror holder gives 1, any other non-empty tag except this module's exact tag gives 3, and
     * no holder, no lock or holding it ourselves give 4.
     */
    public int getLockState() {
        if (isVtCameraWorking()) {
            return 2;
        }
        if (isMirrorWorking()) {
            return 1;
        }
        if (!TextUtils.isEmpty(getLockHolderTag()) &&
                !TextUtils.equals(getLockHolderTag(), LOCK_TAG)) {
            return 3;
        }
        return 4;
    }

    public String getLockHolderTag() {
        return lock != null ? lock.getCurrentLockHolder().tag() : "";
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isMirrorWorking() {
        String lockHolderTag = getLockHolderTag();
        boolean working = MIRROR_TAG.equalsIgnoreCase(lockHolderTag);
        Log.d(TAG,"isMirrorWorking: " + working + " , current lock holder is: " + lockHolderTag);
        return working;
    }

    public boolean isSelfWorking() {
        String lockHolderTag = getLockHolderTag();
        boolean working = LOCK_TAG.equalsIgnoreCase(lockHolderTag);
        Log.d(TAG,"selfWorking: " + working + " , current lock holder is: " + lockHolderTag);
        return working;
    }

    public boolean isVtCameraWorking() {
        String lockHolderTag = getLockHolderTag();
        boolean working = VTCAMERA_TAG.equalsIgnoreCase(lockHolderTag);
        Log.d(TAG,"isVtCameraWorking: " + working + " , current lock holder is: " + lockHolderTag);
        return working;
    }

    public void preemptLock(EasyTetherLockListener callback) {
        Log.d(TAG, "Preempt lock start");
        this.callback = callback;
        // When anyone already holds the lock, no request is made: the listener is answered at once
        // and the method returns.
        if (!TextUtils.isEmpty(getLockHolderTag())) {
            /*
                When the holder of the lock is mirror, vtcamera or this module itself,
                the request is granted; any other holder means the request is denied.
                 */
            if (isMirrorWorking() || isVtCameraWorking() || isSelfWorking()) {
                callback.onGranted();
            } else {
                callback.onDenied();
                Log.e(TAG, "lock tag: " + getLockHolderTag() + " has hold p2p lock, skip request lock");
            }
            return;
        }
        // Only when nobody holds the lock is a try-lock requested; if initLock never ran, the
        // listener hears nothing.
        if (lock != null) {
            lock.requestTryLock();
        } else {
            Log.e(TAG, "P2pLock is null");
        }
    }

    public void freeLock() {
        this.callback = null;
        // The unlock is requested only while this module's tag holds the lock; the listener is
        // cleared in every case and the locked flag is not touched here.
        if (lock != null && TextUtils.equals(LOCK_TAG, getLockHolderTag())) {
            final int unlockCode = lock.requestUnlock();
            Log.d(TAG, String.format("Preempt lock free unlockCode:%d", unlockCode));
        }
    }
}
