/*
 * Holds the result code the device returns for the exit-upgrade command. toString adds base-class
 * details: the raw payload size and the opcode.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 响应退出升级指令
 */
public class ExitUpdateModeResponse extends CommonResponse {
    private int result;

    public ExitUpdateModeResponse(int result) {
        super();
        this.result = result;
    }

    /**
     * 获取退出升级响应结果
     *
     * @return 结果
     */
    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Reports a size of 0 when getRawData returns null, so the method does not throw on a
        // response built without raw data.
        return "ExitUpdateModeResponse{" +
                "rawData size =" + (getRawData() == null ? 0 : getRawData().length) +
                "\n" +
                "xmOpCode=" + getXmOpCode() +
                "\n" +
                "result=" + result +
                '}';
    }
}
