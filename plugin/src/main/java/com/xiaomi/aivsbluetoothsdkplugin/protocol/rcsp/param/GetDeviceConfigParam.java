/*
 * Builds the payload for a device-config query from either a list of config type codes or a list
 * of CommonConfig entries, depending on which constructor was used. Type codes win whenever types
 * is non-null; otherwise the configs are serialised by CommonConfig.PARSER.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;

/**
 * 查询配置参数
 *
 */
public class GetDeviceConfigParam extends BaseParam {

    private int[] types;
    private CommonConfig[] configs;

    public GetDeviceConfigParam(int[] types) {
        this.types = types;
    }

    public GetDeviceConfigParam(CommonConfig[] configs) {
        this.configs = configs;
    }

    public int[] getTypes() {
        return types;
    }

    public void setTypes(int[] types) {
        this.types = types;
    }

    @Override
    public byte[] getParamData() {

        byte[] paramData = null;
        if(types != null) {
            // [2个字节Type][2个字节Type]
            byte[] bytesData = new byte[types.length * 2];
            int i = 0;
            // Each type is written as two bytes, high byte first, keeping only its low 16 bits, so
            // types {1, 0x0203} give 00 01 02 03.
            for(int type : types) {
                byte[] bytes = new byte[]{
                        (byte)((type >> 8) & 0xFF),
                        (byte)(type & 0xFF),
                };
                System.arraycopy(bytes, 0, bytesData, i, bytes.length);
                i += bytes.length;
            }
            paramData = new byte[0 + bytesData.length];
            System.arraycopy(bytesData, 0, paramData, 0, bytesData.length);
        } else {
            // Reached when the object was built from configs, or after setTypes(null).
            byte[] bytesCommonConfig = CommonConfig.PARSER.getRawDataArray(configs);
            paramData = new byte[0 + bytesCommonConfig.length];
            System.arraycopy(bytesCommonConfig, 0, paramData, 0, bytesCommonConfig.length);
        }
        return paramData;
    }
}
