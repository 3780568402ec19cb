/*
 * Decodes the device's feature configuration list from a reply payload. The list comes from the
 * constructor, the setter, or parseResponse, which copies the payload and passes it to the
 * CommonConfig parser.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;

/**
 * 获取配置接口的响应，包含设备返回的功能配置
 */
public class GetDeviceConfigResponse extends CommonResponse {

    //设备返回的功能表
    private CommonConfig[] configs;

    public GetDeviceConfigResponse() {
        // Empty Constructor
    }

    public GetDeviceConfigResponse(CommonConfig[] configs) {
        this.configs = configs;
    }

    public CommonConfig[] getConfigs() {
        return configs;
    }

    public void setConfigs(CommonConfig[] configs) {
        this.configs = configs;
    }

    @Override
    public void parseResponse(byte[] rawData) {
        // With offset 0 the whole payload is used. Raising it skips leading bytes; for example,
        // offset 2 on a 10-byte payload copies 8 bytes.
        int offset = 0;
        byte[] dt = new byte[rawData.length - offset];
        // Gives the parser its own copy, separate from rawData.
        System.arraycopy(rawData, offset, dt, 0, dt.length);
        // Replaces any configs set earlier with the parsed array.
        configs = CommonConfig.PARSER.parseDataArray(dt);
    }
}
