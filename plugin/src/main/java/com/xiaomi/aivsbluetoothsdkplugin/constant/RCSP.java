/*
 * Collects the numeric codes of the RCSP device protocol used by the plugin. These cover reply
 * status bytes, work states, MTU sizes, channel preference, authentication stages, attribute type
 * IDs for several command families, vendor setting IDs, scan flags and upgrade results. The class
 * holds only constants and no logic. Many groups reuse the same small numbers, so a value has
 * meaning only together with the command or group it belongs to, and comparing it with a constant
 * from another group can match by accident.
 */
package com.xiaomi.aivsbluetoothsdkplugin.constant;

public class RCSP {
    /**
     * Scan filter used by AI.
     */
    public static final String SCAN_FILTER_DATA_XIAOAI = "XMSMART";
    /**
     * Scan filter used by MIUI.
     */
    public static final String SCAN_FILTER_DATA_MIUI = "XM";
    /**
     * 设置status 标识
     */
    public static final int STATUS_SUCCESS = 0x00;//指令设置成功
    /**
     * Reply status codes are consecutive byte values from 0x00 to 0x0A; only 0x00 is success, and
     * every other value names a failure kind.
     */
    public static final int STATUS_FAIL = 0x01;//设置失败
    public static final int STATUS_UNKOWN_CMD = 0x02;//未知命令
    public static final int STATUS_BUSY = 0x03;//设备正忙使（如设备正在OTA）
    public static final int STATUS_NO_RESOURCE = 0x04;//设备已分配的长指令超过可用资源限制
    public static final int STATUS_CRC_ERROR = 0x05;//单个数据 CRC 错误
    public static final int STATUS_ALL_DATA_CRC_ERROR = 0x06;//所有数据 CRC 错误
    public static final int STATUS_PARAMETER_ERROR = 0x07;//参数错误
    public static final int STATUS_RESPONSE_DATA_OVER_LIMIT = 0x08;//回复数据超过 MTU 上限
    public static final int STATUS_DEVICE_NOT_SUPPORT = 0x09;//设备不支持
    public static final int STATUS_PARTIAL_OPERATE_FAILED = 0x0A;//部分操作不成功（如一次设置多个耳机配置时）

    /**
     * 设备工作状态
     */
    public static final int STATE_STOP_WORK = 0;
    public static final int STATE_START_WORK = 1;
    public static final int STATE_WORK_FINISH = 2;
    /**
     * The error state is -1, outside the 0..2 range of the other work states, so a check such as
     * state >= STATE_STOP_WORK excludes it.
     */
    public static final int STATE_WORK_ERROR = -1;

    /**
     * 协议默认 MTU
     */
    public static final int DEFAULT_PROTOCOL_MTU = 512;
    /**
     * OTA升级默认 MTU
     */
    public static final int OTA_PROTOCOL_MTU = 516;//3+512+1(status pkg)

    /**
     * 当双路通道连接到两台不同的设备的时候，在发送指令的时候
     * 将选择的通道标记为首选通道
     */
    public static final int RCSP_PREFER_BLE = 0;
    /**
     * Preferred channel values are 0 for BLE and 1 for SPP; -1 marks that no valid choice is set.
     */
    public static final int RCSP_PREFER_SPP = 1;
    public static final int RCSP_INVALID_VALUE = -1;

    /**
     * 默认内部指令等待时间
     */
    public static final int DEFAULT_INTERNAL_WAIT_TIMEOUT = 500;

    /**
     * 验证设备结果
     */
    public static final int AUTH_NONE = 0;
    /**
     * Stage values rise from AUTH_NONE (0) through 0x01 and 0x02 to AUTH_STAGE_OK (0x03).
     */
    public static final int AUTH_STAGE_TARGET = 0x01;//正在认证目标设备
    public static final int AUTH_STAGE_SELF = 0x02;//正在认证自己的设备
    public static final int AUTH_STAGE_OK = 0x03;//认证成功

