// Stand-in for MIUI's miui.process.ProcessManager (MIUI framework, served nowhere). The host's process list
// answers getForegroundInfo: the first running process of foreground importance. Listeners hear of each change
// that a getForegroundInfo call finds.
package miui.process;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessManager {
    private static final CopyOnWriteArrayList<IForegroundInfoListener> sListeners = new CopyOnWriteArrayList<>();
    private static ForegroundInfo sLast;

    public static void registerForegroundInfoListener(IForegroundInfoListener listener) {
        sListeners.addIfAbsent(listener);
    }

    public static void unregisterForegroundInfoListener(IForegroundInfoListener listener) {
        sListeners.remove(listener);
    }

    public static ForegroundInfo getForegroundInfo() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                ForegroundInfo current = new ForegroundInfo(info.processName, info.uid, info.pid);
                if (sLast == null || sLast.mForegroundUid != current.mForegroundUid) {
                    sLast = current;
                    for (IForegroundInfoListener listener : sListeners) {
                        listener.onForegroundInfoChanged(current);
                    }
                }
                return current;
            }
        }
        return null;
    }
}
