/*
 * Identifies a GATT attribute by service UUID, characteristic UUID and an optional descriptor
 * UUID. Equality compares the toString forms, where a missing descriptor prints as "null".
 * hashCode sums the UUID hashes and skips a null descriptor, so equal keys always hash alike.
 */
package com.android.bluetooth.ble;

import java.util.UUID;

class CharacteristicKey
{
  UUID serviceUuid;
  UUID characteristicUuid;
  UUID descriptorUuid;

  public CharacteristicKey(UUID serviceUuid, UUID characteristicUuid)
  {
    this(serviceUuid, characteristicUuid, null);
  }

  public CharacteristicKey(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    this.descriptorUuid = descriptorUuid;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof CharacteristicKey))
      return false;
    // Any CharacteristicKey subclass compares by the same string, so equal strings mean equal UUID
    // triples.
    return toString().equals(o.toString());
  }

  @Override
  public int hashCode()
  {
    // The service and characteristic UUIDs must be non-null here.
    int hashCode = this.serviceUuid.hashCode() + this.characteristicUuid.hashCode();
    if (this.descriptorUuid != null) {
      hashCode += this.descriptorUuid.hashCode();
    }

    return hashCode;
  }

  @Override
  public String toString()
  {
    return this.serviceUuid + "|" + this.characteristicUuid + "|" + this.descriptorUuid;
  }
}
