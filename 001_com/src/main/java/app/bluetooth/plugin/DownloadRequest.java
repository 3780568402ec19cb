package app.bluetooth.plugin;

/** One plugin file to fetch: where it goes (under the app's files), its object name and bucket on the host. */
public class DownloadRequest {
    public static final String DEFAULT_BUCKET = "bluetoothencrypt";
    public final String fileName;
    public final String url;
    public final DownloadListener listener;
    public final DownloadValidator validator;
    public String bucket = DEFAULT_BUCKET;

    public DownloadRequest(String fileName, String url, DownloadListener listener, DownloadValidator validator) {
        this.fileName = fileName;
        this.url = url;
        this.listener = listener;
        this.validator = validator;
    }

    String key() {
        return bucket + "/" + url;
    }
}
