/*
 * Packs two volume values into a vendor command payload: the common VendorCommonParam bytes, then
 * one byte of alarm volume, then one byte of device volume. The setters let either value change
 * after construction, and each getParamData call reads the current fields into a new array.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * 设置设备音量
 */
public class ZiMiAlarmSetVolumeParam extends VendorCommonParam {
    private int alarmVolume;
    private int deviceVolume;

    public ZiMiAlarmSetVolumeParam(int alarmVolume, int deviceVolume) {
        super(17);
        this.alarmVolume = alarmVolume;
        this.deviceVolume = deviceVolume;
    }

    public int getAlarmVolume() {
        return alarmVolume;
    }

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
        byte[] paramFormer = super.getParamData();
        byte[] paramLatter1 = new byte[]{(byte) alarmVolume};
        byte[] paramLatter2 = new byte[]{(byte) deviceVolume};
        // The result is exactly two bytes longer than the base data; with a base of n bytes, alarm
        // volume sits at index n and device volume at n+1.
        byte[] newData = new byte[paramFormer.length+paramLatter1.length+paramLatter2.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter1, 0, newData, paramFormer.length, paramLatter1.length);
        System.arraycopy(paramLatter2, 0, newData, paramFormer.length+paramLatter1.length, paramLatter2.length);
        return newData;
    }
}
