/*
 * A Runnable that, when run, calls the static GattPeripheral.onServicesDiscoveredFrom with its
 * stored peripheral and false.
 */
package com.android.bluetooth.ble;

class DiscoverServicesFailedTask
  implements Runnable
{
  final GattPeripheral peripheral;

  DiscoverServicesFailedTask(GattPeripheral peripheral)
  {
    this.peripheral = peripheral;
  }

  @Override
  public void run()
  {
    GattPeripheral.onServicesDiscoveredFrom(this.peripheral, false);
  }
}
