/*
 * Drives the fast-connect dialog for the B508 headset model on top of FastConnectDialogHelper.
 * checkParameters fills in the model's fixed values and picture settings, and createDialogView
 * inflates the model's layout. setConnectingLayout moves the view from the find-headset animation
 * to the success group and returns true once it has done so. setConnectSuccessLayout then swaps in
 * the static headset image.
 */
package com.android.bluetooth.ble.app;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MiotB508Controller extends FastConnectDialogHelper {
    public MiotB508Controller(MiuiFastConnectActivity miuiFastConnectActivity) {
        super(miuiFastConnectActivity);
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected boolean setConnectingLayout(View view) {
        // Setup runs on first entry into state 3, and again on each call while that state is not
        // marked handled, so the early return below retries until isStateSet is true.
        if (this.currentState != 3 || !this.isStateHandled) {
            this.currentState = 3;
            this.pictureManager.setOverrideState(3);
            ((RelativeLayout) view.findViewById(R.id.textConnectingLayout)).setVisibility(8);
            ((RelativeLayout) view.findViewById(R.id.groupConnectSuccess)).setVisibility(4);
            ((ImageView) view.findViewById(R.id.imageViewFindHeadsetBackGround)).setVisibility(4);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.imageFindHeadsetLayout);
            relativeLayout.setVisibility(0);
            ImageView imageView2 = (ImageView) view.findViewById(R.id.imageViewFindHeadset);
            imageView2.setVisibility(0);
            // Before isStateSet is true, a static empty frame is shown and false is returned
            // without setting isStateHandled, so the next call repeats this setup.
            if (!this.isStateSet) {
                Drawable updatePluginDynamicImage = this.pictureManager.getStaticDrawableRelativeName("fc_0000_empty", false);
                if (updatePluginDynamicImage != null) {
                    imageView2.setImageDrawable(updatePluginDynamicImage);
                }
                return false;
            }
            this.isStateHandled = true;
            // If the state-3 animation starts, it is scheduled to fade in and the layout is bound
            // as animation view 1; otherwise animation state 2 is set with no view.
            if (this.pictureManager.startAnimation(imageView2, 3)) {
                this.pictureManager.scheduleFadeIn(3);
                this.pictureManager.setAnimationStateView(1, relativeLayout);
            } else {
                this.pictureManager.setAnimationStateView(2, null);
            }
        }
        // Any animation state other than 1 or 3 hides the find and connecting layouts, shows the
        // success group and returns true; states 1 and 3 return false.
        int displayState = this.pictureManager.getAnimationState();
        if (displayState != 1 && displayState != 3) {
            RelativeLayout relativeLayout3 = (RelativeLayout) view.findViewById(R.id.imageFindHeadsetLayout);
            RelativeLayout relativeLayout4 = (RelativeLayout) view.findViewById(R.id.textConnectingLayout);
            RelativeLayout relativeLayout5 = (RelativeLayout) view.findViewById(R.id.groupConnectSuccess);
            relativeLayout3.setVisibility(8);
            relativeLayout4.setVisibility(8);
            relativeLayout5.setVisibility(0);
            return true;
        }
        return false;
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected void setConnectSuccessLayout(View view) {
        Log.d("MiuiControllerMiotB508", "connect success detial headset Info:" + this.headsetInfo);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewFindHeadset);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.imageViewHeadset);
        // INVISIBLE (4) keeps the find image's space in the layout while the static headset
        // drawable is shown in its place.
        imageView.setVisibility(4);
        imageView2.setVisibility(0);
        imageView2.setImageDrawable(this.pictureManager.getStaticDrawableRelativeName("3000", true));
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected View createDialogView(String title) {
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.fc_b508_view, null);
        // The view is inflated without a parent, and modifyView applies the title with the fixed
        // arguments 1 and -1.
        modifyView(inflate, 1, -1, title);
        return inflate;
    }

    @Override // com.android.bluetooth.ble.app.FastConnectDialogHelper
    protected boolean checkParameters() {
        this.voiceAssistMinVersion = 305004000L;
        this.voiceAssistNewVersion = 305001000L;
        this.deviceName = this.activity.getString(R.string.fast_connect_b508_name);
        // When no dynamic picture loads for this model ID, the picture manager is configured with
        // fixed built-in values instead.
        if (!loadDynamicPicture("0101200002")) {
            this.pictureManager.configure("0101200002", "", false, 1, 2, 0, 30, 800, 800, 0, 35, 30, 800, true, false);
        }
        this.pairTextResId = R.plurals.fc_button_reset_other_seconds;
        this.headsetVersion = 6;
        // headsetVersion 6 serves as both the plural quantity and the format argument, so the
        // title is the plural form for 6 of the reset-seconds text.
        String quantityString = this.activity.getResources().getQuantityString(this.pairTextResId, this.headsetVersion, Integer.valueOf(this.headsetVersion));
        this.headsetTitle = quantityString;
        return true;
    }
}
