/*
 * A response that carries one integer operation value, set in the constructor and read back
 * through getBtOp.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response;

public class DeviceBluetoothNotifyResponse extends CustomCommonResponse {

    public DeviceBluetoothNotifyResponse(int op) {
        this.btOp = op;
    }

    public int getBtOp() {
        return btOp;
    }

    private int btOp;
}
