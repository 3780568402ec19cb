package com.android.bluetooth.ble.app.confignet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppMarketLauncher {
    public static void openAppStore(String pkg, Context ctx) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + pkg));
            intent.setPackage("com.android.vending");
            // resolveActivity returns null when no activity in the store package handles the link;
            // the code then tries the https page, which any browser may open.
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
            } else {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
                if (intent1.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(intent1);
                } else {
                    Log.e("MiuiAppDownload", "Neither google play nor browser");
                }
            }
        } catch (Exception e){
            Log.e("MiuiAppDownload", "GoogleMarket Intent not found" + e);
        }
    }

    public static void showDownloadFloat(String pkg, Context ctx) {
        if (ctx == null) return;
        try {
            String senderPackageName = ctx.getPackageName();
            com.market.sdk.utils.a_2.b(ctx);
            // The query asks the panel to start the download at once and to launch the app once it
            // is installed; senderPackageName is the caller's own package.
            com.market.sdk.k_2.b().a()
                    .a("market://details/detailfloat?packageName=" + pkg
                    + "&ref=closetoadding&appClientId=YOUR_APP_CLIENT_ID&senderPackageName=" + senderPackageName
                    + "&appSignature=YOUR_APP_SIGNATURE&nonce=&show_cta=true&launchWhenInstalled=true&overlayPosition=1&startDownload=true");
        } catch (Exception e) {
            Log.e("MiuiAppDownload", "Exception " + e);
        }
    }
}
