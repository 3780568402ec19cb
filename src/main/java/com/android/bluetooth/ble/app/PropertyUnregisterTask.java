/*
 * Runnable that removes the notify callback for one property ID from its owner's profile.
 */
package com.android.bluetooth.ble.app;

class PropertyUnregisterTask implements Runnable {
  final AbsBleDevice owner;
  final int propertyId;

  PropertyUnregisterTask(AbsBleDevice configRefresher, int i) {
    this.owner = configRefresher;
    this.propertyId = i;
  }

  @Override
  public void run() {
    this.owner.profile.unregisterPropertyNotifyCallback(this.propertyId);
  }
}
