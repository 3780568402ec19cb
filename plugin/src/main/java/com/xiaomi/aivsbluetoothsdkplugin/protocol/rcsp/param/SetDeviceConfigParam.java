/*
 * Sends an array of CommonConfig entries, encoded by CommonConfig.PARSER, as the whole payload.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;

public class SetDeviceConfigParam extends BaseParam {
    /**
     * 配置选项
     */
    private CommonConfig[] configs;

    public SetDeviceConfigParam(CommonConfig[] configs) {
        this.configs = configs;
    }

    public CommonConfig[] getConfigs() {
        return configs;
    }

    public void setConfigs(CommonConfig[] configs) {
        this.configs = configs;
    }

    @Override
    public byte[] getParamData() {
        // Encoding is left entirely to the parser; the result is then copied into a fresh array.
        byte[] configBytes = CommonConfig.PARSER.getRawDataArray(configs);
        // The leading 0 means no header precedes the config bytes, so the payload length equals
        // the encoded length.
        byte[] paramData = new byte[0 + configBytes.length];
        int ptr = 0;
        System.arraycopy(configBytes, 0, paramData, ptr, configBytes.length);
        return paramData;
    }
}
