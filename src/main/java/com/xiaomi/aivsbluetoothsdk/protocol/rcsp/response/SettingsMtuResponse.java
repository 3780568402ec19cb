/*
 * Deprecated reply to an MTU setting request. It holds the MTU value the device reports, set once
 * in the constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * 设置RCSP传输MTU
 */
@Deprecated
public class SettingsMtuResponse extends CommonResponse {

    private int realMtu;  //真实的mtu

    public SettingsMtuResponse(int realMtu) {

        this.realMtu = realMtu;
    }

    public int getRealMtu() {
        return realMtu;
    }
}
