/* Stand-in for the OneTrack analytics SDK's constants (not served by any reachable registry). */
package com.xiaomi.onetrack;

public class OneTrack {
    public enum Mode {
        APP, PLUGIN;

        /** The mode's name as events report it. */
        public String a() {
            return name().toLowerCase();
        }
    }
}
