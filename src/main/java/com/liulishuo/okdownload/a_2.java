/*
 * Runnable that runs the given download tasks one after another on its own thread, each with the
 * same listener, and stops early once the context is no longer started.
 */
package com.liulishuo.okdownload;

import java.util.Iterator;
import java.util.List;

// 依次执行下载任务的Runnable
class a_2 implements Runnable {
    // 下载上下文
    final DownloadContext d;
    // 下载任务列表
    final List a;
    // 下载监听器
    final DownloadListener c;

    // 建立构造函数,传递上下文/下载项列表/下载监听器
    a_2(DownloadContext context, List tasks, DownloadListener listener) {
        // 获取下载上下文信息
        this.d = context;
        // 获取需要执行的任务列表
        this.a = tasks;
        // 获取下载监听器
        this.c = listener;
    }

    @Override
    public void run() {
        // 遍历需要执行的任务列表
        Iterator iterator = this.a.iterator();

        // 获取一条下载项
        while(iterator.hasNext()) {
            DownloadTask task = (DownloadTask)iterator.next();
            // 如果上下文已停止
            if(!this.d.isStarted()) {
                // 通知队列结束
                DownloadContext.b(this.d, task.isAutoCallbackToUIThread());
                // 停止执行剩余任务
                break;
            }

            // 开始执行下载任务逻辑
            task.execute(this.c);
        }

    }
}
