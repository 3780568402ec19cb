// Stand-in: AndroidX TwoStatePreference (androidx.preference.TwoStatePreference): an on/off preference;
// a tap flips it when the change listener agrees, and the state is stored under its key.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public abstract class TwoStatePreference extends Preference {
    private boolean mChecked;
    private boolean mCheckedSet;
    private CharSequence mSummaryOn;
    private CharSequence mSummaryOff;

    public TwoStatePreference(Context context) {
        super(context);
    }

    public TwoStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(String value) {
        return Boolean.parseBoolean(value);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        if (!mCheckedSet) {
            Object def = getDefaultValue();
            mChecked = getPersistedBoolean(def instanceof Boolean && (Boolean) def);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * When the value changes, AndroidX also calls notifyDependencyChange so dependent preferences
     * follow the new state; this stub only persists it and refreshes its own row.
     */
    public void setChecked(boolean checked) {
        boolean changed = mChecked != checked;
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mCheckedSet = true;
            persistBoolean(checked);
            if (changed) {
                notifyChanged();
            }
        }
    }

    @Override
    public CharSequence getSummary() {
        if (mChecked && mSummaryOn != null) {
            return mSummaryOn;
        }
        if (!mChecked && mSummaryOff != null) {
            return mSummaryOff;
        }
        return super.getSummary();
    }

    @Override
    protected void onClick() {
        boolean newValue = !isChecked();
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View box = holder.findViewById(android.R.id.checkbox);
        if (box instanceof Checkable) {
            ((Checkable) box).setChecked(mChecked);
        }
    }
}
