package com.xiaomi.bluetooth.qigsaw;

import android.view.View;

class UserConfirmClickListener implements View.OnClickListener {
  final SampleObtainUserConfirmationDialog dialog;

  UserConfirmClickListener(SampleObtainUserConfirmationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // setFromUserClick is called with true before onUserConfirm, and nothing happens while
    // isFromUserClick returns true.
    if (!SampleObtainUserConfirmationDialog.isFromUserClick(dialog)) {
      SampleObtainUserConfirmationDialog.setFromUserClick(dialog, true);
      dialog.onUserConfirm();
    }
  }
}
