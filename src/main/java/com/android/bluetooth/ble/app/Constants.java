/*
 * Collects build flags, Bluetooth LE identifiers, tables of device type codes and small helper
 * methods that other classes in this package read. Most fields are final and are filled once when
 * the class loads, either by the static block or, for COMMON_RESOURCE_ID, by its own initializer,
 * from build flags, fixed literals and a ProvisionUtil2 call. A few public fields stay non-final
 * and act as shared state that any class can change. The helpers decode addresses from scan
 * records, read system properties, log tags and the vendor feature, and test a type code against
 * the string tables. Some helpers catch any exception and return a fallback value instead.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import miui.os.Build;
import miui.util.FeatureParser;

import app.bluetooth.plugin.ProvisionUtil2;

public class Constants {
    public static final boolean isInternationalBuild;
    public static final boolean isStableVersion;
    public static final boolean isDevelopmentVersion;
    public static final boolean isMiuiLiteVersion;
    public static final boolean isEnabled = true;
    /** The fast connect service checks its per-product disable lists only when this is set. */
    public static final boolean CHECK_DISABLE_PRODUCTS = true;
    static boolean initialized = false;
    public static final int CONFIG_SUPPORT_VERSION = 3;
    public static final int NO_CONFIG_VERSION = 0;
    static long lastCheckTime = 0;
    /** When the fast connect service last started; the resource downloader re-checks sooner right after. */
    static long lastStartTime = 0;
    /** The product's own resource id, checked on the same schedule as the "00000000" record. */
    public static final String COMMON_RESOURCE_ID = getProductCode();
    public static final ArrayList versionTimestamps;
    public static final Uri targetedPluginUri;
    static final byte[] headerBytes;
    static final byte[] typeByte;
    static final byte[] subtypeByte;
    static final ParcelUuid serviceUuidFe95;
    static final ParcelUuid serviceUuidFdaa;
    static final ParcelUuid serviceUuidCustom;
    static final ParcelUuid serviceUuidFdee;
    static final byte[] defaultFlags;
    public static final String productVersion;
    /**
     * mode and the two running flags below are public and non-final: the static block sets mode to
     * 1 and both flags to false, and any class can overwrite them later.
     */
    public static int mode;
    public static boolean gPlatformServiceRunning;
    public static boolean gPluginUpdateServiceRunning;
    /**
     * Set once at class load from ProvisionUtil2.getProcessUserId(); versionKey appends '#' to
     * that number, so 10 gives "10#".
     */
    public static final int miuiVersion;
    public static final String versionKey;
    /**
     * Starts at -1 in the static block and is public and non-final, so other classes can store a
     * value here.
     */
    public static int cachedVersion;
    public static final Uri deviceInfoUri;
    public static final String[] typeCodesSetX;
    public static final String[] typeCodesSetY;
    public static final String[] typeCodesSetZ;
    public static final String[] typeCodesSetA;
    public static final String[] typeCodesSetB;
    public static final String[] typeCodesSetC;
    public static final String[] typeCodesSetD;
    public static final String[] typeCodesSetE;
    public static final String[] typeCodesSetF;
    public static final String[] typeCodesSetG;
    public static final String[] typeCodesSetH;
    public static final String[] typeCodesSetI;
    public static final ParcelUuid audioSourceUuid;
    public static final ParcelUuid a2dpUuid;
    public static final ParcelUuid handsFreeUuid;
    public static final ParcelUuid serviceUuid184E;
    public static final ArrayList deviceModelWhitelist;
    public static String keyboardConnectionStateAction;
    public static String keyboardConnectionStateExtra;
    public static String keyboardAddressExtra;
    public static String keyboardConnectPermission;

    private Constants() {
    }

    private static String getProductCode() {
        return "00000101";
    }

    // Manufacturer data with id 911 carries the address bytes in a shuffled order.
    public static String parseMacAddress(ScanResult scanResult) {
        // Returns upper-case colon-separated hex from bytes 18 to 23 of the id 911 record. It
        // returns "" when the result is null, the record is absent or shorter than 24 bytes, or
        // anything throws, for example on a null scan record. Bytes 18..23 = 11 22 33 44 55 66
        // give "22:11:33:66:55:44".
        if (scanResult != null) {
            try {
                SparseArray manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData();
                if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
                    byte[] bArr = (byte[]) manufacturerSpecificData.get(911);
                    if (bArr != null && bArr.length >= 24) {
                        // Formatter treats a Byte argument as 8 bits, so a negative byte such as
                        // -1 prints as "FF", always two digits.
                        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", new Object[]{Byte.valueOf(bArr[19]), Byte.valueOf(bArr[18]), Byte.valueOf(bArr[20]), Byte.valueOf(bArr[23]), Byte.valueOf(bArr[22]), Byte.valueOf(bArr[21])});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * The OS code wins whenever it is above zero. OS code 2 returns 16, while OS code 0 with UI
     * code 14 returns 14.
     */
    public static int getMiuiVersionCode() {
        try {
            int i = SystemProperties.getInt("ro.miui.ui.version.code", 0);
            int i2 = SystemProperties.getInt("ro.mi.os.version.code", 0);
            // A non-zero OS version code is shifted by 14 to continue the MIUI version scale.
            return i2 > 0 ? i2 + 14 : i;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reading the properties yields 10, which is below the 15 that
            // isVersionSupported requires.
            return Integer.valueOf("10").intValue();
        }
    }

    /** Targeted plugin upgrades forced on for this build (persist.sys.bt_targeted_upgrade=force). */
    public static boolean isTargetedUpgradeForced() {
        // The value must equal the literal exactly, case included. An unset property matches
        // neither this check nor isTargetedUpgradeDisabled.
        return "force".equals(SystemProperties.get("persist.sys.bt_targeted_upgrade", ""));
    }

    /** Targeted plugin upgrades switched off for this build (persist.sys.bt_targeted_upgrade=disable). */
    public static boolean isTargetedUpgradeDisabled() {
        return "disable".equals(SystemProperties.get("persist.sys.bt_targeted_upgrade", ""));
    }

    /**
     * Maps aliases case-insensitively: "QUALCOMM" becomes "qcom", and "MTK" or "xring" becomes
     * "mediatek". Any other value comes back unchanged with its original case. A null vendor
     * string throws here, because equalsIgnoreCase is called on it.
     */
    public static String getNormalizedVendor() {
        String string = FeatureParser.getString("vendor");
        if (string.equalsIgnoreCase("qcom") || string.equalsIgnoreCase("qualcomm")) {
            return "qcom";
        }
        if (string.equalsIgnoreCase("mtk") || string.equalsIgnoreCase("mediatek") || string.equalsIgnoreCase("xring")) {
            return "mediatek";
        }
        return string;
    }

    public static String getPluginVersionInfoFileName() {
        try {
            // Because it uses the normalized vendor, "MTK", "mediatek" and "xring" all select the
            // mediatek file, and any other vendor gets the generic _t file.
            if ("qcom".equals(getNormalizedVendor())) {
                return "plugin_version_info_t_qcom.json";
            }
            return "mediatek".equals(getNormalizedVendor()) ? "plugin_version_info_t_mediatek.json" : "plugin_version_info_t.json";
        } catch (Exception e) {
            // Reached when getNormalizedVendor throws, for example on a null vendor string; the
            // name without the _t suffix is used then.
            e.printStackTrace();
            return "plugin_version_info.json";
        }
    }

    /**
     * Same decoding as parseMacAddress, but over bytes 11 to 16, so it needs at least 17 bytes.
     * Bytes 11..16 = 11 22 33 44 55 66 give "22:11:33:66:55:44".
     */
    public static String parseSecondaryMacAddress(ScanResult scanResult) {
        if (scanResult != null) {
            try {
                SparseArray manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData();
                if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
                    byte[] bArr = (byte[]) manufacturerSpecificData.get(911);
                    if (bArr != null && bArr.length >= 17) {
                        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", new Object[]{Byte.valueOf(bArr[12]), Byte.valueOf(bArr[11]), Byte.valueOf(bArr[13]), Byte.valueOf(bArr[16]), Byte.valueOf(bArr[15]), Byte.valueOf(bArr[14])});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * True when the skip tag is enabled or the version code is at least 15. OS code 1 gives 15 and
     * passes, while UI code 14 alone fails.
     */
    public static boolean isVersionSupported() {
        return isSkipMiuiVersionTest() || getMiuiVersionCode() >= 15;
    }

    public static boolean isSkipMiuiVersionTest() {
        // Level 2 is Log.VERBOSE, so this is true only when the tag is enabled at verbose level.
        return Log.isLoggable("SkipMiuiVersionTest", 2);
    }

    public static boolean isPluginDevice(String str) {
        // Exact, case-sensitive membership test in typeCodesSetY. A null or empty code returns
        // false, and the lower-case "020103004d" does not match.
        String[] strArr;
        return !TextUtils.isEmpty(str) && (strArr = typeCodesSetY) != null && Arrays.asList(strArr).contains(str);
    }

    public static boolean isKnownDevice(String str) {
        String[] strArr;
        // Same test against typeCodesSetX, whose entries are identical to those of typeCodesSetF,
        // so every code accepted here is also accepted by isInPluginWhitelist.
        return !TextUtils.isEmpty(str) && (strArr = typeCodesSetX) != null && Arrays.asList(strArr).contains(str);
    }

    public static boolean isMediaTekVendor() {
        String string = FeatureParser.getString("vendor");
        // Unlike getNormalizedVendor, "mtk" does not count here. A null vendor returns false
        // because equalsIgnoreCase is called on the literal.
        return "mediatek".equalsIgnoreCase(string) || "xring".equalsIgnoreCase(string);
    }

    public static boolean isNewPluginTestEnabled() {
        // Verbose level: a tag set only to DEBUG passes isNewPluginDebugLoggable but fails this
        // check.
        return Log.isLoggable("MiuiBluetoothNewPluginTest", 2);
    }

    /**
     * Checks typeCodesSetZ, then A through H, then I, and returns true at the first table that
     * holds the code; null or empty input gives false. typeCodesSetZ holds the same codes as
     * typeCodesSetY, so any code that isPluginDevice accepts is whitelisted too.
     */
    public static boolean isInPluginWhitelist(String str) {
        String[] strArr;
        String[] strArr2;
        String[] strArr3;
        String[] strArr4;
        String[] strArr5;
        String[] strArr6;
        String[] strArr7;
        String[] strArr8;
        String[] strArr9;
        if (!TextUtils.isEmpty(str) && (strArr = typeCodesSetZ) != null && Arrays.asList(strArr).contains(str)) {
            return true;
        }
        if (!TextUtils.isEmpty(str) && (strArr2 = typeCodesSetA) != null && Arrays.asList(strArr2).contains(str)) {
            return true;
        }
        if (!TextUtils.isEmpty(str) && (strArr3 = typeCodesSetB) != null && Arrays.asList(strArr3).contains(str)) {
            return true;
        }
        if (!TextUtils.isEmpty(str) && (strArr4 = typeCodesSetC) != null && Arrays.asList(strArr4).contains(str)) {
            return true;
        }
        if (!TextUtils.isEmpty(str) && (strArr5 = typeCodesSetD) != null && Arrays.asList(strArr5).contains(str)) {
            return true;
        }
        if (!TextUtils.isEmpty(str) && (strArr6 = typeCodesSetE) != null && Arrays.asList(strArr6).contains(str)) {
            return true;
        }
        if (!TextUtils.isEmpty(str) && (strArr7 = typeCodesSetF) != null && Arrays.asList(strArr7).contains(str)) {
            return true;
        }
        if (!TextUtils.isEmpty(str) && (strArr8 = typeCodesSetG) != null && Arrays.asList(strArr8).contains(str)) {
            return true;
        }
        // This check is inverted compared with the earlier ones: a code found in typeCodesSetH
        // falls through to return true, otherwise the result is its membership in typeCodesSetI.
        if (TextUtils.isEmpty(str) || (strArr9 = typeCodesSetH) == null || !Arrays.asList(strArr9).contains(str)) {
            return !TextUtils.isEmpty(str) && (strArr = typeCodesSetI) != null && Arrays.asList(strArr).contains(str);
        }
        return true;
    }

    static boolean isFpExtendFeatureEnabled(Context context) {
        // Reads a global setting that defaults to 0 when unset. Only exactly 1 enables the
        // feature, so a stored 2 reads as off.
        return Settings.Global.getInt(context.getContentResolver(), "fp_extend_feature", 0) == 1;
    }

    static {
        // Copied once when the class loads, so later changes to the build flags are not seen.
        isInternationalBuild = Build.IS_INTERNATIONAL_BUILD;
        isStableVersion = Build.IS_STABLE_VERSION;
        isDevelopmentVersion = Build.IS_DEVELOPMENT_VERSION;
        isMiuiLiteVersion = Build.IS_MIUI_LITE_VERSION;
        // Wrapping in a new ArrayList gives a resizable list, unlike the fixed-size view that
        // Arrays.asList returns; deviceModelWhitelist is built the same way.
        versionTimestamps = new ArrayList<>(Arrays.asList(new String[]{"1692950400", "1708949471", "1694673642", "1716886800", "1716888600", "1721919600", "1724673600", "1721916000", "1721912400"}));
        targetedPluginUri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/targeted_bt_plugin");
        headerBytes = new byte[]{(byte) 7, (byte) 15, (byte) 0, (byte) 2, (byte) 32};
        typeByte = new byte[]{(byte) 77};
        subtypeByte = new byte[]{(byte) 22};
        // UUIDs in full 128-bit form. All of them except serviceUuidCustom sit on the Bluetooth
        // base UUID and differ only in their 16-bit part.
        serviceUuidFe95 = ParcelUuid.fromString("0000fe95-0000-1000-8000-00805f9b34fb");
        serviceUuidFdaa = ParcelUuid.fromString("0000fdaa-0000-1000-8000-00805f9b34fb");
        serviceUuidCustom = ParcelUuid.fromString("2bdb0cb7-f29f-459a-92ea-3d129abd5156");
        serviceUuidFdee = ParcelUuid.fromString("0000fdee-0000-1000-8000-00805f9b34fb");
        defaultFlags = new byte[]{(byte) 1, (byte) 1, (byte) 1};
        // Same value as COMMON_RESOURCE_ID, since both come from getProductCode.
        productVersion = getProductCode();
        mode = 1;
        gPlatformServiceRunning = false;
        gPluginUpdateServiceRunning = false;
        miuiVersion = ProvisionUtil2.getProcessUserId();
        versionKey = String.format("%d#", new Object[]{Integer.valueOf(miuiVersion)});
        cachedVersion = -1;
        deviceInfoUri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/deviceinfo");
        typeCodesSetX = new String[]{"01011901", "01011902", "01011903", "01011904", "01011A00", "01011A01", "01011A02", "01011A03", "0201010015", "0201010016", "0201010017", "0201010018", "020101001B", "020101001C", "020101001D", "020101001E"};
        typeCodesSetY = new String[]{"01013004", "01013007", "01013100", "01013101", "01013102", "01013103", "020103004D", "0201040051", "0201040052", "0201040053", "0201040054", "0201040055"};
        typeCodesSetZ = new String[]{"01013004", "01013007", "01013102", "01013103", "01013100", "01013101", "020103004D", "0201040051", "0201040054", "0201040055", "0201040052", "0201040053"};
        typeCodesSetA = new String[]{"01011E04", "01011E05", "01011E06", "01011F00", "01011F01", "01011F02", "01011F03", "01011F04", "01011F05", "020103003D", "020103003E", "020103003F", "0201030041", "0201030042", "0201030043", "0201030044", "0201030045", "0201030046"};
        typeCodesSetB = new String[]{"01011E03", "020103003A"};
        typeCodesSetC = new String[]{"01011D05", "01011D06", "01011D07", "01011E00", "01011E01", "01011E02", "01011E07", "0201030034", "0201030035", "0201030036", "0201030037", "0201030038", "0201030039", "0201030040"};
        typeCodesSetD = new String[]{"01011D02", "01011D03", "01011D04", "0201030031", "0201030032", "0201030033"};
        typeCodesSetE = new String[]{"01011A04", "01011A05", "01011A06", "01011A07", "01011B00", "01011B01", "01011B02", "01011B03", "020101001F", "0201020020", "0201020021", "0201020022", "0201020023", "0201020024", "0201020025", "0201020026"};
        typeCodesSetF = new String[]{"01011901", "01011902", "01011903", "01011904", "01011A00", "01011A01", "01011A02", "01011A03", "0201010015", "0201010016", "0201010017", "0201010018", "020101001B", "020101001C", "020101001D", "020101001E"};
        typeCodesSetG = new String[]{"01011807", "01011900", "01011D00", "01011D01", "01013107", "01013200", "0201010019", "020101001A", "020103003B", "020103003C", "0201040058", "0201040059"};
        typeCodesSetH = new String[]{"01011704", "020101000C"};
        typeCodesSetI = new String[]{"01011603", "01011604", "01011706", "01011800", "01011801", "01011707", "01011905", "01011906", "01011907", "01011605", "0201010002", "0201010003", "020101000E", "0201010010", "0201010011", "020101000F", "0201010012", "0201010013", "0201010014", "0201010004"};
        audioSourceUuid = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
        a2dpUuid = ParcelUuid.fromString("0000110D-0000-1000-8000-00805F9B34FB");
        handsFreeUuid = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
        serviceUuid184E = ParcelUuid.fromString("0000184E-0000-1000-8000-00805F9B34FB");
        deviceModelWhitelist = new ArrayList<>(Arrays.asList(new String[]{"[1688702001]", "vermeer", "[1692773138]", "sheng"}));
        // The keyboard action, extra and permission names are public and non-final, so they can be
        // reassigned after the class loads.
        keyboardConnectionStateAction = "com.xiaomi.bluetooth.action.keyboard.CONNECTION_STATE_CHANGED";
        keyboardConnectionStateExtra = "com.xiaomi.bluetooth.keyboard.extra.CONNECTION_STATE";
        keyboardAddressExtra = "com.xiaomi.bluetooth.keyboard.extra.ADDRESS";
        keyboardConnectPermission = "com.xiaomi.bluetooth.permission.KEYBOARD_CONNECT";
    }

    public static boolean isNewPluginDebugLoggable() {
        // Level 3 is Log.DEBUG, so a tag enabled at DEBUG or VERBOSE returns true.
        return Log.isLoggable("MiuiBluetoothNewPluginTest", 3);
    }
}
