/*
 * A Runnable that, when run, passes its stored peripheral to the static
 * GattPeripheral.onConnectedFrom.
 */
package com.android.bluetooth.ble;

class AlreadyConnectedTask
  implements Runnable
{
  final GattPeripheral peripheral;

  AlreadyConnectedTask(GattPeripheral peripheral)
  {
    this.peripheral = peripheral;
  }

  @Override
  public void run()
  {
    GattPeripheral.onConnectedFrom(this.peripheral);
  }
}
