/*
 * Loads the native spatial library on each construction and exposes native calls that create,
 * destroy and feed float data to a device identified by an address string.
 */
package com.android.bluetooth.ble.app.headset;

public class Spatialcontroller {

    public Spatialcontroller() {
        System.loadLibrary("spatial");
    }


    public native boolean  createspatialhid(String addr); // 调用natvie 打开设备，创建驱动

    public native boolean  destroyspatialhid(String addr); // 调用natvie 销毁设备

    public native void  sendspatialdata( String addr, float[] data); // 传入数据至 native

}
