/*
 * Turns an IBinder into an AppDownloadManager. A null binder gives null, and a local
 * implementation registered under the descriptor string is returned as it is. Any other binder is
 * wrapped in a new BaseUpdateRunnable.
 */
package app.download.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class AppDownloadManagerStub extends Binder implements AppDownloadManager {

    public static AppDownloadManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.xiaomi.market.IAppDownloadManager");
        return (localInterface == null || !(localInterface instanceof AppDownloadManager)) ? new BaseUpdateRunnable(iBinder) : (AppDownloadManager) localInterface;
    }

}
