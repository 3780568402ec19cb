/*
 * Sends the session status as one length-prefixed attribute built by convertSessionStatusAttr.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

public class NotifyA2fStatusParam extends BaseParam {
    //会话状态
    private int sessionStatus = 0x0000;

    /**
     * The layout is {length 2, 0x00, low byte of sessionStatus}. The high type byte is always
     * zero, so sessionStatus 0x0105 is sent as {0x02, 0x00, 0x05}.
     */
    private byte[] convertSessionStatusAttr() {
        byte[] type = new byte[]{(byte) 0x00, (byte) sessionStatus};
        byte length = 2;
        byte[] attr = new byte[3];
        attr[0] = length;
        System.arraycopy(type,0,attr,1,2);
        return attr;
    }

    public byte[] getParamData(){
        return convertSessionStatusAttr();
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }
}
