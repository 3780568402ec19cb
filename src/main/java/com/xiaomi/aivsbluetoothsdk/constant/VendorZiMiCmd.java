/*
 * Defines the integer opcodes of a vendor command set and builds one shared static list of them
 * for getZiMiNZBT01CmdList. The opcodes fall into three groups: alarm-clock commands 0x01 to 0x18,
 * alarm-clock extras 0x40 to 0x42, and TWS commands 0x51 to 0x56. The list is filled on the first
 * call that finds it empty and is returned as the same object on later calls, so every caller
 * shares one instance.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.ArrayList;
import java.util.List;

public class VendorZiMiCmd {
    /**
     * The first alarm group runs without gaps from 0x01 up to ZIMI_ALARM_STOP_RING_PREVIEW at
     * 0x18.
     */
    public static final int ZIMI_ALARM_GET_DEVICE_INFO = 0x01;

    public static final int ZIMI_ALARM_GET_ALARMS  = 0x02;
    public static final int ZIMI_ALARM_GET_NEXT_AVAIL_ALARM_ID = 0x03;
    public static final int ZIMI_ALARM_CREATE_ALARM  = 0x04;
    public static final int ZIMI_ALARM_UPDATE_ALARM  = 0x05;
    public static final int ZIMI_ALARM_DELETE_ALARMS  = 0x06;
    public static final int ZIMI_ALARM_GET_REMINDS = 0x07;
    public static final int ZIMI_ALARM_GET_NEXT_AVAIL_REMIND_ID  = 0x08;
    public static final int ZIMI_ALARM_CREATE_REMIND  = 0x09;
    public static final int ZIMI_ALARM_UPDATE_REMIND  = 0x0A;
    public static final int ZIMI_ALARM_DELETE_REMINDS  = 0x0B;
    public static final int ZIMI_ALARM_READ_COUNTDOWN = 0x0C;
    public static final int ZIMI_ALARM_OPERATE_COUNTDOWN = 0x0D;
    public static final int ZIMI_ALARM_SET_COUNTDOWN = 0x0E;
    public static final int ZIMI_ALARM_SET_TIME_FORMAT  = 0x0F;
    public static final int ZIMI_ALARM_SET_LIGHT_INDICATORS = 0x10;
    public static final int ZIMI_ALARM_SET_VOLUME = 0x11;
    public static final int ZIMI_ALARM_SET_SCREEN_BRIGHTNESS = 0x12;
    public static final int ZIMI_ALARM_SET_NIGHT_MODE = 0x13;
    public static final int ZIMI_ALARM_SYNC_TIME = 0x14;
    public static final int ZIMI_ALARM_NOTIFY_ALARM_RINGING  = 0x15;
    public static final int ZIMI_ALARM_NOTIFY_ALARM_STOP = 0x16;
    public static final int ZIMI_ALARM_START_RING_PREVIEW = 0x17;
    public static final int ZIMI_ALARM_STOP_RING_PREVIEW = 0x18;
    /**
     * The numbering jumps here from 0x18 to 0x40, so 0x19 to 0x3F get no constant in this class.
     */
    public static final int ZIMI_ALARM_SET_LIGHT_EFFECT = 0x40;
    public static final int ZIMI_ALARM_SWITCH_KEYPRESS_FUNCTION = 0x41;
    public static final int ZIMI_ALARM_SET_CHARGING_MODE = 0x42;

    /**
     * The TWS group starts at 0x51 and runs to 0x56, separate from both alarm groups.
     */
    public static final int ZIMI_TWS_SET_KEY_FUNCTION = 0x51;
    public static final int ZIMI_TWS_SET_VOLUME_AUTO_CONTROL = 0x52;
    public static final int ZIMI_TWS_SET_EQ_MODE = 0x53;
    public static final int ZIMI_TWS_SET_GAME_MODE = 0x54;
    public static final int ZIMI_TWS_SET_ANC_TURBO = 0x55;
    public static final int ZIMI_TWS_FIND_PHONE = 0x56;

    /**
     * Raw list of autoboxed Integer opcodes, created empty at class load and shared by every
     * caller of getZiMiNZBT01CmdList.
     */
    private static List mZiMiCmdList = new ArrayList();

    /**
     * A null list is replaced by a new empty one and a non-empty list is returned as it stands.
     * Only an empty list falls through to be filled with the opcodes group by group in ascending
     * order. If a caller clears the returned list, the next call fills it again.
     */
    public static List getZiMiNZBT01CmdList() {
        if (mZiMiCmdList == null) {
            mZiMiCmdList = new ArrayList();
        } else if (!mZiMiCmdList.isEmpty()) {
            return mZiMiCmdList;
        }

        // 0x01~0x18
        mZiMiCmdList.add(ZIMI_ALARM_GET_DEVICE_INFO);
        // Each add autoboxes the int constant, so the list holds Integer objects and lookups such
        // as contains(0x05) match through Integer.equals.
        mZiMiCmdList.add(ZIMI_ALARM_GET_ALARMS);
        mZiMiCmdList.add(ZIMI_ALARM_GET_NEXT_AVAIL_ALARM_ID);
        mZiMiCmdList.add(ZIMI_ALARM_CREATE_ALARM);
        mZiMiCmdList.add(ZIMI_ALARM_UPDATE_ALARM);
        mZiMiCmdList.add(ZIMI_ALARM_DELETE_ALARMS);
        mZiMiCmdList.add(ZIMI_ALARM_GET_REMINDS);
        mZiMiCmdList.add(ZIMI_ALARM_GET_NEXT_AVAIL_REMIND_ID);
        mZiMiCmdList.add(ZIMI_ALARM_CREATE_REMIND);
        mZiMiCmdList.add(ZIMI_ALARM_UPDATE_REMIND);
        mZiMiCmdList.add(ZIMI_ALARM_DELETE_REMINDS);
        mZiMiCmdList.add(ZIMI_ALARM_READ_COUNTDOWN);
        mZiMiCmdList.add(ZIMI_ALARM_OPERATE_COUNTDOWN);
        mZiMiCmdList.add(ZIMI_ALARM_SET_COUNTDOWN);
        mZiMiCmdList.add(ZIMI_ALARM_SET_TIME_FORMAT);
        mZiMiCmdList.add(ZIMI_ALARM_SET_TIME_FORMAT);
        mZiMiCmdList.add(ZIMI_ALARM_SET_LIGHT_INDICATORS);
        mZiMiCmdList.add(ZIMI_ALARM_SET_VOLUME);
        mZiMiCmdList.add(ZIMI_ALARM_SET_SCREEN_BRIGHTNESS);
        mZiMiCmdList.add(ZIMI_ALARM_SET_NIGHT_MODE);
        mZiMiCmdList.add(ZIMI_ALARM_SYNC_TIME);
        mZiMiCmdList.add(ZIMI_ALARM_NOTIFY_ALARM_RINGING);
        mZiMiCmdList.add(ZIMI_ALARM_NOTIFY_ALARM_STOP);
        mZiMiCmdList.add(ZIMI_ALARM_START_RING_PREVIEW);
        mZiMiCmdList.add(ZIMI_ALARM_STOP_RING_PREVIEW);

        // The 0x40 to 0x42 alarm extras are appended straight after 0x18.
        mZiMiCmdList.add(ZIMI_ALARM_SET_LIGHT_EFFECT);
        mZiMiCmdList.add(ZIMI_ALARM_SWITCH_KEYPRESS_FUNCTION);
        mZiMiCmdList.add(ZIMI_ALARM_SET_CHARGING_MODE);

        // 0x51~0x56
        mZiMiCmdList.add(ZIMI_TWS_SET_KEY_FUNCTION);
        mZiMiCmdList.add(ZIMI_TWS_SET_VOLUME_AUTO_CONTROL);
        mZiMiCmdList.add(ZIMI_TWS_SET_EQ_MODE);
        mZiMiCmdList.add(ZIMI_TWS_SET_GAME_MODE);
        mZiMiCmdList.add(ZIMI_TWS_SET_ANC_TURBO);
        mZiMiCmdList.add(ZIMI_TWS_FIND_PHONE);
        // Returns the shared list itself rather than a copy, so a change made by one caller is
        // seen by every later caller.
        return mZiMiCmdList;
    }
}
