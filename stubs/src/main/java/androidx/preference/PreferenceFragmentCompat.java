// Stand-in: AndroidX PreferenceFragmentCompat (androidx.preference.PreferenceFragmentCompat): a fragment
// that shows its preference screen as a list of rows and hears their clicks.
package androidx.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PreferenceFragmentCompat extends Fragment {
    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private RecyclerView mList;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager();
        // The root key is always null here. AndroidX reads it from the ARG_PREFERENCE_ROOT
        // argument.
        onCreatePreferences(savedInstanceState, null);
    }

    public PreferenceManager getPreferenceManager() {
        if (mPreferenceManager == null && getActivity() != null) {
            mPreferenceManager = new PreferenceManager(getActivity());
            mPreferenceManager.mFragment = this;
        }
        return mPreferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        mPreferenceScreen = screen;
        onHierarchyChanged();
    }

    public void addPreferencesFromResource(int preferencesResId) {
        setPreferenceScreen(getPreferenceManager().inflateFromResource(getActivity(), preferencesResId, mPreferenceScreen));
    }

    public void setPreferencesFromResource(int preferencesResId, String key) {
        // The key is ignored and the whole resource becomes the screen. AndroidX shows the nested
        // PreferenceScreen with that key and throws when none has it.
        setPreferenceScreen(getPreferenceManager().inflateFromResource(getActivity(), preferencesResId, null));
    }

    public <T extends Preference> T findPreference(CharSequence key) {
        return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
    }

    public boolean onPreferenceTreeClick(Preference preference) {
        // Always false here, so a preference's fragment attribute never opens anything. AndroidX
        // passes such a preference to the host's OnPreferenceStartFragmentCallback.
        return false;
    }

    public final RecyclerView getListView() {
        return mList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new RecyclerView(getActivity());
        mList.setId(android.R.id.list);
        bindRows();
        return mList;
    }

    void onHierarchyChanged() {
        if (mList != null) {
            bindRows();
        }
    }

    /** Rebuilds the rows: each visible preference, groups followed by their children. */
    private void bindRows() {
        mList.removeAllViews();
        if (mPreferenceScreen != null) {
            addRows(mPreferenceScreen);
        }
    }

    private void addRows(PreferenceGroup group) {
        for (Preference p : group.children()) {
            if (!p.isVisible()) {
                continue;
            }
            View row = p.createView(mList);
            mList.addView(row);
            p.onBindViewHolder(new PreferenceViewHolder(row));
            if (p instanceof PreferenceGroup) {
                addRows((PreferenceGroup) p);
            }
        }
    }
}
