/*
 * Maps connect-method codes 1 to 3 to label strings read from the context once, at construction,
 * and gives the manual label for any other code.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class HotspotTypeResolver {
    private Map labels = new HashMap();

    static String getLabel(HotspotTypeResolver hotspotTypeResolver, Context context, int n) {
        return hotspotTypeResolver.resolveLabel(context, n);
    }

    private String resolveLabel(Context context, int n) {
        // The int is boxed to match the map's Integer keys, and the default string is fetched from
        // the given context on every call; for example, n = 5 has no entry and returns the manual
        // label.
        return (String)this.labels.getOrDefault(n, context.getString(R.string.easy_tether_connect_method_manually));
    }

    HotspotTypeResolver(Context context) {
        this.labels.put(1, context.getString(R.string.easy_tether_connect_method_manually));
        this.labels.put(2, context.getString(R.string.easy_tether_connect_method_dialog));
        this.labels.put(3, context.getString(R.string.easy_tether_connect_method_automatic));
    }
}
