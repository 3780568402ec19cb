/*
 * Looks up the newest firmware description for a Bluetooth device from its vendor id, product id
 * and current version, and returns it as JSON text or as an empty string. getFirmwareInfo chooses
 * a path by region. For "INTL" it builds a command with RequestSigner, posts it Base64-encoded
 * through OkHttp and lets RequestSigner parse the reply. For any other region it builds a GET
 * query, sends it with an authorization header over HttpURLConnection and checks the JSON itself.
 * A verbose log tag switches both paths to their preview or staging hosts, and every member is
 * static with no shared state.
 */
package com.android.bluetooth.ble.app.headset;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.http.ServerHost;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import signing.RequestSigner;

public class FirmwareInfoFetcher {
  public static final String TAG = "Q";

  /**
   * A null argument does nothing, and any IOException from close is dropped, so cleanup cannot
   * throw over a result already collected.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // do nothing
      }
    }
  }

  /**
   * Picks the preview host when the MMAServiceOTAtest tag is loggable at VERBOSE, then appends
   * vid, pid, version, the lower-cased ro.product.device value and the voice-assistant version as
   * query parameters. Values are joined as they are, without URL encoding, so a value holding & or
   * = would change the query.
   */
  private static String buildInfoUrl(Context context, String vid, String pid, String version) {
    String requestUrl;
    if (Log.isLoggable("MMAServiceOTAtest", Log.VERBOSE)) {
      requestUrl = "https://commonapi-preview.service.example/api/bluetooth/firmware/get/info";
    } else {
      requestUrl = "https://commonapi.service.example/api/bluetooth/firmware/get/info";
    }

    StringBuilder stringBuilder = new StringBuilder(requestUrl);
    String deviceId = SystemProperties.get("ro.product.device").toLowerCase();
    String mVersionApp = getVoiceAssistVersion(context);

    String args = "?";
    args += "vid="
        + vid
        + "&pid="
        + pid
        + "&firewareVersion="
        + version
        + "&phoneType="
        + deviceId
        + "&clientType="
        + "miui"
        + "&clientVersion="
        + mVersionApp
        + "&deviceId="
        + "aec8dcfdbd109";
    stringBuilder.append(args);
    return stringBuilder.toString();
  }

