/*
 * Holds the device's answer to whether a firmware upgrade may start. The code is stored as an int
 * and exposed through one getter.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 查询是否可以升级的响应
 */
public class InquireUpdateResponse extends CommonResponse {
    /**
     * 是否可升级的标志
     */
    private int canUpdateFlag;

    public InquireUpdateResponse(int inqureResult) {
        super();
        // Keeps the raw code instead of turning it into a boolean, so callers check its value
        // against the protocol themselves.
        this.canUpdateFlag = inqureResult;
    }

    /**
     * 获取当前是否可以升级
     *
     * @return int
     */
    public int getCanUpdateFlag() {
        return canUpdateFlag;
    }

    @Override
    public String toString() {
        return "InquireUpdateResponse{" +
                "canUpdateFlag=" + canUpdateFlag +
                '}';
    }
}
