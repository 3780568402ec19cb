/*
 * Shows a progress dialog that cannot be cancelled while UpdateBroadcastTask runs on its own
 * thread for the force-update activity. onCreate caches the host activity and starts that task
 * with trigger 0 and the activity's two version strings. onCreateDialog later reads the cached
 * activity for the message text, and dismissing the dialog finishes the host.
 */
package com.android.bluetooth.ble;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import miuix.appcompat.app.ProgressDialog;

public class ForceUpdateFragment extends DialogFragment {
    /**
     * Null until onCreate runs. The static accessor below returns this same reference.
     */
    private MiuiBluetoothForceUpdateActivity activity = null;

    static MiuiBluetoothForceUpdateActivity getForceUpdateActivity(ForceUpdateFragment forceUpdateFragment) {
        return forceUpdateFragment.activity;
    }

    private void startUpdateCheck(int i, String str, String str2) {
        new Thread(new UpdateBroadcastTask(this, i, str, str2)).start();
    }

    @Override // androidx.fragment.app.DialogFragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This cast fails if the fragment is hosted by any other activity type.
        MiuiBluetoothForceUpdateActivity miuiBluetoothForceUpdateActivity = (MiuiBluetoothForceUpdateActivity) getActivity();
        this.activity = miuiBluetoothForceUpdateActivity;
        startUpdateCheck(0, miuiBluetoothForceUpdateActivity.mStringVersion, miuiBluetoothForceUpdateActivity.mMiuiXVersion);
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        Log.d("MiuiBluetoothForceUpdateFragment", "onCreateDialog ");
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // Depends on onCreate having set the activity, which DialogFragment does before it asks
        // for the dialog.
        progressDialog.setMessage(this.activity.getString(R.string.force_update_dialog_content));
        // With both cancel flags off, back presses and outside touches do not close the dialog.
        // ForceUpdateKeyListener receives key events instead.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new ForceUpdateKeyListener(this));
        progressDialog.getWindow().setGravity(80);
        return progressDialog;
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Skipped once the fragment is detached, since there is no activity left to finish.
        if (getActivity() != null) {
            ((MiuiBluetoothForceUpdateActivity) getActivity()).finishActivity();
        }
    }
}
