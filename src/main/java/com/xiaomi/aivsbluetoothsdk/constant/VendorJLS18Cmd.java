/*
 * Command codes for the S18 device, plus a static list of them. getJLS18CmdList fills that one
 * shared list on first use and returns the same instance on later calls.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.ArrayList;
import java.util.List;

public class VendorJLS18Cmd {

	@Deprecated
	public static final int JLS18_CMD_DATA = 0x01;

	public static final int JLS18_CMD_DEVICE_PRIVATE_DATA = 0x02;

	public static final int JLS18_CMD_NOTIFY_COMMUNICATION_WAY = 0x03;

	public static final int JLS18_CMD_NOTIFY_DEVICE_UPDATE_MODE = 0x06;
	public static final int JLS18_CMD_F2A_BT_NOTIFY = 0x05;
	public static final int JLS18_CMD_NOTIFY_CLASSIC_BLUETOOTH_WAKEUP = 0X07;
	public static final int JLS18_CMD_A2F_PHONE_VIRTUAL_ADDR = 0x09;
    /**
     * Shared by all callers: the method hands out this instance itself, so a change one caller
     * makes is seen by every later caller.
     */
    private static List mJLS18CmdList = new ArrayList();
    
    public static List getJLS18CmdList(){
        if (mJLS18CmdList == null) {
            mJLS18CmdList = new ArrayList();
        }
        // Only emptiness is tested, so a list holding any entry is returned as is, and a list a
        // caller has emptied is refilled on the next call.
        if (!mJLS18CmdList.isEmpty()) {
            return mJLS18CmdList;
        }
        // The deprecated code is still included; entries are autoboxed to Integer, and 0x05 is
        // added before 0x06, which gives the order 1, 2, 3, 5, 6, 7, 9.
        mJLS18CmdList.add(JLS18_CMD_DATA);
        mJLS18CmdList.add(JLS18_CMD_DEVICE_PRIVATE_DATA);
        mJLS18CmdList.add(JLS18_CMD_NOTIFY_COMMUNICATION_WAY);
        mJLS18CmdList.add(JLS18_CMD_F2A_BT_NOTIFY);
        mJLS18CmdList.add(JLS18_CMD_NOTIFY_DEVICE_UPDATE_MODE);
        mJLS18CmdList.add(JLS18_CMD_NOTIFY_CLASSIC_BLUETOOTH_WAKEUP);
        mJLS18CmdList.add(JLS18_CMD_A2F_PHONE_VIRTUAL_ADDR);
        return mJLS18CmdList;
        
    }
}
