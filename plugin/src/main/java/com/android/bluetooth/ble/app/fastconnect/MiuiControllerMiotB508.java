/*
 * Sets up and drives the fast-connect dialog for one device model by overriding hooks of
 * MiuiControllerMiuiAir2. initParameter fills in the model's thresholds, name and picture
 * parameters. createView inflates the model's layout and passes it through modifyView in state 1.
 * The success hooks work in two passes: the first call into state 3 starts the success animation,
 * and later calls swap in the static back layout once the alpha animation state no longer reports
 * it as playing.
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
 * 小米小蓝牙38耳机弹窗的controller层，生命周期类
 * 单独的UI取值相同，可以实例化此类
 */
public class MiuiControllerMiotB508 extends MiuiControllerMiuiAir2 {
    protected static final String TAG = "MiuiControllerMiotB508_Plugin";

    public MiuiControllerMiotB508(MiuiFastConnectActivity activity) {
        super(activity);
    }

    @Override
    protected boolean initParameter() {
        // These assignments override the inherited threshold fields for this model only.
        MINI_VERSION_CODE_MORE_SETTINGS = 305004000;
        MINI_VERSION_CODE_START_ACTIVITY = 305001000;
        mDeviceNameForDialog = mActivityContext.getString(
                R.string.fc_device_name_miot_b508
        );

        //尝试加载动态设备图片
        if (!loadDynamicPicture("0101200002")) {
            //设置图片参数，在加载不到动态图片时生效
            mLocalResource.initParameter(
                    "0101200002",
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
        // The same value is used twice, once to choose the plural form and once as the format
        // argument, so the reset prompt gets 6 in the right grammatical number.
        mLongPressSeconds = 6;
        mStringResetHeadset = mActivityContext.getResources().
                        getQuantityString(mTextResetHeadset, mLongPressSeconds, mLongPressSeconds);

        // Nothing above returns early, so this always reports success.
        return true;
    }

    @Override
    protected View createView(String exsitDeviceName) {//exsitDeviceName为要展示的已连接设备的名字
        final Activity activity = mActivityContext;
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View finalView = inflater.inflate(R.layout.fc_main_layout_b508, null);
        // State 1 with extraParam -1 draws the initial dialog with no extra trigger, and
        // exsitDeviceName passes through unchanged.
        modifyView(finalView, 1, -1, exsitDeviceName);
        return finalView;
    }

    /**
     * Returns true only on the call that shows the static back layout. It returns false while the
     * fade is still playing or when the static fallback picture was used instead.
     */
    @Override
    protected boolean setConnectSuccessLayout(View convertView) {
        //连接成功后播放淡出动画
        if (mDialogConnectState != 3 || !mHasRunSuccessAnimation) {
            // The block runs until a success animation has been started in state 3. Because
            // mHasRunSuccessAnimation stays false when animations are disabled, the fallback
            // branch runs again on each call.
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
                // This is set before startAnimation, so a failed start still keeps later calls out
                // of this block.
                mHasRunSuccessAnimation = true;
                // If the start fails, alpha state 2 makes the check below pass on this same call,
                // so the back layout is shown right away and true is returned.
                if (mLocalResource.startAnimation(headsetImageSuccess, 3)) {
                    mLocalResource.checkAnimationStop(3);
                    mLocalResource.setAlphaAnimationState(1, connectSuccessLayout);
                } else { //播放动画失败，直接设置动画状态为stop
                    mLocalResource.setAlphaAnimationState(2, null);
                }
            } else { //无法播放连接成功动画，直接设置静态图片
                // Returning here skips the layout swap below, so the success layout stays visible
                // with the static picture.
                Drawable drawable = mLocalResource.getDrawableRelativeNameStatic("fc_0000_empty", false);
                if (drawable != null) {
                    headsetImageSuccess.setImageDrawable(drawable);
                }
                return false;
            }
        }
        // States 1 and 3 count as still playing. State 2, for example after a failed start, counts
        // as finished.
        int state = mLocalResource.getAlphaAnimationState();
        if (state != 1 && state != 3) { //动画已全部播放完毕
            RelativeLayout connectFailLayout = (RelativeLayout) convertView.findViewById(R.id.connect_other_layout);
            connectFailLayout.setVisibility(View.GONE);

            RelativeLayout connectSuccessLayout = (RelativeLayout) convertView.findViewById(R.id.connect_success_layout);
            connectSuccessLayout.setVisibility(View.GONE);

            RelativeLayout connectSuccessLayoutOld = (RelativeLayout) convertView.findViewById(R.id.connect_success_back_layout);
            connectSuccessLayoutOld.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Replaces the animated success image with the default image view showing the static "3000"
     * picture.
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
