/*
 * Synchronises locally stored headset device records, held in a content provider's synced and
 * unsynced tables, with a cloud record store reached through a SyncClient. sync() is the entry
 * point: it checks for pending local changes and compares watermarks, then pushes local changes to
 * the cloud and afterwards pulls cloud records into the synced table. Each phase downloads every
 * page of cloud records, which refreshes the watermark field and saves it to shared preferences.
 * The phases share the cloudError flag, which keeps a phase from applying changes after a failed
 * download, and setCanceled can stop sync() before it starts or between the two phases.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.exception.SyncLocalException;
import com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter;
import com.xiaomi.micloudsdk.request.utils.RequestContext;
import com.xiaomi.opensdk.pdc.ConflictResponse;
import com.xiaomi.opensdk.pdc.Constants;
import com.xiaomi.opensdk.pdc.SyncException;
import com.xiaomi.opensdk.pdc.DownloadResponse;
import com.xiaomi.opensdk.pdc.SyncClient;
import com.xiaomi.opensdk.pdc.SyncRecord;
import com.xiaomi.opensdk.pdc.SyncServer;

import app.account.RequestEnvFactory;
import app.devicedb.RecordConverter;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class CloudSyncManager {
    /**
     * Table of records already matched with the cloud: pulled cloud data is written here, and rows
     * whose mac no longer appears in the cloud are deleted from it.
     */
    private static final Uri SYNCED_URI = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/synceddata");
    /**
     * Table of pending local changes, one row per mac with a status and timestamp; a row is
     * deleted once its change has been handled in pushLocalChanges.
     */
    private static final Uri UNSYNCED_URI = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/unsynceddata");
    /**
     * Read by sync() only at its start and between push and pull, so a cancel set during a phase
     * takes effect after that phase.
     */
    private boolean canceled = false;
    private Context context;
    private SyncClient cloudClient;
    /**
     * Set when the saved watermark is lower than the one given to the constructor; nothing in this
     * class sets it back to false.
     */
    private boolean needFullSync = false;
    private ContentResolver resolver;
    private SyncServer syncAdapter;
    /**
     * Cleared at the start of each sync() and set by downloadCloudRecords when any page fails or
     * the download throws.
     */
    private boolean cloudError = false;
    /**
     * Starts as the server watermark from the constructor and is replaced by the version of each
     * successfully downloaded page.
     */
    private long watermark;

    public CloudSyncManager(Context context, long serverWatermark) {
        this.context = context;
        this.resolver = this.context.getContentResolver();
        this.watermark = serverWatermark;
        RequestContext.init(this.context, RequestEnvFactory.createRequestEnv());
        this.syncAdapter = new Pdc4SyncServerAdapter("miuibluetooth", "headsetonline");
        this.cloudClient = new SyncClient(this.syncAdapter);
    }

    /**
     * Exceptions from close() are swallowed so that cleanup in a finally block cannot replace the
     * result or the original exception.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes a "device" record by id, passing the eTag from the download as the version. Returns
     * false on an unsuccessful response and turns a SyncException into CloudServerException(-1),
     * so callers deal with a single checked type.
     */
    private boolean deleteCloudRecord(String recordId, long version) throws CloudServerException {
        try {
            ConflictResponse response = this.cloudClient.delete(recordId, "device", version);
            if (response.isSuccess()) {
                Log.d("MiuiBluetoothSyncManager", "Delete MiCloud Record run: " + response.getMessage());
                return true;
            }
            Log.e("MiuiBluetoothSyncManager", "Delete MiCloud Record run: failed");
            return false;
        } catch (SyncException e) {
            Log.e("MiuiBluetoothSyncManager", "delete run: " + e);
            throw new CloudServerException(-1);
        }
    }

    /**
     * Deletes every row of the given table whose mac matches and returns the row count from the
     * resolver.
     */
    private int deleteLocalRecord(Uri uri, String mac) {
        return this.context.getContentResolver().delete(uri, "mac = ? ", new String[]{mac});
    }

    /**
     * Pages through the cloud store: the first request uses a null cursor and each later one uses
     * the cursor returned by the previous page, stopping when getHasMore() is false. A failed or
     * non-OK page only sets cloudError, so the loop goes on and records from good pages are still
     * collected. For example, pages of 3 and 2 records give a list of 5, with the watermark taken
     * from the second page.
     */
    private List downloadCloudRecords() throws CloudServerException {
        List arrayList = new ArrayList();
        String cursor = null;
        try {
            DownloadResponse download;
            // page through the cloud records until the server reports no more
            do {
                download = this.cloudClient.download(cursor);
                if (download.isSuccess()) {
                    if (download.getError() == Constants.ErrorType.OK) {
                        this.watermark = download.getVersion();
                        cursor = download.getCursor();
                        int recordCount = download.getRecordCount();
                        Log.d("MiuiBluetoothSyncManager", "Download MiCloud Record Count: " + recordCount);
                        for (int i = 0; i < recordCount; i++) {
                            SyncRecord record = download.getRecord(i);
                            arrayList.add(record);
                            Log.d("MiuiBluetoothSyncManager", "Download MiCloud Record run: " + record);
                        }
                    } else {
                        this.cloudError = true;
                        Log.e("MiuiBluetoothSyncManager", "MiCloud DownloadOperation getErrorType()");
                    }
                } else {
                    this.cloudError = true;
                    Log.e("MiuiBluetoothSyncManager", "MiCloud DownloadOperation failed");
                }
            } while (download.getHasMore());
            Log.d("MiuiBluetoothSyncManager", "MiCloud Watermark: " + this.watermark);
            // The watermark is saved after the loop even if a page failed; sync() compares this
            // saved value with the constructor's watermark on the next run.
            SharedPreferences.Editor edit = this.context.getSharedPreferences("BtSyncOperationLatestSync", 0).edit();
            edit.putLong("BtSyncOperationLatestSyncWaterMarker", this.watermark);
            edit.commit();
            return arrayList;
        } catch (SyncException e) {
            Log.e("MiuiBluetoothSyncManager", "download run: " + e);
            this.cloudError = true;
            throw new CloudServerException(-1);
        }
    }

    /**
     * Creates a new "device" record from json, passing null for the id and two other arguments; it
     * uses the same success, false and exception convention as deleteCloudRecord.
     */
    private boolean createCloudRecord(JSONObject json) throws CloudServerException {
        try {
            ConflictResponse response = this.cloudClient.create(null, null, null, "device", json);
            if (response.isSuccess()) {
                Log.d("MiuiBluetoothSyncManager", "Create MiCloud Record run: " + response.getMessage());
                return true;
            }
            Log.e("MiuiBluetoothSyncManager", "Create MiCloud Record run: failed");
            return false;
        } catch (SyncException e) {
            Log.e("MiuiBluetoothSyncManager", "create run: " + e);
            throw new CloudServerException(-1);
        }
    }

    /**
     * Converts each row with RecordConverter.getRecordFromUnsyncTable, for either table. Any
     * exception is swallowed, so a failed query gives an empty or partial list, and the result is
     * never null.
     */
    private List queryRecords(Uri uri) {
        List arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.resolver.query(uri, null, null, null, null, null);
            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    arrayList.add(RecordConverter.getRecordFromUnsyncTable(cursor));
                }
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(cursor);
        }
        return arrayList;
    }

    /**
     * Reads the pending rows, then downloads the cloud records to compare against. If the download
     * reported an error, nothing is pushed, the pending rows stay and true is returned. A false
     * result from a cloud call returns false at once, leaving that row and all later rows pending.
     * Rows whose JSON conversion gives null are skipped and stay in the table. Rows with a status
     * other than 1, 2 or 3 make no cloud call but are still deleted.
     */
    private boolean pushLocalChanges() throws CloudServerException, SyncLocalException {
        List<ContentValues> queryRecords = queryRecords(UNSYNCED_URI);
        List<SyncRecord> downloadCloudRecords = downloadCloudRecords();
        if (!(queryRecords == null || cloudError)) {
            for (ContentValues contentValues : queryRecords) {
                int status = contentValues.getAsInteger("status");
                String mac = contentValues.getAsString("mac");
                long timestamp = contentValues.getAsLong("timestamp");
                JSONObject json = RecordConverter.toJsonObject(contentValues);
                if (json != null) {
                    // status 1 deletes the record in the cloud, 2 and 3 create or update it
                    if (status != 1) {
                        if (status == 2 || status == 3) {
                            if (downloadCloudRecords != null) {
                                // Counts cloud records with the same mac. Only the first one older
                                // than the local change is updated; a match that is newer or equal
                                // still counts. For example, local timestamp 100 against cloud 150
                                // gives no update and no create, and the row is still deleted at
                                // the end.
                                int i = 0;
                                for (SyncRecord syncRecord : downloadCloudRecords) {
                                    JSONObject content = syncRecord.content;
                                    String recordId = syncRecord.id;
                                    long version = syncRecord.eTag;
                                    String cloudMac = content.optString("mac");
                                    long cloudTimestamp = content.optLong("timestamp");
                                    if (cloudMac.equals(mac)) {
                                        i++;
                                        if (timestamp > cloudTimestamp) {
                                            if (!updateCloudRecord(json, recordId, version)) {
                                                Log.d("MiuiBluetoothSyncManager", "update data to cloud is failed!");
                                                return false;
                                            }
                                            break;
                                        }
                                    }
                                }
                                // A create happens only when no cloud record carries this mac at
                                // all.
                                if (i == 0 && !createCloudRecord(json)) {
                                    Log.d("MiuiBluetoothSyncManager", "create data to cloud is failed!");
                                    return false;
                                }
                            } else {
                                createCloudRecord(json);
                            }
                        }
                    } else if (downloadCloudRecords != null) {
                        for (SyncRecord syncRecord2 : downloadCloudRecords) {
                            JSONObject content2 = syncRecord2.content;
                            String recordId2 = syncRecord2.id;
                            long version2 = syncRecord2.eTag;
                            String cloudMac2 = content2.optString("mac");
                            long cloudTimestamp2 = content2.optLong("timestamp");
                            // Only cloud copies older than the local deletion are removed. For
                            // example, a local timestamp of 200 deletes a cloud record stamped 150
                            // but keeps one stamped 250.
                            if (cloudMac2.equals(mac) && timestamp > cloudTimestamp2) {
                                if (!deleteCloudRecord(recordId2, version2)) {
                                    Log.d("MiuiBluetoothSyncManager", "delete data to cloud is failed!");
                                    return false;
                                }
                            }
                        }
                    }
                    // Removing the row after its cloud step succeeded or was skipped means it is
                    // not pushed again on the next sync.
                    deleteLocalRecord(UNSYNCED_URI, mac);
                }
            }
        }
        return true;
    }

    /**
     * Runs a second full download, which refreshes the watermark again, and changes nothing
     * locally if that download reported an error. It first writes each cloud record into the
     * synced table by update or insert. It then deletes local rows whose mac is absent from the
     * cloud and unpairs bonded devices with those addresses. A local failure throws
     * SyncLocalException and leaves the changes already made in place.
     */
    private void pullCloudChanges() throws CloudServerException, SyncLocalException {
        List<ContentValues> queryRecords = queryRecords(SYNCED_URI);
        List<SyncRecord> downloadCloudRecords = downloadCloudRecords();
        if (downloadCloudRecords != null && !cloudError) {
            for (SyncRecord syncRecord : downloadCloudRecords) {
                JSONObject content = syncRecord.content;
                String cloudMac = content.optString("mac");
                long cloudTimestamp = content.optLong("timestamp");
                ContentValues contentValues = RecordConverter.getRecordFromCloudData(syncRecord);
                // Counts local rows with this cloud record's mac; zero means the record is new
                // locally and is inserted below.
                int matches = 0;
                for (ContentValues localValues : queryRecords) {
                    String localMac = localValues.getAsString("mac");
                    long localTimestamp = localValues.getAsLong("timestamp");
                    String syncId = localValues.getAsString("syncId");
                    if (!cloudMac.equals(localMac)) {
                        continue;
                    }
                    matches++;
                    // an already synced local record that is not older than the cloud one is kept
                    if (!TextUtils.isEmpty(syncId) && localTimestamp >= cloudTimestamp) {
                        continue;
                    }
                    // The update selects by mac, so every local row with that mac receives the
                    // cloud values. For example, local timestamp 100 with a syncId against cloud
                    // 120 is overwritten, while local 130 is kept.
                    if (this.resolver.update(SYNCED_URI, contentValues, "mac = ? ", new String[]{cloudMac}) < 0) {
                        Log.e("MiuiBluetoothSyncManager", "update local data error");
                        throw new SyncLocalException(-1);
                    }
                    break;
                }
                if (matches == 0 && this.resolver.insert(SYNCED_URI, contentValues) == null) {
                    Log.e("MiuiBluetoothSyncManager", "insert data to local error");
                    throw new SyncLocalException(-1);
                }
            }
            // Iterates the snapshot taken before the first pass, so rows inserted just above are
            // not checked again.
            for (ContentValues localValues2 : queryRecords) {
                String localMac2 = localValues2.getAsString("mac");
                RecordConverter.toJsonObject(localValues2);
                int found = 0;
                for (SyncRecord syncRecord2 : downloadCloudRecords) {
                    if (syncRecord2.content.optString("mac").equals(localMac2)) {
                        found++;
                    }
                }
                if (found <= 0) {
                    // the record is gone from the cloud: remove it locally and unpair the device
                    int deleted = deleteLocalRecord(SYNCED_URI, localMac2);
                    // Address matching is exact string equality against the stored mac, so case
                    // must agree. A failed unpair is only logged.
                    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (defaultAdapter != null) {
                        Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
                        if (bondedDevices != null && !bondedDevices.isEmpty()) {
                            for (BluetoothDevice device : bondedDevices) {
                                String address = device.getAddress();
                                if (!TextUtils.isEmpty(address) && localMac2.equals(address)) {
                                    if (device.removeBond()) {
                                        Log.d("MiuiBluetoothSyncManager", "Bluetooth device successfully unpaired.");
                                        continue;
                                    }
                                    Log.e("MiuiBluetoothSyncManager", "Failed to unpair Bluetooth Device: " + device.getName());
                                }
                            }
                        }
                    }
                    // The result of the delete is checked only after the unpair attempt, so the
                    // device may already be unbonded when this throws.
                    if (deleted < 0) {
                        Log.e("MiuiBluetoothSyncManager", "delete data to local error");
                        throw new SyncLocalException(-1);
                    }
                }
            }
            try {
                // Fires only when the synced table was empty before this pull and the cloud
                // returned records, meaning local data came entirely from the cloud. The broadcast
                // is limited to one package and sent to all users. Its exceptions are printed so
                // they cannot fail the sync.
                if (this.context != null && queryRecords.size() == 0 && downloadCloudRecords.size() > 0) {
                    Log.d("MiuiBluetoothSyncManager", "login cloud sync cloud data to local");
                    Intent intent = new Intent("com.xiaomi.bluetooth.action.SYNCED_WITH_NONE_LOCAL_DATA");
                    intent.setPackage("com.xiaomi.bluetooth");
                    this.context.sendBroadcastAsUser(intent, UserHandle.ALL);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Updates record recordId with json, using the downloaded eTag as the expected version; it
     * follows the same return and exception convention as the other cloud calls.
     */
    private boolean updateCloudRecord(JSONObject json, String recordId, long version) throws CloudServerException {
        try {
            ConflictResponse response = this.cloudClient.update(recordId, null, null, "device", json, version);
            if (response.isSuccess()) {
                Log.d("MiuiBluetoothSyncManager", "Update MiCloud Record run: " + response.getMessage());
                return true;
            }
            Log.e("MiuiBluetoothSyncManager", "Update MiCloud Record run: failed");
            return false;
        } catch (SyncException e) {
            Log.e("MiuiBluetoothSyncManager", "update run: " + e);
            throw new CloudServerException(-1);
        }
    }

    /**
     * Returns early when canceled. A missing saved watermark reads as 0, so any positive
     * constructor watermark forces a full sync; for example, saved 500 against given 650 sets
     * needFullSync. Errors from the push or pull phases propagate as CloudServerException or
     * SyncLocalException.
     */
    public void sync() throws CloudServerException, SyncLocalException {
        if (this.canceled) {
            Log.w("MiuiBluetoothSyncManager", "Current sync is canceled");
            return;
        }
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("BtSyncOperationLatestSync", 0);
        Log.d("MiuiBluetoothSyncManager", "last time WaterMarker exist");
        if (sharedPreferences.getLong("BtSyncOperationLatestSyncWaterMarker", 0) < this.watermark) {
            this.needFullSync = true;
        }
        this.cloudError = false;

        boolean hasUnsyncedData = false;
        Cursor cursor = null;
        try {
            // Only probes whether the unsynced table has rows; a failed query is treated the same
            // as having no pending data.
            cursor = this.resolver.query(UNSYNCED_URI, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                hasUnsyncedData = true;
            } else {
                Log.w("MiuiBluetoothSyncManager", "unsynced data don't exist!");
            }
        } catch (Exception unused) {
        } finally {
            closeQuietly(cursor);
        }
        // Skips work only when nothing is pending, no full sync is needed and a nonzero watermark
        // is known, so a watermark of 0 always forces a run.
        if (!hasUnsyncedData && !this.needFullSync && this.watermark != 0) {
            return;
        }

        // Pull runs only after a successful push that was not canceled meanwhile, so cloud data
        // never overwrites local changes that have not been pushed.
        if (!pushLocalChanges()) {
            throw new SyncLocalException(-1);
        } else if (this.canceled) {
            Log.w("MiuiBluetoothSyncManager", "Current sync is canceled, sync record is not complete");
        } else {
            pullCloudChanges();
            Log.d("MiuiBluetoothSyncManager", "sync record is complete!");
        }
    }

    /**
     * Can also be called with false to allow sync() to run again on the same instance.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
