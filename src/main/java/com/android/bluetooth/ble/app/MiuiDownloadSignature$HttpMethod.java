/*
 * GET is the only constant, so every signed link is for a download read.
 */
package com.android.bluetooth.ble.app;

/**
 * The HTTP method a presigned download link is signed for (DownloadUrlSigner).
 */
public enum MiuiDownloadSignature$HttpMethod {
    GET
}
