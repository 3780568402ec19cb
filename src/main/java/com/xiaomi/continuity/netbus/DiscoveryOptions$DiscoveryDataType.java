/*
 * Three data-type constants; StartDiscoveryOptions stores their ordinal, so NORMAL is sent as 1
 * and reordering changes that value.
 */
package com.xiaomi.continuity.netbus;

public enum DiscoveryOptions$DiscoveryDataType {
    NONE,
    NORMAL,
    COMMAND
}
