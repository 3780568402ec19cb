// Stand-in: MIUI's UI library preference fragment (miuix.preference.PreferenceFragment).
package miuix.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class PreferenceFragment extends PreferenceFragmentCompat {
    private boolean mExtraHorizontalPaddingEnable = true;

    /** Whether rows that take extra horizontal padding (PreferenceExtraPadding) get it. */
    public void setExtraHorizontalPaddingEnable(boolean enable) {
        mExtraHorizontalPaddingEnable = enable;
    }
}