  /**
   * Returns a fixed test value while the MMAServiceOTAtest tag is verbose, and otherwise the
   * installed package's long version code as decimal text. It returns an empty string if the
   * lookup throws, for example when the package is not installed.
   */
  public static String getVoiceAssistVersion(Context context) {
    try {
      if (Log.isLoggable("MMAServiceOTAtest", Log.VERBOSE)) {
        return "888888888";
      } else {
        PackageInfo info =
            context.getPackageManager().getPackageInfo("com.miui.voiceassist", 0);
        return Long.toString(info.getLongVersionCode());
      }
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Returns an empty string when context is null or vid, pid, fwVersion or region is empty, and
   * also when any step throws, because the outer catch swallows it. token is not checked here. On
   * the INTL path fwVersion is required but never sent.
   */
  public static String getFirmwareInfo(
      Context context, String vid, String pid, String fwVersion, String region, String token) {
    String result = "";

    try {
      if (context != null
          && !TextUtils.isEmpty(vid)
          && !TextUtils.isEmpty(pid)
          && !TextUtils.isEmpty(fwVersion)
          && !TextUtils.isEmpty(region)) {
        Log.d(TAG, "vid: " + vid + "pid: " + pid + "fwVersion: " + fwVersion);
        // The comparison is exact and case-sensitive, so "intl" or any other value takes the GET
        // path.
        if (region.equals("INTL")) {
          String cmdApdu =
              RequestSigner.generateFirmwareQueryCommand(vid, pid, RequestSigner.encodeToken(token));
          String intlResult = postFirmwareQuery(cmdApdu);
          result = RequestSigner.parseIntlResponse(intlResult);
        } else {
          String url = buildInfoUrl(context, vid, pid, fwVersion);
          String appId = String.valueOf(2882303761518263901L);
          String response = sendHttpRequest(url, appId, token);
          result = parseFirmwareResponse(response);
        }
      } else {
        Log.e(TAG, "bad paraments ");
      }
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * A reply is accepted only when code is the string 10000 and the first result entry has
   * non-empty versionDisplayName, version, url and versionDisplayDescription; that entry's JSON
   * text is then returned. A missing or different code returns ERROR_TOKEN, while every other
   * failure returns an empty string.
   */
  private static String parseFirmwareResponse(String response) {
    try {
      if (TextUtils.isEmpty(response)) {
        return "";
      }

      JSONObject responseJson = new JSONObject(response.trim());
      String code = responseJson.optString("code");
      if (TextUtils.isEmpty(code) || !"10000".equals(code)) {
        Log.e(TAG, "error info from restful");
        return "ERROR_TOKEN";
      }

      JSONArray result = responseJson.optJSONArray("result");
      if (result != null) {
        // An empty result array makes getJSONObject throw, and the catch below logs that and falls
        // through to the empty return. Only the first entry is ever read.
        JSONObject firmwareInfo = result.getJSONObject(0);
        if (firmwareInfo != null) {
          String fwName = firmwareInfo.optString("versionDisplayName");
          String versionCode = firmwareInfo.optString("version");
          String filePath = firmwareInfo.optString("url");
          String fileDesc = firmwareInfo.optString("versionDisplayDescription");
          if (TextUtils.isEmpty(fwName)
              || TextUtils.isEmpty(filePath)
              || TextUtils.isEmpty(fileDesc)
              || TextUtils.isEmpty(versionCode)) {
            Log.e(TAG, "error version name is null");
          } else {
            return firmwareInfo.toString();
          }
        } else {
          Log.e(TAG, "error no version");
        }
      } else {
        Log.e(TAG, "error no result");
      }
    } catch (Exception e) {
      Log.e(TAG, "error " + e);
    }

    return "";
  }

  /**
   * Sends a GET whose Authorization header reads AO-TOKEN-V1
   * dev_app_id:<appId>,access_token:<token> after the URL passes through ServerHost.relocate. It
   * returns the trimmed body, or an empty string when connecting fails or the status is not 200.
   */
  private static String sendHttpRequest(String url, String appId, String accessToken) {
    Log.d(TAG, "sendHttpRequest: url" + url);
    HttpURLConnection connection = null;
    InputStream readInputStream = null;
    BufferedReader getStreamBufferedReader = null;
    StringBuilder accessTokenStringBuilder = new StringBuilder();
    boolean isConnectSucceed = false;

    try {
      String accessTokenStr =
          "AO-TOKEN-V1"
              + " dev_app_id:"
              + appId
              + ","
              + "access_token"
              + ":"
              + accessToken;
      URL accessTokenUrl = new URL(ServerHost.relocate(url));
      connection = (HttpURLConnection) accessTokenUrl.openConnection();
      connection.setRequestMethod("GET");
      connection.setDoInput(true);
      connection.setRequestProperty("Authorization", accessTokenStr);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // A stalled server can hold the calling thread for 30 s while connecting plus 100 s while
      // reading. Android also rejects network calls on the main thread.
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(100000);
      connection.connect();
      isConnectSucceed = true;
    } catch (Exception e) {
      Log.e(TAG, "sendHttpRequest: error url" + e);
      if (connection != null) {
        try {
          connection.disconnect();
          readInputStream = connection.getInputStream();
          closeQuietly(readInputStream);
        } catch (Exception ignored) {
        }
      }
      closeQuietly(null);
      return "";
    }

    try {
      if (isConnectSucceed) {
        Log.d(TAG, "sendHttpRequest: Send Succeed!");

        try {
          // Other statuses leave the builder empty. Lines are joined without separators, so a body
          // "{\n\"a\":1}" comes back as {"a":1}.
          if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
            getStreamBufferedReader =
                new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String codeLine = "";

            while ((codeLine = getStreamBufferedReader.readLine()) != null) {
              accessTokenStringBuilder.append(codeLine);
            }
          }
        } catch (IOException e) {
          Log.d(TAG, "getDeviceDescription: read code fail " + e);
        }
      }
    } finally {
      // Each cleanup step ignores its own exceptions, so the body already collected is still
      // returned.
      try {
        connection.disconnect();
        readInputStream = connection.getInputStream();
        closeQuietly(readInputStream);
      } catch (Exception ignored) {
      }

      closeQuietly(null);
      closeQuietly(getStreamBufferedReader);
    }

    Log.e(TAG, "==== " + accessTokenStringBuilder.toString().trim());
    return accessTokenStringBuilder.toString().trim();
  }

  /**
   * Posts the command for the INTL path as form field data, Base64-encoded with default flags, to
   * the host chosen by the same verbose tag. It returns the raw reply body, or an empty string for
   * an empty command or an IOException. Other runtime exceptions reach getFirmwareInfo's catch.
   */
  private static String postFirmwareQuery(String command) {
    if (TextUtils.isEmpty(command)) {
      return "";
    } else {
      String requestUrl;
      if (Log.isLoggable("MMAServiceOTAtest", Log.VERBOSE)) {
        requestUrl =
            "https://earphone-staging.firmware.example/api/v2/bluetooth/firmware/get/info";
      } else {
        requestUrl = "https://earphone.firmware.example/api/v2/bluetooth/firmware/get/info";
      }

      String cmdBase64 = Base64.encodeToString(command.getBytes(), 0);
      OkHttpClient okHttpClient =
          new OkHttpClient.Builder()
              .connectTimeout(30L, TimeUnit.SECONDS)
              .readTimeout(100L, TimeUnit.SECONDS)
              .build();
      FormBody requestBody = new FormBody.Builder().add("data", cmdBase64).build();
      Request request = new Request.Builder().url(ServerHost.relocate(requestUrl)).post(requestBody).build();
      String res = "";

      try {
        // execute blocks the calling thread until the reply arrives or a 30 s connect or 100 s
        // read timeout ends the call. A new client is built on every call.
        return okHttpClient.newCall(request).execute().body().string();
      } catch (IOException e) {
        e.printStackTrace();
        return res;
      }
    }
  }
}