    /**
     * 恢复出厂设置结果
     */
    public static final int DEVICE_REBOOT = 0x00;//恢复出厂设置并重启
    public static final int DEVICE_CLOSE = 0x01;//恢复出厂设置并关机

    /**
     * TWS 连接状态
     */
    public static final int TWS_MASTER2SLAVE_OK = 0x00;
    public static final int TWS_MASTER2SLAVE_CONNECTING = 0x01;

    /**
     * AI2000 配置 FM 频率
     */
    public static final int AI2000_CONFIG_FM_FREQ = 0x00;

    /**
     * 第三方耳机配置
     */
    public static final int ONEMORE_CONFIG_AUTOPLAY = 0x00;

    /**
     * HOST 通用属性设置
     */
    public static final int HOST_ATTR_TYPE_SPEECH_FAST_MODE = 0x00;//语速设置
    public static final int COUNTDOWN_ACTION_PAUSE = 0x00;//倒计时-暂停命令
    public static final int COUNTDOWN_ACTION_START = 0x01;//倒计时-开始命令
    public static final int COUNTDOWN_ACTION_CANCEL = 0x02;//倒计时-取消命令

    /**
     * 扫描指定HE1系列设备属性值
     */
    public static final int ATTR_TYPE_SESSION_STATUS = 0x00;
    public static final int ATTR_TYPE_VERSION = 0x01;
    public static final int ATTR_TYPE_BATTERY = 0x02;
    /**
     * ATTR_TYPE_DEVICE_BATTERY equals ATTR_TYPE_SESSION_STATUS (0x00) and
     * ATTR_TYPE_DEVICE_LOCAL_RECORD equals ATTR_TYPE_BATTERY (0x02), so these pairs cannot be told
     * apart by value alone.
     */
    public static final int ATTR_TYPE_DEVICE_BATTERY = 0x00;
    public static final int ATTR_TYPE_DEVICE_LOCAL_RECORD = 0x02;

    /**
     * TWS 设备同步指令
     */
    public static final int ATTR_TYPE_TWS_STATUS = 0x01;
    /**
     * TWS sync attributes share 0x01 with ATTR_TYPE_VERSION above; 0x02 has no constant in this
     * group.
     */
    public static final int ATTR_TYPE_DONGLE_STATUS = 0x03;
    public static final int ATTR_TYPE_EDR_CONNECTION_STATUS = 0x04;

    /**
     * 获取设备属性（based on RCSP）
     */
    public static final int ATTR_TYPE_GET_ANC_STATUS = 0x09;

    /**
     * 获取设备属性（based on GATT）
     */
    public static final int ARRT_TYPE_VENDOR_DATA = 0x05;
    /**
     * In this GATT-based group ATTR_GET_POWER_MODE and ATTR_TYPE_ANC_STATUS both have value 0x04;
     * the group covers 0x00 to 0x05 plus 0x07, and 0x06 has no constant.
     */
    public static final int ATTR_GET_POWER_MODE = 0x04;
    public static final int ATTR_TYPE_ANC_STATUS = 0x04;
    public static final int ATTR_PROTOCOL_MTU = 0x02;
    public static final int ATTR_CLASSIC_BLUETOOTH_STATUS = 0x03;
    public static final int ATTR_BLE_ADDR = 0x01;
    public static final int ATTR_EDR_ADDR = 0x00;
    public static final int ATTR_DEVICE_VIRTUAL_ADDRESS = 0x07;

    /**
     * 注册事件（based on RCSP）
     */
    public static final int ATTR_TYPE_POWER_SAVE = 0x09;

