/*
 * An immutable value object that a store fills once for each row it reads and then hands to the
 * upload path. Every field is set in the constructor and only read afterwards, so a message never
 * changes once it is built.
 */
package queue;

import java.util.Map;

/**
 * One stored event as the event stores read it back for upload: its row id, project, topic,
 * decrypted data, attribute map, status (the row's encryption flag, 1 for gzip-and-encrypt) and
 * the time it was stored.
 */
public class QueuedMessage {
    private final long id;
    private final String projectId;
    private final String topic;
    private final String data;
    /**
     * A raw Map, stored as given and not copied, so any later change the caller makes to it shows
     * through getAttributes.
     */
    private final Map attributes;
    private final int status;
    private final long timestamp;

    public QueuedMessage(long id, String projectId, String topic, String data, Map attributes, int status, long timestamp) {
        this.id = id;
        this.projectId = projectId;
        this.topic = topic;
        this.data = data;
        this.attributes = attributes;
        this.status = status;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTopic() {
        return topic;
    }

    public String getData() {
        return data;
    }

    public Map getAttributes() {
        return attributes;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
