/*
 * Callback contract for connection events keyed by a string id and an integer type. Updates also
 * carry a ResourceRecord.
 */
package com.android.bluetooth.ble.app;

public abstract class ConnectionListener
{
    public abstract void onAdded(String id, int type);

    public abstract void onFailed(String id, int type);

    public abstract void onRemoved(String id, int type);

    public abstract void onUpdated(String id, int type, ResourceRecord record);
}
