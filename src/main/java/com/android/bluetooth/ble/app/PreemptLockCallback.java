/*
 * Turns lock events into state changes on an EasyTetherP2pLock and into calls on that lock's
 * listener. A grant marks the lock preempted and clears locked, a revoke clears preempted, and a
 * denial only notifies. The listener is optional, so each notification is skipped while none is
 * registered.
 */
package com.android.bluetooth.ble.app;

import android.text.TextUtils;
import android.util.Log;

import com.drariro.kit.lock.DrariRoLockCallback;

class PreemptLockCallback implements DrariRoLockCallback {
    final EasyTetherP2pLock owner;

    PreemptLockCallback(EasyTetherP2pLock lock) {
        owner = lock;
    }
    @Override
    public boolean onAcceptUnlock(String lockUri, String reqTag, String extra) {
        Log.w("EasyTetherP2pLock","Preempt lock accept, lockUri：" + lockUri + " , Requester tag: " + reqTag);
        // Every unlock request is accepted; only requester tags mirror or vtcamera also mark the
        // owner as locked.
        if (TextUtils.equals("mirror", reqTag) || TextUtils.equals("vtcamera", reqTag))
            EasyTetherP2pLock.setLocked(owner, true);
        return true;
    }

    @Override
    public void onBeforeLockRevoke(String a, String b) {
    }

    @Override
    public void onLockGranted(String lockUri, String tag) {
        Log.d("EasyTetherP2pLock", "Preempt the lock successfully, have LockListener: " + (EasyTetherP2pLock.getCallback(owner) != null));
        EasyTetherP2pLock.setPreempted(owner, true);
        // Locked is cleared after preempted is set, which undoes any mark left by onAcceptUnlock.
        EasyTetherP2pLock.setLocked(owner, false);
        if (EasyTetherP2pLock.getCallback(owner) != null)
            EasyTetherP2pLock.getCallback(owner).onGranted();
    }

    @Override
    public void onLockRevoked(String a, String b) {
        Log.d("EasyTetherP2pLock", "Free the lock successfully, have LockListener: " + (EasyTetherP2pLock.getCallback(owner) != null));
        EasyTetherP2pLock.setPreempted(owner, false);
        if (EasyTetherP2pLock.getCallback(owner) != null)
            EasyTetherP2pLock.getCallback(owner).onRevoked();
    }

    @Override
    public void onRequestLockDenied(String lockUri, String reqTag) {
        // A denial leaves preempted and locked unchanged.
        Log.w("EasyTetherP2pLock","Preempt lock rejected，lockUri：" + lockUri + " , Requester tag: " + reqTag);
        if (EasyTetherP2pLock.getCallback(owner) != null)
            EasyTetherP2pLock.getCallback(owner).onDenied();
    }
}
