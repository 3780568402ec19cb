// Stand-in: AndroidX RecyclerView (androidx.recyclerview.widget.RecyclerView), here a plain vertical
// list that holds every row view; the preference screens use it as their list.
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    /**
     * Null until set in this stub, whereas AndroidX RecyclerView starts with a
     * DefaultItemAnimator.
     */
    private ItemAnimator mItemAnimator;

    public abstract static class ItemAnimator {
    }

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }
}
