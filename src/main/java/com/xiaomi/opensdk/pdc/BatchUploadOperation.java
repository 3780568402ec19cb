/*
 * An ArrayList of SyncRequest objects that also holds a private SyncServer field.
 */
package com.xiaomi.opensdk.pdc;

import java.util.ArrayList;

public class BatchUploadOperation extends ArrayList<SyncRequest> {
    private static final long serialVersionUID = 1;
    private SyncServer mSyncServer;
}
