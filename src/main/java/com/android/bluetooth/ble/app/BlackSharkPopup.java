/*
 * Controls the fast-connect dialog for an accessory found by advertisement. checkParameters reads
 * feature flags from the advertisement to choose the left or right name and whether to use the
 * alternate image. createDialogView inflates the layout and runs modifyView once with event 1, and
 * later state updates reach updateConnectState the same way through modifyView. When the dialog
 * appears, onDialogShown opens the companion app or, failing that, its store page.
 */
package com.android.bluetooth.ble.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import miui.os.Build;

public class BlackSharkPopup extends BaseFastConnectController {
    private boolean useAltIcon;

    public BlackSharkPopup(MiuiFastConnectActivity activity) {
        super(activity);
    }

    @Override
    protected void updateView(Message msg, boolean showLoading) {
        // Outside the "CN" region showLoading is forced off before the base class draws the view.
        if (!Build.checkRegion("CN")) {
            Log.d("FastConnectBlackShark", "region is not CN!");
            showLoading = false;
        }
        super.updateView(msg, showLoading);
    }

    protected boolean updateConnectState(View view, int connectState, int changed) {
        // A new state is stored and redrawn; the same state is redrawn only when changed is not
        // -1, otherwise false tells the caller nothing was updated. Example: state 2 reported
        // twice with changed -1 draws once.
        if (this.currentState != connectState) {
            this.currentState = connectState;
        } else if (changed == -1) {
            return false;
        }
        RelativeLayout rl_device_name = (RelativeLayout) view.findViewById(R.id.fc_layout_body);
        rl_device_name.setVisibility(View.VISIBLE);
        RelativeLayout rl_connect_state = (RelativeLayout) view.findViewById(R.id.headset_connect_time);
        rl_connect_state.setVisibility(View.VISIBLE);
        TextView tv_connect_state = (TextView) view.findViewById(R.id.time);
        ImageView iv_device = (ImageView) view.findViewById(R.id.headset_connect_adv_image);
        iv_device.setVisibility(View.VISIBLE);
        Log.d("FastConnectBlackShark", "connectState: " + connectState);
        // State 2 shows the connecting text; state 5 shows the same text, sends message 4 with no
        // delay and schedules a connect after 3000 ms; any other state, including the initial 1,
        // hides the connection-state row.
        switch (connectState) {
            case 2:
                tv_connect_state.setText(this.activity.getString(this.connectingTextResId));
                break;
            case 5:
                tv_connect_state.setText(this.connectingTextResId);
                sendMessageDelayed(4, 0, 0);
                scheduleConnect(3000, false, false);
                break;
            default:
                rl_connect_state.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    @Override
    protected View createDialogView(String name) {
        View content = this.activity.getLayoutInflater().inflate(R.layout.fast_connect_blackshark_dialog, null);
        // The alternate image depends on useAltIcon, which checkParameters sets; a null inflation
        // result skips the image and still goes to modifyView.
        if (content != null && this.useAltIcon) {
            ((ImageView) content.findViewById(R.id.headset_connect_adv_image)).setImageResource(R.drawable.fc_pic_base_hs_available_single);
        }
        modifyView(content, 1, -1, name);
        return content;
    }

    @Override
    protected void onDialogShown() {
        // First tries the companion package's launch intent; a null intent or a failed start falls
        // through to the store page.
        PackageManager pkgManager = this.activity.getPackageManager();
        Intent launchIntent = pkgManager.getLaunchIntentForPackage("com.blackshark.gamecontroller");
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.activity.startActivity(launchIntent);
                Log.d("FastConnectBlackShark", "start blackshark app success");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("FastConnectBlackShark", "start blackshark app fail");
            }
        }
        Uri uri = Uri.parse("market://details?id=com.blackshark.gamecontroller&back=true");
        // Tries the store package first; if it is missing, the same VIEW intent is sent without a
        // package so any handler can take it. Other failures are logged and nothing else is tried.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.xiaomi.market");
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e2) {
            Log.e("FastConnectBlackShark", "market start fail, activity not found");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.activity.startActivity(intent);
            } catch (Exception e3) {
                e3.printStackTrace();
                Log.d("FastConnectBlackShark", "default app start fail");
            }
        } catch (Exception e4) {
            e4.printStackTrace();
            Log.d("FastConnectBlackShark", "market start fail");
        }
    }

    @Override
    protected boolean checkParameters() {
        boolean z = true;
        // Only a feature-flag value of exactly 4 selects the alternate image and the
        // right-earpiece name; every other value, including combined flags such as 5, gives the
        // left name. The method always returns true.
        if (BleAdvertisementUtil.parseFeatureFlags(this.headsetInfo.getAdvData()) != 4) {
            z = false;
        }
        this.useAltIcon = z;
        if (this.useAltIcon) {
            this.deviceName = this.activity.getString(R.string.black_shark_earpiece_right);
        } else {
            this.deviceName = this.activity.getString(R.string.black_shark_earpiece_left);
        }
        return true;
    }

    @Override
    protected void modifyView(View content, int event, int changed, String macAddress) {
        // The fourth argument is written to the title view; createDialogView passes the device
        // name there, and null leaves the title unchanged.
        if (macAddress != null) {
            ((TextView) content.findViewById(R.id.headset_connect_title)).setText(macAddress);
        }
        updateConnectState(content, event, changed);
    }
}
