/*
 * Reports a group download's start, byte progress, error code, completion and cancellation.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

public interface GroupTaskDownloadCallBack {
  void onStarted();

  void onProgress(long currentBytes);

  void onError(int errorCode);

  void onCompleted();

  void onCanceled();
}
