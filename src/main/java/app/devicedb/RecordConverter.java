/*
 * Translates one device record among three shapes: a ContentValues row, the JSON content of a
 * SyncRecord, and the current row of a Cursor. getRecordFromUnsyncTable turns a stored row into
 * ContentValues that carry syncId, eTag and possibly status besides the device fields.
 * toJsonObject turns such values into upload JSON but reads only the device fields, so syncId,
 * eTag and status never reach the JSON. getRecordFromCloudData goes the other way, taking syncId
 * and eTag from the SyncRecord's own fields and the device fields from its content. The methods
 * are static and share no state.
 */
package app.devicedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.xiaomi.opensdk.pdc.SyncRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts device records between ContentValues, cloud JSON and cursor rows. All three methods use
 * the same key strings, so a renamed key must change everywhere.
 */
public class RecordConverter {


    /**
     * Builds the upload JSON from a stored row. A null String or Double leaves its key out,
     * because JSONObject.put removes a key when given null.
     */
    public static JSONObject toJsonObject(ContentValues contentvalues) {
        // The object is created before the try block so that it can be returned, possibly partly
        // filled, even when a put throws.
        JSONObject jobj = new JSONObject();

        // getAsString turns any non-String value into a string with toString, so a pinLength
        // stored as the Integer 4 is read as "4" and uploaded as a JSON string, not a number.
        String mac = contentvalues.getAsString("mac");
        String name = contentvalues.getAsString("name");

        String codecs = contentvalues.getAsString("codecs");

        String manufacturer = contentvalues.getAsString("manufacturer");
        String lmpVer = contentvalues.getAsString("lmpVer");
        String lmpSubVer = contentvalues.getAsString("lmpSubVer");

        String linkKeyType = contentvalues.getAsString("linkKeyType");

        String pinLength = contentvalues.getAsString("pinLength");
        String linkKey = contentvalues.getAsString("linkKey");

        String service = contentvalues.getAsString("service");
        String aliase = contentvalues.getAsString("aliase");

        String version = contentvalues.getAsString("version");
        String accountkey = contentvalues.getAsString("accountKey");

        String lbsLongitude = contentvalues.getAsString("lbsLongitude");
        String lbsLatitude = contentvalues.getAsString("lbsLatitude");
        String lbsTimestamp = contentvalues.getAsString("lbsTimestamp");

        String extend = contentvalues.getAsString("extend");

        String devId = contentvalues.getAsString("devId");
        String devType = contentvalues.getAsString("devType");
        String hasGps = contentvalues.getAsString("hasGps");
        String gps = contentvalues.getAsString("gps");

        // These four keys must be present. The getters return null for an absent or unconvertible
        // value, and unboxing null into int or long throws NullPointerException.
        int btDevType = contentvalues.getAsInteger("btDevType");
        int addrType = contentvalues.getAsInteger("addrType");

        long timestamp = contentvalues.getAsLong("timestamp");
        long devClass = contentvalues.getAsLong("devClass");

        // These six stay boxed, unlike the four keys above, so an absent profile version gives
        // null and its key is left out instead of throwing here.
        Double avrcpCtVersion = contentvalues.getAsDouble("avrcpCtVersion");
        Double avrcpFeatures = contentvalues.getAsDouble("avrcpFeatures");
        Double a2dpVersion = contentvalues.getAsDouble("a2dpVersion");
        Double avdtpVersion = contentvalues.getAsDouble("avdtpVersion");
        Double hfpVersion = contentvalues.getAsDouble("hfpVersion");
        Double avrcpTgVersion = contentvalues.getAsDouble("avrcpTgVersion");

        // A JSONException, such as one from a NaN or infinite Double, is only logged. The object
        // is still returned with just the keys put before the failure.
        try {
            // The puts run in this fixed order, and that order decides which keys a partial object
            // holds when a later put throws.
            jobj.put("mac", mac);
            jobj.put("version", version);
            jobj.put("accountKey", accountkey);
            jobj.put("name", name);
            jobj.put("avrcpCtVersion", avrcpCtVersion);
            jobj.put("avrcpFeatures", avrcpFeatures);
            jobj.put("codecs", codecs);
            // The int and long overloads take primitives that cannot be null, so btDevType,
            // addrType, timestamp and devClass are always present once their puts are reached.
            jobj.put("btDevType", btDevType);
            jobj.put("addrType", addrType);
            jobj.put("timestamp", timestamp);
            jobj.put("manufacturer", manufacturer);
            jobj.put("lmpVer", lmpVer);
            jobj.put("lmpSubVer", lmpSubVer);
            jobj.put("devClass", devClass);
            jobj.put("linkKeyType", linkKeyType);
            jobj.put("pinLength", pinLength);
            jobj.put("linkKey", linkKey);
            jobj.put("a2dpVersion", a2dpVersion);
            jobj.put("avdtpVersion", avdtpVersion);
            jobj.put("hfpVersion", hfpVersion);
            jobj.put("avrcpTgVersion", avrcpTgVersion);
            jobj.put("service", service);
            jobj.put("aliase", aliase);

            jobj.put("lbsLongitude", lbsLongitude);
            jobj.put("lbsLatitude", lbsLatitude);
            jobj.put("lbsTimestamp", lbsTimestamp);

            jobj.put("extend", extend);

            jobj.put("devId", devId);
            jobj.put("devType", devType);
            jobj.put("hasGps", hasGps);
            jobj.put("gps", gps);

        } catch (JSONException e) {
            // The error is only logged at debug level, so the caller gets no signal that the
            // returned object may be missing keys.
            Log.d("MiuiParseData", "JSONException Wrong!");
            e.printStackTrace();
        }
        // Never null: the caller always gets an object, even an empty one when the first put
        // fails.
        return jobj;
    }


