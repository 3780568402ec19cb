/*
 * Adapts the fast-connect dialog by advertisement minor id, with names and pictures set for ids 1
 * to 5. initParameter and createView read the same minor id, so the dialog name and picture stay
 * paired. Unknown ids keep the inherited name and the layout's own image. modifyView and setLayout
 * replace the base rendering. The message goes into one text view, the connect-state area is
 * redrawn only on a state change or a given data flag, and state 5 also starts local pairing.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MiuiControllerMiuiStabilizer extends MiuiFastConnectController {
    private static final String TAG = "StabilizerController_Plugin";

    public MiuiControllerMiuiStabilizer(MiuiFastConnectActivity context) {
        super(context);
    }

    @Override
    protected boolean initParameter() {
        // Ids 2, 4 and 5 take localized names from resources, 1 and 3 fixed strings. Other ids
        // keep the inherited mDeviceNameForDialog and the method still returns true, so no device
        // is rejected here.
        int minorId = MiuiAdvDataConstantsV1.getMinorId(mHeadsetInfo.getAdvData());
        switch (minorId) {
            case 1:
                mDeviceNameForDialog = "Feiyu Vimble 2S 飞宇手机稳定器";
                break;
            case 2:
                mDeviceNameForDialog = mActivityContext.getString(R.string.osmo_action_item);
                break;
            case 3:
                mDeviceNameForDialog = "OSMO Mobile 3";
                break;
            case 4:
                mDeviceNameForDialog = mActivityContext.getString(R.string.aochuang_action_item);
                break;
            case 5:
                mDeviceNameForDialog = mActivityContext.getString(R.string.pilot_action_item);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected View createView(String message) {
        View rootView = null;

        rootView = mActivityContext.getLayoutInflater().inflate(R.layout.miui_earphone_fastconnect_dialog_nostrip, null);

        if (rootView != null) {
            // The image view is assumed present in this layout; the picture comes from the same
            // minor id as initParameter.
            ImageView headset_tworadios = (ImageView) rootView.findViewById(R.id.headset_tworadios);
            int minorId = MiuiAdvDataConstantsV1.getMinorId(mHeadsetInfo.getAdvData());
            switch (minorId) {
                case 1:
                    headset_tworadios.setImageResource(R.raw.ui_miui_stabilizer_feiyu_vimble2s);
                    break;
                case 2:
                    headset_tworadios.setImageResource(R.raw.ui_miui_stabilizer_osmo_action);
                    break;
                case 3:
                    headset_tworadios.setImageResource(R.raw.ui_miui_stabilizer_osmo_mobile3);
                    break;
                case 4:
                    headset_tworadios.setImageResource(R.raw.ui_miui_stabilizer_aochuang);
                    break;
                case 5:
                    headset_tworadios.setImageResource(R.raw.ui_miui_stabilizer_pilot);
                    break;
                default:
                    break;
            }
        }

        // Renders with state 1 and dataFlag -1. If mDialogConnectState is already 1, setLayout
        // returns early and nothing is made visible; otherwise state 1 hits the default case and
        // the connecting row is hidden.
        modifyView(rootView, 1, -1, message);

        return rootView;
    }

    @Override
    protected void modifyView(View rootView, int connectState, int dataFlag, String message) {
        // A null message leaves the existing text untouched; the layout is updated either way.
        if (message != null) {
            TextView textMessage = (TextView) rootView.findViewById(-2130313144);
            textMessage.setText(message);
        }

        setLayout(rootView, connectState, dataFlag);
    }

    /**
     * 进行设备界面的渲染
     *
     * @param rootView     各种信息的控件
     * @param connectState 设备所处的状态
     * @param dataFlag     电量/型号变化的标记
     * @return 是否进行过渲染
     */
    protected boolean setLayout(View rootView, int connectState, int dataFlag) {
        // Redraws only when the state changes or dataFlag is not -1; e.g. state 2 twice with -1
        // returns false the second time, while any other flag redraws.
        if (mDialogConnectState != connectState) {
            mDialogConnectState = connectState;
        } else if (dataFlag == -1) {
            return false;
        }

        RelativeLayout layoutEvent = (RelativeLayout) rootView.findViewById(R.id.event_title);
        layoutEvent.setVisibility(View.VISIBLE);
        RelativeLayout layoutConnectState = (RelativeLayout) rootView.findViewById(R.id.layout_connecting);
        layoutConnectState.setVisibility(View.VISIBLE);
        TextView textConnectState = (TextView) rootView.findViewById(R.id.connect_state);
        ImageView headset_tworadios = (ImageView) rootView.findViewById(R.id.headset_tworadios);
        headset_tworadios.setVisibility(View.VISIBLE);

        Log.d(TAG, "connectState: " + connectState);
        // Only states 2 and 5 keep the connecting row visible. Case 5 passes the resource id
        // straight to setText, posts message 4 and starts pairing with 3000, false, false;
        // repeating state 5 with a data flag starts pairing again.
        switch (connectState) {
            case 2:
                textConnectState.setText(mActivityContext.getString(mTextConnectingHeadset));
                break;
            case 5:
                textConnectState.setText(mTextConnectingHeadset);
                sendMessageDelay(4, 0, 0);
                startPairAndConnectLocal(3000, false, false);
                break;
            default:
                layoutConnectState.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    @Override
    protected void updateConnectSuccessDilog(Message message, boolean startAddDevice) {
        // The caller's startAddDevice is ignored; false is always passed on.
        super.updateConnectSuccessDilog(message, false);
    }
}
