/*
 * Carries only the MTU value the device reported, fixed at construction, and is marked deprecated.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

@Deprecated
public class SettingsMtuResponse extends CommonResponse {
    private int realMtu;

    public SettingsMtuResponse(int realMtu) {
        this.realMtu = realMtu;
    }

    public int getRealMtu() {
        return realMtu;
    }
}
