// Stand-in: MIUI's UI library activity (miuix.appcompat.app.AppCompatActivity): a fragment host with an
// action bar.
package miuix.appcompat.app;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    public ActionBar getAppCompatActionBar() {
        if (mActionBar == null) {
            mActionBar = new ActionBar(this);
        }
        return mActionBar;
    }
}
