/*
 * Shows the multi-connect failure dialog for MiuiMultiConnectActivity. showDialog sets up the
 * activity's builder with an inflated layout and two buttons: the positive one disconnects the
 * active device, and the negative one only closes the activity. It then asks the activity to show
 * the dialog, fetches it, and fills in the title and a message that embeds deviceName. Any
 * exception is logged and the activity is finished, so a failed setup closes it.
 */
package app.ble.broadcast;

import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bluetooth.ble.app.broadcast.MiuiMultiConnectActivity;
import com.android.settingslib.bluetooth.BluetoothCallback;

import miuix.appcompat.app.AlertDialog;

public class MultiConnectDialogController implements BluetoothCallback {
    protected MiuiMultiConnectActivity activity;
    protected AlertDialog dialog;
    protected AlertDialog.Builder dialogBuilder;
    private View contentView;
    private String deviceName;
    private HandlerThread handlerThread;

    private final int maxRetries = 100;

    public MultiConnectDialogController(MiuiMultiConnectActivity activity, String deviceName) {
        this.contentView = null;
        this.activity = activity;
        this.deviceName = deviceName;
    }

    public void showDialog() {
        try {
            this.dialogBuilder = this.activity.getAlertDialogBuilder();
            this.handlerThread = new HandlerThread("ServiceHandler");
            this.handlerThread.start();
            this.handlerThread.getLooper();
            // Inflated without a parent, this view becomes the dialog body through setView. Its
            // toast_title and toast_msg views get their text only after showDialog2.
            this.contentView = this.activity.getLayoutInflater().inflate(R.layout.dialog_toast_connect_fail, null);
            this.dialogBuilder.setPositiveButton(R.string.bt_ble_multi_connect_fail_gamble, new ConfirmClickListener(this));
            this.dialogBuilder.setNegativeButton(R.string.bluetooth_ble_scan_dialog_button_negative, new CancelClickListener(this));
            this.dialogBuilder.setView(this.contentView);
            this.activity.showDialog2();
            this.dialog = this.activity.getAlertDialog();
            ((TextView)this.contentView.findViewById(R.id.toast_title)).setText(this.activity.getResources().getString(R.string.bt_ble_multi_connect_fail_tip));
            ((TextView)this.contentView.findViewById(R.id.toast_msg)).setText(this.activity.getResources().getString(R.string.bt_ble_multi_connect_fail_content, new Object[] {this.deviceName}));
        } catch (Exception e) {
            Log.e("MiuiAudioRelayController", "error to oncreate " + e);
            this.activity.finish();
        }
    }
}
