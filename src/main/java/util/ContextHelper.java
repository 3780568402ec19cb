/*
 * Decides whether storage must go through the device-protected context, and creates that context.
 */
package util;

import android.content.Context;
import android.os.UserManager;

/** Before the user unlocks the device only device-protected storage can be used: a "safe" context then. */
public class ContextHelper {
    public static boolean shouldUseSafeContext(Context context) {
        if (context == null) {
            return false;
        }
        UserManager um = context.getSystemService(UserManager.class);
        // A missing UserManager counts as no need, just as a null context does; only a locked user
        // yields true.
        return um != null && !um.isUserUnlocked();
    }

    public static Context createSafeContext(Context context) {
        return context.createDeviceProtectedStorageContext();
    }
}
