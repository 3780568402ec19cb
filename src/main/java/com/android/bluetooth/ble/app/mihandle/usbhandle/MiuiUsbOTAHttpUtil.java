/*
 * Builds and sends update-check requests for USB handles. A body JSON names the product, the
 * device, a single module with its current version, and an identity serial. A header signs that
 * body with the uppercase MD5 hex of appid + body JSON + secret, and the two are joined as
 * {"header","body"}. requestUpdate and requestN1Update pick an endpoint by region, post the
 * request Base64-encoded in a form field, and return the response text on HTTP 200 or null on
 * failure. When persist.sys.debug_impl is true, the body, the signature and the URL all switch to
 * the staging/test variants.
 */
package com.android.bluetooth.ble.app.mihandle.usbhandle;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import app.http.ServerHost;

import miui.os.Build;

import usb.ota.OtaHelper;
import usb.ota.ProductInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiuiUsbOTAHttpUtil {
  /**
   * Maps a numeric product id to its product, device and module names. With the one entry shown,
   * only pid 20658 yields a filled body. The key is a boxed Integer, which matches the int pid
   * autoboxed by containsKey and get.
   */
  private static final HashMap productInfos = new HashMap() {
    {
      this.put(20658, new ProductInfo("O1", "O1.handle", "O1.handle.full"));
    }
  };

  /**
   * Hashes the text's bytes in the default charset and reads the 16-byte digest as a positive
   * BigInteger printed in base 16. Because toString drops leading zeros, the loop pads back to 32
   * digits. For example, a digest starting with byte 0x0a prints 31 characters and gets one "0"
   * prepended. The result is uppercase.
   */
  public static String computeMd5(String text) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      byte[] digest = messageDigest.digest(text.getBytes());
      BigInteger no = new BigInteger(1, digest);
      String hashText = no.toString(16);
      while (hashText.length() < 32) {
        hashText = "0" + hashText;
      }
      return hashText.toUpperCase();
    } catch (NoSuchAlgorithmException e) {
      // MD5 is a required MessageDigest algorithm on Java platforms, so this path is not expected;
      // it is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  public static String buildRequest(int pid, String version) {
    JSONObject requestJson = new JSONObject();
    JSONObject bodyJson = buildProductJson(pid, version);
    // The header is signed over the body it travels with. In debug mode both are rebuilt together,
    // so the signature still matches the body that is sent.
    JSONObject headerJson = signRequest(bodyJson);
    if (SystemProperties.getBoolean("persist.sys.debug_impl", false)) {
      Log.d("MiuiUsbOTAHttpUtil", "getX5Request: To Test cloud url");
      bodyJson = buildTestJson(version);
      headerJson = signTestRequest(bodyJson);
    }

    // A JSONException is only printed, so the returned string may lack a field rather than the
    // method failing.
    try {
      requestJson.put("header", headerJson);
      requestJson.put("body", bodyJson);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    Log.d("MiuiUsbOTAHttpUtil", "getX5Request:  " + requestJson.toString());
    return requestJson.toString();
  }

  /**
   * Assembled the same way as buildRequest, but the body uses the fixed N1 names from buildN1Json
   * instead of the product table.
   */
  public static String buildN1Request(String version) {
    JSONObject requestJson = new JSONObject();
    JSONObject bodyJson = buildN1Json(version);
    JSONObject headerJson = signRequest(bodyJson);
    if (SystemProperties.getBoolean("persist.sys.debug_impl", false)) {
      Log.d("MiuiUsbOTAHttpUtil", "getX5Request: To Test cloud url");
      bodyJson = buildTestJson(version);
      headerJson = signTestRequest(bodyJson);
    }

    try {
      requestJson.put("header", headerJson);
      requestJson.put("body", bodyJson);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    Log.d("MiuiUsbOTAHttpUtil", "getX5Request:  " + requestJson.toString());
    return requestJson.toString();
  }

  public static JSONObject buildProductJson(int pid, String version) {
    JSONObject bodyJson = new JSONObject();

    try {
      // For an unknown pid the body stays {}, and buildRequest still signs and returns a request
      // around that empty body.
      if (productInfos.containsKey(pid)) {
        ProductInfo productInfo = (ProductInfo)productInfos.get(pid);
        bodyJson.put("product", productInfo.getProduct());
        bodyJson.put("device", productInfo.getDevice());
        JSONObject moduleJson = new JSONObject();
        moduleJson.put("module", productInfo.getModule());
        moduleJson.put("version", version);
        JSONArray modulesJson = new JSONArray();
        modulesJson.put(moduleJson);
        JSONObject identityJson = new JSONObject();
        // When persist.sys.debug_stats is true, the serial is replaced with "test" instead of
        // being read through OtaHelper.
        if (SystemProperties.getBoolean("persist.sys.debug_stats", false)) {
          identityJson.put("sn", "test");
        } else {
          identityJson.put("sn", OtaHelper.getMiChargeInfo("getUsbHandleSN"));
        }

        bodyJson.put("modules", modulesJson);
        bodyJson.put("identity", identityJson);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return bodyJson;
  }

  public static JSONObject buildN1Json(String version) {
    JSONObject bodyJson = new JSONObject();

    try {
      bodyJson.put("product", "N1");
      bodyJson.put("device", "N1.handle");
      JSONObject moduleJson = new JSONObject();
      moduleJson.put("module", "N1.handle.full");
      moduleJson.put("version", version);
      JSONArray modulesJson = new JSONArray();
      modulesJson.put(moduleJson);
      JSONObject identityJson = new JSONObject();
      if (SystemProperties.getBoolean("persist.sys.debug_stats", false)) {
        identityJson.put("sn", "test");
      } else {
        identityJson.put("sn", "xx");
      }

      bodyJson.put("modules", modulesJson);
      bodyJson.put("identity", identityJson);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return bodyJson;
  }

  /**
   * Only the version comes from the caller; the product, device, module and serial ("normal") are
   * fixed test values.
   */
  public static JSONObject buildTestJson(String version) {
    JSONObject bodyTestJson = new JSONObject();

    try {
      bodyTestJson.put("product", "vili_t");
      bodyTestJson.put("device", "vili_t.device");
      JSONObject moduleJson = new JSONObject();
      moduleJson.put("module", "vili_t.device.N1GTest");
      moduleJson.put("version", version);
      JSONArray modulesJson = new JSONArray();
      modulesJson.put(moduleJson);
      JSONObject identityJson = new JSONObject();
      identityJson.put("sn", "normal");
      bodyTestJson.put("modules", modulesJson);
      bodyTestJson.put("identity", identityJson);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return bodyTestJson;
  }

  public static JSONObject signRequest(JSONObject bodyJson) {
    String appId = "YOUR_APP_ID";
    String appSecret = "YOUR_APP_SECRET";
    // The signed text is the app id, then the body's JSONObject.toString() form, then the secret.
    // Any change to the body after signing makes "sign" stale.
    String text = appId + bodyJson + appSecret;
    String md5 = computeMd5(text);
    JSONObject headerJson = new JSONObject();

    try {
      headerJson.put("appid", appId);
      headerJson.put("sign", md5);
      headerJson.put("sign_type", "md5");
      // Besides the signature, the header carries the target URL and an empty method.
      headerJson.put("url", "https://update.example/ota/updater/v1/checkUpdate");
      headerJson.put("method", "");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return headerJson;
  }

  /**
   * Mirrors signRequest with the test credentials and the staging URL, and is used only in debug
   * mode.
   */
  public static JSONObject signTestRequest(JSONObject bodyJson) {
    String appId = "test";
    String appSecret = "test";
    String text = appId + bodyJson + appSecret;
    String md5 = computeMd5(text);
    JSONObject headerJson = new JSONObject();

    try {
      headerJson.put("appid", appId);
      headerJson.put("sign", md5);
      headerJson.put("sign_type", "md5");
      headerJson.put("url", "https://update-staging.example/ota/updater/v1/checkUpdate");
      headerJson.put("method", "");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return headerJson;
  }

  public static String requestUpdate(int pid, String version) {
    String reqStr = buildRequest(pid, version);
    // An empty request yields "", while a network or HTTP failure yields null, so callers can see
    // two different failure values.
    if (TextUtils.isEmpty(reqStr)) {
      return "";
    } else {
      String modelURl = "https://update-intl.example/ota/updater/v1/checkUpdate";
      String region = Build.getRegion();
      byte regionIndex = -1;
      // Matches the region in two steps: the hashCode selects a case, then equals confirms the
      // string. A region whose hash collides but does not match, or any other region, leaves
      // regionIndex at -1.
      switch(region.hashCode()) {
        case 2155:
          if (region.equals("CN")) {
            regionIndex = 0;
          }
          break;
        case 2341:
          if (region.equals("IN")) {
            regionIndex = 1;
          }
          break;
        case 2627:
          if (region.equals("RU")) {
            regionIndex = 2;
          }
      }

      // Index -1 keeps the international URL. For example, "IN" maps to index 1 and the India
      // endpoint, and "RU" maps to index 2 and the Russia endpoint.
      switch(regionIndex) {
        case 0:
          modelURl = "https://update.example/ota/updater/v1/checkUpdate";
          break;
        case 1:
          modelURl = "https://update-india.example/ota/updater/v1/checkUpdate";
          break;
        case 2:
          modelURl = "https://update-russia.example/ota/updater/v1/checkUpdate";
      }

      try {
        // ServerHost.relocate is applied to the regional URL, but the debug override replaces the
        // result outright without relocation.
        URL postUrl = new URL(ServerHost.relocate(modelURl));
        if (SystemProperties.getBoolean("persist.sys.debug_impl", false)) {
          postUrl = new URL("https://update-staging.example/ota/updater/v1/checkUpdate");
        }

        Log.d("MiuiUsbOTAHttpUtil", "Test OTA model : " + postUrl);
        byte[] data = reqStr.getBytes();
        // The form field "data" carries the whole request JSON in Base64. DEFAULT flags add line
        // breaks to long output, and the value is sent after "data=" as is.
        String base64Str = Base64.encodeToString(data, Base64.DEFAULT);
        HttpURLConnection connection = (HttpURLConnection)postUrl.openConnection();
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Both the connect and read limits are 5 seconds. A stall throws, falls into the catch
        // block and returns null.
        int timeoutMills = 5000;
        connection.setConnectTimeout(timeoutMills);
        connection.setReadTimeout(timeoutMills);
        String postBody = "data=" + base64Str;
        // writeBytes keeps only the low byte of each char, which loses nothing here because Base64
        // output is ASCII.
        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
        dos.writeBytes(postBody.toString());
        dos.flush();
        dos.close();
        // Any status other than 200 returns null without reading the error body.
        int responseCode = connection.getResponseCode();
        String responseLine;
        if (responseCode != 200) {
          Log.d("MiuiUsbOTAHttpUtil", "connect failed");
          return null;
        } else {
          InputStream stream = connection.getInputStream();
          StringBuilder responseStrBuilder = new StringBuilder();

          BufferedReader bufferedReader;
          // Lines are appended with no separator, so line breaks in the server response are
          // dropped from the returned text.
          for(bufferedReader = new BufferedReader(new InputStreamReader(stream)); (responseLine = bufferedReader.readLine()) != null; responseStrBuilder.append(responseLine)) {
          }

          bufferedReader.close();
          stream.close();
          Log.d("MiuiUsbOTAHttpUtil", "success connect and response = " + responseStrBuilder.toString());
          return responseStrBuilder.toString();
        }
      } catch (Exception e) {
        // Any exception, such as a malformed URL, an I/O error or a timeout, ends the call with
        // null.
        Log.d("MiuiUsbOTAHttpUtil", "error with " + e);
        Log.d("MiuiUsbOTAHttpUtil", "connect failed");
        return null;
      }
    }
  }

  /**
   * Identical to requestUpdate apart from taking its request from buildN1Request, so region
   * selection, the debug override and the return values behave the same.
   */
  public static String requestN1Update(String version) {
    String reqStr = buildN1Request(version);
    if (TextUtils.isEmpty(reqStr)) {
      return "";
    } else {
      String modelURl = "https://update-intl.example/ota/updater/v1/checkUpdate";
      String region = Build.getRegion();
      byte regionIndex = -1;
      switch(region.hashCode()) {
        case 2155:
          if (region.equals("CN")) {
            regionIndex = 0;
          }
          break;
        case 2341:
          if (region.equals("IN")) {
            regionIndex = 1;
          }
          break;
        case 2627:
          if (region.equals("RU")) {
            regionIndex = 2;
          }
      }

      switch(regionIndex) {
        case 0:
          modelURl = "https://update.example/ota/updater/v1/checkUpdate";
          break;
        case 1:
          modelURl = "https://update-india.example/ota/updater/v1/checkUpdate";
          break;
        case 2:
          modelURl = "https://update-russia.example/ota/updater/v1/checkUpdate";
      }

      try {
        URL postUrl = new URL(ServerHost.relocate(modelURl));
        if (SystemProperties.getBoolean("persist.sys.debug_impl", false)) {
          postUrl = new URL("https://update-staging.example/ota/updater/v1/checkUpdate");
        }

        Log.d("MiuiUsbOTAHttpUtil", "Test OTA model : " + postUrl);
        byte[] data = reqStr.getBytes();
        String base64Str = Base64.encodeToString(data, Base64.DEFAULT);
        HttpURLConnection connection = (HttpURLConnection)postUrl.openConnection();
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        int timeoutMills = 5000;
        connection.setConnectTimeout(timeoutMills);
        connection.setReadTimeout(timeoutMills);
        String postBody = "data=" + base64Str;
        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
        dos.writeBytes(postBody.toString());
        dos.flush();
        dos.close();
        int responseCode = connection.getResponseCode();
        String responseLine;
        if (responseCode != 200) {
          Log.d("MiuiUsbOTAHttpUtil", "connect failed");
          return null;
        } else {
          InputStream stream = connection.getInputStream();
          StringBuilder responseStrBuilder = new StringBuilder();

          BufferedReader bufferedReader;
          for(bufferedReader = new BufferedReader(new InputStreamReader(stream)); (responseLine = bufferedReader.readLine()) != null; responseStrBuilder.append(responseLine)) {
          }

          bufferedReader.close();
          stream.close();
          Log.d("MiuiUsbOTAHttpUtil", "success connect and response = " + responseStrBuilder.toString());
          return responseStrBuilder.toString();
        }
      } catch (Exception e) {
        Log.d("MiuiUsbOTAHttpUtil", "error with " + e);
        Log.d("MiuiUsbOTAHttpUtil", "connect failed");
        return null;
      }
    }
  }
}
