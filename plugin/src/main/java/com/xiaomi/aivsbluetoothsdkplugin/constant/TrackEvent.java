/*
 * Defines event codes for connection tracking, each built by adding a small reason number to a
 * module base. The bases are 0x100 for BLE, 0x200 for EDR, 0x300 for RCSP and 0x400 for other
 * events, with 0 for a successful connection. Every offset used is at most 0xff, so the high byte
 * of a code gives the module and the low byte the reason. For example, TRACK_EDR_BOND_TIMEOUT is
 * 0x200 + 0xa = 0x20a (522). The private reason constants at the end hold the same offsets as the
 * BLE codes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.constant;

public class TrackEvent {
    public static final int TRACK_CONNECT_OK = 0;//连接成功

    /**
     * Base for events outside the Bluetooth and RCSP modules; it is private, like the RCSP base,
     * while the EDR and BLE bases are public.
     */
    private static final int TRACK_OTHER_MODULE_MASK = 0x400;
    public static final int TRACK_OTHER_MIUI_CONNECT_FAILED = TRACK_OTHER_MODULE_MASK + 1;//MIUI搜索连接失败
    public static final int TRACK_OTHER_BLE_SCAN_FAILED = TRACK_OTHER_MODULE_MASK + 2;//搜索失败
    public static final int TRACK_OTHER_UPLAYER_DISCONNECT = TRACK_OTHER_MODULE_MASK + 3;//APP主动关闭
    public static final int TRACK_OTHER_SYSTEM_DISCONNECT = TRACK_OTHER_MODULE_MASK + 4;//系统主动关闭
    public static final int TRACK_OTHER_DEVICE_DISCONNECT = TRACK_OTHER_MODULE_MASK + 5;//设备断开
    public static final int TRACK_OTHER_DISTANCE_DISCONNECT = TRACK_OTHER_MODULE_MASK + 6;//距离太远断开
    public static final int TRACK_OTHER_OTA_DISCONNECT = TRACK_OTHER_MODULE_MASK + 7;//OTA升级过程中异常断开
    public static final int TRACK_OTHER_SYSTEM_BUSY = TRACK_OTHER_MODULE_MASK + 8;//SDK 繁忙
    public static final int TRACK_OTHER_TRY_SYNC_FAILED = TRACK_OTHER_MODULE_MASK + 9;//尝试同步失败
    /**
     * 0xff is the largest offset that keeps a code inside the 0x400 band: 0x400 + 0xff = 0x4ff
     * (1279).
     */
    public static final int TRACK_OTHER_UNKOWN_REASON = TRACK_OTHER_MODULE_MASK + 0xff;//未知错误

    /**
     * RCSP events use offsets 1 to 6, giving codes 0x301 (769) to 0x306 (774).
     */
    private static final int TRACK_RCSP_MODULE_MASK = 0x300;
    public static final int TRACK_RCSP_BLE_AUTH_FAILED = TRACK_RCSP_MODULE_MASK + 1;//BLE 认证失败
    public static final int TRACK_RCSP_SPP_AUTH_FAILED = TRACK_RCSP_MODULE_MASK + 2;//SPP 认证失败
    public static final int TRACK_RCSP_COMMAND_HANDLE_FAILED = TRACK_RCSP_MODULE_MASK + 3;//异步指令处理失败
    public static final int TRACK_RCSP_CONNECT_TIMEOUT = TRACK_RCSP_MODULE_MASK + 4;//RCSP 连接超时
    public static final int TRACK_RCSP_VERSION_UNSPORRT = TRACK_RCSP_MODULE_MASK + 5;//不支持的版本
    public static final int TRACK_RCSP_PARAMETER = TRACK_RCSP_MODULE_MASK + 6;//在认证或连接时参数错误

    public static final int TRACK_EDR_MODULE_MASK = 0x200;
    /**
     * EDR pairing reasons use offsets 1 to 9, the same values as the private TRACK_UNBOND_REASON_*
     * constants below; for example, 0x200 + 0x1 = 0x201 (513).
     */
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_FAILED = TRACK_EDR_MODULE_MASK + 1;//EDR 配对失败
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_REJECTED = TRACK_EDR_MODULE_MASK + 2;//非本机断开 EDR 连接
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_CANCELED = TRACK_EDR_MODULE_MASK + 3;//取消EDR配对
    public static final int TRACK_EDR_UNBOND_REASON_REMOTE_DEVICE_DOWN = TRACK_EDR_MODULE_MASK + 4;//EDR断开连接
    public static final int TRACK_EDR_UNBOND_REASON_DISCOVERY_IN_PROGRESS = TRACK_EDR_MODULE_MASK + 5;//正在搜索EDR BLE 设备
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_TIMEOUT = TRACK_EDR_MODULE_MASK + 6;//EDR BLE配对超时
    public static final int TRACK_EDR_UNBOND_REASON_REPEATED_ATTEMPTS = TRACK_EDR_MODULE_MASK + 7;//重复尝试连接
    /**
     * REMOVED (+9) is declared before REMOTE_AUTH_CANCELED (+8); only the values matter, not the
     * order.
     */
    public static final int TRACK_EDR_UNBOND_REASON_REMOVED = TRACK_EDR_MODULE_MASK + 9;//EDR BLE配对已移除
    public static final int TRACK_EDR_UNBOND_REASON_REMOTE_AUTH_CANCELED = TRACK_EDR_MODULE_MASK + 8;//远程取消EDR配对
    public static final int TRACK_EDR_BOND_TIMEOUT = TRACK_EDR_MODULE_MASK + 0xa;//EDR连接超时
    /**
     * Offset 0xa is the same one added for TRACK_EDR_BOND_TIMEOUT and TRACK_BLE_BOND_TIMEOUT.
     */
    private static final int TRACK_BOND_TIMEOUT = 0xa;//配对超时
    public static final int TRACK_EDR_SPP_CONNECT_FAILED = TRACK_EDR_MODULE_MASK + 0xb;//SPP连接失败
    /**
     * Offset 0xc is skipped for EDR, so this code is 0x20d (525) and 0x20c has no name.
     */
    public static final int TRACK_EDR_A2DP_CONNECT_FAILED = TRACK_EDR_MODULE_MASK + 0xd;//A2DP连接失败

   /**
    * BLE codes run from 0x101 to 0x10c (268); 0x10b and 0x10c cover GATT connection failures.
    */
   public static final int TRACK_BLE_MODULE_MASK = 0x100;
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_FAILED = TRACK_BLE_MODULE_MASK + 1;//BLE 配对失败
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_REJECTED = TRACK_BLE_MODULE_MASK + 2;//非本机断开BLE 连接
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_CANCELED = TRACK_BLE_MODULE_MASK + 3;//取消BLE配对
    public static final int TRACK_BLE_UNBOND_REASON_REMOTE_DEVICE_DOWN = TRACK_BLE_MODULE_MASK + 4;//BLE断开连接
    public static final int TRACK_BLE_UNBOND_REASON_DISCOVERY_IN_PROGRESS = TRACK_BLE_MODULE_MASK + 5;//正在搜索BLE Cassic 设备
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_TIMEOUT = TRACK_BLE_MODULE_MASK + 6;//BLE Cassic配对超时
    public static final int TRACK_BLE_UNBOND_REASON_REPEATED_ATTEMPTS = TRACK_BLE_MODULE_MASK + 7;//重复尝试连接
    public static final int TRACK_BLE_UNBOND_REASON_REMOVED = TRACK_BLE_MODULE_MASK + 9;//BLE Cassic配对已移除
    public static final int TRACK_BLE_UNBOND_REASON_REMOTE_AUTH_CANCELED = TRACK_BLE_MODULE_MASK + 8;//远程取消BLE配对
    public static final int TRACK_BLE_BOND_TIMEOUT = TRACK_BLE_MODULE_MASK + 0xa;//BLE连接超时
    public static final int TRACK_BLE_GATT_CONNECT_FAILED = TRACK_BLE_MODULE_MASK + 0xb;//GATT连接失败
    public static final int TRACK_BLE_GATT_CONNECT_EXCEPTION = TRACK_BLE_MODULE_MASK + 0xc;//GATT连接发生异常
    /**
     * These offsets, 0xb and 0xc, match those added for TRACK_BLE_GATT_CONNECT_FAILED and
     * TRACK_BLE_GATT_CONNECT_EXCEPTION.
     */
    private static final int TRACK_GATT_CONNECT_FAILED = 0xb;//GATT连接失败
    private static final int TRACK_GATT_CONNECT_NULLEXCEPTION = 0xc;//GATT连接发生异常

    /**
     * Reason offsets without a module base; adding TRACK_BLE_MODULE_MASK or TRACK_EDR_MODULE_MASK
     * gives the public codes above, for example 0x100 + 0x8 = 0x108 (264),
     * TRACK_BLE_UNBOND_REASON_REMOTE_AUTH_CANCELED.
     */
    private static final int TRACK_UNBOND_REASON_AUTH_FAILED = 0x1;//配对失败
    private static final int TRACK_UNBOND_REASON_AUTH_REJECTED = 0x2;//非本机断开蓝牙连接
    private static final int TRACK_UNBOND_REASON_AUTH_CANCELED = 0x3;//取消配对
    private static final int TRACK_UNBOND_REASON_REMOTE_DEVICE_DOWN = 0x4;//断开连接
    private static final int TRACK_UNBOND_REASON_DISCOVERY_IN_PROGRESS = 0x5;//正在搜索
    private static final int TRACK_UNBOND_REASON_AUTH_TIMEOUT = 0x6;//配对超时
    private static final int TRACK_UNBOND_REASON_REPEATED_ATTEMPTS = 0x7;//重复尝试连接
    private static final int TRACK_UNBOND_REASON_REMOVED = 0x9;//配对已移除
    private static final int TRACK_UNBOND_REASON_REMOTE_AUTH_CANCELED = 0x8;//远程取消配对
}
