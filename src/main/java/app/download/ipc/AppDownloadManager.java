/*
 * Binder interface with two calls: reportStatus sends a status for a name, and requestDownload
 * asks for a Uri to be downloaded.
 */
package app.download.ipc;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

public interface AppDownloadManager extends IInterface {

    void reportStatus(String name, int status) throws RemoteException;

    void requestDownload(Uri uri) throws RemoteException;
}
