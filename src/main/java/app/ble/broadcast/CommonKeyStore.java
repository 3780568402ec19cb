/*
 * Keeps a per-device key and plain string values. The key is stored as a JSON record in a content
 * provider, matched by the SHA-256 hex of the local Bluetooth adapter address, and the plain
 * values live in shared preferences. getOrCreateAesKey reads the newest record through
 * readCommonKey. When no version 1 key is found, it generates one with WhiteBoxAes, writes it as
 * hex through putValue and returns it. Reads query the sync URI, while writes insert into the
 * unsync URI.
 */
package app.ble.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CommonKeyStore { // 存储密钥
    private static final Uri unsyncUri;
    public static final Uri syncUri;
    /**
     * Read once in the static block. When true, hasMultipleRecords reports true without querying,
     * and getOrCreateAesKey never generates a key.
     */
    private static boolean debugEnabled;

    /**
     * Masks each byte to 0..255 so negative bytes still print as two digits, then left-pads single
     * digits. For example, 0x0A gives "a" and then "0a".
     */
    private static String toHexLower(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();

        for(int index = 0; index < bytes.length; ++index) {
            String hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() == 1) {
                buffer.append("0");
            }

            buffer.append(hex);
        }

        return buffer.toString();
    }

    public static String toHexUpper(byte[] bytes){  //转十六进制字符串（大写）
        if (bytes == null) return null;
        final char[] hexStr = "0123456789ABCDEF".toCharArray();
        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int bit = bytes[i];
            // Masking before the unsigned shift keeps sign-extended bytes in range. (byte)0xAB is
            // -85; -85 & 0xF0 is 0xA0, which shifts to 10, giving 'A', and -85 & 0x0F is 11,
            // giving 'B'.
            chars[2 * i] = hexStr[(bit & 0xF0) >>> 4];
            chars[2 * i + 1] = hexStr[bit & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Forces a lookup filtered by this adapter's address hash, generating and storing a key if
     * none is found. Exceptions are printed and dropped.
     */
    public static void ensureKeyStored(Context context) {
        try {
            getOrCreateAesKey(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when the sync URI returns two or more rows, or when debug logging is on. A null or
     * empty cursor, or any exception, gives false, and the finally block closes the cursor on
     * every path.
     */
    public static boolean hasMultipleRecords(Context context) {//多条数据
        if (debugEnabled) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(syncUri, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            if (cursor.getCount() <= 1) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(cursor);
        }
        return true;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable!= null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.d("KeyManager", "closeQuietly operation is abnormal" + e.toString());
            }
        }

    }

    /**
     * Synchronized on the class, which is the same lock getOrCreateAesKey holds, so a read cannot
     * interleave with key generation. With needCheckAes, only rows whose sha256 column equals this
     * adapter's address hash are read; otherwise every row is read.
     */
    public synchronized static String readCommonKey(Context keyStoreContext, boolean needCheckAes) {
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{sha256Hex(BluetoothAdapter.getDefaultAdapter().getAddress())};
            new JSONObject();
            if (needCheckAes) {
                Log.d("KeyManager", "check the aes exist");
                cursor = keyStoreContext.getContentResolver().query(syncUri, null, "sha256  = ?", selectionArgs, null);
            } else {
                cursor = keyStoreContext.getContentResolver().query(syncUri, null, null, null, null, null);
            }

            String latestExtend = "";
            // The row with the largest timestamp wins, and ties keep the earlier row; for example,
            // timestamps 100, 300 and 200 select 300. commonkey is returned only when version
            // reads as "1", which optString also yields for the integer 1 that
            // saveAesKeyToProvider writes. Any other outcome returns an empty string.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= 1) {
                Log.e("KeyManager", "found more than 1 device recorder " + cursor.getCount());
                long latestTimestamp = 0L;
                // keep the extend1 value of the newest record
                do {
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    String extend = cursor.getString(cursor.getColumnIndex("extend1"));
                    if (latestTimestamp == 0L || latestTimestamp < timestamp) {
                        latestExtend = extend;
                        latestTimestamp = timestamp;
                    }
                } while(cursor.moveToNext());

                if (!TextUtils.isEmpty(latestExtend)) {
                    JSONObject keyObj = new JSONObject(latestExtend);
                    String version = keyObj.optString("version");
                    String commonKey = keyObj.optString("commonkey");
                    if ("1".equals(version)) {
                        return commonKey;
                    }
                }
                return "";
            }
            Log.d("KeyManager", "check the aes exist not exist");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(cursor);
        }
        return "";
    }

    /**
     * updateFlag becomes readCommonKey's address filter. The generated key is the uppercase hex of
     * WhiteBoxAes's 176-byte expanded schedule, which is 352 characters.
     */
    public synchronized static String getOrCreateAesKey(Context keyStoreContext, boolean updateFlag) {
        String key = null;
        try {
            key = getValue("self_aes_key", updateFlag, keyStoreContext);
            if (TextUtils.isEmpty(key) && !debugEnabled) {
                byte[] keyBytes = WhiteBoxAes.generateRandomKey();
                if (keyBytes != null) {
                    Log.d("KeyManager", "save the aes key");
                    // putValue routes this name to saveAesKeyToProvider, so the key goes to the
                    // unsync provider table rather than to preferences.
                    putValue("self_aes_key", toHexUpper(keyBytes),keyStoreContext);
                    key = toHexUpper(keyBytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Only "other_common" adds an entry: the unfiltered result of getOrCreateAesKey, which may be
     * null or empty. Any other type returns an empty list.
     */
    public static List getCommonKeys(Context context, String type) {  // 获取密钥
        LinkedList keys = new LinkedList();
        if ("other_common".equals(type)) {
            keys.add(getOrCreateAesKey(context,false));
        }

        return keys;
    }

    /**
     * Looks up only the first 19 characters of name, so name must have at least 19 characters or
     * substring throws. A missing entry gives an empty string.
     */
    public static String getStoredValue(Context context, String name, boolean common) {
        SharedPreferences preferences = null;
        if (common) {
            preferences = context.getSharedPreferences("other_common", Context.MODE_MULTI_PROCESS);
        } else {
            preferences = context.getSharedPreferences("other_specific",Context.MODE_MULTI_PROCESS);
        }

        String result = "";
        if (preferences != null) {
            result = preferences.getString(name.substring(0, 19), "");
        }

        return result;
    }

    public static String sha256Hex(String text) { //SHA-256摘要
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(text.getBytes("UTF-8"));
            hash = toHexLower(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            hash = "";
        }
        return hash;
    }

    /**
     * The name self_aes_key is read from the provider. Any other name comes from the self_key
     * preferences, giving an empty string when the value is missing or context is null.
     */
    public static String getValue(String key, boolean needCheckAes, Context context) { // 获取
        return "self_aes_key".equals(key) ? readCommonKey(context, needCheckAes) : (context != null ? context.getSharedPreferences("self_key", Context.MODE_MULTI_PROCESS).getString(key, "") : "");
    }

    /**
     * Parses two digits per byte, so an odd-length string drops its last character; for example,
     * "0a1" gives {0x0a}. "ff" parses to 255 and casts to -1, and non-hex text throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        } else if (hex.length() == 0) {
            return new byte[0];
        } else {
            byte[] bytes = new byte[hex.length() / 2];

            for(int index = 0; index < bytes.length; ++index) {
                int start = index * 2;
                bytes[index] = (byte)Integer.parseInt(hex.substring(start, start + 2), 16);
            }

            return bytes;
        }
    }

    /**
     * Mirrors getValue's routing. Preference writes are skipped when the name or value is empty,
     * and they use commit, which writes synchronously.
     */
    public static void putValue(String key, String value, Context context) {
        if (!"self_aes_key".equals(key)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("self_key",Context.MODE_MULTI_PROCESS);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, value);
                editor.commit();
            }
        } else {
            saveAesKeyToProvider(value, context);
        }

    }

    /**
     * Builds one row holding the address hash, a JSON extend1 with the key and the integer version
     * 1 that readCommonKey checks, the current time, and status 3. The current time decides which
     * record readCommonKey treats as newest. Exceptions skip the insert.
     */
    private static void saveAesKeyToProvider(String key, Context context) {
        try {
            JSONObject keyObj = new JSONObject();
            keyObj.put("commonkey", key);
            keyObj.put("version", 1);
            String extend = keyObj.toString();
            String addressHash = sha256Hex(BluetoothAdapter.getDefaultAdapter().getAddress());
            ContentValues values = new ContentValues();
            values.put("sha256", addressHash);
            values.put("extend1", extend);
            values.put("timestamp", System.currentTimeMillis());
            values.put("status",3);
            context.getContentResolver().insert(unsyncUri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static {
        unsyncUri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/multi_dispatch_unsync");
        syncUri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/multi_dispatch_sync");
        // Level 2 is Log.VERBOSE, so the flag is true only when that tag is loggable at verbose
        // level.
        debugEnabled = Log.isLoggable("MMAServiceMultiLOCAL", 2);
    }
}
