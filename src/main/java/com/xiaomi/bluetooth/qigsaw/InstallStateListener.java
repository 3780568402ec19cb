package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;

class InstallStateListener implements SplitInstallStateUpdatedListener {
  final QigsawInstaller installer;

  InstallStateListener(QigsawInstaller presenter) {
    this.installer = presenter;
  }

  @Override
  public void onStateUpdate(SplitInstallSessionState state) {
    handleState(state);
  }

  public void handleState(SplitInstallSessionState state) {
    // Nothing is handled while QigsawInstaller.getModuleNames returns null for this installer.
    if (null == QigsawInstaller.getModuleNames(installer)) {
      return;
    }
    // The session's module names must match getModuleNames' collection in both directions, so a session for a
    // subset or superset is ignored; order does not matter.
    if (!state.moduleNames().containsAll(QigsawInstaller.getModuleNames(installer))
        || !QigsawInstaller.getModuleNames(installer).containsAll(state.moduleNames())) {
      return;
    }
    // setStatus receives every status, including ones with no case below.
    QigsawInstaller.setStatus(installer, state.status());
    // Codes follow the Play Core session status constants; unlisted ones such as 7 get no handler.
    switch (state.status()) {
      case SplitInstallSessionStatus.PENDING:
        QigsawInstaller.onPending(installer, state);
        break;
      case SplitInstallSessionStatus.DOWNLOADING:
        QigsawInstaller.onDownloading(installer, state);
        break;
      case SplitInstallSessionStatus.DOWNLOADED:
        QigsawInstaller.onDownloaded(installer);
        break;
      case SplitInstallSessionStatus.INSTALLING:
        QigsawInstaller.onInstalling(installer);
        break;
      case SplitInstallSessionStatus.INSTALLED:
        QigsawInstaller.onInstalled(installer);
        break;
      case SplitInstallSessionStatus.FAILED:
        QigsawInstaller.onFailed(installer);
        break;
      case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
        QigsawInstaller.onRequiresUserConfirmation(installer, state);
        break;
      default:
        break;
    }
  }
}
