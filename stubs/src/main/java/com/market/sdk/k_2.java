// Stand-in: the app-store SDK's entry (com.market.sdk, obfuscated names kept as the code calls them).
// Opening a detail URI hands it to whatever app handles it (the store) as a view intent.
package com.market.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.market.sdk.utils.a_2;

public class k_2 {
    private static final k_2 INSTANCE = new k_2();

    public static k_2 b() {
        return INSTANCE;
    }

    /** The detail-page opener. */
    public k_2 a() {
        return this;
    }

    /** Opens the store's detail page for the URI; false when no context was set or nothing handles it. */
    public boolean a(String uri) {
        Context context = a_2.a();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
