/*
 * Converts between CommonConfig arrays and raw bytes for device configuration notifications.
 * getParamData encodes through CommonConfig.PARSER, and parseParam decodes into the configs field.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;

public class NotifyDeviceConfigParam extends BaseParam{
    private CommonConfig[] configs;

    public NotifyDeviceConfigParam() {
    }

    public NotifyDeviceConfigParam(CommonConfig[] configs) {
        this.configs = configs;
    }

    public boolean ResponseWithOutParams() {
        return true;
    }

    public CommonConfig[] getConfigs() {
        return configs;
    }

    public byte[] getParamData(){
        // In response mode the payload is an empty array, never null, whatever configs holds.
        if(isNeedResponseParams()) {
            return new byte[0];
        }else {
            byte[] configData = CommonConfig.PARSER.getRawDataArray(configs);
            byte[] paramData = new byte[configData.length];
            System.arraycopy(configData, 0, paramData, 0, configData.length);
            return paramData;
        }
    }

    /**
     * Copies the input before parsing, so the parser works on its own array. A null paramData
     * throws NullPointerException, and the parsed result replaces any configs set earlier.
     */
    public void parseParam(byte [] paramData) {
        byte[] reParamData = new byte[paramData.length];
        System.arraycopy(paramData,0,reParamData,0,paramData.length);
        configs = (CommonConfig[]) CommonConfig.PARSER.parseDataArray(reParamData);
    }

    public void setConfigs(CommonConfig[] configs) {
        this.configs = configs;
    }
}
