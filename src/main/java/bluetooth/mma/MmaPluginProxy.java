/*
 * Wraps a remote binder as an MmaPlugin; asBinder returns that binder, and no transactions are
 * made.
 */
package bluetooth.mma;

import android.os.IBinder;

class MmaPluginProxy implements MmaPlugin {
    private IBinder remoteBinder;
    MmaPluginProxy(IBinder remoteBinder) {
        this.remoteBinder = remoteBinder;
    }

    @Override
    public IBinder asBinder() {
        return remoteBinder;
    }
}
