/*
 * Extends the SDK's target-info parameter with a fast-mode upgrade flag and hands serialisation to
 * ParseJLS18Cmd.convertHostInfo, which receives this whole object. The mask goes to the parent
 * constructor and is read back through getMask in toString.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.ParseJLS18Cmd;

/**
<pre>
@类，功能描述： 获取手机端的相关信息
</pre>
 */

public class GetHostInfoParam extends GetTargetInfoParam {

    public static final int FLAG_NO_SUPPORT_FAST_MODE = 0;
    public static final int FLAG_SUPPORT_FAST_MODE = 1;

    /**
     * Starts as FLAG_NO_SUPPORT_FAST_MODE until setFastModeFlag changes it.
     */
    private int fastModeFlag = FLAG_NO_SUPPORT_FAST_MODE;           // 是否支持手表 fast 模式升级

    public int getFastModeFlag() {
        return fastModeFlag;
    }

    public void setFastModeFlag(int fastModeFlag) {
        this.fastModeFlag = fastModeFlag;
    }

    public GetHostInfoParam(int mask) {
        super(mask);
    }

    @Override
    public byte[] getParamData() {
        return ParseJLS18Cmd.convertHostInfo(this);
    }

    @Override
    public String toString() {
        return "GetHostInfoParam{"
                + "mask=" + getMask()
                + ",fastModeFlag=" + fastModeFlag
                + "}";
    }
}
