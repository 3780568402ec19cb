/*
 * Carries the data for one connected-device toast: a request flag, left and right battery values,
 * a wear state, the device and its id. logRequest writes all six values as one debug line under
 * the MiuiBluetoothNotification tag.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public class ShowConnectedToastRequest {
   int leftBattery;
   int requestFlag;
   int rightBattery;
   int wearState;
   BluetoothDevice device;
   String deviceId;

   /**
    * Arguments are stored as given, with no range checks, so the battery and wear values keep
    * whatever scale the caller uses.
    */
   public ShowConnectedToastRequest(int requestFlag, int leftBattery, int rightBattery, int wearState, BluetoothDevice device, String deviceId) {
      this.device = device;
      this.requestFlag = requestFlag;
      this.leftBattery = leftBattery;
      this.rightBattery = rightBattery;
      this.wearState = wearState;
      this.deviceId = deviceId;
   }

   public void logRequest() {
      StringBuilder message = new StringBuilder();
      message.append("ShowConnectedToastRequest [requestFlag: ");
      message.append(this.requestFlag);
      message.append(", leftBattery: ");
      message.append(this.leftBattery);
      message.append(", rightBattery = ");
      message.append(this.rightBattery);
      message.append(", wearState: ");
      message.append(this.wearState);
      message.append(", device: ");
      message.append(this.device);
      message.append(", deviceId: ");
      message.append(this.deviceId);
      message.append("]");
      Log.d("MiuiBluetoothNotification", message.toString());
   }
}
