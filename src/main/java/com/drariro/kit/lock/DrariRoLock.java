package com.drariro.kit.lock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * LockProvider 获取的资源锁。
 */
@Keep
public interface DrariRoLock {

    /**
     * 资源锁的 uri。
     *
     * @return 资源锁的 uri
     */
    String uri();

    /**
     * 资源锁自身的标记。
     *
     * @return 资源锁标记
     */
    String tag();

    /**
     * 请求申请锁
     *
     * @param timeoutMs 申请的超时时间
     * @return 申请结果码
     * @throws DrariRoRuntimeException 申请锁失败时抛出
     * @see #requestLock()
     */
    int requestLock(long timeoutMs);

    /**
     * 以 Integer.MAX_VALUE 作为超时时间申请锁
     *
     * @return 申请结果码
     * @throws DrariRoRuntimeException 申请锁失败时抛出
     */
    default int requestLock() {
        // Integer.MAX_VALUE ms is 2,147,483,647 ms, about 24.8 days. It is widened to long, so
        // longer waits need requestLock(long).
        return requestLock(Integer.MAX_VALUE);
    }

    /**
     * 尝试申请锁，结果通过回调告知。
     */
    void requestTryLock();

    /**
     * 设置一个接收锁状态变更的监听，监听以弱引用持有。
     *
     * @param listener 锁状态监听
     */
    void setWeakLockStatusListener(@Nullable LockStatusListener listener);

    /**
     * 清除锁状态监听
     */
    default void cleanLockStatusListener() {
        // Passing null is how this interface clears the listener, so setWeakLockStatusListener
        // must accept null.
        setWeakLockStatusListener(null);
    }

    /**
     * 释放锁
     *
     * @return 释放结果码
     */
    int release();

    /**
     * 请求解锁
     *
     * @return 解锁结果码
     */
    int requestUnlock();

    /**
     * 获取当前的持有者信息。
     *
     * @return 当前的持有者信息
     */
    @NonNull
    LockHolder getCurrentLockHolder();

    /**
     * 获取当前的锁是否已经被释放
     *
     * @return 当前的锁是否已经被释放
     */
    boolean isReleased();
}
