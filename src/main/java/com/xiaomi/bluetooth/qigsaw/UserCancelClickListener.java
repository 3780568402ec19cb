package com.xiaomi.bluetooth.qigsaw;

import android.view.View;

class UserCancelClickListener implements View.OnClickListener {
  final SampleObtainUserConfirmationDialog dialog;

  UserCancelClickListener(SampleObtainUserConfirmationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // Same guard as the confirm button: setFromUserClick is called before onUserCancel, and
    // nothing runs while isFromUserClick returns true.
    if (!SampleObtainUserConfirmationDialog.isFromUserClick(dialog)) {
      SampleObtainUserConfirmationDialog.setFromUserClick(dialog, true);
      dialog.onUserCancel();
    }
  }
}
