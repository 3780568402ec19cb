// Stand-in: AndroidX PreferenceGroup (androidx.preference.PreferenceGroup): a preference holding others,
// kept in order of their order value, then of addition.
package androidx.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceGroup extends Preference {
    private final List<Preference> mPreferences = new ArrayList<>();

    public PreferenceGroup(Context context) {
        super(context);
    }

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPreferenceCount() {
        return mPreferences.size();
    }

    public Preference getPreference(int index) {
        return mPreferences.get(index);
    }

    public boolean addPreference(Preference preference) {
        if (mPreferences.contains(preference)) {
            return true;
        }
        int pos = mPreferences.size();
        while (pos > 0 && mPreferences.get(pos - 1).compareTo(preference) > 0) {
            pos--;
        }
        mPreferences.add(pos, preference);
        preference.mParent = this;
        if (getPreferenceManager() != null) {
            attach(preference, getPreferenceManager());
        }
        notifyHierarchyChanged();
        return true;
    }

    public boolean removePreference(Preference preference) {
        boolean removed = mPreferences.remove(preference);
        if (removed) {
            preference.mParent = null;
            notifyHierarchyChanged();
        }
        return removed;
    }

    public void removeAll() {
        for (Preference p : mPreferences) {
            p.mParent = null;
        }
        mPreferences.clear();
        notifyHierarchyChanged();
    }

    public <T extends Preference> T findPreference(CharSequence key) {
        if (key == null) {
            return null;
        }
        // A null key gives null in this stub, while AndroidX's findPreference throws
        // IllegalArgumentException for it.
        if (TextUtils.equals(getKey(), key)) {
            return (T) this;
        }
        for (Preference p : mPreferences) {
            if (TextUtils.equals(p.getKey(), key)) {
                return (T) p;
            }
            if (p instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) p).findPreference(key);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    static void attach(Preference preference, PreferenceManager manager) {
        preference.onAttachedToHierarchy(manager);
        if (preference instanceof PreferenceGroup) {
            for (Preference child : ((PreferenceGroup) preference).mPreferences) {
                attach(child, manager);
            }
        }
    }

    List<Preference> children() {
        return mPreferences;
    }
}
