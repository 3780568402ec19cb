/*
 * Response holder that carries only the btOp value passed at construction, with no setter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response;

public class DeviceBluetoothNotifyResponse extends CustomCommonResponse {

    private int btOp;

    public DeviceBluetoothNotifyResponse(int btOp) {
        this.btOp = btOp;
    }

    public int getBtOp() {
        return btOp;
    }
}
