/*
 * One key-press command code and a shared static list that holds it.
 */
package com.xiaomi.aivsbluetoothsdkplugin.constant;

import java.util.ArrayList;
import java.util.List;

public class VendorJieliAnbeiCmd {
    public static final int JIELI_ANBEI_PRESS_KEY = 0x01;

    private static List<Integer> mCmdList = new ArrayList<>();

    public static List<Integer> getCmdList() {
        if (mCmdList == null) {
            mCmdList = new ArrayList<>();
        }
        // The check keeps the code in the list once, however often the getter runs.
        if (!mCmdList.contains(JIELI_ANBEI_PRESS_KEY)) {
            mCmdList.add(JIELI_ANBEI_PRESS_KEY);
        }
        return mCmdList;
    }
}
