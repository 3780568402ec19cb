/*
 * Wraps the device's reply to an update inquiry as one int flag, fixed at construction and only
 * readable afterwards; this class gives its values no meaning.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * 设备返回是否可以升级
 */
public class InquireUpdateResponse extends CommonResponse {

    private int canUpdateFlag;  //是否可以升级标记

    public InquireUpdateResponse(int canUpdateFlag) {
        this.canUpdateFlag = canUpdateFlag;
    }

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
