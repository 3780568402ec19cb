/*
 * Runnable that, when run, reports the end of the queue for the held context to that context's
 * listener.
 */
package com.liulishuo.okdownload;

class b_2 implements Runnable {
    // 下载上下文
    final DownloadContext a;

    // 建立构造函数,传递上下文
    b_2(DownloadContext context) {
        // 获取下载上下文信息
        this.a = context;
    }

    @Override
    public void run() {
        // 通知上下文监听器队列结束
        this.a.contextListener.queueEnd(this.a);
    }
}
