/*
 * Stores the Bluetooth operation code from the device's notification reply as an int given at
 * construction. It is read-only afterwards.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 设备对手机蓝牙操作通知的应答
 */
public class DeviceNotifyOpResponse extends CommonResponse {
    private int btOp;

    public DeviceNotifyOpResponse(int btOp) {
        super();
        this.btOp = btOp;
    }

    public int getBtOp() {
        return btOp;
    }

}
