/*
 * Builds the byte frames of the easy tether protocol and holds the helpers used around them. Every
 * frame starts with the 4-byte header from fillHeader (version, type, 16-bit length) and then
 * carries a fixed or length-prefixed body. Some builders put 1 in the version on international
 * builds; others always use defaultRegion. needOpenSkuRestrict decides whether
 * buildSkuRestrictMessage and buildServiceInfo grow by an eleventh byte. The remaining methods
 * read and write Settings.Secure keys, build a station WifiConfiguration, derive the phone's
 * network capability and the is5GHzSapForbiddenRegion answer, and report tracking events; enum
 * ordinals go on the wire and into settings, so the order of those enums is part of the format.
 */
package com.android.bluetooth.ble.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.ReflectUtil;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.AmlMiuiWifiManager;
import android.net.wifi.MiuiWifiManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.CelluarOneTrackUtil;
import com.android.bluetooth.ble.EasyTetherOneTrackUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import miui.os.Build;

public class EasyTetherUtils {
    private static final String TAG = "EasyTetherUtils";
    /**
     * The four region flags read system properties once, at class load, so a property changed
     * later is not seen; is5GHzSapForbiddenRegion ORs them together.
     */
    private static final boolean isJpSbRegion = "jp_sb".equals(SystemProperties.get("ro.miui.customized.region"));
    private static final boolean isJpKdRegion = "jp_kd".equals(SystemProperties.get("ro.miui.customized.region"));
    private static final boolean isJapanHwc = "Japan".equals(SystemProperties.get("ro.boot.hwc")) || "JP".equals(SystemProperties.get("ro.boot.hwc"));
    private static final boolean isJpBuildRegion = "jp".equalsIgnoreCase(SystemProperties.get("ro.miui.build.region"));

    /**
     * Version byte for frames that do not take 1 on international builds. Builders that ignore
     * IS_INTERNATIONAL_BUILD use it on every build, the rest only on domestic builds; being a
     * mutable static, a change affects every later frame.
     */
    static byte defaultRegion = 2;

    /**
     * Type 1 with an all-zero three-byte body, the same layout as buildConnectMessage with apState
     * 0 and a zero method byte.
     */
    public static byte[] buildInitialMessage() {
        byte version = Build.IS_INTERNATIONAL_BUILD ? (byte)1 : defaultRegion;
        byte[] packet = new byte[7];
        fillHeader(packet, version, (byte)1, (short)3);
        packet[4] = 0;
        packet[5] = 0;
        packet[6] = 0;
        return packet;
    }

    public static byte[] buildConnectMessage(byte apState, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD connectMethod) {
        byte version = Build.IS_INTERNATIONAL_BUILD ? (byte)1 : defaultRegion;
            byte[] cmd = new byte[7];
        fillHeader(cmd, version, (byte)1, (short)3);
        cmd[4] = apState;
        cmd[5] = 0;
        // The method goes on the wire as its enum ordinal, so reordering
        // EASY_TETHER_AP_CONNECT_METHOD changes the byte that is sent.
        cmd[6] = (byte)connectMethod.ordinal();
        return cmd;
    }

    public static byte[] buildPayloadPacket(byte[] payload) {
        // Fixed 8-byte frame announcing a 4-byte body. A payload shorter than 4 leaves the rest
        // zero, and one longer than 4 throws ArrayIndexOutOfBoundsException.
        byte[] cmd = new byte[8];
        fillHeader(cmd, defaultRegion, (byte)15, (short)4);
        for (int index = 0; index < payload.length; index++) {
            cmd[index + 4] = payload[index];
        }
        return cmd;
    }

    // Header: version, message type, payload length (big-endian)
    public static void fillHeader(byte[] buffer, byte version, byte type,
                           short length) {
        // The buffer must hold at least 4 bytes. The length is split into a high and a low byte,
        // e.g. 300 gives 0x01 then 0x2C. Only its low 16 bits survive, so any payload up to 65535
        // bytes is described correctly even though a short above 32767 is negative.
        buffer[0] = version;
        buffer[1] = type;
        buffer[2] = (byte)(length >> 8);
        buffer[3] = (byte)length;
    }

    public static byte[] buildAckMessage() {
        // Header-only acknowledgement of type 17 with zero length, always versioned with
        // defaultRegion.
        byte[] cmd = new byte[4];
        fillHeader(cmd, defaultRegion, (byte)17, (short)0);
        return cmd;
    }

