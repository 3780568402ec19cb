/*
 * Holds the storage JSON for an upload request in a final field; getStorage returns that same
 * reference.
 */
package assetstorage;

import org.json.JSONObject;

/** An asset to upload: the storage description the server is asked to prepare. */
public class UploadAsset {
    private final JSONObject storage;

    public UploadAsset(JSONObject storage) {
        this.storage = storage;
    }

    public JSONObject getStorage() {
        return storage;
    }
}
