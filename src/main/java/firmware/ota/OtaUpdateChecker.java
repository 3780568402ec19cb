/*
 * Checks whether a device has a firmware update. It reads the device's stored version and
 * "vid,pid" from the "deviceInfo" shared preferences, keyed by tag name plus address. The address
 * is hashed with SHA-256, and RequestSigner builds the request JSON. requestUpdateInfo posts that
 * JSON, Base64 encoded, to an endpoint chosen by region. buildUpdateIntent maps the server's code
 * into a "checkResult" bundle on a reply intent, which checkAndBroadcast broadcasts.
 * clearVersionCache and putDeviceInfo remove or write stored entries.
 */
package firmware.ota;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.http.ServerHost;

import miui.os.Build;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import signing.RequestSigner;

public class OtaUpdateChecker {
    /**
     * Evaluated once at class load; when true, requestUpdateInfo uses the staging endpoint instead
     * of the regional one.
     */
    private static boolean debugLogging = Log.isLoggable("MiuiHandleOTATest", Log.VERBOSE);
    /**
     * Used for the preference lookups, the broadcasts and request signing.
     */
    public Context context;

    public OtaUpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. For example, byte 0xAB (-85)
     * gives index 10, then 11, which is "ab". The mask after >>> discards the sign bits from
     * widening to int.
     */
    public static String toHex(byte[] data) {
        if (data != null && data.length > 0) {
            char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            char[] histr = new char[data.length * 2];
            // j advances by two per byte, so it always points at the next free pair in histr.
            int j = 0;
            for (byte s : data) {
                int j2 = j + 1;
                histr[j] = hex[(s >>> 4) & 15];
                j = j2 + 1;
                histr[j2] = hex[s & 15];
            }
            return new String(histr);
        }
        // Null and empty input both give null, not an empty string.
        return null;
    }

    /**
     * checkResult is 200 with the first package's JSON, 210 or 220 when the server returns those
     * codes, 230 for an empty hash or any other code, and 240 when the network call fails. A JSON
     * parse failure returns null instead of an intent.
     */
    private Intent buildUpdateIntent(String macAddress, int pid, int vid, String version, Context context) {
        Log.v("MiuiDeviceUpdateCheck", "OTA_CHECK_UPDATE");
        Intent execRes = new Intent("com.bluetooth.ble.app.mihandle.replyMessage");
        execRes.putExtra("what", 401);
        Bundle bundle = new Bundle();
        try {
            String shaMac = sha256Hex(macAddress);
            // An empty hash ends the check with 230 before any request is made.
            if (TextUtils.isEmpty(shaMac)) {
                bundle.putInt("checkResult", 230);
                execRes.putExtra("bundle", bundle);
                return execRes;
            }
            Log.v("MiuiDeviceUpdateCheck", "mac address sha256 is " + shaMac + ", pid: " + Integer.toString(pid) + ",vid:" + Integer.toString(vid));
            String result = requestUpdateInfo(RequestSigner.buildRequestJson(version, shaMac, Integer.toString(pid), Integer.toString(vid), context));
            Log.v("MiuiDeviceUpdateCheck", "server result is " + result);
            JSONObject jObj = new JSONObject(result);
            JSONObject root = jObj.getJSONObject("body");
            int code = root.getInt("code");
            switch (code) {
                case 200:
                    // Only the first module and its first latest package are used. A missing key
                    // or an empty array throws JSONException, and the method returns null.
                    JSONObject packages = root.getJSONObject("data").getJSONArray("modules").getJSONObject(0).getJSONObject("latest").getJSONArray("packages").getJSONObject(0);
                    bundle.putString("json", packages.toString());
                    bundle.putInt("checkResult", 200);
                    Log.v("MiuiDeviceUpdateCheck", "remoteVersion is " + packages.getString("version"));
                    break;
                case 210:
                    bundle.putInt("checkResult", 210);
                    break;
                case 220:
                    bundle.putInt("checkResult", 220);
                    break;
                default:
                    bundle.putInt("checkResult", 230);
                    break;
            }
        } catch (JSONException e) {
            // This includes the empty string that requestUpdateInfo returns for empty JSON,
            // because new JSONObject("") throws.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // On a network failure the intent is still returned, carrying 240.
            bundle.putInt("checkResult", 240);
        }
        execRes.putExtra("bundle", bundle);
        return execRes;
    }

