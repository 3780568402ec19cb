package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.tasks.OnFailureListener;

class InstallFailureListener implements OnFailureListener {
  final QigsawInstaller installer;

  InstallFailureListener(QigsawInstaller presenter) {
    this.installer = presenter;
  }

  @Override
  public void onFailure(Exception exception) {
    // f is called with true on every failure, even when the exception is not a
    // SplitInstallException.
    QigsawInstaller.f(installer, true);
    if (exception instanceof SplitInstallException) {
      int errorCode = ((SplitInstallException) exception).getErrorCode();
      // Only -8 passes false to h; -1 shows no message and calls checkForActiveDownloads instead.
      switch (errorCode) {
        case -100:
          QigsawInstaller.g(installer, installer.getString(2131820991));
          break;
        case -9:
          QigsawInstaller.g(installer, installer.getString(2131820995));
          break;
        case -8:
          QigsawInstaller.h(installer, installer.getString(2131820990), false);
          break;
        case -7:
          QigsawInstaller.g(installer, installer.getString(2131820989));
          break;
        case -6:
          QigsawInstaller.g(installer, installer.getString(2131820994));
          break;
        case -3:
          QigsawInstaller.g(installer, installer.getString(2131820992));
          break;
        case -2:
          QigsawInstaller.g(installer, installer.getString(2131820993));
          break;
        case -1:
          installer.checkForActiveDownloads();
          break;
        default:
          break;
      }
      // k runs after every SplitInstallException, including codes without a case; other exception
      // types skip it.
      QigsawInstaller.k(installer);
    }
  }
}
