package com.xiaomi.continuity.netbus;

/**
 * Which kind of advertising data is carried, if any.
 */
public enum AdvertisingOptions$AdvertisingDataType {
    /**
     * Indicates that there is no advertising data.
     */
    NONE,

    /**
     * Indicates that there is a normal advertising data.
     */
    NORMAL,

    /**
     * Indicates that there is a command advertising data.
     */
    COMMAND;
}
