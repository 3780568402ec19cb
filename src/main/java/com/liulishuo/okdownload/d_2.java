/*
 * DownloadListener that fans each callback out to the listeners the UnifiedListenerManager keeps
 * for a task. Every method asks for the array again through the manager's realListenerMap, returns
 * silently when it is null, and skips null slots, so listeners attached or detached between
 * callbacks take effect from the next event. taskEnd also detaches the task's listeners when its
 * id was marked for automatic removal, and does so while holding the manager's monitor.
 */
package com.liulishuo.okdownload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

// 将回调分发给任务所注册的全部监听器
class d_2 implements DownloadListener {
    // 统一化监听器管理类(UnifiedListenerManager)
    final UnifiedListenerManager a;

    /**
     * The manager is held by reference, so its realListenerMap and autoRemoveListenerIdList are
     * read live on every callback rather than copied here.
     */
    d_2(UnifiedListenerManager manager) {
        this.a = manager;
    }

    @Override
    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            // A null array means nothing is notified for this event; the callback returns without
            // error.
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                // Listeners are called in array order on whatever thread delivers the callback;
                // there is no try/catch, so an exception from one ends the loop and the later
                // listeners miss the event.
                listener.connectTrialStart(task, requestHeaderFields);
            }
        }
    }

    @Override
    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                // responseCode and the response header map are forwarded unchanged, and every
                // listener receives the same map instance.
                listener.connectTrialEnd(task, responseCode, responseHeaderFields);
            }
        }
    }

    @Override
    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                // The BreakpointInfo and ResumeFailedCause are passed by reference to all
                // listeners, not copied for each one.
                listener.downloadFromBeginning(task, info, cause);
            }
        }

    }

    @Override
    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                listener.downloadFromBreakpoint(task, info);
            }
        }

    }

    @Override
    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                // blockIndex is passed through untouched; this class keeps no per-block
                // bookkeeping of its own.
                listener.connectStart(task, blockIndex, requestHeaderFields);
            }
        }

    }

    @Override
    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                // Each listener gets the same blockIndex and responseCode; nothing here filters by
                // response code, so error responses are forwarded as well.
                listener.connectEnd(task, blockIndex, responseCode, responseHeaderFields);
            }
        }

    }

    @Override
    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                listener.fetchStart(task, blockIndex, contentLength);
            }
        }

    }

    @Override
    public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                // increaseBytes is forwarded as is to each listener, so a listener that sums it
                // sees the full amount: two calls of 4096 and 1024 bytes add up to 5120 for every
                // listener, not split between them.
                listener.fetchProgress(task, blockIndex, increaseBytes);
            }
        }

    }

    @Override
    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                // contentLength is forwarded as received; this class neither checks it nor
                // accumulates it.
                listener.fetchEnd(task, blockIndex, contentLength);
            }
        }

    }

    @Override
    public void taskStart(@NonNull DownloadTask task) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                listener.taskStart(task);
            }
        }

    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
        // 获取监听器
        DownloadListener[] listeners = UnifiedListenerManager.a(task, this.a.realListenerMap);
        // 如果获取不到监听器,则跳出
        if(listeners == null) {
            return;
        }

        // 遍历DownloadListener列表
        for(DownloadListener listener : listeners){
            // 仅回调非空的监听器
            if (listener != null){
                // All listeners, including any marked for automatic removal, receive this final
                // taskEnd before the removal check below runs.
                listener.taskEnd(task, cause, realCause);
            }
        }

        // 任务结束后自动移除标记为自动移除的监听器
        synchronized(this.a){
            // The membership test and detachListener run inside one synchronized block on the
            // manager, so code that synchronizes on the same manager cannot change the list
            // between them; ids not in autoRemoveListenerIdList keep their listeners after the
            // task ends.
            if(this.a.autoRemoveListenerIdList.contains(task.getId())) {
                this.a.detachListener(task.getId());
            }

        }
    }
}
