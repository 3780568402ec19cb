/*
 * Shows the plugin update screen and drives one download at a time from its button. state is 0
 * when idle and 1 while downloading. startUpdate moves it from 0 to 1, relabels the button, and
 * starts UpdateCheckRunnable on a new thread. It then registers pluginCallback with
 * MiuiPluginService if that service is alive. UpdateFragmentCallback updates the label and returns
 * state to 0 on failure. The view, button and activity are set in onCreateView and the click
 * listener in onResume, so a click reaches startUpdate only after both have run.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.Preference;

import com.android.bluetooth.ble.app.Constants;
import com.android.bluetooth.ble.app.plugin.MiuiPluginDownloadCallback;
import com.android.bluetooth.ble.app.plugin.MiuiPluginService;

import java.lang.ref.WeakReference;

import miuix.appcompat.internal.app.widget.ActionBarOverlayLayout;
import miuix.internal.util.AttributeResolver;
import miuix.preference.PreferenceFragment;

public final class UpdateFragment extends PreferenceFragment implements View.OnClickListener {
    private Button actionButton = null;
    private MiuiBluetoothUpdateActivity activity = null;
    /**
     * Created along with the fragment, so the same callback object is registered each time
     * startUpdate finds the service.
     */
    private MiuiPluginDownloadCallback pluginCallback = new UpdateFragmentCallback(this);
    private WeakReference pluginService;
    /**
     * 0 means idle and 1 means a download was started. After onCreate, only startUpdate and
     * UpdateFragmentCallback change it.
     */
    private int state = 0;
    public View rootView;

    /**
     * These static accessors let UpdateFragmentCallback read the button and read or reset state.
     */
    static Button getActionButton(UpdateFragment updateFragment) {
        return updateFragment.actionButton;
    }

    static int getState(UpdateFragment updateFragment) {
        return updateFragment.state;
    }

    static void setState(UpdateFragment updateFragment, int i) {
        updateFragment.state = i;
    }

    private void startUpdateThread(Context context, int i, String str, String str2) {
        new Thread(new UpdateCheckRunnable(this, i, str, str2, context)).start();
    }

    /**
     * Applies the theme's window background to the page. It uses the action bar overlay layout if
     * one is found, otherwise the parent of the content view, and otherwise the window itself.
     */
    private void setActionBarOverLayoutBg() {
        // findViewById returns null when the layout has no view with this id, which sends the
        // method to the fallbacks below.
        FrameLayout frameLayout = (ActionBarOverlayLayout) getActivity().findViewById(R.id.action_bar_overlay_layout);
        Drawable resolveDrawable = AttributeResolver.resolveDrawable(getContext(), android.R.attr.windowBackground);
        if (frameLayout != null) {
            frameLayout.setBackground(resolveDrawable);
            return;
        }
        View findViewById = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // The content view's parent is used only if it exists and is a View. Otherwise the
        // background is set on the whole window.
        if (findViewById == null || findViewById.getParent() == null || !(findViewById.getParent() instanceof View)) {
            getActivity().getWindow().setBackgroundDrawable(resolveDrawable);
        } else {
            ((View) findViewById.getParent()).setBackground(resolveDrawable);
        }
    }

    public MiuiPluginDownloadCallback getPluginCallback() {
        return this.pluginCallback;
    }

    /**
     * Acts only while state is 0, so taps during a download do nothing. The thread gets the
     * application context, so it does not hold the activity.
     */
    public void startUpdate() {
        Log.d("MiuiBluetoothUpdateFragment", "mState " + this.state);
        if (this.state == 0) {
            this.state = 1;
            String string = getString(R.string.button_downloading);
            this.actionButton.setText(string);
            Log.i("MiuiBluetoothUpdateFragment", "handleStateWork mVersion:" + this.activity.mStringVersion + " mMiuix:" + this.activity.mMiuiXVersion);
            Context applicationContext = getActivity().getApplicationContext();
            MiuiBluetoothUpdateActivity miuiBluetoothUpdateActivity = this.activity;
            // Trigger 0 and the activity's version strings go to UpdateCheckRunnable, which
            // chooses which broadcast to send.
            startUpdateThread(applicationContext, 0, miuiBluetoothUpdateActivity.mStringVersion, miuiBluetoothUpdateActivity.mMiuiXVersion);
            // The service reference is fetched anew on each start. If it is null or already
            // cleared, no callback is registered on this call and only a log line records it.
            WeakReference serviceRef = MiuiPluginService.getServiceRef();
            this.pluginService = serviceRef;
            if (serviceRef == null) {
                Log.e("MiuiBluetoothUpdateFragment", "service does not start up");
            } else if (((MiuiPluginService) serviceRef.get()) != null) {
                MiuiPluginService.setCallback(this.pluginCallback);
            } else {
                Log.d("MiuiBluetoothUpdateFragment", "weak service does not start up");
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Log.d("MiuiBluetoothUpdateFragment", "onclick ");
        try {
            // Exceptions from startUpdate, such as a null button or activity before onCreateView
            // has run, are logged instead of crashing.
            startUpdate();
        } catch (Exception e) {
            Log.e("MiuiBluetoothUpdateFragment", "error " + e);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Turns on options-menu callbacks so that onOptionsItemSelected is called.
        setHasOptionsMenu(true);
        this.state = 0;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override // miuix.preference.PreferenceFragment
    public void onCreatePreferences(Bundle bundle, String str) {
    }

    @Override // miuix.preference.PreferenceFragment, androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Runs before inflation and reaches into the activity's views, so the host must already
        // have its overlay or content view in place.
        setActionBarOverLayoutBg();
        View inflate = layoutInflater.inflate(R.layout.app_update, viewGroup, false);
        this.rootView = inflate;
        Button button = (Button) inflate.findViewById(R.id.update_button);
        this.actionButton = button;
        // Cached here. startUpdate and onResume read the activity's version fields and its content
        // resolver through it.
        this.activity = (MiuiBluetoothUpdateActivity) getActivity();
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any other id gets the default handling. For 16908332, the activity is finished and the
        // event is consumed.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        getActivity().finish();
        return true;
    }

    @Override // miuix.preference.PreferenceFragment, androidx.preference.PreferenceFragmentCompat, androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
    }

    @Override // androidx.preference.PreferenceFragmentCompat
    public boolean onPreferenceTreeClick(Preference preference) {
        // Returning true consumes every preference click without doing anything.
        return true;
    }

    @Override // miuix.preference.PreferenceFragment, androidx.preference.PreferenceFragmentCompat, androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        try {
            // The listener is set here rather than in onCreateView, so clicks are handled only
            // after the first resume.
            this.rootView.findViewById(R.id.update_button).setOnClickListener(this);
            // Refreshes the service reference, then shows two Settings.Global values joined by " |
            // ". Each value is keyed by Constants.versionKey plus a suffix, and a missing value
            // shows as "null".
            this.pluginService = MiuiPluginService.getServiceRef();
            ((TextView) this.rootView.findViewById(R.id.version_info)).setText(Settings.Global.getString(this.activity.getContentResolver(), Constants.versionKey + "mi_bt_plugin_version_infos") + " | " + Settings.Global.getString(this.activity.getContentResolver(), Constants.versionKey + "mi_bt_plugin_version_max_size"));
        } catch (Exception e) {
            // Any failure, such as a null rootView, is logged and the screen stays as it was.
            Log.e("MiuiBluetoothUpdateFragment", "error " + e);
        }
    }
}
