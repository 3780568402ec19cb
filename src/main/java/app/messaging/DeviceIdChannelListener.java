package app.messaging;

/**
 * The listener instance that InstanceHolder keeps for the whole process.
 */
class DeviceIdChannelListener {
}
