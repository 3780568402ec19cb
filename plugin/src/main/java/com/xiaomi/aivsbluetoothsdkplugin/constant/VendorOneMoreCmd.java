/*
 * Two command codes and a shared list of them that the getter tops up item by item.
 */
package com.xiaomi.aivsbluetoothsdkplugin.constant;

import java.util.ArrayList;
import java.util.List;

public class VendorOneMoreCmd {
    public static final int ONEMORE_GET_DEVICEINFO = 1;
    public static final int ONEMORE_CONFIG_AUTOPLAY = 2;

    private static List<Integer> mOneMoreCmdList = new ArrayList<>();

    public static List<Integer> getOneMoreCmdList() {
        if (mOneMoreCmdList == null) {
            mOneMoreCmdList = new ArrayList<>();
        }
        // Adding only missing codes keeps each once across calls; a code a caller removed is
        // appended again at the end.
        if (!mOneMoreCmdList.contains(ONEMORE_GET_DEVICEINFO)) mOneMoreCmdList.add(ONEMORE_GET_DEVICEINFO);
        if (!mOneMoreCmdList.contains(ONEMORE_CONFIG_AUTOPLAY)) mOneMoreCmdList.add(ONEMORE_CONFIG_AUTOPLAY);
        return mOneMoreCmdList;
    }
}
