/*
 * Runs the fast-connect dialog for one speaker model using fixed drawable resources instead of the
 * picture loader. initParameter sets only the settings threshold and the dialog name. createView
 * inflates this model's layout and calls modifyView, which is overridden here to fill in the
 * connected-device name and hand off to setLayout. setLayout maps the dialog state to layout
 * visibility, prompt text and one static picture, and in state 3 it also fills the battery row
 * from mHeadsetInfo.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MiuiControllerMiotBTSpeaker2 extends MiuiControllerMiuiAir2 {

    private static final String TAG = "MiuiControllerMiotBTSpeaker2_Plugin";

    public MiuiControllerMiotBTSpeaker2(MiuiFastConnectActivity activity) {
        super(activity);
    }

    @Override
    protected boolean initParameter() {
        MINI_VERSION_CODE_MORE_SETTINGS = 305010000;//m2的插件版本号标识更多设置界面的入口
        mDeviceNameForDialog = mActivityContext.getString(
                R.string.fc_device_name_BT_speaker_2);
        // Nothing here can fail, so the method always returns true.
        return true;
    }

    @Override
    protected View createView(String exsitDeviceName) {
        final Activity activity = mActivityContext;
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View finalView = inflater.inflate(R.layout.fc_main_layout_btm2, null);
        // State 1 with extraParam -1 draws the initial layout with no extra trigger.
        modifyView(finalView, 1, -1, exsitDeviceName);
        return finalView;
    }

    @Override
    protected void modifyView(View convertView, int state, int extraParam, String exsitDeviceName) {
        // A null name leaves the text view as inflated.
        if (exsitDeviceName != null) {//已连接上的设备是小米蓝牙耳机
            TextView textViewS = (TextView) convertView.findViewById(R.id.account_devices_name_headset);
            textViewS.setText(exsitDeviceName);
        }
        // Every modifyView call on this controller goes through setLayout.
        setLayout(convertView, state, extraParam);
    }

    //根据连接状态更新布局
    protected boolean setLayout(View convertView, int state, int extraParam) {
        // A new state always redraws, and a repeated state redraws only when extraParam is not -1.
        // Unlike the sibling controllers, mLocalResource is not told about the state.
        if (mDialogConnectState != state) {
            mDialogConnectState = state;
        } else if (extraParam == -1) {
            //状态相等且没有额外参数，不执行操作
            return false;
        }

        RelativeLayout connectSuccessLayout = (RelativeLayout) convertView.findViewById(R.id.connect_success_layout);
        RelativeLayout connectOtherLayout = (RelativeLayout) convertView.findViewById(R.id.connect_other_layout);
        RelativeLayout connectSuccessLayoutOld = (RelativeLayout) convertView.findViewById(R.id.connect_success_back_layout);
        // Both secondary layouts start invisible, so each case only shows what it needs.
        connectOtherLayout.setVisibility(View.INVISIBLE);
        connectSuccessLayoutOld.setVisibility(View.INVISIBLE);

        ImageView headsetImage = (ImageView) convertView.findViewById(R.id.headset_image_success);
        TextView textViewConnect = (TextView) convertView.findViewById(R.id.connect_other_text);
        Log.d(TAG, "connectState: " + state);
        // m1_static_02 is the picture for every state except 2 and 3. State 5 and the default
        // case, for example, keep it.
        int resId = R.drawable.m1_static_02;
        switch (state) {
            case 2:
                resId = R.drawable.m1_static_03;
                connectSuccessLayout.setVisibility(View.VISIBLE);
                connectOtherLayout.setVisibility(View.VISIBLE);
                textViewConnect.setText(mActivityContext.getString(mTextConnectingHeadset));
                break;
            case 3:
                resId = R.drawable.m1_static_04;
                // In state 3 the picture goes on the default image view, and the success layout is
                // replaced by the back layout with battery details.
                headsetImage = (ImageView) convertView.findViewById(R.id.headset_image_default);
                connectSuccessLayout.setVisibility(View.INVISIBLE);
                connectOtherLayout.setVisibility(View.GONE);
                connectSuccessLayoutOld.setVisibility(View.VISIBLE);
                updateBatteryLayout(convertView);
                break;
            case 5:
                connectSuccessLayout.setVisibility(View.VISIBLE);
                connectOtherLayout.setVisibility(View.VISIBLE);
                textViewConnect.setText(mStringResetHeadset);
                // State 5 shows the reset prompt, sends message 4 with zero delay, and starts a
                // local pair and connect with 3000L as its first argument.
                sendMessageDelay(4, 0, 0L);
                startPairAndConnectLocal(3000L,
                        false, false);
                break;
            default:
                connectSuccessLayout.setVisibility(View.VISIBLE);
                connectOtherLayout.setVisibility(View.GONE);
                break;

        }
        // Applies the chosen resource to whichever image view the state selected.
        updateImageVeiw(headsetImage, resId);
        return true;
    }

    /**
     * Does nothing for a null view or a non-positive id.
     */
    private void updateImageVeiw(ImageView headsetImage, int resID) {
        if (headsetImage != null && resID > 0) {
            Drawable drawable = mActivityContext.getResources().getDrawable(resID);
            if (drawable != null) {
                headsetImage.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Fills the single battery row from the right-side values: the label, a percent such as "80%",
     * a level icon taken from mBatteryIconIds at getBatteryRightLevel, and a charge icon shown
     * only while isBatteryRightCharge is true.
     */
    private void updateBatteryLayout(View convertView) {
        Log.d(TAG, "updateBatteryLayout headset Info:" + mHeadsetInfo);
        TextView headsetBatteryText = (TextView) convertView.findViewById(R.id.history_headset_battery_text);
        headsetBatteryText.setText(mActivityContext.getString(mTextHeadset));

        TextView historyHeadsetBatteryValue = (TextView) convertView.findViewById(R.id.history_headset_battery_value);
        historyHeadsetBatteryValue.setText(mHeadsetInfo.getBatteryHeadsetRPercent() + "%");
        ImageView historyHeadsetBatteryImage = (ImageView) convertView.findViewById(R.id.history_headset_battery_image);
        Drawable drawable = mActivityContext.getResources().getDrawable(mBatteryIconIds[mHeadsetInfo.getBatteryRightLevel()]);
        if (drawable != null) {
            historyHeadsetBatteryImage.setImageDrawable(drawable);
        }
        final ImageView historyHeadsetBatteryCharge = (ImageView) convertView.findViewById(R.id.history_headset_battery_charge);
        if (mHeadsetInfo.isBatteryRightCharge()) {
            historyHeadsetBatteryCharge.setVisibility(View.VISIBLE);
        } else {
            historyHeadsetBatteryCharge.setVisibility(View.GONE);
        }
    }

}
