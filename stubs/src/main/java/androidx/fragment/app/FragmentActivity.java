// Stand-in: AndroidX FragmentActivity (androidx.fragment.app.FragmentActivity): an activity that hosts
// fragments through getSupportFragmentManager() and hands them its lifecycle, menu and results.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this);
    private final Map<Integer, Fragment> mResultFragments = new HashMap<>();

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        mResultFragments.put(requestCode, fragment);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatchState(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.dispatchState(2);
    }

    @Override
    protected void onPause() {
        mFragments.dispatchState(1);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mFragments.dispatchState(0);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mFragments.dispatchDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!mFragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = super.onCreateOptionsMenu(menu);
        mFragments.dispatchCreateOptionsMenu(menu, getMenuInflater());
        return show || menu.size() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mFragments.dispatchOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach a fragment only through the raw request code, and the last fragment to use
        // a code claims it. AndroidX instead tags the code with the fragment's index.
        Fragment fragment = mResultFragments.remove(requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
