// Stand-in: AndroidX PreferenceCategory (androidx.preference.PreferenceCategory): a titled, unclickable group.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends PreferenceGroup {
    public PreferenceCategory(Context context) {
        super(context);
        setSelectable(false);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectable(false);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The style arguments are ignored here, while AndroidX applies them.
        this(context, attrs);
    }
}
