/*
 * Queries a firmware-update service for a headset and returns the first version entry of the reply
 * as a JSON string, or an empty string on failure. The public entry point at the bottom chooses a
 * path by region. For "INTL", X5RequestUtil builds the request, OkHttp posts it and X5RequestUtil
 * parses the reply. For any other region, getFirmwareInfo builds a GET URL, sendHttpRequest
 * fetches it and parseInfo filters the reply. Test endpoints replace production ones whenever the
 * MMAServiceOTAtest log tag is loggable at VERBOSE, and getVersion follows the same switch.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.bluetooth.ble.app.headset.ota.plugin.X5RequestUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiuiHeadSetAccount {
    /**
     * Converted with String.valueOf and sent as the dev_app_id part of the Authorization header.
     */
    private static final long APPID = 0L;
    private static final String AUTH_APP_OAUTH_HEADER = "AO-TOKEN-V1";
    private static final String FW_URL = "https://fw-api.vendor.example/api/bluetooth/firmware/get/info";
    private static final String FW_URL_INTL = "https://intl-update.vendor.example/api/v2/bluetooth/firmware/get/info";
    private static final String FW_URL_INTL_TEST = "https://intl-update-test.vendor.example/api/v2/bluetooth/firmware/get/info";
    private static final String FW_URL_TEST = "https://fw-api-test.vendor.example/api/bluetooth/firmware/get/info";
    private static final String REDIRECTURL = "https://www.vendor.example";
    public static final String TAG = MiuiHeadSetAccount.class.getSimpleName();

    /**
     * Builds the GET URL by concatenating the values as given, so callers must pass values that
     * are already valid inside a query string. phoneType is the lowercased ro.product.device
     * property. clientVersion comes from getVersion, so in test mode the host and the version
     * switch together.
     */
    private static String getFirmwareInfo(Context context, String vid, String pid, String firewareVersion) {
        String baseUrl = Log.isLoggable("MMAServiceOTAtest", Log.VERBOSE) ? FW_URL_TEST : FW_URL;
        StringBuilder builder = new StringBuilder(baseUrl);
        String phoneType = SystemProperties.get("ro.product.device").toLowerCase();
        String clientVersion = getVersion(context);
        return builder.append("?")
                .append("vid=" + vid + "&pid=" + pid + "&firewareVersion=" + firewareVersion + "&phoneType=" + phoneType
                + "&clientType=miui&clientVersion=" + clientVersion + "&deviceId=aec8dcfdbd109").toString();
    }

    /**
     * Base64-encodes the request text with flags 0 (DEFAULT, which inserts line breaks) and posts
     * it as the form field data. Returns the raw response body, or an empty string for empty input
     * or an IOException.
     */
    private static String sendX5HttpRequest(String requ) {
        if (TextUtils.isEmpty(requ)) {
            return "";
        }
        String urlStr = Log.isLoggable("MMAServiceOTAtest", Log.VERBOSE) ? FW_URL_INTL_TEST : FW_URL_INTL;
        String dataRequ = Base64.encodeToString(requ.getBytes(), 0);
        // Builds a new client on every call, with a 30 s connect timeout and a 100 s read timeout,
        // the same limits sendHttpRequest uses.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
        FormBody body = new FormBody.Builder().add("data", dataRequ).build();
        Request request = new Request.Builder().url(urlStr).post(body).build();
        try {
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * In test mode this returns a fixed version string. Otherwise it returns the installed
     * package's long version code as decimal text. A missing package throws, so an empty string is
     * returned and then sent as an empty clientVersion.
     */
    public static String getVersion(Context context) {
        String ver;
        try {
            if (Log.isLoggable("MMAServiceOTAtest", Log.VERBOSE)) {
                ver = "888888888";
            } else {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo("com.miui.voiceassist", 0);
                long versionCode = pi.getLongVersionCode();
                ver = Long.toString(versionCode);
            }
            return ver;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens an HTTPS GET carrying the header Authorization: AO-TOKEN-V1
     * dev_app_id:<deviceId>,access_token:<accessToken>. The body is read only on HTTP 200, with
     * lines joined without separators and the result trimmed. Any other status, or a failure
     * before the connection opens, yields an empty string.
     */
    private static String sendHttpRequest(String urlStr, String deviceId, String accessToken) {
        Log.d(TAG, "sendHttpRequest: url" + urlStr);
        HttpsURLConnection conn = null;
        try {
            String authHeader = "AO-TOKEN-V1" + " dev_app_id:" + deviceId + ",access_token:" + accessToken;
            URL url = new URL(urlStr);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Authorization", authHeader);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(100000);
            // Any exception up to this point, including a malformed URL or a failed connect, takes
            // the catch path and returns an empty string without reading.
            conn.connect();
        } catch (Exception e) {
            Log.e(TAG, "sendHttpRequest: error url" + e);
            if (conn != null) {
                try {
                    conn.disconnect();
                    closeQuietly(conn.getInputStream());
                } catch (Exception ignored) {
                }
            }
            closeQuietly(null);
            return "";
        }
        Log.d(TAG, "sendHttpRequest: Send Succeed!");
        StringBuilder responseSb = new StringBuilder();
        BufferedReader reader = null;
        try {
            if (200 == conn.getResponseCode()) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    responseSb.append(line);
                }
            }
        } catch (IOException e2) {
            Log.d(TAG, "getDeviceDescription: read code fail " + e2);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                    closeQuietly(conn.getInputStream());
                } catch (Exception ignored2) {
                }
            }
            closeQuietly(null);
            closeQuietly(reader);
        }
        Log.e(TAG, "==== " + responseSb.toString().trim());
        return responseSb.toString().trim();
    }

    /**
     * Accepts a reply only when its code field equals "10000" and the first element of its result
     * array has non-empty versionDisplayName, version, url and versionDisplayDescription. In that
     * case it returns that element's JSON text. A wrong or missing code returns ERROR_TOKEN, which
     * is distinct from the empty string returned for every other failure.
     */
    private static String parseInfo(String info) {
        String versionName;
        JSONObject versionObject;
        try {
            if (TextUtils.isEmpty(info)) {
                return "";
            }
            info = info.trim();
            JSONObject object = new JSONObject(info);
            String code = object.optString("code");
            if (TextUtils.isEmpty(code) || !"10000".equals(code)) {
                Log.e(TAG, "error info from restful");
                return "ERROR_TOKEN";
            }
            JSONArray version = object.optJSONArray("result");
            if (version != null) {
                // An empty result array makes getJSONObject throw, and the catch turns that into
                // an empty string.
                versionObject = version.getJSONObject(0);
                if (versionObject != null) {
                    String versionDisplayName = versionObject.optString("versionDisplayName");
                    versionName = versionObject.optString("version");
                    String downloadUrl = versionObject.optString("url");
                    String updateMessage = versionObject.optString("versionDisplayDescription");
                    if (!TextUtils.isEmpty(versionDisplayName) && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(updateMessage) && !TextUtils.isEmpty(versionName)) {
                        return versionObject.toString();
                    }
                    Log.e(TAG, "error version name is null");
                    return "";
                }
                Log.e(TAG, "error no version");
                return "";
            }
            Log.e(TAG, "error no result");
            return "";
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            return "";
        }
    }

    /**
     * Accepts null and discards any IOException, so a failed close in a cleanup path cannot
     * replace the result already computed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns an empty string unless context, vid, pid, firmware version and region are all
     * non-empty; serialNumber is not checked. On the INTL path, serialNumber is hashed with
     * X5RequestUtil.getMD5String before the request is built. On the other path, region fills the
     * access_token slot of the Authorization header. Any exception yields an empty string.
     */
    public static String getXiaomiAccountInfo(Context context, String vid, String pid, String firewareVersion, String region, String serialNumber) {
        String info;
        try {
            if (context == null || TextUtils.isEmpty(vid) || TextUtils.isEmpty(pid) || TextUtils.isEmpty(firewareVersion) || TextUtils.isEmpty(region)) {
                Log.e(TAG, "bad paraments ");
                return "";
            }
            Log.d(TAG, "vid: " + vid + "pid: " + pid + "fwVersion: " + firewareVersion);
            // The comparison is case-sensitive, so only the exact string "INTL" takes the encoded
            // POST path; "intl" goes to the GET path.
            if (region.equals("INTL")) {
                String md5 = X5RequestUtil.getMD5String(serialNumber);
                String requ = X5RequestUtil.getX5Request(vid, pid, md5);
                String info2 = sendX5HttpRequest(requ);
                info = X5RequestUtil.parseX5Info(info2);
            } else {
                String url = getFirmwareInfo(context, vid, pid, firewareVersion);
                String info3 = sendHttpRequest(url, String.valueOf(APPID), region);
                info = parseInfo(info3);
            }
            return info;
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Holds a version string, its download URL and its update message in public fields that the
     * constructor sets.
     */
    public static class VersionInfo {
        public String mUpdateMessage;
        public String mUrl;
        public String mVersion;

        public VersionInfo(String version, String versionUrl, String updateMessage) {
            this.mVersion = version;
            this.mUrl = versionUrl;
            this.mUpdateMessage = updateMessage;
        }
    }
}
