/*
 * Holds package-private arrays of config type codes and CommonConfig entries for a device-config
 * query, with no methods.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.model;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;

/**
 * GetDeviceConfigParam布局类
 */

public class GetDeviceConfig {
    int[] types;
    CommonConfig[] configs;
}
