/*
 * Converts a device record between three forms: a cursor row from the local tables, ContentValues,
 * and the JSON body kept in the cloud. toJsonObject builds the upload payload from queued rows,
 * fromCloudRecord turns a downloaded record into values for the sync table, and fromUnsyncCursor
 * reads the cursor's current row for queryRecords.
 */
package i0;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.xiaomi.opensdk.pdc.n_2;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRecordConverter {



    // 将本地记录的 ContentValues 对象转换为 JSONObject
    public static JSONObject toJsonObject(ContentValues contentValues) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Each value is boxed and passed to put as an Object, which leaves the key out when
            // the column is absent or null.
            jsonObject.put("version", contentValues.getAsString("version"));
            jsonObject.put( "accountKey", contentValues.getAsString("accountKey"));
            jsonObject.put( "sha256", contentValues.getAsString("sha256"));
            jsonObject.put( "extend1", contentValues.getAsString("extend1"));
            jsonObject.put( "extend2", contentValues.getAsString("extend2"));
            // getAsLong parses the string timestamp that fromUnsyncCursor stores.
            jsonObject.put( "timestamp", contentValues.getAsLong("timestamp"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // 将云端下载的记录转换为本地 ContentValues
    public static ContentValues fromCloudRecord(n_2 syncRecord) {
        Log.d("MiuiDispatchData", "download getRecordFromCloudData");
        ContentValues contentValues = new ContentValues();
        JSONObject content = syncRecord.f;
        contentValues.put("syncId", syncRecord.b);
        contentValues.put("eTag", syncRecord.a);
        contentValues.put("version", content.optString("version"));
        contentValues.put("accountKey", content.optString("accountKey"));
        contentValues.put("sha256", content.optString("sha256"));
        contentValues.put("extend1", content.optString("extend1"));
        contentValues.put("extend2", content.optString("extend2"));
        // optDouble yields NaN for a missing or non-numeric timestamp, and casting NaN to long
        // gives 0.
        contentValues.put("timestamp", Long.valueOf((long) content.optDouble("timestamp")));

        return contentValues;

    }

    // 读取游标当前行，转换为 ContentValues；仅当存在 status 列时才读取 status
    public static ContentValues fromUnsyncCursor(Cursor cursor) {
        Log.d("MiuiDispatchData", "getRecordFromUnsyncTable");
        ContentValues contentValues = new ContentValues();
        // Status is read only when its column exists, so the same method serves both tables that
        // queryRecords reads; the other columns are read without such a check.
        if (cursor.getColumnIndex("status") >= 0) {
            Log.d("MiuiDispatchData", "cursor.getColumnIndex(status) >= 0 ");
            contentValues.put("status", cursor.getInt(cursor.getColumnIndex("status")));
        }
        contentValues.put("syncId", cursor.getString(cursor.getColumnIndex("syncId")));
        contentValues.put("eTag", Long.valueOf(cursor.getLong(cursor.getColumnIndex("eTag"))));
        contentValues.put("version", cursor.getString(cursor.getColumnIndex("version")));
        contentValues.put("accountKey", cursor.getString(cursor.getColumnIndex("accountKey")));
        contentValues.put("sha256", cursor.getString(cursor.getColumnIndex("sha256")));
        contentValues.put("extend1", cursor.getString(cursor.getColumnIndex("extend1")));
        contentValues.put("extend2", cursor.getString(cursor.getColumnIndex("extend2")));
        // The timestamp is kept as a string, and callers convert it with getAsLong or getAsDouble.
        contentValues.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")));
        return contentValues;
    }
}
