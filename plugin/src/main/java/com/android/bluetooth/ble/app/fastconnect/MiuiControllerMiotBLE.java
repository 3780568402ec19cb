/*
 * Draws the not-yet-connected states of the fast-connect dialog for a single major device id and
 * leaves every other id to MiuiControllerCommon. Each accepted call records the dialog state,
 * resets the alpha animation, and sets the success layouts from the cloud layout record and the
 * device id. It then picks the text, picture and animation by state: 2 is connecting, 4 and 5 are
 * reset, and anything else is the find/ring view. When a needed picture cannot be found, the
 * activity is finished and false is returned.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MiuiControllerMiotBLE extends MiuiControllerCommon {
    protected static final String TAG = "MiuiControllerMiotBLE";
    /**
     * Device ids that keep the success layouts shown even when the cloud record has layout 3 and
     * no record document.
     */
    public static final String M1G_GREEN = "0101210000";
    public static final String M1G_WHITE = "0101210001";

    private ContentResolver mResolver; // NOSONAR

    public MiuiControllerMiotBLE(MiuiFastConnectActivity activity) {
        super(activity);
        mResolver = activity.getContentResolver(); // NOSONAR
    }

    @Override
    protected boolean setConnectLessLayout(View convertView, int state, int extraParam) {
        // Any other major id goes to the superclass version, so everything below runs only for
        // this one id.
        if (MiuiAdvDataConstantsV1.getMajorId(mHeadsetInfo.getAdvData()) != 65825) {
            return super.setConnectLessLayout(convertView, state, extraParam);
        }
        // A changed state is always redrawn. A repeated state is redrawn only when extraParam is
        // not -1, for example to replay the ring animation.
        if (mDialogConnectState != state) { //状态不相等，肯定执行
            mDialogConnectState = state;
            mLocalResource.updateDialogState(mDialogConnectState);
        } else if (extraParam == -1) { //状态相等，但是没有额外的触发启动动画参数，不执行操作
            return false;
        }

        //控制动画状态
        mLocalResource.setAlphaAnimationState(2, null);

        //获取控件
        RelativeLayout connectSuccessLayout = (RelativeLayout) convertView.findViewById(R.id.connect_success_layout);
        // Layout 3 with no record document hides both success layouts, except for the two M1G ids.
        // Any other combination keeps the success layout visible and the back layout invisible but
        // still taking space.
        if (mCloudResRecord.mLayout == 3
                && mCloudResRecord.mRecordDocument == null && !M1G_GREEN.equals(mDeviceId) && !M1G_WHITE.equals(mDeviceId)) {
            connectSuccessLayout.setVisibility(View.GONE);
        } else {
            connectSuccessLayout.setVisibility(View.VISIBLE);
        }
        RelativeLayout connectSuccessLayoutOld = (RelativeLayout) convertView.findViewById(R.id.connect_success_back_layout);
        if (mCloudResRecord.mLayout == 3
                && mCloudResRecord.mRecordDocument == null && !M1G_GREEN.equals(mDeviceId) && !M1G_WHITE.equals(mDeviceId)) {
            connectSuccessLayoutOld.setVisibility(View.GONE);
        } else {
            connectSuccessLayoutOld.setVisibility(View.INVISIBLE);
        }
        RelativeLayout connectSuccessLayoutNew = (RelativeLayout) convertView.findViewById(R.id.connect_success_layout_history);
        // Only this lookup is null-checked. The other lookups here assume their ids exist in the
        // inflated view.
        if (connectSuccessLayoutNew != null) {
            connectSuccessLayoutNew.setVisibility(View.GONE);
        }
        RelativeLayout otherSuccessLayout = (RelativeLayout) convertView.findViewById(R.id.connect_other_layout);
        otherSuccessLayout.setVisibility(View.VISIBLE);
        TextView textViewConnect = (TextView) convertView.findViewById(R.id.connect_other_text);
        ImageView headsetImageBackground = (ImageView) convertView.findViewById(R.id.headset_image_background);
        headsetImageBackground.setVisibility(View.INVISIBLE);
        ImageView headsetImage = (ImageView) convertView.findViewById(R.id.headset_image_success);
        headsetImage.setVisibility(View.VISIBLE);

        //显示图片资源
        switch (state) {
            case 2:
                if (mSameAccoutDevicesConnect) { //同账号设备连接其他已连设备界面显示
                    textViewConnect.setText(mActivityContext.getString(R.string.fc_connecting_for_user_devices));
                } else {
                    textViewConnect.setText(mActivityContext.getString(mTextConnectingHeadset));
                }
                // No background is passed for the connecting picture before waiting animation 2
                // starts.
                setStaticPicture(null, headsetImage);
                //播放连接等待图动画
                mLocalResource.startAnimation(headsetImage, 2);
                mLocalResource.setAlphaAnimationState(1, connectSuccessLayout);
                break;
            case 4:
            case 5:
                textViewConnect.setText(mStringResetHeadset);
                Drawable drawableBackground = null;
                // The background is looked up as "4900" first and "4100" second. If neither is
                // found the reset view cannot be drawn, so the activity is closed.
                if (mCloudResRecord.mUseBackgroundPicture) { //使用背景图片样式
                    drawableBackground = mLocalResource.getDrawableRelativeName("4900");
                    if (drawableBackground == null) {
                        drawableBackground = mLocalResource.getDrawableRelativeName("4100");
                    }
                    if (drawableBackground == null) {
                        Log.e(TAG, "setConnectLessLayout get connect fail picture error");
                        mActivityContext.finish(); // NOSONAR
                        return false;
                    }
                    headsetImageBackground.setImageDrawable(drawableBackground);
                    headsetImageBackground.setVisibility(View.VISIBLE);
                }
                // drawableBackground stays null when the cloud record turns background pictures
                // off.
                setStaticPicture(drawableBackground, headsetImage);
                //播放重置耳机动画
                mLocalResource.startAnimation(headsetImage, 4);
                // State 4 hides the text layout, while state 5 keeps the reset prompt visible.
                if (4 == state) {
                    otherSuccessLayout.setVisibility(View.GONE);
                }
                mLocalResource.setAlphaAnimationState(1, connectSuccessLayout);
                break;
            default:
                // The picture is "2000" when mAnimationExistTwo is set, otherwise "1000", and the
                // find icon is used if that lookup returns null.
                otherSuccessLayout.setVisibility(View.GONE);
                Drawable drawable;
                if (mAnimationExistTwo) {
                    drawable = mLocalResource.getDrawableRelativeName("2000");
                } else {
                    drawable = mLocalResource.getDrawableRelativeName("1000");
                }
                if (drawable == null) { //查找耳机时图片为空
                    drawable = mHeadsetIconDrawable[ICON_HEADSET_FIND];
                    if (drawable == null) {
                        Log.e(TAG, "setConnectLessLayout get find device picture error");
                        mActivityContext.finish(); // NOSONAR
                        return false;
                    }
                }
                headsetImage.setImageDrawable(drawable);
                // extraParam 2 replays animation 2 on every call. Otherwise animation 1 runs at
                // most once, because mCanRunFindAnimation is cleared before the start.
                if (2 == extraParam) { //响铃过程中
                    //响铃时播放动画
                    mLocalResource.startAnimation(headsetImage, 2);
                } else if (mCanRunFindAnimation) { //开始响铃
                    //播放响铃动画
                    mCanRunFindAnimation = false;
                    if (mLocalResource.startAnimation(headsetImage, 1)) {
                        mLocalResource.checkAnimationStop(1);
                    }
                }
                break;
        }
        return true;
    }

}
