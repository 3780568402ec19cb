/*
 * Carries the update-file information bytes as the payload of an update inquiry.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;

import java.util.Arrays;

/**
<pre>
@类，功能描述： 发送给手表的例子升级文件版本、ID号、
</pre>
 */

public class InquireUpdateParam extends BaseParam {

    private byte[] updateFileFlagData;          // 升级文件信息

    public byte[] getUpdateFileFlagData() {
        return updateFileFlagData;
    }

    public void setUpdateFileFlagData(byte[] updateFileFlagData) {
        this.updateFileFlagData = updateFileFlagData;
    }

    @Override
    public byte[] getParamData() {
        // Returns the stored array itself rather than a copy. It is null until
        // setUpdateFileFlagData is called, and later edits to the array change the payload.
        return updateFileFlagData;
    }

    @Override
    public String toString() {
        return "InquireUpdateParam{" +
                "updateFileFlagData=" + Arrays.toString(updateFileFlagData) +
                '}';
    }
}
