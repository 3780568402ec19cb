/*
 * Drives the fast-connect dialog for a single earpiece whose side comes from the minor id.
 * initParameter must run before createView, because mIsRightDevice picks both the dialog name and
 * the image. modifyView sets the title, and setLayout shows the connecting-time row for each
 * connect state, starting pairing for state 5. The connect-success dialog offers more settings
 * only in the CN region, and goToSetUpApp launches the companion app or falls back to its market
 * page.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import miui.os.Build;

public class MiuiControllerMiuiBS extends MiuiFastConnectController {
    private static final String TAG = "FastConnectBlackShark_Plugin";

    /**
     * True only when the minor id is 4; every other minor is treated as the left earpiece.
     */
    private boolean mIsRightDevice;

    public MiuiControllerMiuiBS(MiuiFastConnectActivity activityContext) {
        super(activityContext);
    }

    @Override
    protected boolean initParameter() {
        int minor = MiuiAdvDataConstantsV1.getMinorId(mHeadsetInfo.getAdvData());
        mIsRightDevice = (minor == 4);

        if (mIsRightDevice) {
            mDeviceNameForDialog = mActivityContext.getString(R.string.black_shark_earpiece_right);
        } else {
            mDeviceNameForDialog = mActivityContext.getString(R.string.black_shark_earpiece_left);
        }
        return true;
    }

    @Override
    protected View createView(String title) {
        View view = mActivityContext.getLayoutInflater().inflate(R.layout.fast_connect_blackshark_dialog, null);
        // Only the right earpiece swaps the image, to a fixed resource id; the left one keeps the
        // layout's default image.
        if (view != null && mIsRightDevice) {
            ((ImageView) view.findViewById(R.id.headset_connect_adv_image))
                    .setImageResource(-2130378719);
        }

        modifyView(view, 1, -1, title);
        return view;
    }

    /**
     * A null title leaves the current title text unchanged; the layout is still updated.
     */
    @Override
    protected void modifyView(View view, int connectState, int lastState, String title) {
        if (title != null) {
            TextView titleView = (TextView) view.findViewById(R.id.headset_connect_title);
            titleView.setText(title);
        }
        setLayout(view, connectState, lastState);
    }

    /**
     * Returns false and changes nothing when the state equals mDialogConnectState and lastState is
     * -1. For example, a second createView call in state 1 redraws nothing, but any other
     * lastState forces a redraw.
     */
    protected boolean setLayout(View view, int connectState, int lastState) {
        if (mDialogConnectState != connectState) {
            mDialogConnectState = connectState;
        } else if (lastState == -1) {
            return false;
        }

        RelativeLayout layoutBoby = (RelativeLayout) view.findViewById(R.id.fc_layout_body);
        layoutBoby.setVisibility(View.VISIBLE);

        RelativeLayout layoutParent = (RelativeLayout) view.findViewById(R.id.headset_connect_time);
        layoutParent.setVisibility(View.VISIBLE);

        TextView textConnetTime = (TextView) view.findViewById(R.id.time);

        ImageView imageConnetAnim = (ImageView) view.findViewById(R.id.headset_connect_adv_image);
        imageConnetAnim.setVisibility(View.VISIBLE);

        Log.d(TAG, "connectState: " + connectState);
        // State 2 only shows the connecting text. State 5 also posts message 4 and starts
        // pair-and-connect each time it is applied. Every other state hides the time row.
        switch (connectState) {
            case 2:
                textConnetTime.setText(mActivityContext.getString(mTextConnectingHeadset));
                break;
            case 5:
                textConnetTime.setText(mTextConnectingHeadset);
                sendMessageDelay(4, 0, 0);
                startPairAndConnectLocal(3000, false, false);
                break;
            default:
                layoutParent.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    @Override
    protected void updateConnectSuccessDilog(Message msg, boolean needMoreSettings) {

        // Relies on Build.checkRegion rather than the bracketed-region check, and only turns more
        // settings off, never on.
        if (!Build.checkRegion("CN")) {
            needMoreSettings = false;
            Log.d(TAG, "region is not CN!");
        }
        super.updateConnectSuccessDilog(msg, needMoreSettings);
    }

    @Override
    protected void goToSetUpApp() {
        final String pkgName = "com.blackshark.gamecontroller";

        // The launch intent is null when the package is not installed or has no launcher activity,
        // and then the market page is tried. A successful start returns early so the market is not
        // opened.
        Intent setUpIntent = mActivityContext.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (setUpIntent != null) {
            setUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mActivityContext.startActivity(setUpIntent);
                Log.d(TAG, "start blackshark app success");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "start blackshark app fail");
            }
        }

        Uri marketUrl = Uri.parse("market://details?id=" + pkgName + "&back=true");

        // Same fallback as above: first the market package, then any ACTION_VIEW handler if that
        // activity is missing; other exceptions are only logged.
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUrl);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setPackage("com.xiaomi.market");
            mActivityContext.startActivity(marketIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "market start fail, activity not found");
            Intent newMarketIntent = new Intent(Intent.ACTION_VIEW, marketUrl);
            newMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mActivityContext.startActivity(newMarketIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "default app start fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "market start fail");
        }
    }
}
