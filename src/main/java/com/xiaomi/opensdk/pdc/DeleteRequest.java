/*
 * Names a record to delete by id, unique key and eTag, and delegates both JSON building and the
 * delete itself to a SyncServer, keeping the JSON after the first request like the create and
 * update requests do.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONObject;

public final class DeleteRequest implements SyncRequest {
    private JSONObject cache = null;
    private final long eTag;
    private final String id;
    private final SyncServer syncServer;
    private final String uniqueKey;

    public DeleteRequest(SyncServer server, String id, String uniqueKey, long eTag) {
        // All three references are required and an eTag of -1 is refused; any other value, 0
        // included, passes, though the message still reads null parameters.
        if (server == null || id == null || uniqueKey == null || eTag == -1) {
            throw new IllegalArgumentException("null parameters");
        }
        this.syncServer = server;
        this.id = id;
        this.uniqueKey = uniqueKey;
        this.eTag = eTag;
    }

    @Override
    public JSONObject toJson() throws SyncException {
        // The first non-null JSON from the server is reused for every later call; a throw leaves
        // nothing cached.
        if (this.cache == null) {
            this.cache = this.syncServer.getDeleteJson(this);
        }
        return this.cache;
    }

    public ConflictResponse execute() throws SyncException {
        return this.syncServer.delete(this);
    }

    public String getId() {
        return this.id;
    }

    public String getUniqueKey() {
        return this.uniqueKey;
    }

    /** A delete names no record type. */
    public String getType() {
        return null;
    }

    public long getETag() {
        return this.eTag;
    }
}
