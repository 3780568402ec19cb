/*
 * Drives the fast-connect dialog for stabilizer devices. checkParameters names the device from the
 * advertisement's feature flags and always accepts. createDialogView picks the matching image
 * before modifyView sets the title and calls updateConnectStateView. That method tracks
 * currentState, shows the state text row only for states 2 and 5, and on state 5 also posts
 * message 4 and schedules a connect. updateView always passes false as connect-ready to the base
 * class.
 */
package com.android.bluetooth.ble.app;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Controller for stabilizer devices. The feature flags 1 to 5 pick the name and image.
 */
public class StabilizerController extends BaseFastConnectController {
    public StabilizerController(MiuiFastConnectActivity activity) {
        super(activity);
    }

    @Override  // com.android.bluetooth.ble.app.BaseFastConnectController
    protected void updateView(Message msg, boolean isConnectReady) {
        // The isConnectReady argument is ignored, so the base class never sees the device as ready
        // from here.
        super.updateView(msg, false);
    }

    /**
     * Returns false only when the state is unchanged and pictureState is -1. 0 and 8 are VISIBLE and GONE.
     */
    protected boolean updateConnectStateView(View view0, int state, int pictureState) {
        // A new state is stored and the view redrawn; the same state redraws only when a picture
        // state other than -1 is given.
        if(this.currentState != state) {
            this.currentState = state;
        }
        else if(pictureState == -1) {
            return false;
        }
        ((RelativeLayout)view0.findViewById(0x7F0A013E)).setVisibility(0);
        RelativeLayout relativeLayout0 = (RelativeLayout)view0.findViewById(0x7F0A025D);
        relativeLayout0.setVisibility(View.VISIBLE);
        TextView textView0 = (TextView)view0.findViewById(0x7F0A025C);
        ((ImageView)view0.findViewById(0x7F0A0143)).setVisibility(0);
        Log.d("StabilizerController", "connectState: " + state);
        switch(state) {
            case 2: {
                textView0.setText(this.activity.getString(this.stateTextResId));
                return true;
            }
            case 5: {
                // State 5 posts message 4 and schedules a connect 3000 ms later.
                textView0.setText(this.stateTextResId);
                this.sendMessageDelayed(4, 0, 0L);
                this.scheduleConnect(3000L, false, false);
                return true;
            }
            default: {
                // Any other state, such as the 1 used by createDialogView, hides the text row it
                // just showed.
                relativeLayout0.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override  // com.android.bluetooth.ble.app.BaseFastConnectController
    protected View createDialogView(String title) {
        View view0 = this.activity.getLayoutInflater().inflate(0x7F0D0030, null);
        if(view0 != null) {
            ImageView imageView0 = (ImageView)view0.findViewById(0x7F0A0143);
            // Flags outside 1 to 5 keep the layout's default image.
            switch(BleAdvertisementUtil.parseFeatureFlags(this.headsetInfo.getAdvData())) {
                case 1: {
                    imageView0.setImageResource(0x7F0800AD);
                    break;
                }
                case 2: {
                    imageView0.setImageResource(0x7F0800AE);
                    break;
                }
                case 3: {
                    imageView0.setImageResource(0x7F0800AF);
                    break;
                }
                case 4: {
                    imageView0.setImageResource(0x7F0800B0);
                    break;
                }
                case 5: {
                    imageView0.setImageResource(0x7F0800B1);
                }
            }
        }
        // When currentState is not already 1, the view is drawn even though the picture state is
        // -1.
        this.modifyView(view0, 1, -1, title);
        return view0;
    }

    @Override  // com.android.bluetooth.ble.app.BaseFastConnectController
    protected boolean checkParameters() {
        // Flags outside 1 to 5 leave deviceName as it was and still return true.
        switch(BleAdvertisementUtil.parseFeatureFlags(this.headsetInfo.getAdvData())) {
            case 1: {
                this.deviceName = "Feiyu Vimble 2S \u98de\u5B87\u624B\u673A\u7A33\u5B9A\u5668";
                return true;
            }
            case 2: {
                this.deviceName = this.activity.getString(0x7F11030F);
                return true;
            }
            case 3: {
                this.deviceName = "OSMO Mobile 3";
                return true;
            }
            case 4: {
                this.deviceName = this.activity.getString(0x7F110141);
                return true;
            }
            case 5: {
                this.deviceName = this.activity.getString(0x7F110310);
            }
        }
        return true;
    }

    @Override  // com.android.bluetooth.ble.app.BaseFastConnectController
    protected void modifyView(View view0, int state, int pictureState, String s) {
        // A null s keeps the current title text.
        if(s != null) {
            ((TextView)view0.findViewById(0x7F0A0263)).setText(s);
        }
        // The title is set before the state view, and the boolean result is discarded.
        this.updateConnectStateView(view0, state, pictureState);
    }
}
