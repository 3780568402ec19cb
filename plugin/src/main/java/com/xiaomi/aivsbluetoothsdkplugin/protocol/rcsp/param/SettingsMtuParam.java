/*
 * Encodes an MTU value with CHexConver.int2byte2 as the whole payload; the class is marked
 * deprecated.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

/**
 * 用于SettingsMtu 操作
 *
 */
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
