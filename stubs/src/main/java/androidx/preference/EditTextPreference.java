// Stand-in: AndroidX EditTextPreference (androidx.preference.EditTextPreference): a text value stored
// under its key; a tap opens a dialog to edit it, and OK stores the new text once the change
// listener accepts it.
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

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

    @Override
    protected void onClick() {
        EditText edit = new EditText(getContext());
        edit.setId(android.R.id.edit);
        edit.setText(mText);
        // The edit dialog is built and shown right here in onClick. AndroidX instead hands the
        // preference to the fragment's onDisplayPreferenceDialog, which shows an
        // EditTextPreferenceDialogFragmentCompat.
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(edit)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String value = edit.getText().toString();
                    if (callChangeListener(value)) {
                        setText(value);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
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
