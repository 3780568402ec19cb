package com.xiaomi.bluetooth.qigsaw;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.tasks.OnFailureListener;
import com.xiaomi.bluetooth.R;

class InstallFailureListener implements OnFailureListener {
  final QigsawInstaller installer;

  InstallFailureListener(QigsawInstaller presenter) {
    this.installer = presenter;
  }

  @Override
  public void onFailure(Exception exception) {
    // setStartInstallFlag is called with true on every failure, even when the exception is not a
    // SplitInstallException.
    QigsawInstaller.setStartInstallFlag(installer, true);
    if (exception instanceof SplitInstallException) {
      int errorCode = ((SplitInstallException) exception).getErrorCode();
      // Only -8 passes false to showInstallError; -1 shows no message and calls checkForActiveDownloads instead.
      switch (errorCode) {
        case -100:
          QigsawInstaller.showFatalError(installer, installer.getString(R.string.installer_error_internal_error));
          break;
        case -9:
          QigsawInstaller.showFatalError(installer, installer.getString(R.string.installer_error_service_died));
          break;
        case -8:
          QigsawInstaller.showInstallError(installer, installer.getString(R.string.installer_error_incompatible_with_existing_session), false);
          break;
        case -7:
          QigsawInstaller.showFatalError(installer, installer.getString(R.string.installer_error_access_denied));
          break;
        case -6:
          QigsawInstaller.showFatalError(installer, installer.getString(R.string.installer_error_network_error));
          break;
        case -3:
          QigsawInstaller.showFatalError(installer, installer.getString(R.string.installer_error_invalid_request));
          break;
        case -2:
          QigsawInstaller.showFatalError(installer, installer.getString(R.string.installer_error_module_unavailable));
          break;
        case -1:
          installer.checkForActiveDownloads();
          break;
        default:
          break;
      }
      // onFailed runs after every SplitInstallException, including codes without a case; other exception
      // types skip it.
      QigsawInstaller.onFailed(installer);
    }
  }
}
