package b1;

import android.os.IInterface;

/**
 * Stand-in for the continuity SDK's connector callback (outside code, not served by any
 * registry): told when a ServiceConnector's service connects, disconnects or dies.
 */
public interface ServiceConnectionCallback {
    void onServiceConnected(IInterface service);

    void onServiceDisconnected(IInterface service);

    void onBinderDied();
}
