/*
 * Receives each task's result in a group download along with how many tasks remain, plus one call
 * when the queue ends.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;

public interface GroupDownloadTaskQueueListener {
  void queueEnd(GroupDownloadContext groupContext);

  void taskEnd(GroupDownloadContext groupContext, DownloadTask task, EndCause cause,
      Exception realCause, int remainCount);
}
