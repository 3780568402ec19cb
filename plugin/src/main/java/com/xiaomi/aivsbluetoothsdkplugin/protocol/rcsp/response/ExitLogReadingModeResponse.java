/*
 * Wraps the device's result code for leaving log-reading mode. The code is stored exactly as given
 * and is not turned into a boolean.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 退出日志读取模式的响应
 */
public class ExitLogReadingModeResponse extends CommonResponse {
    private int exitFlag;

    public ExitLogReadingModeResponse(int result) {
        super();
        // Keeps the raw code, so callers compare it against the protocol's values themselves.
        this.exitFlag = result;
    }

    /**
     * 获取退出日志读取模式的结果
     *
     * @return 结果
     */
    public int getExitFlag() {
        return exitFlag;
    }

    @Override
    public String toString() {
        return "ExitLogReadingModeResponse{" +
                "exitFlag" +
                " =" + exitFlag +
                '}';
    }
}
