/*
 * Collects the fixed values shared by the peripheral-connection code: package and action names, a
 * permission string, result and error codes, connection states, retry limits, millisecond time
 * spans and settings and store keys. The only logic is code2Msg, which turns an error category and
 * a subcode into a message. Subcode values repeat across categories, so a subcode means nothing
 * without its type: 1 is a connection-state callback under ERR_RCV but "no service" under
 * ERR_SEND.
 */
package com.xiaomi.bluetooth.peripheral;

import com.xiaomi.bluetooth.peripheral.plugin.ApiUtils;

class Constants {
    static final String ONETRACK_BLUETOOTH_PERIPHERAL = "bt_peripheral_connect_service";

    static final String SERVICE_PACKAGE = "com.xiaomi.bluetooth.peripheral";
    static final String SERVER_PACKAGE = "com.xiaomi.bluetooth";
    static final String PACKAGE_POWER_KEEPER = "com.miui.powerkeeper";
    static final String SERVER_ACTION = "miui.bluetooth.mible.MiuiNearbyApiServiceForNearby";
    static final String SERVICE_ACTION = "com.xiaomi.bluetooth.peripheral.MiuiPeripheralConnectionServiceReal";
    static final String PERMISSION_INTERNAL_GENERAL_API = "miui.permission.USE_INTERNAL_GENERAL_API";
    static final String ACTION_BLUETOOTH_NOTIFY_APP_DEVICE_FOUND = "android.miuibluetooth.action.notifyappdevicefound";

    /**
     * 0x85 is 133 in decimal. The SUB_ERR_REMOTE_ERROR message in code2Msg refers to the same 133
     * error.
     */
    public static final int GATT_STATUS_133 = 0x85;
    static final int MIUI_NEARBY_STATE_CONNECTED = 1;
    static final int MIUI_NEARBY_STATE_DISCONNECTED = 0;
    /**
     * These families share values: REGIST_OK and REGIST_NOT_ALLOW are both 1, and REGIST_FAILED
     * and REGIST_SUCCESS are both 0. A returned int can only be read against the family that the
     * producing call uses.
     */
    static final int REGIST_ERR_PARAMETER = 2;
    static final int REGIST_NEARBY_FAILED = 3;
    static final int REGIST_NOT_ALLOW = 1;
    static final int REGIST_FAILED = 0;
    static final int REGIST_OK = 1;
    static final int REGIST_SUCCESS = 0;
    static final int TYPE_BLE = 2;
    static final int TYPE_SPP = 1;

    /**
     * This is computed once, at class initialization. It is not a compile-time constant, so
     * reading it or SETTINGS_GLOBAL_PREFIX initializes the class, while reading inlined primitive
     * and string literals does not. It must stay above the prefix because static initializers run
     * top to bottom. A user id of 10 yields the prefix "10#".
     */
    public static final int PROC_USER_ID = ApiUtils.getProcessUserId();
    public static final String SETTINGS_GLOBAL_PREFIX = String.format("%d#", PROC_USER_ID);
    public static final String SETTING_PC_SERVICE_VERSION = "pc_service_version";
    public static final String SETTING_PC_SERVICE_CLOUD = "pc_service_cloud";
    public static final String SETTING_SPP_PC_SERVICE_CLOUD = "spp_pc_service_cloud";
    public static final String FEATURE_ID_PLATFORM_SERVICE = "platform_service";
    public static final String FEATURE_ID_PLUGIN_UPDATE = "plugin_update";
    static final String MIUI_PC_SERVICE_STATE = "MiuiPeripheralConnectionService";
    static final String MIUI_PC_SERVICE_VERSION = "MiuiPeripheralConnectionServiceVersion";
    static final String MIUI_PC_SERVICE_SPP_VERSION = "MiuiPeripheralConnectionServiceSppVersion";
    static final String STORE_FILE = "PCRegisterConfig";
    static final String STORE_PACKAGENAME = "packageName";
    static final String STORE_ADDRESS = "address";
    static final String STORE_ACTION = "action";
    static final String STORE_UUID = "uuid";
    static final String STORE_TYPE = "type";

    static final int SERVICE_ON = 1;
    static final int SERVICE_OFF = 0;
    static final int PC_SERVICE_VERSION = 1;
    static final int CURRENT_VERSION = 2;
    static final int CURRENT_SPP_VERSION = 2;
    /**
     * Values 0 to 3 match the numbers of the android.bluetooth.BluetoothProfile STATE_ constants.
     * Values 4 and 5 are outcomes beyond that range.
     */
    static final int STATE_DISCONNECTED = 0x00;
    static final int STATE_CONNECTING = 0x01;
    static final int STATE_CONNECTED = 0x02;
    static final int STATE_DISCONNECTING = 0x03;
    static final int STATE_CONNECT_SUCCESS = 0x04;
    static final int STATE_CONNECT_FAILED = 0x05;
    static final int ENABLE_OK = 0x00;
    static final int ENABLE_FAIL_TIME_LIMIT = 0x01;
    static final int ENABLE_FAIL_NOT_RESPONSE = 0x02;
    /**
     * These categories are the type argument of code2Msg. ERR_NONE and ERR_OTHER have no case
     * there, so they always produce "unknown error".
     */
    static final int ERR_NONE = 0;
    static final int ERR_SEND = 1;
    static final int ERR_RCV = 2;
    static final int ERR_SERVER = 3;
    static final int ERR_OTHER = 4;

