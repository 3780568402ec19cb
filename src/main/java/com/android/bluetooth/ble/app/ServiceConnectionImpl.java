/*
 * Connects a BaseFastConnectController to its remote fast-connect service. On connection it stores
 * the proxy, registers the controller's callback and queries the current and peer connection
 * states. Only if either state differs from the cached headset state does it update that state and
 * post a message choosing the controller's next step. On disconnection it unregisters the
 * callback, clears the proxy and posts message 6.
 */
package com.android.bluetooth.ble.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class ServiceConnectionImpl implements ServiceConnection {
    final BaseFastConnectController controller;

    protected ServiceConnectionImpl(BaseFastConnectController fastConnectController) {
        this.controller = fastConnectController;
    }

    @Override  // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d("MiuiFastConnectController", "onServiceConnected");
        this.controller.serviceProxy = FastConnectServiceStub.asInterface(iBinder);
        // The cached states are the fallback: if a remote call throws, any state not yet fetched
        // keeps its cached value, so the comparison below sees no change for it.
        int connectState = this.controller.headsetInfo.getCurrentState();
        int secondConnectState = this.controller.headsetInfo.getPeerState();
        try {
            this.controller.serviceProxy.register(this.controller.serviceCallback);
            connectState = this.controller.serviceProxy.getDeviceConnectState(this.controller.headsetInfo.getCurrentAddress(), false);
            // The result of the call with true is stored as the peer state, and the one with false
            // as the current state.
            secondConnectState = this.controller.serviceProxy.getDeviceConnectState(this.controller.headsetInfo.getCurrentAddress(), true);
        }
        catch(RemoteException remoteException) {
            Log.e("MiuiFastConnectController", "RemoteException: " + remoteException);
            // The activity is finished, but the method still goes on to the state comparison
            // below.
            this.controller.activity.finish();
        }
        if(secondConnectState != this.controller.headsetInfo.getPeerState() || connectState != this.controller.headsetInfo.getCurrentState()) {
            this.controller.headsetInfo.setCurrentState(connectState);
            this.controller.headsetInfo.setPeerState(secondConnectState);
            this.controller.headsetInfo.updateConnectionStates();
            // Checks run in order and the first match returns. Either side connected posts message
            // 2 unless currentState is already 3; otherwise either side connecting posts 4 unless
            // currentState is 2.
            if((this.controller.headsetInfo.isCurrentConnected() || this.controller.headsetInfo.isPeerConnected()) && this.controller.currentState != 3) {
                this.controller.sendMessageDelayed(2, 0, 0L);
                return;
            }
            if((this.controller.headsetInfo.isCurrentConnecting() || this.controller.headsetInfo.isPeerConnecting()) && this.controller.currentState != 2) {
                this.controller.sendMessageDelayed(4, 0, 0L);
                return;
            }
            // With both sides disconnected, isRetryFlag posts 4 and schedules a connect after 3000
            // ms; without it, 3 is posted only when currentState is 3.
            if(this.controller.headsetInfo.isCurrentDisconnected() && this.controller.headsetInfo.isPeerDisconnected()) {
                if(this.controller.isRetryFlag) {
                    this.controller.sendMessageDelayed(4, 0, 0L);
                    this.controller.scheduleConnect(3000L, false, false);
                }
                else if(this.controller.currentState == 3) {
                    this.controller.sendMessageDelayed(3, 0, 0L);
                }
            }
        }
    }

    @Override  // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d("MiuiFastConnectController", "onServiceDisconnected");
        if(this.controller.serviceProxy != null) {
            // Unregister errors are logged and ignored, so the proxy is still cleared and message
            // 6 is still posted.
            try {
                this.controller.serviceProxy.unregister(this.controller.serviceCallback);
            }
            catch(Exception exception) {
                Log.e("MiuiFastConnectController", "Exception: " + exception);
            }
        }
        this.controller.serviceProxy = null;
        this.controller.sendMessageDelayed(6, 0, 0L);
    }
}