    public static byte[] buildDataPacket(byte[] payload) {
        // The array is the payload size plus 4 header bytes, and the header length is the payload
        // size, e.g. a 10-byte payload yields a 14-byte array announcing 0x00 0x0A.
        byte[] cmd = new byte[payload.length + 4];
        fillHeader(cmd, defaultRegion, (byte)12, (short)payload.length);
        for (int index = 0; index < payload.length; index++)
            cmd[index + 4] = payload[index];
        return cmd;
    }

    public static byte[] buildConfigMessage(byte action, byte state, boolean sendBackConfig) {
        // Type 10 body: [4] action, [5] state, [6] sendBackConfig as 1 or 0. Unlike
        // buildHotspotStateMessage, which shares the type, it keeps defaultRegion as version on
        // international builds too.
        byte[] cmd = new byte[7];
        fillHeader(cmd, defaultRegion, (byte)10, (short)3);
        cmd[4] = action;
        cmd[5] = state;
        cmd[6] = sendBackConfig ? (byte)1 : (byte)0;
        return cmd;
    }

    public static byte[] buildQueryMessage() {
        byte version = Build.IS_INTERNATIONAL_BUILD ? (byte)1 : defaultRegion;
        byte[] cmd = new byte[4];
        fillHeader(cmd, version, (byte)2, (short)0);
        return cmd;
    }

    public static byte[] buildSetMessage(byte apState) {
        // Type 14 with a single state byte, always versioned with defaultRegion.
        byte[] cmd = new byte[5];
        fillHeader(cmd, defaultRegion, (byte)14, (short)1);
        cmd[4] = apState;
        return cmd;
    }

    public static byte[] buildRequestMessage() {
        byte version = Build.IS_INTERNATIONAL_BUILD ? (byte)1 : defaultRegion;
        byte[] cmd = new byte[4];
        fillHeader(cmd, version, (byte)6, (short)0);
        return cmd;
    }

    /**
     * Type 4 with one state byte; its version follows the build like buildQueryMessage.
     */
    public static byte[] buildSwitchMessage(byte state) {
        byte version = Build.IS_INTERNATIONAL_BUILD ? (byte)1 : defaultRegion;
        byte[] cmd = new byte[5];
        fillHeader(cmd, version, (byte)4, (short)1);
        cmd[4] = state;
        return cmd;
    }

    public static byte[] buildBlobPacket(byte[] payload) {
        // Same framing as buildDataPacket but with type 11.
        byte[] cmd = new byte[payload.length + 4];
        fillHeader(cmd, defaultRegion, (byte)11, (short)payload.length);
        for (int index = 0; index < payload.length; index++) {
            cmd[index + 4] = payload[index];
        }
        return cmd;
    }

