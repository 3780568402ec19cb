/*
 * Builds command id 0x11: the base bytes, then an alarm volume byte and a device volume byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param
 * @ClassName: ZiMiAlarmSetVolumeParam
 * @Description:MsgID:17 设置闹钟音量以及耳机音量
 */
public class ZiMiAlarmSetVolumeParam extends VendorCommonParam {
    private int alarmVolume;
    private int deviceVolume;

    public ZiMiAlarmSetVolumeParam(int alarmVolume, int deviceVolume) {
        super(0x11);
        this.alarmVolume = alarmVolume;
        this.deviceVolume = deviceVolume;
    }


    public int getAlarmVolume() {
        return alarmVolume;
    }

    /**
     * Setters change what the next getParamData call sends, because the bytes are rebuilt on every
     * call rather than in the constructor.
     */
    public void setAlarmVolume(int alarmVolume) {
        this.alarmVolume = alarmVolume;
    }

    public int getDeviceVolume() {
        return deviceVolume;
    }

    public void setDeviceVolume(int deviceVolume) {
        this.deviceVolume = deviceVolume;
    }


    @Override
    public byte[] getParamData() {
        byte[] paramData = super.getParamData();
        // Alarm volume sits right after the base and device volume after it, each truncated to 8
        // bits; volumes 8 and 12 after a 2-byte base give [b0, b1, 8, 12].
        byte[] data = new byte[paramData.length + 2];
        System.arraycopy(paramData, 0, data, 0, paramData.length);
        System.arraycopy(new byte[]{(byte) alarmVolume}, 0, data, paramData.length, 1);
        System.arraycopy(new byte[]{(byte) deviceVolume}, 0, data, paramData.length + 1, 1);
        return data;
    }
}
