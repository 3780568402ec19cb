/*
 * Keeps pending events in a local SQLite table, encrypting each payload before insert and
 * decrypting it when read back. addEvent hands work to a background TaskRunner task, which calls
 * addEventToDatabase. The upload side calls loadEvents to get a priority-ordered batch, then
 * deleteEvents or deleteExpiredEvents to remove rows by id. Inserts and deletes synchronize on the
 * shared DbHelper, and a static tableEmpty flag is refreshed after each insert, delete or clear.
 * The single instance is created lazily through getInstance, which also starts asynchronous
 * initialization.
 */
package app.messaging;

import app.core.AppContext;
import app.core.JsonUtils;
import app.core.Logger;
import app.core.TimeUtils;
import upload.engine.UploadBatch;
import crypto.Base64Util;
import crypto.CryptoUtils;
import crypto.KeyUtils;
import queue.QueuedMessage;
import event.EventData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiskEventStore {
    /**
     * Upper bound on the number of messages in one batch from loadEvents; reaching it ends the
     * read loop.
     */
    private static final int MAX_QUERY_SIZE = 1000;

    /**
     * Age after which deleteExpiredEvents drops a row: 24 * 60 * 60 * 1000 = 86,400,000 ms, one
     * day, counted from the stored insert timestamp.
     */
    private static final long EVENT_EXPIRE_TIME = 24 * 60 * 60 * 1000;

    // 有加密标记
    private static volatile int encryptionFlag = 1;

    /**
     * Shared helper that supplies readable and writable database handles; its monitor serializes
     * the insert and delete paths.
     */
    DbHelper dbHelper;
    /**
     * Static, so it describes the whole table rather than one instance; it is updated after each
     * insert, delete and clear.
     */
    private static volatile boolean tableEmpty = false;

    private static DiskEventStore instance;

    /**
     * Reached only through initInstance; it schedules InitTask at once, so database setup runs off
     * the calling thread.
     */
    private DiskEventStore() {
        Context context = AppContext.getContext();
        dbHelper = new DbHelper(context);
        initAsync();
    }

    public void initAsync() {
        TaskRunner.execute(new InitTask(this));
    }

    /**
     * Reverses encryptString with the same derived key; bytes become text in the platform default
     * charset, matching getBytes in encryptString.
     */
    public static String decryptToString(byte[] encryptedBytes) {
        byte[] clearBytes = CryptoUtils.decrypt(encryptedBytes, KeyUtils.buildKey(Base64Util.getKeyMaterial(), true).getBytes());
        return new String(clearBytes);
    }

    /**
     * The key is derived again on every call, so stored rows stay readable only while
     * KeyUtils.buildKey yields the same key.
     */
    public static byte[] encryptString(String clearText) {
        String keyName = KeyUtils.buildKey(Base64Util.getKeyMaterial(), true);
        return CryptoUtils.encrypt(clearText.getBytes(), keyName.getBytes());
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from building two stores.
     */
    public static void initInstance() {
        if (instance == null) {
            synchronized (DiskEventStore.class) {
                if (instance == null) {
                    instance = new DiskEventStore();
                }
            }
        }
    }

    public static DiskEventStore getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    /**
     * 存储OT事件
     */
    final boolean addEventToDatabase(String projectId, String topic, EventData eventData, Map region) {
        try {
            synchronized (dbHelper) {
                // Rejects a null or invalid event, or an empty project id or topic, before any
                // encryption or database work.
                if(eventData == null || !eventData.isValid() || TextUtils.isEmpty(projectId)|| TextUtils.isEmpty(topic)) {
                    Logger.warn("MessageOTManager", "addEventToDatabase message is inValid. topic:"+topic +", data EventName:"+ (eventData == null ? null : eventData.getEventName()));
                    return false;
                }
                // 事件加密
                byte[] encryptData = DiskEventStore.encryptString(eventData.getData().toString());
                // The limit applies to the encrypted bytes: 500 * 1024 = 512,000; a larger payload
                // is dropped and false is returned.
                if(encryptData.length > 500 * 1024) {
                    Logger.info("MessageOTManager", "Too large data, discard ***");
                    return false;
                }
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("appid", eventData.getAppId());
                values.put("package", eventData.getPackageName());

                values.put("event_name", eventData.getEventName());
                values.put("projectid", projectId);

                values.put("topic", topic);
                // The attributes, including region and area added by TrackMessageTask2, are stored
                // as JSON; loadEvents parses them back into a map.
                values.put("attribute", JsonUtils.toJson(region));
                values.put("gzipandencrypt", encryptionFlag);
                // Insert time; deleteExpiredEvents later compares it against EVENT_EXPIRE_TIME.
                values.put("timestamp", System.currentTimeMillis());

                values.put("data", encryptData);
                values.put("priority", eventData.getPriority());
                // insert reports failure by returning -1 rather than throwing, so the row id is
                // checked instead of relying on the catch block.
                long row = db.insert("othbpubsub", null, values);
                Logger.debug("MessageOTManager", "DB-Thread: addOTMessageToDatabase , row=" + row);
                if (row != -1) {
                    // Counting runs an extra query, so it happens only when debug logging is on.
                    if (Logger.debugEnabled) {
                        Logger.debug("MessageOTManager", "添加后，DB 中事件个数为 " + getEventCount());
                    }
                    // The empty flag is cleared only after a successful insert.
                    setTableEmpty(false);
                }
                return row != -1;
            }
        } catch (Exception e) {
            Logger.error("MessageOTManager", "addEvent exception: ", e);
            return false;
        }
    }

    /**
     * Deletes every row; loadEvents calls this when a blob is too large to read, so those events
     * are lost.
     */
    private void clearTable(){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase(); 
            db.delete("othbpubsub", null, null);
            setTableEmpty(true);
            Logger.debug("MessageOTManager", "delete table othbpubsub");
        } catch (Exception e) {
            Logger.info("MessageOTManager", "delete table error: " + e.getMessage());
        }
    }

    /**
     * 删除事件数据
     */
    public int deleteEvents(List<QueuedMessage> events) {
        synchronized (dbHelper) {
            // Null or empty input returns 0 and leaves both the table and the flag untouched.
            if (events == null || events.size() == 0) {
                return 0;
            }
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // Capacity is an estimate: 16 characters for the fixed text, plus the first id's
                // digit count and one comma for each event; longer ids only make the builder grow.
                StringBuilder sb = new StringBuilder(16 + (Long.toString(events.get(0).getId()).length() + 1) * (events.size()));

                // Builds a clause such as _id in (7,12,40) for ids 7, 12 and 40; the first id is
                // written without a comma so the loop can prefix each later one.
                sb.append("_id").append(" in (").append(events.get(0).getId());
                for (int i = 1; i < events.size(); i++) {
                    sb.append(",").append(events.get(i).getId());
                }
                sb.append(")");
                int count = db.delete("othbpubsub", sb.toString(), null);
                Logger.debug("MessageOTManager", "*** *** deleted events count " + count);
                // Recounts after deleting, so tableEmpty follows the real number of rows left
                // rather than the number removed.
                long rows = getInstance().getEventCount();
                setTableEmpty(rows == 0 ? true : false);
                Logger.debug("MessageOTManager", "after delete DB record remains=" + rows);

                return count;
            } catch (Exception e) {
                // Any failure is reported as zero deletions.
                Logger.info("MessageOTManager", "e=" + e);
                return 0;
            }

        }
    }

    /**
     * 删除过期事件
     */
    public int deleteExpiredEvents(List<QueuedMessage> events) {
        synchronized (dbHelper) {
            if (events == null || events.size() == 0) {
                return 0;
            }
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                StringBuilder sb = new StringBuilder(16 + (Long.toString(events.get(0).getId()).length() + 1) * (events.size()));

                sb.append("_id").append(" in (");
                boolean hasExpiredData = false;
                // Only rows older than EVENT_EXPIRE_TIME are listed; for ids 3 (expired), 4
                // (fresh) and 5 (expired) the clause becomes _id in (3,5), with a comma written
                // only before the second and later matches.
                for (int i = 0; i < events.size(); i++) {
                    if(TimeUtils.isExpired(events.get(i).getTimestamp(), EVENT_EXPIRE_TIME)){
                        if(hasExpiredData){
                            sb.append(",");
                        }
                        sb.append(events.get(i).getId());
                        hasExpiredData = true;
                    }
                }
                sb.append(")");
                // With no expired entries the list would be empty, so nothing is deleted and 0 is
                // returned.
                if(hasExpiredData){
                    Logger.debug("MessageOTManager", "*** *** deleted events sb id " + sb.toString());
                    int count = db.delete("othbpubsub", sb.toString(), null);
                    Logger.debug("MessageOTManager", "*** *** deleted events count " + count);
                    long rows = getInstance().getEventCount();
                    setTableEmpty(rows == 0 ? true : false);
                    Logger.debug("MessageOTManager", "after delete DB record remains=" + rows);
                    return count;
                }

            } catch (Exception e) {
                Logger.info("MessageOTManager", "e=" + e);
                return 0;
            }

        }
        return  0;
    }

    /**
     * 读取扩展事件
     */
    public UploadBatch loadEvents(int priority) {

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Reads every row, ordered by priority value and then by id, so the smallest priority
            // comes first and, within one priority, the oldest insert comes first.
            cursor = db.query("othbpubsub", null, null, null, null, null, "priority ASC, _id ASC");

            int idIndex = cursor.getColumnIndex("_id");
            int appIdIndex = cursor.getColumnIndex("appid");
            int projectIdIndex = cursor.getColumnIndex("projectid");
            int topicIndex = cursor.getColumnIndex("topic");
            int dataIndex = cursor.getColumnIndex("data");
            int attributeIndex = cursor.getColumnIndex("attribute");
            int encryptIndex = cursor.getColumnIndex("gzipandencrypt");
            int timestampIndex = cursor.getColumnIndex("timestamp");
            int priorityIndex = cursor.getColumnIndex("priority");


            ArrayList<QueuedMessage> mmList = new ArrayList<QueuedMessage>();
            ArrayList<Long> recordIdList = new ArrayList<Long>();
            boolean firstIsMax = true;
            int totalLen = 0;
            boolean isLast = true;
            int qtyFound = 0;
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String projectId = cursor.getString(projectIdIndex); // 先取其他列， 确保cursor字段全部获取
                String topic = cursor.getString(topicIndex);
                byte[] attributeBytes = cursor.getBlob(attributeIndex);
                int version = cursor.getInt(encryptIndex);
                byte[] dataBytes = cursor.getBlob(dataIndex);
                long timestamp = cursor.getLong(timestampIndex);

                // Only the first row's priority is compared with the requested one; if even the
                // smallest stored priority exceeds it, null is returned because nothing qualifies.
                if(firstIsMax) {
                    int p = cursor.getInt(priorityIndex);
                    if(p > priority) {
                        Logger.debug("MessageOTManager", "No records of priority["+priority+"], first record priority="+p);
                        return null;
                    }
                    firstIsMax = false;
                }
                String data = null;
                if (dataBytes != null) {
                    data = decryptToString(dataBytes);
                }

                Map attributeMap = null;
                Object attributes =  JsonUtils.fromBytes(attributeBytes);
                // An attribute value that is not a map leaves attributeMap null; only a missing
                // value gets an empty map.
                if (attributes != null && attributes instanceof Map) {
                    attributeMap = (Map<String, String>) attributes;
                } else if (attributes == null) {
                    attributeMap = new HashMap();
                }
                // A message that fails to construct is logged and skipped, but its length still
                // counts toward totalLen.
                try {
                    QueuedMessage mm = new QueuedMessage(id, projectId, topic, data, attributeMap, version, timestamp);
                    mmList.add(mm);
                    recordIdList.add(id);
                    qtyFound++;
                } catch (Exception e) {
                    Logger.error("MessageOTManager", "*** error ***", e);
                }

                totalLen += data.length();

                // Stops after 1000 messages or once the decrypted text totals 1,024,000
                // characters. For example, messages of 3,000 characters reach 1,026,000 at the
                // 342nd, so the batch ends there.
                if(mmList.size() < MAX_QUERY_SIZE) {
                    if(totalLen < 1024000) {
                        continue;
                    }
                    Logger.debug("MessageOTManager", "reached max len: "+totalLen);
                }
                break;
            }

            if (recordIdList.size() > 0) { // 有记录，可以删除
                // 游标停在未读完的同级别记录上时，说明还有后续数据
                if (cursor.isAfterLast()) {
                    Logger.debug("MessageOTManager", "cursor isAfterLast");
                } else if (cursor.getInt(priorityIndex) <= priority) {
                    isLast = false;
                }

                // isLast becomes false when the loop ended early on a row within the requested
                // priority, telling the caller more rows may remain; after the final row it stays
                // true.
                return new UploadBatch(mmList, qtyFound, recordIdList, isLast);
            }
        } catch (SQLiteBlobTooBigException e) {

            Logger.error("MessageOTManager", "blob too big ***" , e);
            // Recovery for rows too large for the cursor window: the whole table is cleared, and
            // null is returned.
            clearTable();
        } catch (Exception e) {
            Logger.warn("MessageOTManager", "", e);
        } finally {
            // The cursor is closed on every path, including the early null return for a higher
            // first priority.
            if (cursor != null) {
                try {cursor.close();} catch (Exception ignored){}
            }
        }
        return null;
    }

    /**
     * 异步存储事件并触发上传
     */
    public synchronized void addEvent(String appId, String topic, EventData message, Map changeMap) {
        // The appId argument becomes the task's project id. Storing and upload run on the
        // TaskRunner thread, so this method returns before the row exists.
        TaskRunner.execute(new TrackMessageTask2(this, changeMap, appId, topic, message));
    }


    /**
     * Writes the class-wide static flag through the instance; it is synchronized with
     * isTableEmpty.
     */
    public synchronized void setTableEmpty(boolean tableEmpty) {
        this.tableEmpty = tableEmpty;
    }

    public synchronized boolean isTableEmpty() {
        return tableEmpty;
    }

    public long getEventCount(){
        // Counts rows with a count query on a readable handle; used after inserts and deletes to
        // refresh tableEmpty.
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "othbpubsub");
    }
}
