/*
 * Decodes a headset advertisement held in advData into the inherited HeadsetInfo fields: battery
 * levels with charging flags, wear and case flags, which side this earbud is, and whether the
 * advert names this phone. hasValidAdvData requires at least 24 bytes, and the readers index up to
 * byte 20 without their own check. Each battery byte carries a charging flag in bit 7 and a level
 * in bits 0-6, with the level clamped to 100.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import java.util.Locale;

public class HeadsetInfoV2 extends HeadsetInfo {
   @Override
   public boolean hasValidAdvData() {
      boolean valid;
      if (this.advData != null && this.advData.length >= 24) {
         valid = true;
      } else {
         valid = false;
      }

      return valid;
   }

   @Override
   public void parseBattery() {
      // A stored left level of 0 counts as unknown, so outside TWS mode byte 19 fills it only
      // once, while TWS mode refreshes it each time. The charging flag below is always taken from
      // byte 19.
      if (this.tws || this.leftBattery == 0) {
         this.setLeftBattery(this.advData[19]);
      }

      boolean charging;
      if ((this.advData[19] & 128) != 0) {
         charging = true;
      } else {
         charging = false;
      }

      this.leftCharging = charging;
      if (this.tws || this.rightBattery == 0) {
         this.setRightBattery(this.advData[6]);
      }

      if ((this.advData[6] & 128) != 0) {
         charging = true;
      } else {
         charging = false;
      }

      this.rightCharging = charging;
      this.setBoxBattery(this.advData[20]);
      if ((this.advData[20] & 128) != 0) {
         charging = true;
      } else {
         charging = false;
      }

      this.boxCharging = charging;
   }

   @Override
   public void updateLocationFlag() {
      boolean rightSide;
      // If bit 0 of byte 7 is clear, this earbud is the right one. If it is set, rightSide becomes
      // false.
      if ((this.advData[7] & 1) == 0) {
         rightSide = true;
      } else {
         rightSide = false;
      }

      this.rightSide = rightSide;
   }

   @Override
   public void parseFlags(boolean fromAdvData, int flags) {
      if (fromAdvData) {
         // Masking with 255 turns the signed byte into a value from 0 to 255. When fromAdvData is
         // false, the caller's flags are tested instead. Bit 2 (4) sets leftBox and bit 5 (32)
         // sets twsConnected.
         flags = this.advData[7] & 255;
      }

      boolean flagSet;
      if ((flags & 4) != 0) {
         flagSet = true;
      } else {
         flagSet = false;
      }

      this.leftBox = flagSet;
      if ((flags & 32) != 0) {
         flagSet = true;
      } else {
         flagSet = false;
      }

      this.twsConnected = flagSet;
   }

   @Override
   public void setBoxBattery(int value) {
      boolean charging;
      if ((value & 128) != 0) {
         charging = true;
      } else {
         charging = false;
      }

      this.boxCharging = charging;
      // Example: 0xD5 sign-extends to -43, yet & 128 still gives 128 (charging) and & 127 gives 85
      // percent. 0x7F gives 127, which is clamped to 100.
      int level = value & 127;
      if (level > 100) {
         level = 100;
      }

      this.boxPercent = level;
      this.boxLevel = this.toBatteryLevel(level);
   }

   @Override
   public void setLeftBattery(int value) {
      boolean charging;
      if ((value & 128) != 0) {
         charging = true;
      } else {
         charging = false;
      }

      this.leftCharging = charging;
      int level = value & 127;
      if (level > 100) {
         level = 100;
      }

      this.leftBattery = level;
      this.leftLevel = this.toBatteryLevel(level);
   }

   @Override
   public boolean isLeftInEar() {
      boolean inEar;
      // In byte 7, bit 6 (64) gives the left wear flag and bit 7 (128) the right one. isInCase
      // reads bit 3 (8).
      if ((this.advData[7] & 64) != 0) {
         inEar = true;
      } else {
         inEar = false;
      }

      return inEar;
   }

   @Override
   public boolean isRightInEar() {
      boolean inEar;
      if ((this.advData[7] & 128) != 0) {
         inEar = true;
      } else {
         inEar = false;
      }

      return inEar;
   }

   @Override
   public boolean isInCase() {
      boolean inCase;
      if ((this.advData[7] & 8) != 0) {
         inCase = true;
      } else {
         inCase = false;
      }

      return inCase;
   }

   @Override
   public boolean isLocalAddressMatch() {
      // The adapter address is fetched once and then cached. If it is still null, the method
      // reports no match and the next call tries again.
      if (this.localAddress == null) {
         this.localAddress = this.adapter.getAddress();
         if (this.localAddress == null) {
            Log.e("MiuiHeadsetInfoV2", "LocalDeviceAddress null");
            return false;
         }
      }

      if (debugLogging) {
         StringBuilder message = new StringBuilder();
         message.append("V2 LocalDeviceAddress: ");
         message.append(BluetoothUtil.maskMacAddress(this.localAddress));
         Log.d("MiuiHeadsetInfoV2", message.toString());
      }

      // Bytes 11, 10 and 9 of the advertisement are matched against the tail of the local address
      Locale locale = Locale.US;
      String format = "%02X:%02X:%02X";
      byte[] data = this.advData;
      byte firstByte = data[11];
      Byte secondByte = data[10];
      boolean match;
      // Example: bytes 11, 10 and 9 of 0xDD, 0xEE and 0xFF format as "DD:EE:FF", since %02X prints
      // a negative Byte unsigned. indexOf finds this at position 9 of "AA:BB:CC:DD:EE:FF", and
      // starting the search at 8 stops the first three octets from matching.
      if (this.localAddress.indexOf(String.format(locale, format, firstByte, secondByte, data[9]), 8) != -1) {
         match = true;
      } else {
         match = false;
      }

      return match;
   }

   @Override
   public String getAdvDigest() {
      // The digest is the device key built from the major and minor ids that AdvDataUtils parses
      // out of advData.
      return AdvDataUtils.buildDeviceKey(AdvDataUtils.parseMajorId(this.advData), AdvDataUtils.parseMinorId(this.advData));
   }

   @Override
   public void setRightBattery(int value) {
      int chargingBit = value & 128;
      boolean charging = true;
      if (chargingBit == 0) {
         charging = false;
      }

      this.rightCharging = charging;
      int level = value & 127;
      if (level > 100) {
         level = 100;
      }

      this.rightBattery = level;
      this.rightLevel = this.toBatteryLevel(level);
   }

   @Override
   public void updateLocationByAddress() {
      // Applies only in TWS mode. Example: on the right earbud with peerState 2 and currentState
      // 0, leftConnected becomes true and rightConnected false; on the left earbud the roles swap.
      if (this.tws) {
         byte sideBit = (byte)(this.advData[7] & 1);
         boolean isRight = true;
         if (sideBit != 0) {
            isRight = false;
         }

         this.rightSide = isRight;
         boolean connected;
         if (this.rightSide) {
            if (this.peerState == 2) {
               connected = true;
            } else {
               connected = false;
            }

            this.leftConnected = connected;
            if (this.currentState == 2) {
               connected = true;
            } else {
               connected = false;
            }

            this.rightConnected = connected;
         } else {
            if (this.currentState == 2) {
               connected = true;
            } else {
               connected = false;
            }

            this.leftConnected = connected;
            if (this.peerState == 2) {
               connected = true;
            } else {
               connected = false;
            }

            this.rightConnected = connected;
         }
      }

   }
}
