/*
 * Static entry point that forwards lock calls to one shared LockProvider, an ImmediateExecutor
 * built over a three-thread callback executor. getImpl creates or revives that instance under the
 * class lock. release drops the strong reference but keeps a weak one, so a later call reuses the
 * old instance if it has not been garbage collected.
 */
package com.drariro.kit.lock;

import lockimpl.ImmediateExecutor;
import drariro.lock.SafeUtils;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

@Keep
public final class LockProviderFacade {

    private static ImmediateExecutor sClient;
    private static WeakReference<LockProvider> sImplWeakRef;

    private LockProviderFacade() {
    }

    private static synchronized LockProvider getImpl() {
        if (sClient == null) {
            // 优先复用 release 之后仍未被回收的实例
            LockProvider impl = sImplWeakRef == null ? null : sImplWeakRef.get();
            // The cast is needed because the weak reference is typed as LockProvider; the only
            // value ever stored in it is sClient, taken in release.
            sClient = (ImmediateExecutor) impl;
            sClient = sClient == null ? new ImmediateExecutor(SafeUtils.newExecutor(3, 3, "callback")) : sClient;
        }
        return sClient;
    }

    @NonNull
    public static DrariRoLock getLock(@NonNull String lockName, @NonNull String tag) {
        return getImpl().getLock(lockName, tag);
    }

    public static synchronized void release() {
        sImplWeakRef = new WeakReference<>(sClient);
        sClient = null;
    }

    @NonNull
    public static DrariRoLock requireLock(@NonNull Context context, @NonNull String lockName,
                                         @NonNull String tag,
                                         @Nullable DrariRoLockCallback callback) {
        return getImpl().requireLock(context, lockName, tag, callback);
    }
}
