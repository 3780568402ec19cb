/*
 * Command codes 1 and 2 for one device, with a getter that returns one shared list holding both.
 */
package com.xiaomi.aivsbluetoothsdkplugin.constant;

import java.util.ArrayList;
import java.util.List;

public class VendorJieLiCmd {
    public static final int COOWOO_AI200_GET_DEVICE_INFO = 1;
    public static final int COOWOO_AI200_SET_FM = 2;

    private static List<Integer> mAI2000CmdList = new ArrayList<>();

    public static List<Integer> getAI2000CmdList() {
        if (mAI2000CmdList == null) {
            mAI2000CmdList = new ArrayList<>();
        }
        // Adding only missing codes keeps each code once across repeated calls and appends again,
        // at the end, any code a caller removed.
        if (!mAI2000CmdList.contains(COOWOO_AI200_GET_DEVICE_INFO)) mAI2000CmdList.add(COOWOO_AI200_GET_DEVICE_INFO);
        if (!mAI2000CmdList.contains(COOWOO_AI200_SET_FM)) mAI2000CmdList.add(COOWOO_AI200_SET_FM);

        return mAI2000CmdList;
    }
}
