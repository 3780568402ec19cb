/*
 * Groups three nested enums; only RecordStatus parses text.
 */
package com.xiaomi.opensdk.pdc;

/** Kinds used by the sync results. */
public class Constants {
    public enum ErrorType {
        OK, NETWORK, AUTH, SERVER, CONFLICT, LOCAL
    }

    public enum ConflictType {
        NONE, CONFLICT
    }

    public enum RecordStatus {
        NORMAL, DELETED;

        public static RecordStatus parse(String status) {
            // Case-insensitive; null or any other text gives NORMAL.
            return "deleted".equalsIgnoreCase(status) ? DELETED : NORMAL;
        }
    }
}
