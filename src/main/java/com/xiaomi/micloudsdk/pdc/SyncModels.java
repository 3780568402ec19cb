/*
 * Holds two immutable value types for asset calls. SyncAsset pairs an asset id with its type.
 * AssetResult bundles one call's whole outcome: success flag, description, error type and code,
 * retry time, the raw result JSON, the answer's code and its data part.
 */
package com.xiaomi.micloudsdk.pdc;

import com.xiaomi.opensdk.pdc.Constants;

import org.json.JSONObject;

/** The asset calls' models. */
public class SyncModels {
    public static class SyncAsset {
        public final String id;
        public final String type;

        public SyncAsset(String id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    public static class AssetResult {
        public final boolean isSuccess;
        public final String description;
        public final Constants.ErrorType errorType;
        public final int errorCode;
        public final long retryTime;
        public final JSONObject result;
        public final int code;
        /**
         * Only the references are final, so later changes to the result or data JSONObject still
         * show through this object.
         */
        public final JSONObject data;

        public AssetResult(boolean isSuccess, String description, Constants.ErrorType errorType, int errorCode,
                long retryTime, JSONObject result, int code, JSONObject data) {
            this.isSuccess = isSuccess;
            this.description = description;
            this.errorType = errorType;
            this.errorCode = errorCode;
            this.retryTime = retryTime;
            this.result = result;
            this.code = code;
            this.data = data;
        }
    }
}
