package deviceform;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The device's form: on a large screen (a tablet or an unfolded foldable) settings pages open
 * embedded in the settings app instead of on their own.
 */
public final class DeviceFormHelper {
    private DeviceFormHelper() {
    }

    /**
     * A null context counts as not embedded. The form is judged by the smallest screen width. For
     * example, 411dp gives false and 800dp gives true, with 600dp as the first width that counts.
     */
    public static boolean isEmbeddedSettingsEnabled(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }
}
