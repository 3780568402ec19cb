/*
 * Failure listener that hands the exception message to the activity's message display; a null
 * message is passed on as it is.
 */
package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.tasks.OnFailureListener;

/**
 * 安装失败的监听，用于回调安装失败后的处理处理
 */
class MainActivityFailureListener implements OnFailureListener {

    final MainActivity activity;

    MainActivityFailureListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        MainActivity.showMessage(activity, e.getMessage());
    }
}
