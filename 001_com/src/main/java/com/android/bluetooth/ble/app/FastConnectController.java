package com.android.bluetooth.ble.app;

/**
 * The name the pop-up controllers extend; the fast-connect dialog logic stands in BaseFastConnectController.
 */
public class FastConnectController extends BaseFastConnectController {
   public FastConnectController(MiuiFastConnectActivity activity) {
      super(activity);
   }
}
