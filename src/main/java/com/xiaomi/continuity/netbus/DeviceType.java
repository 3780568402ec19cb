package com.xiaomi.continuity.netbus;

/**
 * Kinds of device. NONE marks a type that was never set.
 */
public enum DeviceType {
    /**
     * Indicates that no device type has been set.
     */
    NONE,

    /**
     * Indicates a phone.
     */
    PHONE,

    /**
     * Indicates a pad.
     */
    PAD,

    /**
     * Indicates a TV.
     */
    TV,

    /**
     * Indicates a PC.
     */
    PC,

    /**
     * Indicates a sound box.
     */
    SOUND,

    /**
     * Indicates a vela wear.
     */
    VELA_WEAR,

    /**
     * Indicates a VELA sound box.
     */
    VELA_SOUND,

    /**
     * Indicates a MI Automotive.
     */
    MI_AUTOMOTIVE
}