    static final int MAXIMUM_CONNECT_TIMES = 20;
    static final int MAXIMUM_ENABLE_TIMES = 5;
    static final int MAX_RECONNECT_COUNT_BLE = 2;


    /**
     * These are ERR_RCV subcodes. SUB_ERR_SERVER_RELOAD (10) has no case in code2Msg, so it maps
     * to "unknown error".
     */
    public static final int SUB_ERR_SC = 1;     // Connection State Change.
    public static final int SUB_ERR_CR = 2;     // Characteristic Read.
    public static final int SUB_ERR_CW = 3;     // Characteristic Write.
    public static final int SUB_ERR_DR = 4;     // Descriptor Read.
    public static final int SUB_ERR_DW = 5;     // Descriptor Write.
    public static final int SUB_ERR_MC = 6;     // MTU Changed.
    public static final int SUB_ERR_SD = 7;     // Services Discovered.
    public static final int SUB_ERR_CC = 8;     // Characteristic Changed.
    public static final int SUB_ERR_RR = 9;     // Rssi Read.
    public static final int SUB_ERR_SERVER_RELOAD = 10;     // Server Reload.
    public static final int SUB_ERR_GATT_CLIENT = 11;     // Gatt Client.
    public static final int SUB_ERR_CU = 12;     // Connection Updated.
    public static final int SUB_ERR_PSD = 13;     // PCServiceData

    /**
     * Values 1 to 5 are ERR_SEND subcodes. The ERR_SERVER subcodes are 1000 and 2000, so they
     * never overlap these.
     */
    public static final int SUB_ERR_NO_SERVICE = 1;
    public static final int SUB_ERR_PARAMETER = 2;
    public static final int SUB_ERR_NOT_REGIST = 3;
    public static final int SUB_ERR_NOT_CONNECT = 4;
    public static final int SUB_ERR_REMOTE_ERROR = 5;
    public static final int SUB_ERR_CONNECT_LIMIT = 1000;
    public static final int SUB_ERR_CLOUD_CLOSE = 2000;

    public static final int DISTANCE_DISCONNECT = 8;
    public static final int LOCAL_DISCONNECT = 22;
    public static final int REMOTE_DISCONNECT = 19;


    /**
     * Each product is computed in int and then widened: 10,000, 1,200,000, 7,200,000 and 3,600,000
     * ms. All of them fit well below the int limit.
     */
    static final long TIME_TEN_SECOND = 10 * 1000; //ms
    static final long TIME_TWENTY_MINUTE = 20 * 60 * 1000; //ms
    static final long TIME_TWO_HOUR = 2 * 60 * 60 * 1000; //ms
    static final long LIMIT_TIME_INTERVAL = 60 * 60 * 1000; //ms
    /**
     * This value has four groups, not the standard 8-4-4-4-12 UUID layout. Compare it as a plain
     * string rather than parsing it as a UUID.
     */
    static final String UUID_NULL = "0000-0000-0000-0000";

    /**
     * Switches on type first, then on subCode. Any pair with no match breaks out to the shared
     * fallback, so the result is never null. For example, (ERR_SEND, 5) gives "remote device GATT
     * 133 error.", but (ERR_SERVER, 1) gives "unknown error".
     */
    public static String code2Msg(int type, int subCode) {
        switch (type) {
            case ERR_SERVER:
                switch (subCode) {
                    case SUB_ERR_CONNECT_LIMIT:
                        return "device connect over limit!";
                    case SUB_ERR_CLOUD_CLOSE:
                        return "server close service!";
                }
                // Without this break, an unmatched ERR_SERVER subcode would fall into the ERR_RCV
                // cases. For example, subcode 1 would return the connection-state message.
                break;
            case ERR_RCV:
                switch (subCode) {
                    case SUB_ERR_SC:
                        return "callback null onConnectionStateChange().";
                    case SUB_ERR_CR:
                        return "callback null onCharacteristicRead().";
                    case SUB_ERR_CW:
                        return "callback null onCharacteristicWrite().";
                    case SUB_ERR_DR:
                        return "callback null onDescriptorRead().";
                    case SUB_ERR_DW:
                        return "callback null onDescriptorWrite().";
                    case SUB_ERR_MC:
                        return "callback null onMtuChanged().";
                    case SUB_ERR_SD:
                        return "callback null onServicesDiscovered().";
                    case SUB_ERR_CC:
                        return "callback null onCharacteristicChanged().";
                    case SUB_ERR_CU:
                        return "callback null onConnectionUpdated().";
                    case SUB_ERR_RR:
                        return "callback null onReadRemoteRssi().";
                    case SUB_ERR_GATT_CLIENT:
                        return "gatt client error.";
                    case SUB_ERR_PSD:
                        return "callback null onPCServiceData().";
                    default:
                        break;
                }
                break;
            case ERR_SEND:
                switch (subCode) {
                    case SUB_ERR_NO_SERVICE:
                        return "no service.";
                    case SUB_ERR_PARAMETER:
                        return "parameter error.";
                    case SUB_ERR_NOT_REGIST:
                        return "device not regist.";
                    case SUB_ERR_NOT_CONNECT:
                        return "device not connect";
                    case SUB_ERR_REMOTE_ERROR:
                        return "remote device GATT 133 error.";
                }
                break;
            default:
                break;
        }
        // This is reached for ERR_NONE, ERR_OTHER, any unknown type and any subcode not listed
        // under its type.
        return "unknown error";
    }
}
