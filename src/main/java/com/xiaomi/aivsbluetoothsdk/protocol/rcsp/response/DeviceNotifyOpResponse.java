/*
 * Carries one btOp value, fixed at construction and exposed through a getter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * RCSP： 操作设备状态
 */

public class DeviceNotifyOpResponse extends CommonResponse {
    private int btOp;

    public DeviceNotifyOpResponse(int btOp) {
        this.btOp = btOp;
    }

    public int getBtOp() {
        return btOp;
    }
}
