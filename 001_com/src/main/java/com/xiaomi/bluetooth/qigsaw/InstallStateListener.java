package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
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
    // Nothing is handled while QigsawInstaller.b returns null for this installer.
    if (null == QigsawInstaller.b(installer)) {
      return;
    }
    // The session's module names must match b's collection in both directions, so a session for a
    // subset or superset is ignored; order does not matter.
    if (!state.moduleNames().containsAll(QigsawInstaller.b(installer))
        || !QigsawInstaller.b(installer).containsAll(state.moduleNames())) {
      return;
    }
    // e receives every status, including ones with no case below.
    QigsawInstaller.e(installer, state.status());
    // Codes follow the Play Core session status constants; unlisted ones such as 7 get no handler.
    switch (state.status()) {
      case 1:
        QigsawInstaller.n(installer, state);
        break;
      case 2:
        QigsawInstaller.j(installer, state);
        break;
      case 3:
        QigsawInstaller.i(installer);
        break;
      case 4:
        QigsawInstaller.m(installer);
        break;
      case 5:
        QigsawInstaller.l(installer);
        break;
      case 6:
        QigsawInstaller.k(installer);
        break;
      case 8:
        QigsawInstaller.o(installer, state);
        break;
      default:
        break;
    }
  }
}
