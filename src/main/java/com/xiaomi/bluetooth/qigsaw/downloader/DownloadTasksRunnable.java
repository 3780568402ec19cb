package com.xiaomi.bluetooth.qigsaw.downloader;

import android.util.Log;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;

import java.util.ArrayList;
import java.util.Arrays;

class DownloadTasksRunnable implements Runnable {
  final GroupDownloadContext context;
  final DownloadTask[] tasks;
  final DownloadListener listener;

  DownloadTasksRunnable(GroupDownloadContext context, DownloadTask[] tasks,
      DownloadListener listener) {
    this.context = context;
    this.tasks = tasks;
    this.listener = listener;
  }

  @Override
  public void run() {
    Log.d("GroupDownloadContext", "Thread name  = " + Thread.currentThread().getName());
    // Walks the shared queue from getQueue, not the tasks array; ConcurrentLinkedQueue iteration
    // tolerates concurrent changes without ConcurrentModificationException.
    for (DownloadTask task : GroupDownloadContext.getQueue()) {
      // Stop once the queue no longer holds this group's tasks
      if (!GroupDownloadContext.getQueue().containsAll(new ArrayList<>(Arrays.asList(tasks)))) {
        break;
      }
      // When the context is not started, the first task's auto-callback flag goes to endQueue and no task
      // runs.
      if (!context.isStarted()) {
        GroupDownloadContext.endQueue(context, task.isAutoCallbackToUIThread());
        break;
      }
      Log.d("GroupDownloadContext", "run: " + task.getFilename());
      // execute blocks this thread, so tasks run one after another in queue order.
      task.execute(listener);
    }
  }
}
