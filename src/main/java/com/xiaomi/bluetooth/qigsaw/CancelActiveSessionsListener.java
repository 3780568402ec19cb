/*
 * Handles the result of a task that lists install sessions. On success, each session still
 * downloading is cancelled through the installer's install manager. Each cancel completion goes to
 * CancelCompleteListener, which retries the install. A failed listing task does nothing.
 */
package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.List;

class CancelActiveSessionsListener implements OnCompleteListener {
  final QigsawInstaller installer;

  CancelActiveSessionsListener(QigsawInstaller installer) {
    this.installer = installer;
  }

  @Override
  public void onComplete(Task task) {
    // A failed task has no list to read, so nothing is cancelled or retried.
    if (!task.isSuccessful()) {
      return;
    }
    // The unchecked cast expects the task result to be a List of session states; any other type
    // throws ClassCastException.
    for (SplitInstallSessionState state : ((List<SplitInstallSessionState>) task.getResult())) {
      // Only status 2 (downloading) sessions are cancelled; each gets its own completion listener,
      // so retryInstall may run several times.
      if (state.status() == SplitInstallSessionStatus.DOWNLOADING) {
        QigsawInstaller.getInstallManager(installer)
            .cancelInstall(state.sessionId())
            .addOnCompleteListener(new CancelCompleteListener(this));
      }
    }
  }
}
