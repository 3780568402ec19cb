/*
 * Builds a device-configuration request either from a list of type codes or from an array of
 * CommonConfig entries, depending on which constructor was used. Type codes take precedence:
 * configs are encoded only while types is null.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;

public class GetDeviceConfigParam extends BaseParam{
    private int[] types;
    private CommonConfig[] configs;

    public GetDeviceConfigParam(int[] types) {
        this.types = types;
    }

    public GetDeviceConfigParam(CommonConfig[] configs) {
        this.configs = configs;
    }

    public byte[] getParamData(){
        byte[] paramData=null;
        // The constructor that takes configs leaves types null, so that path reaches
        // CommonConfig.PARSER. Calling setTypes later switches the payload to the type-code form.
        if(types != null) {
            byte[] byteTypes = new byte[types.length * 2];
            int offset = 0;
            for (int i : types) {
                // Each type is written as two bytes, high byte first, and any bits above sixteen
                // are dropped. For example, types {0x0102, 0x0003} become {0x01, 0x02, 0x00,
                // 0x03}.
                byte a = (byte) ((i >> 8) & 0xFF);
                byte b = (byte) (i & 0xFF);
                byte[] typeByte = new byte[]{a, b};
                System.arraycopy(typeByte,0,byteTypes,offset,typeByte.length);
                offset+=2;
            }

            paramData = new byte[byteTypes.length];
            System.arraycopy(byteTypes,0,paramData,0,byteTypes.length);
        } else{
            byte[] configData = CommonConfig.PARSER.getRawDataArray(configs);
            paramData = new byte[configData.length];
            System.arraycopy(configData,0,paramData,0,configData.length);
        }
        return paramData;
    }

    public int[] getTypes() {
        return types;
    }

    public void setTypes(int[] types) {
        this.types = types;
    }
}
