/*
 * Turns a raw IBinder into the typed remote interface object.
 */
package trusteddevice;

import android.os.IBinder;

public interface BinderInterfaceFactory {

    Object asInterface(IBinder iBinder);
}
