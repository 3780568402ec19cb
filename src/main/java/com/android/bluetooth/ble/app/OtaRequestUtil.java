/*
 * Builds and sends firmware update-check requests. buildPacket makes a body, with product, device,
 * one firmware module at the given version and an identity entry, then wraps it with a header
 * whose sign is a hex digest over the app id, the body JSON and a trailing value. postCheckUpdate
 * Base64-encodes a packet string and posts it as the form field "data", returning the response
 * body text. When the "OTATestForCooler" tag is loggable at VERBOSE, both the header values and
 * the endpoint switch to their test settings. bytesToHex has its own lowercase table, while toHex
 * looks up each nibble in the shared hexChars field.
 */
package com.android.bluetooth.ble.app;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtaRequestUtil {
    /**
     * Lookup table for appendHexByte, indexed by a nibble value from 0 to 15 and assigned in the
     * static block.
     */
    protected static char[] hexChars;
    static {
        OtaRequestUtil.hexChars = new char[0];
    }

    /**
     * Appends the high nibble first. Example: byte 0xA7 is -89 after widening, -89 & 0xF0 is 0xA0,
     * and shifting gives index 10, then 0xA7 & 0xF gives 7. The masks remove the sign extension.
     */
    private static void appendHexByte(final byte val, final StringBuilder buf) {
        final char newChar = OtaRequestUtil.hexChars[(val & 0xF0) >> 4];
        final char newChar2 = OtaRequestUtil.hexChars[val & 0xF];
        buf.append(newChar);
        buf.append(newChar2);
    }

    private static String toHex(final byte[] array) {
        return toHexRange(array, 0, array.length);
    }

    /**
     * Converts the range from start up to start plus length; the caller must keep that range
     * inside the array. The builder is pre-sized at two characters per byte.
     */
    private static String toHexRange(final byte[] array, final int start, final int length) {
        final StringBuilder buf = new StringBuilder(length * 2);
        final int end = length + start;
        for (int index = start; index < end; ++index) {
            appendHexByte(array[index], buf);
        }
        return buf.toString();
    }

    public static String bytesToHex(final byte[] array) {
        final char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        int offset = 0;
        final char[] hexChars = new char[array.length * 2];
        // Each byte widens to int with sign extension, and & 0xFF brings it back to 0–255.
        // Example: byte -1 becomes 255, written as "ff".
        for (final int i : array) {
            final int v = i & 0xFF;
            hexChars[offset++] = hexArray[v >>> 4 & 0xF];
            hexChars[offset++] = hexArray[v & 0xF];
        }
        return new String(hexChars);
    }

    /**
     * Null or empty input returns "" without digesting. Other strings are encoded with the
     * platform default charset.
     */
    public static String hashString(final String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return digestHex(s.getBytes());
    }

    /**
     * Returns null when the digest algorithm is unavailable, so callers such as buildHeader may
     * receive a null sign.
     */
    public static String digestHex(final byte[] array) {
        try {
            final MessageDigest instance = MessageDigest.getInstance("");
            instance.update(array);
            return toHex(instance.digest());
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The body is built first because the header signs the body's JSON text. A JSON error is
     * printed, and the partly filled packet is still returned.
     */
    public static String buildPacket(final String s, final String s2) {
        final JSONObject jo = new JSONObject();
        final JSONObject body = buildBody(s, s2);
        final JSONObject header = buildHeader(body);
        try {
            jo.put("header", header);
            jo.put("body", body);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Log.v("MiCoolerX5RequestUtil", "The packet you send is: " + jo);
        return jo.toString();
    }

    /**
     * The first argument is the module version placed in the single module entry; the second is
     * the value of the identity object.
     */
    public static JSONObject buildBody(final String s, final String s2) {
        final JSONObject json = new JSONObject();
        try {
            json.put("product", "");
            json.put("device", "n46.cooling_back_clip");
            final JSONObject json2 = new JSONObject();
            json2.put("module", "n46.cooling_back_clip.firmware");
            json2.put("version", s);
            final JSONArray array = new JSONArray();
            array.put(json2);
            json.put("modules", array);
            final JSONObject json3 = new JSONObject();
            json3.put("", s2);
            json.put("identity", json3);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    private static JSONObject buildHeader(final JSONObject json) {
        String appId = "";
        String url = "";
        String sign_type = "";
        // Level 2 is Log.VERBOSE. Only when the tag is loggable at that level are the app id, URL
        // and trailing sign value filled; otherwise they stay empty.
        if (Log.isLoggable("OTATestForCooler", 2)) {
            url = "https://test-server.example";
            sign_type = "YOUR_APP_SECRET";
            appId = "YOUR_APP_ID";
        }
        // The body is serialized once here, and the sign covers exactly this text.
        final String string = json.toString();
        // The sign is a digest over the app id, the body and the trailing value.
        final String hashString = hashString(appId + string + sign_type);
        final JSONObject jo = new JSONObject();
        try {
            jo.put("appid", appId);
            jo.put("sign", hashString);
            jo.put("sign_type", "");
            jo.put("url", url);
            jo.put("method", "");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jo;
    }

    /**
     * Encodes the input as UTF-8 and hashes it with SHA-256. A digest that is not 32 bytes, or any
     * exception, returns null; otherwise the result is 64 lowercase hex characters.
     */
    public static String sha256Hex(final String s) {
        try {
            final byte[] bytes = s.getBytes("utf-8");
            final MessageDigest instance = MessageDigest.getInstance("SHA-256");
            instance.reset();
            final byte[] digest = instance.digest(bytes);
            Log.v("MiCoolerX5RequestUtil", "native sha256 byte is " + Arrays.toString(digest));
            if (digest.length != 32) {
                Log.v("MiCoolerX5RequestUtil", "caculator hash failed!");
                return null;
            }
            return bytesToHex(digest);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Null or empty input returns "" with no request sent. The VERBOSE check picks the endpoint,
     * and Base64 flag 0 is DEFAULT, which line-wraps the encoded text.
     */
    public static String postCheckUpdate(final String s) throws IOException {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String s2;
        if (Log.isLoggable("OTATestForCooler", 2)) {
            s2 = "https://test-server.example/ota/updater/v1/checkUpdate";
        } else {
            s2 = "https://update-server.example/ota/updater/v1/checkUpdate";
        }
        Log.v("MiCoolerX5RequestUtil", "the serverUrl is " + s2);
        final String encodeToString = Base64.encodeToString(s.getBytes(), 0);
        final OkHttpClient build = new OkHttpClient.Builder().build();
        final FormBody build2 = new FormBody.Builder().add("data", encodeToString).build();
        final Request build3 = new Request.Builder().url(s2).post(build2).build();
        try {
            // A fresh client is built on every call. An IOException is printed and replaced by one
            // with a generic message, so the caller never sees the original cause.
            return build.newCall(build3).execute().body().string();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new IOException("Cannot connect Network");
        }
    }

}
