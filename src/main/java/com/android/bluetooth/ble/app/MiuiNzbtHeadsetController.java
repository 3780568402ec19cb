/*
 * Fast-connect dialog for one headset model, built on the shared fields and picture manager of
 * FastConnectDialogHelper. checkParameters fills in the version thresholds, device name, picture
 * configuration and button title, and createDialogView inflates the model's layout.
 * setConnectingLayout can be called repeatedly: it starts the find-headset animation once and
 * returns true only when the animation no longer counts as running. setConnectSuccessLayout fills
 * in the image, the text, the right-side battery level and the charging icon.
 */
package com.android.bluetooth.ble.app;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fast-connect dialog controller whose connecting view also hides image R.id.imageViewFindHeadset once the
 * picture stops loading.
 */
public class MiuiNzbtHeadsetController extends FastConnectDialogHelper {
    public MiuiNzbtHeadsetController(MiuiFastConnectActivity miuiFastConnectActivity) {
        super(miuiFastConnectActivity);
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected boolean setConnectingLayout(View view) {
        // The setup block runs until a call gets past it with isStateSet true; after that, calls
        // made while still in state 3 only poll the animation state.
        if (currentState != 3 || !isStateHandled) {
            currentState = 3;
            // In the lines below, 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE; the success
            // group turns INVISIBLE and keeps its space while the find-headset views become
            // visible.
            pictureManager.setOverrideState(3);
            ((RelativeLayout) view.findViewById(R.id.textConnectingLayout)).setVisibility(8);
            ((RelativeLayout) view.findViewById(R.id.groupConnectSuccess)).setVisibility(4);
            ((ImageView) view.findViewById(R.id.imageViewFindHeadsetBackGround)).setVisibility(4);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.imageFindHeadsetLayout);
            relativeLayout.setVisibility(0);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewFindHeadset);
            imageView.setVisibility(0);
            // Without a state yet, show the empty placeholder and return without setting
            // isStateHandled, so the next call repeats this block.
            if (!isStateSet) {
                // If loading the placeholder yields null, the image keeps whatever drawable it
                // already had.
                Drawable loadDrawable = pictureManager.getStaticDrawableRelativeName("fc_0000_empty", false);
                if (loadDrawable != null) {
                    imageView.setImageDrawable(loadDrawable);
                }
                return false;
            }
            // This is set before the animation starts, so even a failed start is not retried on
            // later calls in state 3.
            isStateHandled = true;
            // A started animation fades in and is tracked as state 1 with the layout; a failed
            // start records state 2 with no view.
            if (pictureManager.startAnimation(imageView, 3)) {
                pictureManager.scheduleFadeIn(3);
                pictureManager.setAnimationStateView(1, relativeLayout);
            } else {
                pictureManager.setAnimationStateView(2, null);
            }
        }
        int pictureState = pictureManager.getAnimationState();
        // States 1 and 3 are treated as not finished, so the connecting view stays; state 2 after
        // a failed start falls through to the success views.
        if (pictureState == 1 || pictureState == 3) {
            return false;
        }
        ((ImageView) view.findViewById(R.id.imageViewFindHeadset)).setVisibility(4);
        ((RelativeLayout) view.findViewById(R.id.imageFindHeadsetLayout)).setVisibility(8);
        ((RelativeLayout) view.findViewById(R.id.textConnectingLayout)).setVisibility(8);
        ((RelativeLayout) view.findViewById(R.id.groupConnectSuccess)).setVisibility(0);
        return true;
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected void setConnectSuccessLayout(View view) {
        Log.d("MiuiControllerMiotNZBT", "connect success detial headset Info:" + headsetInfo);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewHeadset);
        imageView.setVisibility(0);
        imageView.setImageDrawable(pictureManager.getStaticDrawableRelativeName("3000", true));
        TextView textView = (TextView) view.findViewById(R.id.textViewHeadset);
        textView.setText(activity.getString(connectingTextResId));
        // -16777216 is 0xFF000000, opaque black.
        textView.setTextColor(-16777216);
        ((ImageView) view.findViewById(R.id.imageViewHeadsetBattery)).setImageDrawable(pictureManager.getResourceDrawableDrawable(connectedIconIds[headsetInfo.getRightBatteryLevel()]));
        // The battery icon above indexes connectedIconIds by getRightBatteryLevel, so that level
        // must be a valid index; the percent text shows getRightBattery as is, for example 80
        // becomes "80%".
        TextView textView2 = (TextView) view.findViewById(R.id.textViewHeadsetBatteryPercent);
        textView2.setTextColor(-16777216);
        textView2.setText(String.valueOf(headsetInfo.getRightBattery()) + "%");
        ImageView imageView2 = (ImageView) view.findViewById(R.id.imageViewHeadsetCharge);
        if (headsetInfo.isRightCharging()) {
            imageView2.setVisibility(0);
        } else {
            imageView2.setVisibility(8);
        }
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected View createDialogView(String title) {
        View inflate = activity.getLayoutInflater().inflate(R.layout.fc_nzbt_view, null);
        modifyView(inflate, 1, -1, title);
        return inflate;
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected boolean checkParameters() {
        voiceAssistMinVersion = 305003000L;
        voiceAssistNewVersion = 305001000L;
        deviceName = activity.getString(R.string.fast_connect_nzbt_name);
        // Configuration happens only while the picture manager is unconfigured, so later calls
        // keep its earlier setup.
        if (!pictureManager.isConfigured()) {
            pictureManager.configure("0101200001", "", false, 2, 2, 0, 30, 800, 800, 0, 35, 30, 800, true, false);
        }
        pairTextResId = R.plurals.fc_button_reset_other_seconds;
        headsetVersion = 6;
        // headsetVersion is used both to pick the plural form and as the format argument, so 6
        // fills the placeholder with "6".
        headsetTitle = activity.getResources().getQuantityString(pairTextResId, headsetVersion, new Object[]{Integer.valueOf(headsetVersion)});
        return true;
    }
}
