/*
 * Holds a package-private array of CommonConfig entries for a device-config notification, with no
 * methods.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.model;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;

/**
 * NotifyDeviceConfigParam布局类
 */

public class NotifyDeviceConfig {
    CommonConfig[] configs;
}