    /**
     * Body after the header: [4] autoOpen, [5] isSupportBattery, [6] security type, [7] bandWidth,
     * then SSID, passphrase and BSSID each preceded by a one-byte length, then the frequency high
     * and low bytes and a hidden-SSID flag. Example: SSID "Home", an 8-character passphrase and no
     * BSSID give length 6+4+8+1+0+1+2 = 22 and a 26-byte array. The SSID length is at [8], the
     * passphrase length at [13], the BSSID length 0 at [22], the frequency at [23] and [24], and
     * the hidden flag at [25].
     */
    public static byte[] buildHostapdInfoMessage(SoftApConfiguration config, byte autoOpen,
                                          byte isSupportBattery, int cachedChannelFreq, int bandWidth) {
        byte version = Build.IS_INTERNATIONAL_BUILD ? (byte)1 : defaultRegion;
        byte[] cmd;
        byte[] ssid = config.getSsid().getBytes(StandardCharsets.UTF_8);
        byte passwordLen = (byte)0;
        byte encryptType = (byte)config.getSecurityType();
        byte[] bssid = null;
        byte bssidLen = (byte)0;

        // Passphrase and BSSID are optional; when null their length byte is 0 and no bytes follow
        // it.
        if (config.getPassphrase() != null)
            passwordLen = (byte)config.getPassphrase().length();
        if (config.getBssid() != null) {
            bssid = config.getBssid().toString().getBytes(StandardCharsets.UTF_8);
            // The BSSID travels as its text form, not as six raw bytes.
            bssidLen = (byte)config.getBssid().toString().length();
        }
            // The 6 counts the four leading fields plus the SSID and passphrase length bytes. The
            // two 1s are the BSSID length byte and the hidden flag, and the 2 is the frequency.
            int length = 6 + ssid.length + passwordLen + 1 + bssidLen + 1 + 2;
        cmd = new byte[4 + length];
        byte currentIndex = 0;
        fillHeader(cmd, version, (byte)3, (short)length);
        currentIndex = 4;
        cmd[currentIndex++] = autoOpen;
        cmd[currentIndex++] = isSupportBattery;
        cmd[currentIndex++] = encryptType;
        cmd[currentIndex++] = (byte)bandWidth;
        cmd[currentIndex++] = (byte)ssid.length;
        System.arraycopy(ssid, 0, cmd, currentIndex, ssid.length);
        currentIndex = (byte)(currentIndex + ssid.length);
        cmd[currentIndex++] = passwordLen;
        if (passwordLen > 0) {
            System.arraycopy(config.getPassphrase().getBytes(StandardCharsets.UTF_8), 0, cmd, currentIndex, passwordLen);
            currentIndex = (byte)(currentIndex + passwordLen);
        }
        cmd[currentIndex++] = bssidLen;
        if (bssidLen > 0) {
            System.arraycopy(bssid, 0, cmd, currentIndex, bssidLen);
            currentIndex = (byte)(currentIndex + bssidLen);
        }
        // The frequency is written high byte first and only its low 16 bits are kept, e.g. 2437
        // gives 0x09 then 0x85.
        cmd[currentIndex] = (byte)(cachedChannelFreq >> 8);
        currentIndex = (byte)(currentIndex + 1);
        cmd[currentIndex] = (byte)cachedChannelFreq;
        boolean isHiddenSsid = config.isHiddenSsid();
        // The hidden flag goes one past the frequency low byte, into the last slot of the array.
        cmd[(byte)(currentIndex + 1)] = isHiddenSsid ? (byte)1 : 0;
        Log.d("EasyTetherUtils", "RSPForHostapdInfoMessage(): hostapd info\n\tversion: " + cmd[0] +
                "\ttype: " + cmd[1] + "\tlength: " + length +
                "\tautoOpen: " + cmd[4] +
                "\tbattery: " + cmd[5] +
                "\tencryptType: " + cmd[6] +
                "\tbandWidth: " + cmd[7] +
                "\tssidLength: " + ssid.length + "\tbssidLen: " + bssidLen +
                "\tfreq: " + cachedChannelFreq + "\tisHiddenSSID: " + isHiddenSsid);
        return cmd;
    }

    /**
     * International builds send only the capability ordinal (length 1, 5 bytes). Other builds
     * append the easy sharing device count as one more byte (length 2, 6 bytes), keeping only its
     * low 8 bits.
     */
    public static byte[] buildNetworkCapMessage(EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP networkCap, int easySharingDeviceCount) {
        byte version;
        int length, totalLength;
        byte[] cmd;

        if (Build.IS_INTERNATIONAL_BUILD) {
            version = 1;
            length = 1;
            totalLength = 5;
        } else {
            version = defaultRegion;
            length = 2;
            totalLength = 6;
        }
        cmd = new byte[totalLength];
        fillHeader(cmd, version, (byte)7, (short)length);
        cmd[4] = (byte)networkCap.ordinal();
        if (!Build.IS_INTERNATIONAL_BUILD)
            cmd[5] = (byte)easySharingDeviceCount;
        return cmd;
    }

    /**
     * Five support flags fill [4] to [8]. Domestic builds add supportADB at [9] (length 6, 10
     * bytes), while international builds stop at [8] (length 5, 9 bytes).
     */
    public static byte[] buildSkuRestrictMessage(byte supportHistory, byte supportOnekey,
                                                    byte supportSoftap, byte supportAp, byte supportP2P, byte supportADB) {
        byte version;
        int totalLength, length;
        byte[] cmd;

        if (Build.IS_INTERNATIONAL_BUILD) {
            version = 1;
            totalLength = 9;
            length = 5;
        } else {
            version = defaultRegion;
            totalLength = 10;
            length = 6;
        }

        // needOpenSkuRestrict is true only on international builds, so this branch grows the
        // international frame to 11 bytes with length 7. Position [9] stays 0 because supportADB
        // is not written there, and [10] carries the net-share flag 1. The check is re-evaluated,
        // and logs, at each use.
        if (needOpenSkuRestrict()) {
            version = 1;
            totalLength = 11;
            length = 7;
        }

        cmd = new byte[totalLength];
        fillHeader(cmd, version, (byte)5, (short)length);


        cmd[4] = supportHistory;
        cmd[5] = supportOnekey;
        cmd[6] = supportSoftap;
        cmd[7] = supportAp;
        cmd[8] = supportP2P;
        if (!Build.IS_INTERNATIONAL_BUILD)
            cmd[9] = supportADB;

        if (needOpenSkuRestrict()) {
            byte supportNetShare = 1;
            cmd[10] = supportNetShare;
        }

        Log.d(TAG, "needOpenSKURestrict = " + needOpenSkuRestrict() + ", product = " + Build.PRODUCT + ", build region = " + SystemProperties.get("ro.miui.build.region") + ", os version = " + SystemProperties.get("ro.mi.os.version.name"));
        return cmd;
    }

