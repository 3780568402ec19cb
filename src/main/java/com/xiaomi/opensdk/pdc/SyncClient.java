/*
 * Turns each call into a one-off request object bound to the shared server and executes it at
 * once. Argument checks live in the request constructors, so bad arguments throw
 * IllegalArgumentException before the server is reached.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONObject;

public class SyncClient {
    /**
     * Every request built here uses this server; if it is null, each of the four calls throws
     * IllegalArgumentException.
     */
    public final SyncServer server;

    public SyncClient(SyncServer server) {
        this.server = server;
    }

    public ConflictResponse create(String id, String uniqueKey, String parentId, String type, JSONObject content) throws SyncException {
        return new CreateRequest(this.server, id, uniqueKey, parentId, type, content).execute();
    }

    public DownloadResponse download(String id) throws SyncException {
        return new DownloadRequest(this.server, id).execute();
    }

    public ConflictResponse delete(String id, String uniqueKey, long eTag) throws SyncException {
        return new DeleteRequest(this.server, id, uniqueKey, eTag).execute();
    }

    public ConflictResponse update(String id, String uniqueKey, String parentId, String type, JSONObject content, long eTag) throws SyncException {
        return new UpdateRequest(this.server, id, uniqueKey, parentId, type, content, eTag).execute();
    }
}
