/*
 * Two command codes, and a shared static list that getAI2000CmdList tops up so it holds both
 * codes.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.ArrayList;
import java.util.List;

public class VendorJieLiCmd {
	public static final int COOWOO_AI200_GET_DEVICE_INFO = 0X01;
	public static final int COOWOO_AI200_SET_FM = 0X02;
    private static List mAI2000CmdList = new ArrayList();
    
    public static List getAI2000CmdList(){
        if (mAI2000CmdList == null) {
            mAI2000CmdList = new ArrayList();
        }
        // Each code is added only if absent, so repeated calls never duplicate an entry and
        // restore any code a caller removed from the returned list.
        if (!mAI2000CmdList.contains(COOWOO_AI200_GET_DEVICE_INFO)) mAI2000CmdList.add(COOWOO_AI200_GET_DEVICE_INFO);
        if (!mAI2000CmdList.contains(COOWOO_AI200_SET_FM)) mAI2000CmdList.add(COOWOO_AI200_SET_FM);
        return mAI2000CmdList;
        
    }
}