    /**
     * Reply (type 10) to a peer's hotspot state request: [4] 1 when the hotspot is off, [5] the
     * result (0 locked by another peer, 2 same band off, 1 go on), [6] 1 while a car holds the
     * phone's connection.
     */
    public static byte[] buildHotspotStateMessage(byte hotspotIdle, byte result, boolean hasPhoneCarConnection) {
        // On international builds the version is 1 here, whereas buildConfigMessage, with the same
        // type 10, always uses defaultRegion.
        byte version = Build.IS_INTERNATIONAL_BUILD ? (byte)1 : defaultRegion;
        byte[] cmd = new byte[7];
        fillHeader(cmd, version, (byte)10, (short)3);
        cmd[4] = hotspotIdle;
        cmd[5] = result;
        cmd[6] = hasPhoneCarConnection ? (byte)1 : 0;
        return cmd;
    }

    /**
     * The easy tether service data published for trusted devices: [4] auto connect, [5] online,
     * [6] offline reason flags, [7] disable soft AP reason, [8] network capability, [9] cellular
     * tether enable state; with the open SKU restriction, [10] carries the net-share flag (peers
     * check the length 11).
     */
    public static byte[] buildServiceInfo(byte autoConnect, byte serviceOnline, byte offlineReason,
            byte disableSoftApReason, byte networkCap, byte tetherEnableState) {
        // The header length is derived from the array size, so it is 6, or 7 with the open SKU
        // restriction. Since that restriction only holds on international builds, the 11-byte form
        // always carries version 1.
        byte version = Build.IS_INTERNATIONAL_BUILD ? (byte)1 : defaultRegion;
        boolean skuRestrict = needOpenSkuRestrict();
        byte[] cmd = new byte[skuRestrict ? 11 : 10];
        fillHeader(cmd, version, (byte)5, (short)(cmd.length - 4));
        cmd[4] = autoConnect;
        cmd[5] = serviceOnline;
        cmd[6] = offlineReason;
        cmd[7] = disableSoftApReason;
        cmd[8] = networkCap;
        cmd[9] = tetherEnableState;
        if (skuRestrict) {
            cmd[10] = 1;
        }
        return cmd;
    }

    /**
     * Header-only status message of type 8.
     */
    public static byte[] buildStatusMessage() {
        byte version = Build.IS_INTERNATIONAL_BUILD ? (byte)1 : defaultRegion;
        byte[] cmd = new byte[4];
        fillHeader(cmd,version, (byte)8, (short)0);
        return cmd;
    }

    /**
     * Type 9 body: [4] apState, [5] level cut to its low byte, [6] the connect method ordinal; it
     * uses defaultRegion on every build.
     */
    public static byte[] buildApStateMessage(byte apState, int level, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD connectMethod) {
        byte[] cmd = new byte[7];
        fillHeader(cmd, defaultRegion, (byte)9, (short)3);
        cmd[4] = apState;
        cmd[5] = (byte)level;
        cmd[6] = (byte)connectMethod.ordinal();
        return cmd;
    }

    public static byte[] buildApLevelMessage(int level) {
        // Reuses the type 9 layout of buildApStateMessage with state 0 and a zero method byte, so
        // only the level carries information.
        byte[] cmd = new byte[7];
        fillHeader(cmd, defaultRegion, (byte)9, (short)3);
        byte apState = 0;
        cmd[4] = apState;
        cmd[5] = (byte)level;
        cmd[6] = apState;
        return cmd;
    }

    /**
     * The setting is written before the broadcast, so a receiver that reads Settings.Secure on
     * arrival already sees the new value. The broadcast only reaches the settings package and only
     * receivers holding the given permission.
     */
    public static void sendAutoConnectState(Context context, boolean isChecked) {
        Log.d(TAG, "auto connect switch " + isChecked);
        saveAutoConnectState(context, isChecked);
        Intent intent = new Intent("broadcast_easy_tether_auto_connect_state");
        intent.setPackage("com.android.settings");
        intent.putExtra("pref_key_easy_tether_auto_connect_state", isChecked);
        context.sendBroadcast(intent, "com.xiaomi.bluetooth.permission.WIFI_ACCOUNT_AP");
    }

