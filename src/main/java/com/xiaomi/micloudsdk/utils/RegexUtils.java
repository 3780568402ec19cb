/*
 * Replaces every dotted run of four one-to-three-digit numbers with *.*.*.* before text reaches a
 * log. Null stays null.
 */
package com.xiaomi.micloudsdk.utils;

/** Keeps IP addresses out of logs. */
public class RegexUtils {
    public static String hideIP(String text) {
        return text == null ? null : text.replaceAll("\\b\\d{1,3}(\\.\\d{1,3}){3}\\b", "*.*.*.*");
    }
}
