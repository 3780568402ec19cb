package com.xiaomi.dist.statusbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that holds one of ConnectionStatus's status constants (STATUS_DISCONNECTED, STATUS_CONNECTED).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConnectionStatus$StatusRef {
}