    /**
     * Maps a downloaded record to row values. jsonObj must not be null. The opt getters never
     * throw: a missing string becomes "", a missing int or long becomes 0, and a missing double
     * becomes NaN.
     */
    public static ContentValues getRecordFromCloudData(SyncRecord rc) {
        Log.d("MiuiParseData", "download getRecordFromCloudData");

        // syncId and eTag come from the SyncRecord itself rather than its content, so the JSON
        // from toJsonObject does not need to carry them.
        String syncId = rc.id;
        long eTag = rc.eTag;

        ContentValues cv = new ContentValues();
        JSONObject jsonObj = rc.content;

        cv.put("syncId", syncId);
        cv.put("eTag", eTag);

        // A missing string is stored as "" rather than null. If such a row is later passed to
        // toJsonObject, it uploads "" under that key instead of leaving the key out.
        cv.put("mac", jsonObj.optString("mac"));

        cv.put("version", jsonObj.optString("version"));
        cv.put("accountKey", jsonObj.optString("accountKey"));

        cv.put("name", jsonObj.optString("name"));
        cv.put("codecs", jsonObj.optString("codecs"));

        cv.put("manufacturer", jsonObj.optString("manufacturer"));
        cv.put("lmpVer", jsonObj.optString("lmpVer"));
        cv.put("lmpSubVer", jsonObj.optString("lmpSubVer"));

        cv.put("linkKeyType", jsonObj.optString("linkKeyType"));

        cv.put("pinLength", jsonObj.optString("pinLength"));
        cv.put("linkKey", jsonObj.optString("linkKey"));

        cv.put("service", jsonObj.optString("service"));
        cv.put("aliase", jsonObj.optString("aliase"));

        cv.put("version", jsonObj.optString("version"));
        cv.put("accountKey", jsonObj.optString("accountKey"));

        cv.put("lbsLongitude", jsonObj.optString("lbsLongitude"));
        cv.put("lbsLatitude", jsonObj.optString("lbsLatitude"));
        cv.put("lbsTimestamp", jsonObj.optString("lbsTimestamp"));

        cv.put("devId", jsonObj.optString("devId"));
        cv.put("devType", jsonObj.optString("devType"));
        cv.put("hasGps", jsonObj.optString("hasGps"));
        cv.put("gps", jsonObj.optString("gps"));
        cv.put("extend", jsonObj.optString("extend"));

        // optInt and optLong accept a number or a numeric string. A value that cannot be converted
        // gives 0, the same as a missing key, so a stored 0 cannot be told apart from an absent
        // value.
        cv.put("btDevType", jsonObj.optInt("btDevType"));
        cv.put("addrType", jsonObj.optInt("addrType"));

        cv.put("timestamp", jsonObj.optLong("timestamp"));
        cv.put("devClass", jsonObj.optLong("devClass"));
        // If these are passed on to toJsonObject, a NaN avrcpCtVersion stops its puts after mac,
        // version, accountKey and name.
        cv.put("avrcpCtVersion", jsonObj.optDouble("avrcpCtVersion"));
        cv.put("avrcpFeatures", jsonObj.optDouble("avrcpFeatures"));
        cv.put("a2dpVersion", jsonObj.optDouble("a2dpVersion"));
        cv.put("avdtpVersion", jsonObj.optDouble("avdtpVersion"));
        cv.put("hfpVersion", jsonObj.optDouble("hfpVersion"));
        cv.put("avrcpTgVersion", jsonObj.optDouble("avrcpTgVersion"));

        // The result holds syncId, eTag and the device keys but never status, while
        // getRecordFromUnsyncTable adds status whenever its cursor has that column.
        return cv;
    }


