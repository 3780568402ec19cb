/*
 * Holds the upgrade status code from the device's reply to a firmware status query. The code is
 * set once in the constructor, and toString adds the payload size and opcode from the base class.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * RCSP获取升级状态响应
 */
public class FirmwareUpdateStatusResponse extends CommonResponse {
    /**
     * 升级状态
     */
    private int result;

    public FirmwareUpdateStatusResponse(int result) {
        super();
        this.result = result;
    }

    /**
     * 获取升级状态
     *
     * @return int
     */
    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Treats a null raw payload as size 0 rather than throwing.
        return "FirmwareUpdateStatusResponse{" +
                "rawData size =" + (getRawData() == null ? 0 : getRawData().length) +
                "\n" +
                "xmOpCode=" + getXmOpCode() +
                "\n" +
                "result=" + result +
                '}';
    }

}
