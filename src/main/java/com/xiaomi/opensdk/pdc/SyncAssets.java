/*
 * Nests an immutable asset reference whose toString joins type and id with a colon, so type image
 * and id 7 print as image:7.
 */
package com.xiaomi.opensdk.pdc;

/** The files attached to a record. */
public class SyncAssets {
    public static class SyncAsset {
        public final String id;
        public final String type;

        public SyncAsset(String id, String type) {
            this.id = id;
            this.type = type;
        }

        @Override
        public String toString() {
            return type + ":" + id;
        }
    }
}
