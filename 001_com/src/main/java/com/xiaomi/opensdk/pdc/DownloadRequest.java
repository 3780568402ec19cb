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

    public String getId() {
        return this.id;
    }
}
