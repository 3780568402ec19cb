/*
 * Carries an array of config entries and serializes them into the payload through the shared
 * CommonConfig parser.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;

/**
 * 设备参数配置(SetDeviceConfigParam)
 */
public class SetDeviceConfigParam extends BaseParam {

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
        byte[] data = CommonConfig.PARSER.getRawDataArray(configs);
        // The parser output is copied into a new array, so the caller receives an array separate
        // from the one the parser returned.
        byte[] temp = new byte[data.length];
        System.arraycopy(data, 0, temp, 0, data.length);
        return temp;
    }
}
