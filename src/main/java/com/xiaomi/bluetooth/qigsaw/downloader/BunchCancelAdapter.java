/*
 * Turns a bunch-cancel outcome into the downloader's callback; failure and success both end in one
 * onCanceled call, so the callback cannot tell them apart.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

class BunchCancelAdapter implements OnBunchCancelListener {
  final GroupTaskDownloader downloader;

  BunchCancelAdapter(GroupTaskDownloader downloader) {
    this.downloader = downloader;
  }

  @Override
  public void onFailure() {
    GroupTaskDownloader.getCallBack(downloader).onCanceled();
  }

  @Override
  public void onSuccess() {
    GroupTaskDownloader.getCallBack(downloader).onCanceled();
  }
}
