/*
 * Keeps device records in a local content provider in step with cloud records of type "device",
 * matching them by a sha256 value; for this device that value is the SHA-256 of its Bluetooth
 * adapter address. sync() is the entry point and runs three steps in order: uploadUnsyncRecords
 * pushes queued rows from the unsync table to the cloud, mergeCloudToLocal downloads the cloud
 * records again and writes them into the sync table, and checkLocalUnique removes older duplicate
 * rows for this device. The unsync table works as a queue: a row is removed once it has been
 * handled, and status 1 marks a deletion. A completed download stores the watermark it returns
 * both in this instance and in shared preferences, and the canceled, changed and remoteFailed
 * fields carry state between the steps.
 */
package i0;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.exception.SyncLocalException;
import com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter;
import com.xiaomi.micloudsdk.request.utils.Request;
import com.xiaomi.opensdk.pdc.Constants$ErrorType;
import com.xiaomi.opensdk.pdc.SyncException;
import com.xiaomi.opensdk.pdc.d_2;
import com.xiaomi.opensdk.pdc.l_2;
import com.xiaomi.opensdk.pdc.n_2;
import com.xiaomi.opensdk.pdc.o_2;
import com.xiaomi.opensdk.pdc.q_2;

import java.io.Closeable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MultiSyncManager {
    /**
     * Rows already matched against the cloud: mergeCloudToLocal writes here, and checkLocalUnique
     * prunes duplicates from here.
     */
    private static final Uri syncUri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/multi_dispatch_sync");
    /**
     * Queue of local changes waiting for upload; each row has a status, and uploadUnsyncRecords
     * deletes rows once they are processed.
     */
    private static final Uri unsyncUri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/multi_dispatch_unsync");
    /**
     * Checked only at the start of sync() and between the upload and the merge, so setting it
     * never stops a step that is already running.
     */
    private boolean canceled = false;
    /**
     * Set when the persisted watermark is lower than the one given to the constructor. It is never
     * reset, so once it is true every later sync() on this instance runs the full pass.
     */
    private boolean changed = false;
    private Context context;
    private ContentResolver resolver;
    /**
     * Set just before a failed download throws CloudServerException, and cleared at the start of
     * each sync().
     */
    private boolean remoteFailed = false;
    private l_2 pdcClient;
    private o_2 syncAdapter;
   /**
    * Starts as the value passed in and is overwritten by each download with the watermark the
    * cloud returns; a value of 0 makes sync() run even when nothing is queued.
    */
   private long waterMark;

    /**
     * Initialises the request layer with the context, then builds the server adapter and the
     * client that wraps it; every cloud call in this class goes through pdcClient.
     */
    public MultiSyncManager(Context appContext,long lastWaterMark) {
        context = appContext;
        resolver = appContext.getContentResolver();
        waterMark = lastWaterMark;

         Request.init(context);
         syncAdapter  = new Pdc4SyncServerAdapter("miuibluetooth", "privacy");
         pdcClient = new l_2(syncAdapter);
    }

    /**
     * Keeps only the newest sync row for this device. Rows that share the local address hash but
     * have an older timestamp are copied into the unsync table with status 1 and then removed, so
     * the next upload handles them as deletions. Example: rows with timestamps 100, 250 and 180
     * give newTimeStamp 250, and the rows at 100 and 180 are queued and deleted. It ends by
     * calling cleanDebuggableRecords.
     */
    public static void checkLocalUnique(Context context) {
        String str = "MultiSyncManager";
        Log.e(str, "check the local unique");
            if(context !=null){
                ContentResolver resolver =  context.getContentResolver();
                String adress =   BluetoothAdapter.getDefaultAdapter().getAddress();
                String sha256 = sha256Hex(adress);
                Log.d(str, "local sha256 "+ sha256);
                long newTimeStamp = 0;
                ContentValues contentValues = new ContentValues();
                JSONObject src = new JSONObject();
                 Cursor cursor = context.getContentResolver().query(syncUri,null,"sha256  = ?",new String[]{sha256},null);
                 // With zero or one match, newTimeStamp stays 0 and the pruning below is skipped.
                 if(cursor.getCount() > 1){
                     Log.e(str, "found more than 1 device recorder " + cursor.getCount());
                     while (cursor.moveToNext()){
                         long ts = cursor.getLong(cursor.getColumnIndex("timestamp"));
                         if((newTimeStamp  == 0 ) || (newTimeStamp < ts )){
                             newTimeStamp = ts;
                         }
                     }
                 }
                Log.e(str, "the new timestamp " + newTimeStamp +  " count = " + cursor.getCount());
                closeQuietly(cursor);
                if(newTimeStamp != 0){
                    Log.e(str, "the new timestamp try to delete the more " + newTimeStamp);
                    List<ContentValues> cloud = queryRecords(syncUri, context);
                    for (ContentValues record : cloud) {
                        String c_sha256 =  record.getAsString("sha256");
                        long c_new_timestamp =  record.getAsLong("timestamp");
                        // queryRecords returns every sync row, so the sha256 check picks this
                        // device's rows. The delete that follows matches on timestamp only.
                        if(sha256.equals(c_sha256) &&(c_new_timestamp != newTimeStamp )) {
                            Log.e(str, "the new timestamp try to delete the more " );
                            // Status 1 tells uploadUnsyncRecords to treat the queued copy as a
                            // deletion.
                            record.put("status",1);
                            resolver.insert(unsyncUri,record);
                            context.getContentResolver().delete(syncUri, "timestamp = ?", new String[]{"" + c_new_timestamp});
                        }
                    }
                }
            }else {
                Log.e(str, "check the local unique but context is null");
        }
        cleanDebuggableRecords(context);
    }
    /**
     * Shared by all instances and never reset to 0 here, so once set it lasts for the process;
     * sync() also treats it as a reason to proceed.
     */
    private static int debugCleanupDone = 0; // 全局变量，表示是否已经执行过删除操作

    /**
     * Runs only when the debug log tag checked here is loggable at VERBOSE, and at most once per
     * process. If the build is debuggable, it queues every sync row, not just this device's, as a
     * deletion in the unsync table and removes it from the sync table. Any exception is printed
     * and swallowed.
     */
    private static void cleanDebuggableRecords(Context context) {
        try{
        boolean isMiuibtsyndel = Log.isLoggable("MiuiBTSYNCDEL", Log.VERBOSE);
        if (!isMiuibtsyndel) {
            return; // 直接返回，不再进行其他检查
        }
        if (debugCleanupDone ==1) {
            return; // 已经执行过删除操作，直接返回
        }
        // The flag is set before the debuggable check, so on a non-debuggable build the cleanup is
        // still marked as done and is not tried again.
        debugCleanupDone = 1; // 设置标志位，表示已经执行过删除操作
        boolean isDebuggable = SystemProperties.getInt("ro.debuggable", 0) == 1;
        String str = "MultiSyncManager";
        if (context != null && isDebuggable) {
            Log.d(str, "delete common key for debuggable");
            ContentResolver resolver = context.getContentResolver();
            String address = BluetoothAdapter.getDefaultAdapter().getAddress();
            String sha256 = sha256Hex(address);
            ContentValues contentValues = new ContentValues();
            JSONObject src = new JSONObject();

            List<ContentValues> cloud = queryRecords(syncUri, context);
            for (ContentValues record : cloud) {
                String c_sha256 = record.getAsString("sha256");
                long c_new_timestamp = record.getAsLong("timestamp");
                record.put("status", 1);
                resolver.insert(unsyncUri, record);
                context.getContentResolver().delete(syncUri, "timestamp = ?", new String[]{"" + c_new_timestamp});
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Swallows close failures so that cleanup in finally blocks does not replace the outcome of
     * the work before it.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Deletes one cloud record by id, passing its eTag. It returns true or false following b() on
     * the returned q_2, and turns a SyncException into CloudServerException(-1).
     */
    private boolean deleteCloudRecord(String syncId, long eTag) throws CloudServerException {
        try {
            l_2 syncClient = pdcClient;
            q_2 delete = syncClient.b("device", syncId, eTag);
            if (delete.b()) {
                Log.d("MultiSyncManager", "Delete MiCloud Record run: " + delete.c());
                return true;
            }
            Log.e("MultiSyncManager", "Delete MiCloud Record run: failed");
            return false;
        } catch (SyncException e) {
            Log.e("MultiSyncManager", "delete run: " + e);
            throw new CloudServerException(-1);
        }
    }

    /**
     * Removes every row in uri with this sha256 and returns how many were removed.
     */
    private int deleteLocalBySha256(Uri uri, String sha256) {
        return context.getContentResolver().delete(uri, "sha256 = ? ", new String[]{sha256});
    }

    /**
     * Fetches the cloud records page by page. Each call to c() receives the string taken from the
     * previous result's e(), starting from null, and the loop repeats while g() is true. A page's
     * records are kept only when its error type is OK and its watermark f() is positive. The last
     * watermark is then saved to the preferences that sync() compares on its next run. A
     * SyncException sets remoteFailed and becomes CloudServerException(-1); in that case nothing
     * is saved.
     */
    private List<n_2> downloadCloudRecords() throws CloudServerException {
        d_2 download;
        ArrayList records = new ArrayList();
        String nextCursor = null;
        try {
            do {
                download = pdcClient.c(nextCursor);
                if (download.b()) {
                    if (download.a() == Constants$ErrorType.OK) {
                        // Assigned before the positivity check, so a zero or negative watermark is
                        // still kept and saved below.
                        waterMark = download.f();
                        if (!(waterMark <= 0)) {
                            nextCursor = download.e();
                            int recordCount = download.d();
                            Log.d("MultiSyncManager", "Download MiCloud Record Count: " + recordCount);
                            for (int i = 0; i < recordCount; i++) {
                                n_2 record = download.c(i);
                                records.add(record);
                                Log.d("MultiSyncManager", "Download MiCloud Record run: " + record);
                            }
                        } else {
                            Log.d("MultiSyncManager", "water marker is 0");
                        }
                    } else {
                        Log.e("MultiSyncManager", "MiCloud DownloadOperation getErrorType()");
                    }
                } else {
                    Log.e("MultiSyncManager", "MiCloud DownloadOperation failed");
                }
            } while (download.g());
            Log.d("MultiSyncManager", "MiCloud Watermark: " + waterMark);
            SharedPreferences.Editor edit = context.getSharedPreferences("BtSyncOperationLatestSync", 0).edit();
            edit.putLong("BtSyncOperationLatestSyncWaterMarkerMultiConnect", waterMark);
            edit.commit();
            return records;
        }  catch (SyncException e) {
            Log.e("MultiSyncManager", "download run: " + e);
            remoteFailed = true;
            throw new CloudServerException(-1);
        }
    }

    /**
     * Produces a hex digest through BigInteger, which drops leading zero digits: a digest whose
     * first byte is 0x0f gives 63 characters instead of 64. A null input throws inside the try and
     * so returns the initial result.
     */
    public static String sha256Hex(String input) {
        String result = ""; // 出错时返回空字符串
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            BigInteger bigInt = new BigInteger(1, hash); // 使用 signum 为 1 来确保总是正的
            result = bigInt.toString(16);
        } catch (Exception e) {
            e.printStackTrace(); // 打印异常栈
        }
        return result;
    }

    /**
     * Creates a new cloud record of type device from the JSON, with the same true, false and
     * exception behaviour as deleteCloudRecord.
     */
    private boolean createCloudRecord(JSONObject json) throws CloudServerException {
        try {
            l_2 syncClient = pdcClient;
            q_2 create = syncClient.a("device", null, null, null, json);
            if (create.b()) {
                Log.d("MultiSyncManager", "Create MiCloud Record run: " + create.c());
                return true;
            }
            Log.e("MultiSyncManager", "Create MiCloud Record run: failed ");
            return false;
        } catch (SyncException e) {
            Log.e("MultiSyncManager", "create run: " + e);
            throw new CloudServerException(-1);
        }
    }

    /**
     * Reads every row of uri through fromUnsyncCursor, so timestamps come back as strings and
     * status appears only if the table has that column. Any exception ends the reading early and
     * returns the rows gathered so far; the list is never null.
     */
    private static List<ContentValues> queryRecords(Uri uri, Context context) {
        ContentResolver resolver = context.getContentResolver();
        List<ContentValues> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor =  resolver.query(uri, null, null, null, null, null);
            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    ContentValues unsyncCursor = SyncRecordConverter.fromUnsyncCursor(cursor);
                    records.add(unsyncCursor);
                }
            }
        } catch (Exception ignored) {
        } finally {
            closeQuietly(cursor);
        }
        return records;
    }

    /**
     * Replays queued local changes against the cloud, using a cloud list downloaded once at the
     * start, so records created during this pass are not in it. Rows with an empty sha256 are
     * skipped and stay queued. For every other row, whatever its status, all unsync rows with its
     * sha256 are deleted once its action, if any, succeeds. A false return stops at the failing
     * row, which stays queued along with the rows after it, while rows handled earlier are already
     * gone.
     */
    private boolean uploadUnsyncRecords() throws CloudServerException, SyncLocalException {
         List<ContentValues> unsync = queryRecords(unsyncUri, context);
        Log.d("MultiSyncManager", "local unsync data " + unsync);
        List<n_2> cloud = downloadCloudRecords();
        Log.d("MultiSyncManager", "remote " + cloud);
        if ((unsync != null) && (!remoteFailed)) {
            Log.e("MultiSyncManager", "start redo the local to cloud");
            for (ContentValues v : unsync) {
                int unsyncStatus =  v.getAsInteger("status");
                String c_sha256 =  v.getAsString("sha256");
                long c_timestamp = v.getAsLong("timestamp");

                if (TextUtils.isEmpty(c_sha256)) {
                }else{
                    JSONObject record = SyncRecordConverter.toJsonObject(v);
                    if (record == null){continue;}
                    // status 1 表示删除，2 和 3 表示新建或更新
                    switch (unsyncStatus) {
                        case 1:
                            if (cloud == null) {
                                break;
                            }
                            // Every cloud record with the same sha256 is deleted, not just the
                            // first; the first failed delete returns false with the row still
                            // queued.
                            for (n_2 cloudSyncRecord : cloud) {
                                JSONObject cloudRecode = cloudSyncRecord.f;
                                String syncRecordId = cloudSyncRecord.b;
                                long syncRecordETag = cloudSyncRecord.a;
                                String cloudRecodeResource =  cloudRecode.optString("sha256");
                                if (cloudRecodeResource.equals(c_sha256) && !deleteCloudRecord(syncRecordId, syncRecordETag)) {
                                    Log.d("MultiSyncManager", "delete data to cloud is failed!");
                                    return false;
                                }
                            }
                            break;
                        case 2:
                        case 3:
                            // With no cloud records, a new cloud record is created; a failed create
                            // leaves the row queued.
                            if ((cloud == null) || (cloud.size() == 0)) {
                                if (!createCloudRecord(record)) {
                                    Log.d("MultiSyncManager", "create data to cloud is failed!");
                                    return false;
                                }
                            } else {
                                Iterator cloudIterator = cloud.iterator();
                                boolean found = false;

                                long syncRecordETag;
                                while (cloudIterator.hasNext()) {
                                    n_2 cloudSyncRecord = (n_2) cloudIterator.next();
                                    JSONObject cloudRecode = cloudSyncRecord.f;
                                    String syncRecordId = cloudSyncRecord.b;
                                    syncRecordETag = cloudSyncRecord.a;
                                    String cloudRecodeResource =  cloudRecode.optString("sha256");
                                    long  cloudTimestamp =  cloudRecode.optLong("timestamp");
                                    // Only the first cloud record with a matching sha256 is used.
                                    // An update is sent only if the local timestamp is newer:
                                    // local 500 against cloud 400 updates, while local 300 against
                                    // cloud 400 sends nothing, and the row is still removed from
                                    // the queue.
                                    if (cloudRecodeResource.equals(c_sha256)) {
                                        found = true;
                                        if ((c_timestamp > cloudTimestamp) && (!updateCloudRecord(record, syncRecordId, syncRecordETag))) {
                                            Log.d("MultiSyncManager", "update data to cloud is failed!");
                                            return false;
                                        }
                                        break;
                                    }
                                }

                                // No cloud record has this sha256, so the row becomes a new cloud
                                // record.
                                if (!found && !createCloudRecord(record)) {
                                    Log.d("MultiSyncManager", "create data to cloud is failed!");
                                    return false;
                                }
                                break;
                            }
                    }
                    // Deletes all unsync rows with this sha256 from the table, not only the one
                    // just handled; the in-memory list is not changed.
                    deleteLocalBySha256(unsyncUri, c_sha256);
                }
            }
        }else {
            Log.e("MultiSyncManager", "redoUnsyncOperateToCloud" + unsync +" " +remoteFailed);
        }
        return true;

    }

    /**
     * Merges the cloud records into the local sync table.
     * @throws CloudServerException
     * @throws SyncLocalException
     */
    private void mergeCloudToLocal()
            throws CloudServerException, SyncLocalException

    {
        // Downloads the cloud records again, so changes pushed by uploadUnsyncRecords are
        // included. For each cloud record, the local rows are scanned for the same non-empty
        // sha256. A matching row that has a syncId and a timestamp at least as new is kept;
        // otherwise it is overwritten with the cloud values. A cloud record with no matching local
        // row is inserted.
        List local = queryRecords(syncUri, context);
        List<n_2> cloud = downloadCloudRecords();
        if ((cloud == null) || (remoteFailed)) {
        }else {
            for (n_2 cloudSyncRecord : cloud) {
                JSONObject cloudRecode = cloudSyncRecord.f;
                String c_sha256 =  cloudRecode.optString("sha256");
                long c_timestamp = cloudRecode.optLong("timestamp");
               ContentValues cloudRecodeSyncRecode = SyncRecordConverter.fromCloudRecord(cloudSyncRecord);
                boolean isLoaclExit = false;
                long  loacltimestamp ;
                for (ContentValues localrecord : (List<ContentValues>)local) {
                    String localSha256 =  localrecord.getAsString("sha256");
                    // Timestamps from queryRecords are strings, so the value is read as a double
                    // and truncated to the long used both in the comparison and in the update
                    // selection.
                    loacltimestamp = (long) localrecord.getAsDouble("timestamp").doubleValue();
                    String localSyncID = localrecord.getAsString("syncId");
                    if (TextUtils.isEmpty(localSha256) || TextUtils.isEmpty(c_sha256)) {
                    }else if (c_sha256.equals(localSha256)) {
                        isLoaclExit =true;
                        // Example: a cloud timestamp of 900 against a local row at 700 with a
                        // syncId overwrites that row; at 900 or later the row is kept; without a
                        // syncId the row is overwritten whatever its timestamp.
                        if (!TextUtils.isEmpty(localSyncID) && (loacltimestamp  >= c_timestamp)) {
                        } else {
                            // The row is matched by sha256 and the truncated timestamp. Only a
                            // negative count counts as an error, so zero rows updated passes, and
                            // scanning stops after the first overwrite.
                            if (resolver.update(syncUri, cloudRecodeSyncRecode, "sha256 = ? AND timestamp = ?", new String[]{localSha256, "" + loacltimestamp ,}) < 0) {
                                Log.e("MultiSyncManager", "update local data error");
                                throw new SyncLocalException(-1);
                            }
                            break;
                        }
                    }
                }
                // A cloud record with an empty sha256 never matches a local row, so it is always
                // inserted as a new row.
                if (isLoaclExit) {
                }else if (resolver.insert(syncUri, cloudRecodeSyncRecode) == null) {
                    Log.e("MultiSyncManager", "insert data to local error");
                    throw new SyncLocalException(-1);
                }
            }
        }
    }

    private boolean updateCloudRecord(JSONObject json, String syncId, long eTag) throws CloudServerException {
        try {
            l_2 syncClient = pdcClient;
            q_2 update = syncClient.d("device", syncId, null, null, json, eTag);
            if (update.b()) {
                Log.d("MultiSyncManager", "Update MiCloud Record run: " + update.c());
                return true;
            }
            Log.e("MultiSyncManager", "Update MiCloud Record run: failed");
            return false;
        }  catch (SyncException e) {
            Log.e("MultiSyncManager", "update run: " + e);
            throw new CloudServerException(-1);
        }
    }

    /**
     * Returns early if canceled, or unless one of these holds: the debug log tag is loggable, the
     * debug cleanup has run, or either of the two global settings read here equals 1. The full
     * pass (upload, then merge, then checkLocalUnique) runs when rows are queued, changed is set
     * or waterMark is 0; otherwise it only logs. A false upload becomes SyncLocalException(-1).
     */
    public void sync() throws CloudServerException, SyncLocalException {
        Log.d("MultiSyncManager", "MultiSyncManager ");
        if (canceled) {
            Log.w("MultiSyncManager", "Current sync is canceled");
            return;
        }

        boolean hasUnsycedData = false;
        ContentResolver contentResolver = context.getContentResolver();

        int multiConnect = Settings.Global.getInt(contentResolver,
               "mi_fc_multiconnect", 0);
        int callReminderEnable = Settings.Global.getInt(
                context.getContentResolver(),
               "BLE_SENSOR_JAR_ENABLE", 0);
        boolean isMiuibtsyndel = Log.isLoggable("MiuiBTSYNCDEL", Log.VERBOSE);
        if (!isMiuibtsyndel && (debugCleanupDone != 1) && (multiConnect != 1) && (callReminderEnable != 1)) {
            Log.e("MultiSyncManager", "multiconnecttest or callReminderEnable is not set");
            return;
        }

        SharedPreferences sharedPreferences =  context.getSharedPreferences("BtSyncOperationLatestSync", 0);
        Log.d("MultiSyncManager", "last time WaterMarker exist");
        // Example: if the preferences hold 100 and this instance was built with 150, changed
        // becomes true; a stored value that is equal or larger leaves it as it was.
        if (sharedPreferences.getLong("BtSyncOperationLatestSyncWaterMarkerMultiConnect", 0L) < this.waterMark) {
            changed = true;
        }
        // Cleared so that a failure from an earlier run on this instance does not carry over.
        remoteFailed = false;
        Cursor cursor = null;
        try {
            // Only whether queued rows exist matters here; a query failure is printed and treated
            // as no rows queued.
            cursor =  resolver.query(unsyncUri, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                hasUnsycedData = true;
            } else {
                Log.w("MultiSyncManager", "unsynced data don't exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }

        if (hasUnsycedData || changed || this.waterMark == 0) {

            if (!uploadUnsyncRecords()) {
                throw new SyncLocalException(-1);
            }else if (canceled) {
                Log.w("MultiSyncManager", "Current sync is canceled, sync record is not complete");
                return;
            }

            mergeCloudToLocal();

            Log.d("MultiSyncManager", "sync record is complete!");
            checkLocalUnique(context);
            Log.d("MultiSyncManager", "update the local data");
        }else {
            Log.d("MultiSyncManager", "1 unsync= " + hasUnsycedData + " changed = " + changed + " water = " + this.waterMark);
        }
    }

    /**
     * Takes effect at the next check in sync(); a step already under way runs to completion.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
