/*
 * Handles a successful cancel the same way as the failure path: onSuccess delegates to
 * onCancelSuccess, which logs the session id and finishes the installer if it is not already
 * finishing.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.util.Log;

import com.google.android.play.core.tasks.OnSuccessListener;

class CancelSuccessListener implements OnSuccessListener<Void> {
  final QigsawInstaller installer;

  CancelSuccessListener(QigsawInstaller presenter) {
    this.installer = presenter;
  }

  @Override
  public void onSuccess(Void result) {
    onCancelSuccess(result);
  }

  void onCancelSuccess(Void result) {
    Log.d("QigsawInstaller", "Cancel task successfully, session id :" + QigsawInstaller.getSessionId(installer));
    if (!installer.isFinishing()) {
      installer.finish();
    }
  }
}
