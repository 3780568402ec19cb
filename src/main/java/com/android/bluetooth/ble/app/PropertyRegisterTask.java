/*
 * Runnable that registers its owner as the notify callback for one property ID on the owner's
 * profile.
 */
package com.android.bluetooth.ble.app;

class PropertyRegisterTask implements Runnable {
  final AbsBleDevice owner;
  final int propertyId;

  PropertyRegisterTask(AbsBleDevice configRefresher, int i) {
    this.owner = configRefresher;
    this.propertyId = i;
  }

  @Override
  public void run() {
    this.owner.profile.registerPropertyNotifyCallback(this.propertyId, this.owner);
  }
}
