/*
 * Checks a permission in two stages: the runtime permission for the pid and uid, then, if the
 * permission maps to an app op, that op for the package. Returns 0 when allowed, -1 when the
 * permission is denied or the uid has no package, and -2 when the op is not MODE_ALLOWED.
 */
package compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;

import app.checks.NullChecks;

public final class PermissionChecker {
    public static int checkPermissionAndOp(Context context, String permission, int pid, int uid, String packageName) {
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return -1;
        }
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no app op passes on the runtime check alone.
        if (permissionToOp == null) {
            return 0;
        }
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            // With no package given, the first package for the uid is used.
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            } else {
                packageName = packagesForUid[0];
            }
        }
        // For another uid or package the op is noted as a proxy; for this app itself
        // checkOrNoteProxyOp decides.
        if (Process.myUid() != uid || !NullChecks.areEqual(context.getPackageName(), packageName)) {
            if (AppOpsManagerCompat.noteProxyOpNoThrow(context, permissionToOp, packageName) != AppOpsManager.MODE_ALLOWED) {
                return -2;
            }
            return 0;
        } else if (AppOpsManagerCompat.checkOrNoteProxyOp(context, uid, permissionToOp, packageName) != AppOpsManager.MODE_ALLOWED) {
            return -2;
        } else {
            return 0;
        }
    }

    public static int checkSelfPermission(Context context, String permission) {
        return checkPermissionAndOp(context, permission,
                Process.myPid(), Process.myUid(),
                context.getPackageName());
    }
}
