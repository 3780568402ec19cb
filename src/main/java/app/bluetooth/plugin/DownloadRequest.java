package app.bluetooth.plugin;

/** One plugin file to fetch: its object path in the host's bucket, and the name it is saved under in the app's files. */
public class DownloadRequest {
    public static final String DEFAULT_BUCKET = "bluetoothencrypt";
    public final String objectPath;
    public final String targetName;
    public final DownloadListener listener;
    public final DownloadValidator validator;
    public String bucket = DEFAULT_BUCKET;

    public DownloadRequest(String objectPath, String targetName, DownloadListener listener, DownloadValidator validator) {
        this.objectPath = objectPath;
        this.targetName = targetName;
        this.listener = listener;
        this.validator = validator;
    }

    String key() {
        return bucket + "/" + objectPath;
    }
}
