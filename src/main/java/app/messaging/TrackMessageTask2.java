/*
 * Handles one queued event off the caller's thread: it adds region details to the attribute map,
 * stores the event through DiskEventStore.addEventToDatabase, then asks UploadEngine to upload at
 * the event's priority.
 */
package app.messaging;

import app.core.EuCountries;
import app.core.Logger;
import app.core.RegionProvider;
import upload.engine.UploadEngine;
import event.EventData;

import android.text.TextUtils;

import java.util.Map;

class TrackMessageTask2 implements Runnable {
    final DiskEventStore manager;
    final Map attributes;
    final String projectId;
    final String topic;
    final EventData message;

    TrackMessageTask2(DiskEventStore manager, Map attributes, String projectId, String topic, EventData message) {
        this.manager = manager;
        this.attributes = attributes;
        this.projectId = projectId;
        this.topic = topic;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // Changes the caller's map in place; existing region or area values are kept, and a
            // null map skips this step.
            if (attributes != null) {
                String region = RegionProvider.getRegion();
                if (attributes.get("region") == null) {
                    attributes.put("region", region);
                }
                if (attributes.get("area") == null) {
                    // area is set to EU only when region is non-empty and its uppercase form is in
                    // EuCountries.countryCodes; otherwise area stays absent.
                    if (!TextUtils.isEmpty(region) && EuCountries.countryCodes.contains(region.toUpperCase())) {
                        attributes.put("area", "EU");
                    }
                }
            }
            // 存储DB
            manager.addEventToDatabase(projectId, topic, message, attributes);
            // 触发上传
            UploadEngine.getInstance().upload(message.getPriority(), false);
        } catch (Exception e) {
            // Any exception from enrichment, storage or the upload request is logged here and goes
            // no further.
            Logger.error("MessageOTManager", "EventManager.addTrackMessage exception: ", e);
        }
    }
}
