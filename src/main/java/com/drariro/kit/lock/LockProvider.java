package com.drariro.kit.lock;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 获取资源锁的 Provider 接口。
 */
@Keep
public interface LockProvider {

    /**
     * 本地设备的 P2P 资源锁名称。
     */
    String P2P_LOCK_NAME = "urn:mi-lock:local-device:P2P";

    /**
     * 本地设备的音频资源锁名称。
     */
    String AUDIO_LOCK_NAME = "urn:mi-lock:local-device:audio";

    /**
     * 申请一个锁。
     *
     * @param context  请求申请锁的上下文
     * @param lockName 锁名称
     * @param tag      注册标记
     * @param callback 申请锁后的回调
     * @return 申请得到的锁
     * @throws DrariRoRuntimeException 如果调用失败抛出异常
     */
    DrariRoLock requireLock(@NonNull Context context,
                           @NonNull String lockName, @NonNull String tag,
                           @Nullable DrariRoLockCallback callback);

    /**
     * 获取已申请的锁实例
     *
     * @param lockName 申请的锁名称
     * @param tag      申请的锁的标记
     * @return 锁的实例
     */
    DrariRoLock getLock(@NonNull String lockName, @NonNull String tag);
}
