/*
 * Command codes exchanged with the chip, plus a lazily built list that holds every code declared
 * here in declaration order; the codes skip 0x04 and 0x08.
 */
package com.xiaomi.aivsbluetoothsdkplugin.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 杰理芯片 JLS18 和妙算端的公共iCmd
 */
public class VendorJLS18Cmd {
    // JLStatting 回复 固件数据(妙算下发的rcsp命令数据)
    @Deprecated
    public static final int JLS18_CMD_DATA = 0x01;
    // JLStatting中转百度固件特殊数据
    public static final int JLS18_CMD_DEVICE_PRIVATE_DATA = 0x02;
    // JLStatting通知VA连接方式变更
    public static final int JLS18_CMD_NOTIFY_COMMUNICATION_WAY = 0x03;
    // JLStatting 通知VA 版本或 TWS 状态
    public static final int JLS18_CMD_F2A_BT_NOTIFY = 0x05;
    // JLStatting通知升级状态
    public static final int JLS18_CMD_NOTIFY_DEVICE_UPDATE_MODE = 0x06;
    // JLStatting 通知VA 唤醒经典蓝牙
    public static final int JLS18_CMD_NOTIFY_CLASSIC_BLUETOOTH_WAKEUP = 0x07;
    // VA 设置手机的虚拟地址
    public static final int JLS18_CMD_A2F_PHONE_VIRTUAL_ADDR = 0x09;

    /**
     * Starts empty; getJLS18CmdList fills it on the first call and then hands out this same list,
     * so changes a caller makes to it are seen by every later caller.
     */
    private static List<Integer> mJLS18CmdList = new ArrayList<>();

    public static List<Integer> getJLS18CmdList() {
        if (mJLS18CmdList == null) {
            mJLS18CmdList = new ArrayList<>();
        }
        // A non-empty list means it was already filled; if a caller clears it, the next call fills
        // it again.
        if (!mJLS18CmdList.isEmpty()) {
            return mJLS18CmdList;
        }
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
