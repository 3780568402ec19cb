/*
 * Runs both event stores through a full cycle. A SaveDataTask run writes one event to the disk
 * store, which is then loaded as a batch, checked field by field and deleted. Two track messages
 * then go into the memory store, and one of them is aged past the cutoff by a direct database
 * update. RemoveObsoleteMessagesTask must leave only the other. Both stores come from getInstance,
 * so the exact counts rely on them starting empty.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import queue.QueuedMessage;
import upload.engine.UploadBatch;

/**
 * A tracked event is saved, encrypted, to the disk event store and read back for
 * upload; track messages older than a week are removed by the cleanup task.
 */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    @Test
    public void savesEventAndRemovesObsoleteMessages() throws Exception {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("device", "band-7");
        // The same map feeds both the event's data JSON and its attribute map, as the two "device"
        // checks below show.
        new SaveDataTask("31000000001", "bluetooth_topic", "unlock_done", "com.xiaomi.bluetooth", attributes, true).run();

        DiskEventStore disk = DiskEventStore.getInstance();
        assertEquals(1, disk.getEventCount());
        // loadEvents(0) returns everything stored as one batch; its single message is cast to
        // QueuedMessage to read the fields.
        UploadBatch batch = disk.loadEvents(0);
        assertNotNull(batch);
        assertEquals(1, batch.messages.size());
        QueuedMessage message = (QueuedMessage) batch.messages.get(0);
        assertEquals("31000000001", message.getProjectId());
        assertEquals("bluetooth_topic", message.getTopic());
        assertEquals("band-7", new JSONObject(message.getData()).getString("device"));
        assertEquals("band-7", message.getAttributes().get("device"));
        // deleteEvents returns the number of rows removed, here the one loaded above.
        assertEquals(1, disk.deleteEvents(batch.messages));
        assertEquals(0, disk.getEventCount());

        MemoryEventStore memory = MemoryEventStore.getInstance();
        assertTrue(memory.storeTrackMessage("unlock", "connect", "band", attributes, false));
        assertTrue(memory.storeTrackMessage("unlock", "auth", "band", attributes, false));
        ContentValues old = new ContentValues();
        // Backdates by 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, more than a week; the long
        // literal keeps the product from overflowing int.
        old.put("timestamp", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        // Only the "connect" row is aged, matched by its action column in the "otpubsub" table;
        // "auth" keeps its current timestamp.
        memory.dbHelper.getWritableDatabase().update("otpubsub", old, "action = ?", new String[] {"connect"});

        new RemoveObsoleteMessagesTask(memory).run();
        // Only the backdated row is removed, so one record remains and the table is not empty.
        assertEquals(1, memory.getRecordCount());
        assertEquals(false, memory.isTableEmpty());
    }
}
