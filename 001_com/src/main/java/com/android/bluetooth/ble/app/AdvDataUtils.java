package com.android.bluetooth.ble.app;

import android.os.ParcelUuid;

import java.util.Locale;

/** Builds the hex config strings that carry a headset's advertised codec state. */
public final class AdvDataUtils {
    /** Upper-case hex digits, indexed by nibble value. */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /** The service data UUID under which a headset advertises its state. */
    public static final ParcelUuid HEADSET_SERVICE_UUID = ParcelUuid.fromString("0000fd2d-0000-1000-8000-00805f9b34fb");

    private AdvDataUtils() {
    }

    /** One byte each, as two hex digits: codec 2 with status 1 gives "0201". */
    public static String buildConfigString(int codec, int status) {
        return String.format(Locale.US, "%02x%02x", codec & 0xff, status & 0xff);
    }
}