    public static void saveAutoConnectState(Context context, boolean isChecked) {
        Settings.Secure.putInt(context.getContentResolver(), "pref_key_easy_tether_auto_connect_state", isChecked ? 1 : 0);
    }

    /**
     * Stores the reason's ordinal, which getDisableSoftApReason returns unconverted, so the enum
     * order must stay stable.
     */
    public static void saveDisableSoftApReason(Context context, EasyTetherUtils$EASY_TETHER_DISABLE_SOFTAP_REASON reason) {
        Settings.Secure.putInt(context.getContentResolver(), "pref_key_disable_softap_reason", reason.ordinal());
    }

    public static void saveStatusBarTimeoutCount(Context context, int number) {
        Settings.Secure.putInt(context.getContentResolver(), "pref_key_statusbar_timeout_count", number);
    }

    /**
     * SSID is quoted and BSSID taken as given. encrypt 0 is open, 1 is WPA-PSK with TKIP and CCMP,
     * and 2 to 5 are SAE with PMF required. Any other value leaves only SSID, BSSID and the MAC
     * randomization setting. Passphrases are quoted, which WifiConfiguration reads as an ASCII
     * passphrase rather than a hex key.
     */
    public static WifiConfiguration createWifiConfiguration(String staSSID, String staPassword, byte encrypt, String bssid) {
        WifiConfiguration mWifiConfig = new WifiConfiguration();
        mWifiConfig.SSID = '\"' + staSSID + '\"';
        mWifiConfig.BSSID = bssid;

        try {
            if (encrypt == 0) {
                // Key management bit 0 is NONE, meaning no authentication.
                mWifiConfig.allowedKeyManagement.set(0);
                mWifiConfig.wepTxKeyIndex = 0;
            } else if (encrypt == 1) {
                mWifiConfig.preSharedKey = '\"' + staPassword + '\"';
                // Both encrypted branches flag the network hidden, so the framework probes for it
                // by SSID when scanning.
                mWifiConfig.hiddenSSID = true;
                // Bits follow WifiConfiguration's constants: auth 0 OPEN, key management 1
                // WPA_PSK, group ciphers 2 TKIP and 3 CCMP, pairwise 1 TKIP and 2 CCMP. Status 2
                // is ENABLED.
                mWifiConfig.allowedAuthAlgorithms.set(0);
                mWifiConfig.allowedGroupCiphers.set(2);
                mWifiConfig.allowedKeyManagement.set(1);
                mWifiConfig.allowedPairwiseCiphers.set(1);
                mWifiConfig.allowedGroupCiphers.set(3);
                mWifiConfig.allowedPairwiseCiphers.set(2);
                mWifiConfig.status = 2;
            } else if ((encrypt == 2) || (encrypt == 3) || (encrypt == 4) || (encrypt == 5)) {
                mWifiConfig.preSharedKey = '\"' + staPassword + '\"';
                mWifiConfig.hiddenSSID = true;

                mWifiConfig.allowedAuthAlgorithms.set(0);

                mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.SAE);

                mWifiConfig.allowedGroupCiphers.set(2);
                mWifiConfig.allowedPairwiseCiphers.set(1);
                mWifiConfig.allowedGroupCiphers.set(3);
                mWifiConfig.allowedPairwiseCiphers.set(2);

                mWifiConfig.status = 2;
                try {
                    // requirePmf is set through ReflectUtil. A missing or inaccessible field is
                    // only logged, and the configuration is returned without it; the read-back
                    // below serves only the log.
                    ReflectUtil.setObjectField(mWifiConfig, "requirePmf", true);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    Log.e(TAG, "setFieldValueByFieldName error " + "NoSuchFieldException ");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e(TAG, "setFieldValueByFieldName error " + "IllegalAccessException ");
                }
                try {
                    boolean requirePmf = (Boolean) ReflectUtil.getObjectField(mWifiConfig, "requirePmf");
                    Log.i(TAG, "reflect  requirePMF value  " + requirePmf);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getObjectField error " + "NoSuchFieldException ");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getObjectField error " + "IllegalAccessException ");
                }
            }
        } catch (Exception e) {
            // Any other exception while filling the security fields is printed, and the partly
            // filled configuration is still returned.
            e.printStackTrace();
        }

        // Disable MAC randomization
        mWifiConfig.macRandomizationSetting = 0;

        return mWifiConfig;
    }

    public static void trackAutoConnectClick(Context context) {
        try {
            // Reads the stored state, so this must run after the new state is saved for
            // after_click_status to reflect the click.
            boolean isAutoConnect = isAutoConnectEnabled(context);
            Log.d(TAG, "trackAutoConnectClick for enable " + isAutoConnect);
            Map<String, Object> params = new HashMap<>();
            if (isAutoConnect)
                params.put("after_click_status", context.getString(R.string.auto_connect_type_automatic));
            else
                params.put("after_click_status", context.getString(R.string.auto_connect_type_manual));
            params.put("tip","758.26.0.1.29414");
            EasyTetherOneTrackUtil.getInstance().trackEvent("click",params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackConnectEvent(Context context, String callingPkg, String connectResult, int failReason, long duration, boolean easyUnlock, String deviceType) {
        try {
            String duplicatePkg;
            // A null or empty calling package ends the method without tracking anything.
            if (TextUtils.isEmpty(callingPkg)) {
                Log.d(TAG, "connect source is null");
                return;
            }
            duplicatePkg = PackageLabelMap.labelOf(new PackageLabelMap(context), callingPkg);
            Map<String, Object> params = new HashMap<>();
            params.put("ref", duplicatePkg);
            params.put("connect_result", connectResult);
            params.put("fail_reason", failReason);
            params.put("duration", duration);
            // Easy unlock connects use their own tip and also report the device type.
            if (easyUnlock) {
                params.put("tip", "758.0.0.0.36043");
                params.put("model_type", deviceType);
            } else {
                params.put("tip", "758.0.0.0.36397");
            }
            Log.d(TAG, params.toString());
            EasyTetherOneTrackUtil.getInstance().trackEvent("connect",params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackDisconnectEvent(Context context, long duration, boolean easyUnlock, boolean isPhone) {
        try {
            Map<String, Object> params = new HashMap<>();
            // Easy unlock disconnects add a phone or tablet model type; others send only a
            // different tip and the duration.
            if (easyUnlock) {
                params.put("tip","758.26.0.1.37117");
                if (isPhone)
                    params.put("model_type", context.getString(R.string.device_type_phone));
                else
                    params.put("model_type", context.getString(R.string.device_type_tablet));
            }
            else
                params.put("tip","758.26.0.1.37116");
            params.put("duration",duration);
            EasyTetherOneTrackUtil.getInstance().trackEvent("disconnect",params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackFunctionEnable(Context context, long duration, String callingPkg, int failReason) {
        try {
            String duplicatePkg;
            duplicatePkg = FunctionRefResolver.getString(new FunctionRefResolver(context), callingPkg);
            Map<String, Object> params = new HashMap<>();
            params.put("ref", duplicatePkg);
            params.put("duration", duration);
            params.put("tip","756.4.0.1.32401");
            // A positive duration counts as success with fail_reason -1. Zero or less reports
            // failure with the given reason, e.g. duration 0 and failReason 3 give connect_result
            // 0 and fail_reason 3.
            if (duration > 0) {
                params.put("connect_result", 1);
                params.put("fail_reason", -1);
            } else {
                params.put("connect_result", 0);
                params.put("fail_reason", failReason);
            }
            CelluarOneTrackUtil.getInstance().trackEvent("function_enable",params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEnableHotspotEvent(Context context, int deviceType, int hotspotType) {
        Log.d(TAG,"trackEnabelHotspotEvent for deviceType " + deviceType + " connectMethod " + hotspotType);
        try {
            String enableType;
            String peerType = StatusLabels.getLabel(new StatusLabels(context), context, deviceType);
            enableType = HotspotTypeResolver.getLabel(new HotspotTypeResolver(context), context, hotspotType);
            Map<String, Object> params = new HashMap<>();
            params.put("peer_device_type", peerType);
            params.put("enable_hotspot_type", enableType);
            params.put("tip","758.26.0.1.29413");
            EasyTetherOneTrackUtil.getInstance().trackEvent("enable_hotspot",params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackExposeEvent(Context context, int type) {
        try {
            Map<String, Object> params = new HashMap<>();
            // Type 0 sends an expose event and type 1 a click event, each with its own tip; any
            // other type sends nothing.
            if (type == 0) {
                params.put("tip","756.4.0.1.32399");
                CelluarOneTrackUtil.getInstance().trackEvent("expose",params);
            } else if (type == 1) {
                params.put("tip","756.4.0.1.32400");
                CelluarOneTrackUtil.getInstance().trackEvent("click",params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackFunctionDisconnect(boolean activeDisconnect, int disconnectReason, long duration) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("tip","756.4.0.1.37104");
            params.put("duration", duration);
            params.put("disconnect_reason", disconnectReason);
            // Sent as 1 for an active disconnect and 0 otherwise.
            if (activeDisconnect)
                params.put("disconnect_type", 1);
            else
                params.put("disconnect_type", 0);
            CelluarOneTrackUtil.getInstance().trackEvent("disconnect",params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String toHexString(byte[] payload) {
        StringBuilder buf = new StringBuilder();
        // Each byte becomes two uppercase hex digits and a space, and the final space is trimmed,
        // e.g. {0x0A, -1} gives "0A FF". An empty array gives "".
        for (byte b : payload)
            buf.append(String.format("%02X ", b));
        return buf.toString().trim();
    }

    public static String randomString(int length) {
        // Each character is drawn by SecureRandom from the 62 letters and digits. Length 0 returns
        // an empty string, and a negative length makes the StringBuilder throw
        // NegativeArraySizeException.
        SecureRandom random = new SecureRandom();
        String candidates = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder builder = new StringBuilder(length);

         for (int i = 0; i < length; i++) {
             builder.append(candidates.charAt(random.nextInt(candidates.length())));
         }

         return builder.toString();
    }

    public static void trackSoftApConnectedEvent() {
        try {
            Log.d(TAG, "trackSoftApConnectedEvent connect success.");
            Map<String, Object> params = new HashMap<>();
            params.put("tip", "758.0.0.0.31533");
            EasyTetherOneTrackUtil.getInstance().trackEvent("connect_success", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isBackendTetherSettingsEnabled(Context context) {
        boolean isMasterSettingEnable = false;
        boolean isTetherSettingEnable = false;
        // Unset keys default differently: the service state counts as off and the corp network
        // state as on, so with neither key written the result is false. Both must be stored as
        // exactly 1.
        if (Settings.Secure.getInt(context.getContentResolver(), "pref_key_connectivity_service_state", 0) == 1)
            isMasterSettingEnable = true;
        if (Settings.Secure.getInt(context.getContentResolver(), "pref_key_connectivity_corp_network_state", 1) == 1)
            isTetherSettingEnable = true;
        Log.d(TAG, "isBackendTetherSettingsEnabled:\n\tisMasterSettingEnable = " + isMasterSettingEnable + "\tisTetherSettingEnable = " + isTetherSettingEnable);
        if (isTetherSettingEnable && isMasterSettingEnable)
            return true;
        return false;
    }

    public static boolean isAutoConnectEnabled(Context context) {
        boolean isAutoConnect = false;
        // Only a stored 1 counts as enabled; an unset key reads as 0.
        if (Settings.Secure.getInt(context.getContentResolver(), "pref_key_easy_tether_auto_connect_state", 0) == 1)
            isAutoConnect = true;
        return isAutoConnect;
    }

    /**
     * Returns NONE when the backend settings are off, when the connectivity manager is null, or
     * when the active network lacks NET_CAPABILITY_INTERNET (12). Otherwise transports are checked
     * in the order Wi-Fi (1), cellular (0), Bluetooth (2), and an internet network on any other
     * transport still yields NONE. An enabled hotspot is only logged and does not change the
     * result.
     */
    public static EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP getLocalNetworkCapability2(Context context, WifiManager wifiManager, ConnectivityManager connService) {
        EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP cap = EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_NONE;
        if (!isBackendTetherSettingsEnabled(context)) {
            Log.d(TAG, "getLocalNetworkCapability(): easy tether service is closed.");
            return cap;
        }
        if (wifiManager != null && wifiManager.isWifiApEnabled())
            Log.d(TAG, "hostapd is enabled, local network capability is none.");

        if (connService == null) {
            Log.e(TAG, "mConnectivityManager is null.");
            return cap;
        }
        NetworkCapabilities network = connService.getNetworkCapabilities(connService.getActiveNetwork());
        if (network != null && network.hasCapability(12)) {
            if (network.hasTransport(1)) {
                cap = EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_WIFI;
            } else if (network.hasTransport(0)) {
                cap = EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_CELLULAR;
            } else if (network.hasTransport(2)) {
                cap = EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP.PHONE_NETWORK_CAP_BLUETOOTH;
            }
            Log.d(TAG, "device network capability " + cap);
            return cap;
        }
        Log.e(TAG, "device has no network capability.");
        return cap;
    }

    public static String getProcessNameByPid(Context context, int pid) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid)  {
                    // Only the part before the first ':' is returned, e.g. "com.example:remote"
                    // gives "com.example". A pid with no running process yields "UNKNOWN".
                    StringTokenizer token = new StringTokenizer(processInfo.processName, ":");
                    if (token.hasMoreTokens())
                        return token.nextToken();
                }
            }
        }
        return "UNKNOWN";
    }

    public static int getDisableSoftApReason(Context context) {
        // Returns 0 when no reason was saved.
        return Settings.Secure.getInt(context.getContentResolver(), "pref_key_disable_softap_reason",0);
    }

    /** Marks a finished easy tether connect in the log; the success is tracked by trackConnectEvent. */
    public static void markConnectSuccess() {
        Log.d(TAG, "easy tether connect success");
    }

    public static int getStatusBarTimeoutCount(Context context) {
        // Returns 0 when the count is unset.
        return Settings.Secure.getInt(context.getContentResolver(), "pref_key_statusbar_timeout_count", 0);
    }

    public static boolean is5GHzSapForbiddenRegion(Context mContext, String remoteCountryCode) {
        // A null remote country code returns false before any other check. The result is true when
        // the remote code or the default locale's country appears in the
        // country_codes_hid_sap_5GHz_band array. It is false if that array cannot be loaded;
        // otherwise it is true when isSapBandSupported rejects band 4 or any region flag is set.
        if (remoteCountryCode == null)
            return false;
        String countryIso = Locale.getDefault().getCountry();
        String[] defaultList;
        try {
            // getIdentifier returns 0 for a missing resource, and getStringArray(0) then throws
            // Resources.NotFoundException, which lands in the catch and yields false.
            int resID = mContext.getResources().getIdentifier("country_codes_hid_sap_5GHz_band", "array", "android.miui");
            defaultList = mContext.getResources().getStringArray(resID);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get limit usage of sap 5GHz band config.");
            return false;
        }
        for (String country : defaultList) {
            if (country.equals(remoteCountryCode) || country.equals(countryIso)) {
                Log.i(TAG, "is5GHzSapForbiddenRegion Country code matching: " + country);
                return true;
            }
        }
        boolean isSapSupportedBand = isSapBandSupported(mContext, 4);
        boolean isForbiddenRegion = (!isSapSupportedBand || isJpSbRegion || isJpKdRegion || isJapanHwc || isJpBuildRegion);
        Log.i(TAG, "isSapSupportedBand " + isSapSupportedBand + " is5GHzSapForbiddenRegion " + isForbiddenRegion);
        return isForbiddenRegion;
    }

    public static boolean isTablet() {
        return Build.IS_TABLET;
    }
    public static boolean isNotTablet() { return !Build.IS_TABLET; }

    /**
     * The side that shares its mobile data and hotspot (a phone, not a tablet): it starts tethering
     * on SET_SOFTAP_CONF_COMPLETED and follows the SIM state.
     */
    public static boolean isCar() {
        return isNotTablet();
    }

    private static boolean isSapBandSupported(Context mContext, int band) {
        // Prefers the MiuiWifiService manager, falls back to AmlMiuiWifiService, and reports false
        // when neither service exists.
        MiuiWifiManager mMiuiWifiManager = (MiuiWifiManager)mContext.getSystemService("MiuiWifiService");
        AmlMiuiWifiManager mAmlMiuiWifiManager = (AmlMiuiWifiManager)mContext.getSystemService("AmlMiuiWifiService");
        if (mMiuiWifiManager != null) {
            return mMiuiWifiManager.isSapSupportedBand(band);
        } else if (mAmlMiuiWifiManager != null){
            return mAmlMiuiWifiManager.isSapSupportedBand(band);
        }
        return false;
    }

    public static boolean needOpenSkuRestrict() {
        // True only on international builds whose model is in this list or whose OS version name
        // starts with "OS2". SystemProperties.get returns an empty string for an unset property,
        // so an unset version simply fails the prefix test.
        String[] restrictedModels = {"24018RPACC", "24018RPACG", "2406APNFAG", "2406APNFAR", "XIG07", "2407FRK8EC", "2407FPN8EG", "2407FPNBER", "A402XM"};
        String miOSVersion = SystemProperties.get("ro.mi.os.version.name");
        boolean isIntl = Build.IS_INTERNATIONAL_BUILD;
        String buildModel = Build.MODEL;
        Log.d(TAG, "is international: " + isIntl + ", osVersion = " + miOSVersion + ", build model = " + buildModel);
        if (isIntl && (Arrays.asList(restrictedModels).contains(buildModel) || miOSVersion.startsWith("OS2")))
            return true;
        return false;
    }
}
