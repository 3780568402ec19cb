/*
 * Rebuilds the engine's upload timer after a network change. The timer is cancelled first. If the
 * network is available, the timer is reset, uploads of types 0, 1 and 2 are scheduled, and the
 * timer restarts; otherwise it is stopped.
 */
package upload.engine;

import app.core.Logger;
import app.core.NetworkUtils;

class NetCheckTask implements Runnable {
    final NetChangeReceiver receiver;

    NetCheckTask(NetChangeReceiver netChangeReceiver) {
        this.receiver = netChangeReceiver;
    }

    @Override
    public void run() {
        // Cancelling before the check means the timer is never left running from before the
        // change, whatever the outcome.
        this.receiver.engine.cancelUploadTimer();
        try {
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
            Logger.d("UploaderEngine", "UploadTimer netReceiver, 网络是否可用=" + isNetworkAvailable);
            if (isNetworkAvailable) {
                UploadEngine.getInstance().resetTimer(false);
                UploadEngine.getInstance().scheduleUpload(0, false);
                UploadEngine.getInstance().scheduleUpload(1, false);
                UploadEngine.getInstance().scheduleUpload(2, false);
                this.receiver.engine.startUploadTimer();
                return;
            }
            this.receiver.engine.stopUploadTimer();
        } catch (Exception e) {
            Logger.d("UploaderEngine", "netReceiver: " + e);
        }
    }
}
