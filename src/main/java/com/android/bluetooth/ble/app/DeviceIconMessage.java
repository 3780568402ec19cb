/*
 * Mutable holder for one device's id, name, type and status, filled by either constructor or by
 * the setters and rendered for logging by toString; no method checks or converts any value.
 */
package com.android.bluetooth.ble.app;

public class DeviceIconMessage {
        public String deviceId = null;
        public String deviceName;
        public int deviceType;
        public int status;

        /**
         * A message built this way has a null id and name, type -1 and status 0 until the setters
         * run.
         */
        DeviceIconMessage() {
            this.deviceType = -1;
            this.deviceName = null;
            this.status = 0;
        }

        DeviceIconMessage(String deviceId, String deviceName, int deviceType, int status) {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.status = status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        @Override
        public String toString() {
            // The labels carry an m prefix that the field names lack; an unset id or name prints
            // as null.
            return "DeviceIconMessage{mDeviceId='" + this.deviceId + '\'' + ", mDeviceName='" + this.deviceName + '\'' + ", mDeviceType=" + this.deviceType + ", status=" + this.status + '}';
        }
    }
