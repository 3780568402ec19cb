/* Stand-in for androidx.core's AppOpsManagerCompat (its AAR is on no reachable registry), over the platform AppOpsManager. */
package androidx.core.app;

import android.app.AppOpsManager;
import android.content.Context;

public final class AppOpsManagerCompat {
    private AppOpsManagerCompat() {
    }

    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    public static int noteProxyOpNoThrow(Context context, String op, String proxiedPackageName) {
        return context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, proxiedPackageName);
    }

    /**
     * Always notes the op here; AndroidX on API 29 and above checks it without noting.
     */
    public static int checkOrNoteProxyOp(Context context, int proxyUid, String op, String proxiedPackageName) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        return appOps.noteProxyOpNoThrow(op, proxiedPackageName, proxyUid);
    }
}
