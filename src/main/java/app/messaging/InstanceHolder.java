/*
 * Holds one DeviceIdChannelListener, created when the holder class first loads.
 */
package app.messaging;

class InstanceHolder {
    static final DeviceIdChannelListener instance = new DeviceIdChannelListener();
}
