package com.xiaomi.opensdk.pdc;

public class DownloadRequest {
    private final String id;
    private final SyncServer server;

    /**
     * Only server is checked; id may be null and goes to the server unchanged.
     */
    public DownloadRequest(SyncServer server, String id) {
        if (server == null) {
            throw new IllegalArgumentException("null parameters");
        }
        this.server = server;
        this.id = id;
    }

    public DownloadResponse execute() throws SyncException {
        return this.server.download(this);
    }

    /** The id passed to a download is the sync token where the listing goes on (null: from the start). */
    public String getSyncToken() {
        return this.id;
    }

    public String getId() {
        return this.id;
    }
}