    /**
     * Copies the row the cursor is already positioned on. status is copied only when the column
     * exists. Every other column is read unconditionally, so the query must select all of them.
     */
    public static ContentValues getRecordFromUnsyncTable(Cursor cursor) {
        Log.d("MiuiParseData", "getRecordFromUnsyncTable");

        ContentValues value = new ContentValues();

        // getColumnIndex returns -1 for an absent column, so a query without status yields values
        // without that key rather than failing.
        if (cursor.getColumnIndex("status") >= 0) {
            Log.d("MiuiParseData", "cursor.getColumnIndex(status) >= 0 ");
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            value.put("status", status);
        }

        // Each column is looked up by name, so the order of columns in the query does not matter,
        // only their presence.
        String syncId = cursor.getString(cursor.getColumnIndex("syncId"));
        long eTag = cursor.getLong(cursor.getColumnIndex("eTag"));
        // A NULL text cell comes back as null and is stored as null, and toJsonObject then leaves
        // that key out of the upload JSON.
        String mac  = cursor.getString(cursor.getColumnIndex("mac"));
        String name  = cursor.getString(cursor.getColumnIndex("name"));

        String version  = cursor.getString(cursor.getColumnIndex("version"));
        String accountKey  = cursor.getString(cursor.getColumnIndex("accountKey"));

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

        // Numeric columns are read as primitives, so unlike the string columns a NULL cell cannot
        // come through as null.
        int btDevType = cursor.getInt(cursor.getColumnIndex("btDevType"));
        int addrType = cursor.getInt(cursor.getColumnIndex("addrType"));

        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        long devClass = cursor.getLong(cursor.getColumnIndex("devClass"));

        // The primitive double is boxed and so is never null here. For a row read this way,
        // toJsonObject therefore always attempts to put all six profile versions.
        Double avrcpCtVersion = cursor.getDouble(cursor.getColumnIndex("avrcpCtVersion"));
        Double avrcpFeatures = cursor.getDouble(cursor.getColumnIndex("avrcpFeatures"));
        Double a2dpVersion = cursor.getDouble(cursor.getColumnIndex("a2dpVersion"));
        Double avdtpVersion = cursor.getDouble(cursor.getColumnIndex("avdtpVersion"));
        Double hfpVersion = cursor.getDouble(cursor.getColumnIndex("hfpVersion"));
        Double avrcpTgVersion = cursor.getDouble(cursor.getColumnIndex("avrcpTgVersion"));

        // All columns are read before any put, so a failing read throws before the ContentValues
        // holds any device field.
        value.put("syncId", syncId);
        value.put("eTag", eTag);

        value.put("mac", mac);
        value.put("name", name);

        value.put("version", version);
        value.put("accountKey", accountKey);

        value.put("codecs", codecs);

        value.put("manufacturer", manufacturer);
        value.put("lmpVer", lmpVer);
        value.put("lmpSubVer", lmpSubVer);

        value.put("linkKeyType", linkKeyType);

        value.put( "pinLength", pinLength);
        value.put(  "linkKey", linkKey);


        value.put(  "service", service);
        value.put(   "aliase", aliase);


        value.put( "lbsLongitude", lbsLongitude);
        value.put( "lbsLatitude", lbsLatitude);
        value.put( "lbsTimestamp", lbsTimestamp);

        value.put(  "extend", extend);

        value.put( "devId",devId);
        value.put( "devType",devType);
        value.put( "hasGps",hasGps);
        value.put( "gps",gps);


        value.put(   "btDevType", btDevType);
        value.put(       "addrType", addrType);

        value.put(       "timestamp", timestamp);
        value.put(       "devClass", devClass);

        value.put(       "avrcpCtVersion", avrcpCtVersion);
        value.put(       "avrcpFeatures", avrcpFeatures);
        value.put(       "a2dpVersion", a2dpVersion);
        value.put(       "avdtpVersion", avdtpVersion);
        value.put(     "hfpVersion", hfpVersion);
        value.put(       "avrcpTgVersion", avrcpTgVersion);

        // The returned values also carry syncId, eTag and maybe status. toJsonObject ignores
        // these, so the same object can be passed there directly.
        return value;
    }


}