    /**
     * 获取属性（based on RCSP）
     */
    public static final int ATTR_TYPE_NAME = 0x00;
    /**
     * Values in this group collide in pairs: 0x06 is both ATTR_TYPE_TWS_MASTER2SLAVE and
     * ATTR_TYPE_UBOOT_VERSION, 0x08 is both ATTR_TYPE_CODEC_TYPE and ATTR_TYPE_GET_DONGLE_STATUS,
     * and 0x0a is both ATTR_TYPE_FUN_KEY and ATTR_TYPE_GET_AUTO_PLAY_STATUS.
     */
    public static final int ATTR_TYPE_VID_AND_PID = 0x03;
    public static final int ATTR_TYPE_CODEC_TYPE = 0x08;
    public static final int ATTR_TYPE_FUN_KEY = 0x0a;
    public static final int ATTR_TYPE_MULT_BATTERY = 0x07;
    public static final int ATTR_TYPE_MANDATORY_UPGRADE_FLAG = 0x05;
    public static final int ATTR_TYPE_TWS_MASTER2SLAVE = 0x06;
    public static final int ATTR_TYPE_GET_DONGLE_STATUS = 0x08;
    public static final int ATTR_TYPE_GET_AUTO_PLAY_STATUS = 0x0A;
    public static final int ATTR_TYPE_UBOOT_VERSION = 0x06;
    public static final int ATTR_TYPE_HOTWORD = 0x0b;
    public static final int ATTR_TYPE_CHARSET_TYPE = 0x0c;
    public static final int ATTR_TYPE_COLOR_TYPE = 0x0d;
    public static final int ATTR_TYPE_SPATIAL_AUDIO_TYPE = 0x0e;
    public static final int ATTR_TYPE_VIRTUAL_SURROUND_TYPE = 0x0f;

    /**
     * 字符集类型
     */
    public static final int CHARSET_TYPE_UTF8 = 0;
    /**
     * Charset codes are consecutive from 0 to 3, so a value above 3 matches none of them.
     */
    public static final int CHARSET_TYPE_UTF16 = 1;
    public static final int CHARSET_TYPE_UNICODE = 2;
    public static final int CHARSET_TYPE_GB2312 = 3;

    /**
     * 厂商属性设置 ID
     */
    public static final int ZM_ALARM_ATTR_TIME_FORMAT = 0x00;//时间显示格式
    /**
     * These IDs are not declared in numeric order: alarm IDs 0x00 to 0x07, then TWS IDs 0x13 to
     * 0x18, then alarm IDs 0x10 to 0x12; 0x08 to 0x0f have no constant.
     */
    public static final int ZM_ALARM_ATTR_LIGHT_INDICATORS = 0x01;//指示灯开关
    public static final int ZM_ALARM_ATTR_DEVICE_VOLUME = 0x02;//设备音量
    public static final int ZM_ALARM_ATTR_ALARM_VOLUME = 0x03;// 报警音量
    public static final int ZM_ALARM_ATTR_SCREEN_BRIGHTNESS = 0x04;//屏灯亮度
    public static final int ZM_ALARM_ATTR_NIGHT_MODE = 0x05;//夜间模式
    public static final int ZM_ALARM_ATTR_ALARM_CONUT = 0x06;//报警次数
    public static final int ZM_ALARM_ATTR_REMIND_CONUT = 0x07;//提醒次数
    public static final int ZM_TWS_ATTR_KEY_FUNCTION = 0x13;//TWS 设备双击键
    public static final int ZM_TWS_ATTR_VOLUME_AUTO_CONTROL = 0x14;//自动调节音量
    public static final int ZM_TWS_ATTR_EQ_MODE = 0x15;//EQ 模式
    public static final int ZM_TWS_ATTR_GAME_MODE = 0x16;//游戏模式
    public static final int ZM_TWS_ATTR_ANC_TURBO = 0x17;//ANC 噪音模式
    public static final int ZM_TWS_ATTR_FIND_PHONE = 0x18;//找手机（寻找耳机）
    public static final int ZM_ALARM_ATTR_LIGHT_EFFECT = 0x10;//指示灯效果
    public static final int ZM_ALARM_ATTR_KEYPRESS_SWITCHED = 0x11;//按键音开关
    public static final int ZM_ALARM_ATTR_WIRELESS_CHARGER_MODE = 0x12;//无线充模式

