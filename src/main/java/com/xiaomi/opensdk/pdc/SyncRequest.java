/*
 * Any request that can produce its JSON body, possibly throwing SyncException.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONObject;

public interface SyncRequest {
    JSONObject toJson() throws SyncException;
}
