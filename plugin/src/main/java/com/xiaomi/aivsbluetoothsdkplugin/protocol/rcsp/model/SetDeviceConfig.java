/*
 * Holds a package-private array of CommonConfig entries for setting device config, with no
 * methods.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.model;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;

/**
 * SetDeviceConfigParam布局类
 */

public class SetDeviceConfig {
    CommonConfig[] configs;
}
