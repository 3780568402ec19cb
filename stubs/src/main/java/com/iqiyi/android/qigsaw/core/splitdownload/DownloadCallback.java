/* Stand-in for Qigsaw's download callback. */
package com.iqiyi.android.qigsaw.core.splitdownload;

public interface DownloadCallback {
    void onStart();

    void onProgress(long currentBytes);

    void onCompleted();

    void onError(int errorCode);

    void onCanceled();
}
