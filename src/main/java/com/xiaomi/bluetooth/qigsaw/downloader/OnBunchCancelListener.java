/*
 * Reports whether cancelling a bunch of downloads failed or succeeded.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

public interface OnBunchCancelListener {
  void onFailure();

  void onSuccess();
}
