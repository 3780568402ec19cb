/*
 * Dialog helper that replaces the connect-less layout for one device model, chosen by the numeric
 * value parsed from the advertised digest. Any other digest uses the parent layout. For this model
 * it shows the picture area and the connecting text, then for each state sets the title and
 * picture from the picture manager's dynamic drawables, with battery drawables as a fallback, and
 * starts the matching animation. If no picture can be found, it finishes the activity and returns
 * false.
 */
package com.android.bluetooth.ble.app;

import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MiotBleController extends FastConnectDialogHelper {

    private ContentResolver contentResolver;

    public MiotBleController(MiuiFastConnectActivity context) {
        super(context);
        contentResolver = context.getContentResolver();
    }

    @Override
    protected boolean setConnectLessLayout(View popup, int state, int pictureState) {
        // Only the digest value 65825 takes the custom layout; the number is compared as parsed
        // and is not interpreted further here.
        if (BluetoothUtil.parseHexPrefix(headsetInfo.getAdvDigest()) != 65825) {
            return super.setConnectLessLayout(popup, state, pictureState);
        } else {
            // A state change is always redrawn and passed to the picture manager as an override. A
            // repeated state is redrawn only when pictureState is not -1; otherwise false reports
            // that nothing changed.
            if (currentState != state) {
                currentState = state;
                pictureManager.setOverrideState(state);
            } else if (pictureState == -1) {
                return false;
            }
            pictureManager.setAnimationStateView(2, null);
            RelativeLayout pictureLayout = (RelativeLayout) popup.findViewById(R.id.imageFindHeadsetLayout);
            // Layout 3 with no document removes both the picture and battery groups (GONE). Any
            // other record keeps the picture visible and makes the battery group INVISIBLE, so it
            // still takes up space.
            if (!(resourceRecord.layout == 3 && resourceRecord.document == null)) {
                pictureLayout.setVisibility(View.VISIBLE);
            } else {
                pictureLayout.setVisibility(View.GONE);
            }
            RelativeLayout batteryLayout = (RelativeLayout) popup.findViewById(R.id.groupConnectSuccess);
            if (!(resourceRecord.layout == 3 && resourceRecord.document == null)) {
                batteryLayout.setVisibility(View.INVISIBLE);
            } else {
                batteryLayout.setVisibility(View.GONE);
            }
            RelativeLayout rightBatteryLayout = (RelativeLayout) popup.findViewById(R.id.imageConnectFirstTimeLayout);
            // This is the only lookup here that is null-checked; the other views are assumed to
            // exist in the popup.
            if (rightBatteryLayout != null) {
                rightBatteryLayout.setVisibility(View.GONE);
            }
            RelativeLayout connectLayout = (RelativeLayout) popup.findViewById(R.id.textConnectingLayout);
            connectLayout.setVisibility(View.VISIBLE);
            TextView title = (TextView) popup.findViewById(R.id.textCharacters);
            ImageView subPicture = (ImageView) popup.findViewById(R.id.imageViewFindHeadsetBackGround);
            subPicture.setVisibility(View.INVISIBLE);
            ImageView mainPicture = (ImageView) popup.findViewById(R.id.imageViewFindHeadset);
            mainPicture.setVisibility(View.VISIBLE);
            switch (state) {
                // States 4 and 5 share one path. With resources ready, the "4900" drawable is
                // tried, then "4100", and a miss on both ends the activity. Without ready
                // resources tempDrawable stays null and setBackupPicture alone decides the main
                // image. State 4 also hides the connecting text.
                case 4:
                case 5:
                    title.setText(headsetTitle);
                    Drawable tempDrawable = null;
                    if (resourceRecord.ready) {
                        tempDrawable = pictureManager.getPrefixedDynamicDrawable("4900");
                        if (tempDrawable == null) {
                            tempDrawable = pictureManager.getPrefixedDynamicDrawable("4100");
                        }
                        if (tempDrawable == null) {
                            Log.e("MiuiControllerMiotBLE", "setConnectLessLayout get connect fail picture error");
                            activity.finish();
                            return false;
                        } else {
                            subPicture.setImageDrawable(tempDrawable);
                            subPicture.setVisibility(View.VISIBLE);
                        }
                    }
                    setBackupPicture(tempDrawable, mainPicture);
                    pictureManager.startAnimation(mainPicture, 4);
                    if (4 == state) {
                        connectLayout.setVisibility(View.GONE);
                    }
                    pictureManager.setAnimationStateView(1, pictureLayout);
                    break;
                // State 2 shows the same-account connecting title while isPairing is set and the
                // connectTitleResId text otherwise, then starts animation 2 with no backup
                // drawable.
                case 2:
                    if (isPairing) {
                        title.setText(activity.getString(R.string.fast_connect_same_accout_devices_connecting));
                    } else {
                        title.setText(activity.getString(connectTitleResId));
                    }
                    setBackupPicture(null, mainPicture);
                    pictureManager.startAnimation(mainPicture, 2);
                    pictureManager.setAnimationStateView(1, pictureLayout);
                    break;
                // Every other state hides the connecting text and uses the "2000" drawable for
                // dynamic pictures or "1000" otherwise. If that is missing it falls back to
                // batteryDrawables[findIconIndex], and a null there ends the activity.
                default:
                    connectLayout.setVisibility(View.GONE);
                    Drawable drawable2 = null;
                    if (isDynamicPicture) {
                        drawable2 = pictureManager.getPrefixedDynamicDrawable("2000");
                    } else {
                        drawable2 = pictureManager.getPrefixedDynamicDrawable("1000");
                    }
                    if (drawable2 == null) {
                        drawable2 = batteryDrawables[findIconIndex];
                        if (drawable2 == null) {
                            Log.e("MiuiControllerMiotBLE", "setConnectLessLayout get find device picture error");
                            activity.finish();
                            return false;
                        }
                    }
                    mainPicture.setImageDrawable(drawable2);
                    // pictureState 2 forces animation 2. Otherwise animation 1 plays only once,
                    // because needsAnimation is cleared before it starts, and a fade-in is
                    // scheduled only if that start succeeded.
                    if (2 == pictureState) {
                        pictureManager.startAnimation(mainPicture, 2);
                    } else if (needsAnimation) {
                        needsAnimation = false;
                        if (pictureManager.startAnimation(mainPicture, 1)) {
                            pictureManager.scheduleFadeIn(1);
                        }
                    }
                    break;
            }
            return true;
        }
    }
}
