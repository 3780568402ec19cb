/*
 * Part of the Play Core stand-in: installs splits on this device. A requested module installs when
 * the split info (Qigsaw stand-in) lists it and its classes are on the class path; the session goes
 * PENDING, DOWNLOADING, DOWNLOADED, INSTALLING, INSTALLED (then loaded: its resources join the
 * app's, see Qigsaw.loadSplitResources), each state posted to the registered
 * listeners (each registered once) on the main thread. An unknown module fails with
 * MODULE_UNAVAILABLE (-2); a cancelled session goes CANCELING, CANCELED and installs nothing.
 */
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;
import com.iqiyi.android.qigsaw.core.InstalledSplits;
import com.iqiyi.android.qigsaw.core.Qigsaw;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfo;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManager;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

class LocalSplitInstallManager implements SplitInstallManager {
    static final int MODULE_UNAVAILABLE = -2;
    static final int SESSION_NOT_FOUND = -4;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<SplitInstallStateUpdatedListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<Integer, SplitInstallSessionState> sessions = new ConcurrentHashMap<>();
    private final Set<Integer> canceled = new CopyOnWriteArraySet<>();
    private final AtomicInteger nextSessionId = new AtomicInteger(1);

    LocalSplitInstallManager(Context context) {
        this.context = context;
    }

    @Override
    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Task<Integer> startInstall(SplitInstallRequest request) {
        Task<Integer> task = new Task<>();
        List<String> modules = request.getModuleNames();
        // A new session id is always taken and the states are posted even when every module is
        // already installed, whereas Play Core answers with session id 0 and posts no updates.
        int sessionId = nextSessionId.getAndIncrement();
        long total = 0;
        for (String module : modules) {
            SplitInfo info = findSplit(module);
            if (info == null) {
                post(new SplitInstallSessionState(sessionId, SplitInstallSessionStatus.FAILED, MODULE_UNAVAILABLE, 0, 0, modules));
                task.setException(new SplitInstallException(MODULE_UNAVAILABLE, modules.toArray(new String[0])));
                return task;
            }
            try {
                // Nothing is downloaded here. The sizes only fill the progress fields, and a size
                // that cannot be read counts as zero.
                total += info.getApkTotalSize(context);
            } catch (java.io.IOException ignored) {
            }
        }
        task.setResult(sessionId);
        // No REQUIRES_USER_CONFIRMATION state is ever posted, unlike Play Core for large
        // downloads.
        int[] steps = {SplitInstallSessionStatus.PENDING, SplitInstallSessionStatus.DOWNLOADING,
                SplitInstallSessionStatus.DOWNLOADED, SplitInstallSessionStatus.INSTALLING};
        for (int status : steps) {
            long done = status == SplitInstallSessionStatus.PENDING ? 0 : total;
            post(new SplitInstallSessionState(sessionId, status, 0, done, total, modules));
        }
        final long size = total;
        mainHandler.post(() -> {
            if (isCanceled(sessionId)) {
                return;
            }
            for (String module : modules) {
                InstalledSplits.add(context, module);
                Qigsaw.loadSplitResources(context, module);
            }
            deliver(new SplitInstallSessionState(sessionId, SplitInstallSessionStatus.INSTALLED, 0, size, size, modules));
        });
        return task;
    }

    @Override
    public Task<Void> cancelInstall(int sessionId) {
        Task<Void> task = new Task<>();
        SplitInstallSessionState state = sessions.get(sessionId);
        if (state == null || state.status() == SplitInstallSessionStatus.INSTALLED || !canceled.add(sessionId)) {
            task.setException(new SplitInstallException(SESSION_NOT_FOUND));
            return task;
        }
        for (int status : new int[]{SplitInstallSessionStatus.CANCELING, SplitInstallSessionStatus.CANCELED}) {
            SplitInstallSessionState next = new SplitInstallSessionState(sessionId, status, 0,
                    state.bytesDownloaded(), state.totalBytesToDownload(), state.moduleNames());
            mainHandler.post(() -> deliver(next));
        }
        task.setResult(null);
        return task;
    }

    @Override
    public Task<List<SplitInstallSessionState>> getSessionStates() {
        Task<List<SplitInstallSessionState>> task = new Task<>();
        task.setResult(new ArrayList<>(sessions.values()));
        return task;
    }

    @Override
    public Task<Void> deferredInstall(List<String> moduleNames) {
        Task<Void> task = new Task<>();
        for (String module : moduleNames) {
            if (findSplit(module) == null) {
                task.setException(new SplitInstallException(MODULE_UNAVAILABLE, module));
                return task;
            }
        }
        for (String module : moduleNames) {
            InstalledSplits.add(context, module);
            Qigsaw.loadSplitResources(context, module);
        }
        task.setResult(null);
        return task;
    }

    /**
     * This removes the modules from the installed set at once, whereas Play Core only schedules
     * their removal for a later time.
     */
    @Override
    public Task<Void> deferredUninstall(List<String> moduleNames) {
        long start = System.currentTimeMillis();
        for (String module : moduleNames) {
            InstalledSplits.remove(context, module);
        }
        if (Qigsaw.getConfiguration() != null && Qigsaw.getConfiguration().getUninstallReporter() != null) {
            Qigsaw.getConfiguration().getUninstallReporter().onSplitUninstallOK(moduleNames, System.currentTimeMillis() - start);
        }
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    @Override
    public Set<String> getInstalledModules() {
        return InstalledSplits.get(context);
    }

    private SplitInfo findSplit(String module) {
        SplitInfoManager manager = SplitInfoManagerService.getInstance();
        SplitInfo info = manager == null ? null : manager.getSplitInfo(context, module);
        return info != null && info.isLoadable() ? info : null;
    }

    /** Opens the confirmation screen Qigsaw is configured with; its answer comes back to the activity. */
    @Override
    public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) {
        // This starts the dialog activity set in Qigsaw's configuration, not the session's
        // resolution intent that Play Core launches.
        if (Qigsaw.getConfiguration() == null || Qigsaw.getConfiguration().getObtainUserConfirmationDialogClass() == null) {
            return false;
        }
        activity.startActivityForResult(new Intent(activity, Qigsaw.getConfiguration().getObtainUserConfirmationDialogClass())
                .putExtra("sessionId", state.sessionId()), requestCode);
        return true;
    }

    /** A state still queued for a session that was cancelled in the meantime is dropped. */
    private void post(SplitInstallSessionState state) {
        mainHandler.post(() -> {
            if (!isCanceled(state.sessionId())) {
                deliver(state);
            }
        });
    }

    private boolean isCanceled(int sessionId) {
        return canceled.contains(sessionId);
    }

    private void deliver(SplitInstallSessionState state) {
        sessions.put(state.sessionId(), state);
        if (state.status() == SplitInstallSessionStatus.INSTALLED && Qigsaw.getConfiguration() != null
                && Qigsaw.getConfiguration().getInstallReporter() != null) {
            Qigsaw.getConfiguration().getInstallReporter().onStartInstallOK(state.moduleNames(), 0);
        }
        for (SplitInstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }
}
