/*
 * Sets up and drives the fast-connect dialog for one headset model on top of
 * MiuiControllerMiuiAir2. initParameter sets the thresholds, the dialog name, the fallback picture
 * parameters used when no dynamic picture loads, and the reset prompt. createView inflates this
 * model's layout in initial state 1. The success path first starts the success fade and then, once
 * the alpha animation state stops reporting playback, hides the animated views in favour of the
 * back layout. setConnectSuccessLayoutDetail fills that layout with the static picture and the
 * right-side battery values.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 小米小蓝牙3.0耳机弹窗的controller层，生命周期类
 * 单独的UI取值相同，可以实例化此类
 */
public class MiuiControllerMiotNZBT extends MiuiControllerMiuiAir2 {
    protected static final String TAG = "MiuiControllerMiotNZBT_Plugin";

    public MiuiControllerMiotNZBT(MiuiFastConnectActivity activity) {
        super(activity);
    }

    @Override
    protected boolean initParameter() {
        // These override the inherited threshold fields for this model.
        MINI_VERSION_CODE_MORE_SETTINGS = 305003000;
        MINI_VERSION_CODE_START_ACTIVITY = 305001000;
        mDeviceNameForDialog = mActivityContext.getString(
                R.string.fc_device_name_miot_nz);

        //尝试加载动态设备图片
        if (!loadDynamicPicture("0101200001")) {
            //设置图片参数，在加载不到动态图片时生效
            mLocalResource.initParameter(
                    "0101200001",
                    "",
                    false,
                    2,
                    2,
                    0,
                    30,
                    800,
                    800,
                    0,
                    35,
                    30,
                    800,
                    true,
                    false
            );
        }

        //其他参数
        mTextResetHeadset = R.plurals.fc_button_reset_other_seconds;
        // 6 is both the plural quantity and the formatted number, so the prompt reads correctly
        // for that count.
        mLongPressSeconds = 6;
        mStringResetHeadset = mActivityContext.getResources().
                        getQuantityString(mTextResetHeadset, mLongPressSeconds, mLongPressSeconds);

        // No step above can return early, so this always reports success.
        return true;
    }

    @Override
    protected View createView(String exsitDeviceName) {//exsitDeviceName为要展示的已连接设备的名字
        final Activity activity = mActivityContext;
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View finalView = inflater.inflate(R.layout.fc_main_layout_3bt, null);
        // exsitDeviceName is passed as is, and -1 means there is no extra trigger.
        modifyView(finalView, 1, -1, exsitDeviceName);
        return finalView;
    }

