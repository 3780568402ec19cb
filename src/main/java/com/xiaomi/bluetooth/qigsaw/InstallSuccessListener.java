/*
 * Records the session id from a successfully started install on the installer. It then sets the
 * start-install flag to true, the same flag InstallFailureListener sets on failure.
 */
package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.tasks.OnSuccessListener;

class InstallSuccessListener implements OnSuccessListener<Integer> {

  final QigsawInstaller installer;

  InstallSuccessListener(QigsawInstaller installer) {
    this.installer = installer;
  }

  @Override
  public void onSuccess(Integer sessionId) {
    handleSessionId(sessionId);
  }

  public void handleSessionId(Integer sessionId) {
    QigsawInstaller.setSessionId(installer, sessionId);
    QigsawInstaller.setStartInstallFlag(installer, true);
  }
}
