/*
 * Handles a failed cancel task by logging the installer's session id, then finishing the installer
 * unless it is already finishing.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.util.Log;

import com.google.android.play.core.tasks.OnFailureListener;

class CancelFailureListener implements OnFailureListener {
  final QigsawInstaller installer;

  CancelFailureListener(QigsawInstaller presenter) {
    this.installer = presenter;
  }

  @Override
  public void onFailure(Exception error) {
    Log.d("QigsawInstaller", "Cancel task failed, session id :" + QigsawInstaller.getSessionId(installer));
    // The isFinishing check keeps finish from being called a second time.
    if (!installer.isFinishing()) {
      installer.finish();
    }
  }
}
