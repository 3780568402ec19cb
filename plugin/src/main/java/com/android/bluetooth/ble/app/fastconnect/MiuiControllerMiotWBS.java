/*
 * Sets up and drives the fast-connect dialog for one speaker model by overriding
 * MiuiControllerMiuiAir2 hooks. initParameter sets the thresholds, the dialog name, the fallback
 * picture parameters for when no dynamic picture loads, and the reset prompt. createView inflates
 * this model's layout in state 1. The success hooks first play the success fade and, on a later
 * call after the alpha animation is done, show the back layout with the static picture.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * *小米蓝牙无线小音箱弹窗的controller层，生命周期类
 * 单独的UI取值相同，可以实例化此类
 */
public class MiuiControllerMiotWBS extends MiuiControllerMiuiAir2 {
    protected static final String TAG = "MiuiControllerMiotWBS_Plugin";


    public MiuiControllerMiotWBS(MiuiFastConnectActivity activity) {
        super(activity);
    }

    @Override
    protected boolean initParameter() {
        // These override the inherited threshold fields for this model.
        MINI_VERSION_CODE_MORE_SETTINGS = 305004000;
        MINI_VERSION_CODE_START_ACTIVITY = 305001000;
        mDeviceNameForDialog = mActivityContext.getString(
                R.string.fc_device_name_miot_wbs);

        //尝试加载动态设备图片
        if (!loadDynamicPicture("0101200004")) {
            //设置图片参数，在加载不到动态图片时生效
            mLocalResource.initParameter(
                    "0101200004",
                    "",
                    false,
                    1,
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
        // The seconds value serves as both the plural quantity and the format argument, giving a
        // prompt with 6.
        mLongPressSeconds = 6;
        mStringResetHeadset = mActivityContext.getResources().
                        getQuantityString(mTextResetHeadset, mLongPressSeconds, mLongPressSeconds);

        // Always true, since nothing above can fail here.
        return true;
    }

    @Override
    protected View createView(String exsitDeviceName) {//exsitDeviceName为要展示的已连接设备的名字
        final Activity activity = mActivityContext;
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View finalView = inflater.inflate(R.layout.fc_main_layout_3d, null);
        // The initial state is 1, and -1 means no extra trigger.
        modifyView(finalView, 1, -1, exsitDeviceName);
        return finalView;
    }

    /**
     * Returns true only on the call that reveals the back layout. It returns false while the fade
     * runs or after the static fallback was used.
     */
    @Override
    protected boolean setConnectSuccessLayout(View convertView) {
        //连接成功后播放淡出动画
        if (mDialogConnectState != 3 || !mHasRunSuccessAnimation) {
            // The dialog is marked as state 3 for both the controller and mLocalResource before
            // anything is drawn. The block repeats only until a success animation has run.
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
                // The flag is set ahead of the start, so a failed start does not cause a retry.
                mHasRunSuccessAnimation = true;
                // A failed start sets alpha state 2, so the check below reveals the back layout on
                // the same call.
                if (mLocalResource.startAnimation(headsetImageSuccess, 3)) {
                    mLocalResource.checkAnimationStop(3);
                    mLocalResource.setAlphaAnimationState(1, connectSuccessLayout);
                } else { //播放动画失败，直接设置动画状态为stop
                    mLocalResource.setAlphaAnimationState(2, null);
                }
            } else { //无法播放连接成功动画，直接设置静态图片
                // The early return keeps the success layout visible with this static picture.
                Drawable drawable = mLocalResource.getDrawableRelativeNameStatic("fc_0000_empty", false);
                if (drawable != null) {
                    headsetImageSuccess.setImageDrawable(drawable);
                }
                return false;
            }
        }
        // States 1 and 3 mean the fade is still running. Any other value, such as 2, lets the back
        // layout take over.
        int state = mLocalResource.getAlphaAnimationState();
        if (state != 1 && state != 3) { //动画已全部播放完毕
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
     * Hides the animated success image and shows the default image with the static "3000" picture.
     */
    @Override
    protected void setConnectSuccessLayoutDetail(View convertView) {
        //显示连接成功界面的静态图片
        Log.d(TAG, "connect success detial headset Info:" + mHeadsetInfo);
        ImageView headsetImageSuccess = (ImageView) convertView.findViewById(R.id.headset_image_success);
        headsetImageSuccess.setVisibility(View.INVISIBLE);
        ImageView headsetImage = (ImageView) convertView.findViewById(R.id.headset_image_default);
        headsetImage.setVisibility(View.VISIBLE);
        headsetImage.setImageDrawable(mLocalResource.getDrawableRelativeNameStatic("3000", true));
    }
}
