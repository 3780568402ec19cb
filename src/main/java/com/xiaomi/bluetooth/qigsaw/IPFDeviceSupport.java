/*
 * Same shape of contract: device id strings, a device info string and a loading step, each taking
 * a Context.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.content.Context;

public interface IPFDeviceSupport {

    String[] getDeviceIdLists(Context context);

    String getDeviceInfo(Context context);

    void loadDeviceInfoJson(Context context);
}
