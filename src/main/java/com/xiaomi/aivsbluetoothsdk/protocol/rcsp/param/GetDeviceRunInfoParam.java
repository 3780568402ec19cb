/*
 * Wraps the mask that selects which device run information to query and sends it as a fixed
 * four-byte payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * ===================rcsp================
 * 查询设备运行信息
 * ==========================================
 */
public class GetDeviceRunInfoParam extends BaseParam{
    //操作的mask标识的具体参数,四个字节。
    private int mask;

    public GetDeviceRunInfoParam(int mask) {
        this.mask = mask;
    }

    public byte[] getParamData() {
        //4个字节的mask数据（大端）
        byte[] paramData=new byte[4];
        // Copies only the first four bytes returned by CHexConver.intToBigBytes; a shorter array
        // would make arraycopy throw.
        byte[] maskValue=CHexConver.intToBigBytes(mask);
        System.arraycopy(maskValue,0,paramData,0,4);
        return paramData;
    }
}
