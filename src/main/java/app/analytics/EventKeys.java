/*
 * Holds the string keys under which an event's header fields are written: event identity, device
 * identifiers, device and system facts, app and SDK facts, and delivery settings. The string
 * values are what the receiver sees, so changing a value changes the wire format, while renaming a
 * constant does not.
 */
package app.analytics;

/** The field names of an event's common header. */
public final class EventKeys {
    /**
     * All values are distinct, and a new key should not reuse one, or two fields would share a
     * single name.
     */
    public static final String EVENT_NAME = "event";
    public static final String IMEI = "imei";
    public static final String ENCRYPTED_IMEI = "imei_enc";
    public static final String OAID = "oaid";
    public static final String INSTANCE_ID = "instance_id";
    public static final String SESSION_ID = "session_id";
    public static final String EVENT_SOURCE = "source";
    public static final String PRIVATE_ID = "private_id";
    public static final String PRIVATE_KEY_ID = "private_key_id";
    public static final String BUILD_TYPE = "build_type";
    public static final String MODEL = "model";
    public static final String OS_VERSION = "os_ver";
    public static final String PLATFORM = "platform";
    public static final String MANUFACTURER = "manufacturer";
    public static final String SYSTEM_VERSION = "sys_ver";
    public static final String SYSTEM_BUILD = "sys_build";
    public static final String REGION = "region";
    public static final String LOCALE = "locale";
    public static final String APP_VERSION = "app_ver";
    public static final String TIMESTAMP = "ts";
    public static final String TIME_ZONE = "tz";
    public static final String NETWORK_TYPE = "net";
    public static final String CYCLE = "cycle";
    public static final String SDK_VERSION = "sdk_ver";
    public static final String CHANNEL = "channel";
    public static final String FBM_CONFIG = "fbm";
    public static final String PACKAGE_NAME = "pkg";
    public static final String APP_ID = "app_id";
    public static final String MODE = "mode";
    public static final String CONFIG_HASH = "config_hash";
    public static final String DEBUG = "debug";
    public static final String EXTRAS = "extras";
    public static final String DEVICE_TYPE = "device_type";
    public static final String PRIVACY_MODE = "privacy";

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private EventKeys() {
    }
}
