package compat;

import android.content.Context;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;

import app.checks.NullChecks;

public final class PermissionChecker {
    public static int checkPermissionAndOp(Context context, String str, int i, int i2, String str2) {
        if (context.checkPermission(str, i, i2) == -1) {
            return -1;
        }
        String permissionToOp = AppOpsManagerCompat.permissionToOp(str);
        if (permissionToOp == null) {
            return 0;
        }
        if (str2 == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(i2);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            } else {
                str2 = packagesForUid[0];
            }
        }
        if (Process.myUid() != i2 || !NullChecks.areEqual(context.getPackageName(), str2)) {
            if (AppOpsManagerCompat.noteProxyOpNoThrow(context, permissionToOp, str2) != 0) {
                return -2;
            }
            return 0;
        } else if (AppOpsManagerCompat.checkOrNoteProxyOp(context, i2, permissionToOp, str2) != 0) {
            return -2;
        } else {
            return 0;
        }
    }

    public static int checkSelfPermission(Context context, String str) {
        return checkPermissionAndOp(context, str,
                Process.myPid(), Process.myUid(),
                context.getPackageName());
    }
}
