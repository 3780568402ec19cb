/*
 * Runs when a cancel task completes, whether it succeeded or failed, and asks the owner listener's
 * installer to retry the install.
 */
package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

class CancelCompleteListener implements OnCompleteListener {
  final CancelActiveSessionsListener owner;

  CancelCompleteListener(CancelActiveSessionsListener listener) {
    this.owner = listener;
  }

  @Override
  public void onComplete(Task task) {
    QigsawInstaller.retryInstall(owner.installer);
  }
}
