/*
 * Holds the upload settings in one process-wide instance. All four start as empty strings until
 * setPubsub replaces them.
 */
package crypto;

/** The analytics upload config: the pubsub project and topic, and the key and id for coded batches. */
public class ConfigProvider {
    private static final ConfigProvider INSTANCE = new ConfigProvider();
    private volatile String projectId = "";
    private volatile String topic = "";
    private volatile String key = "";
    private volatile String sid = "";

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    public void setPubsub(String projectId, String topic, String key, String sid) {
        this.projectId = projectId;
        this.topic = topic;
        this.key = key;
        this.sid = sid;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTopic() {
        return topic;
    }

    /** {key (Base64), sid}. */
    public String[] getPubsubIds() {
        return new String[]{key, sid};
    }
}
