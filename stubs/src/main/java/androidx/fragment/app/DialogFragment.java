// Stand-in: AndroidX DialogFragment (androidx.fragment.app.DialogFragment): a fragment that shows the
// dialog from onCreateDialog and leaves its manager when the dialog is dismissed.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private Dialog mDialog;
    private boolean mDismissing;

    public void show(FragmentManager manager, String tag) {
        manager.m().c(this, tag).i();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDialog = onCreateDialog(savedInstanceState);
        if (mDialog != null) {
            mDialog.setOnCancelListener(this);
            mDialog.setOnDismissListener(this);
            // The dialog is shown as soon as onActivityCreated runs, whatever state the host is
            // in, while AndroidX waits for onStart to show it.
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (mManager != null) {
            mManager.remove(this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        if (mManager != null && mManager.mAdded.contains(this)) {
            mManager.remove(this);
        }
        mDialog = null;
        mDismissing = false;
    }
}
