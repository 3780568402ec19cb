// Stand-in: MIUI's UI library text button preference (miuix.preference.TextButtonPreference).
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

public class TextButtonPreference extends TextPreference {
    public TextButtonPreference(Context context) {
        super(context);
    }

    public TextButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
