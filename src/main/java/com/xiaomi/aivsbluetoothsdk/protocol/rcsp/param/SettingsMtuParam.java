/*
 * Wraps an MTU value and encodes it as a two-byte payload through CHexConver.int2byte2; the class
 * is marked deprecated.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

@Deprecated
public class SettingsMtuParam extends BaseParam {

    private int mtu;

    public SettingsMtuParam(int mtu) {
        this.mtu = mtu;
    }

    public int getMtu() {
        return mtu;
    }

    @Override
    public byte[] getParamData() {
        return CHexConver.int2byte2(mtu);
    }
}
