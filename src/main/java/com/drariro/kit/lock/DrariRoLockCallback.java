package com.drariro.kit.lock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Only onLockGranted and onLockRevoked must be implemented. The other three callbacks have
 * defaults.
 */
@Keep
public interface DrariRoLockCallback {

    /**
     * 申请的锁已经分配给了当前的 client。
     *
     * @param uri 锁的 uri
     * @param tag 当前锁的标记
     */
    void onLockGranted(@NonNull String uri, @NonNull String tag);

    /**
     * 锁被撤销。
     *
     * @param uri 锁的 uri
     * @param tag 当前锁的标记
     * @see #onAcceptUnlock(String, String, String)
     */
    void onLockRevoked(@NonNull String uri, @NonNull String tag);

    /**
     * 申请锁的动作被拒绝了，默认不做处理。
     *
     * @param uri 锁的 uri
     * @param tag 当前锁的标记
     * @see #onLockGranted(String, String)
     */
    default void onRequestLockDenied(@NonNull String uri, @NonNull String tag) {
    }

    /**
     * 是否接受对方的解锁请求，默认接受。
     *
     * @param uri 锁的 uri
     * @param tag 当前锁的标记
     * @param holderTag 对方申请锁时的 tag 信息
     * @return 返回 true 表示同意对方的请求
     */
    default boolean onAcceptUnlock(@NonNull String uri, @NonNull String tag, @Nullable String holderTag) {
        // By default every unlock request from the other side is agreed to, whatever holderTag is,
        // unless this is overridden.
        return true;
    }

    /**
     * 锁被撤销前的回调，默认不做处理。
     *
     * @param uri   锁的 uri
     * @param tag   当前锁的标记
     */
    default void onBeforeLockRevoke(@NonNull String uri, @NonNull String tag) {
    }
}
