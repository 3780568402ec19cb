/*
 * Turns a reply payload into config entries through the shared CommonConfig parser, or takes the
 * entries ready-made through the constructor or setter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;

/**
 * 设备参数配置(GetDeviceConfig)
 */
public class GetDeviceConfigResponse extends CommonResponse {

    private CommonConfig[] configs;

  public GetDeviceConfigResponse( ) {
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
    public void parseResponse(byte[] data) {
        // The parser receives a copy, so the caller's array is never handed to it; a null payload
        // throws here.
        byte[] temp = new byte[data.length];
        System.arraycopy(data,0,temp,0,data.length);
        this.configs = (CommonConfig[]) CommonConfig.PARSER.parseDataArray(temp);
    }
}
