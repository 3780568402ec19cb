/*
 * Fast-connect dialog for a second headset model on the same FastConnectDialogHelper base, set up
 * by checkParameters and createDialogView. setConnectingLayout follows the same repeatable pattern
 * as MiuiNzbtHeadsetController: it sets up and starts the find-headset animation once, then
 * returns true only when the animation state is neither 1 nor 3. Its success view shows only the
 * static result image, with no battery or charging details.
 */
package com.android.bluetooth.ble.app;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Fast-connect dialog controller whose success view hides image R.id.imageViewFindHeadset and shows the result
 * image.
 */
public class MiuiWbsHeadsetController extends FastConnectDialogHelper {
    public MiuiWbsHeadsetController(MiuiFastConnectActivity miuiFastConnectActivity) {
        super(miuiFastConnectActivity);
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected boolean setConnectingLayout(View view) {
        // This block is entered until a call passes the isStateSet check; later calls in state 3
        // only poll the animation state.
        if (currentState != 3 || !isStateHandled) {
            currentState = 3;
            pictureManager.setOverrideState(3);
            ((RelativeLayout) view.findViewById(R.id.textConnectingLayout)).setVisibility(8);
            ((RelativeLayout) view.findViewById(R.id.groupConnectSuccess)).setVisibility(4);
            ((ImageView) view.findViewById(R.id.imageViewFindHeadsetBackGround)).setVisibility(4);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.imageFindHeadsetLayout);
            relativeLayout.setVisibility(0);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewFindHeadset);
            imageView.setVisibility(0);
            // Without a state, show the empty placeholder and leave isStateHandled false so this
            // block runs again.
            if (!isStateSet) {
                Drawable loadDrawable = pictureManager.getStaticDrawableRelativeName("fc_0000_empty", false);
                if (loadDrawable != null) {
                    imageView.setImageDrawable(loadDrawable);
                }
                return false;
            }
            // It is marked handled before the animation starts, so a failed start is not retried
            // while the state stays 3.
            isStateHandled = true;
            // A failed start stores state 2, which the check below lets through, so the success
            // group is shown without an animation.
            if (pictureManager.startAnimation(imageView, 3)) {
                pictureManager.scheduleFadeIn(3);
                pictureManager.setAnimationStateView(1, relativeLayout);
            } else {
                pictureManager.setAnimationStateView(2, null);
            }
        }
        // States 1 and 3 are treated as still animating and keep the connecting view in place.
        int pictureState = pictureManager.getAnimationState();
        if (pictureState == 1 || pictureState == 3) {
            return false;
        }
        ((RelativeLayout) view.findViewById(R.id.imageFindHeadsetLayout)).setVisibility(8);
        ((RelativeLayout) view.findViewById(R.id.textConnectingLayout)).setVisibility(8);
        ((RelativeLayout) view.findViewById(R.id.groupConnectSuccess)).setVisibility(0);
        return true;
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected void setConnectSuccessLayout(View view) {
        Log.d("MiuiControllerMiotWBS", "connect success detial headset Info:" + headsetInfo);
        ((ImageView) view.findViewById(R.id.imageViewFindHeadset)).setVisibility(4);
        // R.id.imageViewFindHeadset, which setConnectingLayout leaves visible in this class, is
        // made INVISIBLE (4) just above; the result image is then loaded by the relative name
        // "3000".
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewHeadset);
        imageView.setVisibility(0);
        imageView.setImageDrawable(pictureManager.getStaticDrawableRelativeName("3000", true));
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected View createDialogView(String title) {
        View view = activity.getLayoutInflater().inflate(R.layout.fc_wbs_view, null);
        modifyView(view, 1, -1, title);
        return view;
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected boolean checkParameters() {
        voiceAssistMinVersion = 305004000L;
        voiceAssistNewVersion = 305001000L;
        deviceName = activity.getString(R.string.fast_connect_wbs_name);
        // Configured only while the picture manager is not yet configured, so repeat calls keep
        // the first setup.
        if (!pictureManager.isConfigured()) {
            pictureManager.configure("0101200004", "", false, 1, 2, 0, 30, 800, 800, 0, 35, 30, 800, true, false);
        }
        pairTextResId = R.plurals.fc_button_reset_other_seconds;
        headsetVersion = 6;
        // headsetVersion 6 picks the plural form and also fills the format placeholder with 6.
        headsetTitle = activity.getResources().getQuantityString(pairTextResId, headsetVersion, new Object[]{Integer.valueOf(headsetVersion)});
        return true;
    }

}
