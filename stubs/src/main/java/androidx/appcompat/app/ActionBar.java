// Stand-in: AndroidX ActionBar (androidx.appcompat.app.ActionBar): the activity's title bar; the title
// is the activity's own.
package androidx.appcompat.app;

import android.app.Activity;

public class ActionBar {
    private final Activity mActivity;
    private boolean mHomeAsUp;

    public ActionBar(Activity activity) {
        mActivity = activity;
    }

    public void setTitle(CharSequence title) {
        mActivity.setTitle(title);
    }

    public void setTitle(int resId) {
        mActivity.setTitle(resId);
    }

    public CharSequence getTitle() {
        return mActivity.getTitle();
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        // Only the flag is kept and no up arrow appears, unlike AndroidX's ActionBar, which shows
        // one.
        mHomeAsUp = enabled;
    }
}
