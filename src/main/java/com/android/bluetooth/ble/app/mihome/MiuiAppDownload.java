/*
 * Opens the app market's floating detail page for the smart-home package and asks it to start
 * downloading. startDownload builds a query-string URI from fixed referrer, client id and
 * signature values plus the caller's package name, then passes it to market SDK calls. A null
 * context makes the method a no-op, and any exception is only logged.
 */
package com.android.bluetooth.ble.app.mihome;

import android.content.Context;
import android.util.Log;

public class MiuiAppDownload {

    private final int sourceType = 1;
    private final String referrer = "closetoadding";
    private final String appId = "YOUR_APP_CLIENT_ID";
    private final String appSignature = "70:14:78:A1:E3:B4:B7:E3:B4:B7:E3:97:8E:A6:94:69:41:0F:13";
    private final String detailUri = "market://details/detailfloat?";
    private final String targetPackage = "com.xiaomi.smarthome";

    Context context;

    public MiuiAppDownload(Context context) {
        this.context = context;
    }

    public void startDownload() {
        if (this.context == null) {
            return;
        }

        try {
            // prefix and append are empty strings, so senderPackageName and appSignature equal
            // their base values. The nonce parameter carries append (empty), while show_cta
            // carries the local named nonce, "true".
            String prefix = "";
            String ref = this.referrer;
            String appClientId = this.appId;
            String senderPackageName = this.context.getPackageName() + prefix;
            String appSignature = this.appSignature + prefix;
            String append = "";
            String nonce = "true";
            boolean startDownload = true;

            com.market.sdk.utils.a_2.b(this.context);
            com.market.sdk.k_2.b().a().a(detailUri + "packageName=" + this.targetPackage
                    + "&ref=" + ref
                    + "&appClientId=" + appClientId
                    + "&senderPackageName=" + senderPackageName
                    + "&appSignature=" + appSignature
                    + "&nonce=" + append
                    + "&show_cta=" + nonce
                    + "&overlayPosition=" + "1"
                    + "&startDownload="+ startDownload);
        } catch (Exception e) {
            Log.e("MiuiAppDownload", "Exception " + e);
        }
    }
}
