/*
 * A Runnable that, when run, passes its stored peripheral to the static
 * GattPeripheral.onDisconnectedFrom.
 */
package com.android.bluetooth.ble;

class ClientConnectFailedTask
  implements Runnable
{
  final GattPeripheral peripheral;

  ClientConnectFailedTask(GattPeripheral peripheral)
  {
    this.peripheral = peripheral;
  }

  @Override
  public void run()
  {
    GattPeripheral.onDisconnectedFrom(this.peripheral);
  }
}
