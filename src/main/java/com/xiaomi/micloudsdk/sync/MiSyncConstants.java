/*
 * Holds string constants for sync result messages; neither class can be instantiated, because both
 * constructors are private.
 */
package com.xiaomi.micloudsdk.sync;

public final class MiSyncConstants {
    private MiSyncConstants() {
    }

    /**
     * The values are nested here, so callers read them as MiSyncConstants.ResultMessage names.
     */
    public static class ResultMessage {
        public static final String MESG_CLOUD_STORAGE_FULL = "cloud_storage_full";
        /**
         * This has the same text as the private permission error value, so a match on this string
         * also matches that one.
         */
        public static final String MESG_CTA_ERROR = "permission_error";
        public static final String MESG_GDPR_ERROR = "gdpr_error";
        public static final String MESG_PAUSE_LIMIT = "pause_limit";
        private static final String MESG_PERMISSION_ERROR = "permission_error";
        public static final String MESG_PERMISSION_LIMIT = "permission_limit";
        public static final String MESG_REQUEST_ERROR = "request_error";
        public static final String MESG_SECURE_SPACE_LIMIT = "secure_space_limit";
        public static final String MESG_SIM_ACTIVATED_ERROR = "sim_activated_error";
        public static final String MESG_SWITCH_OFF = "switch_off";
        public static final String MESG_WLAN_ONLY = "wlan_only";

        private ResultMessage() {
        }
    }
}
