package com.android.bluetooth.ble.app;

import android.view.View;

/**
 * The ignore action: the pop-up's Cancel button leaves the device alone and closes the pop-up.
 */
class PositiveClickListener implements View.OnClickListener {
   final BaseFastConnectController controller;

   PositiveClickListener(BaseFastConnectController controller) {
      this.controller = controller;
   }

   @Override
   public void onClick(View view) {
      this.controller.scheduleConnect(3000L, true, false);
      this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_CLICK_IGNORE");
      this.controller.activity.finish();
   }
}
