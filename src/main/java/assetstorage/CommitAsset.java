/*
 * Holds the storage JSON returned by an upload in a final field; getStorage returns that same
 * reference.
 */
package assetstorage;

import org.json.JSONObject;

/** An uploaded asset to commit: the storage description the upload returned. */
public class CommitAsset {
    private final JSONObject storage;

    public CommitAsset(JSONObject storage) {
        this.storage = storage;
    }

    public JSONObject getStorage() {
        return storage;
    }
}
