// Stand-in: AndroidX FragmentManager (androidx.fragment.app.FragmentManager): adds fragments to their
// containers and carries them through the host activity's lifecycle. m() is the app's shrunk name
// of beginTransaction.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity mHost;
    final List<Fragment> mAdded = new ArrayList<>();
    final List<List<Fragment>> mBackStack = new ArrayList<>();
    int mState;

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    /** beginTransaction */
    public FragmentTransaction m() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mContainerId == id) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    /** Pops the last transaction put on the back stack: its fragments go, the replaced ones come back. */
    public boolean popBackStackImmediate() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        List<Fragment> entry = mBackStack.remove(mBackStack.size() - 1);
        for (int i = 1; i < entry.size(); i++) {
            remove(entry.get(i));
        }
        if (entry.get(0) != null) {
            // Only the first fragment the entry replaced comes back, and because remove cleared
            // mCreated it is attached and created anew. AndroidX restores every replaced fragment
            // with its state kept.
            add(entry.get(0), entry.get(0).mContainerId, entry.get(0).mTag);
        }
        return true;
    }

    void execute(FragmentTransaction t) {
        List<Fragment> entry = new ArrayList<>();
        entry.add(null);
        for (Object[] op : t.mOps) {
            int containerId = (Integer) op[1];
            Fragment fragment = (Fragment) op[2];
            if ((Boolean) op[0]) {
                Fragment old = findFragmentById(containerId);
                while (old != null) {
                    remove(old);
                    if (entry.get(0) == null) {
                        entry.set(0, old);
                    }
                    old = findFragmentById(containerId);
                }
            }
            add(fragment, containerId, (String) op[3]);
            entry.add(fragment);
        }
        if (t.mAddToBackStack) {
            mBackStack.add(entry);
        }
    }

    void add(Fragment f, int containerId, String tag) {
        f.mHost = mHost;
        f.mManager = this;
        f.mContainerId = containerId;
        f.mTag = tag;
        mAdded.add(f);
        f.onAttach(mHost);
        if (!f.mCreated) {
            f.mCreated = true;
            // onCreate always gets a null bundle, as do onViewCreated and onActivityCreated,
            // because nothing is saved or restored here. AndroidX passes the saved state after the
            // activity is recreated.
            f.onCreate(null);
        }
        ViewGroup container = containerId != 0 ? (ViewGroup) mHost.findViewById(containerId) : null;
        View view = f.onCreateView(LayoutInflater.from(mHost), container, null);
        f.mView = view;
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            f.onViewCreated(view, null);
        }
        f.onActivityCreated(null);
        if (mState >= 1) {
            f.onStart();
        }
        if (mState >= 2) {
            f.mResumed = true;
            f.onResume();
        }
        if (f.mHasMenu) {
            mHost.invalidateOptionsMenu();
        }
    }

    void remove(Fragment f) {
        if (f.mResumed) {
            f.mResumed = false;
            f.onPause();
        }
        if (mState >= 1) {
            f.onStop();
        }
        if (f.mView != null) {
            if (f.mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) f.mView.getParent()).removeView(f.mView);
            }
            f.onDestroyView();
            f.mView = null;
        }
        mAdded.remove(f);
        // Every removal destroys and detaches the fragment, even one that was replaced on its way
        // onto the back stack. AndroidX only destroys the view of a fragment kept there.
        f.onDestroy();
        f.mCreated = false;
        f.onDetach();
        f.mHost = null;
    }

    void dispatchState(int state) {
        int old = mState;
        mState = state;
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (state == 2 && old < 2) {
                if (old < 1) {
                    f.onStart();
                }
                f.mResumed = true;
                f.onResume();
            } else if (state == 1 && old == 0) {
                f.onStart();
            } else if (state < 2 && old == 2) {
                f.mResumed = false;
                f.onPause();
            } else if (state == 0 && old == 1) {
                f.onStop();
            }
        }
    }

    void dispatchDestroy() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            remove(f);
        }
    }

    void dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        for (Fragment f : mAdded) {
            if (f.mHasMenu) {
                f.onCreateOptionsMenu(menu, inflater);
            }
        }
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : mAdded) {
            if (f.mHasMenu && f.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
