package com.xiaomi.bluetooth.qigsaw;

import android.view.View;

class UserConfirmClickListener implements View.OnClickListener {
  final SampleObtainUserConfirmationDialog dialog;

  UserConfirmClickListener(SampleObtainUserConfirmationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // b is called with true before onUserConfirm, and nothing happens while a returns true.
    if (!SampleObtainUserConfirmationDialog.a(dialog)) {
      SampleObtainUserConfirmationDialog.b(dialog, true);
      dialog.onUserConfirm();
    }
  }
}
