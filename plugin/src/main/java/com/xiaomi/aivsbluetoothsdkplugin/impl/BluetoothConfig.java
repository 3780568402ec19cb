/*
 * Holds SDK settings as a string-keyed map of mixed values, with typed put and get methods. The
 * constructor seeds a default for every RCSP_ key. Each typed getter returns its default when the
 * key is missing, holds null, or holds another type, which it detects by catching
 * ClassCastException. toString reports the transport, the virtual address and the log level.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import java.util.HashMap;
import java.util.Map;

public class  BluetoothConfig {
    /*蓝牙连接方式: ble , spp 0x00 or 0x01*/
    public static final String RCSP_PREFER_WAY = "rcsp.comm.way";

    /*用户自通道*/
    public static final String RCSP_CUSTOMIZED_COMM_WAY = "rcsp.customized.comm.way";

    /*是否使用USB进行调试保存语音文件*/
    public static final String RCSP_DEBUG_VOICE_FILE = "rcsp.debug_voice_file";

    /*自定义虚拟地址*/
    public static final String RCSP_VIRTUAL_ADDR = "rcsp.ble.virtualAddress";

    /*Log回调*/
    public static final String RCSP_LOG_CALLBACK = "rcsp.log.callback";

    /*Log的输处等级*/
    public static final String RCSP_LOG_LEVEL = "rcsp.log.level";

    /**
     * Values are stored boxed and the getter's cast decides the type, so a value put with one
     * method and read with another falls back to the default.
     */
    private Map<String, Object> mConfigMap;

    public BluetoothConfig() {
        mConfigMap = new HashMap<>();
        // 初始
        putInt(RCSP_PREFER_WAY, 1);

        putBytes(RCSP_VIRTUAL_ADDR, new byte[]{0, 0, 0, 0});

        // Putting null still adds the key, so containsKey returns true while getObject returns
        // null.
        putObject(RCSP_LOG_CALLBACK, null);
        putBoolean(RCSP_DEBUG_VOICE_FILE, false);

        putInt(RCSP_LOG_LEVEL, 2);

        putObject(RCSP_CUSTOMIZED_COMM_WAY, null);
    }

    /***
     * 是否包含了这个键值对
     */
    public boolean containsKey(String key) {
        return mConfigMap.containsKey(key);
    }

    /***
     * 存储Object对象
     */
    public void putObject(String key, Object val) {
        mConfigMap.put(key, val);
    }

    public Object getObject(String key) {
        return mConfigMap.get(key);
    }

    /***
     * 存储boolean变量
     */
    public void putBoolean(String key, boolean val) {
        mConfigMap.put(key, val);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        Object storedValue = mConfigMap.get(key);
        if (storedValue == null) {
            return defaultVal;
        }
        boolean result;
        try {
            // Unboxing cast: a stored Integer throws ClassCastException and yields defaultVal.
            result = (boolean) storedValue;
        } catch (ClassCastException e) {
            result = defaultVal;
        }
        return result;
    }

    /***
     * 存储int变量
     */
    public void putInt(String key, int val) {
        mConfigMap.put(key, val);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultVal) {
        Object storedValue = mConfigMap.get(key);
        if (storedValue == null) {
            return defaultVal;
        }
        int result;
        try {
            // Example: RCSP_DEBUG_VOICE_FILE holds a Boolean, so getInt on it returns 0 through
            // the catch.
            result = (int) storedValue;
        } catch (ClassCastException e) {
            result = defaultVal;
        }
        return result;
    }

    /***
     * 存储byte数组
     */
    public void putBytes(String key, byte[] val) {
        mConfigMap.put(key, val);
    }

    public byte[] getBytes(String key) {
        // A new zero-filled four-byte array is made on each call, while a stored array is returned
        // as it is.
        return getBytes(key, new byte[]{0, 0, 0, 0});
    }

    public byte[] getBytes(String key, byte[] defaultVal) {
        Object storedValue = mConfigMap.get(key);
        if (storedValue == null) {
            return defaultVal;
        }
        byte[] result;
        try {
            result = (byte[]) storedValue;
        } catch (ClassCastException e) {
            result = defaultVal;
        }
        return result;
    }

    public void putString(String key, String val) {
        mConfigMap.put(key, val);
    }

    public String getString(String key) {
        // There is no null default here: a missing key or a stored null returns null, which the
        // two-argument overload replaces with its default.
        Object storedValue = mConfigMap.get(key);
        String result;
        try {
            result = (String) storedValue;
        } catch (ClassCastException e) {
            result = null;
        }
        return result;
    }

    public String getString(String key, String defaultVal) {
        String src = getString(key);
        return src != null ? src : defaultVal;
    }
	@Override
    public String toString() {
        return "BluetoothConfig:{ "
                + RCSP_PREFER_WAY + ':' + ((getInt(RCSP_PREFER_WAY) == 0) ?
                " ble" : " spp")
                + ' '
                + RCSP_VIRTUAL_ADDR + ':' + CHexConver.byte2HexStr(getBytes(RCSP_VIRTUAL_ADDR), getBytes(RCSP_VIRTUAL_ADDR).length)
                + ' '
                + RCSP_LOG_LEVEL + ':' + getInt(RCSP_LOG_LEVEL)
                + '}';
    }
}
