// Stand-in: AndroidX PreferenceScreen (androidx.preference.PreferenceScreen): the root group of a screen.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public final class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
