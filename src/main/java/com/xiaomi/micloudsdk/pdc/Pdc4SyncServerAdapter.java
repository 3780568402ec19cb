/*
 * Adapts the SyncServer contract to the PDC v4.1 record service: each record or asset operation
 * becomes a map of string parameters sent with Pdc4Utils.requestServer to a URL from the
 * generator, and the SyncOperationResult is handed to a Pdc4Utils parser or copied into a
 * SyncModels.AssetResult. Every generated URL and path uses the appId and spaceId fixed at
 * construction. Asset calls turn SyncException into AssetException, while record calls let
 * SyncException propagate. getCreateJson, getDeleteJson and getUpdateJson build the same payloads
 * as create, delete and update, but return them as path-plus-params objects instead of sending
 * them.
 */
package com.xiaomi.micloudsdk.pdc;

import android.util.Log;

import com.xiaomi.micloudsdk.pdc.utils.Pdc4Utils;
import com.xiaomi.micloudsdk.pdc.utils.Pdc4Utils.SyncOperationResult;
import com.xiaomi.opensdk.pdc.BatchUploadOperation;
import com.xiaomi.opensdk.pdc.SyncException;
import com.xiaomi.opensdk.pdc.SyncListResult;
import com.xiaomi.opensdk.pdc.asset.AssetException;
import com.xiaomi.opensdk.pdc.CreateRequest;
import com.xiaomi.opensdk.pdc.DeleteRequest;
import com.xiaomi.opensdk.pdc.DownloadRequest;
import com.xiaomi.opensdk.pdc.DownloadResponse;
import com.xiaomi.opensdk.pdc.SyncPageResponse;
import com.xiaomi.opensdk.pdc.SyncHelper;
import com.xiaomi.opensdk.pdc.RecordResponse;
import com.xiaomi.opensdk.pdc.SyncUtils;
import com.xiaomi.opensdk.pdc.JsonResponse;
import com.xiaomi.opensdk.pdc.SyncState;
import com.xiaomi.opensdk.pdc.SyncServer;
import com.xiaomi.opensdk.pdc.UpdateRequest;
import com.xiaomi.opensdk.pdc.ConflictResponse;
import com.xiaomi.opensdk.pdc.SyncRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pdc4SyncServerAdapter implements SyncServer {
    private static final String TAG = "Pdc4SyncServerAdapter";
    private final String mAppId;
    private final String mSpaceId;
    /**
     * Supplies every endpoint this adapter uses; it is set only in the constructors.
     */
    private Pdc4SyncServerUrlGenerator mUrlGenerator;

    /**
     * Uses a freshly built default generator.
     */
    public Pdc4SyncServerAdapter(String appId, String spaceId) {
        this.mAppId = appId;
        this.mSpaceId = spaceId;
        this.mUrlGenerator = new Pdc4SyncServerUrlGenerator();
    }

    /**
     * The given generator is stored as is, with no null check.
     */
    public Pdc4SyncServerAdapter(String appId, String spaceId, Pdc4SyncServerUrlGenerator generator) {
        this.mAppId = appId;
        this.mSpaceId = spaceId;
        this.mUrlGenerator = generator;
    }

    /**
     * Shared by create and getCreateJson, so both send the same record shape. putOpt skips null
     * values, so id, uniqueKey and parentId are sent only when the request has them. type and
     * contentJson always go through put.
     */
    private JSONObject getCreateRecordJson(CreateRequest createRequest) throws SyncException {
        try {
            JSONObject createRecord = new JSONObject();
            createRecord.put("type", createRequest.getType());
            createRecord.putOpt("id", createRequest.getId());
            createRecord.putOpt("uniqueKey", createRequest.getUniqueKey());
            createRecord.putOpt("parentId", createRequest.getParentId());
            createRecord.put("contentJson", createRequest.getContent());
            JSONArray assetJsonArray = createRequest.getAssets();
            // An empty asset array adds no assetList key, just as a null one does, so the server
            // never receives "assetList": [].
            if (assetJsonArray != null && assetJsonArray.length() != 0) {
                createRecord.put("assetList", createRequest.getAssets());
            }
            // Each record built here is marked "normal", whatever the request holds.
            createRecord.put("status", "normal");
            return createRecord;
        } catch (JSONException e) {
            Log.e(TAG, "getCreateRecordJson error", e);
            throw new SyncException("getCreateRecordJson error");
        }
    }

    /**
     * Same shape as the create record, except that id is written with put rather than putOpt. The
     * result is shared by update and getUpdateJson.
     */
    private JSONObject getUpdateRecordJson(UpdateRequest updateRequest) throws SyncException {
        try {
            JSONObject createRecord = new JSONObject();
            createRecord.put("type", updateRequest.getType());
            createRecord.put("id", updateRequest.getId());
            createRecord.putOpt("uniqueKey", updateRequest.getUniqueKey());
            createRecord.putOpt("parentId", updateRequest.getParentId());
            createRecord.put("contentJson", updateRequest.getContent());
            JSONArray assetJsonArray = updateRequest.getAssets();
            if (assetJsonArray != null && assetJsonArray.length() != 0) {
                createRecord.put("assetList", updateRequest.getAssets());
            }
            createRecord.put("status", "normal");
            return createRecord;
        } catch (JSONException e) {
            Log.e(TAG, "getUpdateRecordJson error", e);
            throw new SyncException("getUpdateRecordJson error");
        }
    }

    /**
     * Each request's own toJson output becomes one array element, in the operation's iteration
     * order. The whole array goes as a single string field, so an empty operation posts
     * "batchContent" = "[]".
     */
    public SyncListResult batchUpload(BatchUploadOperation operation) throws SyncException {
        Map<String, String> postEntity = new HashMap<>();
        JSONArray records = new JSONArray();
        for (SyncRequest request : operation) {
            records.put(request.toJson());
        }
        postEntity.put("batchContent", records.toString());
        // false marks a write; the read calls in this class (download, fetchRecord, getAssetUrl,
        // requestDownload) pass true.
        SyncOperationResult result = Pdc4Utils.
                requestServer(false, mUrlGenerator.getBatchUploadRequestUrl(mAppId, mSpaceId), postEntity);
        return Pdc4Utils.parseBatchUploadResult(result);
    }

    /**
     * commit the uploaded asset's storage info
     */
    public SyncModels.AssetResult commitAsset(String storageKey, assetstorage.CommitAsset commitAsset) throws AssetException {
        // storageKey travels as the "type" parameter.
        Map<String, String> postEntity = new HashMap<>();
        postEntity.put("type", storageKey);
        try {
            JSONObject storage = new JSONObject();
            JSONObject fullJson = commitAsset.getStorage();
            // The storage JSON is wrapped one level deep, e.g. {"k":1} is sent as fullJson =
            // {"storage":{"k":1}}.
            storage.put("storage", fullJson);
            postEntity.put("fullJson", storage.toString());
            Log.d(TAG, "commitAsset:" + postEntity);
        } catch (JSONException e) {
            throw new AssetException("JSONException in commitAsset", e);
        }
        String url = mUrlGenerator.getCommitAssetRequestUrl(mAppId, mSpaceId);
        SyncOperationResult result;
        try {
            result = Pdc4Utils.requestServer(false, url, postEntity);
        } catch (SyncException e) {
            Log.e(TAG, "commitAsset SyncException", e);
            // Callers of the asset methods only handle AssetException, so the SyncException is
            // kept as the cause.
            throw new AssetException("SyncException in commitAsset", e);
        }
        return new SyncModels.AssetResult(result.isSuccess, result.description,
                result.errorType, result.code, result.retryTime, result.result,
                result.code, result.data);
    }

    @Override
    public ConflictResponse create(CreateRequest createRequest) throws SyncException {
        Map<String, String> postEntity = new HashMap<>();
        postEntity.put("record", getCreateRecordJson(createRequest).toString());
        String url = mUrlGenerator.getCreateRequestUrl(mAppId, mSpaceId);
        SyncOperationResult result = Pdc4Utils.requestServer(false, url, postEntity);
        return Pdc4Utils.parseUploadResult(result);
    }

    @Override
    public ConflictResponse delete(DeleteRequest deleteRequest) throws SyncException {
        Map<String, String> postEntity = new HashMap<>();
        // The record id goes both into the URL path built from deleteRequest and into the
        // parameters.
        postEntity.put("type", deleteRequest.getType());
        postEntity.put("id", deleteRequest.getId());
        // The eTag is sent as decimal text, e.g. 42L becomes "42". getDeleteJson puts the same
        // value as a JSON number instead.
        postEntity.put("eTag", Long.toString(deleteRequest.getETag()));
        String url = mUrlGenerator.getDeleteRequestUrl(mAppId, mSpaceId, deleteRequest);
        SyncOperationResult result = Pdc4Utils.requestServer(false, url, postEntity);
        return Pdc4Utils.parseUploadResult(result);
    }

    @Override
    public DownloadResponse download(DownloadRequest downloadRequest) throws SyncException {
        Map<String, String> getEntity = new HashMap<>();
        // When the token is null, no syncToken parameter is sent at all.
        if (downloadRequest.getSyncToken() != null) {
            getEntity.put("syncToken", downloadRequest.getSyncToken());
        }
        // Each page asks for at most 200 changes.
        getEntity.put("limit", String.valueOf(200));
        String url = mUrlGenerator.getDownloadRequestUrl(mAppId, mSpaceId);
        SyncOperationResult result = Pdc4Utils.requestServer(true, url, getEntity);
        return Pdc4Utils.parseDownloadResult(result);
    }

    public SyncPageResponse fetchChildren(SyncHelper syncHelper) throws SyncException {
        new HashMap<>();
        // Always fails with a NullPointerException.
        throw null;
    }

    public RecordResponse fetchRecord(SyncUtils syncUtils) throws SyncException {
        // No query parameters are sent; the record is identified only through the URL the
        // generator builds from syncUtils.
        Map<String, String> getEntity = new HashMap();
        String url = this.mUrlGenerator.getFetchRecordRequestUrl(this.mAppId, this.mSpaceId, syncUtils);
        SyncOperationResult result = Pdc4Utils.requestServer(true, url, getEntity);
        return Pdc4Utils.parseFetchRecordResult(result);
    }

    public JsonResponse fetchRecordsByIndex(SyncState fetcher) throws SyncException {
        new HashMap<>();
        // Always fails with a NullPointerException.
        throw null;
    }

    public String getAppId() {
        return this.mAppId;
    }

    /**
     * asset.id selects the URL path, asset.type becomes the "type" parameter, and the syncToken
     * argument is sent as the "id" parameter.
     */
    public SyncModels.AssetResult getAssetUrl(String syncToken, SyncModels.SyncAsset asset) throws AssetException {
        Map<String, String> getEntity = new HashMap<>();
        getEntity.put("type", asset.type);
        getEntity.put("id", syncToken);

        Log.d(TAG, "getAssetUrl:" + getEntity);
        String url = mUrlGenerator.getAssetUrlRequestUrl(mAppId, mSpaceId, asset);
        SyncOperationResult operationResult;
        try {
            operationResult = Pdc4Utils.requestServer(true, url, getEntity);
        } catch (SyncException e) {
            Log.e(TAG, "getAssetUrl SyncException", e);
            throw new AssetException("SyncException in getAssetUrl", e);
        }

        return new SyncModels.AssetResult(operationResult.isSuccess, operationResult.description,
                operationResult.errorType, operationResult.code, operationResult.retryTime, operationResult.result,
                operationResult.code, operationResult.data);
    }

    @Override
    public JSONObject getCreateJson(CreateRequest createRequest) throws SyncException {
        try {
            JSONObject params = new JSONObject();
            params.put("record", getCreateRecordJson(createRequest));
            JSONObject request = new JSONObject();
            // The path variant omits PDC.URL_SYNC_BASE, unlike getCreateRequestUrl used by create.
            request.put("path", mUrlGenerator.getCreateRequestPath(mAppId, mSpaceId));
            request.put("params", params);
            return request;
        } catch (JSONException e) {
            Log.e(TAG, "getCreateJson error", e);
            throw new SyncException("getCreateJson error");
        }
    }

    @Override
    public JSONObject getDeleteJson(DeleteRequest deleteRequest) throws SyncException {
        try {
            JSONObject params = new JSONObject();
            params.put("type", deleteRequest.getType());
            params.put("id", deleteRequest.getId());
            // The eTag stays a long, so here it becomes a JSON number rather than the string form
            // used by delete.
            params.put("eTag", deleteRequest.getETag());
            JSONObject request = new JSONObject();
            request.put("path", mUrlGenerator.getDeleteRequestPath(mAppId, mSpaceId, deleteRequest));
            request.put("params", params);
            return request;
        } catch (JSONException e) {
            Log.e(TAG, "getDeleteJson error", e);
            throw new SyncException("getDeleteJson error");
        }
    }

    public String getSpaceId() {
        return this.mSpaceId;
    }

    @Override
    public JSONObject getUpdateJson(UpdateRequest updateRequest) throws SyncException {
        try {
            JSONObject params = new JSONObject();
            params.put("record", getUpdateRecordJson(updateRequest));
            // Stored as a JSON number here, whereas update sends it as a decimal string.
            params.put("eTag", updateRequest.getETag());
            JSONObject request = new JSONObject();
            request.put("path", mUrlGenerator.getUpdateRequestPath(mAppId, mSpaceId, updateRequest));
            request.put("params", params);
            return request;
        } catch (JSONException e) {
            Log.e(TAG, "getUpdateJson error", e);
            throw new SyncException("getUpdateJson error");
        }
    }
    /**
     * asset.id goes into the URL path, while key is sent as the "id" parameter and asset.type as
     * "type".
     */
    public SyncModels.AssetResult requestDownload(String key, SyncModels.SyncAsset asset) throws AssetException {
        Map<String, String> getEntity = new HashMap<>();
        getEntity.put("type", asset.type);
        getEntity.put("id", key);

        Log.d(TAG, "requestDownload:" + getEntity);
        String url = mUrlGenerator.getRequestDownloadRequestUrl(mAppId, mSpaceId, asset);
        SyncOperationResult operationResult;
        try {
            operationResult = Pdc4Utils.requestServer(true, url, getEntity);
        } catch (SyncException e) {
            Log.e(TAG, "requestDownload SyncException", e);
            throw new AssetException("SyncException in requestDownload", e);
        }

        return new SyncModels.AssetResult(operationResult.isSuccess, operationResult.description,
                operationResult.errorType, operationResult.code, operationResult.retryTime, operationResult.result,
                operationResult.code, operationResult.data);
    }

    /**
     * Mirrors commitAsset: storageKey becomes "type" and the storage JSON is wrapped as
     * {"storage": ...} in fullJson. The request goes to the upload endpoint instead of the commit
     * endpoint.
     */
    public SyncModels.AssetResult requestUploadAsset(String storageKey, assetstorage.UploadAsset uploadAsset) throws AssetException {
        Map<String, String> postEntity = new HashMap<>();
        postEntity.put("type", storageKey);
        try {
            JSONObject storage = new JSONObject();
            JSONObject fullJson = uploadAsset.getStorage();
            storage.put("storage", fullJson);
            postEntity.put("fullJson", storage.toString());
            Log.d(TAG, "requestUploadAsset:" + postEntity);
        } catch (JSONException e) {
            throw new AssetException("JSONException in requestUploadAsset", e);
        }

        String url = mUrlGenerator.getRequestUploadAssetRequestUrl(mAppId, mSpaceId);
        SyncOperationResult operationResult;
        try {
            operationResult = Pdc4Utils.requestServer(false, url, postEntity);
        } catch (SyncException e) {
            Log.e(TAG, "requestUploadAsset SyncException", e);
            throw new AssetException("SyncException in requestUploadAsset", e);
        }

        return new SyncModels.AssetResult(operationResult.isSuccess, operationResult.description,
                operationResult.errorType, operationResult.code, operationResult.retryTime, operationResult.result,
                operationResult.code, operationResult.data);
    }

    @Override
    public ConflictResponse update(UpdateRequest updateRequest) throws SyncException {
        Map<String, String> postEntity = new HashMap<>();
        postEntity.put("record", getUpdateRecordJson(updateRequest).toString());
        postEntity.put("eTag", Long.toString(updateRequest.getETag()));
        String url = mUrlGenerator.getUpdateRequestUrl(mAppId, mSpaceId, updateRequest);
        SyncOperationResult result = Pdc4Utils.requestServer(false, url, postEntity);
        return Pdc4Utils.parseUploadResult(result);
    }
}
