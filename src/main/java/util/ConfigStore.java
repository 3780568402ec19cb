/*
 * Static holders that are written in one place and read in others; volatile makes each new value
 * visible to other threads without locking.
 */
package util;

/** The analytics client's own config: its text (hashed into each event) and the private ids it was given. */
public class ConfigStore {
    private static volatile String config = "";
    private static volatile String privateId;
    private static volatile String privateKeyId;

    public static String getConfig() {
        return config;
    }

    public static void setConfig(String value) {
        // Null is stored as "", so getConfig never returns null; the private ids, by contrast,
        // stay null until they are set.
        config = value == null ? "" : value;
    }

    public static String getPrivateId() {
        return privateId;
    }

    public static String getPrivateKeyId() {
        return privateKeyId;
    }

    public static void setPrivateIds(String id, String keyId) {
        privateId = id;
        privateKeyId = keyId;
    }
}
