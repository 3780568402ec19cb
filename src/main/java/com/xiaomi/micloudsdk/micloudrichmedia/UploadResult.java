/*
 * Immutable result of an upload, built from the server's JSON reply by fromJson.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.text.TextUtils;

import org.json.JSONObject;

public class UploadResult {
    public final String fileId;
    public final String shareId;
    public final String downloadUrl;
    public final long expireAt;

    private UploadResult(String fileId, String shareId, long expireAt, String downloadUrl) {
        this.fileId = fileId;
        this.shareId = shareId;
        this.expireAt = expireAt;
        this.downloadUrl = downloadUrl;
    }

    public static UploadResult fromJson(JSONObject uploadResult) {
        // Missing keys give null strings and an expireAt of 0. The download URL key is the
        // lowercase "downloadurl".
        String fileId = uploadResult.optString("fileId", null);
        String shareId = uploadResult.optString("shareId", null);
        String downloadUrl = uploadResult.optString("downloadurl", null);
        long expireAt = uploadResult.optLong("expireAt", 0);

        // A reply with neither a file id nor a share id yields null instead of a result.
        if (TextUtils.isEmpty(fileId) && TextUtils.isEmpty(shareId)) {
            return null;
        }
        return new UploadResult(fileId, shareId, expireAt, downloadUrl);
    }
}
