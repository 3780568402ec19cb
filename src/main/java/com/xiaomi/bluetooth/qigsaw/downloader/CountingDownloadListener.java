/*
 * Counts down finished downloads in a group. Each taskEnd decrements a shared counter, passes the
 * result and remaining count to the queue listener, and calls queueEnd once the count is zero or
 * below. Task starts are ignored.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import java.util.concurrent.atomic.AtomicInteger;

class CountingDownloadListener extends DownloadListener2 {
  private final AtomicInteger remainingCount;
  private final GroupDownloadTaskQueueListener queueListener;
  private final GroupDownloadContext context;

  CountingDownloadListener(GroupDownloadContext groupContext, GroupDownloadTaskQueueListener queueListener,
      int count) {
    remainingCount = new AtomicInteger(count);
    this.queueListener = queueListener;
    this.context = groupContext;
  }

  @Override
  public void taskEnd(DownloadTask task, EndCause cause,
      Exception realCause) {
    // decrementAndGet is atomic, so tasks ending on different threads count correctly; with a
    // count of 3, the third taskEnd sees 0 and ends the queue.
    final int count = remainingCount.decrementAndGet();
    queueListener.taskEnd(context, task, cause, realCause, count);
    if (count <= 0) {
      queueListener.queueEnd(context);
      Util.d("GroupDownloadContext", "taskEnd and remainCount " + count);
    }
  }

  @Override
  public void taskStart(DownloadTask task) {

  }
}
