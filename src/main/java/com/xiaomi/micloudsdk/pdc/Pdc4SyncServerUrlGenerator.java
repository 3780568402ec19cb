/*
 * Builds the PDC v4.1 endpoint strings for one app and space by substituting URL-encoded ids into
 * fixed templates with String.format. URLEncoder.encode uses form encoding, so "a b/c" becomes
 * "a+b%2Fc". Create, update and delete have a path-only method, which the adapter embeds in JSON
 * request objects, plus a Url method that prefixes PDC.URL_SYNC_BASE. The other endpoints put the
 * base directly into the format template. Record and asset ids come from the request or asset
 * objects, so a null id reaches URLEncoder.encode unchecked.
 */
package com.xiaomi.micloudsdk.pdc;

import com.xiaomi.micloudsdk.utils.MiCloudConstants.PDC;
import com.xiaomi.opensdk.pdc.DeleteRequest;
import com.xiaomi.opensdk.pdc.SyncHelper;
import com.xiaomi.opensdk.pdc.SyncUtils;
import com.xiaomi.opensdk.pdc.UpdateRequest;

import java.net.URLEncoder;

public class Pdc4SyncServerUrlGenerator {
    /**
     * Path only, with no base. For appId "a" and spaceId "s" it yields
     * /mic/pdc/v4.1/apps/a/spaces/s/records.
     */
    public String getCreateRequestPath(String appId, String spaceId) {
        return String.format("/mic/pdc/v4.1/apps/%s/spaces/%s/records",
                URLEncoder.encode(appId), URLEncoder.encode(spaceId));
    }

    /**
     * The full URL is simply the base followed by the path.
     */
    public String getCreateRequestUrl(String appId, String spaceId) {
        return PDC.URL_SYNC_BASE + getCreateRequestPath(appId, spaceId);
    }

    /**
     * The encoded record id is taken from deleteRequest and followed by /delete.
     */
    public String getDeleteRequestPath(String appId, String spaceId, DeleteRequest deleteRequest) {
        return String.format("/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/delete",
                URLEncoder.encode(appId), URLEncoder.encode(spaceId), URLEncoder.encode(deleteRequest.getId()));
    }

    public String getDeleteRequestUrl(String appId, String spaceId, DeleteRequest deleteRequest) {
        return PDC.URL_SYNC_BASE + getDeleteRequestPath(appId, spaceId, deleteRequest);
    }

    /**
     * Resolves to the same address as getCreateRequestUrl. The adapter tells the two apart by
     * passing true for download and false for create to requestServer.
     */
    public String getDownloadRequestUrl(String appId, String spaceId) {
        return String.format(PDC.URL_SYNC_BASE + "/mic/pdc/v4.1/apps/%s/spaces/%s/records",
                URLEncoder.encode(appId), URLEncoder.encode(spaceId));
    }

    public String getFetchChildrenRequestUrl(String appId, String spaceId, SyncHelper utils) {
        new StringBuilder().append(PDC.URL_SYNC_BASE)
                .append("/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/children");
        URLEncoder.encode(appId);
        URLEncoder.encode(spaceId);
        // Always fails with a NullPointerException.
        throw null;
    }

    public String getFetchRecordRequestUrl(String appId, String spaceId, SyncUtils syncUtils) {
        new StringBuilder().append(PDC.URL_SYNC_BASE)
                .append("/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s");
        URLEncoder.encode(appId);
        URLEncoder.encode(spaceId);
        // Always fails with a NullPointerException.
        throw null;
    }

    /**
     * Adds the fixed segment "index" after records.
     */
    public String getFetchRecordsByIndexRequestUrl(String appId, String spaceId) {
        return String.format(PDC.URL_SYNC_BASE + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/index",
                URLEncoder.encode(appId), URLEncoder.encode(spaceId));
    }

    /**
     * The batch endpoint takes the whole array of records in one call.
     */
    public String getBatchUploadRequestUrl(String appId, String spaceId){
       return String.format(PDC.URL_SYNC_BASE + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/batch",
                URLEncoder.encode(appId), URLEncoder.encode(spaceId));
    }

    /**
     * The upload-request and commit endpoints share the records/assets prefix and differ only in
     * their last segment.
     */
    public String getRequestUploadAssetRequestUrl(String appId, String spaceId){
       return String.format(PDC.URL_SYNC_BASE + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/upload",
                URLEncoder.encode(appId), URLEncoder.encode(spaceId));
    }

    public String getCommitAssetRequestUrl(String appId, String spaceId) {
       return String.format(PDC.URL_SYNC_BASE + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/commit",
                URLEncoder.encode(appId), URLEncoder.encode(spaceId));
    }
    /**
     * The encoded asset.id is the final path segment; asset.type is not used here.
     */
    public String getRequestDownloadRequestUrl(String appId, String spaceId, SyncModels.SyncAsset asset){
        return String.format(PDC.URL_SYNC_BASE + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/%s",
                URLEncoder.encode(appId), URLEncoder.encode(spaceId), URLEncoder.encode(asset.id));
    }
   /**
    * Same as the asset download address, with /playurl appended.
    */
   public String getAssetUrlRequestUrl(String appId, String spaceId, SyncModels.SyncAsset asset){
       return String.format(PDC.URL_SYNC_BASE + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/%s/playurl",
                URLEncoder.encode(appId), URLEncoder.encode(spaceId), URLEncoder.encode(asset.id));
    }
    /**
     * The encoded record id comes from updateRequest and is followed by /update.
     */
    public String getUpdateRequestPath(String appId, String spaceId, UpdateRequest updateRequest) {
        return String.format("/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/update",
                URLEncoder.encode(appId), URLEncoder.encode(spaceId), URLEncoder.encode(updateRequest.getId()));
    }

    /**
     * Prefixes the base to the path, matching the create and delete Url methods.
     */
    public String getUpdateRequestUrl(String appId, String spaceId, UpdateRequest updateRequest) {
        return PDC.URL_SYNC_BASE + getUpdateRequestPath(appId, spaceId, updateRequest);
    }
}
