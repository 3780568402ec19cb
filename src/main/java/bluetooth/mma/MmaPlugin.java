/*
 * Binder interface with no methods beyond asBinder.
 */
package bluetooth.mma;

import android.os.IInterface;

public interface MmaPlugin extends IInterface {
}
