/*
 * Builds an EventData from the attributes and hands it, with a copy of the map, to the
 * DiskEventStore singleton; sync chooses between the direct database write and the store's queued
 * path.
 */
package app.messaging;

import org.json.JSONObject;

import event.EventData;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes one event, whose payload is the attribute map, to the disk event store: at once when
 * sync is set, else through the store's task runner (which also triggers the upload).
 */
final class DataWriter {
    private DataWriter() {
    }

    static void write(String appId, String topic, String eventName, String packageName, Map attributes, boolean sync) {
        // Null attributes become an empty map, so both the JSON payload and the store get a
        // non-null map.
        Map params = attributes == null ? new HashMap() : attributes;
        EventData event = new EventData(appId, packageName, eventName, 0, new JSONObject(params));
        DiskEventStore store = DiskEventStore.getInstance();
        if (sync) {
            // A new HashMap on each call, so the store's map does not change with the caller's.
            store.addEventToDatabase(appId, topic, event, new HashMap(params));
        } else {
            store.addEvent(appId, topic, event, new HashMap(params));
        }
    }
}
