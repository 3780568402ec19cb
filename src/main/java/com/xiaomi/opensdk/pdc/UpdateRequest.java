/*
 * Describes a change to an existing record, named by id and tied to its eTag, and hands itself to
 * a SyncServer both for its JSON body and for the update call. The JSON is asked for once and
 * kept, and every field except the cache is final, so a request cannot change after construction.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdateRequest implements SyncRequest {
    private final JSONArray assets;
    /**
     * Set by the first toJson that gets a non-null object; the same object is returned afterwards,
     * even if content was changed meanwhile.
     */
    private JSONObject cache = null;
    private final JSONObject content;
    private final long eTag;
    private final String id;
    private final String parentId;
    private final SyncServer syncServer;
    private final String type;
    private final String uniqueKey;

    public UpdateRequest(SyncServer server, String id, String uniqueKey, String parentId, String type, JSONObject content, long eTag) {
        this(server, id, uniqueKey, parentId, type, content, eTag, null);
    }

    /**
     * server, id, type and content are required, and an eTag of -1 is rejected. uniqueKey,
     * parentId and assets may be null, and the shorter constructor passes null assets.
     */
    public UpdateRequest(SyncServer server, String id, String uniqueKey, String parentId, String type, JSONObject content, long eTag, JSONArray assets) {
        // Unlike CreateRequest, id is checked too, and the message reads null parameters even when
        // only the eTag is refused; an eTag of 0 passes.
        if (server == null || id == null || type == null || content == null || eTag == -1) {
            throw new IllegalArgumentException("null parameters");
        }
        this.syncServer = server;
        this.id = id;
        this.uniqueKey = uniqueKey;
        this.parentId = parentId;
        this.type = type;
        this.content = content;
        this.eTag = eTag;
        this.assets = assets;
    }

    @Override
    public JSONObject toJson() throws SyncException {
        // If getUpdateJson throws, the exception reaches the caller and nothing is cached, so a
        // later call asks the server again.
        if (this.cache == null) {
            this.cache = this.syncServer.getUpdateJson(this);
        }
        return this.cache;
    }

    /**
     * Does not call toJson itself; any JSON building happens inside the server's update.
     */
    public ConflictResponse execute() throws SyncException {
        return this.syncServer.update(this);
    }

    public String getId() {
        return this.id;
    }

    public String getUniqueKey() {
        return this.uniqueKey;
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getType() {
        return this.type;
    }

    public JSONObject getContent() {
        return this.content;
    }

    /**
     * Never -1, since the constructor refuses that value.
     */
    public long getETag() {
        return this.eTag;
    }

    public JSONArray getAssets() {
        return this.assets;
    }
}
