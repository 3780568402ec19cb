/*
 * Holds two command codes for this vendor and returns them in a shared static list that is filled
 * on demand.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于存放挂载的Cmd，命名需要为产品名_具体指令 的格式，如：PRODUCT_NAME_AUTO_PLAY
 */
public class VendorOneMoreCmd {
    public static final int ONEMORE_GET_DEVICEINFO = 0X01;
    /**
     * This is 0x02 here, while RCSP.ONEMORE_CONFIG_AUTOPLAY is 0, so always qualify it by class
     * name.
     */
    public static final int ONEMORE_CONFIG_AUTOPLAY = 0X02;
    private static List mOneMoreCmdList = new ArrayList();

    public static List getOneMoreCmdList(){
        if (mOneMoreCmdList == null) {
            mOneMoreCmdList = new ArrayList();
        }
        // Each code is added only when absent, so repeated calls leave two entries, 0x01 then
        // 0x02, unless a caller has changed the returned list.
        if (!mOneMoreCmdList.contains(ONEMORE_GET_DEVICEINFO)) mOneMoreCmdList.add(ONEMORE_GET_DEVICEINFO);
        if (!mOneMoreCmdList.contains(ONEMORE_CONFIG_AUTOPLAY)) mOneMoreCmdList.add(ONEMORE_CONFIG_AUTOPLAY);
        return mOneMoreCmdList;

    }
}
