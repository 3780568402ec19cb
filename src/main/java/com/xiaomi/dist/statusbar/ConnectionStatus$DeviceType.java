package com.xiaomi.dist.statusbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that holds one of ConnectionStatus's device type constants (UNKNOWN to SOUND_BOX_GROUP).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConnectionStatus$DeviceType {
}
