/*
 * Lists the query parameters signed along with a resource, each holding the name it appears under
 * in the query; the list declares no constants, so nothing is added to the signed resource.
 */
package com.android.bluetooth.ble.app;

/**
 * Query parameters that DownloadUrlSigner signs as part of the resource. Download links carry
 * none: their only parameters are the key id, the expiry and the signature itself.
 */
public enum MiuiDownloadSignature$SubResource {
    /**
     * The lone semicolon ends an empty constant list, so the constructor and getParamName are
     * never reached.
     */
    ;

    private final String paramName;

    MiuiDownloadSignature$SubResource(String paramName) {
        this.paramName = paramName;
    }

    public String getParamName() {
        return paramName;
    }
}
