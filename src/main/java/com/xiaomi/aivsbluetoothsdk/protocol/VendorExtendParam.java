/*
 * Vendor parameter holding sessionUUID, op code and type, whose payload comes straight from the
 * wrapped packet: getParamData returns the packet's parameter bytes on each call.
 */
package com.xiaomi.aivsbluetoothsdk.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

class VendorExtendParam extends VendorCommonParam {
    final BasePacket packet;

    VendorExtendParam(int sessionUUID, int opCode, int type, BasePacket basePacket) {
        super(sessionUUID, opCode, type);
        this.packet = basePacket;
    }

    public byte[] getParamData() {
        return this.packet.getParamData();
    }
}
