/* Stand-in for miuix's SoftReferenceSingleton (UI library, not served by any registry): one lazily
 * created instance, kept through a soft reference and made again once collected. */
package miuix.core.util;

import android.content.Context;

import java.lang.ref.SoftReference;

public abstract class SoftReferenceSingleton<T> {
    private SoftReference<T> mInstance;

    protected abstract T createInstance(Context context);

    public final synchronized T get(Context context) {
        T instance = mInstance == null ? null : mInstance.get();
        if (instance == null) {
            instance = createInstance(context);
            mInstance = new SoftReference<>(instance);
        }
        return instance;
    }
}
