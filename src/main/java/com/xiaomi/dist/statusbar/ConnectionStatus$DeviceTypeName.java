package com.xiaomi.dist.statusbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a String that holds a device type name, as ConnectionStatus.getDeviceTypeName gives it.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConnectionStatus$DeviceTypeName {
}
