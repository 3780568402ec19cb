// Stand-in: AndroidX PreferenceViewHolder (androidx.preference.PreferenceViewHolder): the row view a
// preference binds; the app reads it as itemView and by its shrunk name a.
package androidx.preference;

import android.view.View;

public class PreferenceViewHolder {
    public final View itemView;
    public final View a;

    public PreferenceViewHolder(View itemView) {
        this.itemView = itemView;
        this.a = itemView;
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
