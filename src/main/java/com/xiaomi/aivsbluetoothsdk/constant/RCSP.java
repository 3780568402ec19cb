/*
 * Integer codes for the RCSP protocol: which transport to prefer, status and auth-stage results,
 * MTU sizes, attribute type IDs, values for specific attributes, and upgrade outcomes. Every
 * member is a static final constant, so nothing is computed or changed at run time. Each group is
 * its own numbering space: most start at 0, and several ATTR_TYPE values repeat across groups, so
 * a bare int cannot be traced back to one name without knowing which group it came from.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

public class RCSP {
    
        /**
         * -1 lies below every non-negative code here; STATE_WORK_ERROR and UPGRADE_MODE_UNKNOW use
         * the same -1.
         */
        public static final int RCSP_INVALID_VALUE = -1;
        
        //call prepare or startRCSP prefer to which daemon
        public static final int RCSP_PREFER_BLE = 0;
        /**
         * Only two choices, BLE as 0 and SPP as 1, so a value outside 0..1 matches neither.
         */
        public static final int RCSP_PREFER_SPP = 1;
        
        //function_id
        public static final int STATUS_SUCCESS = 0;
        /**
         * STATUS_SUCCESS (0) is the single success code; the ten values 1 through 0x0A each name a
         * different non-success outcome, with no gaps in the run.
         */
        public static final int STATUS_FAIL = 1;
        public static final int STATUS_UNKOWN_CMD = 2;
        public static final int STATUS_BUSY = 3;
        public static final int STATUS_NO_RESOURCE = 4;
        public static final int STATUS_CRC_ERROR = 5;
        public static final int STATUS_ALL_DATA_CRC_ERROR = 6;
        public static final int STATUS_PARAMETER_ERROR = 7;
        public static final int STATUS_RESPONSE_DATA_OVER_LIMIT = 8;
        public static final int STATUS_DEVICE_NOT_SUPPORT = 9;
        public static final int STATUS_PARTIAL_OPERATE_FAILED = 0x0A;
        
        //TargetSupport
        public static final int DEFAULT_PROTOCOL_MTU = 512;
        /**
         * The OTA MTU is 4 larger than the default: 516 - 512 = 4.
         */
        public static final int OTA_PROTOCOL_MTU = 516;
        public static final int DEFAULT_INTERNAL_WAIT_TIMEOUT = 500;
        
        //auth staus
        public static final int AUTH_NONE = 0;
        /**
         * Stages run 0 to 3 from AUTH_NONE to AUTH_STAGE_OK, with the target stage (1) numbered
         * before the self stage (2).
         */
        public static final int AUTH_STAGE_TARGET = 1;
        public static final int AUTH_STAGE_SELF = 2;
        public static final int AUTH_STAGE_OK = 3;

        // ATTR TYPE
        public static final int ATTR_EDR_ADDR = 0; //base addr
        /**
         * Value 6 is not assigned in this group; the numbering jumps from ARRT_TYPE_VENDOR_DATA
         * (5) to ATTR_DEVICE_VIRTUAL_ADDRESS (7).
         */
        public static final int ATTR_BLE_ADDR = 1;
        public static final int ATTR_PROTOCOL_MTU = 2;
        public static final int ATTR_CLASSIC_BLUETOOTH_STATUS = 3;
        public static final int ATTR_GET_POWER_MODE = 4;
        public static final int ARRT_TYPE_VENDOR_DATA = 5;
        public static final int ATTR_DEVICE_VIRTUAL_ADDRESS = 7;

        // FASTCMD_FUNCTION_ID
        public static final int STATE_STOP_WORK = 0x00;
        /**
         * Progress states count up 0, 1, 2, while the error state is -1 and falls outside that
         * run.
         */
        public static final int STATE_START_WORK = 0x01;
        public static final int STATE_WORK_FINISH = 0x02;
        public static final int STATE_WORK_ERROR = -1;

        //write XM50_CUSTOM_ATTR_DEVICE_POWER_MODE
        public static final int DEVICE_MODE_NORMAL = 0;
        public static final int DEVICE_MODE_LOW_POWER = 1;
        
        //write XM50_CUSTOM_ATTR_TWS_MASTER2SLAVE
        public static final int TWS_MASTER2SLAVE_OK = 0;
        public static final int TWS_MASTER2SLAVE_CONNECTING = 1;

        //classic bluetooth status
        public static final int STATUS_CLASSIC_BLUETOOTH_DISCONNECTED = 0;
        public static final int STATUS_CLASSIC_BLUETOOTH_CONNECTED = 1;

        //XM50_CUSTOM_ATTR_CLASSIC_BLUETOOTH_STATUS control
        public static final int BLUETOOTH_OP_DISCONNECT_A2DP_AND_HFP = 0;
        public static final int BLUETOOTH_OP_CONNECT_A2DP_AND_HFP = 1;

        //system control
        public static final int DEVICE_REBOOT = 0;
        public static final int DEVICE_CLOSE = 1;

        //XM50_CUSTOM_ATTR_MANDATORY_UPGRADE_FLAG
		public static final int FLAG_NORMAL_UPGRADE = 0;
		public static final int FLAG_MANDATORY_UPGRADE = 1;

        // XM50_CUSTOM_ATTR_TWS_STATUS
        public static final int TWS_BOX_CLOSE = 0;
        public static final int TWS_BOX_OPEN = 1;
        
        public static final int ATTR_TYPE_SESSION_STATUS = 0x00;
        public static final int ATTR_TYPE_VERSION = 0x01;
        /**
         * Same 0x00 as ATTR_TYPE_SESSION_STATUS and ATTR_TYPE_NAME; only the name tells them
         * apart.
         */
        public static final int ATTR_TYPE_DEVICE_BATTERY = 0x00;

        /**
         * Runs 0x00 to 0x05 without gaps, and ATTR_TYPE_UBOOT_VERSION continues it at 0x06.
         */
        public static final int ATTR_TYPE_NAME = 0X00;
        public static final int ATTR_TYPE_TWS_STATUS = 0X01;
        public static final int ATTR_TYPE_BATTERY = 0X02;
        public static final int ATTR_TYPE_VID_AND_PID = 0X03;
        public static final int ATTR_TYPE_ANC_STATUS = 0X04;
        public static final int ATTR_TYPE_MANDATORY_UPGRADE_FLAG = 0X05;
        
        //可选字段, 版本不相同所带的字段也不同, 不必要字段可以为空
        public static final int ATTR_TYPE_UBOOT_VERSION = 0X06;

        //device local record file
        public static final int ATTR_TYPE_DEVICE_LOCAL_RECORD = 0X02;

        //dongle
        public static final int ATTR_TYPE_DONGLE_STATUS = 0X03;
        /**
         * ATTR_TYPE_DONGLE_STATUS (0x03) and this 0x04 equal ATTR_TYPE_VID_AND_PID and
         * ATTR_TYPE_ANC_STATUS; 0x08 below equals ATTR_TYPE_CODEC_TYPE.
         */
        public static final int ATTR_TYPE_EDR_CONNECTION_STATUS = 0X04;
        public static final int ATTR_TYPE_GET_DONGLE_STATUS = 0X08;

        //adv device info need code table
        public static final int ATTR_TYPE_MULT_BATTERY = 0X07;

        /**
         * Shares 0x06 with ATTR_TYPE_UBOOT_VERSION.
         */
        public static final int ATTR_TYPE_TWS_MASTER2SLAVE = 0x06;
        public static final int ATTR_TYPE_CODEC_TYPE = 0X08;
        public static final int ATTR_TYPE_GET_ANC_STATUS = 0x09;
        /**
         * This and ATTR_TYPE_GET_AUTO_PLAY_STATUS both hold 0x0A, so one switch cannot have a
         * separate case label for each.
         */
        public static final int ATTR_TYPE_FUN_KEY = 0x0A;
        public static final int ATTR_TYPE_GET_AUTO_PLAY_STATUS = 0X0A;

        //x6s op
        public static final int ATTR_TYPE_POWER_SAVE = 0x09;

        //define auto pair param
        public static final String SCAN_FILTER_DATA_MIUI = "XM";
        /**
         * The shorter filter string above is a prefix of this one, so a prefix test against the
         * shorter string also accepts any data that starts with this one.
         */
        public static final String SCAN_FILTER_DATA_XIAOAI = "XMSMART";

        public static final int SCAN_TYPE_FLAG_CONTENT = 0;
        public static final int SCAN_TYPE_FLAG_PAIRED = 1;
        public static final int SCAN_TYPE_FLAG_PHONE_VIRTUAL_ADDRESS = 2;
        public static final int SCAN_TYPE_FLAG_VID_AND_PID = 3;

        //TIMIME_FORMAT
        public static final int TIME_FORMAT_12HOUR = 0;
        public static final int TIME_FORMAT_24HOUR = 1;

        //ZM_SET_ALARM_ATTR_TYPE
        public static final int ZM_ALARM_ATTR_TIME_FORMAT = 0;
        /**
         * Alarm attributes run 0 to 7, then jump to 16, 17 and 18; the TWS app attributes further
         * down continue from 19 to 24, so the two groups share no value.
         */
        public static final int ZM_ALARM_ATTR_LIGHT_INDICATORS = 1;
        public static final int ZM_ALARM_ATTR_DEVICE_VOLUME = 2;
        public static final int ZM_ALARM_ATTR_ALARM_VOLUME = 3;
        public static final int ZM_ALARM_ATTR_SCREEN_BRIGHTNESS = 4;
        public static final int ZM_ALARM_ATTR_NIGHT_MODE = 5;
        public static final int ZM_ALARM_ATTR_ALARM_CONUT = 6;
        public static final int ZM_ALARM_ATTR_REMIND_CONUT = 7;
        public static final int ZM_ALARM_ATTR_LIGHT_EFFECT = 16;
        public static final int ZM_ALARM_ATTR_KEYPRESS_SWITCHED = 17;
        public static final int ZM_ALARM_ATTR_WIRELESS_CHARGER_MODE = 18;

        //hot word type
        public static final int ATTR_TYPE_HOTWORD = 0X0B;
        //CHARSET_TYPE
        public static final int ATTR_TYPE_CHARSET_TYPE = 0X0C;
        /**
         * Choices 0 to 3 for ATTR_TYPE_CHARSET_TYPE; they restart at 0 and so share numbers with
         * attribute types such as ATTR_TYPE_NAME.
         */
        public static final int CHARSET_TYPE_UTF8 = 0;
        public static final int CHARSET_TYPE_UTF16 = 1;
        public static final int CHARSET_TYPE_UNICODE = 2;
        public static final int CHARSET_TYPE_GB2312 = 3;

        //TWS APP
        public static final int ZM_TWS_ATTR_KEY_FUNCTION = 19;
        public static final int ZM_TWS_ATTR_VOLUME_AUTO_CONTROL = 20;
        public static final int ZM_TWS_ATTR_EQ_MODE = 21;
        public static final int ZM_TWS_ATTR_GAME_MODE = 22;
        public static final int ZM_TWS_ATTR_ANC_TURBO = 23;
        public static final int ZM_TWS_ATTR_FIND_PHONE = 24;

        /**
         * Continues the attribute type run after hotword (0x0B) and charset (0x0C) with 0x0D, 0x0E
         * and 0x0F.
         */
        public static final int ATTR_TYPE_COLOR_TYPE = 0X0D;
        public static final int ATTR_TYPE_SPATIAL_AUDIO_TYPE = 0X0E;
        public static final int ATTR_TYPE_VIRTUAL_SURROUND_TYPE = 0X0F;

        public static final int COUNTDOWN_ACTION_PAUSE = 0;
        public static final int COUNTDOWN_ACTION_START = 1;
        public static final int COUNTDOWN_ACTION_CANCEL = 2;

        public static final int HOST_ATTR_TYPE_SPEECH_FAST_MODE = 0;

        public static final int AI2000_CONFIG_FM_FREQ = 0;
        public static final int ONEMORE_CONFIG_AUTOPLAY=0;
        /**
         * 0 is the only completed outcome; 1 to 5 each name a different failure cause.
         */
        public static final int UPGRADE_RESULT_COMPLETE = 0;
        public static final int UPGRADE_RESULT_DATA_CHECK_ERROR = 1;
        public static final int UPGRADE_RESULT_FAIL = 2;
        public static final int UPGRADE_RESULT_ENCRYPTED_KEY_NOT_MATCH = 3;
        public static final int UPGRADE_RESULT_UPGRADE_FILE_ERROR = 4;
        public static final int UPGRADE_RESULT_UPGRADE_TYPE_ERROR = 5;


        /**
         * RESULT_CAN_UPDATE is 0, the same number as UPGRADE_RESULT_COMPLETE, so a 0 alone does
         * not tell which group it came from.
         */
        public static final int RESULT_CAN_UPDATE = 0;
        public static final int RESULT_DEVICE_LOW_VOLTAGE_EQUIPMENT = 1;
        public static final int RESULT_FIRMWARE_INFO_ERROR = 2;
        public static final int RESULT_FIRMWARE_NORMAL_UPDATE = 3;

        /**
         * Two modes, 0 and 1, with -1 for unknown, the same number as RCSP_INVALID_VALUE.
         */
        public static final int UPGRADE_MODE_SINGLE_BACKUP = 0;
        public static final int UPGRADE_MODE_DUAL_BACKUP = 1;
        public static final int UPGRADE_MODE_UNKNOW = -1;


}
