package com.xiaomi.bluetooth.qigsaw;

import android.view.View;

class UserCancelClickListener implements View.OnClickListener {
  final SampleObtainUserConfirmationDialog dialog;

  UserCancelClickListener(SampleObtainUserConfirmationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // Same guard as the confirm button: b is set before onUserCancel, and nothing runs while a
    // returns true.
    if (!SampleObtainUserConfirmationDialog.a(dialog)) {
      SampleObtainUserConfirmationDialog.b(dialog, true);
      dialog.onUserCancel();
    }
  }
}
