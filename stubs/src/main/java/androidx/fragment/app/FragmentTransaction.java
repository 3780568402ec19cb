// Stand-in: AndroidX FragmentTransaction (androidx.fragment.app.FragmentTransaction). The app calls it
// by its shrunk member names: b = add, r = replace, g = addToBackStack, i = commit.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    final FragmentManager mManager;
    final List<Object[]> mOps = new ArrayList<>();
    String mBackStackName;
    boolean mAddToBackStack;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** add */
    public FragmentTransaction b(int containerId, Fragment fragment) {
        mOps.add(new Object[]{Boolean.FALSE, containerId, fragment, null});
        return this;
    }

    /** add with a tag */
    public FragmentTransaction c(Fragment fragment, String tag) {
        mOps.add(new Object[]{Boolean.FALSE, 0, fragment, tag});
        return this;
    }

    /** replace */
    public FragmentTransaction r(int containerId, Fragment fragment) {
        mOps.add(new Object[]{Boolean.TRUE, containerId, fragment, null});
        return this;
    }

    /** addToBackStack */
    public FragmentTransaction g(String name) {
        mAddToBackStack = true;
        mBackStackName = name;
        return this;
    }

    /** commit */
    public int i() {
        // The transaction runs at once and 0 is returned. AndroidX's commit runs later and returns
        // the back stack id, or a negative number when the transaction was not added to the back
        // stack.
        mManager.execute(this);
        return 0;
    }
}
