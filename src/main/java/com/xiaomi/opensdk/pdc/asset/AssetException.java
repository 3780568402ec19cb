package com.xiaomi.opensdk.pdc.asset;

/** An asset of a record could not be uploaded, committed or fetched. */
public class AssetException extends Exception {
    public AssetException(String message, Throwable cause) {
        super(message, cause);
    }
}
