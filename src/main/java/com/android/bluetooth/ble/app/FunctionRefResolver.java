/*
 * Maps four fixed keys to labels read from string resources once, in the constructor; any other
 * key gives null.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class FunctionRefResolver {

    /**
     * Static route to the private lookup; a null resolver throws NullPointerException.
     */
    static String getString(FunctionRefResolver resolver, String key) {
        return resolver.lookup(key);
    }

    private Map strings = new HashMap();

    private String lookup(String name) {
        return (String) strings.get(name);
    }
    /**
     * Labels are resolved with the context's configuration at this point, so later configuration
     * changes are not reflected.
     */
    FunctionRefResolver(Context context) {
        strings.put("miui.systemui.plugin", context.getString(R.string.label_syncSysUI));
        strings.put("com.drariro.service", context.getString(R.string.label_drariro_service));
        strings.put("autoconnect", context.getString(R.string.label_autoconnect));
        strings.put("statusbarconnect", context.getString(R.string.label_statusbarconnect));
    }

}
