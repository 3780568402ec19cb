package com.drariro.kit.lock;

import androidx.annotation.Keep;

/**
 * 锁的持有者信息。
 */
@Keep
public interface LockHolder {

    /**
     * 持有者的标记
     * @return 持有者的标记
     */
    String tag();

    /**
     * 持有者的唯一标记
     *
     * @return 持有者的唯一标记
     */
    String identify();

    /**
     * 是否未设置
     *
     * @return tag 与 identify 均为空字符串时返回 true
     */
    default boolean isNoneHolder() {
        // True only if both are empty. A null tag or identify gives false.
        return "".equals(tag()) && "".equals(identify());
    }
}