    /**
     * Returns true only when the back layout has been put in place. It returns false while the
     * fade plays or after falling back to the static empty picture.
     */
    @Override
    protected boolean setConnectSuccessLayout(View convertView) {
        //连接成功后播放淡出动画
        if (mDialogConnectState != 3 || !mHasRunSuccessAnimation) {
            // The block is entered again while no success animation has run in state 3. Setting
            // state 3 and informing mLocalResource first keeps both in step.
            mDialogConnectState = 3;
            mLocalResource.updateDialogState(mDialogConnectState);

            RelativeLayout connectFailLayout = (RelativeLayout) convertView.findViewById(R.id.connect_other_layout);
            connectFailLayout.setVisibility(View.GONE);

            RelativeLayout connectSuccessLayoutOld = (RelativeLayout) convertView.findViewById(R.id.connect_success_back_layout);
            connectSuccessLayoutOld.setVisibility(View.INVISIBLE);

            ImageView headsetImage = (ImageView) convertView.findViewById(R.id.headset_image_background);
            headsetImage.setVisibility(View.INVISIBLE);

            RelativeLayout connectSuccessLayout = (RelativeLayout) convertView.findViewById(R.id.connect_success_layout);
            connectSuccessLayout.setVisibility(View.VISIBLE);

            ImageView headsetImageSuccess  = (ImageView) convertView.findViewById(R.id.headset_image_success);
            headsetImageSuccess.setVisibility(View.VISIBLE);

            //如果可以执行连接成功动画，则播放连接成功动画
            if (mCanRunSuccessAnimation) {
                // The flag is set before startAnimation, so even a failed start is not retried.
                mHasRunSuccessAnimation = true;
                // If the start fails, alpha state 2 lets the finished check below succeed on the
                // same call.
                if (mLocalResource.startAnimation(headsetImageSuccess, 3)) {
                    mLocalResource.checkAnimationStop(3);
                    mLocalResource.setAlphaAnimationState(1, connectSuccessLayout);
                } else { //播放动画失败，直接设置动画状态为stop
                    mLocalResource.setAlphaAnimationState(2, null);
                }
            } else { //无法播放连接成功动画，直接设置静态图片
                // Returning early leaves the success layout showing the static picture, and the
                // back layout stays invisible.
                Drawable drawable = mLocalResource.getDrawableRelativeNameStatic("fc_0000_empty", false);
                if (drawable != null) {
                    headsetImageSuccess.setImageDrawable(drawable);
                }
                return false;
            }
        }
        // States 1 and 3 mean playing. For example, state 2 after a failed start leads straight to
        // the back layout.
        int state = mLocalResource.getAlphaAnimationState();
        if (state != 1 && state != 3) { //动画已全部播放完毕
            // Unlike the other success layouts, the success image itself is also hidden here.
            ImageView headsetImage = (ImageView) convertView.findViewById(R.id.headset_image_success);
            headsetImage.setVisibility(View.INVISIBLE);

            RelativeLayout connectSuccessLayout = (RelativeLayout) convertView.findViewById(R.id.connect_success_layout);
            connectSuccessLayout.setVisibility(View.GONE);

            RelativeLayout connectFailLayout = (RelativeLayout) convertView.findViewById(R.id.connect_other_layout);
            connectFailLayout.setVisibility(View.GONE);

            RelativeLayout connectSuccessLayoutOld = (RelativeLayout) convertView.findViewById(R.id.connect_success_back_layout);
            connectSuccessLayoutOld.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Draws the static "3000" picture and the battery row, using right-side level, percent and
     * charge state.
     */
    @Override
    protected void setConnectSuccessLayoutDetail(View convertView) {
        //填充连接成功界面电量信息
        Log.d(TAG, "connect success detial headset Info:" + mHeadsetInfo);
        ImageView headsetImage = (ImageView) convertView.findViewById(R.id.headset_image_default);
        headsetImage.setVisibility(View.VISIBLE);
        headsetImage.setImageDrawable(mLocalResource.getDrawableRelativeNameStatic("3000", true));

        TextView historyHeadsetBatteryText = (TextView) convertView.findViewById(R.id.history_headset_battery_text);
        historyHeadsetBatteryText.setText(mActivityContext.getString(mTextHeadset));
        // The label and the value are both forced to black.
        historyHeadsetBatteryText.setTextColor(Color.BLACK);

        ImageView historyHeadsetBatteryImage = (ImageView) convertView.findViewById(R.id.history_headset_battery_image);
        // The level icon is taken from mBatteryIconIds at getBatteryRightLevel and resolved
        // through mLocalResource.
        historyHeadsetBatteryImage.setImageDrawable(mLocalResource.getDrawable(mBatteryIconIds[mHeadsetInfo.getBatteryRightLevel()]));

        TextView historyHeadsetBatteryValue = (TextView) convertView.findViewById(R.id.history_headset_battery_value);
        historyHeadsetBatteryValue.setTextColor(Color.BLACK);
        historyHeadsetBatteryValue.setText(mHeadsetInfo.getBatteryHeadsetRPercent() + "%");
        final ImageView historyHeadsetBatteryCharge = (ImageView) convertView.findViewById(R.id.history_headset_battery_charge);
        // The charge icon is shown only while the right side reports charging, and is otherwise
        // GONE.
        if (mHeadsetInfo.isBatteryRightCharge()) {
            historyHeadsetBatteryCharge.setVisibility(View.VISIBLE);
        } else {
            historyHeadsetBatteryCharge.setVisibility(View.GONE);
        }
    }
}