    public static void clearVersionCache(String address, Context context) {
        try {
            // The entry is written back only when a non-empty version is stored. Writing "" makes
            // putDeviceInfo remove the key.
            String versionCache = getDeviceInfo(address, "MI_VERSION", context);
            if (!TextUtils.isEmpty(versionCache)) {
                putDeviceInfo(address, "MI_VERSION", context, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getDeviceInfo(String address, String key, Context context) {
        try {
            // Mode 4 is Context.MODE_MULTI_PROCESS. The key is the tag name followed by the
            // address, such as "MI_VERSION" plus the address.
            SharedPreferences prefs = context.getSharedPreferences("deviceInfo", 4);
            if (prefs != null) {
                String device = prefs.getString(key + address, "");
                // An absent or empty entry, or any exception, gives null.
                if (!TextUtils.isEmpty(device)) {
                    return device;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 64 lowercase hex characters for the UTF-8 bytes of text. Any exception, including
     * null text, gives null.
     */
    public static String sha256Hex(String text) {
        try {
            byte[] dataBytes = text.getBytes("utf-8");
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.reset();
            byte[] digest = messageDigest.digest(dataBytes);
            Log.v("MiuiDeviceUpdateCheck", "native sha256 byte is " + Arrays.toString(digest));
            String hexStr = null;
            if (digest.length != 32) {
                Log.v("MiuiDeviceUpdateCheck", "caculator hash failed!");
            } else {
                hexStr = toHex(digest);
            }
            return hexStr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 when parsing fails; for example, "12a" gives -1 and "85" gives 85.
     */
    private static int parseIntOrDefault(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.e("MiuiDeviceUpdateCheck", "Invalid integer argument " + value);
            return -1;
        }
    }

    /**
     * Does nothing unless the address, tag name and context are all present. An empty or null
     * value removes the key instead of storing it. commit() writes synchronously, and the method
     * always returns null.
     */
    private static String putDeviceInfo(String macAddress, String tagName, Context context, String tagValue) {
        try {
            if (!TextUtils.isEmpty(macAddress) && !TextUtils.isEmpty(tagName) && context != null) {
                SharedPreferences prefs = context.getSharedPreferences("deviceInfo", 4);
                SharedPreferences.Editor edit = null;
                if (prefs != null) {
                    edit = prefs.edit();
                }
                if (edit != null) {
                    if (!TextUtils.isEmpty(tagValue)) {
                        edit.putString(tagName + macAddress, tagValue);
                    } else {
                        edit.remove(tagName + macAddress);
                    }
                    edit.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String requestUpdateInfo(String json) throws IOException {
        char c;
        // Empty JSON returns "" without any network call.
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        String region = Build.getRegion();
        String httpUrl;
        // The hash is checked first and equals() confirms the match, so c is 0, 1 or 2 for CN, IN
        // or RU, and 65535 otherwise. For example, "CN".hashCode() is 67*31+78 = 2155.
        int hashCode = region.hashCode();
        if (hashCode == 2155) {
            if (region.equals("CN")) {
                c = 0;
            } else {
                c = 65535;
            }
        } else if (hashCode == 2341) {
            if (region.equals("IN")) {
                c = 1;
            } else {
                c = 65535;
            }
        } else if (hashCode == 2627) {
            if (region.equals("RU")) {
                c = 2;
            } else {
                c = 65535;
            }
        } else {
            c = 65535;
        }
        // Any region other than CN, IN and RU uses the international endpoint
        if (c == 0) {
            httpUrl = "https://update.example/ota/updater/v1/checkUpdate";
        } else if (c == 1) {
            httpUrl = "https://update-india.example/ota/updater/v1/checkUpdate";
        } else if (c == 2) {
            httpUrl = "https://update-russia.example/ota/updater/v1/checkUpdate";
        } else {
            httpUrl = "https://update-intl.example/ota/updater/v1/checkUpdate";
        }
        // Debug logging overrides the regional choice.
        if (debugLogging) {
            Log.d("MiuiDeviceUpdateCheck", "Test OTA model");
            httpUrl = "https://update-staging.example/ota/updater/v1/checkUpdate";
        }
        Log.v("MiuiDeviceUpdateCheck", "the region is " + region);
        byte[] content = json.getBytes();
        // Base64.DEFAULT inserts line breaks into the encoded text, which is sent as the form
        // field "data".
        String encode = Base64.encodeToString(content, Base64.DEFAULT);
        // A new client is built for each call, with 5-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS).writeTimeout(5L, TimeUnit.SECONDS).build();
        RequestBody requestBody = new FormBody.Builder().add("data", encode).build();
        Request request = new Request.Builder().url(ServerHost.relocate(httpUrl)).post(requestBody).build();
        try {
            Response response = client.newCall(request).execute();
            // The HTTP status is not inspected; the body of any response is returned.
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure in execute() or in reading the body surfaces as this single IOException.
        throw new IOException("Cannot connect Network");
    }

    /**
     * A missing version or vid/pid broadcasts a reply with "what" 204 and returns null. Otherwise
     * the built intent is broadcast and returned, and any exception returns null.
     */
    public Intent checkAndBroadcast(String macAddress) {
        try {
            String version = getDeviceInfo(macAddress, "MI_VERSION", this.context);
            String pidVid = getDeviceInfo(macAddress, "MI_VID_PID", this.context);
            if (TextUtils.isEmpty(version) || TextUtils.isEmpty(pidVid) || pidVid == null) {
                Intent execRes = new Intent("com.bluetooth.ble.app.mihandle.replyMessage");
                execRes.putExtra("what", 204);
                this.context.sendBroadcast(execRes);
                return null;
            }
            int pid;
            int vid;
            // Stored as "vid,pid"
            String[] split = pidVid.split("\\,");
            // With "1,2", vid is 1 and pid is 2. "1,2,3" or "1," (split drops the trailing empty
            // string) gives 0 for both. "abc,2" gives vid -1 and pid 2.
            if (split != null && split.length == 2 && !TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1])) {
                vid = parseIntOrDefault(split[0]);
                pid = parseIntOrDefault(split[1]);
            } else {
                pid = 0;
                vid = 0;
            }
            Intent intent = buildUpdateIntent(macAddress, pid, vid, version, this.context);
            this.context.sendBroadcast(intent);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