    /**
     * 扫描指定HE1系列设备属性值
     */
    public static final int SCAN_TYPE_FLAG_CONTENT = 0x00;//厂商ID(2 bytes小字节大端序)+产品ID(2 bytes小字节大端序)+公司缩写(2 bytes ASCII)+设备code（1 byte）
    /**
     * The content payload described above is 2 + 2 + 2 + 1 = 7 bytes long.
     */
    public static final int SCAN_TYPE_FLAG_PAIRED = 0x01;//true为已经配对过的，false为没有配对过的
    public static final int SCAN_TYPE_FLAG_PHONE_VIRTUAL_ADDRESS = 0x02;//手机虚拟地址
    public static final int SCAN_TYPE_FLAG_VID_AND_PID = 0x03;//当前扫描到设备的VID 和 PID

    public static final int TIME_FORMAT_12HOUR = 0x00;
    public static final int TIME_FORMAT_24HOUR = 0x01;

    /**
     * 厂商升级操作返回
     */
    public static final int RESULT_CAN_UPDATE = 0;//可更新
    /**
     * 0 means an update is possible; 1 to 3 each name a different condition.
     */
    public static final int RESULT_DEVICE_LOW_VOLTAGE_EQUIPMENT = 1;//设备低电量
    public static final int RESULT_FIRMWARE_INFO_ERROR = 2;//升级固件信息错误
    public static final int RESULT_FIRMWARE_NORMAL_UPDATE = 3;//固件版本低于设备固件版本

    /**
     * 升级过程切换升级模式
     */
    public static final int UPGRADE_MODE_SINGLE_BACKUP = 0x00;//单备份升级
    public static final int UPGRADE_MODE_DUAL_BACKUP = 0x01;//双备份升级
    /**
     * -1 lies outside the 0x00 and 0x01 mode values and marks an unknown mode.
     */
    public static final int UPGRADE_MODE_UNKNOW = -1;

    /**
     * 蓝牙连接操作
     */
    public static final int BLUETOOTH_OP_DISCONNECT_A2DP_AND_HFP = 0x00;//断开a2dp以及hfp
    public static final int BLUETOOTH_OP_CONNECT_A2DP_AND_HFP = 0x01;//连接a2dp以及hfp

    /**
     * 强制升级
     */
    public static final int FLAG_NORMAL_UPGRADE = 0x00;
    public static final int FLAG_MANDATORY_UPGRADE = 0x01;

    /**
     * Open is declared first but is 0x01, and close is 0x00.
     */
    public static final int TWS_BOX_OPEN = 0x01;
    public static final int TWS_BOX_CLOSE = 0x00;

    /**
     * 升级结果
     */
    public static final int UPGRADE_RESULT_COMPLETE = 0;            //完成进度
    /**
     * Upgrade results run from 0 to 5; 0 is completion and each non-zero value names one kind of
     * failure.
     */
    public static final int UPGRADE_RESULT_DATA_CHECK_ERROR = 1;    //升级文件crc校验错误
    public static final int UPGRADE_RESULT_FAIL = 2;                //表示升级写入错误，由设备或手机触发
    public static final int UPGRADE_RESULT_ENCRYPTED_KEY_NOT_MATCH = 3; //表示升级密钥不一致
    public static final int UPGRADE_RESULT_UPGRADE_FILE_ERROR = 4;  //表示手机收到固件数据包之后解析固件数据包错误(ota模块自检失败)
    public static final int UPGRADE_RESULT_UPGRADE_TYPE_ERROR = 5;  //升级类型错误

    /**
     * 获取当前设备处于的模式（普通模式，低功耗模式）
     */
    public static final int DEVICE_MODE_NORMAL = 0x00;
    public static final int DEVICE_MODE_LOW_POWER = 0x01;
}
