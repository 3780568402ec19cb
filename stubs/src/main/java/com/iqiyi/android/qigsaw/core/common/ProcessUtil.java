/* Stand-in for Qigsaw's process helper: kills this app's processes whose names are given. */
package com.iqiyi.android.qigsaw.core.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

public class ProcessUtil {
    public static void killEspecialProcess(Context context, String[] processNames) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        List<String> names = Arrays.asList(processNames);
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (names.contains(info.processName) && info.pid != Process.myPid()) {
                Process.killProcess(info.pid);
            }
        }
    }
}
