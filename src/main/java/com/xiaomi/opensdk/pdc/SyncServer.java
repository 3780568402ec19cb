/*
 * Backend that the request classes call into: create, update and delete each have a method that
 * builds the JSON body and one that executes the call, while download has only the executing
 * method.
 */
package com.xiaomi.opensdk.pdc;

import org.json.JSONObject;

public interface SyncServer {
    ConflictResponse create(CreateRequest createRequest) throws SyncException;

    ConflictResponse delete(DeleteRequest deleteRequest) throws SyncException;

    DownloadResponse download(DownloadRequest downloadRequest) throws SyncException;

    JSONObject getCreateJson(CreateRequest createRequest) throws SyncException;

    JSONObject getDeleteJson(DeleteRequest deleteRequest) throws SyncException;

    JSONObject getUpdateJson(UpdateRequest updateRequest) throws SyncException;

    ConflictResponse update(UpdateRequest updateRequest) throws SyncException;
}
