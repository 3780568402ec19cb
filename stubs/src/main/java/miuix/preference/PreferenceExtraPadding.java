// Stand-in: MIUI's preference interface (miuix.preference.PreferenceExtraPadding) for rows that lay
// out the extra horizontal padding the fragment gives them.
package miuix.preference;

import androidx.preference.PreferenceViewHolder;

public interface PreferenceExtraPadding {
    void onPreferenceExtraPadding(PreferenceViewHolder holder, int extraPadding);
}
