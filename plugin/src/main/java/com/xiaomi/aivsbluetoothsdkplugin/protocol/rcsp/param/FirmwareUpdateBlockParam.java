/*
 * Carries one block of a firmware update file as the command payload; the block is set through the
 * setter before sending.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

import java.util.Arrays;

/**
<pre>
@类，功能描述： 将需要升级的文件数据块发送给手表，以进行升级
</pre>
 */

public class FirmwareUpdateBlockParam extends BaseParam {

    private byte[] firmwareUpdateBlockData;     // 固件升级文件数据块

    public byte[] getFirmwareUpdateBlockData() {
        return firmwareUpdateBlockData;
    }

    public void setFirmwareUpdateBlockData(byte[] firmwareUpdateBlockData) {
        this.firmwareUpdateBlockData = firmwareUpdateBlockData;
    }

    @Override
    public byte[] getParamData() {
        // Returns the stored array itself, not a copy, so a caller that changes it after setting
        // also changes what is sent. The result is null if the block was never set.
        return firmwareUpdateBlockData;
    }

    @Override
    public String toString() {
        return "FirmwareUpdateBlockParam{" +
                "firmwareUpdateBlockData=" + Arrays.toString(firmwareUpdateBlockData) +
                '}';
    }
}
