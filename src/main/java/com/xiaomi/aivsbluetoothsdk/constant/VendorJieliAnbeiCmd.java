/*
 * Keeps this vendor's single command code and exposes it through a static list that is filled on
 * demand.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.ArrayList;
import java.util.List;

public class VendorJieliAnbeiCmd {
    public static final int JIELI_ANBEI_PRESS_KEY = 0X01;

    private static List mCmdList = new ArrayList();

    /**
     * Returns the shared static list rather than a copy.
     */
    public static List getCmdList(){
        if (mCmdList == null) {
            mCmdList = new ArrayList();
        }
        // The contains check keeps the code from being added twice when the list is requested
        // again.
        if (!mCmdList.contains(JIELI_ANBEI_PRESS_KEY)) {
            mCmdList.add(JIELI_ANBEI_PRESS_KEY);
        }
        return mCmdList;

    }
}
