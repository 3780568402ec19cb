/*
 * Delays the end-of-queue notification: when run, it passes the context to queueEnd on the
 * listener returned by GroupDownloadContext.getListener.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

class QueueEndRunnable implements Runnable {
  final GroupDownloadContext context;

  QueueEndRunnable(GroupDownloadContext context) {
    this.context = context;
  }

  @Override
  public void run() {
    GroupDownloadContext.getListener(context).queueEnd(context);
  }
}
