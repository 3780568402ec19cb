/*
 * Contract for getting device id strings and a device info string from a Context, plus a loading
 * step.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.content.Context;

public interface IDeviceSupport {

    String[] getDeviceIdLists(Context context);

    String getDeviceInfo(Context context);

    void loadDeviceInfoJson(Context context);
}
