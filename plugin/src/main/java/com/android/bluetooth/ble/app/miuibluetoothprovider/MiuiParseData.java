/*
 * Copies the current row of a Cursor into a new ContentValues, using the same column names as
 * keys. The status column is copied only when the cursor has it. Every other column is read
 * without a check, so the cursor must already sit on a row and expose all of those columns.
 */
package com.android.bluetooth.ble.app.miuibluetoothprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

public class MiuiParseData {
    private static final String TAG = "MiuiParseData_Plugin";

    /**
     * This method reads only the row the cursor is on; it neither moves nor closes the cursor. For
     * any column other than status, a missing column makes getColumnIndex return -1, and the typed
     * getter is then called with -1.
     */
    public static ContentValues getRecordFromLocalTable(Cursor cursor) {

        Log.d(TAG, "getRecordFromUnsyncTable");
        ContentValues values = new ContentValues();
        // Checking the index first makes status optional: when it is absent the key is left out of
        // the result instead of being read.
        if (cursor.getColumnIndex("status") >= 0) {
            Log.d(TAG, "cursor.getColumnIndex(status) >= 0 ");
            values.put(
                    "status",
                    Integer.valueOf(cursor.getInt(cursor.getColumnIndex("status"))));
        }

        // All values are read into locals before any are stored. Each column gets its own type:
        // text columns as String; eTag, timestamp and devClass as long; btDevType and addrType as
        // int; and the six profile version and feature fields as double.
        String syncId = cursor.getString(cursor.getColumnIndex("syncId"));
        long eTag = cursor.getLong(cursor.getColumnIndex("eTag"));
        String mac = cursor.getString(cursor.getColumnIndex("mac"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String version = cursor.getString(cursor.getColumnIndex("version"));
        String accountKey = cursor.getString(cursor.getColumnIndex("accountKey"));
        String codecs = cursor.getString(cursor.getColumnIndex("codecs"));
        String manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
        String lmpVer = cursor.getString(cursor.getColumnIndex("lmpVer"));
        String lmpSubVer = cursor.getString(cursor.getColumnIndex("lmpSubVer"));
        String linkKeyType = cursor.getString(cursor.getColumnIndex("linkKeyType"));
        String pinLength = cursor.getString(cursor.getColumnIndex("pinLength"));
        String linkKey = cursor.getString(cursor.getColumnIndex("linkKey"));
        String service = cursor.getString(cursor.getColumnIndex("service"));
        String aliase = cursor.getString(cursor.getColumnIndex("aliase"));
        String lbsLongitude = cursor.getString(cursor.getColumnIndex("lbsLongitude"));
        String lbsLatitude = cursor.getString(cursor.getColumnIndex("lbsLatitude"));
        String lbsTimestamp = cursor.getString(cursor.getColumnIndex("lbsTimestamp"));
        String extend = cursor.getString(cursor.getColumnIndex("extend"));
        String devId = cursor.getString(cursor.getColumnIndex("devId"));
        String devType = cursor.getString(cursor.getColumnIndex("devType"));
        String hasGps = cursor.getString(cursor.getColumnIndex("hasGps"));
        String gps = cursor.getString(cursor.getColumnIndex("gps"));
        int btDevType = cursor.getInt(cursor.getColumnIndex("btDevType"));
        int addrType = cursor.getInt(cursor.getColumnIndex("addrType"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        long devClass = cursor.getLong(cursor.getColumnIndex("devClass"));
        // getDouble returns a primitive double, which is boxed into Double here, so ContentValues
        // stores these six entries as Double objects.
        Double avrcpCtVersion = cursor.getDouble(cursor.getColumnIndex("avrcpCtVersion"));
        Double avrcpFeatures = cursor.getDouble(cursor.getColumnIndex("avrcpFeatures"));
        Double a2dpVersion = cursor.getDouble(cursor.getColumnIndex("a2dpVersion"));
        Double avdtpVersion = cursor.getDouble(cursor.getColumnIndex("avdtpVersion"));
        Double hfpVersion = cursor.getDouble(cursor.getColumnIndex("hfpVersion"));
        Double avrcpTgVersion = cursor.getDouble(cursor.getColumnIndex("avrcpTgVersion"));

        // Each key repeats its source column name, so the result lines up with a table of the same
        // schema. Later puts with the same key would replace earlier ones, but every key here is
        // distinct.
        values.put("syncId", syncId);
        values.put("eTag", eTag);
        values.put("mac", mac);
        values.put("name", name);
        values.put("version", version);
        values.put("accountKey", accountKey);
        values.put("codecs", codecs);
        values.put("manufacturer", manufacturer);
        values.put("lmpVer", lmpVer);
        values.put("lmpSubVer", lmpSubVer);
        values.put("linkKeyType", linkKeyType);
        values.put("pinLength", pinLength);
        values.put("linkKey", linkKey);
        values.put("service", service);
        values.put("aliase", aliase);
        values.put("lbsLongitude", lbsLongitude);
        values.put("lbsLatitude", lbsLatitude);
        values.put("lbsTimestamp", lbsTimestamp);
        values.put("extend", extend);
        values.put("devId", devId);
        values.put("devType", devType);
        values.put("hasGps", hasGps);
        values.put("gps", gps);
        values.put("btDevType", btDevType);
        values.put("addrType", addrType);
        values.put("timestamp", timestamp);
        values.put("devClass", devClass);
        values.put("avrcpCtVersion", avrcpCtVersion);
        values.put("avrcpFeatures", avrcpFeatures);
        values.put("a2dpVersion", a2dpVersion);
        values.put("avdtpVersion", avdtpVersion);
        values.put("hfpVersion", hfpVersion);
        values.put("avrcpTgVersion", avrcpTgVersion);

        // A fresh ContentValues is built on every call, so the caller owns it and may change it.
        return values;

    }
}
