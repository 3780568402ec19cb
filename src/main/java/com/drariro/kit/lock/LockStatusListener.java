package com.drariro.kit.lock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 锁状态变化的监听接口。
 */
@Keep
public interface LockStatusListener {

    /**
     * 锁被成功申请时回调。
     *
     * @param lockName  锁名称
     * @param tag       锁自身的标记
     * @param instanceId 申请成功的 client 的标记
     * @param lockHolderTag 持有者的标记
     */
    void onLockGranted(@NonNull String lockName, @NonNull String tag, @NonNull String instanceId,
                       @Nullable String lockHolderTag);
}
