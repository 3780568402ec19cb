/*
 * Dialog helper for a Bluetooth speaker that inflates its own view and maps each connect state to
 * the visible groups, the title and one fixed drawable. createDialogView inflates the layout and
 * calls modifyView with state 1, which sets the title and passes through updateConnectState. State
 * 3 fills the battery group from headsetInfo's right-side values, and state 5 sends message 4 and
 * calls scheduleConnect with 3000 ms.
 */
package com.android.bluetooth.ble.app;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MiotBtSpeakerController extends FastConnectDialogHelper {

    public MiotBtSpeakerController(MiuiFastConnectActivity context) {
        super(context);
    }

    /**
     * Shows the right battery's percentage, picks the icon from connectedIconIds by
     * getRightBatteryLevel, and shows the charge badge only while isRightCharging. The level must
     * be a valid index into connectedIconIds.
     */
    private void updateBatteryLayout(View popup) {
        Log.d("MiuiControllerMiotBTSpeaker2", "updateBatteryLayout headset Info:" + headsetInfo);
        TextView batteryTitle = (TextView) popup.findViewById(R.id.textViewHeadset);
        batteryTitle.setText(activity.getString(connectingTextResId));
        TextView batteryLevel = (TextView) popup.findViewById(R.id.textViewHeadsetBatteryPercent);
        batteryLevel.setText(String.valueOf(headsetInfo.getRightBattery()) + "%");
        ImageView batteryIcon = (ImageView) popup.findViewById(R.id.imageViewHeadsetBattery);
        Drawable batteryIconDrawable = activity.getResources().getDrawable(connectedIconIds[headsetInfo.getRightBatteryLevel()]);
        if (batteryIconDrawable != null) {
            batteryIcon.setImageDrawable(batteryIconDrawable);
        }
        ImageView batteryCharger = (ImageView) popup.findViewById(R.id.imageViewHeadsetCharge);
        if (headsetInfo.isRightCharging()) {
            batteryCharger.setVisibility(View.VISIBLE);
        } else {
            batteryCharger.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null view or a resource id of 0 or less, and keeps the current image if
     * the drawable resolves to null.
     */
    private void setIconDrawable(ImageView icon, int resId) {
        if (icon != null && resId > 0) {
            Drawable drawable = activity.getResources().getDrawable(resId);
            if (drawable != null) {
                icon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * A new state is recorded and drawn; a repeated state with flag -1 returns false without
     * touching the views.
     */
    protected boolean updateConnectState(View popup, int connectState, int flag) {
        if (currentState != connectState) {
            currentState = connectState;
        } else if (flag == -1) {
            return false;
        }
        RelativeLayout pictureLayout = (RelativeLayout) popup.findViewById(R.id.imageFindHeadsetLayout);
        RelativeLayout connectLayout = (RelativeLayout) popup.findViewById(R.id.textConnectingLayout);
        RelativeLayout batteryLayout = (RelativeLayout) popup.findViewById(R.id.groupConnectSuccess);
        // Both groups start hidden and each case makes visible what it needs, so a state never
        // keeps the previous state's groups.
        connectLayout.setVisibility(View.INVISIBLE);
        batteryLayout.setVisibility(View.INVISIBLE);
        ImageView iconImage = (ImageView) popup.findViewById(R.id.imageViewFindHeadset);
        TextView title = (TextView) popup.findViewById(R.id.textCharacters);
        Log.d("MiuiControllerMiotBTSpeaker2", "connectState: " + connectState);
        // Default drawable, used for state 5 and for any state not listed.
        int resId = R.drawable.fc_0101200005_1000;
        switch (connectState) {
            case 2:
                pictureLayout.setVisibility(View.VISIBLE);
                connectLayout.setVisibility(View.VISIBLE);
                title.setText(activity.getString(connectTitleResId));
                resId = R.drawable.fc_0101200005_2000;
                break;
            case 3:
                // The connected state draws into the battery group's image instead of the
                // find-headset picture, so state 3 puts the _3000 drawable on imageViewHeadset.
                iconImage = (ImageView) popup.findViewById(R.id.imageViewHeadset);
                pictureLayout.setVisibility(View.INVISIBLE);
                connectLayout.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.VISIBLE);
                updateBatteryLayout(popup);
                resId = R.drawable.fc_0101200005_3000;
                break;
            case 5:
                pictureLayout.setVisibility(View.VISIBLE);
                connectLayout.setVisibility(View.VISIBLE);
                title.setText(headsetTitle);
                sendMessageDelayed(4, 0, 0L);
                scheduleConnect(3000L, false, false);
                break;
            default:
                pictureLayout.setVisibility(View.VISIBLE);
                connectLayout.setVisibility(View.GONE);
                break;
        }
        setIconDrawable(iconImage, resId);
        return true;
    }

    @Override
    protected View createDialogView(String deviceName) {
        View popup = activity.getLayoutInflater().inflate(R.layout.fc_bt_speaker_view, null);
        modifyView(popup, 1, -1, deviceName);
        return popup;
    }

    @Override
    protected boolean checkParameters() {
        // Sets the minimum voice-assist version and the localized name, and always returns true,
        // so this check never rejects the device.
        voiceAssistMinVersion = 305010000L;
        deviceName = activity.getString(R.string.fast_connect_bt_speaker2_name);
        return true;
    }

    @Override
    protected void modifyView(View view, int layoutType, int pictureState, String title) {
        if (title != null) {
            TextView deviceName = (TextView) view.findViewById(R.id.textTitle);
            deviceName.setText(title);
        }
        updateConnectState(view, layoutType, pictureState);
    }
}
