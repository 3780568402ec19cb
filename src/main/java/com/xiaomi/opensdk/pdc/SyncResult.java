/*
 * An immutable base of sync answers. The constructor fixes six values, and plain getters read them
 * back. Nothing is checked, so an answer marked successful can still carry whatever error type,
 * code, message and sync id the caller passed. The local timestamp is only what the caller
 * supplied at construction.
 */
package com.xiaomi.opensdk.pdc;

/** The common part of every sync answer: whether it worked, why not, and when. */
public class SyncResult {
    private final boolean success;
    private final String message;
    private final Constants.ErrorType error;
    private final int errorCode;
    private final long localTimestamp;
    private final String syncId;

    public SyncResult(boolean success, String message, Constants.ErrorType error, int errorCode, long localTimestamp,
            String syncId) {
        this.success = success;
        this.message = message;
        this.error = error;
        this.errorCode = errorCode;
        this.localTimestamp = localTimestamp;
        this.syncId = syncId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Constants.ErrorType getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public String getSyncId() {
        return syncId;
    }
}
