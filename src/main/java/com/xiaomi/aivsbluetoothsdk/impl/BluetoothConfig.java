/*
 * Keeps SDK settings in a map of untyped values under string keys, and fills in a default for each
 * known key when an instance is created. The typed getters look up a key and return the caller's
 * default when the entry is absent, null or of another type, so reading a wrongly typed entry
 * never throws. Each put replaces any earlier value for the key without checking its type.
 * toString reports only the communication way, the virtual address and the log level.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝牙配置信息保存
 *
 */
public class BluetoothConfig {

    //传入的所有参数的key值
    public static final String RCSP_PREFER_WAY = "rcsp.comm.way";
    public static final String RCSP_VIRTUAL_ADDR = "rcsp.ble.virtualAddress";
    public static final String RCSP_LOG_CALLBACK = "rcsp.log.callback";
    public static final String RCSP_LOG_LEVEL = "rcsp.log.level";
    public static final String RCSP_DEBUG_VOICE_FILE = "rcsp.debug_voice_file";
    public static final String RCSP_CUSTOMIZED_COMM_WAY = "rcsp.customized.comm.way";

    /**
     * Raw map, so any value type can be stored under any key; only the typed getters check types,
     * and only when a value is read.
     */
    private Map mConfigMap;

    {
        // This instance initializer runs before any constructor body, so every new config starts
        // with these defaults.
        mConfigMap = new HashMap<String, Object>();

        putInt(RCSP_PREFER_WAY, 1);
        putBytes(RCSP_VIRTUAL_ADDR, new byte[]{0x00, 0x00, 0x00, 0x00});
        // Storing null makes containsKey report true, yet getObject returns null just as it would
        // for an absent key.
        putObject(RCSP_LOG_CALLBACK, null);
        putBoolean(RCSP_DEBUG_VOICE_FILE, false);  //是否保存调试用的语音文件
        putInt(RCSP_LOG_LEVEL, 2);
        putObject(RCSP_CUSTOMIZED_COMM_WAY, null);
    }

    public boolean containsKey(String key) {
        return mConfigMap.containsKey(key);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {

        Object storedValue = mConfigMap.get(key);
        // A stored null, such as the log callback default, also gives the default.
        if (storedValue == null) {
            return defaultValue;
        }

        try {
            Boolean boolValue = (Boolean) storedValue;
            return boolValue;

        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public byte[] getBytes(String key) {
        return getBytes(key, new byte[]{0x00, 0x00, 0x00, 0x00});
    }

    public byte[] getBytes(String key, byte[] defaultValue) {

        Object storedValue = mConfigMap.get(key);
        if (storedValue == null) {
            return defaultValue;
        }

        try {
            byte[] bytesValue = (byte[]) storedValue;
            // The stored array itself is returned, so changes the caller makes to it change the
            // stored setting.
            return bytesValue;

        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {

        Object storedValue = mConfigMap.get(key);
        if (storedValue == null) {
            return defaultValue;
        }

        try {
            // Only a boxed Integer passes this cast; for example, a Long 5 stored through
            // putObject makes this method return the default.
            Integer IntValue = (Integer) storedValue;
            return IntValue;

        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public Object getObject(String key) {
        return mConfigMap.get(key);
    }

    public String getString(String key) {

        // Unlike the other getters, this one has no default, so an absent, null or non-String
        // entry all give null.
        Object storedValue = mConfigMap.get(key);
        try {
            String strValue = (String) storedValue;
            return strValue;

        } catch (ClassCastException e) {
            return null;
        }
    }

    public String getString(String key, String defaultValue) {

        String value = getString(key);
        return (value != null) ? value : defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        mConfigMap.put(key, value);
    }

    public void putBytes(String key, byte[] value) {
        mConfigMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mConfigMap.put(key, value);
    }

    public void putObject(String key, Object value) {
        mConfigMap.put(key, value);
    }

    public void putString(String key, String value) {
        mConfigMap.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("BluetoothConfig:{");
        builder.append(" rcsp.comm.way:");
        // Any value other than 0 prints as spp, so the default of 1 and a value of 2 both show
        // spp.
        builder.append(getInt(RCSP_PREFER_WAY) == 0 ? " ble" : " spp");
        builder.append(" rcsp.ble.virtualAddress:");
        // If a non-array value is stored under this key, the four-zero default array is printed
        // instead.
        builder.append(CHexConver.byte2HexStr(getBytes(RCSP_VIRTUAL_ADDR), getBytes(RCSP_VIRTUAL_ADDR).length));
        builder.append(" rcsp.log.level:");
        builder.append(getInt(RCSP_LOG_LEVEL));
        builder.append('}');

        return builder.toString();
    }
}
