// Stand-in: AndroidX EditTextPreference (androidx.preference.EditTextPreference): a text value stored
// under its key; setText is what the edit dialog calls once the change listener accepts.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextPreference extends Preference {
    private String mText;

    public EditTextPreference(Context context) {
        super(context);
    }

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        if (mText == null) {
            Object def = getDefaultValue();
            mText = getPersistedString(def instanceof String ? (String) def : null);
        }
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        persistString(text);
        notifyChanged();
    }
}
