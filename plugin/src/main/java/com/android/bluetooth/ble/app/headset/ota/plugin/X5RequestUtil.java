/*
 * Builds a signed JSON request that carries a headset's vid, pid and sn, and parses the reply.
 * getX5Request assembles a body of client and device fields and signs it with the MD5 of the app
 * id, the body text and the app secret joined together. It then wraps header and body into one
 * object. parseX5Info reduces the response to the first result entry, an error marker or an empty
 * string. The MD5 helpers render the 16-byte digest as 32 lowercase hex characters.
 */
package com.android.bluetooth.ble.app.headset.ota.plugin;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X5RequestUtil {

    private static final String TAG = "X5RequestUtil_Plugin";
    /**
     * Index n holds the lowercase hex digit for values 0 to 15.
     */
    protected static char hexDigits[] = {
            '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
    };

    private X5RequestUtil() {
    }

    /**
     * 计算一个字符串的MD5值
     */
    public static String getMD5String(String str) {
        // Null or empty input yields an empty string instead of a hash. getBytes encodes with the
        // platform default charset.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return getMD5String(str.getBytes());
    }

    /**
     * 计算一个字符串的MD5值
     */
    public static String getMD5String(byte[] source) {
        // Returns null, not an empty string, if MD5 is unavailable, so callers can receive either
        // value.
        String s = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            byte tmp[] = md.digest();          // MD5 的计算结果是一个 128 位的长整数，
            s = bufferToHex(tmp);              // 用字节表示就是 16 个字节
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * Converts n bytes starting at offset m; the builder is sized 2n because each byte becomes two
     * characters.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuilder stringBuffer = new StringBuilder(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringBuffer);
        }
        return stringBuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuilder stringbuffer) {
        // Each byte splits into a high and a low nibble. For 0xA7, (0xA7 & 0xf0) >> 4 is 10,
        // giving 'a', and 0xA7 & 0xf is 7, giving '7', so the pair is "a7". Masking before the
        // shift keeps a negative byte from indexing outside the table.
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    public static String getX5Request(String vid, String pid, String sn) {
        JSONObject jsonObject = new JSONObject();
        // The body is built once, and the same string is signed in the header and stored as the
        // body, so changing it after signing would make it no longer match the sign.
        String bluetoothRequest = getBluetoothRequest(vid, pid, sn);
        JSONObject headerJsonObject = getX5RequestHeader(bluetoothRequest);
        try {
            jsonObject.put("header", headerJsonObject);
            // The body is stored as a string value, so it appears JSON-escaped inside the outer
            // object rather than as a nested object.
            jsonObject.put("body", bluetoothRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private static String getBluetoothRequest(String vid, String pid, String sn) {
        Locale locale = Locale.getDefault();
        // Joins language and country with an underscore, for example en_US, or en_ when the locale
        // has no country.
        String language = locale.getLanguage() + "_" + locale.getCountry();
        String deviceName = SystemProperties.get("ro.product.device").toLowerCase();
        int clientVersion = Build.VERSION.SDK_INT;
        JSONObject bodyJsonObject = new JSONObject();
        try {
            bodyJsonObject.put("clientType", "miui");
            bodyJsonObject.put("clientVersion", String.valueOf(clientVersion));
            bodyJsonObject.put("phoneType", deviceName);
            bodyJsonObject.put("vid", vid);
            bodyJsonObject.put("pid", pid);
            bodyJsonObject.put("sn", sn);
            bodyJsonObject.put("language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyJsonObject.toString();
    }

    private static JSONObject getX5RequestHeader(String bodyRequest) {
        final String appid = "YOUR_APP_ID";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(appid);
        stringBuilder.append(bodyRequest);
        stringBuilder.append("YOUR_APP_SECRET");
        // The signing input is app id, then body, then secret, with no separators; the secret
        // itself is never put into the header.
        String sign = getMD5String(stringBuilder.toString());

        JSONObject jsonObject = null;
        jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appid);
            jsonObject.put("sign", sign);
            jsonObject.put("sign_type", "md5");
            jsonObject.put("method", "POST");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static String parseX5Info(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return "";
            }
            JSONObject jSONObject = new JSONObject(response.trim());
            String responseCode = jSONObject.optString("code");
            String responseStatus = jSONObject.optString("status");
            Log.d(TAG, "responseCode : " + responseCode + "responseStatus : " + responseStatus);
            // Success requires code "10000" and status "1". Any other pair, including missing
            // fields that optString turns into empty strings, returns "ERROR_TOKEN" rather than an
            // empty string.
            if (!TextUtils.isEmpty(responseCode) && responseCode.equals("10000") && responseStatus.equals("1")) {
                JSONArray jSONArray = jSONObject.optJSONArray("result");
                if (jSONArray != null) {
                    // Only the first entry is used; an empty array makes getJSONObject throw, and
                    // the outer catch turns that into an empty string.
                    JSONObject resultObject = jSONArray.getJSONObject(0);
                    if (resultObject != null) {
                        String versionId = resultObject.optString("version");
                        String versionName = resultObject.optString("versionDisplayName");
                        String versionDes = resultObject.optString("versionDisplayDescription");
                        String url = resultObject.optString("url");
                        // The entry is returned as JSON text only when version,
                        // versionDisplayName, versionDisplayDescription and url are all non-empty;
                        // otherwise control falls through to the empty-string return.
                        if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(url) &&
                                !TextUtils.isEmpty(versionDes) && !TextUtils.isEmpty(versionId)) {
                            return resultObject.toString();
                        }
                        Log.e(TAG, "error version name is null");
                    } else {
                        Log.e(TAG, "error no version");
                    }
                } else {
                    Log.e(TAG, "error no result");
                }
            } else {
                Log.e(TAG, "error info from restful");
                return "ERROR_TOKEN";
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
        // Reached on empty input, parse errors and incomplete results, so callers must distinguish
        // this empty string from "ERROR_TOKEN".
        return "";
    }
}
