/*
 * Describes one record to create and hands itself to a SyncServer, which both builds its JSON body
 * and performs the create. toJson asks the server once and keeps the result, while execute goes
 * straight to server.create. All fields except the cache are final, so a request cannot change
 * after construction.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreateRequest implements SyncRequest {
    /**
     * Filled by the first toJson call that gets a non-null object; later calls return that same
     * object even if content was changed in the meantime.
     */
    private JSONObject cache = null;
    private final JSONArray assets;
    private final JSONObject content;
    private final String id;
    private final String parentId;
    private final SyncServer syncServer;
    private final String type;
    private final String uniqueKey;

    /**
     * Same as the full constructor with no assets.
     */
    public CreateRequest(SyncServer server, String id, String uniqueKey, String parentId, String type, JSONObject content) {
        this(server, id, uniqueKey, parentId, type, content, null);
    }

    /**
     * server, type and content are required. id (the server gives a new record its id),
     * uniqueKey, parentId and assets may be null, and the shorter constructor passes null assets.
     */
    public CreateRequest(SyncServer server, String id, String uniqueKey, String parentId, String type, JSONObject content, JSONArray assets) {
        // Throws before any field is assigned, so no half-built request exists.
        if (server == null || type == null || content == null) {
            throw new IllegalArgumentException("null parameters");
        }
        this.syncServer = server;
        this.id = id;
        this.uniqueKey = uniqueKey;
        this.parentId = parentId;
        this.type = type;
        this.content = content;
        this.assets = assets;
    }

    @Override
    public JSONObject toJson() throws SyncException {
        // If getCreateJson throws or returns null, nothing is kept and the next call asks the
        // server again.
        if (this.cache == null) {
            this.cache = this.syncServer.getCreateJson(this);
        }
        return this.cache;
    }

    /**
     * Does not call toJson itself; any JSON building happens inside the server's create.
     */
    public ConflictResponse execute() throws SyncException {
        return this.syncServer.create(this);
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

    public JSONArray getAssets() {
        return this.assets;
    }
}
