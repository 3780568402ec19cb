/*
 * Groups string constants by area in nested classes: the pdc sync base URL and the sync extras key
 * named force.
 */
package com.xiaomi.micloudsdk.utils;

/** Constants of the cloud SDK. */
public class MiCloudConstants {
    public static class PDC {
        public static final String URL_SYNC_BASE = "https://pdc.micloud.xiaomi.net";
    }

    public static class SYNC {
        public static final String SYNC_EXTRAS_FORCE = "force";
    }
}
