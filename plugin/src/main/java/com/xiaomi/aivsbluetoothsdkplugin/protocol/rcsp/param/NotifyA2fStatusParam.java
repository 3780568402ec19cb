/*
 * Reports the assistant session status as a three-byte payload: a length byte, then a zero byte,
 * then the status byte. The status starts at 0 in the constructor and is changed through the
 * setter.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

public class NotifyA2fStatusParam extends BaseParam {

    private int sessionStatus;      // 语音助手当前所处的状态：0-Idle 空闲；1-Recognizing 正在识别意图

    public NotifyA2fStatusParam() {
        sessionStatus = 0x00;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    @Override
    public byte[] getParamData() {
        return convertSessionStatusAttr();
    }

    private byte[] convertSessionStatusAttr() {
        // 数据头
        byte[] data = new byte[]{
                0,
                (byte)sessionStatus,
        };

        byte[] chooseCatalog = new byte[3];
        // The leading byte is the body length, which is always 2, so status 1 gives {2, 0, 1}.
        chooseCatalog[0] = (byte)data.length;
        System.arraycopy(data, 0, chooseCatalog, 1, data.length);
        data = chooseCatalog;

        return data;
    }
}
