/*
 * Names the one MAC algorithm that presigned download links are signed with.
 */
package com.android.bluetooth.ble.app;

/**
 * The MAC a presigned download link is signed with; the name is the JCE algorithm name.
 */
public enum MiuiDownloadSignature$SignAlgorithm {
    HMACSHA1
}
