/*
 * Holds the rich media service's base URL as a compile-time string constant.
 */
package com.xiaomi.micloudsdk.utils;

/** The cloud's base URLs; app.http.ServerHost relocates them at request time. */
public class MiCloudConstants$URL {
    public static final String URL_RICH_MEDIA_BASE = "https://richmedia.micloud.xiaomi.net";
}
