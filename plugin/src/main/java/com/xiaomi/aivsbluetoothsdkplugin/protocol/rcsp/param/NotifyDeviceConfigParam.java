/*
 * Carries device-config entries in both directions. getParamData serialises configs with
 * CommonConfig.PARSER, while parseParam fills configs from received bytes. In response mode, as
 * reported by the base class's isNeedResponseParams, the payload is empty, and
 * ResponseWithOutParams reports true.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;

/**
<pre>
@类，功能描述： 通知手机最新的设备参数
</pre>
 */

public class NotifyDeviceConfigParam extends BaseParam {

    private CommonConfig[] configs;

    public NotifyDeviceConfigParam() {
        super();
    }

    public NotifyDeviceConfigParam(CommonConfig[] configs) {
        super();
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

        if(isNeedResponseParams()) {

            return new byte[0];

        } else {

            byte[] bytesCommonConfig = CommonConfig.PARSER.getRawDataArray(configs);
            byte[] paramData = new byte[0 + bytesCommonConfig.length];
            System.arraycopy(bytesCommonConfig, 0, paramData, 0, bytesCommonConfig.length);
            return paramData;
        }
    }

    @Override
    public void parseParam(byte[] data) {

        // The whole received array is copied from offset 0 before parsing. data must be non-null,
        // because its length is read.
        byte[] params = new byte[data.length - 0];
        System.arraycopy(data, 0, params, 0, params.length);

        setConfigs(CommonConfig.PARSER.parseDataArray(params));
    }

    @Override
    public boolean ResponseWithOutParams() {
        return true;
    }
}
