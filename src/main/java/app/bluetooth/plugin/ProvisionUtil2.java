/*
 * Static forwards from the base app to the plugin library's checks. Each method passes straight to
 * ProvisionUtil or ApiUtils and adds no state or caching; isReady is the exception, requiring both
 * provisioning checks to pass.
 */
package app.bluetooth.plugin;

import android.content.Context;

import com.android.bluetooth.ble.app.utils.ProvisionUtil;
import com.xiaomi.bluetooth.peripheral.plugin.ApiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The base app's provision and user checks; the plugin holds the same checks in ProvisionUtil and ApiUtils.
 */
public class ProvisionUtil2 {
    private ProvisionUtil2() {
    }

    /** Provisioned and the clause agreed: the state in which network work may start. */
    public static boolean isReady(Context context) {
        return ProvisionUtil.isDeviceProvisioned(context) && ProvisionUtil.isProvisionClauseAgreed(context);
    }

    public static boolean isFastConnectEnabled(Context context) {
        return ProvisionUtil.isEnableFastConnect(context);
    }

    public static boolean isRootBuild() {
        return ProvisionUtil.isRootBuild();
    }

    public static int getProcessUserId() {
        return ApiUtils.getProcessUserId();
    }

    public static int getForegroundUserId() {
        return ApiUtils.getForegroundUserId();
    }

    /** Today's date, as a day stamp for counters that reset daily. */
    public static String getToday() {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. The
        // result is eight ASCII digits in the default time zone, so two calls on the same local
        // day compare equal.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
