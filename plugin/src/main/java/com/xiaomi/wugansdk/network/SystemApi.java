/*
 * Lazily created singleton that formats the default time zone's raw offset as "GMT+HH:MM".
 */
package com.xiaomi.wugansdk.network;

import java.util.TimeZone;

public class SystemApi {
    private static volatile SystemApi sInstance;
    private static Object sLock = new Object();

    private SystemApi() {

    }

    /**
     * Double-checked locking; the volatile field lets threads that skip the lock see the fully
     * built instance.
     */
    public static SystemApi getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new SystemApi();
                }
            }
        }
        return sInstance;
    }

    public String getTimeZone() {
        // Stays empty if anything below throws.
        String timeZoneStr = "";
        try {
            // Gives the offset in whole minutes, ignoring daylight saving. For example, -18000000
            // ms gives -300, which becomes "GMT-05:00".
            int timezoneInterval = TimeZone.getDefault().getRawOffset() / (1000 * 60);
            char sign = '+';
            if (timezoneInterval < 0) {
                sign = '-';
                timezoneInterval = -timezoneInterval;
            }
            StringBuilder builder = new StringBuilder(9);
            builder.append("GMT").append(sign);
            int hour = timezoneInterval / 60;//小时数
            appendNumber(builder, 2, hour);
            builder.append(':');
            int minutes = timezoneInterval % 60;//分钟数
            appendNumber(builder, 2, minutes);
            timeZoneStr = builder.toString();
        } catch (Exception e) {

        }
        return timeZoneStr;
    }

    private void appendNumber(StringBuilder builder, int count, int value) {
        String digits = Integer.toString(value);
        // Left-pads with zeros up to count digits; a value already that long gets no padding.
        for (int i = 0; i < count - digits.length(); i++) {
            builder.append('0');
        }
        builder.append(digits);
    }
}
